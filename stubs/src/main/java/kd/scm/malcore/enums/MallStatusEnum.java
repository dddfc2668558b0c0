package kd.scm.malcore.enums;

/**
 * Stand-in of the mall core's mall statuses.
 */
public enum MallStatusEnum {
    BACKMODIFY("B"),
    SOLD("C"),
    UNSOLD("D");

    private final String val;

    MallStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
