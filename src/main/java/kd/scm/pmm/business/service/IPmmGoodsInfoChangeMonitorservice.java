package kd.scm.pmm.business.service;

import java.util.List;

import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceParam;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceResult;

/**
 * 商品详情变更监控
 */
public interface IPmmGoodsInfoChangeMonitorservice {

    /**
     * 商品信息变更是否命中监控规则
     */
    List<MonitorRuleServiceResult> isMatchGoodsInfoChangeRule(MonitorRuleServiceParam param);
}
