/*
 * Declares the product-audit operations. It builds audit entities from product pool listing
 * changes or from a protocol, turns them into dynamic objects, confirms audits and keeps the
 * product pool in step. Audit entities can be loaded by ids, by query filters or from dynamic
 * objects, and confirmation accepts ids, dynamic objects or entities. Pool rows are keyed by
 * PmmProdPoolUniqueKey, so audit lines whose keys compare equal map to a single pool entry in
 * getCandidateUpsertProdPools.
 */
package kd.scm.pmm.business.prodaudit.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProdPoolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProtocolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditItemEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmQuickCreateGoodsResult;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolUniqueKey;

public interface PmmProdAuditService {


    /**
     * 根据上/下架商品生成商品审核单实体
     *
     * @param param
     * @return
     */
    PmmProdAuditEntity createProdAuditByProdPool(PmmCreateProdAuditByProdPoolParam param);


    /**
     * 根据协议生成商品审核单实体
     *
     * @param param
     * @return
     */
    PmmProdAuditEntity createProdAuditByProtocol(PmmCreateProdAuditByProtocolParam param);


    /**
     * 根据实体生成动态对象
     *
     * @param prodAuditEntity
     * @return
     */
    DynamicObject createProdAuditDyn(PmmProdAuditEntity prodAuditEntity);


    /**
     * The three auditCfm variants accept the same audits in different forms: raw ids, loaded
     * dynamic objects or already built entities.
     */
    void auditCfmByIds(List<Long> ids);

    void auditCfmByDyns(List<DynamicObject> dynamicObjects);

    void auditCfm(List<PmmProdAuditEntity> entityList);

    /**
     * 根据审核单获取待新增或更新的商品池
     *
     * @param prodAuditList
     */
    Map<PmmProdPoolUniqueKey, PmmProdPool> getCandidateUpsertProdPools(List<PmmProdAuditEntity> prodAuditList);


    /**
     * The three loaders return audit entities by id list, by ORM query filters or by converting
     * dynamic objects already in memory.
     */
    List<PmmProdAuditEntity> getPmmProdAuditEntityListByIds(List<Long> ids);

    List<PmmProdAuditEntity> getPmmProdAuditEntityListByFilters(List<QFilter> qFilters);

    List<PmmProdAuditEntity> getPmmProdAuditEntityListByDyns(List<DynamicObject> dynamicObjects);

    /**
     * 生成分组签名
     *
     * @param prodAuditItem
     * @return
     */
    PmmProdPoolUniqueKey getUniqueKey(PmmProdAuditItemEntity prodAuditItem);

    /**
     * The result maps protocol entry id to the created goods object, as in
     * PmmQuickCreateGoodsResult. The final on supplierOrgId has no effect on implementations or
     * callers.
     */
    PmmQuickCreateGoodsResult quickCreateGoods(List<PmmProdAuditItemEntity> entities, final Long supplierOrgId);

    /**
     * Pool updates on saving audit bills return nothing, so their effect shows only through data
     * changes or thrown exceptions.
     */
    void updateProdPoolBySaveProdAudit(List<PmmProdAuditEntity> prodAuditList);

    /**
     * Counterpart for when audit bills are deleted; it takes the same entity list as the save
     * variant.
     */
    void updateProdPoolByDeleteProdAudit(List<PmmProdAuditEntity> prodAuditList);
}
