/*
 * Checks how MainPageConfig turns a saved page configuration and its components into page data.
 * That data covers logo, carousel, footer links, enterprise text, category menu, paged floor cards
 * and the merged scenes card. Each test first saves supporting records: component objects, groups,
 * components, goods docs and obtain schemes. It adds one config entry row for every component, and
 * page() saves the config and reads it back as a MainPageConfig. The last test calls the static
 * category grouping directly on an obtain result.
 */
package kd.scm.pmm.business.model;

import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.model.mainpageconfig.CardBody;
import kd.scm.pmm.business.model.mainpageconfig.CardOption;
import kd.scm.pmm.business.model.mainpageconfig.CategoryGoods;
import kd.scm.pmm.business.model.mainpageconfig.Floors;
import kd.scm.pmm.business.model.mainpageconfig.MainPageConfig;
import kd.scm.pmm.business.model.mainpageconfig.MalSwiper;
import kd.scm.pmm.business.model.mainpageconfig.NavMenuData;
import kd.scm.pmm.business.model.mainpageconfig.ScenesCardDataInfo;
import kd.scm.pmm.business.model.mainpageconfig.ScenesCardGoodsInfo;
import kd.scm.pmm.business.model.mainpageconfig.ScenesCategoryGoodsDataInfo;
import kd.scm.pmm.business.model.mainpageconfig.Store;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;
import kd.scm.pmm.business.service.PmmProductObtainService;

public class MainPageConfigTest {

    /**
     * Expected prefix of the picture and search URLs the page builds from relative paths in this
     * environment.
     */
    private static final String HOST = "http://localhost";
    /**
     * Rebuilt in every setUp and only saved inside page(), so rows added beforehand are stored
     * with it.
     */
    private DynamicObject config;

    @Before
    public void setUp() {
        TestData.reset();
        config = TestData.create("pmm_compconfig", "show_price", true);
    }

    @After
    public void tearDown() {
        // The floors test sets this flag, so it is cleared after every test to keep it from
        // affecting the next one.
        System.clearProperty("enableGLTMoreUrlToCategory");
    }

    /**
     * Builds a component object numbered kind, a group that points at it, and a component in that
     * group, then links the saved component to config through an entry row. The component is saved
     * only once here, so callers that add entry rows to it must save it again.
     */
    private DynamicObject component(String kind, String groupName, Object... values) {
        long object = save("pmm_compobject", "number", kind).getLong("id");
        long group = save("pmm_compgroup", "name", groupName, "compobject", object).getLong("id");
        DynamicObject component = TestData.with(TestData.create("pmm_component", "group", group, "name", groupName), values);
        row(config, "entryentity", "component", save(component).getLong("id"));
        return component;
    }

    private DynamicObject floor(long group, String showWay, Object... values) {
        Date now = new Date();
        // The validity window runs from 86400000 ms (one day) before now to one day after, so the
        // floor counts as current. Passed values are applied afterwards and override these
        // defaults.
        DynamicObject component = TestData.with(TestData.create("pmm_component", "group", group, "show_way", showWay,
                "name", showWay, "valid_date_start", new Date(now.getTime() - 86400000L), "valid_date_end",
                new Date(now.getTime() + 86400000L)), values);
        row(config, "entryentity", "component", save(component).getLong("id"));
        return component;
    }

    /**
     * Every call makes a new object and a new group, even for the same name, so two
     * floorGroup("Scenes") calls yield two separate groups.
     */
    private long floorGroup(String name) {
        long object = save("pmm_compobject", "number", "pmm_floor").getLong("id");
        return save("pmm_compgroup", "name", name, "compobject", object).getLong("id");
    }

    /**
     * Saves a product and a goods doc that points at it. For example, classId 501 gives class name
     * "C501", long number "01.501" and price 9.9, and a product with id 7 gets number "N7". Extra
     * values override these defaults, such as sales or an empty name.
     */
    private static long doc(String name, long classId, Object... values) {
        long goodsId = save("pmm_prodmanage", "name", name).getLong("id");
        save(TestData.with(TestData.create("mal_goodsdoc", "goodsid", goodsId, "name", name, "number", "N" + goodsId,
                "source", "1", "classid", classId, "classname", "C" + classId, "classlongnumber", "01." + classId,
                "suppliername", "S1", "price", 9.9), values));
        return goodsId;
    }

