/*
 * Holds one purchase protocol in the form that PmmProtocolServiceImpl.getProtocols builds: header
 * fields from pmm_protocol, the ids of the organizations using it, and its lines. The service
 * fills the header first and appends an org id for each useorgentry row, then attaches lines in a
 * second pass that looks the protocol up by id. Both lists therefore grow through their getters
 * instead of being replaced. No state, status or date rule is checked here.
 */
package kd.scm.pmm.business.protocol.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采购协议：表头、使用组织与协议行
 */
public class PmmProtocolEntity {

    /**
     * id is the key the loader uses to attach lines, so a line whose bill id matches no loaded
     * header never reaches this object.
     */
    private long id;
    private String billNo;
    private String protocolStatus;
    /**
     * orgId, bizPartnerId and partbId are read from reference fields with an _id suffix, so they
     * hold referenced record ids; partbId is also the supplier filter when the service looks up
     * uploaded goods.
     */
    private long orgId;
    private long bizPartnerId;
    private long partbId;
    private String purMode;
    private boolean goodsVisible;
    private boolean differentArea;
    /**
     * Both dates are stored exactly as loaded, with no check that effectdate comes before
     * invaliddate.
     */
    private Date effectdate;
    private Date invaliddate;
    /**
     * Both lists start empty rather than null, so loaders can add to them directly; the getters
     * return the live list, and the setters replace the reference.
     */
    private List<Long> orgIds = new ArrayList<>();
    private List<PmmProtocolItemEntity> pmmProtocolItemEntityList = new ArrayList<>();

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

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public long getPartbId() {
        return partbId;
    }

    public void setPartbId(long partbId) {
        this.partbId = partbId;
    }

    public String getPurMode() {
        return purMode;
    }

    public void setPurMode(String purMode) {
        this.purMode = purMode;
    }

    public boolean isGoodsVisible() {
        return goodsVisible;
    }

    public void setGoodsVisible(boolean goodsVisible) {
        this.goodsVisible = goodsVisible;
    }

    public boolean isDifferentArea() {
        return differentArea;
    }

    public void setDifferentArea(boolean differentArea) {
        this.differentArea = differentArea;
    }

    public Date getEffectdate() {
        return effectdate;
    }

    public void setEffectdate(Date effectdate) {
        this.effectdate = effectdate;
    }

    public Date getInvaliddate() {
        return invaliddate;
    }

    public void setInvaliddate(Date invaliddate) {
        this.invaliddate = invaliddate;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public List<PmmProtocolItemEntity> getPmmProtocolItemEntityList() {
        return pmmProtocolItemEntityList;
    }

    public void setPmmProtocolItemEntityList(List<PmmProtocolItemEntity> pmmProtocolItemEntityList) {
        this.pmmProtocolItemEntityList = pmmProtocolItemEntityList;
    }
}
