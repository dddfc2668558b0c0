/*
 * Header of one audit bill: its id and billNo, a bizType, person, curr, org, supplier, bizPartner
 * and protocol ids, a remark, and its list of PmmProdAuditItemEntity lines. Every id is a
 * primitive long, so an unset id reads as 0 and never as null; code that tests for a missing id
 * must compare with 0.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品审核单
 */
public class PmmProdAuditEntity {

    private long id;
    private String billNo;
    private String bizType;
    private long personId;
    private long curr;
    private long orgId;
    private long supplierId;
    private long bizPartnerId;
    /**
     * The header-level protocolId. Each item also carries its own protocolId and protocolEntryId,
     * and nothing in this class keeps them in step.
     */
    private long protocolId;
    private String remark;
    /**
     * Starts as an empty ArrayList, and the getter returns that live list, so items added through
     * it belong to this bill. setPmmProdAuditItemEntityList swaps in the given list, which may be
     * null.
     */
    private List<PmmProdAuditItemEntity> pmmProdAuditItemEntityList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getCurr() {
        return curr;
    }

    public void setCurr(long curr) {
        this.curr = curr;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<PmmProdAuditItemEntity> getPmmProdAuditItemEntityList() {
        return pmmProdAuditItemEntityList;
    }

    public void setPmmProdAuditItemEntityList(List<PmmProdAuditItemEntity> pmmProdAuditItemEntityList) {
        this.pmmProdAuditItemEntityList = pmmProdAuditItemEntityList;
    }
}
