/*
 * One price tier as four BigDecimal values: qtyfrom, qtyto, ladprice and taxRate. Nothing here
 * checks that qtyfrom is below qtyto or that tiers do not overlap, so that ordering must be kept
 * by whoever builds the list.
 */
package kd.scm.pmm.business.model.prodpool;

import java.math.BigDecimal;

/**
 * 阶梯价格：起订数量、截止数量（0 表示不封顶）、含税单价与税率
 */
public class LadderPrice {

    private BigDecimal qtyfrom;
    private BigDecimal qtyto;
    private BigDecimal ladprice;
    private BigDecimal taxRate;

    public BigDecimal getQtyfrom() {
        return qtyfrom;
    }

    public void setQtyfrom(BigDecimal qtyfrom) {
        this.qtyfrom = qtyfrom;
    }

    public BigDecimal getQtyto() {
        return qtyto;
    }

    public void setQtyto(BigDecimal qtyto) {
        this.qtyto = qtyto;
    }

    public BigDecimal getLadprice() {
        return ladprice;
    }

    public void setLadprice(BigDecimal ladprice) {
        this.ladprice = ladprice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
