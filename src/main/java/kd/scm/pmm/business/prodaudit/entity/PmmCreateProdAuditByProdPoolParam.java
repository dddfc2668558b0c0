/*
 * Input holding a bizType string and a list of prod pool ids. prodPoolIds starts as an empty list,
 * so callers can add ids without a null check, and the getter returns that live list.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据商品池生成商品审核单的参数
 */
public class PmmCreateProdAuditByProdPoolParam {

    private String bizType;
    private List<Long> prodPoolIds = new ArrayList<>();

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public List<Long> getProdPoolIds() {
        return prodPoolIds;
    }

    public void setProdPoolIds(List<Long> prodPoolIds) {
        this.prodPoolIds = prodPoolIds;
    }
}
