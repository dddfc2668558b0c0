/*
 * Holds autoplay as a primitive boolean that defaults to false and delay as an int that defaults
 * to 0. Nothing here fixes the unit of delay.
 */
package kd.scm.pmm.business.model.mainpageconfig;

/**
 * 轮播选项
 */
public class SwiperOption {

    private boolean autoplay;
    private int delay;

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
