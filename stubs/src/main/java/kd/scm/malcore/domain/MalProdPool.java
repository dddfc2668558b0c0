package kd.scm.malcore.domain;

import java.math.BigDecimal;

/**
 * Stand-in of the mall core's goods-in-pool dimensions: goods, org, address, quantity and the pool.
 */
public class MalProdPool {

    private Long goodsId;
    private long orgId;
    private Long address;
    private BigDecimal qty;
    private Long prodPoolId;

    public Long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Long goodsId) {
        this.goodsId = goodsId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Long getAddress() {
        return address;
    }

    public void setAddress(Long address) {
        this.address = address;
    }

    public BigDecimal getQty() {
        return qty;
    }

    public void setQty(BigDecimal qty) {
        this.qty = qty;
    }

    public Long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(Long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }
}
