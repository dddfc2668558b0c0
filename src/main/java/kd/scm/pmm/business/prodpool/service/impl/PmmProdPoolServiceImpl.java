/*
 * Turns product-pool price records into PmmProdPool objects and checks groups of them for
 * overlapping prices. Records come either from a query on the pmm_prodpool entity, whose joined
 * rows are merged back into one object per pool id, or from DynamicObjects that are already
 * loaded. addPmmPoolRegionInfo fills region long numbers in place; those numbers are needed before
 * the region-row comparison inside check. check over a list compares each pool with the pools
 * after it. The pairwise check narrows step by step: same goods and protocol rule, then
 * overlapping effective dates, then org scope, then regions. The class keeps no state between
 * calls.
 */
package kd.scm.pmm.business.prodpool.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.prodpool.entity.PmmGoodsInfo;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolCheckResult;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolRegion;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolUniqueKey;
import kd.scm.pmm.business.prodpool.entity.PmmProtocolItemInfo;
import kd.scm.pmm.business.prodpool.service.PmmProdPoolService;

/**
 * @Description 平台管理-商品池 业务逻辑处理实现类
 */
public class PmmProdPoolServiceImpl implements PmmProdPoolService {

	@Override
	public  List<PmmProdPool> getProdPools(List<Long> prodPoolIds) {
		QFilter filter = new QFilter("id", "in", prodPoolIds);
		return getProdPoolsByFilters(Collections.singletonList(filter));
	}

