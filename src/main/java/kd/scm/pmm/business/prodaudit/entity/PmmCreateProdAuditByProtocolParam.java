/*
 * Same shape as the prod pool variant but carrying protocol ids: a bizType plus a list that starts
 * empty and is returned live, so ids added through the getter stay in this object.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据协议生成商品审核单的参数
 */
public class PmmCreateProdAuditByProtocolParam {

    private String bizType;
    private List<Long> protocolIds = new ArrayList<>();

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public List<Long> getProtocolIds() {
        return protocolIds;
    }

    public void setProtocolIds(List<Long> protocolIds) {
        this.protocolIds = protocolIds;
    }
}
