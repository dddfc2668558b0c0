package kd.scm.malcore.enums;

/**
 * Stand-in of the mall core's region restrictions of a pool.
 */
public enum MalRegionRestriction {
    ALL_REGIONS("A"),
    ALLOW_REGIONS("B"),
    DISALLOW_REGIONS("C");

    private final String val;

    MalRegionRestriction(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
