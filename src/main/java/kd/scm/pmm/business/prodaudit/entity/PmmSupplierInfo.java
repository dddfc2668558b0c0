/*
 * Plain holder for three supplier-related ids: its own id, a business partner id and a creating
 * org id. Each is a primitive long, so any id not set reads as 0.
 */
package kd.scm.pmm.business.prodaudit.entity;

public class PmmSupplierInfo {
    private long id;

    private long bizPartnerId;

    private long createOrgId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(long createOrgId) {
        this.createOrgId = createOrgId;
    }
}
