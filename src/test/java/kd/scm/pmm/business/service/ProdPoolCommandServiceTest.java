/*
 * Tests the product-pool command service against in-memory records. Each test saves products,
 * pools and rule logs through TestData, calls one service method and reloads the records to check
 * what was written. OperationServiceHelper.getExecuted lists the operations the service ran, so a
 * check on it also sees what earlier calls in the same test added.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.model.prodpool.ProdPool;
import kd.scm.pmm.business.service.impl.ProdPoolCommandServiceImpl;

public class ProdPoolCommandServiceTest {

    private final ProdPoolCommandService service = new ProdPoolCommandServiceImpl();

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * Reads the saved record back by id, so the assertions see what the service stored and not the
     * objects the test built.
     */
    private static DynamicObject load(long id, String entity) {
        return BusinessDataServiceHelper.loadSingleFromCache(id, entity);
    }

    /**
     * Saves a product with the given status and source and returns its id; values are extra
     * property name and value pairs, as in product("C", "1", "name", "Pen").
     */
    private static long product(String status, String source, Object... values) {
        return save(TestData.with(TestData.create("pmm_prodmanage", "status", status, "source", source), values)).getLong("id");
    }

    /**
     * A business type 2 bill with two rows that both have entry result 1. The row naming its
     * source rule log must close that log with result 2. The row naming a goods and pool must void
     * the other open logs (dealstatus A) of that goods and give them the fixed remark, and leave
     * logs already at B untouched. The download operation must also run.
     */
    @Test
    public void prodAuditCfmClosesNamedLogsAndVoidsOpenLogsOfTheSameGoods() {
        long loggedGoods = product("C", "1");
        long goods = product("C", "1");
        long pool = save("pmm_prodpool", "goods", goods).getLong("id");
        long namedLog = save("pmm_goodsrulelog", "goodsid", loggedGoods, "dealstatus", "A").getLong("id");
        long openLog = save("pmm_goodsrulelog", "goodsid", goods, "goodspool", pool, "dealstatus", "A").getLong("id");
        long doneLog = save("pmm_goodsrulelog", "goodsid", goods, "goodspool", pool, "dealstatus", "B").getLong("id");
        DynamicObject bill = TestData.create("pmm_prodaudit", "biztype", "2");
        row(bill, "entryentity", "goods", loggedGoods, "entryresult", "1", "srcbilltype", "pmm_goodsrulelog", "srcbillid", String.valueOf(namedLog));
        row(bill, "entryentity", "goods", goods, "prodpool", pool, "entryresult", "1");

        service.prodAuditCfm(Collections.singletonList(save(bill).getLong("id")));

        assertTrue(OperationServiceHelper.getExecuted().stream().anyMatch(op -> "download".equals(op.operation)));
        DynamicObject named = load(namedLog, "pmm_goodsrulelog");
        assertEquals("B", named.getString("dealstatus"));
        assertEquals("2", named.getString("result"));
        DynamicObject voided = load(openLog, "pmm_goodsrulelog");
        assertEquals("C", voided.getString("dealstatus"));
        assertEquals("因商城端发起商品下架，监控日志自动作废。", voided.getString("remark"));
        assertNull(load(doneLog, "pmm_goodsrulelog").getString("remark"));
    }

    /**
     * Builds one ladder tier; the price is parsed from text, so its scale is exactly as written.
     */
    private static LadderPrice tier(int from, int to, String price) {
        LadderPrice tier = new LadderPrice();
        tier.setQtyfrom(new BigDecimal(from));
        tier.setQtyto(new BigDecimal(to));
        tier.setLadprice(new BigDecimal(price));
        return tier;
    }

    /**
     * Two protocol pools are built and audited in the LinkedHashSet's insertion order, so the
     * audited ids come back as laddered, then fixed. The laddered pool ends audited (C), with
     * ladder pricing (B), mall status F and one org row per org id, and its tiers are sorted by
     * qtyfrom even though 100 was given first. The pool without tiers gets price type A.
     */
    @Test
    public void protocolPoolsAreBuiltWithOrgsAndSortedTiersThenAudited() {
        ProdPool laddered = new ProdPool();
        laddered.setProductId(product("C", "1"));
        laddered.setOrgIdList(Arrays.asList(11L, 12L));
        laddered.setLadderPrices(Arrays.asList(tier(100, 0, "8"), tier(1, 50, "10"), tier(50, 100, "9")));
        ProdPool fixed = new ProdPool();
        fixed.setProductId(product("C", "1"));

        List<DynamicObject> dyns = service.addNewProdPoolByProtocol(new LinkedHashSet<>(Arrays.asList(laddered, fixed)));
        List<Object> auditedIds = service.auditProdPool(dyns);

        assertEquals(2, auditedIds.size());
        DynamicObject first = load((Long) auditedIds.get(0), "pmm_prodpool");
        assertEquals("C", first.getString("billstatus"));
        assertEquals("B", first.getString("pricetype"));
        assertEquals("F", first.getString("mallstatus"));
        DynamicObjectCollection tiers = first.getDynamicObjectCollection("priceentry");
        assertEquals(Arrays.asList(1, 50, 100), Arrays.asList(tiers.get(0).getInt("qtyfrom"), tiers.get(1).getInt("qtyfrom"), tiers.get(2).getInt("qtyfrom")));
        assertEquals(2, first.getDynamicObjectCollection("entryentity").size());
        assertEquals("A", load((Long) auditedIds.get(1), "pmm_prodpool").getString("pricetype"));
        // Clears the operation log so that the next check sees only what auditing an empty list
        // runs, which must be nothing.
        OperationServiceHelper.getExecuted().clear();
        assertTrue(service.auditProdPool(Collections.emptyList()).isEmpty());
        assertTrue(OperationServiceHelper.getExecuted().isEmpty());
    }

    /**
     * Saves a product, then adds a protocolentry row that points at the pool and saves it again,
     * which links the product to that pool.
     */
    private static long linkedProduct(long poolId, Object... values) {
        long id = product("C", "1", values);
        DynamicObject product = load(id, "pmm_prodmanage");
        row(product, "protocolentry", "prodpool", poolId);
        return save(product).getLong("id");
    }

    /**
     * Of four products, only the source 1 product with no linked pool gets a new pool, and that
     * pool takes its name. The pool at mall status F has its tax price refreshed from 1 to 7, the
     * pool at C stays at 1, and the source 2 product is skipped.
     */
    @Test
    public void noProtocolPoolsAreNewForPlainProductsAndRefreshedForLinkedOnes() {
        long plain = product("C", "1", "name", "Pen", "taxprice", 5);
        long draftPool = save("pmm_prodpool", "mallstatus", "F", "taxprice", 1).getLong("id");
        long soldPool = save("pmm_prodpool", "mallstatus", "C", "taxprice", 1).getLong("id");
        long refreshed = linkedProduct(draftPool, "taxprice", 7);
        long sold = linkedProduct(soldPool, "taxprice", 7);
        long otherPlatform = product("C", "2");

        List<DynamicObject> created = service.addNoProtocolProdPool(new HashSet<>(Arrays.asList(plain, refreshed, sold, otherPlatform)));

        assertEquals(1, created.size());
        assertEquals(plain, created.get(0).getLong("goods_id"));
        assertEquals("Pen", created.get(0).getString("name"));
        assertEquals(7, load(draftPool, "pmm_prodpool").getInt("taxprice"));
        assertEquals(1, load(soldPool, "pmm_prodpool").getInt("taxprice"));
    }

    /**
     * Only the pool of the status B product loses its goods link; goods_id reads 0 when the
     * reference is empty.
     */
    @Test
    public void deletingTheRelationUnlinksOnlyPoolsOfUnauditedProducts() {
        long unaudited = product("B", "1");
        long audited = product("C", "1");
        long unauditedPool = save("pmm_prodpool", "goods", unaudited).getLong("id");
        long auditedPool = save("pmm_prodpool", "goods", audited).getLong("id");

        service.deleteProdPoolRelation(new HashSet<>(Arrays.asList(unaudited, audited)));

        assertEquals(0L, load(unauditedPool, "pmm_prodpool").getLong("goods_id"));
        assertEquals(audited, load(auditedPool, "pmm_prodpool").getLong("goods_id"));
    }
}
