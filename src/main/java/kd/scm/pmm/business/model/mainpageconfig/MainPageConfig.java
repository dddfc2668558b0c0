/*
 * Builds the view data for a purchasing mall home page from one portal configuration record: logo,
 * category navigation menu, carousel, footer links and enterprise text, and paged product floors
 * that may include one scenario purchasing card. The constructor turns the configuration's
 * component rows into two lookup maps, and every getter uses them to find and load its own
 * component record from cache. Product data comes from PmmProductObtainService results keyed by
 * goods id. Static helpers turn those results into Goods and CategoryGoods objects, and the
 * scenario methods build tag-based goods cards. Picture paths pass through getPictureUrl, which
 * adds the current account id. Color fields holding the "themeColor" marker are replaced by the
 * current user's theme color.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.helper.apiconnector.api.util.EcApiUtil;
import kd.scm.common.util.ParamConfigUtil;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.model.product.ProductObtainResult;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;
import kd.scm.pmm.business.service.PmmProductObtainService;

/**
 * @Description 门户配置业务对象
 */
public class MainPageConfig {
    private static final Log log = LogFactory.getLog(MainPageConfig.class.getName());
    /**
     * Marker value stored in color fields. getColor and getCardOption replace it with the user's
     * theme color instead of passing it on.
     */
    private static final String THEME_COLOR = "themeColor";
    /**
     * The portal configuration record. Its entryentity rows list the components, categoryentry
     * lists the menu categories, and it also holds goodsclass and show_price.
     */
    private final DynamicObject dyn;
    /**
     * Keyed by compobject number. If two components share a number, the last one put wins, so
     * lookups here suit components that appear once, such as logo, carousel, link and enterprise.
     */
    private Map<String,Long> componentNameToIdMap;
    /**
     * Keyed by component id, so several floor components stay apart; getFloors uses this map to
     * pick out every pmm_floor component.
     */
    private Map<Object,String> idToComponentNameMap;
    /**
     * Read once when the instance is built, from the current user's theme settings; getColor
     * substitutes it for the marker.
     */
    private final String userThemeColor;
    /**
     * Passed into every PmmProdObtain created in getFloors and getCjcg. It is null unless
     * setEsSearchParam runs before those calls.
     */
    private PmmEsSearchParam esSearchParam;

