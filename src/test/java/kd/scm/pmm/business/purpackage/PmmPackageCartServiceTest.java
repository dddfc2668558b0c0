/*
 * Checks that PmmPackageCartServiceImpl.batchAddToCart writes one mal_cart record per usable DTO,
 * carrying goods id, quantity, goods number, the goods' platform and the current user, and writes
 * nothing for an empty list. Cart records are read directly from InMemoryStore.
 */
package kd.scm.pmm.business.purpackage;

import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.InMemoryStore;
import kd.bos.orm.query.QFilter;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.purpackage.service.impl.PmmPackageCartServiceImpl;
import kd.scm.pmm.business.purpackage.vo.PmmPackageAddCartItemDTO;

public class PmmPackageCartServiceTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    /**
     * The goods number is "N" followed by the id, so each cart line's goods number can be checked
     * against its goods.
     */
    private static PmmPackageAddCartItemDTO item(Long goodsId, String source, int qty) {
        PmmPackageAddCartItemDTO item = new PmmPackageAddCartItemDTO();
        item.setGoodsId(goodsId);
        item.setSource(source);
        item.setQty(new BigDecimal(qty));
        item.setGoodsNumber("N" + goodsId);
        return item;
    }

    private static List<DynamicObject> cart() {
        // An empty filter array loads every mal_cart record.
        return InMemoryStore.get().load("mal_cart", new QFilter[0]);
    }

    @Test
    public void batchAddToCartSendsOneLineWithItsPlatformPerUsableItem() {
        // Each cart line's expected platform equals the source of its goods record: "1" here, "2"
        // for the mall goods.
        long self = save("pmm_prodmanage", "number", "P1", "source", "1").getLong("id");
        long mall = save("pbd_mallgoods", "number", "M1", "source", "2").getLong("id");

        // The item with a null goods id and the one with a blank source are expected to produce no
        // line, which leaves two.
        new PmmPackageCartServiceImpl().batchAddToCart(Arrays.asList(item(self, "pmm_prodmanage", 2),
                item(mall, "pbd_mallgoods", 1), item(null, "pmm_prodmanage", 1), item(self, " ", 1)));

        List<DynamicObject> lines = cart();
        assertEquals(2, lines.size());
        assertEquals(self, lines.get(0).getLong("goodsid"));
        assertEquals(2, lines.get(0).getInt("qty"));
        assertEquals("N" + self, lines.get(0).getString("goodsnumber"));
        assertEquals("1", lines.get(0).getString("platform"));
        assertEquals("2", lines.get(1).getString("platform"));
        assertEquals(TestData.USER, lines.get(1).getLong("user"));

        // Clearing the store first means the empty-list call is judged on its own.
        InMemoryStore.get().clear();
        new PmmPackageCartServiceImpl().batchAddToCart(Collections.emptyList());
        assertEquals(0, cart().size());
    }
}
