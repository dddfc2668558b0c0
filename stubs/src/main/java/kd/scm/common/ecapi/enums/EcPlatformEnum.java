package kd.scm.common.ecapi.enums;

/**
 * Stand-in of the mall platforms; "1" is the self platform.
 */
public enum EcPlatformEnum {
    ECPLATFORM_SELF("1");

    private final String val;

    EcPlatformEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