    private static long obtainOfClass(long classId) {
        DynamicObject obtain = TestData.create("pmm_prodobtain", "name", "class " + classId);
        // The single filter row matches goods whose classid equals the id written as text.
        row(obtain, "entryentity", "fieldname", "classid", "compare", "=", "keywords", String.valueOf(classId));
        return save(obtain).getLong("id");
    }

    private MainPageConfig page() {
        // Saves config again on every call, so later changes such as show_price are picked up by
        // the next page.
        return new MainPageConfig(save(config).getLong("id"));
    }

    @Test
    public void headerAndFooterComeFromTheirComponents() {
        // The browser icon URL already has a query string, so accountId is appended with "&" (see
        // the second assertion). The relative logo path gets the host prefix and "?accountId=acc1"
        // instead.
        component("pmm_logo", "logo", "picture", "logo.png", "tabimg", "http://cdn/x.ico?v=1");
        DynamicObject carousel = component("pmm_carousel", "carousel", "banner", "b.png", "isautoplay", true, "delay", 3000);
        long obtain = obtainOfClass(501L);
        row(carousel, "entryentity", "picture", "s1.png", "url", "http://u1", "entry_product_obtain", obtain);
        row(carousel, "entryentity", "picture", "s2.png", "url", "http://u2", "pic_title", "Two");
        save(carousel);
        DynamicObject link = component("pmm_link", "link");
        row(link, "entryentity", "title", "Help", "url", "http://help");
        save(link);
        DynamicObject enterprise = component("pmm_enterprise", "enterprise");
        row(enterprise, "entryentity", "information", "Intro");
        row(enterprise, "entryentity", "information", "Second");
        save(enterprise);

        MainPageConfig page = page();

        assertEquals(HOST + "/logo.png?accountId=acc1", page.getLogo().getImgUrl());
        assertEquals("http://cdn/x.ico?v=1&accountId=acc1", page.getLogo().getBrowserIconUrl());
        MalSwiper swiper = page.getMalSwiper();
        assertEquals(3000, swiper.getOption().getDelay());
        assertEquals(HOST + "/index.html?formId=mal_newsearch_v1&productObtainId=" + obtain + "&accountId=acc1",
                swiper.getSwiperSlide().get(0).getUrl());
        assertEquals("http://u2", swiper.getSwiperSlide().get(1).getUrl());
        assertEquals("Two", swiper.getSwiperSlide().get(1).getTitle());
        assertEquals("Help", page.getBottomBox().getLink().get(0).getName());
        assertEquals("Intro", page.getBottomBox().getEnterprise().getIntroduce());
        // A config without components leaves the logo image URL null instead of throwing.
        config = TestData.create("pmm_compconfig");
        assertNull(page().getLogo().getImgUrl());
    }

