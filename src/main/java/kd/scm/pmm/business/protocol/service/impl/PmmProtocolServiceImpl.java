/*
 * Turns protocol ids into full protocol objects with two bulk loads, and finds the goods a
 * protocol's supplier has for the protocol's materials. getProtocols loads the headers with their
 * using-org rows into an insertion-ordered map, then loads every line whose billid is in the same
 * id list and attaches each line to its header through that map, so headers must be mapped before
 * lines are read. getProtocolItem converts a single line, including its ladder prices and
 * purchasing orgs. getUploadGoodsInfoByProtocol expects a protocol whose lines are already filled,
 * as getProtocols returns it, and queries pmm_prodmanage by supplier and material.
 */
package kd.scm.pmm.business.protocol.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.prodpool.entity.PmmGoodsInfo;
import kd.scm.pmm.business.protocol.entity.PmmProtocolEntity;
import kd.scm.pmm.business.protocol.entity.PmmProtocolItemEntity;
import kd.scm.pmm.business.protocol.service.PmmProtocolService;

/**
 * 协议管理服务实现：协议表头取自 pmm_protocol，协议行取自 pmm_protocolentry
 */
public class PmmProtocolServiceImpl implements PmmProtocolService {

    /**
     * Returns one entry per loaded header; requested ids with no matching pmm_protocol row are
     * simply absent from the map.
     */
    @Override
    public Map<Long, PmmProtocolEntity> getProtocols(List<Long> protocolIds) {
        // The LinkedHashMap keeps the order in which the loader returned the headers, which may
        // differ from the order of protocolIds. An empty list returns at once without running
        // either query.
        Map<Long, PmmProtocolEntity> protocolMap = new LinkedHashMap<>(protocolIds.size());
        if (protocolIds.isEmpty()) {
            return protocolMap;
        }
        // The field list names useorgentry.useorg so the using-org rows arrive with the header;
        // reference fields are then read with an _id suffix, as in org_id.
        DynamicObject[] protocolDyns = BusinessDataServiceHelper.load("pmm_protocol",
                "id,billno,protocolstatus,org,bizpartner,partb,purmode,isgoodsvisible,isdifferentarea,effectdate,invaliddate,useorgentry.useorg",
                new QFilter[]{new QFilter("id", "in", protocolIds)});
        for (DynamicObject protocolDyn : protocolDyns) {
            PmmProtocolEntity protocol = new PmmProtocolEntity();
            protocol.setId(protocolDyn.getLong("id"));
            protocol.setBillNo(protocolDyn.getString("billno"));
            protocol.setProtocolStatus(protocolDyn.getString("protocolstatus"));
            protocol.setOrgId(protocolDyn.getLong("org_id"));
            protocol.setBizPartnerId(protocolDyn.getLong("bizpartner_id"));
            protocol.setPartbId(protocolDyn.getLong("partb_id"));
            protocol.setPurMode(protocolDyn.getString("purmode"));
            protocol.setGoodsVisible(protocolDyn.getBoolean("isgoodsvisible"));
            protocol.setDifferentArea(protocolDyn.getBoolean("isdifferentarea"));
            protocol.setEffectdate(protocolDyn.getDate("effectdate"));
            protocol.setInvaliddate(protocolDyn.getDate("invaliddate"));
            // Appends one id per using-org row into the list the entity already holds, in row
            // order and keeping duplicates.
            for (DynamicObject useOrgEntry : protocolDyn.getDynamicObjectCollection("useorgentry")) {
                protocol.getOrgIds().add(useOrgEntry.getLong("useorg_id"));
            }
            protocolMap.put(protocol.getId(), protocol);
        }
        // A single query covers the lines of all requested protocols, instead of one query per
        // protocol.
        DynamicObject[] entryDyns = BusinessDataServiceHelper.load("pmm_protocolentry",
                "id,billid,purplanid,material,auxpty,pricetype,price,taxprice,taxrateid,taxrate,leadtime,minorderqty,minpackageqty,"
                        + "priceeffectdate,priceinvaliddate,ladderentry.qtyfrom,ladderentry.qtyto,ladderentry.ladprice,purorgentry.purorg",
                new QFilter[]{new QFilter("billid", "in", protocolIds)});
        for (DynamicObject entryDyn : entryDyns) {
            // billid_id links a line to its header; a line whose header is not in the map is
            // skipped silently rather than raising an error.
            PmmProtocolEntity protocol = protocolMap.get(entryDyn.getLong("billid_id"));
            if (protocol != null) {
                protocol.getPmmProtocolItemEntityList().add(getProtocolItem(entryDyn));
            }
        }
        return protocolMap;
    }

