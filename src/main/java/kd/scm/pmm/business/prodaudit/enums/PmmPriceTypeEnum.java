/*
 * Two price types, each pairing a stored code ("A" or "B") with a display name from ResManager in
 * scm-pmm-business. These are the codes held in PmmProdPool's priceType string.
 */
package kd.scm.pmm.business.prodaudit.enums;

import kd.bos.dataentity.resource.ResManager;

public enum PmmPriceTypeEnum {
    /**
     * Display names are loaded once, during enum class initialization, and kept in the final
     * field.
     */
    FIXED_PRICE("A", getMsgFixed()),
    LADDER_PRICE("B", getMsgLadder());

    private final String val;
    private final String name;

    PmmPriceTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    private static String getMsgLadder() {
        return ResManager.loadKDString("阶梯价", "PmmPriceTypeEnum_0", "scm-pmm-business");
    }

    private static String getMsgFixed() {
        return ResManager.loadKDString("固定价", "PmmPriceTypeEnum_1", "scm-pmm-business");
    }
}
