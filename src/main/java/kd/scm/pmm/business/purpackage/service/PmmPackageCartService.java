/*
 * Contract for adding a batch of package goods items to the shopping cart.
 */
package kd.scm.pmm.business.purpackage.service;

import java.util.List;

import kd.scm.pmm.business.purpackage.vo.PmmPackageAddCartItemDTO;

/**
 * 套餐商品加购服务
 */
public interface PmmPackageCartService {

    void batchAddToCart(List<PmmPackageAddCartItemDTO> items);
}
