package kd.scm.pmm.business.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pmm.business.model.prodpool.ProdPool;

/**
 * 商品池命令相关服务
 */
public interface ProdPoolCommandService {

    /**
     * 商品审核回调更新商品池
     */
    void prodAuditCfm(List<Long> prodAuditIds);

    /**
     * 通过协议单明细创建的商品池处理
     */
    List<DynamicObject> addNewProdPoolByProtocol(Set<ProdPool> prodPools);

    /**
     * 无协议单商品池处理
     */
    List<DynamicObject> addNoProtocolProdPool(Set<Long> productIds);

    /**
     * 审核商品池单
     */
    List<Object> auditProdPool(List<DynamicObject> newProdPoolDynList);

    /**
     * 删除商品池关联的商品档案
     */
    void deleteProdPoolRelation(Set<Long> productIds);
}
