/*
 * One goods line of a package add-to-cart Open API request: the goods id, source and quantity are
 * declared required, and the goods number is optional. The fixed serialVersionUID keeps the
 * serialized form compatible for as long as the fields stay unchanged.
 */
package kd.scm.pmm.business.purpackage.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * Open API item of a package cart request: one goods with its source and quantity.
 */
@ApiModel
public class PmmPackageAddCartItemDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The required flags are API metadata only; the class itself runs no checks, so a null id or a
     * quantity of zero or below passes through unchanged.
     */
    @ApiParam(value = "商品id", required = true)
    private Long goodsId;

    @ApiParam(value = "商品来源", required = true)
    private String source;

    @ApiParam(value = "数量", required = true)
    private BigDecimal qty;

    @ApiParam(value = "商品编码")
    private String goodsNumber;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }
}
