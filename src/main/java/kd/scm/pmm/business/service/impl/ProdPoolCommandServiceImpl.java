/*
 * Handles commands on the product pool (pmm_prodpool) and on monitoring log records
 * (pmm_goodsrulelog). After a product audit callback, the audit service confirms the audit
 * documents, and the same entities then drive status updates on the matching monitoring logs. Pool
 * objects can be built from protocol-based ProdPool values, or from product records that have no
 * protocol entry. Both builders return objects that are not yet saved. Those lists go to
 * auditProdPool, which runs save, submit and audit in that order. addNoProtocolProdPool and
 * deleteProdPoolRelation also save updated pools directly.
 */
package kd.scm.pmm.business.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.enums.SaleStatusEnum;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.model.prodpool.ProdPool;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditItemEntity;
import kd.scm.pmm.business.prodaudit.enums.PmmBizTypeEnum;
import kd.scm.pmm.business.prodaudit.enums.PmmPriceTypeEnum;
import kd.scm.pmm.business.prodaudit.service.PmmProdAuditService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;
import kd.scm.pmm.business.service.ProdPoolCommandService;

/**
 * 商品池命令相关服务实现
 */
public class ProdPoolCommandServiceImpl implements ProdPoolCommandService {

    /**
     * 初始化日志
     */
    private static final Log log = LogFactory.getLog(ProdPoolCommandServiceImpl.class);

