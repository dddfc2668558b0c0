package kd.scm.pmm.business.service.impl;

import kd.scm.pmm.business.service.GoodsInventoryService;

/**
 * 商品库存服务实现
 */
public class GoodsInventoryServiceImpl implements GoodsInventoryService {
}
