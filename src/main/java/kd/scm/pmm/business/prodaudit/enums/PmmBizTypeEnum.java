/*
 * Two business types, each pairing a stored code ("1" or "2") with a display name. The name comes
 * from ResManager in the scm-pmm-business resource under its own key, with Chinese default text.
 */
package kd.scm.pmm.business.prodaudit.enums;

import kd.bos.dataentity.resource.ResManager;

public enum PmmBizTypeEnum {
    /**
     * The name helpers run while the enum class initializes, so each text is fetched once and kept
     * in the final field.
     */
    UPLOAD("1", getMsgUpload()),
    DOWNLOAD("2", getMsgDownload());

    private final String val;
    private final String name;

    PmmBizTypeEnum(String val, String name) {
        this.val = val;
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public String getName() {
        return name;
    }

    private static String getMsgDownload() {
        return ResManager.loadKDString("下架", "PmmBizTypeEnum_0", "scm-pmm-business");
    }

    private static String getMsgUpload() {
        return ResManager.loadKDString("上架", "PmmBizTypeEnum_1", "scm-pmm-business");
    }
}
