/*
 * Checks how the standard product audit service confirms audit bills, and how saving or deleting a
 * bill changes the linked product pools. Helpers save products, pools and audit bills whose rows
 * name goods, pool and entry result, then call the service. The outcomes are read back from the
 * store and from the log of executed operations, filtered by operation and entity.
 */
package kd.scm.pmm.business.prodaudit;

import static kd.scm.pmm.business.TestData.date;
import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditEntity;
import kd.scm.pmm.business.prodaudit.service.PmmProdAuditService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

public class PmmProdAuditCfmTest {

    private PmmProdAuditService service;

    @Before
    public void setUp() {
        TestData.reset();
        // The "STANDARD" implementation of the service, looked up fresh for each test.
        service = PmmBusinessServiceFactory.getServiceThrowable(PmmProdAuditService.class, "STANDARD");
    }

    static long goods(String status) {
        // The number is built from the status, so two goods with the same status share a number.
        return save("pmm_prodmanage", "number", "G-" + status, "status", status, "source", "1").getLong("id");
    }

    static long pool(long goodsId, Object... values) {
        return save(TestData.with(TestData.create("pmm_prodpool", "goods", goodsId), values)).getLong("id");
    }

    /** A saved bill; each item is goods, pool, entry result, then entry property, value pairs. */
    static DynamicObject bill(String bizType, Object[]... items) {
        DynamicObject bill = TestData.create("pmm_prodaudit", "biztype", bizType, "org", TestData.ORG);
        for (Object[] item : items) {
            DynamicObject entry = row(bill, "entryentity", "goods", item[0], "prodpool", item[1], "entryresult", item[2]);
            // Everything after goods, pool and result is applied as property and value pairs; this
            // range is empty for a three-element item.
            TestData.with(entry, Arrays.copyOfRange(item, 3, item.length));
        }
        return save(bill);
    }

