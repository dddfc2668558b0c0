package kd.scm.malcore.enums;

/**
 * Stand-in of the mall core's price effect statuses (written to mallstatus too: EFFECTIVE is SOLD's value, INVALID is UNSOLD's).
 */
public enum ProdEffectStatusEnum {
    INEFFECTIVE("A"),
    EFFECTIVE("C"),
    INVALID("D");

    private final String val;

    ProdEffectStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
