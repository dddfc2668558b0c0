package kd.sdk.scm.pmm.extpoint;

/**
 * Stand-in of the SDK's monitor rule outcome.
 */
public class MonitorRuleServiceResult {

    private boolean match;
    private String threshold;
    private long ruleId;
    private String bizOperate;
    private boolean isAutoDown;
    private String thresholdType;

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public String getBizOperate() {
        return bizOperate;
    }

    public void setBizOperate(String bizOperate) {
        this.bizOperate = bizOperate;
    }

    public boolean getIsAutoDown() {
        return isAutoDown;
    }

    public void setIsAutoDown(boolean isAutoDown) {
        this.isAutoDown = isAutoDown;
    }

    public void setThresholdType(String thresholdType) {
        this.thresholdType = thresholdType;
    }
}
