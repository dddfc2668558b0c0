package kd.sdk.scm.pmm.extpoint;

import java.math.BigDecimal;

/**
 * Stand-in of the SDK's goods monitor rule extension point; adopters register their rules.
 */
public interface IOperateMonitorRuleService {

    MonitorRuleServiceResult isMatchMonitorRule(MonitorRuleServiceParam param, BigDecimal threshold);
}
