/*
 * Checks how isMatchGoodsInfoChangeRule picks price monitor rows from a pmm_samegoodsrule record
 * when one goods changes price in one pool. setUp saves the goods, its pool, a goods doc with
 * classid 501, one price log, a monitor rule and two pmm_prodobtain schemes. holding matches
 * classid 501 and therefore the goods; other matches 502 and does not. Each test saves a record
 * from ruleRecord, adds monitor rows and calls check.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.row;
import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.service.impl.PmmGoodsInfoChangeMonitorserviceImpl;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceParam;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceResult;

public class PmmGoodsInfoChangeMonitorServiceTest {

    private final IPmmGoodsInfoChangeMonitorservice service = new PmmGoodsInfoChangeMonitorserviceImpl();
    private long goods;
    private long pool;
    private long rule;
    private long holding;
    private long other;

    @Before
    public void setUp() {
        TestData.reset();
        goods = save("pmm_prodmanage", "name", "Pen").getLong("id");
        pool = save("pmm_prodpool", "goods", goods).getLong("id");
        save("mal_goodsdoc", "goodsid", goods, "name", "Pen", "classid", 501L);
        save("pmm_newpricelog", "goods", goods, "goodspool", pool, "lastprice", 10, "taxprice", 15);
        rule = save("pmm_monitorrule", "number", "PRICE_RISE", "thresholdtype", "2").getLong("id");
        holding = scheme("classid", 501L);
        other = scheme("classid", 502L);
    }

    /**
     * Saves a pmm_prodobtain scheme with one condition row, field = keyword, storing the keyword
     * in its string form.
     */
    private static long scheme(String field, Object keyword) {
        DynamicObject obtain = TestData.create("pmm_prodobtain");
        row(obtain, "entryentity", "fieldname", field, "compare", "=", "keywords", String.valueOf(keyword));
        return save(obtain).getLong("id");
    }

    /**
     * Every call uses the same fixed id. isgoodsmonitor switches monitoring on, isdim selects the
     * multi-dimension rows, and priceproductobtain names the single-dimension scheme.
     */
    private DynamicObject ruleRecord(boolean monitor, boolean multi, long singleScheme) {
        return TestData.create("pmm_samegoodsrule", "id", 1893437194405041152L, "isgoodsmonitor", monitor, "isdim", multi,
                "priceproductobtain", singleScheme, "ispricesameprice", true);
    }

    /**
     * Checks a tax price of 12 on platform "1"; each call must also leave exactly one price log,
     * the one saved in setUp, on the param.
     */
    private List<MonitorRuleServiceResult> check() {
        MonitorRuleServiceParam param = new MonitorRuleServiceParam();
        param.setGoodsId(goods);
        param.setGoodsPoolId(pool);
        param.setPlatform("1");
        param.setTaxPrice(new BigDecimal("12"));
        List<MonitorRuleServiceResult> results = service.isMatchGoodsInfoChangeRule(param);
        assertEquals(1, param.getPriceLogList().size());
        return results;
    }

    @Test
    public void singleDimensionChecksThePriceBandsOfGoodsOutsideItsScheme() {
        DynamicObject record = ruleRecord(true, false, other);
        // Three bands: 10 to 20 at 10% with control type "2" and auto down, 20 to 0 at 1%, and 10
        // to 0 at 50%. Only the first is expected in the result.
        row(record, "pricemonitorentry", "monitorpricerule", rule, "monitorstartprice", 10, "monitorendprice", 20,
                "monitorsamethreshold", "10%", "monitorcontroltype", "2", "monitorissameautodown", true);
        row(record, "pricemonitorentry", "monitorpricerule", rule, "monitorstartprice", 20, "monitorendprice", 0,
                "monitorsamethreshold", "1%", "monitorcontroltype", "1");
        row(record, "pricemonitorentry", "monitorpricerule", rule, "monitorstartprice", 10, "monitorendprice", 0,
                "monitorsamethreshold", "50%", "monitorcontroltype", "1");
        save(record);

        List<MonitorRuleServiceResult> results = check();

        assertEquals(1, results.size());
        assertEquals("10%", results.get(0).getThreshold());
        assertEquals(rule, results.get(0).getRuleId());
        assertEquals("2", results.get(0).getBizOperate());
        assertTrue(results.get(0).getIsAutoDown());
        // With the scheme switched to holding, which matches the goods, nothing is returned;
        // switching monitoring off while using other also returns nothing.
        save(TestData.with(record, "priceproductobtain", holding));
        assertTrue(check().isEmpty());
        save(TestData.with(record, "isgoodsmonitor", false, "priceproductobtain", other));
        assertTrue(check().isEmpty());
    }

    @Test
    public void multiDimensionTakesTheFirstMatchByControlTypePriority() {
        DynamicObject record = ruleRecord(true, true, 0L);
        // holding and the Pen name scheme both match the goods and other does not. The matching
        // rows have control types "1" and "2", and the "2" row at 5% is chosen even though it is
        // listed last.
        row(record, "dimensionentry", "dimension", holding, "muldimcontroltype", "1", "muldimthreshold", "10%", "muldimrule", rule);
        row(record, "dimensionentry", "dimension", other, "muldimcontroltype", "2", "muldimautodown", true,
                "muldimthreshold", "10%", "muldimrule", rule);
        row(record, "dimensionentry", "dimension", scheme("name", "Pen"), "muldimcontroltype", "2", "muldimthreshold", "5%",
                "muldimrule", rule);
        save(record);

        List<MonitorRuleServiceResult> results = check();

        assertEquals(1, results.size());
        assertEquals("5%", results.get(0).getThreshold());
        assertEquals("2", results.get(0).getBizOperate());
    }
}
