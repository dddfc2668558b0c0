/*
 * Pairs a total count with a list of CardBody objects. The total is set on its own and is not
 * derived from the list's size.
 */
package kd.scm.pmm.business.model.mainpageconfig;

import java.util.List;

/**
 * 楼层：总数与本页卡片
 */
public class Floors {

    private int total;
    private List<CardBody> cardBodies;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<CardBody> getCardBodies() {
        return cardBodies;
    }

    public void setCardBodies(List<CardBody> cardBodies) {
        this.cardBodies = cardBodies;
    }
}
