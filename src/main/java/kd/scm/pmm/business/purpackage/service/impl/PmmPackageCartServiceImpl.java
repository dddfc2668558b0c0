/*
 * Adds package goods to the cart in one remote call. Items are first sorted into self and ec goods
 * ids by their source. Their goods records are then loaded to learn each item's platform. One
 * parameter map per item goes to the mal app's MalShopCartMService.batchAddToCart.
 */
package kd.scm.pmm.business.purpackage.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.scm.pmm.business.purpackage.service.PmmPackageCartService;
import kd.scm.pmm.business.purpackage.vo.PmmPackageAddCartItemDTO;
import kd.scm.pmm.common.util.PmmGoodsUtil;

/**
 * 套餐商品加购业务处理类
 */
public class PmmPackageCartServiceImpl implements PmmPackageCartService {

    private static final Log log = LogFactory.getLog(PmmPackageCartServiceImpl.class);

    @Override
    public void batchAddToCart(List<PmmPackageAddCartItemDTO> items) {
        // Null or empty input returns without making any call.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<Long> selfGoodsIds = new ArrayList<>();
        List<Long> ecGoodsIds = new ArrayList<>();
        for (PmmPackageAddCartItemDTO item : items) {
            Long goodsId = item.getGoodsId();
            if (goodsId == null) {
                continue;
            }
            String source = item.getSource();
            // Items with a blank source are logged and skipped here, then skipped again silently
            // in the second pass.
            if (StringUtils.isBlank(source)) {
                log.warn("商品[{}]的source字段为空，跳过加购", goodsId);
                continue;
            }
            // Only the literal source pmm_prodmanage counts as self goods; any other non-blank
            // source is treated as ec.
            if ("pmm_prodmanage".equals(source)) {
                selfGoodsIds.add(goodsId);
            } else {
                ecGoodsIds.add(goodsId);
            }
        }
        Map<Long, DynamicObject> goodsMap = PmmGoodsUtil.getGoodsDynMap(selfGoodsIds, ecGoodsIds);
        List<Map<String, Object>> malAddCartParams = new ArrayList<>(items.size());
        for (PmmPackageAddCartItemDTO item : items) {
            Long goodsId = item.getGoodsId();
            if (goodsId == null || StringUtils.isBlank(item.getSource())) {
                continue;
            }
            Map<String, Object> malAddCartParam = new HashMap<>();
            malAddCartParam.put("goodsId", goodsId);
            malAddCartParam.put("qty", item.getQty());
            malAddCartParam.put("goodsNumber", item.getGoodsNumber());
            // Goods missing from the loaded map are still sent, just without a platform entry.
            DynamicObject goodsDyn = goodsMap.get(goodsId);
            if (goodsDyn != null) {
                malAddCartParam.put("platform", goodsDyn.getString("platform"));
            }
            malAddCartParams.add(malAddCartParam);
        }
        // This runs even if every item was skipped, sending an empty list. Duplicate goods ids are
        // sent as separate entries.
        DispatchServiceHelper.invokeBizService("scm", "mal", "MalShopCartMService", "batchAddToCart",
                new Object[]{malAddCartParams});
    }
}
