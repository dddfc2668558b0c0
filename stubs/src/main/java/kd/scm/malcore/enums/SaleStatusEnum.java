package kd.scm.malcore.enums;

/**
 * Stand-in of the mall core's sale statuses.
 */
public enum SaleStatusEnum {
    SALE("A"),
    HIDE("B");

    private final String val;

    SaleStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