    /**
     * Copies one line's fields; the ladderentry and purorgentry sub-rows can be walked here only
     * because the caller's field list named their fields.
     */
    private PmmProtocolItemEntity getProtocolItem(DynamicObject entryDyn) {
        PmmProtocolItemEntity item = new PmmProtocolItemEntity();
        item.setProtocolEntryID(entryDyn.getLong("id"));
        item.setPurPlanId(entryDyn.getLong("purplanid"));
        item.setMaterialId(entryDyn.getLong("material_id"));
        item.setAuxptyId(entryDyn.getLong("auxpty_id"));
        item.setPriceType(entryDyn.getString("pricetype"));
        item.setPrice(entryDyn.getBigDecimal("price"));
        item.setTaxPrice(entryDyn.getBigDecimal("taxprice"));
        item.setTaxRateId(entryDyn.getLong("taxrateid_id"));
        item.setTaxRate(entryDyn.getBigDecimal("taxrate"));
        item.setLeadtime(entryDyn.getInt("leadtime"));
        item.setMinOrderQty(entryDyn.getBigDecimal("minorderqty"));
        item.setMinPackageQty(entryDyn.getInt("minpackageqty"));
        item.setPriceEffectDate(entryDyn.getDate("priceeffectdate"));
        item.setPriceInvalidDate(entryDyn.getDate("priceinvaliddate"));
        for (DynamicObject ladderDyn : entryDyn.getDynamicObjectCollection("ladderentry")) {
            LadderPrice ladderPrice = new LadderPrice();
            ladderPrice.setQtyfrom(ladderDyn.getBigDecimal("qtyfrom"));
            ladderPrice.setQtyto(ladderDyn.getBigDecimal("qtyto"));
            ladderPrice.setLadprice(ladderDyn.getBigDecimal("ladprice"));
            // The ladder query carries no tax rate of its own, so every ladder price inherits the
            // line's rate; if that rate is null, every ladder price gets null.
            ladderPrice.setTaxRate(item.getTaxRate());
            item.getLadderPriceList().add(ladderPrice);
        }
        for (DynamicObject purOrgDyn : entryDyn.getDynamicObjectCollection("purorgentry")) {
            item.getPurOrgIds().add(purOrgDyn.getLong("purorg_id"));
        }
        return item;
    }

    /**
     * Returns the supplier's goods keyed by material id; materials with no matching goods are
     * absent from the map.
     */
    @Override
    public Map<Long, PmmGoodsInfo> getUploadGoodsInfoByProtocol(PmmProtocolEntity pmmProtocolEntity) {
        Map<Long, PmmGoodsInfo> goodsInfoMap = new HashMap<>(16);
        // Material ids are gathered in line order; duplicates stay in the list and only repeat
        // values inside the in filter.
        List<Long> materialIds = new ArrayList<>(pmmProtocolEntity.getPmmProtocolItemEntityList().size());
        for (PmmProtocolItemEntity item : pmmProtocolEntity.getPmmProtocolItemEntityList()) {
            materialIds.add(item.getMaterialId());
        }
        // A protocol with no lines has no materials to match, so an empty map is returned without
        // querying.
        if (materialIds.isEmpty()) {
            return goodsInfoMap;
        }
        // The supplier is matched against the protocol's partb id, not its bizpartner id.
        QFilter goodsFilter = new QFilter("supplier", "=", pmmProtocolEntity.getPartbId()).and("materiel", "in", materialIds);
        DynamicObject[] goodsDyns = BusinessDataServiceHelper.load("pmm_prodmanage",
                "id,number,name,barcode,category,supplier,unit,shopprice,price,taxprice,taxrate,taxrateid,materiel", goodsFilter.toArray());
        for (DynamicObject goodsDyn : goodsDyns) {
            PmmGoodsInfo goodsInfo = new PmmGoodsInfo();
            goodsInfo.setGoodsId(goodsDyn.getLong("id"));
            goodsInfo.setGoodsNumber(goodsDyn.getString("number"));
            goodsInfo.setGoodsName(goodsDyn.getString("name"));
            goodsInfo.setBarcode(goodsDyn.getString("barcode"));
            goodsInfo.setClassId(goodsDyn.getLong("category_id"));
            goodsInfo.setSupplierId(goodsDyn.getLong("supplier_id"));
            goodsInfo.setUnitId(goodsDyn.getLong("unit_id"));
            goodsInfo.setShopPrice(goodsDyn.getBigDecimal("shopprice"));
            goodsInfo.setPrice(goodsDyn.getBigDecimal("price"));
            goodsInfo.setTaxPrice(goodsDyn.getBigDecimal("taxprice"));
            goodsInfo.setTaxRate(goodsDyn.getBigDecimal("taxrate"));
            goodsInfo.setTaxRateId(goodsDyn.getLong("taxrateid_id"));
            // Keyed by material id, so if the supplier has several goods on one material, the last
            // one loaded replaces the earlier ones; for example, two goods on material 100 leave
            // only the second.
            goodsInfoMap.put(goodsDyn.getLong("materiel_id"), goodsInfo);
        }
        return goodsInfoMap;
    }
}
