package kd.scm.malcore.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;

/**
 * Stand-in of the mall core's pool lookup: fills each entry's sold pool for its goods and org.
 */
public class MalProdPoolUtil {

    public static List<MalProdPool> getProdPoolIdByGoodsIdAndDimensionsWithSoldStatus(List<MalProdPool> prodPools) {
        for (MalProdPool prodPool : prodPools) {
            QFilter filter = new QFilter("goods", "=", prodPool.getGoodsId())
                    .and("mallstatus", "=", MallStatusEnum.SOLD.getVal())
                    .and(new QFilter("isgoodvisible", "=", Boolean.TRUE).or(new QFilter("entryentity.orgname", "=", prodPool.getOrgId())));
            for (DynamicObject pool : InMemoryStore.get().load("pmm_prodpool", filter.toArray())) {
                prodPool.setProdPoolId(pool.getLong("id"));
                break;
            }
        }
        return prodPools;
    }
}
