package kd.scm.malcore.service;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in of the mall's cart service: each line becomes a mal_cart record of the current user.
 */
public class MalShopCartMService {

    public void batchAddToCart(List<Map<String, Object>> lines) {
        for (Map<String, Object> line : lines) {
            DynamicObject cart = BusinessDataServiceHelper.newDynamicObject("mal_cart");
            cart.set("user", RequestContext.get().getCurrUserId());
            cart.set("goodsid", line.get("goodsId"));
            cart.set("qty", line.get("qty"));
            cart.set("goodsnumber", line.get("goodsNumber"));
            cart.set("platform", line.get("platform"));
            InMemoryStore.get().save(cart);
        }
    }
}
