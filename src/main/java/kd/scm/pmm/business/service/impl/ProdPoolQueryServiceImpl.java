/*
 * Builds a price map per goods id for mall goods. Listed product pool rows are read first, and
 * each goods id they match is dropped from a working list. Ids still unmatched are then filled
 * from product management records whose source is "1". The MalProdPool overload can re-resolve
 * pool ids first. When a system parameter is true, it also replaces tax price and price with the
 * ladder price for each goods' quantity, and attaches the ladder tiers. The listed lookup must run
 * before the fallback, because it shrinks the list of ids the fallback queries.
 */
package kd.scm.pmm.business.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.ParamUtil;
import kd.scm.malcore.domain.LadderPriceInfo;
import kd.scm.malcore.domain.MalProdPool;
import kd.scm.malcore.enums.MallStatusEnum;
import kd.scm.malcore.util.MalProdPoolUtil;
import kd.scm.pmm.business.prodaudit.enums.PmmPriceTypeEnum;
import kd.scm.pmm.business.service.ProdPoolQueryService;

public class ProdPoolQueryServiceImpl implements ProdPoolQueryService {

	private static final Log log = LogFactory.getLog(ProdPoolQueryServiceImpl.class);

	@Override
	public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<Long> goodsIds, long orgId) {

		// The copy keeps the caller's list intact, because getSoldProdPoolPriceInfo removes
		// matched ids from it; afterwards it holds only ids with no listed pool row.
		List<Long> goodsIdClone = new ArrayList<>(goodsIds.size());
		goodsIds.forEach(goodsId -> goodsIdClone.add(goodsId));

		Map<Long, Map<String, Object>> prodPoolPriceMap = new HashMap<>(goodsIds.size());
		// An empty pool-id list makes the filter select by goods id plus org visibility instead of
		// by pool id.
		getSoldProdPoolPriceInfo(goodsIdClone, prodPoolPriceMap, orgId, new ArrayList<>());
		// Only ids left unmatched by the previous call are queried here.
		getSoldOutProdPrice(goodsIdClone, prodPoolPriceMap);
		log.info("prodPoolPriceMap=" + SerializationUtils.toJsonString(prodPoolPriceMap));
		return prodPoolPriceMap;
	}

	@Override
	public Map<Long, Map<String, Object>> getProdPoolPriceMap(List<MalProdPool> goodsInfos) {

		// 未带地址时，按已上架状态重新获取商品池信息
		if (!goodsInfos.isEmpty() && goodsInfos.get(0).getAddress() == null) {
			// Only the first element is checked; when it has no address, the whole list is
			// replaced by the re-resolved listed entries.
			goodsInfos = MalProdPoolUtil.getProdPoolIdByGoodsIdAndDimensionsWithSoldStatus(goodsInfos);
		}

		List<Long> prodPoolIds =
				goodsInfos.stream().map(MalProdPool::getProdPoolId).collect(Collectors.toList());
		List<Long> goodsIdClone = new ArrayList<>(goodsInfos.size());
		goodsInfos.forEach(info -> goodsIdClone.add(info.getGoodsId()));
		// The list must be non-empty here, since get(0) throws otherwise; the first entry's org
		// applies to every goods.
		long orgId = goodsInfos.get(0).getOrgId();

		Map<Long, Map<String, Object>> prodPoolPriceMap = new HashMap<>(goodsInfos.size());
		// With pool ids supplied, the filter selects by those ids and orgId is not applied.
		getSoldProdPoolPriceInfo(goodsIdClone, prodPoolPriceMap, orgId, prodPoolIds);
		getSoldOutProdPrice(goodsIdClone, prodPoolPriceMap);

		// 根据参数判断是否获取最新的阶梯价格
		String param = ParamUtil.getSysCtrlParam("UUPIH+47DAK", "latestladderprice");

		// Boolean.valueOf is true only for "true" in any case, so a missing or other value skips
		// ladder pricing.
		if (Boolean.valueOf(param)) {
			Map<String, Object> ladderPriceAll = getLadderPriceAll(goodsInfos, orgId);
			Map<Long, BigDecimal> ladderPriceMap = (Map<Long, BigDecimal>) ladderPriceAll.get("goodsId_priceMap");
			Map<Long, Map<BigDecimal, BigDecimal>> ladderPriceRange =
					(Map<Long, Map<BigDecimal, BigDecimal>>) ladderPriceAll.get("ladderPriceRange");

			Map<Long, List<LadderPriceInfo>> goodsId_LadPriceColMap =
					(Map<Long, List<LadderPriceInfo>>) ladderPriceAll.get("ladderPriceCol");
			final BigDecimal oneHundred = new BigDecimal("100.0");
			for (Map.Entry<Long, Map<String, Object>> map : prodPoolPriceMap.entrySet()) {
				Long goodsId = map.getKey();
				Map<String, Object> priceMap = map.getValue();
				// Goods with no ladder result (fewer than two pool rows) keep the prices read from
				// the pool or product record.
				if (null == ladderPriceMap.get(goodsId)) {
					continue;
				}
				BigDecimal ladderPrice = ladderPriceMap.get(goodsId);
				BigDecimal taxRate = new BigDecimal(String.valueOf(priceMap.get("taxrate")));
				priceMap.put("taxprice", ladderPrice);
				priceMap.put("shopprice", priceMap.get("shopprice"));
				if ((null != priceMap.get("taxrate")) && (taxRate.compareTo(BigDecimal.ZERO) != 0)) {
					// The rate is a percentage, for example 13 becomes 0.13, and a ladder price of
					// 113 gives a price of 113 ÷ 1.13 = 100.00.
					taxRate = taxRate.divide(oneHundred);
					BigDecimal price = ladderPrice.divide(BigDecimal.ONE.add(taxRate), 2, BigDecimal.ROUND_HALF_UP);
					priceMap.put("price", price);
				} else {
					// A zero rate leaves the net price equal to the ladder price.
					priceMap.put("price", ladderPrice);
				}
				priceMap.put("ladderPriceRange", ladderPriceRange.get(goodsId));
				priceMap.put("ladderPriceCol", goodsId_LadPriceColMap.get(goodsId));

			}
		}
		log.info("prodPoolPriceMap=" + SerializationUtils.toJsonString(prodPoolPriceMap));
		return prodPoolPriceMap;
	}

	/**
	 * Reads pool rows joined with their price entries, one row per entry, ordered by ascending
	 * qtyfrom. It groups them by goods and picks the tier whose [qtyfrom, qtyto) holds the goods'
	 * quantity. It returns the chosen prices, the tier maps and the tier lists under three keys.
	 */
	private Map<String, Object> getLadderPriceAll(List<MalProdPool> goodsInfos, long orgId) {

		Map<String, Object> resMap = new HashMap<>(1024);

		// If a goods id appears twice in goodsInfos, its last quantity wins.
		Map<Long, BigDecimal> goodsId_QtyMap = new HashMap<>(1024);
		Map<Long, BigDecimal> goodsId_priceMap = new HashMap<>(1024);

		Map<Long, List<LadderPriceInfo>> goodsId_LadPriceColMap = new HashMap<>(1024);

		Map<Long, Map<BigDecimal, BigDecimal>> ladderPriceRange = new HashMap<>(32);

		for (MalProdPool pool : goodsInfos) {
			goodsId_QtyMap.put(pool.getGoodsId(), pool.getQty());
		}
		List<Long> prodPoolIds =
				goodsInfos.stream().map(MalProdPool::getProdPoolId).collect(Collectors.toList());

		// The pool ids are always passed, so orgId only matters when that list is empty.
		QFilter qFilter = getProdPoolQFilter(new ArrayList<>(goodsId_QtyMap.keySet()), orgId, prodPoolIds);
		DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
				"taxprice,goods.curr,goods,pricetype,priceentry.qtyfrom,priceentry.qtyto,priceentry.ladprice",
				qFilter.toArray(), "priceentry.qtyfrom asc");
		Map<Long, List<DynamicObject>> good_PoolsMap = new HashMap<>(1024);

		for (int i = 0; i < prodPools.size(); i++) {
			DynamicObject prod = prodPools.get(i);
			long id = prod.getLong("goods");

			List<DynamicObject> pools = new ArrayList<>(1024);
			if (null != good_PoolsMap.get(id)) {
				pools = good_PoolsMap.get(id);
			}
			pools.add(prod);

			good_PoolsMap.put(id, pools);
		}

		for (Map.Entry<Long, List<DynamicObject>> map : good_PoolsMap.entrySet()) {
			List<LadderPriceInfo> ladderPriceInfos = new ArrayList<>(1024);
			Map<BigDecimal, BigDecimal> rangeMap = new LinkedHashMap<>(32);
			Long goodsId = map.getKey();
			BigDecimal qty = BigDecimal.ZERO;
			if (null != goodsId_QtyMap.get(goodsId)) {
				qty = goodsId_QtyMap.get(goodsId);
			}
			List<DynamicObject> pools = map.getValue();
			// With fewer than two rows, the goods gets no entry in any of the three result maps.
			if (pools.size() < 2) {
				continue;
			}
			for (DynamicObject pool : pools) {
				BigDecimal qtyfrom = pool.getBigDecimal("priceentry.qtyfrom");
				BigDecimal qtyto = pool.getBigDecimal("priceentry.qtyto");
				BigDecimal ladprice = pool.getBigDecimal("priceentry.ladprice");
				// A qtyto of zero means the tier has no upper bound. With qty 15 and tiers
				// [1,10)→9.5 and [10,0)→9.0, the first tier fails because 15 is not below 10, and
				// the second matches, giving 9.0. Rows are in ascending order, so the first match
				// wins.
				if (PmmPriceTypeEnum.LADDER_PRICE.getVal().equals(pool.getString("pricetype"))
						&& qty.compareTo(qtyfrom) >= 0
						&& (qty.compareTo(qtyto) < 0 || qtyto.compareTo(BigDecimal.ZERO) == 0)) {
					goodsId_priceMap.put(goodsId, ladprice);
					break;
				}
			}
			// If no tier matched, because qty is below every qtyfrom or no row has the ladder
			// price type, the first row's taxprice is used.
			if (null == goodsId_priceMap.get(goodsId)) {
				goodsId_priceMap.put(goodsId, pools.get(0).getBigDecimal("taxprice"));
			}
			pools.forEach(pool -> {
				if (PmmPriceTypeEnum.LADDER_PRICE.getVal().equals(pool.getString("pricetype"))) {
					// The LinkedHashMap keeps query order, which is ascending qtyfrom; if two rows
					// share a qtyfrom, the later price replaces the earlier one.
					rangeMap.put(pool.getBigDecimal("priceentry.qtyfrom"), pool.getBigDecimal("priceentry.ladprice"));
					ladderPriceInfos.add(new LadderPriceInfo(pool.getBigDecimal("priceentry.qtyfrom"),
							pool.getBigDecimal("priceentry.qtyto"), pool.getBigDecimal("priceentry.ladprice"),
							pool.getLong("goods.curr")));
				}

			});
			ladderPriceRange.put(goodsId, rangeMap);

			// This sort puts the tier list in ascending qtyfrom order.
			List<LadderPriceInfo> newLadderPriceInfos = ladderPriceInfos.stream()
					.sorted(Comparator.comparing(LadderPriceInfo::getQtyfrom)).collect(Collectors.toList());
			goodsId_LadPriceColMap.put(goodsId, newLadderPriceInfos);
		}

		resMap.put("goodsId_priceMap", goodsId_priceMap);
		resMap.put("ladderPriceRange", ladderPriceRange);
		resMap.put("ladderPriceCol", goodsId_LadPriceColMap);
		return resMap;
	}

	/**
	 * Runs the full query and discards the other two results.
	 */
	private Map<Long, BigDecimal> getLadderPrice(List<MalProdPool> goodsInfos, long orgId) {
		return (Map<Long, BigDecimal>) getLadderPriceAll(goodsInfos, orgId).get("goodsId_priceMap");
	}

	/**
	 * Like getLadderPrice, this repeats the whole query to return only the tier maps.
	 */
	private Map<Long, Map<BigDecimal, BigDecimal>> getLadderPriceRange(List<MalProdPool> goodsInfos, long orgId) {
		return (Map<Long, Map<BigDecimal, BigDecimal>>) getLadderPriceAll(goodsInfos, orgId).get("ladderPriceRange");
	}

	/**
	 * Fills prodPoolPriceMap keyed by goods id and removes each matched id from goodsIds, which
	 * mutates the list the caller passed. If a goods has several matching rows, the last row read
	 * wins.
	 */
	private void getSoldProdPoolPriceInfo(List<Long> goodsIds,
			Map<Long, Map<String, Object>> prodPoolPriceMap, long orgId, List<Long> prodPoolIds) {

		QFilter qFilter = getProdPoolQFilter(goodsIds, orgId, prodPoolIds);

		DynamicObjectCollection prodPools = QueryServiceHelper.query("pmm_prodpool",
				"id,goods,protocol,taxprice,taxrateid,taxrateid.taxrate,taxrate,price,unit,shopprice",
				qFilter.toArray());
		for (DynamicObject prodPool : prodPools) {
			Map<String, Object> priceInfo = new HashMap<>(8);
			priceInfo.put("taxprice", prodPool.getBigDecimal("taxprice"));
			priceInfo.put("taxrateid", prodPool.getLong("taxrateid"));
			priceInfo.put("taxrateid.taxrate", prodPool.getBigDecimal("taxrateid.taxrate"));
			priceInfo.put("taxrate", prodPool.getBigDecimal("taxrate"));
			priceInfo.put("price", prodPool.getBigDecimal("price"));
			priceInfo.put("unit", prodPool.getLong("unit"));
			priceInfo.put("shopprice", prodPool.getBigDecimal("shopprice"));
			prodPoolPriceMap.put(prodPool.getLong("goods"), priceInfo);

			// Long.valueOf makes this call List.remove(Object); a primitive long would not
			// compile, and an int would remove by index.
			goodsIds.remove(Long.valueOf(prodPool.getLong("goods")));
		}
	}

	/**
	 * Selects by pool id when pool ids are given; otherwise it selects by goods id and goods
	 * visible to the org. Listed mall status is required in both cases.
	 */
	private QFilter getProdPoolQFilter(List<Long> goodsIds, long orgId, List<Long> prodPoolIds) {
		QFilter qFilter = new QFilter("id", "in", prodPoolIds);
		if (prodPoolIds.isEmpty()) {
			// An org of 0 falls back to the org of the current request.
			if (orgId == 0L) {
				orgId = RequestContext.get().getOrgId();
			}
			qFilter = new QFilter("goods", "in", goodsIds);

			// A row qualifies if the goods is visible to all, or if it is restricted and the org
			// appears in its org entries.
			QFilter orgQFilter = new QFilter("isgoodvisible", "=", Boolean.TRUE)
					.or(new QFilter("isgoodvisible", "=", Boolean.FALSE)
							.and(new QFilter("entryentity.orgname", "=", orgId)));
			qFilter.and(orgQFilter);
		}
		qFilter.and(new QFilter("mallstatus", "=", MallStatusEnum.SOLD.getVal()));
		return qFilter;
	}

	/**
	 * Fallback for ids with no listed pool row: entries are keyed by the product management record
	 * id, and shopprice is not copied.
	 */
	private void getSoldOutProdPrice(List<Long> goodsIds, Map<Long, Map<String, Object>> prodPoolPriceMap) {
		QFilter qFilter = new QFilter("id", "in", goodsIds);
		qFilter.and("source", "=", "1");
		DynamicObjectCollection prods = QueryServiceHelper.query("pmm_prodmanage",
				"id,taxprice,taxrateid,taxrateid.taxrate,taxrate,price,unit,shopprice", qFilter.toArray());
		for (DynamicObject prod : prods) {
			Map<String, Object> priceInfo = new HashMap<>(8);
			priceInfo.put("taxprice", prod.getBigDecimal("taxprice"));
			priceInfo.put("taxrateid", prod.getLong("taxrateid"));
			priceInfo.put("taxrateid.taxrate", prod.getBigDecimal("taxrateid.taxrate"));
			priceInfo.put("taxrate", prod.getBigDecimal("taxrate"));
			priceInfo.put("price", prod.getBigDecimal("price"));
			priceInfo.put("unit", prod.getLong("unit"));
			prodPoolPriceMap.put(prod.getLong("id"), priceInfo);
		}
	}

}
