/*
 * Checks submit and unsubmit of ent_spu bills, whose spuskumapentry rows link SKUs saved as
 * pmm_prodmanage records. submitHandleAndValid and unSubmitHandleAndValid return a map holding
 * successNum, failNum and msg. The matching MessageShow call then turns that map into
 * notifications on view. Selection maps entry id to zero-based row index. The helpers give every
 * SKU and SPU the same supplier and matching attribute values 901 and 902.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.service.impl.PmmSpuValidatorServiceImpl;

public class PmmSpuValidatorServiceTest {

    private final IPmmSpuValidatorService service = new PmmSpuValidatorServiceImpl();
    /**
     * Text of every notification shown, in order.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * Records the message of each success, tip or plain message call; detail and type are dropped.
     */
    private final IFormView view = new IFormView() {
        @Override
        public void showSuccessNotification(String message) {
            shown.add(message);
        }

        @Override
        public void showTipNotification(String message) {
            shown.add(message);
        }

        @Override
        public void showMessage(String message, String detail, MessageTypes type) {
            shown.add(message);
        }
    };
    private long category;
    private long supplier;

    @Before
    public void setUp() {
        TestData.reset();
        category = save("pmm_goodsclass", "name", "Paper").getLong("id");
        supplier = save("bd_supplier", "name", "S1").getLong("id");
    }

    /**
     * Saves an enabled SKU with status C, the given category, the shared supplier and attribute
     * values 901 and 902.
     */
    private long sku(String number, long categoryId) {
        DynamicObject sku = TestData.create("pmm_prodmanage", "number", number, "status", "C", "enable", "1",
                "category", categoryId, "supplier", supplier);
        row(sku, "prodattributeentry", "prodattributevalue", 901L);
        row(sku, "prodattributeentry", "prodattributevalue", 902L);
        return save(sku).getLong("id");
    }

    /** A saved SPU; each entry is goods then confirm status. */
    private DynamicObject spu(String number, Object... entries) {
        // Status "A", origin "0" and group set to the shared category; entries must come in
        // goods/status pairs, since the loop reads entries[i + 1].
        DynamicObject spu = TestData.create("ent_spu", "number", number, "origin", "0", "status", "A", "enable", "1",
                "group", category, "supplier", supplier);
        row(spu, "baseattributeentry", "prodattributevalue", 901L);
        // The inner call's new row is the parent of the outer one, so the sale attribute row holds
        // one value row.
        row(row(spu, "saleattributeentry"), "saleatrvalueentry");
        for (int i = 0; i < entries.length; i += 2) {
            row(row(spu, "spuskumapentry", "goods", entries[i], "confirmstatus", entries[i + 1]),
                    "spuatrdetailentry", "saleprodattributevalueid", 902L);
        }
        return save(spu);
    }

    /**
     * seq is one-based, so seq 3 maps to row index 2.
     */
    private static Map<Long, Integer> selectAll(DynamicObject... spus) {
        Map<Long, Integer> selection = new HashMap<>();
        for (DynamicObject spu : spus) {
            for (DynamicObject entry : spu.getDynamicObjectCollection("spuskumapentry")) {
                selection.put(entry.getLong("id"), entry.getInt("seq") - 1);
            }
        }
        return selection;
    }

    @Test
    public void submitPassesValidEntriesAndCountsBillLevelFailures() {
        // valid links two SKUs, with confirm status C and then A. The other three bills fail as a
        // whole: origin "1", status "E", and no base attribute rows.
        long sku = sku("SKU-1", category);
        DynamicObject valid = spu("SPU-1", sku, "C", sku("SKU-2", category), "A");
        DynamicObject supplierOwned = TestData.with(spu("SPU-2", sku, "C"), "origin", "1");
        DynamicObject voided = TestData.with(spu("SPU-3", sku, "C"), "status", "E");
        DynamicObject noSpecs = spu("SPU-4", sku, "C");
        noSpecs.getDynamicObjectCollection("baseattributeentry").clear();

        Map<String, Object> res = service.submitHandleAndValid(
                new DynamicObject[]{valid, supplierOwned, voided, noSpecs}, Collections.emptyMap());
        service.submitMessageShow(res, view, Collections.emptyMap());

        // Five entries in all: each rejected bill counts one, and valid's second entry, with
        // confirm status A, is also counted as failed.
        assertEquals(1, res.get("successNum"));
        assertEquals(4, res.get("failNum"));
        String msg = res.get("msg").toString();
        assertTrue(msg, msg.contains("SPU-2:无法修改供应商维护的商品SPU。") && msg.contains("SPU-3：单据已作废，不允许提交。")
                && msg.contains("SPU-4：请填写“基本规格”的必录项。"));
        // The submitted entry moves from C to B, the bill from A to B, and the SKU takes the SPU
        // number and mulmodel true.
        assertEquals("B", valid.getDynamicObjectCollection("spuskumapentry").get(0).getString("confirmstatus"));
        assertEquals("B", valid.getString("status"));
        DynamicObject saved = BusinessDataServiceHelper.loadSingleFromCache(sku, "pmm_prodmanage");
        assertEquals("SPU-1", saved.getString("spunumber"));
        assertTrue(saved.getBoolean("mulmodel"));
        // Only one notification is shown, the plain success text, even though there are failures.
        assertEquals(Collections.singletonList("提交成功。"), shown);
    }

    @Test
    public void submitRejectsMismatchedDuplicatedPendingAndChangingSkus() {
        // shared sits in both SPU-5 and SPU-6. pending already sits in SPU-X, and twicePending in
        // SPU-X and SPU-Y, all with confirm status A. changing has two change bills, with bill
        // status B and C.
        long shared = sku("SKU-A", category);
        long pending = sku("SKU-B", category);
        long changing = sku("SKU-C", category);
        long twicePending = sku("SKU-E", category);
        spu("SPU-X", pending, "A", twicePending, "A");
        spu("SPU-Y", twicePending, "A");
        save("ent_prodchange_manage", "billno", "CH-1", "prod", changing, "billstatus", "B", "cfmstatus", "A");
        save("ent_prodchange_manage", "billno", "CH-2", "prod", changing, "billstatus", "C", "cfmstatus", "A");
        // Row 1 links an SKU of another category, so it fails the category check.
        DynamicObject first = spu("SPU-5", sku("SKU-D", save("pmm_goodsclass", "name", "Ink").getLong("id")), "C",
                shared, "C", pending, "C", changing, "C", twicePending, "C");
        // This row has confirm status "D" and is the one reported as linked to several SPUs.
        DynamicObject second = spu("SPU-6", shared, "D");
        Map<Long, Integer> selection = selectAll(first, second);

        Map<String, Object> res = service.submitHandleAndValid(new DynamicObject[]{first, second}, selection);
        service.submitMessageShow(res, view, selection);

        String msg = res.get("msg").toString();
        assertTrue(msg, msg.contains("SPU-5：第1行，SKU与SPU的商品分类不一致。"));
        assertTrue(msg, msg.contains("SPU-6：第1行，SKU关联了多个SPU，无法提交。"));
        assertTrue(msg, msg.contains("SPU-5：第3行，SKU已关联SPU“SPU-X”。"));
        assertTrue(msg, msg.contains("SPU-5：第4行，“SKU-C”正在变更中（变更单号：CH-1），无法关联。"));
        assertTrue(msg, msg.contains("SPU-5：第4行，“SKU-C”正在变更中（变更单号：CH-2），无法关联。"));
        assertTrue(msg, msg.contains("SPU-5：第5行，SKU已关联SPU“SPU-X”。") && msg.contains("SPU-5：第5行，SKU已关联SPU“SPU-Y”。"));
        // Six entries: SPU-5 rows 1, 3, 4 and 5 and SPU-6 row 1 fail, which leaves SPU-5 row 2 as
        // the single success.
        assertEquals(1, res.get("successNum"));
        assertEquals(5, res.get("failNum"));
        assertEquals(Collections.singletonList("共6条分录，提交成功1条，失败5条。"), shown);
        // Rejected SKUs keep no SPU number, and their mulmodel stays false.
        for (long rejected : new long[]{pending, changing, twicePending}) {
            DynamicObject saved = BusinessDataServiceHelper.loadSingleFromCache(rejected, "pmm_prodmanage");
            assertEquals(null, saved.getString("spunumber"));
            assertTrue(!saved.getBoolean("mulmodel"));
        }
    }

    @Test
    public void unSubmitWithdrawsPendingEntriesAndResetsFullyWithdrawnSpus() {
        long sku = sku("SKU-1", category);
        // partly holds the same SKU twice, with confirm status A and B; whole holds one A entry;
        // both bills have status B.
        DynamicObject partly = TestData.with(spu("SPU-7", sku, "A", sku, "B"), "status", "B");
        DynamicObject whole = TestData.with(spu("SPU-8", sku, "A"), "status", "B");
        Map<Long, Integer> selection = selectAll(partly);

        Map<String, Object> partRes = service.unSubmitHandleAndValid(new DynamicObject[]{partly}, selection);
        service.unSubmitMessageShow(partRes, view, selection);
        Map<String, Object> wholeRes = service.unSubmitHandleAndValid(new DynamicObject[]{whole}, Collections.emptyMap());
        service.unSubmitMessageShow(wholeRes, view, Collections.emptyMap());

        // Unsubmit moves the A entry to C. partly keeps status B because its B entry is rejected,
        // while whole, with its only entry withdrawn, returns to status A.
        assertEquals("C", partly.getDynamicObjectCollection("spuskumapentry").get(0).getString("confirmstatus"));
        assertEquals("B", partly.getString("status"));
        assertTrue(partRes.get("msg").toString().contains("SPU-7：第2行，“确认状态”为“待确认”的数据才能撤销。"));
        assertEquals("A", whole.getString("status"));
        assertEquals(1, wholeRes.get("successNum"));
        // The partial run shows a count summary, and the full run shows only the plain success
        // text.
        assertEquals(Arrays.asList("共2条分录，撤销成功1条，失败1条。", "撤销成功。"), shown);
    }
}