    /**
     * Loads the configuration by id through the business data cache. Like the other constructor,
     * it needs a RequestContext with a current user for the theme color.
     */
    public MainPageConfig(Long id) {
        this.userThemeColor = String.valueOf(UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId()).get("color"));
        this.dyn = BusinessDataServiceHelper.loadSingleFromCache(id, "pmm_compconfig");
        initComponentNameIdMap();
    }

    /**
     * Uses the given record as is and builds the component maps from its rows right away.
     */
    public MainPageConfig(DynamicObject dyn) {
        this.userThemeColor = String.valueOf(UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId()).get("color"));
        this.dyn = dyn;
        initComponentNameIdMap();
    }

    public PmmEsSearchParam getEsSearchParam() {
        return esSearchParam;
    }

    public void setEsSearchParam(PmmEsSearchParam esSearchParam) {
        this.esSearchParam = esSearchParam;
    }

    /**
     * Collects the component id of every entryentity row and loads all the pmm_component records
     * in one cached batch call. Both maps must be filled before any getter runs, because each
     * getter finds its component through them.
     */
    private void initComponentNameIdMap(){
        componentNameToIdMap = new HashMap<>(16);
        idToComponentNameMap = new HashMap<>(16);
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        List<Long> componentIds = new ArrayList<>();
        for (DynamicObject entry:entryCol) {
            componentIds.add(entry.getLong("component.id"));
        }
        Map<Object, DynamicObject> componentDynMap = BusinessDataServiceHelper.loadFromCache(componentIds.toArray(), "pmm_component");
        componentDynMap.forEach((id,componentDyn)->{
            componentNameToIdMap.put(componentDyn.getString("group.compobject.number"),componentDyn.getLong("id"));
            idToComponentNameMap.put(componentDyn.get("id"),componentDyn.getString("group.compobject.number"));
        });
    }

    /**
     * Returns an empty Logo when there is no pmm_logo component or its record can't be loaded;
     * otherwise both picture fields go through getPictureUrl.
     */
    public Logo getLogo(){
        Logo logo = new Logo();
        Long logoId = componentNameToIdMap
                .get("pmm_logo");
        if (logoId!=null){
            DynamicObject logoDyn = BusinessDataServiceHelper.loadSingleFromCache(logoId, "pmm_logo");
            if (logoDyn!=null){
                logo.setImgUrl(getPictureUrl(logoDyn.getString("picture")));
                logo.setBrowserIconUrl(getPictureUrl(logoDyn.getString("tabimg")));
            }
        }
        return logo;
    }

    /**
     * Builds the category menu tree in one pass over categoryentry, then returns only the level-1
     * nodes, sorted, with their children attached. The time taken is logged in milliseconds.
     */
    public List<NavMenuData> getNavMenuDataList() {
        long start = System.currentTimeMillis();
        DynamicObjectCollection categoryEntryCol = dyn.getDynamicObjectCollection("categoryentry");
        //使用ES的source作为id
        Map<String, String> standardSourceMap = new HashMap<>();
        // Initial capacity is four times the number of category rows, so the map is not resized
        // while level 1 and level 2 nodes are added.
        Map<String,NavMenuData> navMenuDataMap = new HashMap<>(categoryEntryCol.size()<<2);
        for (DynamicObject categoryEntry:categoryEntryCol) {
            boolean enable = categoryEntry.getBoolean("category.enable");
            // Disabled categories are skipped entirely. Their children then find no parent in the
            // map and never reach the result.
            if (enable) {
                String parentId = categoryEntry.getString("category.parent.id");
                String id = categoryEntry.getString("category.id");
                String categoryNumber = categoryEntry.getString("category.number");
                int level = categoryEntry.getInt("category.level");
                int sort = categoryEntry.getInt("sort");
                String longNumber = categoryEntry.getString("category.longnumber");
                String name = categoryEntry.getString("category.name");
                NavMenuData navMenuData = new NavMenuData();
                navMenuData.setNumber(categoryNumber);
                navMenuData.setLevel(level);
                navMenuData.setLongNumber(longNumber);
                navMenuData.setSort(sort);
                navMenuData.setName(name);
                navMenuData.setId(id);
                String standardId = categoryEntry.getString("category.standard.id");
                // Caches the source per classification standard, so EcApiUtil.getSource runs once
                // for each standard. A blank result is not remembered and is looked up again on
                // the next row.
                String source = standardSourceMap.get(standardId);
                if (StringUtils.isBlank(source)){
                    source = EcApiUtil.getSource(standardId);
                    standardSourceMap.put(standardId,source);
                }
                navMenuData.setSource(source);
                navMenuData.setParentid(parentId);
                // Only levels 1 and 2 are stored as possible parents. A level 3 node can attach to
                // a level 2 node, but a level 4 node finds no parent and is dropped.
                if (level<=2) {
                    navMenuDataMap.put(id, navMenuData);
                }
                // Attaching works only if the parent's row came earlier in categoryentry. A level
                // 2 row listed before its level 1 parent is left out of the tree.
                NavMenuData parentMenuData = navMenuDataMap.get(parentId);
                if (parentMenuData!=null) {
                    List<NavMenuData> children = parentMenuData.getChildren();
                    if (children==null) {
                        children = new ArrayList<>();
                        parentMenuData.setChildren(children);
                    }
                    children.add(navMenuData);
                }
            }
        }
        List<NavMenuData> navMenuDatas = new ArrayList<>(navMenuDataMap.size());
        // Only level-1 nodes become roots. Their child lists are sorted here; the children of
        // level-2 nodes keep the order of the category rows.
        navMenuDataMap.forEach((entryId,menuData)->{
            if (menuData.getLevel()==1){
                navMenuDatas.add(menuData);
                if (menuData.getChildren()!=null) {
                    Collections.sort(menuData.getChildren());
                }
            }
        });
        // Roots and level-1 children are ordered by NavMenuData's natural ordering.
        Collections.sort(navMenuDatas);
        log.info("getNavMenuDataList耗时："+(System.currentTimeMillis()-start));
        return navMenuDatas;
    }

    /**
     * Returns the goodsclass field of the configuration as stored.
     */
    public String getSource() {
        return dyn.getString("goodsclass");
    }

    /**
     * Returns an empty MalSwiper when no pmm_carousel component is configured. Otherwise it fills
     * the banner, the autoplay option with its delay, and one slide per carousel row.
     */
    public MalSwiper getMalSwiper() {
        MalSwiper malSwiper = new MalSwiper();
        Long carouselId = componentNameToIdMap.get("pmm_carousel");
        if (carouselId !=null) {
            DynamicObject malSwiperDyn = BusinessDataServiceHelper.loadSingleFromCache(carouselId, "pmm_carousel");
            malSwiper.setBannerUrl(getPictureUrl(malSwiperDyn.getString("banner")));
            List<SwiperSlide> swiperSlides = new ArrayList<>();
            malSwiper.setSwiperSlide(swiperSlides);
            SwiperOption swiperOption = new SwiperOption();
            swiperOption.setAutoplay(malSwiperDyn.getBoolean("isautoplay"));
            swiperOption.setDelay(malSwiperDyn.getInt("delay"));
            malSwiper.setOption(swiperOption);
            DynamicObjectCollection malSwiperEntryCol = malSwiperDyn.getDynamicObjectCollection("entryentity");
            // Slides keep the row order. A slide links to the product search page when its row
            // names a product obtain, and otherwise to the row's plain url.
            for (DynamicObject malSwiperEntry:malSwiperEntryCol) {
                SwiperSlide swiperSlide = new SwiperSlide();
                swiperSlide.setImgSrc(getPictureUrl(malSwiperEntry.getString("picture")));
                String productObtainId = malSwiperEntry.getString("entry_product_obtain.id");
                if (StringUtils.isNotBlank(productObtainId)){
                    swiperSlide.setUrl(getProdObtainToSearchUrl(productObtainId));
                }else{
                    swiperSlide.setUrl(malSwiperEntry.getString("url"));
                }
                swiperSlide.setTitle(malSwiperEntry.getString("pic_title"));
                swiperSlide.setDesc(malSwiperEntry.getString("pic_desc"));
                swiperSlide.setTitleColor(malSwiperEntry.getString("font_color"));
                swiperSlide.setDescColor(malSwiperEntry.getString("desc_color"));
                swiperSlides.add(swiperSlide);
            }
        }
        return malSwiper;
    }

    /**
     * The enterprise introduction is always set. The link list is set only when a pmm_link record
     * loads, with one Link per row in row order.
     */
    public BottomBox getBottomBox() {
        BottomBox bottomBox = new BottomBox();
        bottomBox.setEnterprise(getEnterprise());
        Long pmmLink = componentNameToIdMap.get("pmm_link");
        if (pmmLink !=null) {
            DynamicObject pmmLinkDyn = BusinessDataServiceHelper.loadSingleFromCache(pmmLink, "pmm_link");
            if (pmmLinkDyn!=null) {
                List<Link> links = new ArrayList<>();
                DynamicObjectCollection entryentity = pmmLinkDyn.getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entryentity) {
                    Link link = new Link();
                    link.setName(entry.getString("title"));
                    link.setUrl(entry.getString("url"));
                    links.add(link);
                }
                bottomBox.setLink(links);
            }
        }
        return bottomBox;
    }

    /**
     * Returns an Enterprise with no introduction unless a pmm_enterprise record loads and has at
     * least one row. Only the first row's information is used.
     */
    private Enterprise getEnterprise() {
        Enterprise enterprise = new Enterprise();
        Long pmmEnterprise = componentNameToIdMap.get("pmm_enterprise");
        if (pmmEnterprise !=null) {
            DynamicObject enterpriseDyn = BusinessDataServiceHelper.loadSingleFromCache(pmmEnterprise, "pmm_enterprise");
            if (enterpriseDyn!=null) {
                DynamicObjectCollection entryentityCol = enterpriseDyn.getDynamicObjectCollection("entryentity");
                if (!entryentityCol.isEmpty()) {
                    enterprise.setIntroduce(entryentityCol.get(0).getString("information"));
                }
            }
        }
        return enterprise;
    }

    /**
     * Builds one page of floor cards. start is how many non-scenario components to skip and size
     * is how many to build. Components run in configuration row order, and consecutive components
     * with the same group id form one floor. A floor gets a title card when the page holds its
     * first component. The first scenario-type component decides whether a scenario card is shown,
     * which happens only if its position falls inside this page.
     */
    public Floors getFloors(int start, int size) {
        Floors floors = new Floors();
        DynamicObjectCollection entryCol = dyn.getDynamicObjectCollection("entryentity");
        List<Object> componentIdList = new ArrayList<>();
        // The configuration's row order sets the order of floors and of cards within them.
        for (DynamicObject entry:entryCol) {
            if ("pmm_floor".equals(idToComponentNameMap.get(entry.get("component.id")))) {
                componentIdList.add(entry.get("component.id"));
            }
        }
        //增加楼层取数的条件，在有效期间内取数
        Date now = TimeServiceHelper.now();
        // Both ends of the valid period are inclusive, so a floor whose end date is now is still
        // loaded.
        QFilter validDateRangeFilter = new QFilter("valid_date_start","<=",now).and("valid_date_end",">=",now);
        Map<Object, DynamicObject> floorDynMap = BusinessDataServiceHelper.loadFromCache("pmm_floor",new QFilter[]{
            new QFilter("id","in",componentIdList).and(validDateRangeFilter)
        });
        // total counts every loaded floor component, scenario ones included, so it can be larger
        // than the number of cards built for any page.
        floors.setTotal(floorDynMap.size());
        Set<Long> floorFirstComponentIdSet = new HashSet<>(componentIdList.size());
        // A LinkedHashMap keeps floor groups in the order their first card was added, which
        // becomes the output order.
        Map<Long, List<CardBody>> floorIdCardBodyMap = new LinkedHashMap<>(size);
        // current counts only non-scenario components for paging. curflow counts every listed
        // component id, including those filtered out by the date range.
        int current = 0,curflow =0 ;
        long currentFloorId = 0;
        boolean showScenesCard = false;
        boolean hasScenesCard = false;
        int scenesflow = 0;
        Boolean enableGLTMoreUrlToCategory = ParamConfigUtil.getCacheBooleanParamConfig("enableGLTMoreUrlToCategory");
        //一个组件ID对应一个楼层组件
        for (Object componentId:componentIdList) {
            // curflow is increased before the null check, so a floor skipped for its dates still
            // takes a position when deciding where the scenario card goes.
            curflow++;
            DynamicObject componentDyn = floorDynMap.get(componentId);
            if (componentDyn == null){
                continue;
            }
            String showWay = componentDyn.getString("show_way");
            if (ComponentType.GOODS_LIST_SIX.getVal().equals(showWay)
                    || ComponentType.GOODS_LIST_EIGHT.getVal().equals(showWay)
                    || ComponentType.GOODS_LIST_SEVEN.getVal().equals(showWay))
            {
                // Only the first scenario component counts, because hasScenesCard is set on the
                // first one anywhere. For example, with start=0 and size=5, a first scenario
                // component at curflow 3 sets scenesflow=3. If the first one lies outside the
                // page, later ones cannot turn the card on.
                if (curflow>start && curflow<start+size+1 && !showScenesCard && !hasScenesCard) {
                    showScenesCard = true;
                    scenesflow = curflow;
                }
                hasScenesCard = true;
                continue;
            }
            long floorId = componentDyn.getLong("group.id");
            // The first component of each run with a new group id is recorded before the paging
            // check. This way a floor whose first component fell on an earlier page is known not
            // to start on this page.
            if (currentFloorId!=floorId)
            {
                floorFirstComponentIdSet.add(componentDyn.getLong("id"));
                currentFloorId = floorId;
            }
            // Paging example: with start=4 and size=4, the first four non-scenario components only
            // raise current, the next four are built, and the rest are skipped.
            if(current<start)
            {
                current++;
                continue;
            }
            else if (current>=start+size )
            {
                continue;
            }
            else
            {
                current++;
            }

            CardBody cardBody = new CardBody();
            Long productObtainId = componentDyn.getLong("product_obtain.id");
            // Each built card gets its own product obtain from the component's product_obtain id,
            // carrying the shared search parameters.
            PmmProdObtain pmmProdObtain = new PmmProdObtain(productObtainId);
            pmmProdObtain .setEsSearchParam(getEsSearchParam());
            cardBody.setComponent(showWay);
            cardBody.setId(componentId.toString());
            Map<String, Object> data = new HashMap<>();
            //layui静态组顶部分类商品，brief_list+more
            if (ComponentType.GOODS_LIST_THREE.getVal().equals(showWay))
            {
                ProductObtainResult acquisitionResult =
                        PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(pmmProdObtain);
                List<CategoryGoods> categoryGoods = getCategoryGoods(acquisitionResult, showPrice());
                data.put("categoryGoods", categoryGoods);
                CardOption cardOption = getCardOption(componentDyn);
                // When this cached parameter is on, the more link is cleared for this show way
                // only.
                if(enableGLTMoreUrlToCategory)
                {
                    cardOption.setMoreUrl("");
                }
                data.put("cardOption",cardOption );
            }
            //纯文字列表 card_list
            else if (ComponentType.GOODS_LIST_TWO.getVal().equals(showWay))
            {
                ProductObtainResult acquisitionResult =
                        PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(pmmProdObtain);
                data.put("cardTitle", getCardTitle(componentDyn));
                data.put("categoryGoods",getCategoryGoods(acquisitionResult,showPrice()));
            }
            //商家列表
            else if (ComponentType.GOODS_LIST_FOUR.getVal().equals(showWay)) {
                data.put("cardTitle", getCardTitle(componentDyn));
                data.put("storeList", getStores(componentDyn));
            }
            //layui静态组合用法 左右搭配，右边大图轮播，每个banner下具体分类商品brief_list+more
            else if (ComponentType.GOODS_LIST_ONE.getVal().equals(showWay))
            {
                ProductObtainResult acquisitionResult =
                        PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(pmmProdObtain);

                data.put("goodsGroup", getGoodsGroup(acquisitionResult));
                data.put("cardOption", getCardOption(componentDyn));
                List<CategoryGoods> categoryGoods = getCategoryGoods(acquisitionResult, showPrice());
                // The banner is stored as its fastjson form, not as the Banner object. The same is
                // done for GOODS_LIST_FIVE.
                data.put("banner", JSON.toJSON(getBanner(componentDyn,categoryGoods)));
            }
            //左右卡片形式的左布局，标签+大图+子分类。右分类（卡片+子分类）+子商品轮播
            else if (ComponentType.GOODS_LIST_FIVE.getVal().equals(showWay))
            {
                ProductObtainResult acquisitionResult =
                        PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(pmmProdObtain);
                data.put("cardOption", getCardOption(componentDyn));
                List<CategoryGoods> categoryGoods = getCategoryGoods(acquisitionResult,showPrice());
                data.put("categoryGoods", categoryGoods);
                data.put("goodsList", getGoodsList(acquisitionResult,showPrice()));
                data.put("banner", JSON.toJSON(getBanner(componentDyn,categoryGoods)));
            }
            cardBody.setData(data);
            // Cards with the same group id are added to the same list, so a floor's cards stay
            // together even if other floors' cards were added before them.
            List<CardBody>  cardBodyList = floorIdCardBodyMap.getOrDefault(floorId,new ArrayList<>());
            cardBodyList.add(cardBody);
            floorIdCardBodyMap.put(floorId,cardBodyList);
        }
        CardBody scenesCardInfo = null;
        CardBody scenesTitleCardBody = null;
        // A second pass over the same list gathers every scenario-type component that was loaded.
        // The maps are keyed by component id, and componentidMap gives each component's scenario
        // scheme id.
        if (showScenesCard){
            Set<Long> scenarioschemeids = new HashSet<>(  );
            Map<Long,String> showWayMap = new HashMap<>(  );
            Map<Long,String> componentNameMap = new HashMap<>(  );
            Map<Long,Long> componentidMap = new HashMap<>(  );
            List<Long> componentidList = new ArrayList<>( 8 );


            for (Object componentId:componentIdList) {
                DynamicObject componentDyn = floorDynMap.get(componentId);
                if (componentDyn == null){
                    continue;
                }
                String showWay = componentDyn.getString("show_way");
                if (!(ComponentType.GOODS_LIST_SIX.getVal().equals(showWay)
                        || ComponentType.GOODS_LIST_EIGHT.getVal().equals(showWay)
                        || ComponentType.GOODS_LIST_SEVEN.getVal().equals(showWay)))
                {
                    continue;
                }

                scenarioschemeids.add( componentDyn.getLong( "scenarioscheme.id" ) );
                showWayMap.put( componentDyn.getLong( "id" ),showWay);
                componentNameMap.put( componentDyn.getLong( "id" ),componentDyn.getString( "name" ) );
                componentidMap.put( componentDyn.getLong( "id" ),componentDyn.getLong( "scenarioscheme.id" ) );
                componentidList.add( componentDyn.getLong( "id" ) );
            }
            if (scenarioschemeids.size()>0){
                // getCjcg can return null, for example when the current org does not use scenario
                // schemes. In that case neither the scenario card nor its title card is added.
                scenesCardInfo=getCjcg(scenarioschemeids,showWayMap,componentNameMap,componentidMap,componentidList);
                if (scenesCardInfo !=null){
                    scenesTitleCardBody=new CardBody();
                    scenesTitleCardBody.setComponent(ComponentType.MODULE_TITLE.getVal());
                    Map<String, Object> data = new HashMap<>();
		    data.put("title",ResManager.loadKDString("场景采购","MainPageConfig_1","scm-pmm-business"));
                    scenesTitleCardBody.setData(data);
                }

            }
        }
        // curindex starts at start and grows by one per floor group and once more when the
        // scenario cards are placed. The scenario title and card go in front of the group where
        // curindex equals scenesflow-1. Example: start=0 and scenesflow=3 places them before the
        // third floor group.
        int curindex=start;
        List<CardBody> cardBodies = new ArrayList<>();
        for (Map.Entry<Long, List<CardBody>> cardBodyEntry:floorIdCardBodyMap.entrySet()) {
            if (curindex==scenesflow-1 && scenesCardInfo!=null){
                cardBodies.add( scenesTitleCardBody );
                cardBodies.add( scenesCardInfo );
                curindex++;
            }

            // The first card's id is a component id, so it can be checked against the set of
            // floor-first components.
            Long cardBodyId = Long.valueOf(cardBodyEntry.getValue().get(0).getId());
            if (floorFirstComponentIdSet.contains(cardBodyId)) {
                CardBody titleCardBody = new CardBody();
                titleCardBody.setComponent(ComponentType.MODULE_TITLE.getVal());
                Map<String, Object> data = new HashMap<>();
                // The title text is the floor group's name, read from that first component's
                // record.
                data.put("title", floorDynMap.get(cardBodyId).getString("group.name"));
                titleCardBody.setData(data);
                cardBodies.add(titleCardBody);
            }
            cardBodies.addAll(cardBodyEntry.getValue());
            curindex++;
        }
        // The card goes last only when the loop did not place it already.
        if (scenesCardInfo != null && !cardBodies.contains(scenesCardInfo)) {
            cardBodies.add( scenesTitleCardBody );
            cardBodies.add( scenesCardInfo );
        }
        floors.setCardBodies(cardBodies);


        return floors;
    }

    /**
     * Turns every result entry into Goods in result map order. Unlike getGoodsGroup, it does not
     * skip entries without a name.
     */
    private List<Goods> getGoodsList(ProductObtainResult acquisitionResult, boolean showPrice) {
        List<Goods> goodsList = new ArrayList<>(acquisitionResult.getGoodsObjMap().size());
        for (Map.Entry<Long,Map<String,Object>> goodsEntry:acquisitionResult.getGoodsObjMap().entrySet()) {
            Goods goods = getGoods(goodsEntry.getValue(),showPrice);
            goodsList.add(goods);
        }
        return goodsList;
    }

    /**
     * Title, subtitle and colors come from the first component row only. Categories are listed
     * unless that row has notshowcategory set, and they are also listed when there are no rows at
     * all.
     */
    private Banner getBanner(DynamicObject componentDyn, List<CategoryGoods> categoryGoodsList) {
        Banner banner = new Banner();
        DynamicObjectCollection entryentityCol = componentDyn.getDynamicObjectCollection("entryentity");
        if (!entryentityCol.isEmpty()) {
            banner.setTitle(entryentityCol.get(0).getString("pic_title"));
            banner.setSubTitle(entryentityCol.get(0).getString("pic_desc"));
            banner.setTitleColor(getColor(entryentityCol.get(0).getString("font_color")));
            banner.setSubTitleColor(getColor(entryentityCol.get(0).getString("desc_color")));
            banner.setTagColor(getColor(entryentityCol.get(0).getString("tag_color")));
        }
        // The category list has one entry per CategoryGoods, in the order passed in.
        if (entryentityCol.isEmpty() || !entryentityCol.get( 0 ).getBoolean("notshowcategory") ){
            List<Category> categories = new ArrayList<>(categoryGoodsList.size());
            categoryGoodsList.forEach((categoryGoods)->{
                categories.add(categoryGoods.getCategory());
            });
            banner.setCategories(categories);
        }
        return banner;
    }

    /**
     * Builds Goods only for entries with a non-blank name, using this configuration's show_price
     * setting.
     */
    private List<Goods> getGoodsGroup(ProductObtainResult acquisitionResult) {
        // 根据获取结果，组装商品数据
        List<Goods> goodsGroup = new ArrayList<>(acquisitionResult.getGoodsObjMap().size());
        for (Map.Entry<Long,Map<String,Object>> goodsEntry:acquisitionResult.getGoodsObjMap().entrySet()) {
            if (checkGoodsInfoValid(goodsEntry.getValue())) {
                Goods goods = getGoods(goodsEntry.getValue(),showPrice());
                goodsGroup.add(goods);
            }
        }
        return goodsGroup;
    }

    /**
     * Builds one Store per component row. The store id is the row id, and both colors go through
     * getColor.
     */
    private List<Store> getStores(DynamicObject componentDyn) {
        DynamicObjectCollection componentEntryCol = componentDyn.getDynamicObjectCollection("entryentity");
        List<Store> storeList = new ArrayList<>(componentEntryCol.size());
        for (DynamicObject  componentEntry:componentEntryCol) {
            Store store = new Store();
            store.setCardTitle(componentEntry.getString("pic_title"));
            String fontColor = getColor(componentEntry.getString("font_color"));
            store.setCardTitleColor(fontColor);
            String descriptionColor = getColor(componentEntry.getString("desc_color"));
            store.setDescriptionColor(descriptionColor);
            store.setDescription(componentEntry.getString("pic_desc"));
            store.setStoreId(componentEntry.getString("id"));
            store.setStoreImgPath(getPictureUrl(componentEntry.getString("picture")));
            String productObtainId = componentEntry.getString("entry_product_obtain.id");
            // With a product obtain id, the store links to the search page and keeps the id as a
            // Long, so the id must be numeric. Without one, the row's plain url is used.
            if (StringUtils.isNotBlank(productObtainId)){
                store.setUrl(getProdObtainToSearchUrl(productObtainId));
                store.setProductObtainId(Long.valueOf(productObtainId));
            }else{
                store.setUrl(componentEntry.getString("url"));
            }
            storeList.add(store);
        }
        return storeList;
    }

    /**
     * Returns the user's theme color for the marker and any other value unchanged, null included.
     */
    private String getColor(String colorStr){
        if (THEME_COLOR.equals(colorStr)){
            return userThemeColor;
        }
        return colorStr;
    }

    /**
     * Blank input comes back unchanged. A path without "http" in it is expanded by UrlService into
     * a full image url, and the current account id is then appended as a query parameter. Example:
     * a url already containing "?x=1" gets "&accountId=<id>", while one with no query gets
     * "?accountId=<id>".
     */
    private static String getPictureUrl(String pictureUrl){
        if (StringUtils.isBlank(pictureUrl)){
            return pictureUrl;
        }
        String url;
        if (!pictureUrl.contains("http") && !pictureUrl.contains("https")){
            url = UrlService.getImageFullUrl(pictureUrl);
        }else{
            url = pictureUrl;
        }
        if (url.contains("?")){
            url = url + "&accountId=" + RequestContext.get().getAccountId();
        }else{
            url = url + "?accountId=" + RequestContext.get().getAccountId();
        }
        return url;
    }

    private String getCardTitle(DynamicObject componentDyn) {
        return componentDyn.getString("name");
    }

    /**
     * Groups goods with a non-blank name by their classid and returns one CategoryGoods per class.
     * Group order follows a HashMap, so it is unspecified. The category details are taken from the
     * raw result of the group's first goods. Goods whose classid is null all fall into one group.
     */
    public static List<CategoryGoods> getCategoryGoods(ProductObtainResult acquisitionResult, boolean showPrice) {
        Map<Object,List<Goods>> categoryToGoodsListMap = new HashMap<>(acquisitionResult.getGoodsObjMap().size());
        // 根据获取结果，组装商品数据
        for (Map.Entry<Long,Map<String,Object>> goodsEntry:acquisitionResult.getGoodsObjMap().entrySet()) {
            if (checkGoodsInfoValid(goodsEntry.getValue())) {
                Object categoryId = goodsEntry.getValue().get("classid");
                // The list is put back into the map even when it already exists. That is harmless
                // and keeps the get-or-create in one step.
                List<Goods> goodsList = categoryToGoodsListMap.getOrDefault(categoryId, new ArrayList<>());
                categoryToGoodsListMap.put(categoryId,goodsList);
                Goods goods = getGoods(goodsEntry.getValue(),showPrice);
                goodsList.add(goods);
            }
        }
        List<CategoryGoods> categoryGoodsList = new ArrayList<>(categoryToGoodsListMap.size());
        for (Map.Entry<Object,List<Goods>> categoryToGoodsListEntry:categoryToGoodsListMap.entrySet()) {
            CategoryGoods categoryGoods = new CategoryGoods();
            List<Goods> goodsList = categoryToGoodsListEntry.getValue();
            if (!goodsList.isEmpty()) {
                categoryGoods.setId(String.valueOf(categoryToGoodsListEntry.getKey()));
                categoryGoods.setGoodsList(goodsList);
                // The first goods' product id is parsed back into a Long to find its raw result
                // entry, which holds the class fields.
                categoryGoods.setCategory(getCategory(acquisitionResult.getGoodsObjMap().get(Long.valueOf(goodsList.get(0).getProductId()))));
                categoryGoodsList.add(categoryGoods);
            }
        }
        return categoryGoodsList;
    }

    /**
     * Returns an empty CardOption when the component has no rows. Otherwise it fills the left
     * image, title, font color and links, all from the first row except the title and the more
     * link.
     */
    private CardOption getCardOption(DynamicObject componentDyn) {
        CardOption cardOption = new CardOption();
        DynamicObjectCollection componentEntryCol = componentDyn.getDynamicObjectCollection("entryentity");
        // The theme color is read again here for each call rather than taken from userThemeColor.
        Object color = UserServiceHelper.getUserThemeNumAndVerNew(RequestContext.get().getCurrUserId()).get("color");

        if (!componentEntryCol.isEmpty()){
            cardOption.setLeftImg(getPictureUrl(componentEntryCol.get(0).getString("picture")));
            String productObtainId = componentDyn.getString("product_obtain.id");
            // The component-level product obtain id is set first. A product obtain on the first
            // row then replaces it, and also decides the card's own url.
            cardOption.setProductObtainId(componentDyn.getLong("product_obtain.id"));
            cardOption.setMoreUrl(getProdObtainToSearchUrl(productObtainId));
            String entryProductObtainId = componentEntryCol.get(0).getString("entry_product_obtain.id");
            String fontColor = componentEntryCol.get(0).getString("font_color");
            if (THEME_COLOR.equals(fontColor)){
                fontColor = String.valueOf(color);
            }
            cardOption.setFontColor(fontColor);
            if (StringUtils.isNotBlank(entryProductObtainId)){
                cardOption.setProductObtainId(Long.valueOf(entryProductObtainId));
                cardOption.setUrl(getProdObtainToSearchUrl(entryProductObtainId));
            }else{
                cardOption.setUrl(componentEntryCol.get(0).getString("url"));
            }
            cardOption.setTitle(componentDyn.getString("name"));
        }
        return cardOption;
    }

    /**
     * Links to the mal_newsearch_v1 page under the domain context, passing the product obtain id
     * and the current account id as query parameters.
     */
    private String getProdObtainToSearchUrl(String productObtainId){
        return UrlService.getDomainContextUrl() + "/index.html?formId=mal_newsearch_v1&productObtainId=" + productObtainId
                +"&accountId=" + RequestContext.get().getAccountId()  ;
    }

    /**
     * Builds a Category from the class fields of one raw goods result. Missing fields turn into
     * the text "null" through String.valueOf.
     */
    private static Category getCategory(Map<String, Object> goodsInfoFromEs){
        Category res = new Category();

        res.setId(String.valueOf(goodsInfoFromEs.get("classid")));
        String classLongnumber = String.valueOf(goodsInfoFromEs.get("classlongnumber"));
        // The level is the number of dot-separated parts in the long number, so "01.02.03" gives
        // level 3. A missing long number gives "null" and level 1.
        res.setLevel(classLongnumber.split("\\.").length);
        res.setLongNumber(classLongnumber);
        res.setName(String.valueOf(goodsInfoFromEs.get("classname")));
        res.setNumber(String.valueOf(goodsInfoFromEs.get("classnumber")));
        res.setSource(String.valueOf(goodsInfoFromEs.get("source")));
        return res;
    }

    /**
     * Requires goodsid, number, source and name to be present, because they are read with
     * toString. Thumbnail, supplier, contract type and sales are read with String.valueOf or
     * checks, so those can be missing.
     */
    private static Goods getGoods(Map<String, Object> goodsInfoFromEs,boolean showPrice){
        Goods goods = new Goods();
        goods.setProductId(goodsInfoFromEs.get("goodsid").toString());
        goods.setProductnumber(goodsInfoFromEs.get("number").toString());
        goods.setSource(goodsInfoFromEs.get("source").toString());
        goods.setProductName(goodsInfoFromEs.get("name").toString());

        // With prices shown, a missing price becomes zero. With prices hidden, the shop price is
        // left unset.
        if (showPrice) {
            if (goodsInfoFromEs.get("price") != null) {
                goods.setShopPrice(new BigDecimal(goodsInfoFromEs.get("price").toString()));
            } else {
                goods.setShopPrice(BigDecimal.ZERO);
            }
        }
        goods.setProductImgPath(getPictureUrl(String.valueOf(goodsInfoFromEs.get("thumbnail"))));
        // Self-operated goods show the supplier name. Goods from other platforms show their source
        // platform's name.
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(goods.getSource())){
            goods.setSupplier(String.valueOf(goodsInfoFromEs.get("suppliername")));
        }else{
            goods.setSupplier(String.valueOf(goodsInfoFromEs.get("source_name")));
        }
        goods.setContract(new String[]{String.valueOf(goodsInfoFromEs.get("centralpurtype_name"))});
        Object sales = goodsInfoFromEs.get("sales");
        // Sales are set only when present, and are turned into a banded text by getSalesDesc.
        if (StringUtils.isNotBlank(sales)){
            goods.setSales(getSalesDesc(new BigDecimal(String.valueOf(sales))));
        }
        return goods;
    }

    /**
     * Below 1000 the exact value is returned without trailing zeros, so 250.00 gives "250". From
     * 1000 to 9999 the result is rounded down to the thousand plus "+", so 4500 gives "4000+".
     * From 10000 up it is the number of ten-thousands, 1 to 9, with the localized suffix, so 25000
     * gives "2" plus the suffix. Anything at 100000 or above gives "10" plus the suffix.
     */
    private static String getSalesDesc(BigDecimal sales){
        String wan = ResManager.loadKDString("万+", "MalProductUtil_20", "scm-mal-common");
        if (sales.compareTo(new BigDecimal("1000"))<0){
            return sales.stripTrailingZeros().toPlainString();
        }
        if (sales.compareTo(new BigDecimal("2000"))<0){
            return "1000+";
        }
        if (sales.compareTo(new BigDecimal("3000"))<0){
            return "2000+";
        }
        if (sales.compareTo(new BigDecimal("4000"))<0){
            return "3000+";
        }
        if (sales.compareTo(new BigDecimal("5000"))<0){
            return "4000+";
        }
        if (sales.compareTo(new BigDecimal("6000"))<0){
            return "5000+";
        }
        if (sales.compareTo(new BigDecimal("7000"))<0){
            return "6000+";
        }
        if (sales.compareTo(new BigDecimal("8000"))<0){
            return "7000+";
        }
        if (sales.compareTo(new BigDecimal("9000"))<0){
            return "8000+";
        }
        if (sales.compareTo(new BigDecimal("10000"))<0){
            return "9000+";
        }
        if (sales.compareTo(new BigDecimal("20000"))<0){
            return "1"+wan;
        }
        if (sales.compareTo(new BigDecimal("30000"))<0){
            return "2"+wan;
        }
        if (sales.compareTo(new BigDecimal("40000"))<0){
            return "3"+wan;
        }
        if (sales.compareTo(new BigDecimal("50000"))<0){
            return "4"+wan;
        }
        if (sales.compareTo(new BigDecimal("60000"))<0){
            return "5"+wan;
        }
        if (sales.compareTo(new BigDecimal("70000"))<0){
            return "6"+wan;
        }
        if (sales.compareTo(new BigDecimal("80000"))<0){
            return "7"+wan;
        }
        if (sales.compareTo(new BigDecimal("90000"))<0){
            return "8"+wan;
        }
        if (sales.compareTo(new BigDecimal("100000"))<0){
            return "9"+wan;
        }
        return "10"+wan;
    }

    /**
     * A goods result counts as valid only when its name is not blank. getGoodsGroup and
     * getCategoryGoods use this check to drop entries.
     */
    private static boolean checkGoodsInfoValid(Map<String, Object> goodsInfoFromEs) {
        Object name = goodsInfoFromEs.get("name");
        if (StringUtils.isBlank(name)){
            return false;
        }
        return true;
    }

    public boolean showPrice(){
        return dyn.getBoolean("show_price");
    }

    /**
     * Builds the single scenario card from the given scenario components, or returns null. The
     * current org must be among the orgs using pmm_scenarioscheme. The schemes are loaded with
     * that org's base data filter, and each component in componentidList order becomes one
     * ScenesCardDataInfo. Components whose scheme did not load are skipped.
     */
    public CardBody getCjcg(Set<Long> scenarioschemeids,Map<Long, String> showWayMap,Map<Long, String> componentNameMap,Map<Long, Long> componentIdMap,List<Long> componentidList) {
        CardBody scenesCardInfo = new CardBody(  ) ;
        //判断采购场景是否使用了当前组织
        DynamicObjectCollection orgs = BaseDataServiceHelper.getAllUseOrg("pmm_scenarioscheme");
        long curOrg = RequestContext.get().getOrgId();
        boolean iscontainsOrg = false;
        // Returns null at once when the current org is not in the use-org list, before any scheme
        // is loaded.
        for (DynamicObject org:orgs) {
            if (org.getLong("id")==curOrg){
                iscontainsOrg = true;
                break;
            }
        }
        if (!iscontainsOrg) {
            return null;
        }

        QFilter filter = new QFilter( "id", "in", scenarioschemeids );
        // 采购场景过滤支持采购组织
        QFilter orgfilter = BaseDataServiceHelper.getBaseDataFilter( "pmm_scenarioscheme", RequestContext.get().getOrgId() );

        // Both filters apply together, so only schemes in the given id set that the current org
        // may use are loaded.
        Map<Object, DynamicObject> scenarioschemelistMap = BusinessDataServiceHelper.loadFromCache( "pmm_scenarioscheme", new QFilter[]{orgfilter,filter} );
        Collection<DynamicObject> scenarioschemelist=scenarioschemelistMap.values();
        List<ScenesCardDataInfo> cardList = new ArrayList<>( scenarioschemelist.size() );
        DynamicObject info=null;
        for (Long componentid:componentidList) {
            // The product obtain is built from the component's scenario scheme id, taken from
            // componentIdMap, not from the component id. Its result decides which of the scheme's
            // goods are shown.
            PmmProdObtain prodObtain = new PmmProdObtain(componentIdMap.get(componentid));
            prodObtain.setEsSearchParam(getEsSearchParam());
            ProductObtainResult acquisitionResult =
                    PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class).obtain(prodObtain);
            Set<Long> goodsSet = acquisitionResult.getGoodsObjMap().keySet();
            //通过ID遍历，可以保证指定顺序
            info = scenarioschemelistMap.get(componentIdMap.get(componentid));
            if (info == null) {
                continue;
            }
            DynamicObjectCollection tagentrys=info.getDynamicObjectCollection( "tag_entryentity" );
            Map<Long,DynamicObject> tagentryMap = new HashMap<>( tagentrys.size() );
            for (DynamicObject tagentry:tagentrys) {
                tagentryMap.put( tagentry.getLong( "tag.id" ), tagentry );
            }
            ScenesCardDataInfo scenesDataInfo = new ScenesCardDataInfo();
            String showWay = showWayMap.get( componentid );
            if (showWay != null) {
                scenesDataInfo.setComponent( showWay );
            }
            Map dataMap;
            String componentName = componentNameMap.get( componentid );
            // Compared ignoring case. Only this show way groups goods by tag; the
            // others get a flat list.
            if (ComponentType.GOODS_LIST_SEVEN.getVal().equalsIgnoreCase(showWay)) {
                dataMap =getScenesCategoryGoodsDataInfo( info,componentName,tagentryMap,goodsSet,acquisitionResult );
            }else{
                dataMap =getScenesCardDataInfo( info,tagentryMap,componentName,goodsSet,acquisitionResult );
            }
            scenesDataInfo.setTitle( componentName );
            scenesDataInfo.setImgpath(getPictureUrl( info.getString( "scenarioimg" ) ) );
            scenesDataInfo.setSceneId( info.getString( "id" ) );
            scenesDataInfo.setId( componentid.toString() );
            scenesDataInfo.setData( dataMap );
            cardList.add( scenesDataInfo );
        }
        // The card is returned whenever at least one scheme passed the filters, with cardList in
        // component order. Its id is a random int, so it differs on every call.
        if (scenarioschemelist.size() > 0) {
            scenesCardInfo.setData( cardList );
            scenesCardInfo.setComponent( "ScenesCard" );
            SecureRandom random = new SecureRandom();
            scenesCardInfo.setId( Integer.toString(random.nextInt()));
            return scenesCardInfo;
        }
        return null;
    }

    /**
     * Groups the scheme's goods rows by scenario tag, keeping only goods in the obtain result. It
     * then emits one category per tag row in tag_entryentity order, with the tag's name, id and
     * left and top position. Tags with no goods are left out, and goods whose tag has no tag row
     * are not shown.
     */
    private Map getScenesCategoryGoodsDataInfo(DynamicObject info,String componentName,Map tagentryMap,Set<Long> goodsSet,ProductObtainResult acquisitionResult) {
        List<ScenesCardGoodsInfo> goodsList = new ArrayList<>( goodsSet.size() );
        DynamicObjectCollection goodsEntrys = info.getDynamicObjectCollection("entryentity");
        Map<Long, DynamicObject> goodsMap = this.getGoodsMap(goodsEntrys);
        Map<Long,List<ScenesCardGoodsInfo>> tagGoodsMap = new HashMap<>(16);
        for (DynamicObject goodsEntry:goodsEntrys) {
            if (!goodsSet.contains(goodsEntry.get("goods.id"))) {
                continue;
            }
            // Reuses the tag's existing list, or starts a new one. The put after the add stores a
            // new list under its tag.
            if (tagGoodsMap.containsKey(goodsEntry.getLong("scenariotag.id"))) {
                goodsList = tagGoodsMap.get(goodsEntry.getLong("scenariotag.id"));
            }else{
                goodsList = new ArrayList<>( goodsSet.size() );
            }
            
            ScenesCardGoodsInfo card = getScenesCardGoodsInfo(goodsEntry,tagentryMap,goodsMap,acquisitionResult);
            goodsList.add( card );
            tagGoodsMap.put(goodsEntry.getLong("scenariotag.id"), goodsList);
        }

        List<ScenesCategoryGoodsDataInfo> categoryGoodsList = new ArrayList<>( 16 );
        ScenesCategoryGoodsDataInfo scenesCategoryGoodsDataInfo = new ScenesCategoryGoodsDataInfo();
        DynamicObjectCollection tagentrys = info.getDynamicObjectCollection( "tag_entryentity" );
        for (DynamicObject tagentry:tagentrys) {
            if (tagGoodsMap.get( tagentry.get( "tag.id" ) ) == null || tagGoodsMap.get( tagentry.get( "tag.id" ) ).size() ==0) {
                continue;
            }
            scenesCategoryGoodsDataInfo = new ScenesCategoryGoodsDataInfo();
            Map category = new HashMap<>( 4 );
            category.put( "name",  tagentry.getDynamicObject( "tag" ).get( "name" ));
            category.put( "id",  tagentry.get( "tag.id" ).toString());
            category.put( "left", tagentry.get( "left" ));
            category.put( "top", tagentry.get( "top" ));
            scenesCategoryGoodsDataInfo.setCategory( category );
            scenesCategoryGoodsDataInfo.setGoodsList( tagGoodsMap.get( tagentry.get( "tag.id" ) ) );
            categoryGoodsList.add(scenesCategoryGoodsDataInfo);
        }
        Map dataMap = new HashMap<>(2);
        dataMap.put( "title", componentName );
        dataMap.put("categoryGoods", categoryGoodsList);
        return dataMap;
    }

    /**
     * Returns a flat goods list in scheme row order, limited to goods in the obtain result. A
     * goods id appearing in several rows is shown once, using its first row.
     */
    private Map getScenesCardDataInfo(DynamicObject info,Map tagentryMap,String componentName,Set<Long> goodsSet,ProductObtainResult acquisitionResult) {
        List<ScenesCardGoodsInfo> goodsList = new ArrayList<>( goodsSet.size() );
        DynamicObjectCollection goodsEntrys = info.getDynamicObjectCollection("entryentity");
        Map<Long, DynamicObject> goodsMap = this.getGoodsMap(goodsEntrys);
        List goodsids =new ArrayList<>(goodsEntrys.size());
        for (DynamicObject goodsEntry:goodsEntrys) {
            if (!goodsSet.contains(goodsEntry.get("goods.id"))) {
                continue;
            }
            // Duplicates are checked by the goods id as text, matching what is added at the end of
            // the loop.
            if(goodsids.contains(goodsEntry.getString( "goods.id" ))){
                continue;
            }
            ScenesCardGoodsInfo card = getScenesCardGoodsInfo(goodsEntry,tagentryMap,goodsMap,acquisitionResult);
            goodsList.add( card );
            goodsids.add( goodsEntry.getString( "goods.id" ) );
        }
        Map dataMap = new HashMap<>(2);
        dataMap.put( "title", componentName );
        dataMap.put("goodsList", goodsList);
        return dataMap;
    }

    /**
     * Fills one goods card from a scheme goods row. Name and number come from the linked goods
     * record. Tag name and position come from the tag row, when the row's tag appears in
     * tagentryMap. Image, price and supplier come from goodsMap, and the price can be replaced by
     * the obtain result.
     */
    private ScenesCardGoodsInfo getScenesCardGoodsInfo(DynamicObject goodsEntry,Map<Long,DynamicObject> tagentryMap,Map<Long, DynamicObject> goodsMap,ProductObtainResult acquisitionResult) {
        ScenesCardGoodsInfo card = new ScenesCardGoodsInfo();
        card.setProductId( goodsEntry.getString( "goods.id" ) );

        if(goodsEntry.getDynamicObject( "goods" )!=null){
            card.setProductName( goodsEntry.getDynamicObject( "goods" ).getString( "name" ) );
            card.setProductnumber( goodsEntry.getDynamicObject( "goods" ).getString( "number" ));
        }
        String source = goodsEntry.getString("source");
        // Goods from pmm_prodmanage get source "1". For other goods, the source is set further
        // down from the mall goods' own source.
        if("pmm_prodmanage".equals(source)){
            card.setSource( "1" );
        }
        if (tagentryMap.containsKey( goodsEntry.getLong( "scenariotag.id" ) )) {
            DynamicObject tagentry = tagentryMap.get( goodsEntry.getLong( "scenariotag.id" ) );
            if(tagentry!=null){
                card.setTagName( tagentry.getDynamicObject( "tag" ).getString( "name" ) );
                card.setLeft( tagentry.getString( "left" ) );
                card.setTop( tagentry.getString( "top" ) );
            }
        }
        card.setTagId( goodsEntry.getString( "scenariotag.id" ) );

        // goodsMap holds only goods with a non-blank source, so a row without a source gets no
        // image, price or supplier.
        DynamicObject goods = goodsMap.get(goodsEntry.getLong( "goods.id" ));
        Map<Long, Map<String, Object>> goodsObjMap = acquisitionResult.getGoodsObjMap();
        if (goods != null){
            Map<String, Object> objectMap = goodsObjMap.get(goods.getLong( "id" ));
            Map<String,String> sourceToSupplierNameMap = new HashMap<>(16);
            card.setProductImgPath(getPictureUrl(goods.getString( "thumbnail" )));
            // The price from the obtain result is preferred, and the looked-up shopprice is used
            // when that price is missing.
            BigDecimal price = objectMap.get("price") == null ? goods.getBigDecimal("shopprice"): new BigDecimal(String.valueOf(objectMap.get("price")));
            card.setShopPrice( price );
            card.setSupplier( goodsEntry.getString( "supplier" ) );
            // Self-operated goods show the supplier name from pmm_prodmanage. Other goods show the
            // mall name that EcApiUtil gives for the mall goods' source. When that source is
            // blank, the supplier ends up null.
            if ("pmm_prodmanage".equals( goodsEntry.get( "source" ))) {
                card.setSupplier( goods.getString( "supplier.name" ) );
            }else {
                String supplierName = sourceToSupplierNameMap.get(goods.getString("mallgoods.source"));
                if (StringUtils.isBlank(supplierName)) {
                    String malsource = goods.getString("mallgoods.source");
                    if (StringUtils.isNotBlank((malsource))) {
                        card.setSource( malsource );
                        supplierName = EcApiUtil.getMalName(malsource);
                        sourceToSupplierNameMap.put(source, supplierName);
                    }
                }
                card.setSupplier( supplierName );
            }
        }
        return card;
    }

    /**
     * Splits the scheme rows by source: pmm_prodmanage ids on one side and all other sources on
     * the other. Rows with a blank source join neither. Each side is then looked up with one
     * query, and the results are merged into one map keyed by goods id.
     */
    private Map<Long, DynamicObject> getGoodsMap(DynamicObjectCollection goods_entryentitys){
        List<Long> selfGoodsIds = new ArrayList<>( goods_entryentitys.size() );
        List<Long> ecGoodsIds = new ArrayList<>( goods_entryentitys.size() );
        for (DynamicObject entry:goods_entryentitys) {
            Long goodsId = entry.getLong( "goods.id" );
            String source = entry.getString("source");
            if(StringUtils.isNotBlank( source )){
                if ("pmm_prodmanage".equals(source)) {
                    selfGoodsIds.add( goodsId );
                } else {
                    ecGoodsIds.add( goodsId );
                }
            }
        }
        Map<Long,DynamicObject> goodsMap = new HashMap<>( 64 );
        if (!selfGoodsIds.isEmpty()) {
            // taxprice is aliased to shopprice, so both kinds of goods records expose the same
            // price field name.
            DynamicObjectCollection selfGoodsEntryCol = QueryServiceHelper.query("pmm_prodmanage", "id,name,unit.name,supplier.name,thumbnail,taxprice shopprice ", new QFilter[]{
                    new QFilter("id", "in", selfGoodsIds)
            });
            for (DynamicObject selfGoodsEntry : selfGoodsEntryCol) {
                goodsMap.put(selfGoodsEntry.getLong("id"), selfGoodsEntry);
            }
        }
        if (!ecGoodsIds.isEmpty()) {
            // Mall goods fields are aliased to id, name, thumbnail and shopprice, matching the
            // self-operated query. The filter is on the mallgoods reference of the price records.
            DynamicObjectCollection ecGoodsPriceEntryCol = QueryServiceHelper.query("pbd_mallgoods_price","mallgoods.id id, mallgoods.name name,mallgoods.mainpic thumbnail,mallgoods.source,price shopprice",new QFilter[]{
                    new QFilter( "mallgoods", "in",ecGoodsIds )
            });
            for (DynamicObject malGoodsEntry:ecGoodsPriceEntryCol) {
                // When several price records share one mall goods id, the last one returned
                // replaces the earlier ones.
                goodsMap.put(malGoodsEntry.getLong("id"),malGoodsEntry);
            }
        }
        return goodsMap;
    }
}
