/*
 * Checks how the standard product audit service builds audit bills from pools and from protocols,
 * converts them to stored objects and back, and picks the audit org. It also covers choosing pools
 * to update or create on confirmation, and quick creation of goods from protocol lines by material
 * group. Each test starts from a reset store and one saved supplier, and goods created here belong
 * to that supplier.
 */
package kd.scm.pmm.business.prodaudit;

import static kd.scm.pmm.business.TestData.date;
import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProdPoolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProtocolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditItemEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProtocolEntryInfo;
import kd.scm.pmm.business.prodaudit.entity.PmmQuickCreateGoodsResult;
import kd.scm.pmm.business.prodaudit.service.PmmProdAuditService;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolUniqueKey;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

public class PmmProdAuditServiceTest {

    private PmmProdAuditService service;
    private long supplierId;

    @Before
    public void setUp() {
        TestData.reset();
        service = PmmBusinessServiceFactory.getServiceThrowable(PmmProdAuditService.class, "STANDARD");
        // Every goods created by goods() points at this supplier, and the bill and item supplier
        // assertions compare against it.
        supplierId = save("bd_supplier", "number", "S1", "bizpartner", 8L).getLong("id");
    }

    private long goods(String number, Object... values) {
        // The number also serves as the name.
        DynamicObject goods = TestData.create("pmm_prodmanage", "number", number, "name", number, "supplier", supplierId);
        return save(TestData.with(goods, values)).getLong("id");
    }

    private static BigDecimal dec(String value) {
        return new BigDecimal(value);
    }

