package kd.scm.common.enums;

/**
 * Stand-in of the bill statuses: saved A, submitted B, audited C.
 */
public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String val;

    BillStatusEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