    @Test
    public void navMenuListsEnabledRootsSortedWithTheirChildren() {
        long standard = save("pmm_goodsclassstandard", "platform", "1").getLong("id");
        long first = save("pmm_goodsclass", "name", "Office", "level", 1, "enable", "1", "standard", standard).getLong("id");
        long second = save("pmm_goodsclass", "name", "Food", "level", 1, "enable", "1", "standard", standard).getLong("id");
        long paper = save("pmm_goodsclass", "name", "Paper", "level", 2, "enable", "1", "parent", first, "standard", standard).getLong("id");
        long pens = save("pmm_goodsclass", "name", "Pens", "level", 2, "enable", "1", "parent", first, "standard", standard).getLong("id");
        // Class "Closed" is disabled with enable "0", so it is left out even though its sort value
        // 0 is the lowest.
        long closed = save("pmm_goodsclass", "name", "Closed", "level", 1, "enable", "0").getLong("id");
        // Roots sort ascending by sort value: Food (1) comes before Office (2). Children do the
        // same: Pens (3) comes before Paper (5).
        Object[][] entries = {{first, 2}, {second, 1}, {paper, 5}, {pens, 3}, {closed, 0}};
        for (Object[] entry : entries) {
            row(config, "categoryentry", "category", entry[0], "sort", entry[1]);
        }

        List<NavMenuData> menu = page().getNavMenuDataList();

        assertEquals(Arrays.asList("Food", "Office"), menu.stream().map(NavMenuData::getName).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Pens", "Paper"), menu.get(1).getChildren().stream().map(NavMenuData::getName).collect(Collectors.toList()));
        // Office reports source "1", the same value as the platform of its class standard.
        assertEquals("1", menu.get(1).getSource());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(CardBody card) {
        return (Map<String, Object>) card.getData();
    }

    @Test
    public void floorsArePagedWithTitlesPricesAndTheMoreLinkParameter() {
        doc("Pen", 501L);
        // The nameless doc and the class 502 doc never show up: the first is dropped for lacking a
        // name, and the obtain scheme only matches class 501.
        doc("", 501L);
        doc("Ink", 502L);
        long obtain = obtainOfClass(501L);
        long floorA = floorGroup("Floor A");
        floor(floorA, "GoodsListTwo", "product_obtain", obtain);
        DynamicObject topList = floor(floorA, "GoodsListThree", "product_obtain", obtain);
        row(topList, "entryentity", "picture", "left.png", "font_color", "themeColor");
        save(topList);
        DynamicObject stores = floor(floorGroup("Floor B"), "GoodsListFour");
        row(stores, "entryentity", "pic_title", "Shop", "url", "http://shop");
        save(stores);
        // valid_date_end at epoch 0 makes this floor expired, so it is not counted.
        floor(floorA, "GoodsListTwo", "valid_date_end", new Date(0L));
        // With this flag set, the GoodsListThree card's more URL comes out as the empty string
        // checked below.
        System.setProperty("enableGLTMoreUrlToCategory", "true");

        Floors floors = page().getFloors(0, 10);

        // Three current floors sit in two groups. Each group starts with a ModuleTitle card, so
        // there are five cards in all.
        assertEquals(3, floors.getTotal());
        List<CardBody> cards = floors.getCardBodies();
        assertEquals(Arrays.asList("ModuleTitle", "GoodsListTwo", "GoodsListThree", "ModuleTitle", "GoodsListFour"),
                cards.stream().map(CardBody::getComponent).collect(Collectors.toList()));
        assertEquals("Floor A", data(cards.get(0)).get("title"));
        List<CategoryGoods> goods = (List<CategoryGoods>) data(cards.get(1)).get("categoryGoods");
        assertEquals(1, goods.size());
        assertEquals(Arrays.asList("Pen"), goods.get(0).getGoodsList().stream().map(g -> g.getProductName()).collect(Collectors.toList()));
        assertEquals(0, goods.get(0).getGoodsList().get(0).getShopPrice().compareTo(new BigDecimal("9.9")));
        CardOption option = (CardOption) data(cards.get(2)).get("cardOption");
        assertEquals("", option.getMoreUrl());
        // The configured "themeColor" comes back as a concrete hex colour.
        assertEquals("#276FF5", option.getFontColor());
        assertEquals("Shop", ((List<Store>) data(cards.get(4)).get("storeList")).get(0).getCardTitle());

        config.set("show_price", false);
        // The page starting at 1 with size 1 holds only the GoodsListThree card, with no title
        // card before it.
        List<CardBody> second = page().getFloors(1, 1).getCardBodies();
        assertEquals(1, second.size());
        assertEquals(String.valueOf(topList.getLong("id")), second.get(0).getId());
        // With show_price false, goods cards carry a null shop price.
        assertNull(((List<CategoryGoods>) data(page().getFloors(0, 1).getCardBodies().get(1)).get("categoryGoods"))
                .get(0).getGoodsList().get(0).getShopPrice());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void scenesComponentsMergeIntoOneCardAtTheirPlace() {
        // Twenty goods of another class, none of which may appear in the scenes card; it holds
        // only the three scheme goods.
        for (int i = 0; i < 20; i++) {
            doc("Filler " + i, 502L);
        }
        long pen = doc("Pen", 501L);
        long ink = doc("Ink", 501L);
        long office = save("pmm_scenariotag", "name", "Office").getLong("id");
        long unused = save("pmm_scenariotag", "name", "Unused").getLong("id");
        // The scheme belongs to org 100, and switching the request to org 200 at the end removes
        // the scenes card entirely.
        DynamicObject scheme = TestData.create("pmm_scenarioscheme", "createorg", TestData.ORG, "scenarioimg", "scene.png");
        row(scheme, "tag_entryentity", "tag", office, "left", "10", "top", "20");
        // This tag has no goods, so it gets no category group in the card.
        row(scheme, "tag_entryentity", "tag", unused);
        row(scheme, "entryentity", "goods", pen, "source", "pmm_prodmanage", "scenariotag", office);
        row(scheme, "entryentity", "goods", ink, "source", "pmm_prodmanage", "scenariotag", office);
        // The mall goods have a price record and a goods doc, and the card takes its name, number
        // and source "2" from these.
        long mall = save("pbd_mallgoods", "name", "Mall pen", "number", "M-1", "source", "2").getLong("id");
        save("pbd_mallgoods_price", "mallgoods", mall, "price", 8);
        save("mal_goodsdoc", "goodsid", mall, "name", "Mall pen", "number", "M-1", "source", "2", "price", 8);
        row(scheme, "entryentity", "goods", mall, "source", "pbd_mallgoods", "scenariotag", office);
        long schemeId = save(scheme).getLong("id");
        floor(floorGroup("Floor A"), "GoodsListFour");
        // The two scenes floors sit in separate groups between Floor A and Floor B. They are
        // merged into one ScenesCard with a single title at the place of the first one, which
        // gives six cards in all.
        floor(floorGroup("Scenes"), "GoodsListSeven", "scenarioscheme", schemeId);
        floor(floorGroup("Scenes"), "GoodsListSix", "scenarioscheme", schemeId);
        floor(floorGroup("Floor B"), "GoodsListFour");

        List<CardBody> cards = page().getFloors(0, 10).getCardBodies();

        assertEquals(Arrays.asList("ModuleTitle", "GoodsListFour", "ModuleTitle", "ScenesCard", "ModuleTitle", "GoodsListFour"),
                cards.stream().map(CardBody::getComponent).collect(Collectors.toList()));
        assertEquals("场景采购", data(cards.get(2)).get("title"));
        List<ScenesCardDataInfo> scenes = (List<ScenesCardDataInfo>) cards.get(3).getData();
        assertEquals(2, scenes.size());
        // The first scenes entry, from GoodsListSeven, groups goods by tag. The second, from
        // GoodsListSix, lists the same three goods without grouping.
        List<ScenesCategoryGoodsDataInfo> byTag = (List<ScenesCategoryGoodsDataInfo>) scenes.get(0).getData().get("categoryGoods");
        assertEquals(1, byTag.size());
        assertEquals("Office", byTag.get(0).getCategory().get("name"));
        assertEquals(3, byTag.get(0).getGoodsList().size());
        assertEquals(3, ((List<?>) scenes.get(1).getData().get("goodsList")).size());
        ScenesCardGoodsInfo mallCard = byTag.get(0).getGoodsList().get(2);
        assertEquals(Arrays.asList("Mall pen", "M-1", "2"), Arrays.asList(mallCard.getProductName(), mallCard.getProductnumber(), mallCard.getSource()));

        RequestContext.get().setOrgId(200L);
        assertTrue(page().getFloors(0, 10).getCardBodies().stream().noneMatch(card -> "ScenesCard".equals(card.getComponent())));
    }

    @Test
    public void categoryGoodsGroupNamedGoodsByCategoryWithSalesText() {
        // Sales text rounds down to a bucket: 1500 becomes "1000+", 25000 becomes "2万+", and 120
        // stays "120". The nameless doc is dropped, so class 501 has only one entry.
        doc("Pen", 501L, "sales", 1500);
        doc("", 501L);
        doc("Ink", 502L, "sales", 25000);
        doc("Clip", 502L, "sales", 120);

        List<CategoryGoods> groups = MainPageConfig.getCategoryGoods(
                PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(new PmmProdObtain(null)), true);

        Map<String, List<String>> sales = groups.stream().collect(Collectors.toMap(CategoryGoods::getId,
                group -> group.getGoodsList().stream().map(g -> g.getSales()).sorted().collect(Collectors.toList())));
        // Each class id maps to the sorted sales texts of its goods, and "120" sorts before "2万+".
        assertEquals(Arrays.asList("1000+"), sales.get("501"));
        assertEquals(Arrays.asList("120", "2万+"), sales.get("502"));
        assertEquals("C502", groups.stream().filter(g -> "502".equals(g.getId())).findFirst().get().getCategory().getName());
    }
}
