/*
 * Wraps a single introduce string for the footer's enterprise block; null until set.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 企业信息
 */
public class Enterprise {

    private String introduce;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }
}
