/*
 * Builds, loads and confirms mall product audit (feedback) bills and applies their results to
 * goods and product pools. Audit entities are created from product pools or protocols, turned into
 * pmm_prodaudit objects, and read back either by query or from form objects. Confirmation splits
 * bills by business type. Agreed upload lines are audited into goods and then saved, submitted and
 * audited as product pools, while rejected lines send goods and pools back for modification. Other
 * bills run download operations instead. Lines are matched to pools throughout by a
 * PmmProdPoolUniqueKey made from goods, protocol, protocol entry and pool id.
 */
package kd.scm.pmm.business.prodaudit.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.common.store.SRMStoreDataTraceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.common.util.MalOrderUtil;
import kd.scm.common.util.cal.CalculateUtils;
import kd.scm.malcore.enums.MalRegionRestriction;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.enums.ProdEffectStatusEnum;
import kd.scm.malcore.enums.SaleStatusEnum;
import kd.scm.pmm.business.model.prodpool.LadderPrice;
import kd.scm.pmm.business.model.prodpool.ProdPool;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProdPoolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmCreateProdAuditByProtocolParam;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProdAuditItemEntity;
import kd.scm.pmm.business.prodaudit.entity.PmmProtocolEntryInfo;
import kd.scm.pmm.business.prodaudit.entity.PmmQuickCreateGoodsResult;
import kd.scm.pmm.business.prodaudit.enums.PmmBizTypeEnum;
import kd.scm.pmm.business.prodaudit.enums.PmmPriceTypeEnum;
import kd.scm.pmm.business.prodaudit.service.PmmProdAuditService;
import kd.scm.pmm.business.prodpool.entity.PmmGoodsInfo;
import kd.scm.pmm.business.prodpool.entity.PmmProdPool;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolRegion;
import kd.scm.pmm.business.prodpool.entity.PmmProdPoolUniqueKey;
import kd.scm.pmm.business.prodpool.service.PmmProdPoolService;
import kd.scm.pmm.business.protocol.entity.PmmProtocolEntity;
import kd.scm.pmm.business.protocol.entity.PmmProtocolItemEntity;
import kd.scm.pmm.business.protocol.service.PmmProtocolService;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;

/**
 * 商城审核服务接口实现
 */
public class PmmProdAuditServiceimpl implements PmmProdAuditService {
	/**
	 * 日志
	 */
	private final static Log log = LogFactory.getLog(PmmProdAuditServiceimpl.class);
	/**
	 * 多字段拼接的分隔符
	 */
	private static final String SPLIT = "_";

	/**
	 * Builds an unsaved audit entity with one item for each product pool that the pool service
	 * returns for the requested ids. The item list is sized by the requested ids, but only the
	 * pools actually returned become items. Each item copies goods, price, quantity, label, region
	 * and protocol data from its pool. The header currency comes from the mall default when that
	 * default is non-empty. Nothing is written to the database here.
	 */
	@Override
	public PmmProdAuditEntity createProdAuditByProdPool(PmmCreateProdAuditByProdPoolParam createProdAuditParam) {
		log.info("createProdAuditByProdPool入参：" + createProdAuditParam);

		PmmProdAuditEntity pmmProdAuditEntity = new PmmProdAuditEntity();
		pmmProdAuditEntity.setBizType(createProdAuditParam.getBizType());
		pmmProdAuditEntity.setPersonId(RequestContext.get().getCurrUserId());
		String defaultCurrency = MalOrderUtil.getDefaultCurrency();
		if (StringUtils.isNotEmpty(defaultCurrency)) {
			// Long.parseLong throws NumberFormatException if the default currency string is not
			// numeric. When the string is empty, the entity keeps its own default currency.
			pmmProdAuditEntity.setCurr(Long.parseLong(defaultCurrency));
		}

		PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
		// 查询商品池信息
		List<PmmProdPool> pmmProdPools = pmmProdPoolService.getProdPools(createProdAuditParam.getProdPoolIds());
		List<PmmProdAuditItemEntity> pmmProdAuditItemEntitys = new ArrayList<>(createProdAuditParam.getProdPoolIds().size());

		for (PmmProdPool pmmProdPool : pmmProdPools) {
			// The header org and supplier are overwritten on every pass, so when several pools are
			// given, the header ends with the audit org and supplier of the last pool in the
			// returned list.
			pmmProdAuditEntity.setOrgId(pmmProdPool.getAuditOrgID());
			pmmProdAuditEntity.setSupplierId(pmmProdPool.getPmmGoodsInfo().getSupplierId());
			PmmProdAuditItemEntity pmmProdAuditItemEntity = new PmmProdAuditItemEntity();
			pmmProdAuditItemEntity.setSupplierId(pmmProdPool.getPmmGoodsInfo().getSupplierId());

			if (pmmProdAuditEntity.getSupplierId() == 0) {
				pmmProdAuditEntity.setSupplierId(pmmProdPool.getPmmGoodsInfo().getSupplierId());
			}

			pmmProdAuditItemEntity.setPrice(pmmProdPool.getPrice());
			pmmProdAuditItemEntity.setBarcode(pmmProdPool.getPmmGoodsInfo().getBarcode());
			pmmProdAuditItemEntity.setClassId(pmmProdPool.getPmmGoodsInfo().getClassId());
			pmmProdAuditItemEntity.setGoodsId(pmmProdPool.getProductId());
			pmmProdAuditItemEntity.setShopPrice(pmmProdPool.getPmmGoodsInfo().getShopPrice());
			pmmProdAuditItemEntity.setLadderPriceList(pmmProdPool.getLadderPrices());
			pmmProdAuditItemEntity.setLeadtime(pmmProdPool.getLeadtime());
			pmmProdAuditItemEntity.setMinOrderQty(pmmProdPool.getMinOrderQty());
			pmmProdAuditItemEntity.setMinPackageQty(pmmProdPool.getMinPackageQty());
			// A pool linked to a protocol (id neither null nor 0) takes its price dates from its
			// protocol item info. A pool without a protocol uses its own effect and invalid dates.
			if (pmmProdPool.getProtocolId() != null && pmmProdPool.getProtocolId() != 0) {
				pmmProdAuditItemEntity.setPriceEffectDate(pmmProdPool.getPmmProtocolItemInfo().getEffectDate());
				pmmProdAuditItemEntity.setPriceInvalidDate(pmmProdPool.getPmmProtocolItemInfo().getInvalidDate());
			} else {
				pmmProdAuditItemEntity.setPriceEffectDate(pmmProdPool.getEffectDate());
				pmmProdAuditItemEntity.setPriceInvalidDate(pmmProdPool.getInvalidDate());
			}
			pmmProdAuditItemEntity.setProdLabelIds(pmmProdPool.getLabelIds());
			// Protocol id, protocol entry id and material are read from the pool's protocol item
			// info in both branches above, not only when the pool has a protocol.
			pmmProdAuditItemEntity.setProtocolId(pmmProdPool.getPmmProtocolItemInfo().getProtocolId());
			pmmProdAuditItemEntity.setProtocolEntryId(pmmProdPool.getPmmProtocolItemInfo().getProtocolEntryID());
			pmmProdAuditItemEntity.setMaterialId(pmmProdPool.getPmmProtocolItemInfo().getMaterialId());
			pmmProdAuditItemEntity.setUnitId(pmmProdPool.getUnit());
			pmmProdAuditItemEntity.setTaxPrice(pmmProdPool.getTaxPrice());
			// The price type follows the pool's ladder tiers: an empty list gives the fixed-price
			// value, and for example three tiers give the ladder-price value.
			if (pmmProdPool.getLadderPrices().isEmpty()) {
				pmmProdAuditItemEntity.setPriceType(PmmPriceTypeEnum.FIXED_PRICE.getVal());
			} else {
				pmmProdAuditItemEntity.setPriceType(PmmPriceTypeEnum.LADDER_PRICE.getVal());
			}
			pmmProdAuditItemEntity.setRegions(pmmProdPool.getRegions());
			pmmProdAuditItemEntity.setRegionRestriction(pmmProdPool.getRegionRestriction());

			pmmProdAuditItemEntity.setProdPoolId(pmmProdPool.getProdPoolId());
			// This replaces the goods-info shop price set earlier with the pool's own shop price,
			// so the pool value is the one that reaches the entry.
			pmmProdAuditItemEntity.setShopPrice(pmmProdPool.getShopPrice());
			pmmProdAuditItemEntitys.add(pmmProdAuditItemEntity);
		}

		pmmProdAuditEntity.setPmmProdAuditItemEntityList(pmmProdAuditItemEntitys);

		return pmmProdAuditEntity;
	}

	/**
	 * Builds an unsaved audit entity with one item for each protocol line of the requested
	 * protocols, after removing repeated purchase-plan lines. For each line, prices come first
	 * from the supplier's uploaded goods for that material. A positive protocol tax price then
	 * overrides them. Price dates come from the line, or from the protocol header when the line
	 * has none.
	 */
	@Override
	public PmmProdAuditEntity createProdAuditByProtocol(PmmCreateProdAuditByProtocolParam createProdAuditByProtocolParam) {

		PmmProdAuditEntity pmmProdAuditEntity = new PmmProdAuditEntity();
		pmmProdAuditEntity.setBizType(createProdAuditByProtocolParam.getBizType());
		pmmProdAuditEntity.setPersonId(RequestContext.get().getCurrUserId());
		String defaultCurrency = MalOrderUtil.getDefaultCurrency();
		if (StringUtils.isNotEmpty(defaultCurrency)) {
			pmmProdAuditEntity.setCurr(Long.parseLong(defaultCurrency));
		}
		PmmProtocolService pmmProtocolService = PmmBusinessServiceFactory.serviceOf(PmmProtocolService.class);
		// The protocols are copied out of the map returned by the protocol service, so they are
		// processed in that map's iteration order.
		List<PmmProtocolEntity> pmmProtocolEntityList = new ArrayList<>(pmmProtocolService.getProtocols(createProdAuditByProtocolParam.getProtocolIds()).values());
		List<PmmProdAuditItemEntity> pmmProdAuditItemEntitys = new ArrayList<>(64);
		Set<String> purPlanCandidateKey = new HashSet<>(64);
		for (PmmProtocolEntity pmmProtocolEntity : pmmProtocolEntityList) {
			Map<Long, PmmGoodsInfo> uploadGoodsInfoByProtocolMap = pmmProtocolService.getUploadGoodsInfoByProtocol(pmmProtocolEntity);

			// The org and business partner are overwritten for each protocol, so the last protocol
			// processed decides them for the whole header.
			pmmProdAuditEntity.setOrgId(pmmProtocolEntity.getOrgId());
			pmmProdAuditEntity.setBizPartnerId(pmmProtocolEntity.getBizPartnerId());
			// The header protocol id and supplier are only set from a protocol that has no lines.
			// Protocols with lines leave them to the items, each of which carries its own protocol
			// and supplier.
			if (pmmProtocolEntity.getPmmProtocolItemEntityList().isEmpty()) {
				pmmProdAuditEntity.setProtocolId(pmmProtocolEntity.getId());
				pmmProdAuditEntity.setSupplierId(pmmProtocolEntity.getPartbId());
			}

			for (PmmProtocolItemEntity pmmProtocolItemEntity : pmmProtocolEntity.getPmmProtocolItemEntityList()) {
				// Keeps only the first line for each purchase plan and material across all
				// protocols in this call. For example, plan 7 and material 42 give the key "7_42",
				// and a second line with that key is skipped. Lines with plan id 0 are never
				// checked, so they are never dropped.
				if (pmmProtocolItemEntity.getPurPlanId() != 0
						&& !purPlanCandidateKey.add(pmmProtocolItemEntity.getPurPlanId() + SPLIT + pmmProtocolItemEntity.getMaterialId())) {
					continue;
				}
				// This is null when no uploaded goods exist for the material. The item is then
				// left without goods id, barcode, class or unit, and gets prices only from the
				// protocol check below.
				PmmGoodsInfo pmmGoodsInfo = uploadGoodsInfoByProtocolMap.get(pmmProtocolItemEntity.getMaterialId());

				PmmProdAuditItemEntity pmmProdAuditItemEntity = new PmmProdAuditItemEntity();
				List<LadderPrice> ladderPriceList = pmmProtocolItemEntity.getLadderPriceList();
				pmmProdAuditItemEntity.setLadderPriceList(ladderPriceList);

				// Goods-side prices and tax rate are applied first. Each ladder tier gets the
				// goods' tax rate so that createEntry can later derive the untaxed price of the
				// first tier.
				if (pmmGoodsInfo != null) {

					pmmProdAuditItemEntity.setPrice(pmmGoodsInfo.getPrice());
					pmmProdAuditItemEntity.setBarcode(pmmGoodsInfo.getBarcode());
					pmmProdAuditItemEntity.setClassId(pmmGoodsInfo.getClassId());
					pmmProdAuditItemEntity.setGoodsId(pmmGoodsInfo.getGoodsId());
					pmmProdAuditItemEntity.setUnitId(pmmGoodsInfo.getUnitId());
					pmmProdAuditItemEntity.setShopPrice(pmmGoodsInfo.getShopPrice());
					pmmProdAuditItemEntity.setTaxPrice(pmmGoodsInfo.getTaxPrice());
					pmmProdAuditItemEntity.setTaxRateId(pmmGoodsInfo.getTaxRateId());
					for (LadderPrice ladderPrice : ladderPriceList) {
						ladderPrice.setTaxRate(pmmGoodsInfo.getTaxRate());
					}
				}

				// A protocol tax price greater than zero wins over the goods values. For example,
				// goods at 100 and a protocol line at 95 give an item at 95, with the protocol's
				// price and tax rate, and the tiers are re-stamped with the protocol tax rate. A
				// zero protocol tax price keeps whatever the goods supplied.
				if (pmmProtocolItemEntity.getTaxPrice().compareTo(BigDecimal.ZERO) > 0) {
					pmmProdAuditItemEntity.setTaxPrice(pmmProtocolItemEntity.getTaxPrice());
					pmmProdAuditItemEntity.setPrice(pmmProtocolItemEntity.getPrice());
					pmmProdAuditItemEntity.setTaxRateId(pmmProtocolItemEntity.getTaxRateId());
					for (LadderPrice ladderPrice : ladderPriceList) {
						ladderPrice.setTaxRate(pmmProtocolItemEntity.getTaxRate());
					}
				}

				pmmProdAuditItemEntity.setMaterialId(pmmProtocolItemEntity.getMaterialId());
				pmmProdAuditItemEntity.setLeadtime(pmmProtocolItemEntity.getLeadtime());
				pmmProdAuditItemEntity.setMinOrderQty(pmmProtocolItemEntity.getMinOrderQty());
				pmmProdAuditItemEntity.setMinPackageQty(pmmProtocolItemEntity.getMinPackageQty());
				// The line's own dates are used only when its effect date is set. The invalid date
				// is then taken from the line as well, even if it is null. Otherwise both dates
				// come from the protocol header.
				if (pmmProtocolItemEntity.getPriceEffectDate() != null) {
					pmmProdAuditItemEntity.setPriceEffectDate(pmmProtocolItemEntity.getPriceEffectDate());
					pmmProdAuditItemEntity.setPriceInvalidDate(pmmProtocolItemEntity.getPriceInvalidDate());
				} else {
					pmmProdAuditItemEntity.setPriceEffectDate(pmmProtocolEntity.getEffectdate());
					pmmProdAuditItemEntity.setPriceInvalidDate(pmmProtocolEntity.getInvaliddate());
				}
				pmmProdAuditItemEntity.setProtocolEntryId(pmmProtocolItemEntity.getProtocolEntryID());
				pmmProdAuditItemEntity.setSupplierId(pmmProtocolEntity.getPartbId());
				pmmProdAuditItemEntity.setProtocolId(pmmProtocolEntity.getId());
				pmmProdAuditItemEntity.setPriceType(pmmProtocolItemEntity.getPriceType());
				pmmProdAuditItemEntity.setAuxptyId(pmmProtocolItemEntity.getAuxptyId());
				pmmProdAuditItemEntitys.add(pmmProdAuditItemEntity);
			}
		}
		pmmProdAuditEntity.setPmmProdAuditItemEntityList(pmmProdAuditItemEntitys);

		return pmmProdAuditEntity;
	}

