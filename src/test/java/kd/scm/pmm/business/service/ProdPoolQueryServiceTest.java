/*
 * Tests the product-pool query service over in-memory products and sold pools (mall status C),
 * checking the price map it returns for each goods id. Prices are compared with compareTo, so a
 * scale difference such as 10 against 10.00 doesn't fail a check. tearDown removes the
 * latestladderprice system property so that the ladder test's setting can't reach other tests.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.service.impl.ProdPoolQueryServiceImpl;

public class ProdPoolQueryServiceTest {

    private final ProdPoolQueryService service = new ProdPoolQueryServiceImpl();

    @Before
    public void setUp() {
        TestData.reset();
    }

    @After
    public void tearDown() {
        System.clearProperty("latestladderprice");
    }

    /**
     * Tax price and shop price are both taxPrice, so a value of 1 to 4 shows it came from the
     * product and not from a pool.
     */
    private static long product(String source, int taxPrice) {
        return save("pmm_prodmanage", "source", source, "taxprice", taxPrice, "shopprice", taxPrice).getLong("id");
    }

    /**
     * Builds an unsaved sold pool priced at tax 10, shop 12 and rate 13, with one org row per org
     * id.
     */
    private static DynamicObject soldPool(long goodsId, boolean visible, Long... orgIds) {
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goodsId, "mallstatus", "C", "isgoodvisible", visible,
                "taxprice", 10, "taxrate", 13, "shopprice", 12);
        for (Long orgId : orgIds) {
            row(pool, "entryentity", "orgname", orgId);
        }
        return pool;
    }

    /**
     * A visible pool gives its own prices (shop 12). A hidden pool gives its prices only when its
     * org rows include TestData.ORG (tax 10). A hidden pool of other orgs falls back to the
     * product's tax price of 2 and has no shopprice key. A source 2 product gets no entry.
     */
    @Test
    public void pricesByGoodsIdsTakeVisibleSoldPoolsFirstThenSelfProducts() {
        long visible = product("1", 1);
        long otherOrgs = product("1", 2);
        long ownOrg = product("1", 3);
        long mallOnly = product("2", 4);
        save(soldPool(visible, true));
        save(soldPool(otherOrgs, false, 200L));
        save(soldPool(ownOrg, false, 200L, TestData.ORG));
        List<Long> goodsIds = Arrays.asList(visible, otherOrgs, ownOrg, mallOnly);

        Map<Long, Map<String, Object>> prices = service.getProdPoolPriceMap(goodsIds, 0L);

        assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) prices.get(visible).get("shopprice")));
        assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) prices.get(ownOrg).get("taxprice")));
        assertEquals(0, new BigDecimal("2").compareTo((BigDecimal) prices.get(otherOrgs).get("taxprice")));
        assertFalse(prices.get(otherOrgs).containsKey("shopprice"));
        assertFalse(prices.containsKey(mallOnly));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pricesByPoolDimensionsApplyTheMatchingLadderTierWhenEnabled() {
        long laddered = product("1", 1);
        DynamicObject pool = soldPool(laddered, true);
        pool.set("pricetype", "B");
        row(pool, "priceentry", "qtyfrom", 10, "qtyto", 0, "ladprice", 9);
        row(pool, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", 9.5);
        save(pool);
        MalProdPool dimension = new MalProdPool();
        dimension.setGoodsId(laddered);
        dimension.setOrgId(TestData.ORG);
        dimension.setQty(new BigDecimal(10));
        List<MalProdPool> dimensions = Collections.singletonList(dimension);

        Map<String, Object> base = service.getProdPoolPriceMap(dimensions).get(laddered);
        System.setProperty("latestladderprice", "true");
        Map<String, Object> ladder = service.getProdPoolPriceMap(dimensions).get(laddered);

        assertEquals(Long.valueOf(pool.getLong("id")), dimension.getProdPoolId());
        assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) base.get("taxprice")));
        assertNull(base.get("ladderPriceRange"));
        assertEquals(0, new BigDecimal("9").compareTo((BigDecimal) ladder.get("taxprice")));
        assertEquals(0, new BigDecimal("7.96").compareTo((BigDecimal) ladder.get("price")));
        assertEquals(2, ((Map<BigDecimal, BigDecimal>) ladder.get("ladderPriceRange")).size());
        List<LadderPriceInfo> tiers = (List<LadderPriceInfo>) ladder.get("ladderPriceCol");
        assertTrue(tiers.get(0).getQtyfrom().compareTo(tiers.get(1).getQtyfrom()) < 0);
    }
}