    /**
     * 商品审核回调更新商品池
     *
     * @param prodAuditIds 商品审核单id
     */
    @Override
    public void prodAuditCfm(List<Long> prodAuditIds) {
        // Serializes the whole id list to JSON in the log so the callback input can be traced per
        // call.
        log.info("=====ProdPoolCommandServiceImpl.prodAuditCfm start=====");
        log.info("ProdPoolCommandServiceImpl.prodAuditCfm prodAuditId:" + SerializationUtils.toJsonString(prodAuditIds));
        //获取商品审核服务
        PmmProdAuditService pmmProdAuditService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdAuditService.class, PmmBusinessServiceFactory.KEY_STANDARD);
        //获取商品审核单列表
        List<PmmProdAuditEntity> pmmProdAuditEntityList = pmmProdAuditService.getPmmProdAuditEntityListByIds(prodAuditIds);
        //商品审核服务处理商品审核回调
        pmmProdAuditService.auditCfm(pmmProdAuditEntityList);
        // Runs only after auditCfm has returned, and reuses the same entity list, so log updates
        // never happen when audit confirmation throws.
        dealGoodsRuleLogStatus(pmmProdAuditEntityList);
    }


    /**
     * 更新监控日志单据状态
     *
     * @param pmmProdAuditEntityList
     */
    private void dealGoodsRuleLogStatus(List<PmmProdAuditEntity> pmmProdAuditEntityList) {
        // Audit items are sorted into two routes. Items whose source bill is a monitoring log are
        // matched later by log id. All other items are matched by the goods id plus protocol id
        // plus protocol entry id.
        Set<Long> goodsIds = new HashSet<>(16);
        //key:goodsid+protocolId+protocolentry
        Map<String, String> goodsMap = new HashMap<>(16);
        Map<String, String> goodsbizTypeMap = new HashMap<>(16);
        Set<Long> goodsRuleLogIds = new HashSet<>(16);
        Set<Long> goodsRuleLogDownIds = new HashSet<>(16);
        for (PmmProdAuditEntity pmmProdAuditEntity : pmmProdAuditEntityList) {
            for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
                // The business type comes from the audit header, so every item of one document
                // shares it.
                String biztype = pmmProdAuditEntity.getBizType();
                String entryresult = pmmProdAuditItemEntity.getEntryResult();
                String srcBillId = pmmProdAuditItemEntity.getSrcBillId();
                String goodsId = String.valueOf(pmmProdAuditItemEntity.getGoodsId());
                String srcBillType = pmmProdAuditItemEntity.getSrcBillType();
                String protocolId = String.valueOf(pmmProdAuditItemEntity.getProtocolId());
                String protocolEntry = String.valueOf(pmmProdAuditItemEntity.getProtocolEntryId());

                // Only items whose entry result is "1" are collected; any other result leaves the
                // related logs untouched.
                if ("1".equals(entryresult)) {
                    //根据商品审核单审核产品明细分录，来源单据信息是监控日志的，存在多条情况，进行单据更新不能用goodsId作为mapKey。否则会漏掉。因为多条商品监控日志数据维护为一条RuleLogId
                    if ("pmm_goodsrulelog".equals(srcBillType) && !StringUtils.isEmpty(srcBillId)) {
                        // Long.parseLong throws NumberFormatException if the source bill id is not
                        // numeric, which aborts the whole callback after auditCfm has already run.
                        goodsRuleLogIds.add(Long.parseLong(srcBillId));
                        // A DOWNLOAD business type also marks the log, so its result is set to "2"
                        // in dealGoodsRulelog.
                        if (PmmBizTypeEnum.DOWNLOAD.getVal().equals(biztype)) {
                            goodsRuleLogDownIds.add(Long.parseLong(srcBillId));
                        }
                    } else if (!StringUtils.isEmpty(goodsId)) {
                        goodsIds.add(Long.parseLong(goodsId));
                        // The key concatenates the ids with no separator. For example, goods 12,
                        // protocol 3 and entry 45 give the key "12345". When the same key repeats,
                        // the last item wins in both maps.
                        goodsMap.put(goodsId + protocolId + protocolEntry, goodsId);
                        goodsbizTypeMap.put(goodsId + protocolId + protocolEntry, biztype);
                    }
                }
            }
        }

        // Runs even when all collections are empty; the query then simply matches no ids.
        dealGoodsRulelog(goodsIds, goodsRuleLogIds, goodsRuleLogDownIds, goodsMap, goodsbizTypeMap);
    }

    /**
     * 商品审核通过后，更新对应监控日志单数据
     *
     * @param goodsIds
     * @param goodsRuleLogIds
     * @param goodsRuleLogDownIds
     */
    private void dealGoodsRulelog(Set<Long> goodsIds,
                                  Set<Long> goodsRuleLogIds,
                                  Set<Long> goodsRuleLogDownIds,
                                  Map<String, String> goodsMap,
                                  Map<String, String> goodsbizTypeMap) {
        // Logs are loaded if their goodsid is among the collected goods ids or their id is among
        // the collected log ids, and the result is further restricted to deal status "A".
        QFilter qFilter = new QFilter("goodsid", "in", goodsIds);
        qFilter.or(new QFilter("id", "in", goodsRuleLogIds));
        QFilter dealStatusQFilter = new QFilter("dealstatus", "=", "A");
        qFilter.and(dealStatusQFilter);

        // The protocol and protocol entry ids are read through goodspool so that the same
        // three-part key can be rebuilt on the log side.
        DynamicObject[] pmm_goodsrulelogs = BusinessDataServiceHelper.load("pmm_goodsrulelog", "remark,result,goodsid,dealstatus,id,goodspool.protocol.id,goodspool.protocolentry.id", qFilter.toArray());
        for (DynamicObject info : pmm_goodsrulelogs) {
            long id = info.getLong("id");
            String goodsid = info.getString("goodsid");
            // A log matched directly by id is marked "B" whatever its goods id. Only DOWNLOAD-type
            // logs also get result "2".
            if (goodsRuleLogIds.contains(id)) {
                //已处理
                info.set("dealstatus", "B");
                //已下架
                if (goodsRuleLogDownIds.contains(id)) {
                    info.set("result", "2");
                }
            } else {
                // A missing protocol id becomes "0" so the key keeps its three-part shape.
                String protocolId = info.getString("goodspool.protocol.id");
                if (StringUtils.isEmpty(protocolId)) {
                    protocolId = "0";
                }
                String protocolEntry = info.getString("goodspool.protocolentry.id");
                // The same "0" substitution applies to a missing protocol entry id.
                if (StringUtils.isEmpty(protocolEntry)) {
                    protocolEntry = "0";
                }
                String key = goodsid + protocolId + protocolEntry;
                // Both the key and the stored goods id must match. A log for the same goods under
                // another protocol or entry is left as is.
                if (goodsMap.containsKey(key) && goodsid.equals(goodsMap.get(key))) {
                    //自动作废
                    info.set("dealstatus", "C");
                    String bizType = goodsbizTypeMap.get(key);
                    String msg = ResManager.loadKDString("因商城端发起商品下架，监控日志自动作废。", "ProdPoolCommandServiceImpl_0", "scm-pmm-business");
                    if (PmmBizTypeEnum.UPLOAD.getVal().equals(bizType)) {
                        msg = ResManager.loadKDString("因商品相关信息调整，未达到阈值或生成新的监控日志，监控日志自动作废。", "ProdPoolCommandServiceImpl_1", "scm-pmm-business");
                    }
                    info.set("remark", msg);
                }
            }
        }

        // Every loaded log is saved, including those the loop did not change. The save is skipped
        // when the query matched nothing.
        if (pmm_goodsrulelogs.length > 0) {
            SaveServiceHelper.save(pmm_goodsrulelogs);
        }
    }

    /**
     * 通过协议单明细创建的商品池处理
     *
     * @param prodPools 协议单明细封装商品池对象
     * @return List<DynamicObject>
     */
    @Override
    public List<DynamicObject> addNewProdPoolByProtocol(Set<ProdPool> prodPools) {
        // Builds one new pool object per ProdPool without saving it; saving is left to
        // auditProdPool.
        List<DynamicObject> newProdPoolDynList = new ArrayList<>(prodPools.size());
        for (ProdPool prodPool : prodPools) {
            DynamicObject newProdPoolDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodpool");
            newProdPoolDyn.set("name", prodPool.getName());
            newProdPoolDyn.set("goods_id", prodPool.getProductId());
            newProdPoolDyn.set("taxprice", prodPool.getTaxPrice());
            newProdPoolDyn.set("taxrateid_id", prodPool.getTaxRateID());
            newProdPoolDyn.set("taxrate", prodPool.getTaxRate());
            newProdPoolDyn.set("price", prodPool.getPrice());
            newProdPoolDyn.set("unit", prodPool.getUnit());
            newProdPoolDyn.set("createorg_id", prodPool.getCreateOrgID());
            newProdPoolDyn.set("auditorg_id", prodPool.getAuditOrgID());
            newProdPoolDyn.set("purplan_id", prodPool.getPurPlanId());
            newProdPoolDyn.set("protocolentry_id", prodPool.getProtocolEntryID());
            newProdPoolDyn.set("platform", prodPool.getPlatform());
            //启用
            newProdPoolDyn.set("enable", "1");
            //创建人
            newProdPoolDyn.set("creator", UserServiceHelper.getCurrentUserId());
            //商城状态
            newProdPoolDyn.set("mallstatus", "F");
            //销售状态
            newProdPoolDyn.set("salestatus", SaleStatusEnum.HIDE.getVal());
            //生效状态
            newProdPoolDyn.set("effectstatus", "A");
            //集中采购类型
            newProdPoolDyn.set("centralpurtype", prodPool.getCentralPurType());
            //是否可见
            newProdPoolDyn.set("isgoodvisible", prodPool.getIsGoodVisible());
            //协议单
            newProdPoolDyn.set("protocol_id", prodPool.getProtocolId());
            //最小起订量
            newProdPoolDyn.set("minorderqty", prodPool.getMinOrderQty());
            //供货周期
            newProdPoolDyn.set("leadtime", prodPool.getLeadtime());
            //使用组织
            DynamicObjectCollection prodPoolEntryEntity = newProdPoolDyn.getDynamicObjectCollection("entryentity");
            // One usage-organization row is added per org id. The list must not be null, or the
            // loop throws.
            List<Long> orgIdList = prodPool.getOrgIdList();
            for (Long orgId : orgIdList) {
                DynamicObject newProdPoolEntryEntity = prodPoolEntryEntity.addNew();
                newProdPoolEntryEntity.set("orgname_id", orgId);
            }

            //阶梯单价
            List<LadderPrice> ladderPrices = prodPool.getLadderPrices();
            DynamicObjectCollection priceentry = newProdPoolDyn.getDynamicObjectCollection("priceentry");
            // The price entries are cleared first, so only the rows added below remain.
            priceentry.clear();
            // A null or empty ladder list means a fixed price type with no price rows.
            if (ladderPrices == null || ladderPrices.size() == 0) {
                newProdPoolDyn.set("priceentry", priceentry);
                //阶梯单价类型
                newProdPoolDyn.set("pricetype", PmmPriceTypeEnum.FIXED_PRICE.getVal());
            } else {
                // Tiers are sorted ascending by qtyfrom before the rows are added; for example,
                // tiers starting at 10, 1 and 50 become rows 1, 10 and 50. A null qtyfrom makes
                // the comparator throw.
                ladderPrices = ladderPrices.stream().sorted(Comparator.comparing(LadderPrice::getQtyfrom)).collect(Collectors.toList());
                for (LadderPrice price : ladderPrices) {
                    DynamicObject priceEntry = priceentry.addNew();
                    priceEntry.set("qtyfrom", price.getQtyfrom());
                    priceEntry.set("qtyto", price.getQtyto());
                    priceEntry.set("ladprice", price.getLadprice());
                }
                //阶梯单价类型
                newProdPoolDyn.set("pricetype", PmmPriceTypeEnum.LADDER_PRICE.getVal());
            }

            newProdPoolDynList.add(newProdPoolDyn);
        }

        return newProdPoolDynList;
    }

    /**
     * 无协议单商品池处理
     *
     * @param productIds 商品档案Id
     * @return List<DynamicObject>
     */
    @Override
    public List<DynamicObject> addNoProtocolProdPool(Set<Long> productIds) {
        // Only products that match the given ids and whose source equals the ECPLATFORM_SELF value
        // are loaded. Other ids are silently ignored.
        String selectProperties = "id,name,taxprice,createorg,taxrateid,taxrate,price,unit,curr,protocolentry.protocol,protocolentry.prodpool";
        DynamicObject[] prodDynArray = BusinessDataServiceHelper.load("pmm_prodmanage", selectProperties,
                new QFilter[]{new QFilter("id", "in", productIds).and("source", "=", EcPlatformEnum.ECPLATFORM_SELF.getVal())});
        List<DynamicObject> newProdPoolDynList = new ArrayList<>(prodDynArray.length);
        Map<Long, DynamicObject> updateProdPoolDynMap = new HashMap<>(prodDynArray.length);
        for (DynamicObject prodDyn : prodDynArray) {
            DynamicObjectCollection protocolEntry = prodDyn.getDynamicObjectCollection("protocolentry");
            // A product with no protocol entry gets a brand new pool. Otherwise the pool of its
            // first protocol entry is updated from it.
            if (protocolEntry.isEmpty()) {
                DynamicObject newProdPoolDyn = createNewProdPoolDyn(prodDyn);
                newProdPoolDynList.add(newProdPoolDyn);
            } else {
                // Keyed by pool id. If two products point to the same pool, the later product
                // overwrites the earlier one.
                updateProdPoolDynMap.put(protocolEntry.get(0).getDynamicObject("prodpool").getLong("id"), prodDyn);
            }
        }
        // Updates to existing pools are saved here, while the new pools are only returned and
        // still need auditProdPool.
        updateProdPoolByProd(updateProdPoolDynMap);
        return newProdPoolDynList;
    }

    /**
     * 审核商品池单
     *
     * @param newProdPoolDynList 商品池数据对象列表
     * @return List<Object>
     */
    @Override
    public List<Object> auditProdPool(List<DynamicObject> newProdPoolDynList) {
        // Empty input returns an empty list instead of running the three operations.
        if (newProdPoolDynList.isEmpty()) {
            // 避免空数据导致调用保存、提交、审核出现异常
            return new ArrayList<>();
        }
        // The same option object, with ishasright "true" and isStrict "false", is passed to save,
        // submit and audit.
        OperateOption option = OperateOption.create();
        option.setVariableValue("ishasright", String.valueOf(true));
        option.setVariableValue("isStrict", String.valueOf(false));
        // 保存商品池
        OperationResult saveOpRes = OperationServiceHelper.executeOperate("save", "pmm_prodpool",
                newProdPoolDynList.toArray(new DynamicObject[0]), option);
        // Any failure aborts with a KDBizException that carries the collected error and validation
        // details. Later steps are not run.
        if (!saveOpRes.isSuccess()) {
            // 保存商品池异常
            String msg = ResManager.loadKDString("商品池保存失败，原因：", "ProdPoolCommandServiceImpl_2", "scm-pmm-business");
            throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(saveOpRes.getAllErrorOrValidateInfo()));
        }
        // 提交商品池
        OperationResult submitOpRes = OperationServiceHelper.executeOperate("submit", "pmm_prodpool", saveOpRes.getSuccessPkIds().toArray(), option);
        if (!submitOpRes.isSuccess()) {
            // 商品池提交异常
            String msg = ResManager.loadKDString("商品池提交失败，原因：", "ProdPoolCommandServiceImpl_3", "scm-pmm-business");
            throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(submitOpRes.getAllErrorOrValidateInfo()));
        }
        // 审核商品池
        OperationResult auditOpRes = OperationServiceHelper.executeOperate("audit", "pmm_prodpool", submitOpRes.getSuccessPkIds().toArray(), option);
        if (!auditOpRes.isSuccess()) {
            // 商品池审核异常
            String msg = ResManager.loadKDString("商品池审核失败，原因：", "ProdPoolCommandServiceImpl_4", "scm-pmm-business");
            throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(auditOpRes.getAllErrorOrValidateInfo()));
        }
        // Returns the audited primary keys, not the pool objects.
        return auditOpRes.getSuccessPkIds();
    }

    /**
     * Builds a default pool object from a product record. The goods field holds the product object
     * itself, and the audit org is copied from the product's create org.
     */
    private DynamicObject createNewProdPoolDyn(DynamicObject prodDyn) {
        DynamicObject newProdPoolDyn = CommonUtil.createDefaultDyn("pmm_prodpool");
        newProdPoolDyn.set("name", prodDyn.getString("name"));
        newProdPoolDyn.set("goods", prodDyn);
        newProdPoolDyn.set("taxprice", prodDyn.get("taxprice"));
        newProdPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
        newProdPoolDyn.set("taxrate", prodDyn.get("taxrate"));
        newProdPoolDyn.set("price", prodDyn.get("price"));
        newProdPoolDyn.set("createorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("auditorg", prodDyn.get("createorg"));
        newProdPoolDyn.set("unit", prodDyn.get("unit"));
        newProdPoolDyn.set("curr", prodDyn.get("curr"));
        return newProdPoolDyn;
    }

    /**
     * Copies price, tax, unit and organization values from each product onto its existing pool.
     * Name and currency are not copied.
     */
    private void updateProdPoolByProd(Map<Long, DynamicObject> updateProdPoolDynMap) {
        if (updateProdPoolDynMap.isEmpty()) {
            return;
        }
        // Pools whose mall status is SOLD or UNSOLD are excluded from the load, so they keep their
        // current values.
        DynamicObject[] prodPoolArray = BusinessDataServiceHelper.load("pmm_prodpool",
                "id,name,goods,taxprice,taxrateid,taxrate,price,unit,createorg,auditorg," + getProperties(),
                new QFilter[]{new QFilter("id", "in", updateProdPoolDynMap.keySet())
                        .and("mallstatus", "not in", Arrays.asList(MallStatusEnum.SOLD.getVal(), MallStatusEnum.UNSOLD.getVal()))});
        for (DynamicObject prodPoolDyn : prodPoolArray) {
            // The lookup cannot miss, because every loaded pool id came from the map's key set.
            DynamicObject prodDyn = updateProdPoolDynMap.get(prodPoolDyn.getLong("id"));
            prodPoolDyn.set("taxprice", prodDyn.get("taxprice"));
            prodPoolDyn.set("taxrateid", prodDyn.get("taxrateid"));
            prodPoolDyn.set("taxrate", prodDyn.get("taxrate"));
            prodPoolDyn.set("price", prodDyn.get("price"));
            prodPoolDyn.set("unit", prodDyn.get("unit"));
            prodPoolDyn.set("createorg", prodDyn.get("createorg"));
            prodPoolDyn.set("auditorg", prodDyn.get("createorg"));
        }
        // The save is skipped when every candidate pool was excluded by the mall status filter.
        if (prodPoolArray.length > 0) {
            SaveServiceHelper.save(prodPoolArray);
        }
    }

    /**
     * Returns the extra pool fields to load; some overlap the caller's own list, such as goods and
     * price.
     */
    private String getProperties() {
        return "pricetype,id,goods,taxprice,taxrateid,taxrate,unit,price,effectstatus,priceeffectdate,priceinvaliddate,auditorg,"
                + "minorderqty,leadtime,salestatus,isgoodvisible,entryentity.orgname,mallstatus,protocol,priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice,protocolentry,prodlabel";
    }

    /**
     * 删除商品池关联的商品档案
     *
     * @param productIds 商品档案Id
     */
    @Override
    public void deleteProdPoolRelation(Set<Long> productIds) {
        // Only pools whose linked product status is not AUDIT are affected; pools of audited
        // products keep their link.
        QFilter qFilter = new QFilter("goods", "in", productIds);
        qFilter.and(new QFilter("goods.status", "!=", BillStatusEnum.AUDIT.getVal()));
        DynamicObject[] prodPools = BusinessDataServiceHelper.load("pmm_prodpool", "goods", qFilter.toArray());
        if (prodPools.length == 0) {
            return;
        }
        for (DynamicObject prodPool : prodPools) {
            // Setting goods to null removes the product link while the pool itself stays.
            prodPool.set("goods", null);
        }
        // The changes are saved through SRMStoreDataTraceHelper instead of SaveServiceHelper.
        SRMStoreDataTraceHelper.saveStoreData(prodPools);
    }
}
