package kd.sdk.scm.pmm.extpoint;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the SDK's monitor rule input: the goods, its pool and price, and its price logs.
 */
public class MonitorRuleServiceParam {

    private long goodsId;
    private long goodsPoolId;
    private String platform;
    private BigDecimal taxPrice;
    private List<Map<String, Object>> priceLogList;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getGoodsPoolId() {
        return goodsPoolId;
    }

    public void setGoodsPoolId(long goodsPoolId) {
        this.goodsPoolId = goodsPoolId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public List<Map<String, Object>> getPriceLogList() {
        return priceLogList;
    }

    public void setPriceLogList(List<Map<String, Object>> priceLogList) {
        this.priceLogList = priceLogList;
    }
}