	/**
	 * Turns an audit entity into a new pmm_prodaudit DynamicObject with one entry for each item.
	 * The object is only built, not saved. The bill date is the current server time, and the org
	 * depends on the bill parameter read below.
	 */
	@Override
	public DynamicObject createProdAuditDyn(PmmProdAuditEntity pmmProdAuditEntity) {
		DynamicObject prodAuditDyn = CommonUtil.createDefaultDyn("pmm_prodaudit");

		prodAuditDyn.set("biztype", pmmProdAuditEntity.getBizType());
		prodAuditDyn.set("person_id", pmmProdAuditEntity.getPersonId());
		prodAuditDyn.set("curr_id", pmmProdAuditEntity.getCurr());
		prodAuditDyn.set("billdate", TimeServiceHelper.now());
		// 根据配置项设置审核组织
		boolean purOrgOfCurUser = (boolean) SystemParamServiceHelper.getBillParameter("pmm_prodaudit", "purorg_of_curuser");
		if (purOrgOfCurUser) {
			String appId = AppMetadataCache.getAppInfo("pmm").getId();
			// Asks which orgs the current user may use for this bill in the pmm app, using the
			// fixed permission arguments passed here.
			HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(
					UserServiceHelper.getCurrentUserId(),
					"02",
					true,
					appId,
					"pmm_prodaudit",
					"47150e89000000ac");
			// The current request org is kept if the user has all-org permission or that org is
			// among the permitted ones.
			if (hasPermOrgResult.hasAllOrgPerm() || hasPermOrgResult.getHasPermOrgs().contains(RequestContext.get().getOrgId())) {
				prodAuditDyn.set("org_id", RequestContext.get().getOrgId());
			} else if (!hasPermOrgResult.getHasPermOrgs().isEmpty()) {
				prodAuditDyn.set("org_id", hasPermOrgResult.getHasPermOrgs().get(0));
			}
		} else {
			prodAuditDyn.set("org_id", pmmProdAuditEntity.getOrgId());
		}

		prodAuditDyn.set("protocolid_id", pmmProdAuditEntity.getProtocolId());

		// The supplier is read from the cache and may be null if the id does not resolve, for
		// example when the supplier id is 0.
		DynamicObject supplierDyn = BusinessDataServiceHelper.loadSingleFromCache(pmmProdAuditEntity.getSupplierId(), "bd_supplier");
		prodAuditDyn.set("supplier", supplierDyn);
		// The business partner is taken from the supplier only when the entity has none (0) and
		// the supplier was found. In every other case the entity's business partner id is written,
		// which may be 0.
		if (pmmProdAuditEntity.getBizPartnerId() == 0 && supplierDyn != null) {
			prodAuditDyn.set("bizpartner", supplierDyn.getDynamicObject("bizpartner"));
		} else {
			prodAuditDyn.set("bizpartner_id", pmmProdAuditEntity.getBizPartnerId());
		}
		prodAuditDyn.set("remark", pmmProdAuditEntity.getRemark());
		DynamicObjectCollection entryCol = prodAuditDyn.getDynamicObjectCollection("entryentity");
		// createEntry only builds each row, and it is added here, so the entries keep the order of
		// the entity's item list.
		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
			DynamicObject entry = createEntry(entryCol, pmmProdAuditItemEntity);
			entryCol.add(entry);
		}