    @Test
    public void auditBillFromPoolsKeepsItemsTiersLabelsAndRegionsWhenReadBack() {
        DynamicObject pool = TestData.create("pmm_prodpool", "goods", goods("G1"), "regionrestriction", "B",
                "taxrateid", save("bd_taxrate", "taxrate", 13).getLong("id"), "priceeffectdate", date("2026-01-01"));
        // The tiers are given out of order on purpose. Read back, the first tier starts at
        // quantity 1, so the item's ladder is ordered by starting quantity.
        row(pool, "priceentry", "qtyfrom", 10, "qtyto", 0, "ladprice", "90.40");
        row(pool, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", "113");
        row(pool, "prodlabel", "fbasedataid", 31L);
        row(pool, "addressentry", "address", 51L);
        DynamicObject other = TestData.create("pmm_prodpool", "goods", goods("G2"), "priceeffectdate", date("2026-01-01"));
        row(other, "priceentry", "qtyfrom", 1, "qtyto", 10, "ladprice", "113");
        row(other, "priceentry", "qtyfrom", 10, "qtyto", 0, "ladprice", "90.40");
        PmmCreateProdAuditByProdPoolParam param = new PmmCreateProdAuditByProdPoolParam();
        param.setBizType("1");
        // Two pools, each with two tiers, so each bill item must carry two ladder prices.
        param.setProdPoolIds(Arrays.asList(save(pool).getLong("id"), save(other).getLong("id")));

        PmmProdAuditEntity created = service.createProdAuditByProdPool(param);
        // The entry takes tax price 113 from the tier starting at 1. With tax rate 13, its price
        // is 113 / 1.13 = 100.00.
        DynamicObject bill = save(service.createProdAuditDyn(created));
        List<PmmProdAuditEntity> byIds = service.getPmmProdAuditEntityListByIds(Collections.singletonList(bill.getLong("id")));
        List<PmmProdAuditEntity> byDyns = service.getPmmProdAuditEntityListByDyns(
                Arrays.asList(BusinessDataServiceHelper.loadSingleFromCache(bill.getLong("id"), "pmm_prodaudit")));

        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(0, dec("113").compareTo(entry.getBigDecimal("taxprice")));
        assertEquals(0, dec("100.00").compareTo(entry.getBigDecimal("price")));
        assertEquals(supplierId, bill.getLong("supplier_id"));
        // Reading by ids and reading from loaded objects must give the same items.
        for (List<PmmProdAuditEntity> bills : Arrays.asList(byIds, byDyns)) {
            assertEquals("1", bills.get(0).getBizType());
            List<PmmProdAuditItemEntity> items = bills.get(0).getPmmProdAuditItemEntityList();
            assertEquals(2, items.size());
            items.forEach(each -> assertEquals(2, each.getLadderPriceList().size()));
            // Items are found by pool id, since their order is not relied on.
            PmmProdAuditItemEntity item = items.stream().filter(each -> param.getProdPoolIds().get(0).equals(each.getProdPoolId())).findFirst().get();
            assertEquals(0, BigDecimal.ONE.compareTo(item.getLadderPriceList().get(0).getQtyfrom()));
            assertEquals(Arrays.asList(31L), item.getProdLabelIds());
            assertEquals("B", item.getRegionRestriction());
            assertEquals(Long.valueOf(51L), item.getRegions().get(0).getId());
            // The entry result comes back as "1" though the pool had none.
            assertEquals("1", item.getEntryResult());
        }
    }

    @Test
    public void auditOrgOfTheCurrentUserIsThisOrgWhenPermittedHereOrEverywhereElseTheFirstPermitted() {
        // Turns on taking the audit org from the current user's permissions; the finally block
        // clears it for other tests.
        System.setProperty("purorg_of_curuser", "true");
        try {
            PmmProdAuditEntity entity = new PmmProdAuditEntity();
            entity.setSupplierId(supplierId);
            save("perm_userorg", "user", TestData.USER, "org", 300L);
            // The user is permitted only in org 300, so 300 is chosen.
            assertEquals(300L, service.createProdAuditDyn(entity).getLong("org_id"));
            save("perm_userorg", "user", TestData.USER, "org", 400L, "allorgs", true);
            // Once a permission with allorgs set exists, the request org 100 is chosen.
            assertEquals(TestData.ORG, service.createProdAuditDyn(entity).getLong("org_id"));
        } finally {
            System.clearProperty("purorg_of_curuser");
        }
    }

    @Test
    public void auditBillFromProtocolsTakesLinesGoodsAndTheWinningPrice() {
        long protocolId = save("pmm_protocol", "billno", "XY-1", "org", 100L, "partb", supplierId,
                "effectdate", date("2026-01-01")).getLong("id");
        long goodsOfM1 = goods("G1", "materiel", 61L, "taxprice", 11, "price", 10);
        DynamicObject firstLine = TestData.create("pmm_protocolentry", "billid", protocolId, "purplanid", 9L,
                "material", 61L, "taxrate", 13);
        row(firstLine, "ladderentry", "qtyfrom", 1, "qtyto", 0, "ladprice", 10.5);
        save(firstLine);
        // Two lines share plan 9 and material 61, and the third line has material 62 and no plan,
        // which yields two items.
        save("pmm_protocolentry", "billid", protocolId, "purplanid", 9L, "material", 61L);
        save("pmm_protocolentry", "billid", protocolId, "material", 62L, "taxprice", 20, "price", 17.7, "taxrate", 13,
                "priceeffectdate", date("2026-03-01"));
        PmmCreateProdAuditByProtocolParam param = new PmmCreateProdAuditByProtocolParam();
        param.setBizType("1");
        param.setProtocolIds(Collections.singletonList(protocolId));

        PmmProdAuditEntity audit = service.createProdAuditByProtocol(param);

        List<PmmProdAuditItemEntity> items = audit.getPmmProdAuditItemEntityList();
        assertEquals(2, items.size());
        assertEquals(goodsOfM1, items.get(0).getGoodsId());
        // The item for material 61 takes the tax price 11 of its matching goods rather than the
        // 10.5 ladder price. Its effect date comes from the protocol header.
        assertEquals(0, dec("11").compareTo(items.get(0).getTaxPrice()));
        assertEquals(1, items.get(0).getLadderPriceList().size());
        assertEquals(date("2026-01-01"), items.get(0).getPriceEffectDate());
        // No goods exists for material 62, so the goods id stays 0. The line's own price and its
        // effect date, which is later than the header's, are used.
        assertEquals(0, items.get(1).getGoodsId());
        assertEquals(0, dec("20").compareTo(items.get(1).getTaxPrice()));
        assertEquals(date("2026-03-01"), items.get(1).getPriceEffectDate());
        // The supplier comes from the protocol's partb, and the org (100) comes from its org.
        assertEquals(supplierId, items.get(1).getSupplierId());
        assertEquals(protocolId, items.get(1).getProtocolId());
        assertEquals(100L, audit.getOrgId());
    }

    @Test
    public void candidateUpsertPoolsReuseNoProtocolPoolsAndBuildMissingOnes() {
        long reusedGoods = goods("G1");
        // A pool with no protocol: the item naming it reuses it and takes the item's tax price 6
        // instead of 5.
        long reusedPool = save("pmm_prodpool", "goods", reusedGoods, "taxprice", 5).getLong("id");
        long protocolId = save("pmm_protocol", "org", 100L, "purmode", "A").getLong("id");
        DynamicObject protocol = BusinessDataServiceHelper.loadSingleFromCache(protocolId, "pmm_protocol");
        row(protocol, "useorgentry", "useorg", 11L);
        save(protocol);
        long entryId = save("pmm_protocolentry", "billid", protocolId).getLong("id");
        PmmProdAuditItemEntity reusedItem = new PmmProdAuditItemEntity();
        reusedItem.setGoodsId(reusedGoods);
        reusedItem.setProdPoolId(reusedPool);
        reusedItem.setTaxPrice(dec("6"));
        PmmProdAuditItemEntity newItem = new PmmProdAuditItemEntity();
        newItem.setGoodsId(goods("G2"));
        newItem.setProtocolId(protocolId);
        newItem.setProtocolEntryId(entryId);
        PmmProdAuditEntity audit = new PmmProdAuditEntity();
        audit.getPmmProdAuditItemEntityList().addAll(Arrays.asList(reusedItem, newItem));

        Map<PmmProdPoolUniqueKey, PmmProdPool> pools = service.getCandidateUpsertProdPools(Collections.singletonList(audit));

        PmmProdPool reused = pools.get(service.getUniqueKey(reusedItem));
        assertEquals(reusedPool, reused.getProdPoolId());
        // Reused by id, with the tax price taken from the audit item.
        assertEquals(0, dec("6").compareTo(reused.getTaxPrice()));
        PmmProdPool built = pools.get(service.getUniqueKey(newItem));
        // Built in memory, not saved, so its id is still 0. Its org list comes from the protocol's
        // use orgs, and its central purchase type comes from purmode.
        assertEquals(0L, built.getProdPoolId());
        assertEquals(Long.valueOf(protocolId), built.getProtocolId());
        assertEquals(Arrays.asList(11L), built.getOrgIdList());
        assertEquals("A", built.getCentralPurType());
    }

    /**
     * A protocol line item with name "Paper " plus the material number and tax price 11.3. The
     * item has no goods, only a material group.
     */
    private PmmProdAuditItemEntity protocolItem(long entryId, long materialGroupId, String materialNumber) {
        PmmProdAuditItemEntity item = new PmmProdAuditItemEntity();
        item.setProtocolEntryId(entryId);
        item.setMaterialGroupId(materialGroupId);
        item.setSupplierId(supplierId);
        PmmProtocolEntryInfo entryInfo = new PmmProtocolEntryInfo();
        entryInfo.setMaterialName("Paper " + materialNumber);
        entryInfo.setMaterialNumber(materialNumber);
        entryInfo.setTaxPrice(dec("11.3"));
        item.setPmmProtocolEntryInfo(entryInfo);
        return item;
    }

    @Test
    public void quickCreateGoodsMapsMaterialGroupsAndListsTheUnmapped() {
        long category = save("pmm_goodsclass", "enable", "1", "standard", 944841720602823680L).getLong("id");
        // Only material group 71 is mapped to an enabled goods category; group 72 has no mapping.
        save("pmm_categorymatmapping", "materialgroup", 71L, "goodscategory", category);

        PmmQuickCreateGoodsResult result = service.quickCreateGoods(
                Arrays.asList(protocolItem(81L, 71L, "M-1"), protocolItem(82L, 72L, "M-2")), 0L);

        DynamicObject goods = result.getProtocolEntryId2GoodsDynMap().get(81L);
        assertNotNull(goods);
        // The created goods takes the mapped category, the line's material name, tax price 11.3 as
        // shop price, and the item's supplier.
        assertEquals(category, goods.getLong("category_id"));
        assertEquals("Paper M-1", goods.getString("name"));
        assertEquals(0, dec("11.3").compareTo(goods.getBigDecimal("shopprice")));
        assertEquals(supplierId, goods.getLong("supplier_id"));
        assertNull(result.getProtocolEntryId2GoodsDynMap().get(82L));
        // The unmapped line gets no goods, and the message starts by naming material M-2 as having
        // no goods category linked to its material group.
        assertTrue(result.getMsg(), result.getMsg().startsWith("物料M-2对应的物料分类没有关联商品分类"));
    }
}
