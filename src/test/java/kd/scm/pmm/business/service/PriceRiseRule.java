/*
 * Test monitor rule that matches when the tax price is above any logged last price by more than
 * the threshold percent.
 */
package kd.scm.pmm.business.service;

import java.math.BigDecimal;
import java.util.Map;

import kd.sdk.scm.pmm.extpoint.IOperateMonitorRuleService;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceParam;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceResult;

/**
 * A monitor rule for the tests: the price rose by more than the threshold percent over a logged
 * last price.
 */
public class PriceRiseRule implements IOperateMonitorRuleService {

    @Override
    public MonitorRuleServiceResult isMatchMonitorRule(MonitorRuleServiceParam param, BigDecimal threshold) {
        MonitorRuleServiceResult result = new MonitorRuleServiceResult();
        for (Map<String, Object> log : param.getPriceLogList()) {
            BigDecimal last = (BigDecimal) log.get("lastprice");
            // The threshold is a percent: a last price of 10 and a threshold of 20 give 10 × 1.20
            // = 12.00, so a tax price of 12.01 matches and exactly 12 does not.
            BigDecimal limit = last.multiply(BigDecimal.ONE.add(threshold.movePointLeft(2)));
            result.setMatch(result.isMatch() || param.getTaxPrice().compareTo(limit) > 0);
        }
        return result;
    }
}
