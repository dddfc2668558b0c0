package kd.scm.pmm.business.service;

/**
 * 商品库存服务
 */
public interface GoodsInventoryService {
}