	@Override
	public  List<PmmProdPool> getProdPoolsByFilters(List<QFilter> qFilters) {
		// A LinkedHashMap keyed by pool id keeps pools in first-seen row order. Because the query
		// reads several entry collections, one pool can come back on many rows, and those rows are
		// merged into a single object here.
		Map<Long, PmmProdPool> pmmProdPoolMap = new LinkedHashMap<>(64);
		String selectFields = getSelectFields();
		// 价格阶梯去重，用于计算阶梯价格
		Map<Long, Set<BigDecimal>> poolId2QtyFromSetMap = new HashMap<>(64);
		// The request trace id is used as the query's algo key, and try-with-resources closes the
		// DataSet even when mapping a row throws.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_prodpool", selectFields,
				qFilters.toArray(new QFilter[0]), null)) {
			for (Row row : dataSet) {
				// A pool seen on an earlier row is reused, so its lists keep growing. A new
				// instance only reaches the map through the put at the end of this loop body.
				PmmProdPool pmmProdPool = pmmProdPoolMap.getOrDefault(row.getLong("id"), new PmmProdPool());
				pmmProdPool.setProdPoolId(row.getLong("id"));
				pmmProdPool.setProductId(row.getLong("goods.id"));
				//商品列表信息
				PmmGoodsInfo pmmGoodsInfo = new PmmGoodsInfo();
				// A row with goods id 0 is skipped before the put, so a pool whose rows all have
				// goods id 0 never appears in the result.
				if(row.getLong("goods.id") == 0){
					continue;
				}
				pmmGoodsInfo.setGoodsId(row.getLong("goods.id"));
				pmmGoodsInfo.setGoodsNumber(row.getString("goods.number"));
				pmmGoodsInfo.setGoodsName(row.getString("goods.name"));
				pmmGoodsInfo.setBarcode(row.getString("goods.barcode"));
				pmmGoodsInfo.setClassId(row.getLong("goods.category.id"));

				Long supplierId = row.getLong("goods.supplier.id");
				pmmGoodsInfo.setSupplierId(supplierId == null ? 0L : supplierId);
				pmmGoodsInfo.setUnitId(row.getLong("goods.unit.id"));
				pmmGoodsInfo.setShopPrice(row.getBigDecimal("goods.shopprice"));
				// Header values are set again on every row of the same pool, and the last row's
				// values are the ones that remain.
				pmmProdPool.setPmmGoodsInfo(pmmGoodsInfo);
				//通用字段，价格管控范围信息
				pmmProdPool.setAuditOrgID(row.getLong("auditorg.id"));
				pmmProdPool.setCentralPurType(row.getString("centralpurtype"));
				pmmProdPool.setCreateOrgID(row.getLong("createorg.id"));
				pmmProdPool.setEffectDate(row.getDate("priceeffectdate"));
				pmmProdPool.setInvalidDate(row.getDate("priceinvaliddate"));
				pmmProdPool.setEffectStatus(row.getString("effectstatus"));
				pmmProdPool.setGoodVisible(row.getBoolean("isgoodvisible"));
				// Labels are checked with contains because the same label repeats on every
				// combination of the other entry rows.
				if(!pmmProdPool.getLabelIds().contains(row.getLong("prodlabel.fbasedataid.id"))){
					pmmProdPool.getLabelIds().add(row.getLong("prodlabel.fbasedataid.id"));
				}
				pmmProdPool.setLeadtime(row.getInteger("leadtime"));
				pmmProdPool.setMinOrderQty(row.getBigDecimal("minorderqty"));
				pmmProdPool.setMinPackageQty(row.getInteger("minpackageqty"));
				BigDecimal qtyFrom = row.getBigDecimal("priceentry.qtyfrom");
				// Ladder rows are deduplicated per pool by qtyfrom. For example, price steps from
				// 1 and from 10, repeated across three org rows, give two LadderPrice entries, not
				// six.
				Set<BigDecimal> qtyFromSet = poolId2QtyFromSetMap.computeIfAbsent(pmmProdPool.getProdPoolId(), poolId -> new HashSet<>());
				if (qtyFrom != null && qtyFromSet.add(qtyFrom)) {
					LadderPrice ladderPrice = new LadderPrice();
					ladderPrice.setQtyfrom(qtyFrom);
					ladderPrice.setQtyto(row.getBigDecimal("priceentry.qtyto"));
					ladderPrice.setLadprice(row.getBigDecimal("priceentry.ladprice"));
					ladderPrice.setTaxRate(row.getBigDecimal("taxrateid.taxrate"));
					// A range is kept only when qtyto is zero or greater than qtyfrom: 10 to 0 is
					// kept, 10 to 20 is kept, 10 to 5 is dropped. Its qtyfrom was already added to
					// the set, so a dropped range is not tried again on later rows.
					if (BigDecimal.ZERO.compareTo(ladderPrice.getQtyto()) == 0 || ladderPrice.getQtyto().compareTo(ladderPrice.getQtyfrom()) > 0) {
						pmmProdPool.getLadderPrices().add(ladderPrice);
					}
				}
				Long orgId = row.getLong("entryentity.orgname.id");
				// Null and zero org ids are ignored, and repeats from the join are dropped.
				if(orgId != null && orgId != 0L && !pmmProdPool.getOrgIdList().contains(orgId)){
					pmmProdPool.getOrgIdList().add(orgId);
				}
				//价格信息
				pmmProdPool.setName(row.getString("goods.name"));
				pmmProdPool.setPlatform(row.getString("platform"));
				pmmProdPool.setPrice(row.getBigDecimal("price"));
				pmmProdPool.setTaxPrice(row.getBigDecimal("taxprice"));
				pmmProdPool.setPurPlanId(row.getLong("purplan.id"));
				pmmProdPool.setTaxRate(row.getBigDecimal("taxrateid.taxrate"));
				pmmProdPool.setTaxRateID(row.getLong("taxrateid.id"));
				pmmProdPool.setUnit(row.getLong("unit.id"));
				//协议信息
				PmmProtocolItemInfo protocolItemInfo = new PmmProtocolItemInfo();
				pmmProdPool.setProtocolEntryID(row.getLong("protocolentry.id"));
				pmmProdPool.setProtocolId(row.getLong("protocol.id"));
				pmmProdPool.setProtocolStatus(row.getString("protocol.protocolstatus"));
				protocolItemInfo.setProtocolEntryID(row.getLong("protocolentry.id"));
				protocolItemInfo.setProtocolId(row.getLong("protocol.id"));
				protocolItemInfo.setProtocolBillNo(row.getString("protocol.billno"));
				protocolItemInfo.setProtocolStatus(row.getString("protocol.protocolstatus"));
				protocolItemInfo.setMaterialId(row.getLong("protocolentry.material.id"));
				protocolItemInfo.setAuxptyId(row.getLong("protocolentry.auxpty.id"));
				// The protocol entry's own price dates take precedence. The protocol header dates
				// are used only when the entry has no effect date, and if neither is set the dates
				// stay unset.
				if (row.getDate("protocolentry.priceeffectdate") != null) {
					protocolItemInfo.setEffectDate(row.getDate("protocolentry.priceeffectdate"));
					protocolItemInfo.setInvalidDate(row.getDate("protocolentry.priceinvaliddate"));
				} else if (row.getDate("protocol.effectdate") != null) {
					protocolItemInfo.setEffectDate(row.getDate("protocol.effectdate"));
					protocolItemInfo.setInvalidDate(row.getDate("protocol.invaliddate"));
				}
				pmmProdPool.setPmmProtocolItemInfo(protocolItemInfo);
				//商城信息
				pmmProdPool.setShopPrice(row.getBigDecimal("shopprice"));
				pmmProdPool.setRegionRestriction(row.getString("regionrestriction"));
				Long address = row.getLong("addressentry.address");
				PmmProdPoolRegion pmmProdPoolRegion = new PmmProdPoolRegion();
				pmmProdPoolRegion.setId(address);
				// Only the region id is set here; the long number used by the conflict check is
				// filled later by addPmmPoolRegionInfo. Duplicate detection depends on
				// PmmProdPoolRegion equality.
				if(address != null && address != 0L && !pmmProdPool.getRegions().contains(pmmProdPoolRegion)){
					pmmProdPool.getRegions().add(pmmProdPoolRegion);
				}
				pmmProdPoolMap.put(row.getLong("id"), pmmProdPool);
			}
		}
		return new ArrayList<>(pmmProdPoolMap.values());
	}

	/**
	 * getProdPoolsByFilters 从每行读取的商品池字段
	 */
	private String getSelectFields() {
		// Every field name read from a Row in getProdPoolsByFilters must appear in this list. The
		// entry paths here can make the query return several rows per pool.
		return "id,goods.id,goods.number,goods.name,goods.barcode,goods.category.id,goods.supplier.id,goods.unit.id,goods.shopprice,"
				+ "auditorg.id,centralpurtype,createorg.id,priceeffectdate,priceinvaliddate,effectstatus,isgoodvisible,prodlabel.fbasedataid.id,"
				+ "leadtime,minorderqty,minpackageqty,priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice,taxrateid.taxrate,taxrateid.id,"
				+ "entryentity.orgname.id,platform,price,taxprice,purplan.id,unit.id,shopprice,regionrestriction,addressentry.address,"
				+ "protocol.id,protocol.protocolstatus,protocol.billno,protocol.effectdate,protocol.invaliddate,"
				+ "protocolentry.id,protocolentry.material.id,protocolentry.auxpty.id,protocolentry.priceeffectdate,protocolentry.priceinvaliddate";
	}

	@Override
	public  List<PmmProdPool> getProdPoolsByDyns(DynamicObject[] prodPoolDyns) {
		// Produces one result per input object, in input order, by delegating to getPmmProdPool.
		List<PmmProdPool> pmmProdPools = new ArrayList<>(prodPoolDyns.length);
		for (DynamicObject prodPoolDyn : prodPoolDyns) {
			PmmProdPool pmmProdPool = getPmmProdPool(prodPoolDyn);
			pmmProdPools.add(pmmProdPool);
		}
		return pmmProdPools;
	}

	@Deprecated
	@Override
	public PmmProdPool getPmmProdPool(DynamicObject prodPoolDyn) {
		// Each field is read only when the property exists, so partially loaded objects are
		// accepted. Unlike the query path, this does not deduplicate labels, orgs or ladder rows,
		// and it does not read regions, region restriction, shop price or protocol dates.
		PmmProdPool pmmProdPool = new PmmProdPool();
			pmmProdPool.setProdPoolId(prodPoolDyn.getLong("id"));
			if(prodPoolDyn.containsProperty("goods")){
				DynamicObject goodsDyn = prodPoolDyn.getDynamicObject("goods");
				if(goodsDyn != null){
					pmmProdPool.setProductId(goodsDyn.getLong("id"));
					PmmGoodsInfo pmmGoodsInfo = new PmmGoodsInfo();
					pmmGoodsInfo.setGoodsId(goodsDyn.getLong("id"));
					pmmGoodsInfo.setGoodsName(goodsDyn.getString("name"));
					pmmGoodsInfo.setGoodsNumber(goodsDyn.getString("number"));
					if(goodsDyn.containsProperty("barcode")){
						pmmGoodsInfo.setBarcode(goodsDyn.getString("barcode"));
					}
					if(goodsDyn.containsProperty("category_id")){
						pmmGoodsInfo.setClassId(goodsDyn.getLong("category_id"));
					}
					if(goodsDyn.containsProperty("supplier_id")){
						pmmGoodsInfo.setSupplierId(goodsDyn.getLong("supplier_id"));
					}
					if(goodsDyn.containsProperty("unit_id")){
						pmmGoodsInfo.setUnitId(goodsDyn.getLong("unit_id"));
					}
					if(goodsDyn.containsProperty("shopprice")){
						pmmGoodsInfo.setShopPrice(goodsDyn.getBigDecimal("shopprice"));
					}
					pmmProdPool.setName(goodsDyn.getString("name"));
					pmmProdPool.setPmmGoodsInfo(pmmGoodsInfo);
				}
			}
			if(prodPoolDyn.containsProperty("auditorg_id")){
				pmmProdPool.setAuditOrgID(prodPoolDyn.getLong("auditorg_id"));
			}
			if(prodPoolDyn.containsProperty("centralpurtype")){
				pmmProdPool.setCentralPurType(prodPoolDyn.getString("centralpurtype"));
			}
			if(prodPoolDyn.containsProperty("createorg_id")){
				pmmProdPool.setCreateOrgID(prodPoolDyn.getLong("createorg_id"));
			}
			if(prodPoolDyn.containsProperty("priceeffectdate")){
				pmmProdPool.setEffectDate(prodPoolDyn.getDate("priceeffectdate"));
			}
			if(prodPoolDyn.containsProperty("priceinvaliddate")){
				pmmProdPool.setInvalidDate(prodPoolDyn.getDate("priceinvaliddate"));
			}
			if(prodPoolDyn.containsProperty("entryentity")){
				//生效组织
				DynamicObjectCollection orgEntryCol = prodPoolDyn.getDynamicObjectCollection("entryentity");
				for (DynamicObject orgEntryDyn : orgEntryCol) {
					// Org rows with id 0 are skipped, but repeated ids are not removed here.
					if(orgEntryDyn.containsProperty("orgname_id") && orgEntryDyn.getLong("orgname_id") != 0L){
						pmmProdPool.getOrgIdList().add(orgEntryDyn.getLong("orgname_id"));
					}
				}
			}
			if(prodPoolDyn.containsProperty("effectstatus")){
				pmmProdPool.setEffectStatus(prodPoolDyn.getString("effectstatus"));
			}
			if(prodPoolDyn.containsProperty("isgoodvisible")){
				pmmProdPool.setGoodVisible(prodPoolDyn.getBoolean("isgoodvisible"));
			}
			if(prodPoolDyn.containsProperty("prodlabel")){
				//商品标签
				DynamicObjectCollection prodLabelCol = prodPoolDyn.getDynamicObjectCollection("prodlabel");
				for (DynamicObject proLabelDyn : prodLabelCol) {
					pmmProdPool.getLabelIds().add(proLabelDyn.getLong("fbasedataid_id"));
				}
			}
			if(prodPoolDyn.containsProperty("leadtime")){
				pmmProdPool.setLeadtime(prodPoolDyn.getInt("leadtime"));
			}
			if(prodPoolDyn.containsProperty("minorderqty")){
				pmmProdPool.setMinOrderQty(prodPoolDyn.getBigDecimal("minorderqty"));
			}
			if(prodPoolDyn.containsProperty("minpackageqty")){
				pmmProdPool.setMinPackageQty(prodPoolDyn.getInt("minpackageqty"));
			}
			// The tax rate defaults to zero when taxrateid is absent or null, and the same value
			// is copied into every ladder price below.
			BigDecimal taxRate = BigDecimal.ZERO;
			if(prodPoolDyn.containsProperty("taxrateid")){
				DynamicObject taxRateDyn = prodPoolDyn.getDynamicObject("taxrateid");
				if(taxRateDyn != null && taxRateDyn.containsProperty("taxrate")){
					taxRate = taxRateDyn.getBigDecimal("taxrate");
				}
			}
			pmmProdPool.setTaxRate(taxRate);
			if(prodPoolDyn.containsProperty("priceentry")){
				//商品价格阶梯信息
				DynamicObjectCollection priceEntryCol = prodPoolDyn.getDynamicObjectCollection("priceentry");
				// All price entries are copied as they are, without the qtyto range filter that
				// the query path applies.
				for (DynamicObject priceEntry : priceEntryCol) {
					LadderPrice ladderPrice = new LadderPrice();
					ladderPrice.setQtyfrom(priceEntry.getBigDecimal("qtyfrom"));
					ladderPrice.setQtyto(priceEntry.getBigDecimal("qtyto"));
					ladderPrice.setLadprice(priceEntry.getBigDecimal("ladprice"));
					ladderPrice.setTaxRate(taxRate);
					pmmProdPool.getLadderPrices().add(ladderPrice);
				}
			}
			if(prodPoolDyn.containsProperty("platform")){
				pmmProdPool.setPlatform(prodPoolDyn.getString("platform"));
			}
			if(prodPoolDyn.containsProperty("price")){
				pmmProdPool.setPrice(prodPoolDyn.getBigDecimal("price"));
			}
			if(prodPoolDyn.containsProperty("taxprice")){
				pmmProdPool.setTaxPrice(prodPoolDyn.getBigDecimal("taxprice"));
			}
			if(prodPoolDyn.containsProperty("purplan_id")){
				pmmProdPool.setPurPlanId(prodPoolDyn.getLong("purplan_id"));
			}
			if(prodPoolDyn.containsProperty("taxrateid_id")){
				pmmProdPool.setTaxRateID(prodPoolDyn.getLong("taxrateid_id"));
			}
			if(prodPoolDyn.containsProperty("unit_id")){
				pmmProdPool.setUnit(prodPoolDyn.getLong("unit_id"));
			}
			// A protocol info object is always attached, even if neither protocol nor
			// protocolentry is present, and is then left with empty fields.
			PmmProtocolItemInfo protocolItemInfo = new PmmProtocolItemInfo();
			if(prodPoolDyn.containsProperty("protocol")){
				DynamicObject protocolDyn = prodPoolDyn.getDynamicObject("protocol");
				if(protocolDyn != null){
					pmmProdPool.setProtocolId(protocolDyn.getLong("id"));
					protocolItemInfo.setProtocolId(protocolDyn.getLong("id"));
					protocolItemInfo.setProtocolBillNo(protocolDyn.getString("billno"));
					if(protocolDyn.containsProperty("protocolstatus")){
						pmmProdPool.setProtocolStatus(protocolDyn.getString("protocolstatus"));
						protocolItemInfo.setProtocolStatus(protocolDyn.getString("protocolstatus"));
					}
				}
			}
			if(prodPoolDyn.containsProperty("protocolentry")){
				DynamicObject protocolEntryDyn = prodPoolDyn.getDynamicObject("protocolentry");
				if(protocolEntryDyn != null){
					pmmProdPool.setProtocolEntryID(protocolEntryDyn.getLong("id"));
					protocolItemInfo.setProtocolEntryID(protocolEntryDyn.getLong("id"));
					if(protocolEntryDyn.containsProperty("material_id")){
						protocolItemInfo.setMaterialId(protocolEntryDyn.getLong("material_id"));
					}
					if(protocolEntryDyn.containsProperty("auxpty_id")){
						protocolItemInfo.setAuxptyId(protocolEntryDyn.getLong("auxpty_id"));
					}
				}
			}
			pmmProdPool.setPmmProtocolItemInfo(protocolItemInfo);
		return pmmProdPool;
	}

	@Override
	public  PmmProdPoolUniqueKey getUniqueKey(PmmProdPool pmmProdPool) {
		PmmProdPoolUniqueKey pmmProdPoolUniqueKey = new PmmProdPoolUniqueKey();
		// Null goods, protocol and protocol entry ids become 0, so keys built from unsaved or
		// protocol-less pools can still be compared with equals.
		pmmProdPoolUniqueKey.setGoodsId(pmmProdPool.getProductId()== null ? 0L: pmmProdPool.getProductId());
		pmmProdPoolUniqueKey.setProtocolId(pmmProdPool.getProtocolId() == null ? 0L :pmmProdPool.getProtocolId());
		pmmProdPoolUniqueKey.setProtocolEntryId(pmmProdPool.getProtocolEntryID() == null ? 0L : pmmProdPool.getProtocolEntryID());
		pmmProdPoolUniqueKey.setProdPoolId(pmmProdPool.getProdPoolId());
		return pmmProdPoolUniqueKey;
	}

	@Override
	public  boolean matchUniqueKey(PmmProdPoolUniqueKey toBeMatchUniqueKey, List<PmmProdPoolUniqueKey> uniqueKeys) {
		for (PmmProdPoolUniqueKey uniqueKey : uniqueKeys) {
			// A linear scan that relies on PmmProdPoolUniqueKey.equals; an empty list returns
			// false.
			if(toBeMatchUniqueKey.equals(uniqueKey)){
				return true;
			}
		}
		return false;
	}

	@Override
	public PmmProdPoolCheckResult check(PmmProdPool toBeCheckProdPool, List<PmmProdPool> prodPools) {
		// This result is returned unchanged when no pool in the list conflicts.
		PmmProdPoolCheckResult checkResult = new PmmProdPoolCheckResult();

		for (PmmProdPool prodPool : prodPools) {
			// 如果是同一个对象或者不是同商品，说明不需要校验
			if(toBeCheckProdPool == prodPool){
				continue;
			} else if(!checkIsTwoProdPoolNeedCompare(toBeCheckProdPool, prodPool)){
				continue;
			}
			// 判断是否发生有效期交叉
			if(DateUtil.isOverlapping(toBeCheckProdPool.getEffectDate(),toBeCheckProdPool.getInvalidDate(),
					prodPool.getEffectDate(),prodPool.getInvalidDate())){
				// 判断 组织范围是否有重复，组织范围有重复，则不能保存
				PmmProdPoolCheckResult innerCheckResult = checkOrgIds(toBeCheckProdPool, prodPool);
				// A conflict is reported only when both the org check and then the region check
				// fail. The first conflicting pool ends the loop, so later pools are not examined.
				if(!innerCheckResult.isSuccess()){
					// 判断区域是否有重复，区域范围有重复，则不能保存
					innerCheckResult = checkRegionConflict(toBeCheckProdPool,prodPool);
					if(!innerCheckResult.isSuccess()){
						return innerCheckResult;
					}
				}
			}
		}
		return checkResult;
	}

	/**
	 * 判断两个商品池是不是需要比对
	 */
	private boolean checkIsTwoProdPoolNeedCompare(PmmProdPool toBeCheckProdPool, PmmProdPool prodPool) {
		// 如果有商品，则要根据商品判断
		if(toBeCheckProdPool.getProductId() != null && toBeCheckProdPool.getProductId().equals(prodPool.getProductId())){

			// 如果都有协议ID，则需要比对
			if(toBeCheckProdPool.getProtocolId() != null && toBeCheckProdPool.getProtocolId() != 0L &&
				prodPool.getProtocolId() != null && prodPool.getProtocolId() != 0L ){
				// Same goods with a nonzero protocol id on both sides: the pools are compared
				// whether or not their pool ids match.
				return true;
			}

			// 如果都没有协议ID，则比对商品池ID
			if((toBeCheckProdPool.getProtocolId() == null || toBeCheckProdPool.getProtocolId() == 0L) &&
				(prodPool.getProtocolId() == null || prodPool.getProtocolId() == 0L)){

				// Same goods and neither has a protocol: compared when the pool ids differ or both
				// are 0, as for two unsaved pools. When only one side has a protocol, the result
				// is false and the pools are never compared.
				if(toBeCheckProdPool.getProdPoolId() != prodPool.getProdPoolId() ||
					(toBeCheckProdPool.getProdPoolId() == 0L && prodPool.getProdPoolId() == 0L)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 价格生效组织冲突检测
	 */
	private PmmProdPoolCheckResult checkOrgIds(PmmProdPool toBeCheckProdPool, PmmProdPool prodPool) {
		PmmProdPoolCheckResult checkResult = new PmmProdPoolCheckResult();
		boolean checkSuccess;
		// 可视性与组织范围满足条件时，才按组织范围是否相交判断，否则视为冲突
		if ((toBeCheckProdPool.getOrgIdList().isEmpty() && !toBeCheckProdPool.getIsGoodVisible() || !prodPool.getIsGoodVisible()) &&
			(prodPool.getOrgIdList().isEmpty() && !prodPool.getIsGoodVisible() || !toBeCheckProdPool.getIsGoodVisible())) {
			HashSet<Long> tempToBeCheckOrgIdSet = new HashSet<>(toBeCheckProdPool.getOrgIdList());
			tempToBeCheckOrgIdSet.retainAll(new HashSet<>(prodPool.getOrgIdList()));
			// 两个列表不相交
			checkSuccess =  tempToBeCheckOrgIdSet.size() == 0;
		} else {
			checkSuccess = false;
		}
		// On conflict, the result records both pools, and the message uses the goods number from
		// the compared pool, which must have goods info.
		if (!checkSuccess) {
			checkResult.setSuccess(false);
			checkResult.setConflictToBeCheckProdPool(toBeCheckProdPool);
			checkResult.setConflictProdPool(prodPool);
			checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，同一个采买组织范围中存在多条价格有效期交叉的数据。", "PmmProdPoolServiceImpl_0", "scm-pmm-business", prodPool.getPmmGoodsInfo().getGoodsNumber()));
		}
		return checkResult;
	}


	/***
	 * 有效期交叉且采购组织冲突时才需要校验区域是否重合
	 * 
	 * 校验区域是否存在重叠
	 */
	private PmmProdPoolCheckResult checkRegionConflict(PmmProdPool toBeCheckProdPool, PmmProdPool prodPool) {
		List<PmmProdPoolRegion> regions1 = toBeCheckProdPool.getRegions();
		List<PmmProdPoolRegion> regions2 = prodPool.getRegions();
		PmmProdPoolCheckResult checkResult = new PmmProdPoolCheckResult();

		// 不可售区域不允许重复设置
		if(MalRegionRestriction.DISALLOW_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) ||
			MalRegionRestriction.DISALLOW_REGIONS.getVal().equals(prodPool.getRegionRestriction())){

			checkResult.setSuccess(false);
			checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，生效日期和采购组织交叉时，不可同时设可售与不可售区域行。", "PmmProdPoolServiceImpl_2", "scm-pmm-business", prodPool.getPmmGoodsInfo().getGoodsNumber()));
			return checkResult;
		}else {
			// 判断区域限制的冲突情况
			if(checkRegionIsConflictWithRestriction(toBeCheckProdPool,prodPool)){
				checkResult.setSuccess(false);
				checkResult.setConflictToBeCheckProdPool(toBeCheckProdPool);
				checkResult.setConflictProdPool(prodPool);
				checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。", "PmmProdPoolServiceImpl_1", "scm-pmm-business", prodPool.getPmmGoodsInfo().getGoodsNumber()));
				return checkResult;
			}

			//遍历所有的区域行
			for (PmmProdPoolRegion r1 : regions1) {
				for (PmmProdPoolRegion r2 : regions2) {
					if(isRegionConflict(r1.getLongNumber(),r2.getLongNumber())){
						checkResult.setSuccess(false);
						checkResult.setConflictToBeCheckProdPool(toBeCheckProdPool);
						checkResult.setConflictProdPool(prodPool);
						checkResult.setErrorMsg(ResManager.loadKDString("商品编码：{0}，当前价格的生效期间、采买组织、采买区域存在交叉，无法重复维护。", "PmmProdPoolServiceImpl_1", "scm-pmm-business", prodPool.getPmmGoodsInfo().getGoodsNumber()));
					}
				}
			}
		}
		return checkResult;
	}

	/***
	 * 判断区域限制是否能重叠
	 * 1.有效日期交叉
	 * 2.采购组织交叉
	 * @return  false-不重叠，true-重叠
	 */
	private boolean checkRegionIsConflictWithRestriction(PmmProdPool toBeCheckProdPool, PmmProdPool prodPool) {

		// 不限制-》不限制，直接重叠
		if(MalRegionRestriction.ALL_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) &&
			MalRegionRestriction.ALL_REGIONS.getVal().equals(prodPool.getRegionRestriction())){
			// Both unrestricted means the two pools cover the same areas.
			return true;
		}

		// 不限制-》限售区域 有配置区域行，则重叠
		if(MalRegionRestriction.ALL_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) &&
			MalRegionRestriction.ALLOW_REGIONS.getVal().equals(prodPool.getRegionRestriction()) &&
			!prodPool.getRegions().isEmpty()){
			// Unrestricted against an allow-list that has at least one region row overlaps. An
			// empty allow-list does not overlap here and falls through to the row comparison,
			// which finds nothing.
			return true;
		}

		// 限售区域-》不限制 有配置区域行，则重叠
		if(MalRegionRestriction.ALL_REGIONS.getVal().equals(prodPool.getRegionRestriction()) &&
			MalRegionRestriction.ALLOW_REGIONS.getVal().equals(toBeCheckProdPool.getRegionRestriction()) &&
			!toBeCheckProdPool.getRegions().isEmpty()){
			return true;
		}

		// Other combinations, such as two allow-lists, are left to the row-by-row comparison in
		// checkRegionConflict.
		return false;
	}

	/***
	 * 判断变更区域是否与原区域重叠
	 * @param longNumber  变更后的结果
	 * @return  false-不重叠，true-重叠
	 */
	private  boolean isRegionConflict(String longNumber, String longNumber2) {
		// 完全一致
		if(longNumber.equals(longNumber2)){
			// Equal long numbers mean the same region.
			return true;
		}

		// 如果变更后的结果，以原区域+"."开头
		if(longNumber.startsWith(longNumber2 + ".")){
			return true;
		}

		// 如果原区域，以变更后的结果 + "." 开头
		if(longNumber2.startsWith(longNumber + ".")){
			return true;
		}
		return false;
	}

	@Override
	public void addPmmPoolRegionInfo(List<PmmProdPool> prodPools) {
		// Region objects are grouped by address id because the same address can appear in several
		// pools, and each of those objects must receive the long number.
		Set<Long> addressIds = new HashSet<>();
		Map<Long, List<PmmProdPoolRegion>> addressIdAndRegionListMap = new HashMap<>();
		for (PmmProdPool prodPool : prodPools) {
			for (PmmProdPoolRegion region : prodPool.getRegions()) {
				addressIds.add(region.getId());
				List<PmmProdPoolRegion> pmmProdPoolRegions = addressIdAndRegionListMap.computeIfAbsent(region.getId(), k -> new ArrayList<>());
				pmmProdPoolRegions.add(region);
			}
		}

		// Looks up each address's long number in the administrative division entity and writes it
		// into the shared region objects in place.
		try (DataSet rows = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_admindivision",
				"id,longnumber", new QFilter[]{new QFilter("id", "in", addressIds)}, null)) {
			for (Row row : rows) {
				// Each returned id came from the filter set, so the map already holds a list for
				// it.
				List<PmmProdPoolRegion> pmmProdPoolRegions = addressIdAndRegionListMap.get(row.getLong("id"));
				for (PmmProdPoolRegion pmmProdPoolRegion : pmmProdPoolRegions) {
					pmmProdPoolRegion.setLongNumber(row.getString("longnumber"));
				}
			}
		}

	}

	@Override
	public PmmProdPoolCheckResult check(List<PmmProdPool> prodPools) {
		PmmProdPoolCheckResult pmmProdPoolCheckResult = new PmmProdPoolCheckResult();
		// Pool i-1 is checked only against the pools after it, so each pair is checked once. With
		// three pools the calls are 0 against 1 and 2, then 1 against 2. The loop stops at the
		// first failure, and a list of zero or one pool returns a fresh result.
		for (int i = 1; i < prodPools.size(); i++) {
			List<PmmProdPool> subProdPools = prodPools.subList(i, prodPools.size());
			pmmProdPoolCheckResult = check(prodPools.get(i - 1), subProdPools);
			if(!pmmProdPoolCheckResult.isSuccess()){
				break;
			}
		}
		return pmmProdPoolCheckResult;
	}

}
