/*
 * Exercises PmmProdPoolService, taken from the factory under the key "STANDARD", on pool records
 * that all reference the one goods saved in setUp. getProdPools and getProdPoolsByDyns turn saved
 * pools and their child rows into PmmProdPool models. addPmmPoolRegionInfo fills in region long
 * numbers, and check compares models for conflicts. The helpers pool and regionPool build the
 * stored records. regionPool also runs the first two service steps, so check always receives
 * models whose regions carry long numbers.
 */
package kd.scm.pmm.business.prodpool;

import static kd.scm.pmm.business.TestData.date;
import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolCheckResult;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolRegion;
import kd.scm.pmm.business.prodpool.service.PmmProdPoolService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

public class PmmProdPoolServiceTest {

    private PmmProdPoolService service;
    /**
     * Id of the goods saved in setUp (number G001, name Pen, supplier 7); every pool points at it,
     * so goods fields asserted on a pool come through this record.
     */
    private long goodsId;

    @Before
    public void setUp() {
        TestData.reset();
        // getServiceThrowable makes a missing "STANDARD" registration fail setUp with a
        // KDBizException, where serviceOf would return null and each test would fail later.
        service = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, "STANDARD");
        goodsId = save("pmm_prodmanage", "number", "G001", "name", "Pen", "supplier", 7L).getLong("id");
    }

    /**
     * Saves a pool valid from effect to invalid, with restriction "A", tax price 9.50 and one
     * organisation row per org id, and returns its id; with no org ids the pool has no
     * organisation rows.
     */
    private long pool(String effect, String invalid, Long... orgIds) {
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goodsId, "priceeffectdate", date(effect),
                "priceinvaliddate", date(invalid), "regionrestriction", "A", "taxprice", new BigDecimal("9.50"));
        for (Long orgId : orgIds) {
            row(pool, "entryentity", "orgname", orgId);
        }
        return save(pool).getLong("id");
    }

    @Test
    public void getProdPoolsMergesTheJoinedRowsOfEachPool() {
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goodsId, "regionrestriction", "B");
        row(pool, "prodlabel", "fbasedataid", 31L);
        row(pool, "prodlabel", "fbasedataid", 32L);
        // Three tiers are stored, but the expected model keeps only two, those starting at 10 and
        // 1; the row from 5 to 5 is not among them.
        row(pool, "priceentry", "qtyfrom", 10, "qtyto", 0, "ladprice", 9);
        row(pool, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", 9.5);
        row(pool, "priceentry", "qtyfrom", 5, "qtyto", 5, "ladprice", 8);
        row(pool, "entryentity", "orgname", 11L);
        row(pool, "entryentity", "orgname", 12L);
        row(pool, "addressentry", "address", 51L);
        long firstId = save(pool).getLong("id");
        // Built by pool, so it has organisation 13 but no price rows, which is why its ladder
        // prices are expected to be empty.
        long secondId = pool("2026-01-01", "2026-12-31", 13L);

        List<PmmProdPool> pools = service.getProdPools(Arrays.asList(firstId, secondId));

        // Each pool yields one model however many child rows it has, models come back in the order
        // of the requested ids, and label and org ids keep their row order.
        assertEquals(2, pools.size());
        PmmProdPool first = pools.get(0);
        assertEquals(firstId, first.getProdPoolId());
        assertEquals("G001", first.getPmmGoodsInfo().getGoodsNumber());
        assertEquals(7L, first.getPmmGoodsInfo().getSupplierId());
        assertEquals(Arrays.asList(31L, 32L), first.getLabelIds());
        assertEquals(2, first.getLadderPrices().size());
        for (LadderPrice tier : first.getLadderPrices()) {
            assertTrue(tier.getQtyfrom().intValue() == 10 || tier.getQtyfrom().intValue() == 1);
        }
        assertEquals(Arrays.asList(11L, 12L), first.getOrgIdList());
        assertEquals(1, first.getRegions().size());
        assertEquals(Long.valueOf(51L), first.getRegions().get(0).getId());
        assertEquals(Arrays.asList(13L), pools.get(1).getOrgIdList());
        assertTrue(pools.get(1).getLadderPrices().isEmpty());
    }

    @Test
    public void checkFailsForOverlappingDatesAndASharedOrgOnly() {
        // All three pools have restriction "A". first and sharedOrg overlap in June and share org
        // 12; first and otherOrg also overlap in June but share no org, so only the first pair is
        // expected to conflict.
        long first = pool("2026-01-01", "2026-06-30", 11L, 12L);
        long sharedOrg = pool("2026-06-01", "2026-12-31", 12L);
        long otherOrg = pool("2026-06-01", "2026-12-31", 13L);

        PmmProdPoolCheckResult conflict = service.check(service.getProdPools(Arrays.asList(first, sharedOrg)));
        PmmProdPoolCheckResult disjoint = service.check(service.getProdPools(Arrays.asList(first, otherOrg)));

        assertFalse(conflict.isSuccess());
        // The message is passed as the assertion text so a failure shows it; it must start with a
        // prefix naming goods number G001.
        assertTrue(conflict.getErrorMsg(), conflict.getErrorMsg().startsWith("商品编码：G001，"));
        assertTrue(disjoint.isSuccess());
    }

    @Test
    public void poolsFromLoadedObjectsCarryGoodsOrgsLabelsTiersAndProtocol() {
        // The protocol entry points at the protocol through billid, and the pool references both
        // plus a tax rate record of 13, so the model's protocol bill number, material and tier tax
        // rate come from these linked records.
        long protocolId = save("pmm_protocol", "billno", "XY-1", "protocolstatus", "C").getLong("id");
        long entryId = save("pmm_protocolentry", "billid", protocolId, "material", 61L).getLong("id");
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goodsId, "protocol", protocolId,
                "protocolentry", entryId, "taxrateid", save("bd_taxrate", "taxrate", 13).getLong("id"));
        row(pool, "entryentity", "orgname", 11L);
        row(pool, "prodlabel", "fbasedataid", 31L);
        row(pool, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", 9.5);
        save(pool);
        // Only the id property is named in the load, yet the assertions below expect goods,
        // organisation, label, tier and protocol data in the model built from these objects.
        DynamicObject[] dyns = BusinessDataServiceHelper.load("pmm_prodpool", "id", new QFilter("goods", "=", goodsId).toArray());

        PmmProdPool loaded = service.getProdPoolsByDyns(dyns).get(0);

        assertEquals("Pen", loaded.getPmmGoodsInfo().getGoodsName());
        assertEquals(7L, loaded.getPmmGoodsInfo().getSupplierId());
        assertEquals(Arrays.asList(11L), loaded.getOrgIdList());
        assertEquals(Arrays.asList(31L), loaded.getLabelIds());
        assertEquals(1, loaded.getLadderPrices().size());
        // compareTo rather than equals, since BigDecimal.equals also compares scale and 13 would
        // not equal 13.00.
        assertEquals(0, new BigDecimal("13").compareTo(loaded.getLadderPrices().get(0).getTaxRate()));
        assertEquals("XY-1", loaded.getPmmProtocolItemInfo().getProtocolBillNo());
        assertEquals(61L, loaded.getPmmProtocolItemInfo().getMaterialId());
        assertEquals(Long.valueOf(entryId), loaded.getProtocolEntryID());
    }

    /**
     * Saves a pool with the given restriction, organisation 11 and one address row per admin
     * division saved with each long number, then loads it and fills its long numbers. Every such
     * pool shares goods and org and sets no price dates, so region decides their conflicts.
     */
    private PmmProdPool regionPool(String restriction, String... longNumbers) {
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goodsId, "regionrestriction", restriction);
        row(pool, "entryentity", "orgname", 11L);
        for (String longNumber : longNumbers) {
            row(pool, "addressentry", "address", save("bd_admindivision", "longnumber", longNumber).getLong("id"));
        }
        List<PmmProdPool> pools = service.getProdPools(Arrays.asList(save(pool).getLong("id")));
        service.addPmmPoolRegionInfo(pools);
        return pools.get(0);
    }

    @Test
    public void addPmmPoolRegionInfoFillsEachRegionsLongNumber() {
        List<PmmProdPoolRegion> regions = regionPool("B", "01.02", "01.03").getRegions();

        assertEquals("01.02", regions.get(0).getLongNumber());
        assertEquals("01.03", regions.get(1).getLongNumber());
    }

    @Test
    public void regionsDecideTheConflictOfPoolsWhoseDatesAndOrgsClash() {
        // Restriction "B" pools cover 01.02, its child 01.02.03 and sibling 01.03; the "C" pool
        // covers 01.09; both "A" pools have no address rows.
        PmmProdPool allowParent = regionPool("B", "01.02");
        PmmProdPool allowChild = regionPool("B", "01.02.03");
        PmmProdPool allowOther = regionPool("B", "01.03");
        PmmProdPool disallow = regionPool("C", "01.09");
        PmmProdPool all = regionPool("A");
        PmmProdPool otherAll = regionPool("A");

        PmmProdPoolCheckResult disallowed = service.check(disallow, Arrays.asList(all));
        assertFalse(disallowed.isSuccess());
        assertTrue(disallowed.getErrorMsg().contains("不可同时设可售与不可售区域行"));
        assertFalse(service.check(all, Arrays.asList(otherAll)).isSuccess());
        assertFalse(service.check(all, Arrays.asList(allowChild)).isSuccess());
        // 01.02.03 lies under 01.02 by long number, so these clash, and the reported conflict pool
        // is the same instance passed in the list; the sibling 01.03 below does not clash.
        PmmProdPoolCheckResult nested = service.check(allowParent, Arrays.asList(allowChild));
        assertFalse(nested.isSuccess());
        assertTrue(nested.getConflictProdPool() == allowChild);
        assertTrue(service.check(allowParent, Arrays.asList(allowOther)).isSuccess());
    }
}
