/*
 * Holds one product's pool entry, grouping its identity, prices and tax, org and protocol
 * references, visibility, validity dates, order limits, labels, org ids and ladder prices. Its
 * only logic is the status check, which derives effective, ineffective or invalid by comparing
 * effectDate and invalidDate with today. The static form lets callers rate any date pair without
 * building a ProdPool. The list fields start as empty ArrayLists, and their getters return those
 * live lists, so callers can fill them in place.
 */
package kd.scm.pmm.business.model.prodpool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.malcore.enums.ProdEffectStatusEnum;

/**
 * 商品池：商品、价格、组织范围与协议信息
 */
public class ProdPool {

    private Long productId;
    private String name;
    private String platform;
    /**
     * price and taxPrice are stored separately; nothing here derives one from the other through
     * taxRate, so all three must be set together to stay consistent.
     */
    private BigDecimal price;
    private BigDecimal taxPrice;
    private BigDecimal taxRate;
    private Long taxRateID;
    private Long unit;
    private Long createOrgID;
    private Long auditOrgID;
    private Long purPlanId;
    private Long protocolId;
    private Long protocolEntryID;
    private String protocolStatus;
    private String centralPurType;
    /**
     * Written by both setGoodVisible and setIsGoodVisible and read by getIsGoodVisible. As a
     * primitive it is false until set.
     */
    private boolean goodVisible;
    private Date effectDate;
    private Date invalidDate;
    private String effectStatus;
    private Integer leadtime;
    private BigDecimal minOrderQty;
    /**
     * labelIds, orgIdList and ladderPrices start empty rather than null, so ids and tiers can be
     * added directly. Their setters replace the list with the one passed in, which may be null.
     */
    private List<Long> labelIds = new ArrayList<>();
    private List<Long> orgIdList = new ArrayList<>();
    private List<LadderPrice> ladderPrices = new ArrayList<>();

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public Long getTaxRateID() {
        return taxRateID;
    }

    public void setTaxRateID(Long taxRateID) {
        this.taxRateID = taxRateID;
    }

    public Long getUnit() {
        return unit;
    }

    public void setUnit(Long unit) {
        this.unit = unit;
    }

    public Long getCreateOrgID() {
        return createOrgID;
    }

    public void setCreateOrgID(Long createOrgID) {
        this.createOrgID = createOrgID;
    }

    public Long getAuditOrgID() {
        return auditOrgID;
    }

    public void setAuditOrgID(Long auditOrgID) {
        this.auditOrgID = auditOrgID;
    }

    public Long getPurPlanId() {
        return purPlanId;
    }

    public void setPurPlanId(Long purPlanId) {
        this.purPlanId = purPlanId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public Long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(Long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public String getCentralPurType() {
        return centralPurType;
    }

    public void setCentralPurType(String centralPurType) {
        this.centralPurType = centralPurType;
    }

    public void setGoodVisible(boolean goodVisible) {
        this.goodVisible = goodVisible;
    }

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

    public void setEffectStatus(String effectStatus) {
        this.effectStatus = effectStatus;
    }

    public Integer getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(Integer leadtime) {
        this.leadtime = leadtime;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public List<Long> getLabelIds() {
        return labelIds;
    }

    public void setLabelIds(List<Long> labelIds) {
        this.labelIds = labelIds;
    }

    public List<Long> getOrgIdList() {
        return orgIdList;
    }

    public void setOrgIdList(List<Long> orgIdList) {
        this.orgIdList = orgIdList;
    }

    public List<LadderPrice> getLadderPrices() {
        return ladderPrices;
    }

    public void setLadderPrices(List<LadderPrice> ladderPrices) {
        this.ladderPrices = ladderPrices;
    }

    /**
     * Reads the current effectDate and invalidDate fields on each call, so the answer can change
     * from one day to the next without any field changing.
     */
    public String getStatusByEffectDate() {
        return getStatusByEffectDate(effectDate, invalidDate);
    }

    /**
     * 按价格生效、失效日期计算状态：失效日期早于今天为已失效，生效日期晚于今天为未生效，否则为已生效。
     * 今天按天取，空日期不参与判断。
     */
    public static String getStatusByEffectDate(Date effectDate, Date invalidDate) {
        // Today's formatted string is parsed back with the pattern yyyy-MM-dd, so both checks
        // compare against a day rather than against the current moment.
        Date now = DateUtil.string2date(TimeServiceHelper.formatToday(), "yyyy-MM-dd");
        // Checked first, so a pool whose adjusted invalid date is before today reports INVALID
        // even when its effect date also lies in the future. A null invalidDate skips this check.
        if (invalidDate != null && DateUtil.formatEndDate(invalidDate).before(now)) {
            return ProdEffectStatusEnum.INVALID.getVal();
        }
        // Reached only when the pool is not invalid. after() is strict, so an adjusted effect date
        // equal to now falls through to EFFECTIVE.
        if (effectDate != null && DateUtil.formatStartDate(effectDate).after(now)) {
            return ProdEffectStatusEnum.INEFFECTIVE.getVal();
        }
        // Also the result when both dates are null: neither check runs, so a pool with no dates
        // counts as effective.
        return ProdEffectStatusEnum.EFFECTIVE.getVal();
    }

    public boolean getIsGoodVisible() {
        return goodVisible;
    }

    public void setIsGoodVisible(boolean goodVisible) {
        this.goodVisible = goodVisible;
    }
}
