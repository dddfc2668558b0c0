package kd.scm.pmm.business.protocol.service;

import java.util.List;
import java.util.Map;

import kd.scm.pmm.business.prodpool.entity.PmmGoodsInfo;
import kd.scm.pmm.business.protocol.entity.PmmProtocolEntity;

/**
 * 协议管理服务
 */
public interface PmmProtocolService {

    /**
     * 根据协议id获取协议（含协议行、阶梯价、使用组织与采购组织）
     *
     * @return 协议id与协议的映射
     */
    Map<Long, PmmProtocolEntity> getProtocols(List<Long> protocolIds);

    /**
     * 获取协议供应商在协议物料上的商品
     *
     * @return 物料id与商品信息的映射
     */
    Map<Long, PmmGoodsInfo> getUploadGoodsInfoByProtocol(PmmProtocolEntity pmmProtocolEntity);
}