    static List<Object> executed(String operation, String entity) {
        // Ids of every matching logged operation are flattened in log order and turned into Long
        // through their text. That lets them compare equal to the long ids returned by getLong,
        // whatever type was logged.
        return OperationServiceHelper.getExecuted().stream()
                .filter(op -> op.operation.equals(operation) && op.entity.equals(entity))
                .flatMap(op -> op.ids.stream()).map(id -> (Object) Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
    }

    private static DynamicObject poolOf(long goodsId) {
        // Returns the first pool of the goods. It throws when there is none, so asserting through
        // it also shows that a pool exists.
        return BusinessDataServiceHelper.load("pmm_prodpool", "id", new QFilter("goods", "=", goodsId).toArray())[0];
    }

    @Test
    public void agreedUploadAuditsProductsAndUpsertsAuditedPools() {
        long expired = goods("A");
        long linked = goods("B");
        long linkedPool = pool(linked, "mallstatus", "E");
        DynamicObject product = BusinessDataServiceHelper.loadSingleFromCache(linked, "pmm_prodmanage");
        row(product, "protocolentry", "prodpool", linkedPool);
        save(product);
        // The first row has no pool, an empty result and a price invalid date in the past. The
        // second row reuses a pool with mall status E that is also linked in the product's
        // protocol entry.
        DynamicObject bill = bill("1", new Object[]{expired, 0L, "", "priceinvaliddate", date("2020-01-01"), "taxprice", 8},
                new Object[]{linked, linkedPool, "1", "taxprice", 9});

        service.auditCfmByDyns(Collections.singletonList(bill));

        // No row is rejected with "0", and the bill's confirm status becomes "B".
        assertEquals("B", BusinessDataServiceHelper.loadSingleFromCache(bill.getLong("id"), "pmm_prodaudit").getString("cfmstatus"));
        // Only the goods with status "A" is submitted first, but both goods are audited, which
        // leaves the former at status "C".
        assertEquals(Arrays.asList(expired), executed("submit", "pmm_prodmanage"));
        assertEquals(new HashSet<>(Arrays.asList(expired, linked)), new HashSet<>(executed("audit", "pmm_prodmanage")));
        assertEquals("C", BusinessDataServiceHelper.loadSingleFromCache(expired, "pmm_prodmanage").getString("status"));
        // A new pool was created for the goods that had none, with bill status C, mall status D
        // and sale status B.
        DynamicObject hidden = poolOf(expired);
        assertEquals("C", hidden.getString("billstatus"));
        assertEquals("D", hidden.getString("mallstatus"));
        assertEquals("B", hidden.getString("salestatus"));
        DynamicObject updated = poolOf(linked);
        // The existing pool is updated in place: same id, mall status E becomes C, and the tax
        // price 9 is taken from the row.
        assertEquals(linkedPool, updated.getLong("id"));
        assertEquals("C", updated.getString("mallstatus"));
        assertEquals("A", updated.getString("salestatus"));
        assertEquals(9, updated.getBigDecimal("taxprice").intValue());
    }

    @Test
    public void rejectedUploadRowsSendProductsAndTheirOwnPoolsBack() {
        long rejected = goods("C");
        long rejectedPool = pool(rejected);
        long otherPool = pool(rejected);
        long agreed = goods("C");
        // The rejected goods appears in both bills. otherPool also belongs to it but is named in
        // no row.
        DynamicObject partly = bill("1", new Object[]{rejected, rejectedPool, "0"}, new Object[]{agreed, 0L, "1"});
        DynamicObject none = bill("1", new Object[]{rejected, rejectedPool, "0"});

        service.auditCfmByDyns(Arrays.asList(partly, none));

        assertEquals("C", BusinessDataServiceHelper.loadSingleFromCache(partly.getLong("id"), "pmm_prodaudit").getString("cfmstatus"));
        // A partly agreed bill gets confirm status "C", and a bill with every row rejected gets
        // "D".
        assertEquals("D", BusinessDataServiceHelper.loadSingleFromCache(none.getLong("id"), "pmm_prodaudit").getString("cfmstatus"));
        assertEquals("B", BusinessDataServiceHelper.loadSingleFromCache(rejected, "pmm_prodmanage").getString("mallstatus"));
        List<Object> backModified = executed("backmodify", "pmm_prodpool");
        assertTrue(backModified.contains(rejectedPool));
        // Only the pool named on a rejected row is sent back; other pools of the same goods stay
        // untouched.
        assertTrue(!backModified.contains(otherPool));
    }

    @Test
    public void agreedDownloadRunsOnMatchingPoolsAndProductsWithoutProtocol() {
        long firstGoods = goods("C");
        long secondGoods = goods("C");
        long plainGoods = goods("C");
        long firstProtocol = save("pmm_protocol", "billno", "P1").getLong("id");
        long secondProtocol = save("pmm_protocol", "billno", "P2").getLong("id");
        long firstEntry = save("pmm_protocolentry", "billid", firstProtocol).getLong("id");
        long secondEntry = save("pmm_protocolentry", "billid", secondProtocol).getLong("id");
        long firstPool = pool(firstGoods, "protocol", firstProtocol, "protocolentry", firstEntry);
        long secondPool = pool(secondGoods, "protocol", secondProtocol, "protocolentry", secondEntry);
        // crossPool pairs the first goods with the second protocol, a combination no row names, so
        // download skips it.
        long crossPool = pool(firstGoods, "protocol", secondProtocol, "protocolentry", secondEntry);
        long plainPool = pool(plainGoods);
        DynamicObject bill = bill("2", new Object[]{firstGoods, firstPool, "1", "protocol", firstProtocol, "protocolentry", firstEntry},
                new Object[]{secondGoods, secondPool, "1", "protocol", secondProtocol, "protocolentry", secondEntry},
                new Object[]{plainGoods, plainPool, "1"});

        // This path loads the bill by id, while the other tests pass loaded objects.
        service.auditCfmByIds(Collections.singletonList(bill.getLong("id")));

        assertEquals(new HashSet<>(Arrays.asList(firstPool, secondPool, plainPool)), new HashSet<>(executed("download", "pmm_prodpool")));
        assertTrue(!executed("download", "pmm_prodpool").contains(crossPool));
        // Only the goods whose row has no protocol is downloaded on the product side.
        assertEquals(Arrays.asList(plainGoods), executed("download", "pmm_prodmanage"));
    }

    @Test
    public void savingAndDeletingUploadBillsMarkTheirPools() {
        long firstGoods = goods("C");
        long secondGoods = goods("C");
        long firstPool = pool(firstGoods);
        long secondPool = pool(secondGoods);
        DynamicObject bill = bill("1", new Object[]{firstGoods, firstPool, "1"}, new Object[]{secondGoods, secondPool, "1"});
        // This bill uses secondPool again but is left out of the list passed to the service.
        bill("1", new Object[]{secondGoods, secondPool, "1"});
        DynamicObject sameFirstPool = bill("1", new Object[]{firstGoods, firstPool, "1"});
        // Both bills in the list name firstPool.
        List<PmmProdAuditEntity> bills = service.getPmmProdAuditEntityListByIds(Arrays.asList(bill.getLong("id"), sameFirstPool.getLong("id")));

        service.updateProdPoolBySaveProdAudit(bills);
        // Saving marks the pools of every listed row with mall status "E".
        assertEquals("E", poolOf(firstGoods).getString("mallstatus"));
        assertEquals("E", poolOf(secondGoods).getString("mallstatus"));

        service.updateProdPoolByDeleteProdAudit(bills);
        // After the delete, firstPool, named only by the listed bills, has status "F". secondPool,
        // still named by the bill outside the list, has status "C".
        assertEquals("F", poolOf(firstGoods).getString("mallstatus"));
        assertEquals("C", poolOf(secondGoods).getString("mallstatus"));
    }
}