		return prodAuditDyn;
	}

	/**
	 * Builds one audit entry row from an item: ids, dates, prices, quantities and the feedback
	 * result, which defaults to "1" when empty. When the item has ladder tiers, they are written
	 * as sub-entries sorted by start quantity, and the first tier's price replaces the entry's tax
	 * price and price. Labels become multi-select rows, and region data is stored as a JSON tag
	 * that prodAuditEntityAddRegionFromDynAddressDataProperty reads back.
	 */
	private DynamicObject createEntry(DynamicObjectCollection entryCol, PmmProdAuditItemEntity pmmProdAuditItemEntity) {
		DynamicObject entry = new DynamicObject(entryCol.getDynamicObjectType());
		entry.set("protocol_id", pmmProdAuditItemEntity.getProtocolId());
		entry.set("entrysupplier_id", pmmProdAuditItemEntity.getSupplierId());
		entry.set("protocolentry_id", pmmProdAuditItemEntity.getProtocolEntryId());
		entry.set("material_id", pmmProdAuditItemEntity.getMaterialId());
		entry.set("auxpty_id", pmmProdAuditItemEntity.getAuxptyId());
		entry.set("priceeffectdate", pmmProdAuditItemEntity.getPriceEffectDate());
		entry.set("priceinvaliddate", pmmProdAuditItemEntity.getPriceInvalidDate());
		entry.set("goods_id", pmmProdAuditItemEntity.getGoodsId());
		entry.set("class_id", pmmProdAuditItemEntity.getClassId());
		entry.set("unit_id", pmmProdAuditItemEntity.getUnitId());
		entry.set("barcode", pmmProdAuditItemEntity.getBarcode());
		entry.set("taxprice", pmmProdAuditItemEntity.getTaxPrice());
		entry.set("price", pmmProdAuditItemEntity.getPrice());
		entry.set("shopprice", pmmProdAuditItemEntity.getShopPrice());
		entry.set("leadtime", pmmProdAuditItemEntity.getLeadtime());
		entry.set("minorderqty", pmmProdAuditItemEntity.getMinOrderQty());
		entry.set("minpackageqty", pmmProdAuditItemEntity.getMinPackageQty());
		// An empty result is stored as "1", the same default auditCfmByDyns applies. Because of
		// this, a new entry counts as agreed unless a result was set.
		if (StringUtils.isNotEmpty(pmmProdAuditItemEntity.getEntryResult())) {
			entry.set("entryresult", pmmProdAuditItemEntity.getEntryResult());
		} else {
			entry.set("entryresult", "1");
		}
		entry.set("pricetype", pmmProdAuditItemEntity.getPriceType());
		if (!pmmProdAuditItemEntity.getLadderPriceList().isEmpty()) {
			// Sorts the item's own ladder list in place by start quantity, so the caller sees the
			// reordered list afterwards. The start quantity also fills subkey for each tier.
			pmmProdAuditItemEntity.getLadderPriceList().sort(Comparator.comparing(LadderPrice::getQtyfrom));
			DynamicObjectCollection ladderPriceCol = entry.getDynamicObjectCollection("subentryentity");
			for (LadderPrice ladderPrice : pmmProdAuditItemEntity.getLadderPriceList()) {
				DynamicObject ladderPriceEntry = ladderPriceCol.addNew();
				ladderPriceEntry.set("qtyfrom", ladderPrice.getQtyfrom());
				ladderPriceEntry.set("qtyto", ladderPrice.getQtyto());
				ladderPriceEntry.set("ladprice", ladderPrice.getLadprice());
				ladderPriceEntry.set("subkey", ladderPrice.getQtyfrom());
			}

			// 阶梯价取第一阶梯的价格
			LadderPrice firstLadderPrice = pmmProdAuditItemEntity.getLadderPriceList().get(0);
			BigDecimal taxPrice = firstLadderPrice.getLadprice();
			entry.set("taxprice", taxPrice);
			BigDecimal taxRate = firstLadderPrice.getTaxRate();
			BigDecimal price = CalculateUtils.calPrice(taxPrice, taxRate, 2);
			entry.set("price", price);
		}
		DynamicObjectCollection prodLabelCol = entry.getDynamicObjectCollection("prodlabel");
		for (Long labelId : pmmProdAuditItemEntity.getProdLabelIds()) {
			DynamicObject mulLabelDyn = prodLabelCol.addNew();
			mulLabelDyn.set("fbasedataid_id", labelId);
		}
		// The region data is written only for a non-blank restriction. It is stored as a JSON map
		// with the keys regionrestriction and addressIds. For example, regions 11 and 12 give
		// addressIds [11, 12].
		if (StringUtils.isNotBlank(pmmProdAuditItemEntity.getRegionRestriction())) {
			Map<String, Object> entryAddressData = new HashMap<>();
			entryAddressData.put("regionrestriction", pmmProdAuditItemEntity.getRegionRestriction());
			List<Long> addressId = pmmProdAuditItemEntity.getRegions().stream().map(PmmProdPoolRegion::getId).collect(Collectors.toList());
			entryAddressData.put("addressIds", addressId);
			entry.set("entryaddressdata_tag", SerializationUtils.toJsonString(entryAddressData));
		}
		// Items built from protocols never set a pool id, so this field may be null for them.
		entry.set("prodpool_id", pmmProdAuditItemEntity.getProdPoolId());
		return entry;
	}


	/**
	 * Loads the bills by id through the query path and confirms them. Unlike auditCfmByDyns, it
	 * writes no confirmation status, confirmer or date to the bills.
	 */
	@Override
	public void auditCfmByIds(List<Long> prodAuditIds) {
		List<PmmProdAuditEntity> pmmProdAuditEntityList = getPmmProdAuditEntityListByIds(prodAuditIds);
		auditCfm(pmmProdAuditEntityList);
	}

	/**
	 * Sets each bill's confirmation status, confirmer and date, converts the bills into entities,
	 * confirms them, and only then saves the bills. Saving comes last, so an exception during
	 * confirmation, such as a failed pool save, submit or audit, leaves the bills unsaved.
	 */
	@Override
	public void auditCfmByDyns(List<DynamicObject> prodAuditDyns) {
		// 设置反馈状态
		for (DynamicObject prodAuditDyn : prodAuditDyns) {
			DynamicObjectCollection entries = prodAuditDyn.getDynamicObjectCollection("entryentity");
			int agreeNum = 0;
			for (DynamicObject entry : entries) {
				// Empty results are first turned into "1" and so count as agreed in the tally
				// below.
				if (StringUtils.isEmpty(entry.getString("entryresult"))) {
					entry.set("entryresult", "1");
				}
				if ("1".equals(entry.getString("entryresult"))) {
					agreeNum++;
				}
			}
			// All entries agreed gives "B", some agreed gives "C", and none gives "D". For
			// example, three entries with two agreed give "C". A bill with no entries has 0 == 0
			// and gets "B".
			if (agreeNum == entries.size()) {
				prodAuditDyn.set("cfmstatus", "B");
			} else if (agreeNum > 0) {
				prodAuditDyn.set("cfmstatus", "C");
			} else {
				prodAuditDyn.set("cfmstatus", "D");
			}
			prodAuditDyn.set("cfm", RequestContext.get().getCurrUserId());
			prodAuditDyn.set("cfmdate", TimeServiceHelper.now());
		}
		// getPmmProdAuditEntityListByDyns skips query objects, so such bills get a status and are
		// saved but are not confirmed.
		List<PmmProdAuditEntity> pmmProdAuditEntityListByDyns = getPmmProdAuditEntityListByDyns(prodAuditDyns);
		auditCfm(pmmProdAuditEntityListByDyns);
		updateProdAuditDyns(prodAuditDyns);
	}

	/**
	 * Saves directly, with no operation pipeline. An empty list is skipped.
	 */
	private void updateProdAuditDyns(List<DynamicObject> prodAuditDyns) {
		if (!prodAuditDyns.isEmpty()) {
			SaveServiceHelper.save(prodAuditDyns.toArray(new DynamicObject[0]));
		}
	}

	/**
	 * Splits bills by business type. Only the UPLOAD value goes to the upload path, and every
	 * other value, including null, goes to the download path. Upload bills are processed before
	 * download bills, and each path runs only when it has bills.
	 */
	@Override
	public void auditCfm(List<PmmProdAuditEntity> pmmProdAuditEntityList) {
		List<PmmProdAuditEntity> uploadProdAuditEntityList = new ArrayList<>(pmmProdAuditEntityList.size());
		List<PmmProdAuditEntity> downloadProdAuditEntityList = new ArrayList<>(pmmProdAuditEntityList.size());
		for (PmmProdAuditEntity pmmProdAuditEntity : pmmProdAuditEntityList) {
			if (PmmBizTypeEnum.UPLOAD.getVal().equals(pmmProdAuditEntity.getBizType())) {
				uploadProdAuditEntityList.add(pmmProdAuditEntity);
			} else {
				downloadProdAuditEntityList.add(pmmProdAuditEntity);
			}
		}
		if (!uploadProdAuditEntityList.isEmpty()) {
			uploadAuditCfm(uploadProdAuditEntityList);
		}
		if (!downloadProdAuditEntityList.isEmpty()) {
			downloadAuditCfm(downloadProdAuditEntityList);
		}
	}

	/**
	 * Handles confirmed download bills. It takes only lines with result "1", finds the product
	 * pools of their goods and protocols, and runs the download operation on pmm_prodpool for the
	 * pools whose unique key matches a line. When needed, it first runs the download operation on
	 * pmm_prodmanage for agreed goods without a protocol. Both results go through
	 * CommonUtil.check.
	 */
	private void downloadAuditCfm(List<PmmProdAuditEntity> downloadProdAuditEntityList) {
		log.info("disagreeUpload.downloadProdAuditEntityList:" + downloadProdAuditEntityList);
		if (downloadProdAuditEntityList.isEmpty()) {
			return;
		}
		List<Long> noProtocolProdIds = new ArrayList<>(downloadProdAuditEntityList.size());
		List<Long> allGoodsIds = new ArrayList<>(downloadProdAuditEntityList.size());
		List<Long> protocolIds = new ArrayList<>(downloadProdAuditEntityList.size());
		// The bill ids are collected for every bill, even one with no agreed line, and are passed
		// below as the ids to exclude.
		Set<Long> prodAuditIds = new HashSet<>(downloadProdAuditEntityList.size());
		List<PmmProdPoolUniqueKey> uniqueKeys = new ArrayList<>(downloadProdAuditEntityList.size());
		for (PmmProdAuditEntity pmmProdAuditEntity : downloadProdAuditEntityList) {
			prodAuditIds.add(pmmProdAuditEntity.getId());
			for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
				if ("1".equals(pmmProdAuditItemEntity.getEntryResult())) {
					if (pmmProdAuditItemEntity.getProtocolId() == 0) {
						noProtocolProdIds.add(pmmProdAuditItemEntity.getGoodsId());
					}
					allGoodsIds.add(pmmProdAuditItemEntity.getGoodsId());
					protocolIds.add(pmmProdAuditItemEntity.getProtocolId());
					uniqueKeys.add(getUniqueKey(pmmProdAuditItemEntity));
				}
			}
		}
		OperateOption option = OperateOption.create();
		option.setVariableValue("ishasright", String.valueOf(true));
		option.setVariableValue("isStrict", String.valueOf(false));
		option.setVariableValue("isshowmessage", String.valueOf(false));
		// The goods and protocol conditions match independently, so extra pools can be loaded. For
		// example, lines (goods 1, protocol 10) and (goods 2, protocol 20) also load a pool with
		// goods 1 and protocol 20. The unique-key match below drops it.
		QFilter prodPoolFilter = new QFilter("goods.id", "in", allGoodsIds)
				.and("protocol.id", "in", protocolIds);
		DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load("pmm_prodpool",
				DynamicObjectUtil.getSelectfields("pmm_prodpool", false), prodPoolFilter.toArray());
		PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
		List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByDyns(prodPoolDyns);
		List<Long> needDownloadProdPoolIds = new ArrayList<>(prodPoolDyns.length);

		for (PmmProdPool pmmProdPool : prodPools) {
			PmmProdPoolUniqueKey uniqueKey = pmmProdPoolService.getUniqueKey(pmmProdPool);
			// 根据uniqueKey进行过滤，看是否在本次执行的下放的集合中
			if (pmmProdPoolService.matchUniqueKey(uniqueKey, uniqueKeys)) {
				needDownloadProdPoolIds.add(pmmProdPool.getProdPoolId());
			}
		}
		// Goods download runs only outside the default mall version and only when some agreed line
		// has no protocol. The excluded bill ids are set on the shared option here, so the pool
		// download below also receives them when this branch runs.
		if (!MalOrderUtil.getDefaultMalVersion() && !noProtocolProdIds.isEmpty()) {
			option.setVariableValue("except_prod_audit_ids", StringUtils.join(prodAuditIds.toArray(), ","));

			// 执行下载操作
			CommonUtil.check(OperationServiceHelper.executeOperate("download", "pmm_prodmanage", noProtocolProdIds.toArray(new Object[0]), option));
		}
		if (!needDownloadProdPoolIds.isEmpty()) {
			// 商品池执行下载操作
			CommonUtil.check(OperationServiceHelper.executeOperate("download", "pmm_prodpool", needDownloadProdPoolIds.toArray(new Object[0]), option));
		}
	}

	/**
	 * Sorts the lines of upload bills by result. A "1" line with a goods id is agreed, and a "0"
	 * line is rejected. Lines with any other result, or agreed lines with goods id 0, are ignored.
	 * Agreed lines are processed before rejected ones.
	 */
	private void uploadAuditCfm(List<PmmProdAuditEntity> pmmProdAuditEntityList) {
		List<PmmProdAuditItemEntity> agreeUploadProdAuditItemEntityList = new ArrayList<>(64);
		List<PmmProdAuditItemEntity> disagreeProdAuditItemEntityList = new ArrayList<>();
		for (PmmProdAuditEntity pmmProdAuditEntity : pmmProdAuditEntityList) {
			for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
				if ("1".equals(pmmProdAuditItemEntity.getEntryResult()) && pmmProdAuditItemEntity.getGoodsId() != 0) {
					agreeUploadProdAuditItemEntityList.add(pmmProdAuditItemEntity);
				}
				if ("0".equals(pmmProdAuditItemEntity.getEntryResult())) {
					disagreeProdAuditItemEntityList.add(pmmProdAuditItemEntity);
				}
			}
		}

		// 同意上传
		agreeUpload(agreeUploadProdAuditItemEntityList);
		// 不同意上传
		disagreeUpload(disagreeProdAuditItemEntityList);
	}

	/**
	 * Handles rejected upload lines. Goods of lines without a protocol are sent back for
	 * modification, and so are the pools of all rejected lines whose unique key matches. An empty
	 * list does nothing.
	 */
	private void disagreeUpload(List<PmmProdAuditItemEntity> disagreeProdAuditEntityList) {
		log.info("disagreeUpload.disagreeProdAuditEntityList:" + disagreeProdAuditEntityList);
		if (disagreeProdAuditEntityList.isEmpty()) {
			return;
		}
		List<Long> goodsIds = new ArrayList<>(disagreeProdAuditEntityList.size());
		List<Long> allGoodsIds = new ArrayList<>(disagreeProdAuditEntityList.size());
		List<Long> protocolIds = new ArrayList<>(disagreeProdAuditEntityList.size());
		//需要更新商品的状态的商品池
		List<PmmProdPoolUniqueKey> uniqueKeySet = new ArrayList<>(disagreeProdAuditEntityList.size());
		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : disagreeProdAuditEntityList) {
			// Only goods uploaded without a protocol get their mall status changed. Goods under a
			// protocol keep their status, and only their pools are sent back.
			if (pmmProdAuditItemEntity.getProtocolId() == 0) {
				goodsIds.add(pmmProdAuditItemEntity.getGoodsId());
			}
			allGoodsIds.add(pmmProdAuditItemEntity.getGoodsId());
			protocolIds.add(pmmProdAuditItemEntity.getProtocolId());
			uniqueKeySet.add(getUniqueKey(pmmProdAuditItemEntity));
		}
		log.info("disagreeUpload.uniqueKeySet:" + uniqueKeySet);
		// 无协议上传，或拒绝的商品打回修改
		backModifyProds(goodsIds);

		// 将对应商品不同意的商品池修改为打回修改状态执行
		backModifyProdPools(allGoodsIds, protocolIds, uniqueKeySet);
	}

	/**
	 * 打回修改商品
	 *
	 * @param goodsIds 商品ID集合
	 */
	private void backModifyProds(List<Long> goodsIds) {
		if (!goodsIds.isEmpty()) {
			QFilter goodsIdFilter = new QFilter("id", "in", goodsIds);
			DynamicObject[] goodsDynArray = BusinessDataServiceHelper.load("pmm_prodmanage", "mallstatus", goodsIdFilter.toArray());
			for (DynamicObject goods : goodsDynArray) {
				goods.set("mallstatus", MallStatusEnum.BACKMODIFY.getVal());
			}
			SRMStoreDataTraceHelper.saveStoreData(goodsDynArray);
		}
	}

	/**
	 * 打回修改商品池
	 *
	 * @param allGoodsIds
	 * @param protocolIds
	 * @param uniqueKeySet
	 */
	private void backModifyProdPools(List<Long> allGoodsIds, List<Long> protocolIds, List<PmmProdPoolUniqueKey> uniqueKeySet) {

		QFilter prodPoolFilter = new QFilter("goods.id", "in", allGoodsIds)
				.and("protocol.id", "in", protocolIds);

		List<Long> needUpdateProdPoolIds = new ArrayList<>(protocolIds.size());

		PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
		List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByFilters(Collections.singletonList(prodPoolFilter));

		for (PmmProdPool pmmProdPool : prodPools) {
			PmmProdPoolUniqueKey uniqueKey = pmmProdPoolService.getUniqueKey(pmmProdPool);
			if (pmmProdPoolService.matchUniqueKey(uniqueKey, uniqueKeySet)) {
				needUpdateProdPoolIds.add(pmmProdPool.getProdPoolId());
			}
		}
		// The operation runs only when at least one pool matched. Its result goes through
		// CommonUtil.check.
		if (!needUpdateProdPoolIds.isEmpty()) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			option.setVariableValue("isStrict", String.valueOf(false));
			CommonUtil.check(OperationServiceHelper.executeOperate("backmodify", "pmm_prodpool", needUpdateProdPoolIds.toArray(), option));
		}
	}

	/**
	 * 获取所有可以更新的商品池
	 *
	 * @param uploadProdAuditEntityList 上传的反馈单
	 * @return 商品池集合
	 */
	@Override
	public Map<PmmProdPoolUniqueKey, PmmProdPool> getCandidateUpsertProdPools(List<PmmProdAuditEntity> uploadProdAuditEntityList) {
		Set<Long> protocolIdSet = new HashSet<>(64);
		Set<Long> goodsIdSet = new HashSet<>(64);
		for (PmmProdAuditEntity pmmProdAuditEntity : uploadProdAuditEntityList) {
			for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
				if (pmmProdAuditItemEntity.getGoodsId() != 0) {
					goodsIdSet.add(pmmProdAuditItemEntity.getGoodsId());
				}
				if (pmmProdAuditItemEntity.getProtocolId() != 0) {
					protocolIdSet.add(pmmProdAuditItemEntity.getProtocolId());
				}
			}
		}

		// 查询无协议的商品池，以及未上架的有协议商品池
		Map<PmmProdPoolUniqueKey, PmmProdPool> upsertPmmProdPools = new HashMap<>(goodsIdSet.size() << 2);
		QFilter prodPoolFilter = new QFilter("goods.id", "in", goodsIdSet);
		QFilter noProtocolQFilter = new QFilter("protocol", "=", 0L);
		QFilter protocolQFilter = new QFilter("protocol", "!=", 0L);
		//排除掉上加或已上加的商品
		protocolQFilter.and("mallstatus", "not in", Arrays.asList(MallStatusEnum.SOLD.getVal(), MallStatusEnum.UNSOLD.getVal()));
		// The filters are combined as: goods in the set AND (protocol = 0 OR (protocol != 0 AND
		// mall status not in SOLD, UNSOLD)).
		noProtocolQFilter.or(protocolQFilter);
		prodPoolFilter.and(noProtocolQFilter);
		PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
		List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByFilters(Collections.singletonList(prodPoolFilter));
		Map<PmmProdPoolUniqueKey, PmmProdPool> unique2ProdPoolMap = new HashMap<>(prodPools.size());
		for (PmmProdPool pmmProdPool : prodPools) {
			PmmProdPoolUniqueKey uniqueKey = pmmProdPoolService.getUniqueKey(pmmProdPool);
			unique2ProdPoolMap.put(uniqueKey, pmmProdPool);
		}

		// All protocols are fetched at once. For a line with protocol 0 or an unknown protocol,
		// the lookup yields null, and createNewProdPool accepts a null protocol.
		Map<Long, PmmProtocolEntity> protocolMap = PmmBusinessServiceFactory.serviceOf(PmmProtocolService.class).getProtocols(new ArrayList<>(protocolIdSet));
		for (PmmProdAuditEntity pmmProdAuditEntity : uploadProdAuditEntityList) {
			for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
				if (pmmProdAuditItemEntity.getGoodsId() != 0) {
					PmmProdPoolUniqueKey uniqueKey = getUniqueKey(pmmProdAuditItemEntity);
					PmmProdPool pmmProdPool = unique2ProdPoolMap.get(uniqueKey);
					// A new pool has no pool id, so it stays unsaved until something like
					// upsertProdPool writes it as a new record.
					if (pmmProdPool == null) {
						pmmProdPool = createNewProdPool(protocolMap.get(pmmProdAuditItemEntity.getProtocolId()), pmmProdAuditItemEntity);
					}
					updateProdPoolByProdAuditItem(pmmProdAuditItemEntity, pmmProdPool);
					upsertPmmProdPools.put(uniqueKey, pmmProdPool);
				}
			}
		}
		return upsertPmmProdPools;
	}

	/**
	 * Applies agreed upload lines, and the order of steps matters. First the goods are audited.
	 * Then the goods are updated, and the pool ids on their protocol rows are collected. Those
	 * pools are loaded and each line is matched to one by unique key. Each line's pool is updated
	 * with its data, and finally all pools are saved, submitted and audited. An empty list does
	 * nothing.
	 */
	private void agreeUpload(List<PmmProdAuditItemEntity> agreeUploadProdAuditItemEntityList) {
		if (agreeUploadProdAuditItemEntityList.isEmpty()) {
			return;
		}
		Set<Long> protocolIdSet = new HashSet<>(64);
		Set<Long> goodsIdsSet = new HashSet<>(64);
		Map<Long, PmmProdAuditItemEntity> prodIds2ProdAuditItemMap = new HashMap<>(agreeUploadProdAuditItemEntityList.size());
		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : agreeUploadProdAuditItemEntityList) {
			protocolIdSet.add(pmmProdAuditItemEntity.getProtocolId());
			goodsIdsSet.add(pmmProdAuditItemEntity.getGoodsId());
			// The map is keyed by goods id. When two lines share a goods id, the later line
			// decides the goods update, but both lines still get a pool below.
			prodIds2ProdAuditItemMap.put(pmmProdAuditItemEntity.getGoodsId(), pmmProdAuditItemEntity);
		}

		// 自动完成审核
		auditProds(goodsIdsSet);

		// 更新商品信息，处理纸质协议与非商城协议的执行商品
		List<Long> prodPoolIdList = updateProdsAndReturnPoolIds(prodIds2ProdAuditItemMap);
		// Only pools referenced on the goods' protocol rows are loaded. Ids that do not exist are
		// simply missing from the result.
		DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load(prodPoolIdList.toArray(), BusinessDataServiceHelper.newDynamicObject("pmm_prodpool").getDynamicObjectType());

		PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
		List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByDyns(prodPoolDyns);
		Map<PmmProdPoolUniqueKey, PmmProdPool> unique2ProdPoolMap = new HashMap<>(prodPools.size());
		for (PmmProdPool pmmProdPool : prodPools) {
			PmmProdPoolUniqueKey uniqueKey = pmmProdPoolService.getUniqueKey(pmmProdPool);
			unique2ProdPoolMap.put(uniqueKey, pmmProdPool);
		}
		List<PmmProdPool> upsertPmmProdPools = new ArrayList<>(agreeUploadProdAuditItemEntityList.size());
		Map<Long, PmmProtocolEntity> protocolMap = PmmBusinessServiceFactory.serviceOf(PmmProtocolService.class).getProtocols(new ArrayList<>(protocolIdSet));
		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : agreeUploadProdAuditItemEntityList) {
			PmmProdPoolUniqueKey uniqueKey = getUniqueKey(pmmProdAuditItemEntity);
			PmmProdPool pmmProdPool = unique2ProdPoolMap.get(uniqueKey);
			// With no exact match, the line falls back to the same goods' pool with no protocol
			// and no protocol entry.
			if (pmmProdPool == null) {
				PmmProdPoolUniqueKey key = new PmmProdPoolUniqueKey();
				key.setGoodsId(pmmProdAuditItemEntity.getGoodsId());
				key.setProtocolId(0L);
				key.setProtocolEntryId(0L);
				// The pool is removed from the map, not just read, so one unprotocoled pool is
				// taken over by at most one line in a batch. For example, goods 5 agreed under
				// protocols 10 and 20: the first line takes over the pool, and the second gets a
				// new one.
				pmmProdPool = unique2ProdPoolMap.remove(key);
				PmmProtocolEntity pmmProtocolEntity = protocolMap.get(pmmProdAuditItemEntity.getProtocolId());
				// 批量下载可以执行补充数据
				if (pmmProdPool != null) {
					// The reused pool is moved onto the line's protocol and entry, and its org
					// list and purchase plan are refreshed from that protocol.
					pmmProdPool.setProtocolId(pmmProdAuditItemEntity.getProtocolId());
					pmmProdPool.setProtocolEntryID(pmmProdAuditItemEntity.getProtocolEntryId());
					updateProdPoolByProtocol(pmmProtocolEntity, pmmProdPool, pmmProdAuditItemEntity.getProtocolEntryId());
				} else {
					pmmProdPool = createNewProdPool(pmmProtocolEntity, pmmProdAuditItemEntity);
				}
			}
			updateProdPoolByProdAuditItem(pmmProdAuditItemEntity, pmmProdPool);
			upsertPmmProdPools.add(pmmProdPool);
		}

		upsertProdPool(upsertPmmProdPools, prodPoolDyns);
	}

	/**
	 * Copies an agreed line onto its pool: quantities, prices, tax, unit, labels, shop price,
	 * dates and audit org. It then derives the effect and mall status from the new dates and sets
	 * the region restriction. The pool is only changed in memory.
	 */
	private void updateProdPoolByProdAuditItem(PmmProdAuditItemEntity pmmProdAuditItemEntity, PmmProdPool pmmProdPool) {
		//如果商品池的数据原本是无协议并且同意上加，需要判断商品池的不允许采集商品是否存在数据，如果有数据，需要将允许采集商品的id改为false
		if (pmmProdPool.getIsGoodVisible()) {
			pmmProdPool.getOrgIdList().removeIf(item -> item == null || item == 0);
			if (pmmProdPool.getOrgIdList().size() > 0) {
				pmmProdPool.setGoodVisible(false);
			}
		}
		// Only lines without a protocol carry their pool id onto the pool. Protocol-line pools
		// keep the id they were loaded or created with, and a new pool has none.
		if (pmmProdAuditItemEntity.getProtocolId() == 0) {
			pmmProdPool.setProdPoolId(pmmProdAuditItemEntity.getProdPoolId());
		}
		pmmProdPool.setLadderPrices(pmmProdAuditItemEntity.getLadderPriceList());
		pmmProdPool.setMinOrderQty(pmmProdAuditItemEntity.getMinOrderQty());
		pmmProdPool.setMinPackageQty(pmmProdAuditItemEntity.getMinPackageQty());
		pmmProdPool.setLeadtime(pmmProdAuditItemEntity.getLeadtime());
		pmmProdPool.setAuditOrgID(pmmProdAuditItemEntity.getAuditOrgId());
		pmmProdPool.setLadderPrices(pmmProdAuditItemEntity.getLadderPriceList());
		pmmProdPool.setPriceType(pmmProdAuditItemEntity.getPriceType());
		pmmProdPool.setTaxPrice(pmmProdAuditItemEntity.getTaxPrice());
		pmmProdPool.setTaxRateID(pmmProdAuditItemEntity.getTaxRateId());
		pmmProdPool.setTaxRate(pmmProdAuditItemEntity.getTaxRate());
		pmmProdPool.setPrice(pmmProdAuditItemEntity.getPrice());
		pmmProdPool.setUnit(pmmProdAuditItemEntity.getUnitId());
		// The dates must be set before getStatusByEffectDate, because the status is derived from
		// them, and both the effect and mall status get the same value.
		pmmProdPool.setEffectDate(pmmProdAuditItemEntity.getPriceEffectDate());
		pmmProdPool.setInvalidDate(pmmProdAuditItemEntity.getPriceInvalidDate());
		String statusByEffectDate = pmmProdPool.getStatusByEffectDate();
		pmmProdPool.setEffectStatus(statusByEffectDate);
		pmmProdPool.setMallStatus(statusByEffectDate);
		pmmProdPool.setLabelIds(pmmProdAuditItemEntity.getProdLabelIds());
		pmmProdPool.setShopPrice(pmmProdAuditItemEntity.getShopPrice());
		String regionRestriction = pmmProdAuditItemEntity.getRegionRestriction();
		// A non-blank restriction is copied together with its regions. A blank one resets the
		// restriction to ALL_REGIONS and leaves the pool's region list as it was.
		if (StringUtils.isNotBlank(regionRestriction)) {
			pmmProdPool.setRegionRestriction(regionRestriction);
			pmmProdPool.setRegions(pmmProdAuditItemEntity.getRegions());
		} else {
			// 不限制
			pmmProdPool.setRegionRestriction(MalRegionRestriction.ALL_REGIONS.getVal());
		}
	}

	/**
	 * 更新商品信息
	 *
	 * @param prodIds2ProdAuditItemMap 商品ID与商品反馈行映射
	 * @return 商品池上需要更新的商品池ID
	 */
	private List<Long> updateProdsAndReturnPoolIds(Map<Long, PmmProdAuditItemEntity> prodIds2ProdAuditItemMap) {
		DynamicObject[] prodDyns = BusinessDataServiceHelper.load(prodIds2ProdAuditItemMap.keySet().toArray(new Object[0]),
				BusinessDataServiceHelper.newDynamicObject("pmm_prodmanage").getDynamicObjectType());
		List<Long> prodPoolIdList = new ArrayList<>(prodDyns.length);
		List<DynamicObject> updateProdDyns = new ArrayList<>(prodDyns.length);

		for (DynamicObject prodDyn : prodDyns) {
			// Each goods row is matched to its line by goods id, which is the key used by
			// agreeUpload.
			PmmProdAuditItemEntity pmmProdAuditItemEntity = prodIds2ProdAuditItemMap.get(prodDyn.getLong("id"));
			// For a line without a protocol entry, the goods take the line's prices, with shop
			// price set to the tax price, and a mall status from the line's dates. For a protocol
			// line, the goods keep their own prices and status.
			if (pmmProdAuditItemEntity.getProtocolEntryId() == 0) {
				prodDyn.set("shopprice", pmmProdAuditItemEntity.getTaxPrice());
				prodDyn.set("taxprice", pmmProdAuditItemEntity.getTaxPrice());
				prodDyn.set("price", pmmProdAuditItemEntity.getPrice());
				// 无协议行时按生效、失效日期设置商品状态
				prodDyn.set("mallstatus", getStatusByEffectDate(pmmProdAuditItemEntity.getPriceEffectDate(), pmmProdAuditItemEntity.getPriceInvalidDate()));
			}
			prodDyn.set("category_id", pmmProdAuditItemEntity.getClassId());
			// The material is written only when it is non-zero, so a line without material never
			// clears an existing one. Category and barcode are always overwritten.
			if (pmmProdAuditItemEntity.getMaterialId() != 0) {
				prodDyn.set("materiel_id", pmmProdAuditItemEntity.getMaterialId());
			}
			prodDyn.set("barcode", pmmProdAuditItemEntity.getBarcode());
			updateProdDyns.add(prodDyn);

			// 收集商品协议分录上关联的商品池
			DynamicObjectCollection protocolEntry = prodDyn.getDynamicObjectCollection("protocolentry");
			for (DynamicObject entry : protocolEntry) {
				DynamicObject prodPoolDyn = entry.getDynamicObject("prodpool");
				if (prodPoolDyn != null) {
					long prodPoolId = prodPoolDyn.getLong("id");
					prodPoolIdList.add(prodPoolId);
				}
			}
		}

		updateProdDyns(updateProdDyns);
		return prodPoolIdList;
	}

	/**
	 * 将商品池信息更新数据库,upsert
	 *
	 * @param upsertPmmProdPools 需要更新的商品池
	 * @param prodPoolDyns
	 */
	private void upsertProdPool(List<PmmProdPool> upsertPmmProdPools, DynamicObject[] prodPoolDyns) {
		Map<Long, DynamicObject> id2DynMap = new HashMap<>(prodPoolDyns.length << 2);
		for (DynamicObject prodPoolDyn : prodPoolDyns) {
			id2DynMap.put(prodPoolDyn.getLong("id"), prodPoolDyn);
		}
		List<DynamicObject> upsertProdPoolDyns = new ArrayList<>(upsertPmmProdPools.size());
		for (PmmProdPool pmmProdPool : upsertPmmProdPools) {
			DynamicObject prodPoolDyn = id2DynMap.get(pmmProdPool.getProdPoolId());
			// Pools made by createNewProdPool have no id that was loaded, so each of them becomes
			// a new record.
			if (prodPoolDyn == null) {
				prodPoolDyn = BusinessDataServiceHelper.newDynamicObject("pmm_prodpool");
			}

			prodPoolDyn.set("name", pmmProdPool.getName());
			prodPoolDyn.set("goods_id", pmmProdPool.getProductId());
			prodPoolDyn.set("taxprice", pmmProdPool.getTaxPrice());
			prodPoolDyn.set("taxrateid_id", pmmProdPool.getTaxRateID());
			prodPoolDyn.set("taxrate", pmmProdPool.getTaxRate());
			prodPoolDyn.set("price", pmmProdPool.getPrice());
			prodPoolDyn.set("unit", pmmProdPool.getUnit());
			prodPoolDyn.set("createorg_id", pmmProdPool.getCreateOrgID());
			prodPoolDyn.set("auditorg_id", pmmProdPool.getAuditOrgID());
			prodPoolDyn.set("purplan_id", pmmProdPool.getPurPlanId());
			prodPoolDyn.set("protocolentry_id", pmmProdPool.getProtocolEntryID());
			prodPoolDyn.set("platform", pmmProdPool.getPlatform());
			prodPoolDyn.set("enable", "1");
			prodPoolDyn.set("creator", UserServiceHelper.getCurrentUserId());
			// The mall and effect status both come from the pool's dates. An INVALID status hides
			// the pool from sale, and any other status puts it on sale.
			prodPoolDyn.set("mallstatus", pmmProdPool.getStatusByEffectDate());
			if (ProdEffectStatusEnum.INVALID.getVal().equals(pmmProdPool.getStatusByEffectDate())) {
				prodPoolDyn.set("salestatus", SaleStatusEnum.HIDE.getVal());
			} else {
				prodPoolDyn.set("salestatus", SaleStatusEnum.SALE.getVal());
			}
			prodPoolDyn.set("effectstatus", pmmProdPool.getStatusByEffectDate());
			prodPoolDyn.set("centralpurtype", pmmProdPool.getCentralPurType());
			prodPoolDyn.set("isgoodvisible", pmmProdPool.getIsGoodVisible());
			prodPoolDyn.set("protocol_id", pmmProdPool.getProtocolId());
			prodPoolDyn.set("priceeffectdate", pmmProdPool.getEffectDate());
			prodPoolDyn.set("priceinvaliddate", pmmProdPool.getInvalidDate());
			prodPoolDyn.set("minorderqty", pmmProdPool.getMinOrderQty());
			prodPoolDyn.set("minpackageqty", pmmProdPool.getMinPackageQty());
			prodPoolDyn.set("leadtime", pmmProdPool.getLeadtime());
			prodPoolDyn.set("shopprice", pmmProdPool.getShopPrice());

			DynamicObjectCollection orgEntryCol = prodPoolDyn.getDynamicObjectCollection("entryentity");
			// Org rows are rebuilt so that orgs no longer in the list disappear. dupSet keeps the
			// first of any repeated id, so [3, 3, 7] gives two rows, 3 and 7.
			orgEntryCol.clear();
			// 合并可采集组织
			List<Long> orgIdList = pmmProdPool.getOrgIdList();
			Set<Long> dupSet = new HashSet<>(orgIdList.size());
			for (Long orgId : orgIdList) {
				if (dupSet.add(orgId)) {
					DynamicObject newProdPoolEntryEntity = orgEntryCol.addNew();
					newProdPoolEntryEntity.set("orgname_id", orgId);
				}
			}

			List<LadderPrice> ladderPrices = pmmProdPool.getLadderPrices();
			DynamicObjectCollection priceEntryCol = prodPoolDyn.getDynamicObjectCollection("priceentry");
			priceEntryCol.clear();
			prodPoolDyn.set("pricetype", pmmProdPool.getPriceType());

			// Tier rows are written only for the ladder-price type with a non-empty list, and a
			// fixed price leaves priceentry empty after the clear. The tiers are sorted into a new
			// list, so the pool's own list keeps its order.
			if (PmmPriceTypeEnum.LADDER_PRICE.getVal().equals(pmmProdPool.getPriceType()) && !ladderPrices.isEmpty()) {
				ladderPrices = ladderPrices.stream().sorted(Comparator.comparing(LadderPrice::getQtyfrom)).collect(Collectors.toList());
				for (LadderPrice price : ladderPrices) {
					DynamicObject priceEntryDyn = priceEntryCol.addNew();
					priceEntryDyn.set("qtyfrom", price.getQtyfrom());
					priceEntryDyn.set("qtyto", price.getQtyto());
					priceEntryDyn.set("ladprice", price.getLadprice());
				}
			}
			DynamicObjectCollection prodLabelCol = prodPoolDyn.getDynamicObjectCollection("prodlabel");
			prodLabelCol.clear();
			for (Long prodLabelId : pmmProdPool.getLabelIds()) {
				DynamicObject prodLabelDyn = prodLabelCol.addNew();
				prodLabelDyn.set("fbasedataid_id", prodLabelId);
			}
			String regionRestriction = pmmProdPool.getRegionRestriction();
			// For a blank restriction, the regionrestriction field and the address rows of a
			// loaded pool are left as they were.
			if (StringUtils.isNotBlank(regionRestriction)) {
				prodPoolDyn.set("regionrestriction", regionRestriction);
				List<PmmProdPoolRegion> regions = pmmProdPool.getRegions();
				DynamicObjectCollection addressEntry = prodPoolDyn.getDynamicObjectCollection("addressentry");
				addressEntry.clear();
				for (PmmProdPoolRegion region : regions) {
					DynamicObject addressEntryDyn = addressEntry.addNew();
					addressEntryDyn.set("address", region.getId());
				}
			}
			upsertProdPoolDyns.add(prodPoolDyn);
		}
		auditProdPool(upsertProdPoolDyns);
	}

	/**
	 * Runs save, submit and audit on pmm_prodpool. Submit gets only the pks that save reports as
	 * successful, and audit only those that submit reports. Any operation that is not successful
	 * stops the chain with a KDBizException carrying the localized reason and error details.
	 */
	private void auditProdPool(List<DynamicObject> newProdPoolDynList) {
		OperateOption option = OperateOption.create();
		option.setVariableValue("ishasright", String.valueOf(true));
		option.setVariableValue("isStrict", String.valueOf(false));

		// 保存
		OperationResult saveOpRes = OperationServiceHelper.executeOperate(
				"save",
				"pmm_prodpool",
				newProdPoolDynList.toArray(new DynamicObject[0]),
				option);
		if (!saveOpRes.isSuccess()) {
			String msg = ResManager.loadKDString("商品池保存失败，原因：", "PmmProdAuditServiceimpl_0", "scm-pmm-business");
			throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(saveOpRes.getAllErrorOrValidateInfo()));
		}


		// 提交
		OperationResult submitOpRes = OperationServiceHelper.executeOperate(
				"submit",
				"pmm_prodpool",
				saveOpRes.getSuccessPkIds().toArray(),
				option);
		if (!submitOpRes.isSuccess()) {
			String msg = ResManager.loadKDString("商品池提交失败，原因：", "PmmProdAuditServiceimpl_1", "scm-pmm-business");
			throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(submitOpRes.getAllErrorOrValidateInfo()));
		}

		// 审核
		OperationResult auditOpRes = OperationServiceHelper.executeOperate(
				"audit",
				"pmm_prodpool",
				submitOpRes.getSuccessPkIds().toArray(),
				option);
		if (!auditOpRes.isSuccess()) {
			String msg = ResManager.loadKDString("商品池审核失败，原因：", "PmmProdAuditServiceimpl_2", "scm-pmm-business");
			throw new KDBizException(msg + ExceptionUtil.getErrorInfoDetails(auditOpRes.getAllErrorOrValidateInfo()));
		}
	}

	/**
	 * 基于反馈信息和协议信息创建一个商品池
	 *
	 * @param pmmProtocolEntity        协议信息，可空
	 * @param pmmProdAuditItemEntity 审核单行信息
	 * @return 基于反馈信息和协议信息创建的空的商品池
	 */
	private PmmProdPool createNewProdPool(PmmProtocolEntity pmmProtocolEntity, PmmProdAuditItemEntity pmmProdAuditItemEntity) {
		PmmProdPool pmmProdPool = new PmmProdPool();
		pmmProdPool.setPlatform(EcPlatformEnum.ECPLATFORM_SELF.getVal());

		long protocolEntryId = pmmProdAuditItemEntity.getProtocolEntryId();
		pmmProdPool.setProtocolEntryID(protocolEntryId);
		pmmProdPool.setName(pmmProdAuditItemEntity.getGoodsName());
		pmmProdPool.setProductId(pmmProdAuditItemEntity.getGoodsId());
		pmmProdPool.setProtocolId(pmmProdAuditItemEntity.getProtocolId());
		// 是否允许所有组织采购
		pmmProdPool.setIsGoodVisible(true);

		PmmGoodsInfo pmmGoodsInfo = new PmmGoodsInfo();
		pmmGoodsInfo.setSupplierId(pmmProdAuditItemEntity.getSupplierId());
		pmmGoodsInfo.setGoodsNumber(pmmProdAuditItemEntity.getGoodsNumber());
		pmmGoodsInfo.setGoodsName(pmmProdAuditItemEntity.getGoodsName());
		pmmGoodsInfo.setClassId(pmmProdAuditItemEntity.getClassId());
		pmmGoodsInfo.setGoodsId(pmmProdAuditItemEntity.getGoodsId());
		pmmGoodsInfo.setBarcode(pmmProdAuditItemEntity.getBarcode());
		pmmGoodsInfo.setTaxRate(pmmProdAuditItemEntity.getTaxRate());
		pmmGoodsInfo.setTaxRateId(pmmProdAuditItemEntity.getTaxRateId());
		pmmGoodsInfo.setTaxPrice(pmmProdAuditItemEntity.getTaxPrice());
		pmmGoodsInfo.setPrice(pmmProdAuditItemEntity.getPrice());
		pmmGoodsInfo.setShopPrice(pmmProdAuditItemEntity.getShopPrice());
		pmmGoodsInfo.setUnitId(pmmProdAuditItemEntity.getUnitId());

		pmmProdPool.setPmmGoodsInfo(pmmGoodsInfo);

		if (pmmProtocolEntity != null) {
			pmmProdPool.setCreateOrgID(pmmProtocolEntity.getOrgId());
			pmmProdPool.setCentralPurType(pmmProtocolEntity.getPurMode());
			pmmProdPool.setGoodVisible(pmmProtocolEntity.isGoodsVisible());
			pmmProdPool.setProtocolStatus(pmmProtocolEntity.getProtocolStatus());
			updateProdPoolByProtocol(pmmProtocolEntity, pmmProdPool, protocolEntryId);
		}
		return pmmProdPool;
	}

	/**
	 * Sets the pool's org list from a protocol. If the protocol is handled per area, the first
	 * line with the given entry id and a non-empty purchase org list provides the orgs and
	 * purchase plan, and the search stops there. If no line qualifies, the pool is left unchanged.
	 * Otherwise the protocol header's org ids are used.
	 */
	private void updateProdPoolByProtocol(PmmProtocolEntity pmmProtocolEntity, PmmProdPool pmmProdPool, long protocolEntryId) {
		// 协议是否按照组织维度进行生效失效处理
		if (pmmProtocolEntity.isDifferentArea()) {
			for (PmmProtocolItemEntity pmmProtocolItemEntity : pmmProtocolEntity.getPmmProtocolItemEntityList()) {
				if (protocolEntryId == pmmProtocolItemEntity.getProtocolEntryID()) {
					if (!pmmProtocolItemEntity.getPurOrgIds().isEmpty()) {
						pmmProdPool.setOrgIdList(pmmProtocolItemEntity.getPurOrgIds());
						pmmProdPool.setPurPlanId(pmmProtocolItemEntity.getPurPlanId());
						break;
					}
				}
			}
		} else {
			pmmProdPool.setOrgIdList(pmmProtocolEntity.getOrgIds());
		}
	}

	/**
	 * 更新商品信息
	 *
	 * @param updateProdDyns 需要更新的商品信息
	 */
	private void updateProdDyns(List<DynamicObject> updateProdDyns) {
		if (!updateProdDyns.isEmpty()) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("ignoreValidation", String.valueOf(Boolean.TRUE));
			option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
			CommonUtil.check(OperationServiceHelper.executeOperate("save", "pmm_prodmanage", updateProdDyns.toArray(new DynamicObject[0]), option));
		}
	}


	/**
	 * Delegates to ProdPool so goods and pools derive status from dates the same way.
	 */
	private String getStatusByEffectDate(Date effectDate, Date invalidDate) {
		return ProdPool.getStatusByEffectDate(effectDate, invalidDate);
	}

	/**
	 * 审核商品
	 *
	 * @param prodIdSet 商品ID集合
	 */
	private void auditProds(Set<Long> prodIdSet) {
		QFilter prodQFilter = new QFilter("id", "in", prodIdSet);
		prodQFilter.and(new QFilter("status", "!=", BillStatusEnum.AUDIT.getVal()));
		DynamicObjectCollection prods = QueryServiceHelper.query("pmm_prodmanage", "id,status", prodQFilter.toArray());
		if (!prods.isEmpty()) {
			OperateOption option = OperateOption.create();
			option.setVariableValue("ishasright", String.valueOf(true));
			option.setVariableValue("isStrict", String.valueOf(false));
			Set<Long> prodIds = new HashSet<>(prods.size());
			Set<Long> submitProdIds = new HashSet<>(prods.size());
			prods.forEach(prod -> prodIds.add(prod.getLong("id")));
			for (DynamicObject prod : prods) {
				String status = prod.getString("status");
				if (BillStatusEnum.SAVE.getVal().equals(status)) {
					submitProdIds.add(prod.getLong("id"));
				}
				prodIds.add(prod.getLong("id"));
			}
			if (!submitProdIds.isEmpty()) {
				CommonUtil.check(OperationServiceHelper.executeOperate("submit", "pmm_prodmanage", submitProdIds.toArray(), option));
			}
			CommonUtil.check(OperationServiceHelper.executeOperate("audit", "pmm_prodmanage", prodIds.toArray(), option));
		}
	}

	/**
	 * Wraps the ids in one id filter and uses the query loader below.
	 */
	@Override
	public List<PmmProdAuditEntity> getPmmProdAuditEntityListByIds(List<Long> prodAuditIds) {
		QFilter qFilter = new QFilter("id", "in", prodAuditIds);
		return getPmmProdAuditEntityListByFilters(Collections.singletonList(qFilter));
	}

	/**
	 * Loads audit bills matching the filters through one flat query and merges the rows into
	 * entities. Header fields are set again on every row. The item protocol id is set in turn from
	 * the header protocol, then the entry protocol, then the protocol entry's bill, and a later
	 * non-zero value wins: header 10, entry protocol 0 and bill 20 give 20. The entities come back
	 * in hash-map order, not query order.
	 */
	@Override
	public List<PmmProdAuditEntity> getPmmProdAuditEntityListByFilters(List<QFilter> qFilters) {
		Map<Long, PmmProdAuditEntity> pmmProdAuditEntityMap = new HashMap<>(64);
		String selectFields = "id,billno,origin,biztype,entryentity.entrysupplier.id,entryentity.goods.id,entryentity.goods.taxrateid,entryentity.srcbilltype,entryentity.goods.taxprice," +
				"entryentity.goods.taxrateid.taxrate,entryentity.goods.taxrateid.id,entryentity.goods.name,entryentity.goods.number,entryentity.note,entryentity.entryresult,entryentity.taxprice," +
				"entryentity.price,org.id,entryentity.srcbillid,entryentity.unit.id,protocolid.id,entryentity.protocolentry.billid,entryentity.protocolentry.purplanid,entryentity.protocolentry.id," +
				"entryentity.prodlabel.fbasedataid.id,entryentity.priceeffectdate,entryentity.priceinvaliddate,entryentity.subentryentity.qtyfrom,entryentity.subentryentity.qtyto," +
				"entryentity.subentryentity.ladprice,entryentity.minorderqty,entryentity.minpackageqty,entryentity.leadtime,creator,createtime,cfmdate,cfm,supplier.id,supplier.bizpartner.id," +
				"entryentity.barcode,entryentity.class.id,entryentity.shopprice,entryentity.pricetype,entryentity.auxpty.id,entryentity.protocolentry.materialname,entryentity.material.group.id,curr.id," +
				"entryentity.protocolentry.unit.id,entryentity.entrysupplier.bizpartner.id,entryentity.entrysupplier.createorg.id,entryentity.protocolentry.material.number,entryentity.prodpool,entryentity.entryaddressdata_tag,entryentity.protocol.id";
		// Tracks the tier start quantities already added for each item. Quantities are compared
		// after stripTrailingZeros, so 10 and 10.00 count as one tier.
		Map<PmmProdAuditItemEntity, Set<BigDecimal>> qtyFromSetMap = new HashMap<>(64);

		// The query returns one row for each combination of entry, ladder tier and label, so the
		// same entry shows up on several rows. Headers are merged by bill id, entries by goods id
		// and protocol entry id, and the ladder tiers of each entry by their start quantity, so
		// each entry is built only once.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "pmm_prodaudit", selectFields, qFilters.toArray(new QFilter[0]), null)) {
			for (Row row : dataSet) {
				PmmProdAuditEntity pmmProdAuditEntity = pmmProdAuditEntityMap.computeIfAbsent(row.getLong("id"), id -> new PmmProdAuditEntity());
				pmmProdAuditEntity.setId(row.getLong("id"));
				pmmProdAuditEntity.setBillNo(row.getString("billno"));
				pmmProdAuditEntity.setBizType(row.getString("biztype"));
				pmmProdAuditEntity.setOrgId(row.getLong("org.id"));
				if (row.getLong("supplier.id") != null) {
					pmmProdAuditEntity.setSupplierId(row.getLong("supplier.id"));
				}
				if (row.getLong("supplier.bizpartner.id") != null) {
					pmmProdAuditEntity.setBizPartnerId(row.getLong("supplier.bizpartner.id"));
				}
				PmmProdAuditItemEntity pmmProdAuditItemEntity = new PmmProdAuditItemEntity();
				boolean itemInitialized = false;
				// An existing item matches on the string "goodsId_protocolEntryId", for example
				// "123_456". The loop does not stop, so if several items match, the last one is
				// used.
				for (PmmProdAuditItemEntity initializedProdAuditItemEntity : pmmProdAuditEntity.getPmmProdAuditItemEntityList()) {
					if (StringUtils.equals(
							initializedProdAuditItemEntity.getGoodsId() + SPLIT + initializedProdAuditItemEntity.getProtocolEntryId(),
							row.getString("entryentity.goods.id") + SPLIT + row.getLong("entryentity.protocolentry.id"))) {
						pmmProdAuditItemEntity = initializedProdAuditItemEntity;
						itemInitialized = true;
					}
				}
				pmmProdAuditItemEntity.setAuditOrgId(row.getLong("org.id"));

				Long supplierId = row.getLong("entryentity.entrysupplier.id");
				pmmProdAuditItemEntity.setSupplierId(supplierId == null ? 0 : supplierId);
				Long bizPartnerId = row.getLong("entryentity.entrysupplier.bizpartner.id");
				pmmProdAuditItemEntity.getPmmSupplierInfo().setBizPartnerId(bizPartnerId == null ? 0 : bizPartnerId);
				Long createOrgId = row.getLong("entryentity.entrysupplier.createorg.id");
				pmmProdAuditItemEntity.getPmmSupplierInfo().setCreateOrgId(createOrgId == null ? 0 : createOrgId);

				pmmProdAuditItemEntity.setEntryResult(row.getString("entryentity.entryresult"));
				pmmProdAuditItemEntity.setPrice(row.getBigDecimal("entryentity.price"));
				pmmProdAuditItemEntity.setBarcode(row.getString("entryentity.barcode"));
				pmmProdAuditItemEntity.setClassId(row.getLong("entryentity.class.id"));
				pmmProdAuditItemEntity.setGoodsId(row.getLong("entryentity.goods.id"));
				pmmProdAuditItemEntity.setGoodsName(row.getString("entryentity.goods.name"));
				pmmProdAuditItemEntity.setGoodsNumber(row.getString("entryentity.goods.number"));
				pmmProdAuditItemEntity.setUnitId(row.getLong("entryentity.unit.id"));
				Long taxRateId = row.getLong("entryentity.goods.taxrateid.id");
				pmmProdAuditItemEntity.setTaxRateId(taxRateId == null ? 0 : taxRateId);
				pmmProdAuditItemEntity.setTaxRate(row.getBigDecimal("entryentity.goods.taxrateid.taxrate"));
				pmmProdAuditItemEntity.setTaxPrice(row.getBigDecimal("entryentity.taxprice"));
				pmmProdAuditItemEntity.setShopPrice(row.getBigDecimal("entryentity.shopprice"));
				pmmProdAuditItemEntity.setSrcBillType(row.getString("entryentity.srcbilltype"));
				pmmProdAuditItemEntity.setSrcBillId(row.getString("entryentity.srcbillid"));

				BigDecimal qtyFrom = row.getBigDecimal("entryentity.subentryentity.qtyfrom");
				// A tier is added only when the row has a start quantity not seen before for this
				// item. Each tier takes the goods' tax rate.
				if (qtyFrom != null && qtyFromSetMap.computeIfAbsent(pmmProdAuditItemEntity, item -> new HashSet<>()).add(qtyFrom.stripTrailingZeros())) {
					LadderPrice ladderPrice = new LadderPrice();
					ladderPrice.setQtyfrom(qtyFrom);
					ladderPrice.setQtyto(row.getBigDecimal("entryentity.subentryentity.qtyto"));
					ladderPrice.setLadprice(row.getBigDecimal("entryentity.subentryentity.ladprice"));
					ladderPrice.setTaxRate(row.getBigDecimal("entryentity.goods.taxrateid.taxrate"));
					pmmProdAuditItemEntity.getLadderPriceList().add(ladderPrice);
				}

				if (!pmmProdAuditItemEntity.getProdLabelIds().contains(row.getLong("entryentity.prodlabel.fbasedataid.id"))) {
					pmmProdAuditItemEntity.getProdLabelIds().add(row.getLong("entryentity.prodlabel.fbasedataid.id"));
				}
				pmmProdAuditItemEntity.setLeadtime(row.getInteger("entryentity.leadtime"));
				pmmProdAuditItemEntity.setMinOrderQty(row.getBigDecimal("entryentity.minorderqty"));
				pmmProdAuditItemEntity.setMinPackageQty(row.getInteger("entryentity.minpackageqty"));
				pmmProdAuditItemEntity.setPriceEffectDate(row.getDate("entryentity.priceeffectdate"));
				pmmProdAuditItemEntity.setProtocolEntryId(row.getLong("entryentity.protocolentry.id"));
				// A header protocol id sets both the bill and the item. The entry-level ids below
				// can then replace the item's value but never the bill's.
				Long protocolId = row.getLong("protocolid.id");
				if (protocolId != null) {
					pmmProdAuditEntity.setProtocolId(protocolId);
					pmmProdAuditItemEntity.setProtocolId(protocolId);
				}
				protocolId = row.getLong("entryentity.protocol.id");
				if (protocolId != null && protocolId != 0) {
					pmmProdAuditItemEntity.setProtocolId(protocolId);
				}
				protocolId = row.getLong("entryentity.protocolentry.billid");
				if (protocolId != null && protocolId != 0) {
					pmmProdAuditItemEntity.setProtocolId(protocolId);
				}
				pmmProdAuditItemEntity.setPriceInvalidDate(row.getDate("entryentity.priceinvaliddate"));
				pmmProdAuditItemEntity.setPriceType(row.getString("entryentity.pricetype"));
				pmmProdAuditItemEntity.setAuxptyId(row.getLong("entryentity.auxpty.id"));
				pmmProdAuditItemEntity.setCurrId(row.getLong("curr.id"));
				PmmProtocolEntryInfo pmmProtocolEntryInfo = new PmmProtocolEntryInfo();
				pmmProtocolEntryInfo.setId(pmmProdAuditItemEntity.getProtocolEntryId());
				pmmProtocolEntryInfo.setMaterialName(row.getString("entryentity.protocolentry.materialname"));
				pmmProtocolEntryInfo.setMaterialNumber(row.getString("entryentity.protocolentry.material.number"));
				Long materialGroupId = row.getLong("entryentity.material.group.id");
				pmmProtocolEntryInfo.setUnitId(row.getLong("entryentity.protocolentry.unit.id"));
				pmmProdAuditItemEntity.setPmmProtocolEntryInfo(pmmProtocolEntryInfo);
				pmmProdAuditItemEntity.setMaterialGroupId(materialGroupId == null ? 0 : materialGroupId);
				pmmProdAuditItemEntity.setProdPoolId(row.getLong("entryentity.prodpool"));
				prodAuditEntityAddRegionFromDynAddressDataProperty(pmmProdAuditItemEntity, row.getString("entryentity.entryaddressdata_tag"));
				if (!itemInitialized) {
					pmmProdAuditEntity.getPmmProdAuditItemEntityList().add(pmmProdAuditItemEntity);
				}
			}
		}
		return new ArrayList<>(pmmProdAuditEntityMap.values());
	}

	/**
	 * Converts loaded pmm_prodaudit objects into entities, reading only the properties that are
	 * present. The header properties of the first object are checked for every object. Entry
	 * results are taken as stored, with no default, and tiers carry no tax rate, unlike the query
	 * loader. An empty list gives an empty result.
	 */
	@Override
	public List<PmmProdAuditEntity> getPmmProdAuditEntityListByDyns(List<DynamicObject> pmmProdAuditDyns) {
		List<PmmProdAuditEntity> res = new ArrayList<>(pmmProdAuditDyns.size());
		if (pmmProdAuditDyns.isEmpty()) {
			return res;
		}
		// The first object's property set is used for all, so every object in the list is expected
		// to have the same type.
		DataEntityPropertyCollection properties = pmmProdAuditDyns.get(0).getDynamicObjectType().getProperties();
		for (DynamicObject pmmProdAuditDyn : pmmProdAuditDyns) {
			// Query objects are skipped and produce no entity. auditCfmByDyns therefore confirms
			// nothing for them.
			if (pmmProdAuditDyn.isQueryObj()) {
				continue;
			}
			PmmProdAuditEntity pmmProdAuditEntity = new PmmProdAuditEntity();
			pmmProdAuditEntity.setId(pmmProdAuditDyn.getLong("id"));
			pmmProdAuditEntity.setBillNo(pmmProdAuditDyn.getString("billno"));
			if (properties.containsKey("biztype")) {
				pmmProdAuditEntity.setBizType(pmmProdAuditDyn.getString("biztype"));
			}
			if (properties.containsKey("org_id")) {
				pmmProdAuditEntity.setOrgId(pmmProdAuditDyn.getLong("org_id"));
			}
			if (properties.containsKey("supplier_id")) {
				pmmProdAuditEntity.setSupplierId(pmmProdAuditDyn.getLong("supplier_id"));
			}
			if (properties.containsKey("protocolid_id")) {
				pmmProdAuditEntity.setProtocolId(pmmProdAuditDyn.getLong("protocolid_id"));
			}
			if (properties.containsKey("entryentity")) {
				DynamicObjectCollection entryCol = pmmProdAuditDyn.getDynamicObjectCollection("entryentity");
				for (DynamicObject entryDyn : entryCol) {
					PmmProdAuditItemEntity pmmProdAuditItemEntity = new PmmProdAuditItemEntity();
					pmmProdAuditItemEntity.setAuditOrgId(pmmProdAuditEntity.getOrgId());
					if (properties.containsKey("curr_id")) {
						pmmProdAuditItemEntity.setCurrId(pmmProdAuditDyn.getLong("curr_id"));
					}
					if (entryDyn.containsProperty("entrysupplier_id")) {
						pmmProdAuditItemEntity.setSupplierId(entryDyn.getLong("entrysupplier_id"));
						DynamicObject entrySupplierDyn = entryDyn.getDynamicObject("entrysupplier");
						if (entrySupplierDyn != null) {
							if (entrySupplierDyn.containsProperty("bizpartner_id")) {
								pmmProdAuditItemEntity.getPmmSupplierInfo().setBizPartnerId(entrySupplierDyn.getLong("bizpartner_id"));
							}
							if (entrySupplierDyn.containsProperty("createorg_id")) {
								pmmProdAuditItemEntity.getPmmSupplierInfo().setCreateOrgId(entrySupplierDyn.getLong("createorg_id"));
							}
						}
					}
					if (entryDyn.containsProperty("entryresult")) {
						pmmProdAuditItemEntity.setEntryResult(entryDyn.getString("entryresult"));
					}
					if (entryDyn.containsProperty("price")) {
						pmmProdAuditItemEntity.setPrice(entryDyn.getBigDecimal("price"));
					}
					if (entryDyn.containsProperty("barcode")) {
						pmmProdAuditItemEntity.setBarcode(entryDyn.getString("barcode"));
					}
					if (entryDyn.containsProperty("class_id")) {
						pmmProdAuditItemEntity.setClassId(entryDyn.getLong("class_id"));
					}
					if (entryDyn.containsProperty("goods_id")) {
						pmmProdAuditItemEntity.setGoodsId(entryDyn.getLong("goods_id"));
					}
					if (entryDyn.containsProperty("unit_id")) {
						pmmProdAuditItemEntity.setUnitId(entryDyn.getLong("unit_id"));
					}
					if (entryDyn.containsProperty("material_id")) {
						pmmProdAuditItemEntity.setMaterialId(entryDyn.getLong("material_id"));
						DynamicObject materialDyn = entryDyn.getDynamicObject("material");
						if (materialDyn != null) {
							PmmProtocolEntryInfo pmmProtocolEntryInfo = pmmProdAuditItemEntity.getPmmProtocolEntryInfo();
							if (pmmProtocolEntryInfo == null) {
								pmmProtocolEntryInfo = new PmmProtocolEntryInfo();
							}
							pmmProtocolEntryInfo.setMaterialNumber(materialDyn.getString("number"));
							if (materialDyn.containsProperty("group_id")) {
								pmmProdAuditItemEntity.setMaterialGroupId(materialDyn.getLong("group_id"));
							}
							pmmProdAuditItemEntity.setPmmProtocolEntryInfo(pmmProtocolEntryInfo);
						}
					}
					if (entryDyn.containsProperty("goods")) {
						DynamicObject goodsDyn = entryDyn.getDynamicObject("goods");
						if (goodsDyn != null) {
							if (goodsDyn.containsProperty("taxrateid_id")) {
								pmmProdAuditItemEntity.setTaxRateId(goodsDyn.getLong("taxrateid_id"));
							}
							if (goodsDyn.containsProperty("taxrate")) {
								pmmProdAuditItemEntity.setTaxRate(goodsDyn.getBigDecimal("taxrate"));
							}
							if (goodsDyn.containsProperty("number")) {
								pmmProdAuditItemEntity.setGoodsNumber(goodsDyn.getString("number"));
							}
							if (goodsDyn.containsProperty("name")) {
								pmmProdAuditItemEntity.setGoodsName(goodsDyn.getString("name"));
							}
						}
					}
					if (entryDyn.containsProperty("taxprice")) {
						pmmProdAuditItemEntity.setTaxPrice(entryDyn.getBigDecimal("taxprice"));
					}
					if (entryDyn.containsProperty("shopprice")) {
						pmmProdAuditItemEntity.setShopPrice(entryDyn.getBigDecimal("shopprice"));
					}
					if (entryDyn.containsProperty("srcbilltype")) {
						pmmProdAuditItemEntity.setSrcBillType(entryDyn.getString("srcbilltype"));
					}
					if (entryDyn.containsProperty("srcbillid")) {
						pmmProdAuditItemEntity.setSrcBillId(entryDyn.getString("srcbillid"));
					}
					if (entryDyn.containsProperty("subentryentity")) {
						DynamicObjectCollection subEntryCol = entryDyn.getDynamicObjectCollection("subentryentity");
						for (DynamicObject subEntryDyn : subEntryCol) {
							LadderPrice ladderPrice = new LadderPrice();
							ladderPrice.setQtyfrom(subEntryDyn.getBigDecimal("qtyfrom"));
							ladderPrice.setQtyto(subEntryDyn.getBigDecimal("qtyto"));
							ladderPrice.setLadprice(subEntryDyn.getBigDecimal("ladprice"));
							pmmProdAuditItemEntity.getLadderPriceList().add(ladderPrice);
						}
					}
					if (entryDyn.containsProperty("prodlabel")) {
						DynamicObjectCollection prodLabelCol = entryDyn.getDynamicObjectCollection("prodlabel");
						for (DynamicObject prodLabelDyn : prodLabelCol) {
							pmmProdAuditItemEntity.getProdLabelIds().add(prodLabelDyn.getLong("fbasedataid_id"));
						}
					}
					if (entryDyn.containsProperty("leadtime")) {
						pmmProdAuditItemEntity.setLeadtime(entryDyn.getInt("leadtime"));
					}
					if (entryDyn.containsProperty("minorderqty")) {
						pmmProdAuditItemEntity.setMinOrderQty(entryDyn.getBigDecimal("minorderqty"));
					}
					if (entryDyn.containsProperty("minpackageqty")) {
						pmmProdAuditItemEntity.setMinPackageQty(entryDyn.getInt("minpackageqty"));
					}
					if (entryDyn.containsProperty("priceeffectdate")) {
						pmmProdAuditItemEntity.setPriceEffectDate(entryDyn.getDate("priceeffectdate"));
					}
					if (entryDyn.containsProperty("priceinvaliddate")) {
						pmmProdAuditItemEntity.setPriceInvalidDate(entryDyn.getDate("priceinvaliddate"));
					}
					if (entryDyn.containsProperty("protocolentry_id")) {
						pmmProdAuditItemEntity.setProtocolEntryId(entryDyn.getLong("protocolentry_id"));
					}
					// The entry's protocol id is set first, and the protocol entry's bill id, read
					// next, overrides it whenever that property exists.
					if (entryDyn.containsProperty("protocol_id")) {
						pmmProdAuditItemEntity.setProtocolId(entryDyn.getLong("protocol_id"));
					}
					if (entryDyn.containsProperty("protocolentry")) {
						DynamicObject protocolEntryDyn = entryDyn.getDynamicObject("protocolentry");
						if (protocolEntryDyn != null) {
							if (protocolEntryDyn.containsProperty("billid")) {
								pmmProdAuditItemEntity.setProtocolId(protocolEntryDyn.getLong("billid"));
							}
							PmmProtocolEntryInfo pmmProtocolEntryInfo = pmmProdAuditItemEntity.getPmmProtocolEntryInfo();
							if (pmmProtocolEntryInfo == null) {
								pmmProtocolEntryInfo = new PmmProtocolEntryInfo();
							}
							if (protocolEntryDyn.containsProperty("materialname")) {
								pmmProtocolEntryInfo.setMaterialName(protocolEntryDyn.getString("materialname"));
							}
							if (protocolEntryDyn.containsProperty("unit_id")) {
								pmmProtocolEntryInfo.setUnitId(protocolEntryDyn.getLong("unit_id"));
							}
							if (protocolEntryDyn.containsProperty("taxprice")) {
								pmmProtocolEntryInfo.setTaxPrice(protocolEntryDyn.getBigDecimal("taxprice"));
							}
							if (protocolEntryDyn.containsProperty("price")) {
								pmmProtocolEntryInfo.setPrice(protocolEntryDyn.getBigDecimal("price"));
							}
							if (protocolEntryDyn.containsProperty("taxrate")) {
								pmmProtocolEntryInfo.setTaxRate(protocolEntryDyn.getBigDecimal("taxrate"));
							}
							if (protocolEntryDyn.containsProperty("taxrateid_id")) {
								pmmProtocolEntryInfo.setTaxRateId(protocolEntryDyn.getLong("taxrateid_id"));
							}
							pmmProdAuditItemEntity.setPmmProtocolEntryInfo(pmmProtocolEntryInfo);
						}
					}
					// If the entry gave protocol 0, the header protocol is used instead.
					if (pmmProdAuditItemEntity.getProtocolId() == 0) {
						pmmProdAuditItemEntity.setProtocolId(pmmProdAuditEntity.getProtocolId());
					}
					if (entryDyn.containsProperty("pricetype")) {
						pmmProdAuditItemEntity.setPriceType(entryDyn.getString("pricetype"));
					}
					if (entryDyn.containsProperty("auxpty_id")) {
						pmmProdAuditItemEntity.setAuxptyId(entryDyn.getLong("auxpty_id"));
					}
					if (entryDyn.containsProperty("prodpool_id")) {
						pmmProdAuditItemEntity.setProdPoolId(entryDyn.getLong("prodpool_id"));
					}
					if (entryDyn.containsProperty("entryaddressdata_tag")) {
						prodAuditEntityAddRegionFromDynAddressDataProperty(pmmProdAuditItemEntity, entryDyn.getString("entryaddressdata_tag"));
					}
					pmmProdAuditEntity.getPmmProdAuditItemEntityList().add(pmmProdAuditItemEntity);
				}
			}
			res.add(pmmProdAuditEntity);
		}
		return res;
	}

	/**
	 * Reads the JSON tag written by createEntry back into regions and a restriction. Each address
	 * id goes through String.valueOf and Long.parseLong, so it works whatever numeric type the
	 * JSON parser produced; 11 becomes 11L. A missing addressIds key gives no regions, and a blank
	 * tag leaves the item untouched.
	 */
	private void prodAuditEntityAddRegionFromDynAddressDataProperty(PmmProdAuditItemEntity pmmProdAuditItemEntity, String entryaddressdata) {
		if (StringUtils.isBlank(entryaddressdata)) {
			return;
		}
		Map<String, Object> addressData = (Map<String, Object>) SerializationUtils.fromJsonString(entryaddressdata, Map.class);
		List<Object> addressIds = (List<Object>) addressData.getOrDefault("addressIds", new ArrayList<>());
		List<PmmProdPoolRegion> pmmProdPoolRegions = new ArrayList<>(addressIds.size());
		for (Object addressId : addressIds) {
			PmmProdPoolRegion pmmProdPoolRegion = new PmmProdPoolRegion();
			pmmProdPoolRegion.setId(Long.parseLong(String.valueOf(addressId)));
			pmmProdPoolRegions.add(pmmProdPoolRegion);
		}
		pmmProdAuditItemEntity.setRegions(pmmProdPoolRegions);
		pmmProdAuditItemEntity.setRegionRestriction((String) addressData.get("regionrestriction"));
	}

	/**
	 * 根据商品id、协议、协议行和商品池组装唯一键
	 *
	 * @param pmmProdAuditItemEntity 商品反馈单明细
	 * @return 唯一键
	 */
	@Override
	public PmmProdPoolUniqueKey getUniqueKey(PmmProdAuditItemEntity pmmProdAuditItemEntity) {
		PmmProdPoolUniqueKey pmmProdPoolUniqueKey = new PmmProdPoolUniqueKey();
		pmmProdPoolUniqueKey.setGoodsId(pmmProdAuditItemEntity.getGoodsId());
		pmmProdPoolUniqueKey.setProtocolId(pmmProdAuditItemEntity.getProtocolId());
		pmmProdPoolUniqueKey.setProtocolEntryId(pmmProdAuditItemEntity.getProtocolEntryId());
		pmmProdPoolUniqueKey.setProdPoolId(pmmProdAuditItemEntity.getProdPoolId() == null ? 0 : pmmProdAuditItemEntity.getProdPoolId());
		return pmmProdPoolUniqueKey;
	}

	/**
	 * Builds unsaved pmm_prodmanage goods, one for each line that has protocol entry info, keyed
	 * by protocol entry id. Each goods gets a new global id and takes name, prices, tax and unit
	 * from the protocol entry, and supplier data from the line. Lines without protocol entry info
	 * are skipped without notice. Lines without a goods category are listed in the result message,
	 * while the goods for the other lines are still returned.
	 */
	@Override
	public PmmQuickCreateGoodsResult quickCreateGoods(List<PmmProdAuditItemEntity> pmmProdAuditItemEntityList, Long categoryId) {
		PmmQuickCreateGoodsResult pmmQuickCreateGoodsResult = new PmmQuickCreateGoodsResult();
		Map<Long, DynamicObject> protocolEntryId2GoodsDynMap = new HashMap<>(pmmProdAuditItemEntityList.size() << 2);
		Set<Long> materialGroupIdSet = new HashSet<>(pmmProdAuditItemEntityList.size() << 2);
		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditItemEntityList) {
			materialGroupIdSet.add(pmmProdAuditItemEntity.getMaterialGroupId());
		}
		Map<Long, Long> materialGroupId2GoodsCategoryIdMap = null;
		// The material-group mapping is queried only when no category is given (0). Otherwise the
		// given category applies to every line.
		if (categoryId == 0) {
			materialGroupId2GoodsCategoryIdMap = getMaterialGroupId2GoodsCategoryIdMap(materialGroupIdSet);
		}
		List<String> failMaterialNumberList = new ArrayList<>(pmmProdAuditItemEntityList.size());

		for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditItemEntityList) {
			DynamicObject goodsDyn = CommonUtil.createDefaultDyn("pmm_prodmanage");
			if (pmmProdAuditItemEntity.getPmmProtocolEntryInfo() != null) {
				// 未指定商品分类时，按每行的物料分类映射取商品分类
				Long goodsCategoryId = categoryId;
				// Each line looks up the category mapped to its own material group. A group with
				// no mapping yields null and the line fails.
				if (materialGroupId2GoodsCategoryIdMap != null && (goodsCategoryId == null || goodsCategoryId == 0)) {
					goodsCategoryId = materialGroupId2GoodsCategoryIdMap.get(pmmProdAuditItemEntity.getMaterialGroupId());
				}
				if (goodsCategoryId == null || goodsCategoryId == 0) {
					failMaterialNumberList.add(pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getMaterialNumber());
					continue;
				}


				// The id is assigned now, so callers know each goods id before anything is saved.
				goodsDyn.set("id", DBServiceHelper.genGlobalLongId());
				goodsDyn.set("category_id", goodsCategoryId);
				goodsDyn.set("name", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getMaterialName());
				goodsDyn.set("price", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getPrice());
				goodsDyn.set("taxrateid", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxRateId());
				goodsDyn.set("taxrate", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxRate());
				goodsDyn.set("taxprice", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxPrice());
				goodsDyn.set("shopprice", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getTaxPrice());
				goodsDyn.set("unit", pmmProdAuditItemEntity.getPmmProtocolEntryInfo().getUnitId());
				// This fixed standard id is the same literal the mapping query filters goods
				// categories by.
				goodsDyn.set("standard", 944841720602823680L);//标品
				goodsDyn.set("bizpartner_id", pmmProdAuditItemEntity.getPmmSupplierInfo().getBizPartnerId());
				goodsDyn.set("supplier_id", pmmProdAuditItemEntity.getSupplierId());
				goodsDyn.set("createorg_id", pmmProdAuditItemEntity.getPmmSupplierInfo().getCreateOrgId());
				goodsDyn.set("curr_id", pmmProdAuditItemEntity.getCurrId());
				materialGroupIdSet.add(pmmProdAuditItemEntity.getMaterialGroupId());
				// Lines with the same protocol entry id overwrite each other, so the last line's
				// goods is kept.
				protocolEntryId2GoodsDynMap.put(pmmProdAuditItemEntity.getProtocolEntryId(), goodsDyn);
			}
		}
		if (!failMaterialNumberList.isEmpty()) {
			// The failed material numbers are joined with commas into the localized message.
			String msg = ResManager.loadKDString("物料{0}对应的物料分类没有关联商品分类，无法自动创建商品，请先到【物料分类映射】维护对应关系。",
					"PmmProdAuditServiceimpl_3", "scm-pmm-business", StringUtils.join(failMaterialNumberList.toArray(), ","));
			pmmQuickCreateGoodsResult.setMsg(msg);
		}
		pmmQuickCreateGoodsResult.setProtocolEntryId2GoodsDynMap(protocolEntryId2GoodsDynMap);
		return pmmQuickCreateGoodsResult;
	}

	/**
	 * Maps material group ids to enabled goods categories of the fixed standard. Rows are sorted
	 * by modifytime and put overwrites, so for a group mapped more than once, the row read last
	 * wins.
	 */
	private Map<Long, Long> getMaterialGroupId2GoodsCategoryIdMap(Set<Long> materialGroupIdSet) {
		Map<Long, Long> res = new HashMap<>(materialGroupIdSet.size());
		QFilter mappingQFilter = new QFilter("materialgroup.id", "in", materialGroupIdSet);
		mappingQFilter.and("goodscategory.standard.id", "=", 944841720602823680L).and("goodscategory.enable", "=", "1");
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "pmm_categorymatmapping",
				"materialgroup," + "goodscategory",
				mappingQFilter.toArray(),
				"modifytime")) {
			dataSet.forEach(row -> res.put(row.getLong("materialgroup"), row.getLong("goodscategory")));
		}

		return res;
	}

	/**
	 * For upload bills being saved, finds the existing pools of their goods, matches them to the
	 * lines by unique key and sets their mall status to "E". Lines with goods id 0 take no part.
	 * Bills of other types are ignored, and nothing happens when no upload lines exist.
	 */
	@Override
	public void updateProdPoolBySaveProdAudit(List<PmmProdAuditEntity> pmmProdAuditEntityList) {
		List<PmmProdAuditItemEntity> uploadProdAuditItemEntityList = new ArrayList<>(pmmProdAuditEntityList.size());

		for (PmmProdAuditEntity pmmProdAuditEntity : pmmProdAuditEntityList) {
			if (PmmBizTypeEnum.UPLOAD.getVal().equals(pmmProdAuditEntity.getBizType())) {
				uploadProdAuditItemEntityList.addAll(pmmProdAuditEntity.getPmmProdAuditItemEntityList());
			}
		}

		if (!uploadProdAuditItemEntityList.isEmpty()) {
			// 1、更新商品池状态

			QFilter prodPoolFilter = new QFilter("goods.id", "in",
					uploadProdAuditItemEntityList.stream().filter(k -> k.getGoodsId() != 0).map(PmmProdAuditItemEntity::getGoodsId).distinct().toArray());
			DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load(
					"pmm_prodpool", DynamicObjectUtil.getSelectfields(
							"pmm_prodpool", false),
					prodPoolFilter.toArray());
			PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
			List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByDyns(prodPoolDyns);
			// Collectors.toMap throws IllegalStateException if two loaded pools give equal unique
			// keys.
			Map<PmmProdPoolUniqueKey, PmmProdPool> unique2ProdPoolMap = prodPools.stream()
					.collect(Collectors.toMap(pmmProdPoolService::getUniqueKey, pmmProdPool -> pmmProdPool));

			List<PmmProdPool> upsertPmmProdPools = uploadProdAuditItemEntityList.stream().map(pmmProdAuditItemEntity -> unique2ProdPoolMap.get(getUniqueKey(pmmProdAuditItemEntity))).filter(Objects::nonNull).collect(Collectors.toList());
			Map<Long, DynamicObject> id2DynMap = Arrays.stream(prodPoolDyns).collect(Collectors.toMap(
					dynamicObject -> dynamicObject.getLong("id"),
					dynamicObject -> dynamicObject));

			for (PmmProdPool pmmProdPool : upsertPmmProdPools) {
				DynamicObject prodPoolDyn = id2DynMap.get(pmmProdPool.getProdPoolId());
				prodPoolDyn.set("mallstatus", "E");
			}

			// Every loaded pool is saved, including those no line matched, and the save is direct,
			// not through an operation.
			SaveServiceHelper.save(prodPoolDyns);
		}
	}

	/**
	 * For upload bills being deleted, sets the mall status of the pools matched to their lines to
	 * "F". Pools of the same goods that are matched by agreed lines of other bills then get "C"
	 * instead, because that update runs second. Finally all loaded pools are saved.
	 */
	@Override
	public void updateProdPoolByDeleteProdAudit(List<PmmProdAuditEntity> pmmProdAuditEntityList) {
		List<PmmProdAuditItemEntity> uploadProdAuditItemEntityList = new ArrayList<>(pmmProdAuditEntityList.size());
		List<Long> uploadProdAuditIdList = new ArrayList<>(pmmProdAuditEntityList.size());

		for (PmmProdAuditEntity pmmProdAuditEntity : pmmProdAuditEntityList) {
			if (PmmBizTypeEnum.UPLOAD.getVal().equals(pmmProdAuditEntity.getBizType())) {
				uploadProdAuditItemEntityList.addAll(pmmProdAuditEntity.getPmmProdAuditItemEntityList());
				uploadProdAuditIdList.add(pmmProdAuditEntity.getId());
			}
		}

		if (!uploadProdAuditItemEntityList.isEmpty()) {
			// 1、更新商品池状态
			Object[] goodsIds = uploadProdAuditItemEntityList.stream().filter(k -> k.getGoodsId() != 0).map(PmmProdAuditItemEntity::getGoodsId).distinct().toArray();
			QFilter prodPoolFilter = new QFilter("goods.id", "in",
					goodsIds);
			DynamicObject[] prodPoolDyns = BusinessDataServiceHelper.load(
					"pmm_prodpool", DynamicObjectUtil.getSelectfields(
							"pmm_prodpool", false),
					prodPoolFilter.toArray());
			PmmProdPoolService pmmProdPoolService = PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, PmmBusinessServiceFactory.KEY_STANDARD);
			List<PmmProdPool> prodPools = pmmProdPoolService.getProdPoolsByDyns(prodPoolDyns);
			Map<PmmProdPoolUniqueKey, PmmProdPool> unique2ProdPoolMap = prodPools.stream()
					.collect(Collectors.toMap(pmmProdPoolService::getUniqueKey, pmmProdPool -> pmmProdPool));

			List<PmmProdPool> upsertPmmProdPools = uploadProdAuditItemEntityList.stream().map(pmmProdAuditItemEntity -> unique2ProdPoolMap.get(getUniqueKey(pmmProdAuditItemEntity))).filter(Objects::nonNull).collect(Collectors.toList());
			// distinct removes pools repeated across lines before they are keyed, but two
			// different pools with equal keys would still make toMap throw.
			Map<PmmProdPoolUniqueKey, PmmProdPool> upsertUnique2ProdPoolMap = upsertPmmProdPools.stream().distinct()
					.collect(Collectors.toMap(pmmProdPoolService::getUniqueKey, pmmProdPool -> pmmProdPool));

			Map<Long, DynamicObject> id2DynMap = Arrays.stream(prodPoolDyns).collect(Collectors.toMap(
					dynamicObject -> dynamicObject.getLong("id"),
					dynamicObject -> dynamicObject));
			for (PmmProdPool pmmProdPool : upsertPmmProdPools) {
				DynamicObject prodPoolDyn = id2DynMap.get(pmmProdPool.getProdPoolId());
				prodPoolDyn.set("mallstatus", "F");
			}
			// 除了本次删除的反馈单以外还有其他同意的反馈单，商品池状态回滚
			QFilter historyProdAuditQFilter = new QFilter("id", "not in", uploadProdAuditIdList);
			historyProdAuditQFilter.and("entryentity.goods", "in", goodsIds);
			historyProdAuditQFilter.and("entryentity.entryresult", "=", "1");
			List<PmmProdAuditEntity> historyPmmProdAuditEntityList = getPmmProdAuditEntityListByFilters(Collections.singletonList(historyProdAuditQFilter));
			for (PmmProdAuditEntity pmmProdAuditEntity : historyPmmProdAuditEntityList) {
				List<PmmProdAuditItemEntity> pmmProdAuditItemEntityList = pmmProdAuditEntity.getPmmProdAuditItemEntityList();
				for (PmmProdAuditItemEntity pmmProdAuditItemEntity : pmmProdAuditItemEntityList) {
					PmmProdPool pmmProdPool = upsertUnique2ProdPoolMap.get(getUniqueKey(pmmProdAuditItemEntity));
					if (pmmProdPool != null) {
						DynamicObject prodPoolDyn = id2DynMap.get(pmmProdPool.getProdPoolId());
						prodPoolDyn.set("mallstatus", "C");
					}
				}
			}
			SaveServiceHelper.save(prodPoolDyns);
		}
	}
}
