/*
 * Holds one protocol line's details for a product pool: entry id, protocol id and bill number,
 * material, auxptyId, status, and its effective and invalid dates. Every member is a plain getter
 * or setter with no checks.
 */
package kd.scm.pmm.business.prodpool.entity;

import java.util.Date;

public class PmmProtocolItemInfo {

    /**
     * Set to 0 explicitly, the same as the default for an unset long. The getter and setter spell
     * it ProtocolEntryID, unlike protocolId.
     */
    private long protocolEntryID = 0;
    private long protocolId; //合同id
    private String protocolBillNo; //合同单号
    private long materialId;
    /**
     * Free-form String. No status values are checked here.
     */
    private String protocolStatus;
    private long auxptyId;

    /**
     * Dates are mutable java.util.Date objects, and the getters return the stored reference, so a
     * caller changing the returned date changes this record.
     */
    private Date effectDate;//生效日期

    /**
     * May stay null when no invalid date is set.
     */
    private Date invalidDate;//失效日期

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public String getProtocolBillNo() {
        return protocolBillNo;
    }

    public void setProtocolBillNo(String protocolBillNo) {
        this.protocolBillNo = protocolBillNo;
    }

    public long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }
}
