/*
 * Pairs a list of Link objects with a single Enterprise record. Both start null, and the getters
 * hand back the stored references unchanged.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 页脚：友情链接与企业信息
 */
public class BottomBox {

    private List<Link> link;
    private Enterprise enterprise;

    public List<Link> getLink() {
        return link;
    }

    public void setLink(List<Link> link) {
        this.link = link;
    }

    public Enterprise getEnterprise() {
        return enterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        this.enterprise = enterprise;
    }
}
