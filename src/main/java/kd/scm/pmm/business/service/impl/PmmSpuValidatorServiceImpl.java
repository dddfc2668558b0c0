/*
 * Checks SPU bills before a submit and before undoing one, counts successes and failures per
 * entry, and turns those counts into a form message. On submit, submitHandleAndValid checks each
 * SPU and each selected SKU-mapping row in memory. checkSkuIsRelatingOtherBill then queries other
 * SPUs and product change bills and drops the SKUs they block. The rows left are marked as
 * submitted, and their SPU number is written to the matching pmm_prodmanage records. The undo path
 * moves rows from confirm status A to C without any query. Each handler returns a map with
 * successNum, failNum and msg, which the matching show method reads using the same selection map.
 */
package kd.scm.pmm.business.service.impl;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pmm.business.service.IPmmSpuValidatorService;

/**
 * Has no fields, so every map and counter lives only for one call and no state carries over
 * between calls.
 */
public class PmmSpuValidatorServiceImpl implements IPmmSpuValidatorService {


    /**
     * Runs the checks in a fixed order: the SPU origin, then the SPU header and its entries, then
     * each selected row, then the cross-bill queries. Only the rows that pass all of them are
     * changed. The selection map holds entry id to zero-based row index, and an empty map means
     * every entry of every SPU is taken.
     */
    @Override
    public Map<String, Object> submitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs) {
        // The keys successNum, failNum and msg are read back by submitMessageShow with casts, so
        // their names and types must stay as they are.
        Map<String, Object> res = new HashMap<>(8);
        //提交成功数量
        int successNum = 0;
        // A supplier-origin SPU adds one failure in total, while every other failure adds one per
        // entry, so failNum can count SPUs and rows together.
        int failNum = 0;
        StringBuilder msg = new StringBuilder();
        // SKU id,spu分录行对象
        Map<Long, DynamicObject> skuAndSpuEntryMap = new HashMap<>(64);
        //SKU id,spu对象
        Map<Long, DynamicObject> skuAndSpuMap = new HashMap<>(64);
        //SPU编码，SKU id,spu分录  需要更新商品管理的集合
        Map<String, Map<Long, DynamicObject>> spuEntryMapByNumber = new HashMap<>(16);
        // skuAndSpuMap is shared by all SPUs in this call and detects a SKU used twice anywhere,
        // while spuEntryMap is rebuilt for each SPU and holds only that SPU's accepted rows.
        for (DynamicObject spu : spus) {
            Map<Long, DynamicObject> spuEntryMap = new HashMap<>(64);
            String number = spu.getString("number");
            DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");

            //如果是供应商创建的直接返回错误信息
            if ("1".equals(spu.getString("origin"))) {
                // The SPU is skipped before any entry is read, so none of its rows reaches
                // skuAndSpuEntryMap or the success count.
                msg.append(ResManager.loadKDString("{0}:无法修改供应商维护的商品SPU。", "PmmSpuValidatorServiceImpl_0", "scm-pmm-business",new Object[]{number})).append("\n");
                failNum++;
                continue;
            }


            //校验SPU
            if(!checkSpuInfo(spu, msg) ){
                // With an empty selection every row of the SPU counts as failed; otherwise only
                // the selected rows do. For example, 2 selected rows out of 5 add 2.
                failNum = failNum + (int)spuskumapentry.stream().filter(k->selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id"))).count();
            }else {
                //校验分录记录
                for (DynamicObject entry : spuskumapentry) {
                    // Unselected rows are skipped only when a selection exists. The attribute
                    // check below looks up the selected row index, which relies on this skip.
                    long entryId = entry.getLong("id");
                    // Map存在即表示选中的分录，如果未选中直接跳过本次循环
                    if (!selectEntryIdAndRowIndexs.containsKey(entryId) && !selectEntryIdAndRowIndexs.isEmpty()) {
                        continue;
                    }
                    // The attribute check runs before the confirm-status check, so a row that
                    // fails both reports only the attribute message.
                    if (!checkAttributeConsistency(spu, entry, msg, selectEntryIdAndRowIndexs)) {
                        failNum++;
                        continue;
                    }

                    //确认状态不为待提交或已驳回不能提交
                    if (!"C".equals(entry.getString("confirmstatus")) && !"D".equals(entry.getString("confirmstatus"))) {
                        // In a whole-bill submit, a row with the wrong status fails silently. If
                        // no other message was written, submitMessageShow then shows the tip
                        // notification instead of a failure dialog.
                        if (!selectEntryIdAndRowIndexs.isEmpty()) {
                            msg.append(ResManager.loadKDString("{0}：第{1}行，只有“确认状态”为“待提交”或“已驳回”的数据才允许提交。", "PmmSpuValidatorServiceImpl_2", "scm-pmm-business",
                                    new Object[]{number,(selectEntryIdAndRowIndexs.get(entryId) + 1)})).append("\n");
                        }
                        failNum++;
                        continue;
                    }
                    // A hit means an earlier accepted row, in this SPU or an earlier one, already
                    // uses the same goods id.
                    DynamicObject firstSpu = skuAndSpuMap.get(entry.getLong("goods_id"));
                    //如果此商品已在前一分录中关联，则两处均提示SKU关联了多个SPU
                    if (firstSpu != null) {
                        // spuEntryMap中是否存在这个值，如果存在需要判断前一个关联记录是否有关联其它SPU的问题
                        DynamicObject firstSpuEntry = spuEntryMap.remove(entry.getLong("goods_id"));
                        // The removed entry is non-null only when the earlier row belongs to this
                        // SPU and is still in its map. For example, if rows 1 and 3 share a SKU,
                        // row 1 is dropped as well, giving two failures and two messages. A third
                        // row with that SKU finds nothing to remove and reports only itself.
                        if (null != firstSpuEntry) {
                            failNum++;
                            // The row number is the selected index plus one in a selection;
                            // otherwise it is the entry's seq. An index of 0 prints as row 1.
                            int firstRowIndex = !selectEntryIdAndRowIndexs.isEmpty() ? selectEntryIdAndRowIndexs.get(firstSpuEntry.getLong("id")) + 1 : firstSpuEntry.getInt("seq");
                            msg.append(ResManager.loadKDString("{0}：第{1}行，SKU关联了多个SPU，无法提交。", "PmmSpuValidatorServiceImpl_1", "scm-pmm-business",
                                    new Object[]{firstSpu.getString("number"), firstRowIndex})).append("\n");
                        }
                        int rowIndex = !selectEntryIdAndRowIndexs.isEmpty() ? selectEntryIdAndRowIndexs.get(entryId) + 1 : entry.getInt("seq");
                        msg.append(ResManager.loadKDString("{0}：第{1}行，SKU关联了多个SPU，无法提交。", "PmmSpuValidatorServiceImpl_1", "scm-pmm-business",
                                new Object[]{number, rowIndex})).append("\n");
                        failNum++;
                        continue;
                    }

                    // SKU<-->spu分录行
                    spuEntryMap.put(entry.getLong("goods_id"), entry);
                    // spu<-->SKU
                    skuAndSpuMap.put(entry.getLong("goods_id"), spu);
                }
                // Stored under the SPU number so that writeSkuBySpu can write that number onto
                // each SKU. The map is trimmed below to the rows that survive the queries.
                spuEntryMapByNumber.put(number, spuEntryMap);
                // Each goods id reaches a spuEntryMap at most once in this loop, because a repeat
                // is stopped by skuAndSpuMap. So putAll never overwrites a row.
                skuAndSpuEntryMap.putAll(spuEntryMap);
            }
        }

        // 校验SKU是否被其他SPU下确认状态为待确认的分录关联，以及是否正在变更中
        failNum += checkSkuIsRelatingOtherBill(skuAndSpuEntryMap, skuAndSpuMap, selectEntryIdAndRowIndexs, msg);

        //处理校验完后可以修改的数据
        for (Map.Entry<Long, DynamicObject>  objectEntry : skuAndSpuEntryMap.entrySet()) {
            // Every entry left after the queries counts as one success. Entries removed there were
            // already counted as failures by checkSkuIsRelatingOtherBill.
            DynamicObject entry = objectEntry.getValue();
            Long prodId = objectEntry.getKey();
            entry.set("confirmstatus", "B");
            entry.set("entryresult", "1");
            entry.set("note", " ");
            // The SPU is set to submitted only through a SKU still in skuAndSpuMap. A SKU removed
            // by the pending-row query leaves its SPU status unchanged here.
            if (null != skuAndSpuMap.get(prodId)) {
                skuAndSpuMap.get(prodId).set("status", BillStatusEnum.SUBMIT.getVal());
            }
            successNum++;
        }
        // 把SPU编码写入SKU对应的商品管理信息中,并且修改sku的mulmodel字段为true
        spuEntryMapByNumber.values().forEach(entryMap -> entryMap.keySet().retainAll(skuAndSpuEntryMap.keySet()));
        // Only the product records are saved, inside writeSkuBySpu. The SPUs and entries changed
        // above are not saved by this method.
        writeSkuBySpu(spuEntryMapByNumber);
        res.put("successNum",successNum);
        res.put("failNum",failNum);
        res.put("msg",msg);
        return res;
    }

    /**
     * 把SPU编码写入SKU对应的商品管理信息中,并且修改sku的mulmodel字段为true
     * @param spuEntryMapByNumber SPU编码与其分录（按SKU id）的映射
     */
    private void writeSkuBySpu(Map<String, Map<Long, DynamicObject>> spuEntryMapByNumber) {
        // The caller keeps in spuEntryMapByNumber only the entries that checkSkuIsRelatingOtherBill
        // left, so entries rejected there get no SPU number.
        Map<Long, String> goodsSpuNoMap = new HashMap<>(16);
        // Holds, for each product, the spumainprod flag of the SPU row that links to it, so the
        // product record takes the same value.
        Map<Long, Boolean> prodId2SupMainProdMap = new HashMap<>(16);
        for (Map.Entry<String, Map<Long, DynamicObject>> objectEntry : spuEntryMapByNumber.entrySet()) {
            Map<Long, DynamicObject> entryMap = objectEntry.getValue();
            for (Map.Entry<Long, DynamicObject> map : entryMap.entrySet()) {
                DynamicObject entry = map.getValue();
                // Rows with no goods are left out, so they never reach the product query.
                if (null != entry.get("goods")) {
                    goodsSpuNoMap.put(entry.getLong("goods.id"), objectEntry.getKey());
                    prodId2SupMainProdMap.put(entry.getLong("goods.id"),entry.getBoolean("spumainprod"));
                }
            }
        }
        // An empty map skips the query and the save entirely.
        if (goodsSpuNoMap.size() > 0) {
            QFilter qFilter = new QFilter("id", "in", goodsSpuNoMap.keySet());
            // Loads only the four fields listed, which are the only ones read or written below.
            DynamicObject[] prods = BusinessDataServiceHelper.load("pmm_prodmanage",
                    "id,spunumber,mulmodel,spumainprod", qFilter.toArray());
            for (DynamicObject prod : prods) {
                Long prodId = prod.getLong("id");
                // If the same product appeared under two SPU numbers, the value written here is
                // whichever the HashMap iteration put in last.
                if (null != goodsSpuNoMap.get(prodId)) {
                    prod.set("spunumber", goodsSpuNoMap.get(prodId));
                    prod.set("mulmodel", true);
                }
                if(prodId2SupMainProdMap.containsKey(prodId)){
                    prod.set("spumainprod",prodId2SupMainProdMap.get(prodId));
                }
            }
            // Saves only when at least one product record was found for the collected ids.
            if (prods.length > 0) {
                SaveServiceHelper.save(prods);
            }
        }
    }

    /**
     * Stops at the first failing header check and writes one message. The sale-specification rows
     * are the exception: every row missing values is reported before returning false.
     */
    private boolean checkSpuInfo(DynamicObject spu,StringBuilder msg){
        String number = spu.getString("number");
        String status = spu.getString("status");
        String enable = spu.getString("enable");
        //单据是否已作废
        if ("E".equals(status)) {
            // MessageFormat fills {0} here, which has the same effect as passing the number to
            // loadKDString as the other checks do.
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已作废，不允许提交。", "PmmSpuValidatorServiceImpl_3", "scm-pmm-business"),number)).append("\n");
            return false;
        }
        //单据是否已禁用
        if ("0".equals(enable)) {
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已禁用，不允许提交。", "PmmSpuValidatorServiceImpl_4", "scm-pmm-business"),number)).append("\n");
            return false;
        }

        DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
        DynamicObjectCollection baseattributeentry = spu.getDynamicObjectCollection("baseattributeentry");
        DynamicObjectCollection saleattributeentry = spu.getDynamicObjectCollection("saleattributeentry");

        //关联SKU分录是否有可提交的数据
        if (checkSkuMap(spuskumapentry)) {
            // checkSkuMap returns true for an empty entry list too, so an SPU with no mapping rows
            // stops here.
            msg.append(MessageFormat.format(ResManager.loadKDString("{0}：“关联SKU”分录没有可提交的数据。", "PmmSpuValidatorServiceImpl_5", "scm-pmm-business"),number)).append("\n");
            return false;
        }
        //校验基本规格
        if (baseattributeentry.size() == 0) {
            msg.append(ResManager.loadKDString("{0}：请填写“基本规格”的必录项。", "PmmSpuValidatorServiceImpl_6", "scm-pmm-business", new Object[]{number})).append("\n");
            return false;
        }
        //校验销售规格
        if (saleattributeentry.size() == 0) {
            msg.append(ResManager.loadKDString("{0}：请填写“销售规格”的必录项。", "PmmSpuValidatorServiceImpl_7", "scm-pmm-business", new Object[]{number})).append("\n");
            return false;
        }
        //校验销售规格参数
        boolean isMsg = false;
        // A sale-specification row passes only if it has at least one value row in
        // saleatrvalueentry.
        for (DynamicObject row : saleattributeentry) {
            DynamicObjectCollection saleatrvalueentry = row.getDynamicObjectCollection("saleatrvalueentry");
            if (saleatrvalueentry.size() == 0) {
                msg.append(ResManager.loadKDString("{0}：请填写第{1}行销售规格对应的“规格值”。", "PmmSpuValidatorServiceImpl_8", "scm-pmm-business",
                        new Object[]{number,row.getInt("seq")})).append("\n");
                isMsg = true;
            }
        }
        if (isMsg) {
            return false;
        }
        // SPUsku分录是否存在数据
        if (spuskumapentry.size() == 0) {
            msg.append(ResManager.loadKDString("{0}：请填写“关联SKU”的必录项。", "PmmSpuValidatorServiceImpl_9", "scm-pmm-business", new Object[]{number})).append("\n");
            return false;
        }
        return true;
    }

    // 没有关联了SKU且确认状态为C或D的分录时返回true
    private boolean checkSkuMap(DynamicObjectCollection spuSkuMapCol){
        // Returns false at the first row that has goods and a confirm status of C or D. An empty
        // collection therefore returns true.
        for(DynamicObject spuDy : spuSkuMapCol){
            DynamicObject goods = spuDy.getDynamicObject("goods");
            if(goods != null && ("C".equals(spuDy.getString("confirmstatus")) || "D".equals(spuDy.getString("confirmstatus")))){
                return false;
            }
        }
        return true;
    }


    // 检查SKU和SPU的属性一致性
    private boolean checkAttributeConsistency(DynamicObject spu, DynamicObject entry, StringBuilder msg, Map<Long, Integer> selectEntryIdAndRowIndexs) {

        // The required set is the SPU's base-specification values plus this row's own
        // sale-specification values. A SKU must carry all of them.
        DynamicObjectCollection baseattributeentry = spu.getDynamicObjectCollection("baseattributeentry");
        List<String> spuAttributes = baseattributeentry.stream().map(e -> e.getString("prodattributevalue_id")).collect(Collectors.toList());
        entry.getDynamicObjectCollection("spuatrdetailentry").forEach(e -> spuAttributes.add(e.getString("saleprodattributevalueid_id")));

        // goods is the SKU behind this row and may be null. A null SKU falls to the "SKU missing
        // or not audited" message at the end.
        DynamicObject sku = entry.getDynamicObject("goods");

        // SPU单据编码
        String number = spu.getString("number");
        // 判断是否是选中行且在弹窗中选中行格式化分录序号
        int seq = (!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ? selectEntryIdAndRowIndexs.get(entry.getLong("id")) + 1 : entry.getInt("seq"));

        // The SKU must exist, have status C and have enable set to 1 before any comparison is
        // made.
        if (null != sku && "C".equals(sku.getString("status")) && "1".equals(sku.getString("enable"))) {
            // A blank spunumber, or one equal to this SPU's number, passes, so resubmitting the
            // same SPU is allowed.
            if (StringUtils.isNotBlank(sku.getString("spunumber")) && !sku.getString("spunumber").equals(spu.getString("number"))) {
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU已关联SPU，无法重复关联。", "PmmSpuValidatorServiceImpl_11", "scm-pmm-business", new Object[]{number, seq})).append("\n");
                return false;
            }
            // 商品分类是否一致
            if (spu.getLong("group_id") != sku.getLong("category_id")) {
                // The category and supplier checks compare ids as primitive longs, so a missing
                // reference on both sides compares as equal.
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU与SPU的商品分类不一致。", "PmmSpuValidatorServiceImpl_13", "scm-pmm-business", new Object[]{number, seq})).append("\n");
                return false;
            }
            // 所属商家是否一致
            if (spu.getLong("supplier_id") != sku.getLong("supplier_id")) {
                msg.append(ResManager.loadKDString("{0}：第{1}行，SKU与SPU的所属商家不一致。", "PmmSpuValidatorServiceImpl_14", "scm-pmm-business", new Object[]{number, seq})).append("\n");
                return false;
            }


            DynamicObjectCollection skuAttributeEntries = sku.getDynamicObjectCollection("prodattributeentry");

            // A set is used so that each lookup in the loop below does not scan the SKU's
            // attribute rows.
            Set<String> skuAttributes = skuAttributeEntries.stream().map(e -> e.getString("prodattributevalue_id")).collect(Collectors.toSet());

            // Every SPU value must be present in the SKU, but extra SKU values are allowed. For
            // example, an SPU needing {a, b} accepts a SKU with {a, b, c} and rejects one with {a,
            // c}.
            for (String spuAttribute : spuAttributes) {
                if (!skuAttributes.contains(spuAttribute)) {
                    msg.append(ResManager.loadKDString("{0}：第{1}行，SKU的商品规格不在SPU的商品规格中。", "PmmSpuValidatorServiceImpl_15", "scm-pmm-business",new Object[]{number,seq})).append("\n");
                    return false;
                }
            }

            return true;
        } else {
            msg.append(ResManager.loadKDString("{0}：第{1}行，SKU不存在或未审核，请先新增或审核SKU。", "PmmSpuValidatorServiceImpl_10", "scm-pmm-business",new Object[]{number,seq})).append("\n");
            return false;
        }
    }

    /**
     * 校验SKU是否被其他SPU下确认状态为待确认的分录关联、是否正在变更中
     *
     * @param skuAndSpuEntryMap        与之关联的SPU分录行对象
     * @param skuAndSpuMap             与之关联的SPU对象
     * @param selectEntryIdAndRowIndexs 选中的分录行
     * @param msg                      提交错误信息
     * @return the number of entries removed from skuAndSpuEntryMap, each one a failure
     */
    private int checkSkuIsRelatingOtherBill(Map<Long, DynamicObject> skuAndSpuEntryMap, Map<Long, DynamicObject> skuAndSpuMap, Map<Long, Integer> selectEntryIdAndRowIndexs, StringBuilder msg) {

        // The size is taken before any removal, so the return value counts only the rows dropped
        // by the two queries.
        int entryCount = skuAndSpuEntryMap.size();
        // Both maps lose a SKU at its first row below, so every row reads the SKU's SPU and entry
        // from these copies.
        Map<Long, DynamicObject> spuOfSku = new HashMap<>(skuAndSpuMap);
        Map<Long, DynamicObject> entryOfSku = new HashMap<>(skuAndSpuEntryMap);
        // Searches for SPU rows with confirm status A that use any of these SKUs, skipping SPUs
        // whose status is E.
        QFilter qFilter = new QFilter("spuskumapentry.goods", "in", skuAndSpuEntryMap.keySet());
        qFilter.and("spuskumapentry.confirmstatus", "=", "A");
        qFilter.and("status", "!=", "E");

        // try-with-resources closes the DataSet after the rows are read, even when the loop
        // throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ent_spu", "number," + "spuskumapentry.goods goods," + "spuskumapentry.id", qFilter.toArray(), "number")) {
            dataSet.forEach(row -> {
                // Every pending row for the SKU removes the SKU from skuAndSpuMap, even when that
                // row belongs to this same SPU number. Only a row from a different SPU number also
                // removes the entry from skuAndSpuEntryMap, which counts it as a failure. So a SKU
                // whose pending row is in its own SPU is still submitted, but the SPU status is not
                // set by the later loop.
                skuAndSpuMap.remove(row.getLong("goods"));
                DynamicObject spu = spuOfSku.get(row.getLong("goods"));
                // An SPU with an empty number never counts as a conflict, so its SKU stays in
                // skuAndSpuEntryMap.
                if (!StringUtils.isEmpty(spu.getString("number")) && !spu.getString("number")
                        .equals(row.getString("number"))) {
                    // 如果存在不一致的情况，说明SKU已经被其他SPU所关联了
                    skuAndSpuEntryMap.remove(row.getLong("goods"));
                    // The copy is used because skuAndSpuEntryMap has just lost this goods id, and
                    // a second matching row from another SPU must still find the entry for its
                    // message.
                    DynamicObject entry = entryOfSku.get(row.getLong("goods"));
                    long entryId = entry.getLong("id");
                    // 判断是否是选中行且在弹窗中选中行格式化分录序号
                    int rowIndex = (!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ? selectEntryIdAndRowIndexs
                            .get(entryId) + 1 : entry.getInt("seq"));
                    msg.append(ResManager.loadKDString("{0}：第{1}行，SKU已关联SPU“{2}”。",
                            "PmmSpuValidatorServiceImpl_16", "scm-pmm-business",
                            new Object[]{spu.getString("number"), rowIndex, row.getString("number")}))
                            .append("\n");
                }
            });
        }

        // 校验SKU是否正在变更中
        QFilter changeQFilter = new QFilter("prod", "in", skuAndSpuEntryMap.keySet());
        // Change bills in status "B" or "C" whose confirm status is not "B" block the SKU. Both
        // maps lose it, so it is neither marked nor counted as a success, but as a failure.
        changeQFilter.and("billstatus", "in", Arrays.asList("B", "C"));
        changeQFilter.and("cfmstatus", "!=", "B");
        // The filter uses the key set after the first query, so a SKU already dropped there is not
        // reported twice.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "ent_prodchange_manage", "billno," + "prod.id goods," + "prod.number goodsnumber",
                changeQFilter.toArray(), "billno")) {
            dataSet.forEach(row -> {
                // A SKU with several blocking change bills is removed once but gets one message
                // per bill.
                skuAndSpuEntryMap.remove(row.getLong("goods"));
                skuAndSpuMap.remove(row.getLong("goods"));
                DynamicObject entry = entryOfSku.get(row.getLong("goods"));
                DynamicObject spu = spuOfSku.get(row.getLong("goods"));
                long entryId = entry.getLong("id");
                int rowIndex = (!selectEntryIdAndRowIndexs.isEmpty() && entry.getLong("id") != 0 ? selectEntryIdAndRowIndexs.get(entryId) + 1 : entry.getInt("seq"));
                msg.append(ResManager.loadKDString("{0}：第{1}行，“{2}”正在变更中（变更单号：{3}），无法关联。", "PmmSpuValidatorServiceImpl_17", "scm-pmm-business", new Object[]{spu.getString("number"), rowIndex, row.getString("goodsnumber"), row.getString("billno")})).append("\n");
            });
        }
        // For example, 5 entries with 1 removed by the SPU query and 1 by the change query return
        // 2.
        return entryCount - skuAndSpuEntryMap.size();
    }

    /**
     * Chooses one of four outcomes from the counts, the selection and whether any message text
     * exists.
     */
    @Override
    public void submitMessageShow(Map<String, Object> res, IFormView view ,Map<Long, Integer> selectEntryIdAndRowIndexs) {
        int successNum = (int)res.get("successNum");
        int failNum =(int)res.get("failNum");
        StringBuilder msg = (StringBuilder)res.get("msg");
        // In a whole-bill submit, any success shows plain success even if some rows failed. The
        // partial dialog appears only when rows were selected.
        if (successNum > 0 && (failNum == 0 || selectEntryIdAndRowIndexs.isEmpty())) {
            view.showSuccessNotification(ResManager.loadKDString("提交成功。", "PmmSpuValidatorServiceImpl_19", "scm-pmm-business"));
        } else if (successNum > 0 && failNum > 0) {
            view.showMessage(ResManager.loadKDString("共{0}条分录，提交成功{1}条，失败{2}条。", "PmmSpuValidatorServiceImpl_18", "scm-pmm-business",
                    new Object[]{successNum + failNum, successNum, failNum}), msg.toString(), MessageTypes.Default);
        } else if (successNum == 0 && selectEntryIdAndRowIndexs.isEmpty() && (msg.length() == 0)) {
            // Reached when no row was submitted, nothing was selected and no message was written.
            // This happens, for example, when every row failed only the silent confirm-status
            // check.
            view.showTipNotification(ResManager.loadKDString("只能提交分录中存在“待提交”的单据。", "PmmSpuValidatorServiceImpl_20", "scm-pmm-business"));
        } else {
            // Every other case, including zero successes with messages, shows the failure dialog
            // with the collected text.
            view.showMessage(ResManager.loadKDString("提交失败。", "PmmSpuValidatorServiceImpl_21", "scm-pmm-business"), msg.toString(), MessageTypes.Default);
        }
    }

    /**
     * Undoes a submit per entry: a selected row with confirm status A becomes C, and any other
     * selected row fails. Voided or disabled SPUs fail all their selected rows without changing
     * them.
     */
    @Override
    public Map<String, Object> unSubmitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs) {
        Map<String, Object> res = new HashMap<>(8);
        int successNum = 0;
        int failNum = 0;
        StringBuilder msg = new StringBuilder();
        for (DynamicObject spu : spus) {
            //如果是供应商创建的直接返回错误信息
            if ("1".equals(spu.getString("origin"))) {
                msg.append(ResManager.loadKDString("{0}:无法修改供应商维护的商品SPU。", "PmmSpuValidatorServiceImpl_0", "scm-pmm-business",new Object[]{spu.getString("number")})).append("\n");
                failNum++;
                continue;
            }

            String status = spu.getString("status");
            String enable = spu.getString("enable");
            DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");

            //单据是否已作废
            if ("E".equals(status)) {
                msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已作废，不允许撤销。", "PmmSpuValidatorServiceImpl_23", "scm-pmm-business"),spu.getString("number"))).append("\n");
                // Counts the same way as a header failure on submit: all rows with an empty
                // selection, otherwise only the selected ones.
                failNum = failNum + (int)spuskumapentry.stream().filter(k->selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id"))).count();
            } else if ("0".equals(enable)) {//单据是否已禁用
                msg.append(MessageFormat.format(ResManager.loadKDString("{0}：单据已禁用，不允许撤销。", "PmmSpuValidatorServiceImpl_24", "scm-pmm-business"),spu.getString("number"))).append("\n");
                failNum = failNum + (int)spuskumapentry.stream().filter(k->selectEntryIdAndRowIndexs.isEmpty() || selectEntryIdAndRowIndexs.containsKey(k.getLong("id"))).count();
            } else {
                // Only the entry and SPU objects are changed here. This method queries and saves
                // nothing.
                for (DynamicObject entry : spuskumapentry) {
                    long entryId = entry.getLong("id");
                    //不是选中的分录, 且选择分录不为空，则跳过
                    if (!selectEntryIdAndRowIndexs.isEmpty() && !selectEntryIdAndRowIndexs.containsKey(entryId)) {
                        continue;
                    }

                    //只有确认状态为待确认的分录才能撤销
                    if ("A".equals(entry.getString("confirmstatus"))) {
                        // Each row moved from A to C adds one success.
                        entry.set("confirmstatus", "C");
                        successNum++;
                    } else {
                        // As on submit, a wrong-status row in a whole-bill undo fails without a
                        // message, which leads to the tip notification later.
                        if (!selectEntryIdAndRowIndexs.isEmpty()) {
                            msg.append(ResManager.loadKDString("{0}：第{1}行，“确认状态”为“待确认”的数据才能撤销。", "PmmSpuValidatorServiceImpl_25", "scm-pmm-business",
                                    new Object[]{spu.getString("number"),selectEntryIdAndRowIndexs.get(entryId) + 1})).append("\n");
                        }
                        failNum++;
                    }
                }
                // Checks all rows, not just the selected ones, so the SPU goes back to saved only
                // when every row is now C.
                if (checkEntryConfirmStatusAllChange(spu)) {
                    spu.set("status", BillStatusEnum.SAVE.getVal());//单据状态
                }
            }
        }
        res.put("successNum",successNum);
        res.put("failNum",failNum);
        res.put("msg",msg);
        return res;
    }

    /**
     * Returns true for an SPU with no mapping rows, so such an SPU is set back to saved by the
     * undo path.
     */
    private boolean checkEntryConfirmStatusAllChange(DynamicObject spu) {
        DynamicObjectCollection spuskumapentry = spu.getDynamicObjectCollection("spuskumapentry");
        for (DynamicObject entry : spuskumapentry) {
            String confirmstatus = entry.getString("confirmstatus");
            if (!"C".equals(confirmstatus)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mirrors submitMessageShow, but also shows success when nothing was counted at all, for
     * example when an empty SPU array is passed in.
     */
    @Override
    public void unSubmitMessageShow(Map<String, Object> res, IFormView view ,Map<Long, Integer> selectEntryIdAndRowIndexs) {
        int successNum = (int)res.get("successNum");
        int failNum =(int)res.get("failNum");
        StringBuilder msg = (StringBuilder)res.get("msg");
        // The first branch covers two cases: at least one success with no failures or no
        // selection, and zero successes with zero failures.
        if ((successNum > 0 && (failNum == 0 || selectEntryIdAndRowIndexs.isEmpty())) || successNum == 0 && failNum == 0) {
            view.showSuccessNotification(ResManager.loadKDString("撤销成功。", "PmmSpuValidatorServiceImpl_26", "scm-pmm-business"));
        } else if (successNum > 0 && failNum > 0) {
            view.showMessage(ResManager.loadKDString("共{0}条分录，撤销成功{1}条，失败{2}条。", "PmmSpuValidatorServiceImpl_27", "scm-pmm-business",
                    new Object[]{successNum + failNum, successNum, failNum}), msg.toString(), MessageTypes.Default);
        } else if (successNum == 0 && selectEntryIdAndRowIndexs.isEmpty() && (msg.length() == 0) && failNum > 0 ) {
            // Requires failNum above zero because the both-zero case has already been handled as a
            // success above.
            view.showTipNotification(ResManager.loadKDString("只能撤销分录中存在“待确认”的单据。", "PmmSpuValidatorServiceImpl_28", "scm-pmm-business"));
        } else {
            // Used, for example, when only supplier-origin SPUs were given, since they fail with a
            // message and no success.
            view.showMessage(ResManager.loadKDString("撤销失败。", "PmmSpuValidatorServiceImpl_29", "scm-pmm-business"), msg.toString(), MessageTypes.Default);
        }
    }

}
