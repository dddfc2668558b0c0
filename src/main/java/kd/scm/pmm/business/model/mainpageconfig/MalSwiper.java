/*
 * Bundles a banner url, a list of SwiperSlide pages and one SwiperOption that sets autoplay and
 * delay. All three fields start null.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 轮播图
 */
public class MalSwiper {

    private String bannerUrl;
    /**
     * Despite the singular name, this is a List of SwiperSlide, stored and returned by reference.
     */
    private List<SwiperSlide> swiperSlide;
    private SwiperOption option;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public List<SwiperSlide> getSwiperSlide() {
        return swiperSlide;
    }

    public void setSwiperSlide(List<SwiperSlide> swiperSlide) {
        this.swiperSlide = swiperSlide;
    }

    public SwiperOption getOption() {
        return option;
    }

    public void setOption(SwiperOption option) {
        this.option = option;
    }
}
