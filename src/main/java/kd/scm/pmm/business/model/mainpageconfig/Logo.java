/*
 * Holds two image locations as plain strings, the logo image url and the browser icon url, with no
 * validation.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 门户 Logo
 */
public class Logo {

    private String imgUrl;
    private String browserIconUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBrowserIconUrl() {
        return browserIconUrl;
    }

    public void setBrowserIconUrl(String browserIconUrl) {
        this.browserIconUrl = browserIconUrl;
    }
}
