/*
 * Decides which goods price-monitoring rules a goods information change triggers, returning one
 * result per matched rule entry. isMatchGoodsInfoChangeRule first loads the goods' price history
 * into the parameter through dealParam. It then reads the fixed pmm_samegoodsrule record and, if
 * goods monitoring is on, takes either the multi-dimension or the single-dimension path. Both
 * paths test whether the goods belong to a product pool through a search service, then hand
 * candidate rule rows to dealPriceMatch, which filters them by price band and passes each row to
 * dealRuleEntry. dealRuleEntry delegates the actual comparison to a rule extension picked by rule
 * number and appends matches to the one result list that every step writes into.
 */
package kd.scm.pmm.business.service.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.common.es.storage.EsResultVo;
import kd.scm.common.es.storage.EsSearchParam;
import kd.scm.common.extension.ScmExtensionFactory;
import kd.scm.pmm.business.model.product.PmmProdObtain;
import kd.scm.pmm.business.service.IPmmGoodsInfoChangeMonitorservice;
import kd.scm.pmm.business.service.PmmBusinessServiceFactory;
import kd.scm.pmm.business.service.PmmProductObtainService;
import kd.sdk.scm.pmm.extpoint.IOperateMonitorRuleService;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceParam;
import kd.sdk.scm.pmm.extpoint.MonitorRuleServiceResult;

/**
 * 商品详情变更监控规则
 */
public class PmmGoodsInfoChangeMonitorserviceImpl implements IPmmGoodsInfoChangeMonitorservice {

    private static final Log log = LogFactory.getLog(PmmGoodsInfoChangeMonitorserviceImpl.class);

    /**
     * Primary key of the single pmm_samegoodsrule record that both configuration queries read; the
     * whole monitoring setup comes from this one record.
     */
    private static final long SAMERULEID = 1893437194405041152L;

    /**
     * dealParam must run before any rule is checked, because the rule extensions receive param and
     * read its price log list.
     */
    @Override
    public List<MonitorRuleServiceResult> isMatchGoodsInfoChangeRule(MonitorRuleServiceParam param) {
        // 处理价格本身信息
        dealParam(param);

        List<MonitorRuleServiceResult> matchRuleRecords = new ArrayList<>(16);

        // 预警规则
        DynamicObjectCollection sameComparerules = getSameCompareCols();
        // No rows means the configured record was not found, so an empty list is returned. Header
        // flags are read from row 0 because every query row repeats the header values next to one
        // entry.
        if (sameComparerules.size() > 0) {
            boolean isgoodsmonitor = sameComparerules.get(0).getBoolean("isgoodsmonitor");
            if (!isgoodsmonitor) {
                return matchRuleRecords;
            }
            boolean isdim = sameComparerules.get(0).getBoolean("isdim");
            if (isdim) {
                log.info("mult");
                multDimCheckPrice(param, matchRuleRecords);
            } else {
                log.info("single");
                singleDimCheckPrice(sameComparerules, param, matchRuleRecords);
            }
        }
        return matchRuleRecords;
    }

    /**
     * 多维度
     */
    private List<MonitorRuleServiceResult> multDimCheckPrice(MonitorRuleServiceParam param,
                                                             List<MonitorRuleServiceResult> matchRuleRecords) {
        // Each row is one dimension entry of the rule record, carrying its pool id (obtainid),
        // price band, threshold, control type and auto-down flag.
        DynamicObjectCollection multDimCols = getMultDimCols();

        // 预警阻断(自动下架)/预警阻断(不自动下架)/ 预警提示 / 无预警
        List<DynamicObject> forbiddenDownList = new ArrayList<>(16);
        List<DynamicObject> forbiddenList = new ArrayList<>(16);
        List<DynamicObject> notifyList = new ArrayList<>(16);
        List<DynamicObject> noControlList = new ArrayList<>(16);
        // Buckets rows by control type so that ruleList below is ordered: blocking with auto-down,
        // blocking without auto-down, notify, then none. A row whose controltype is not 1, 2 or 3
        // lands in no bucket and never starts a check, though it still joins its obtainid group
        // below.
        for (DynamicObject row : multDimCols) {
            if ("2".equals(row.getString("controltype")) && row.getBoolean("autodown")) {
                forbiddenDownList.add(row);
            }
            if ("2".equals(row.getString("controltype")) && !row.getBoolean("autodown")) {
                forbiddenList.add(row);
            }
            if ("1".equals(row.getString("controltype"))) {
                notifyList.add(row);
            }
            if ("3".equals(row.getString("controltype"))) {
                noControlList.add(row);
            }
        }

        List<DynamicObject> ruleList = new ArrayList<>(16);
        ruleList.addAll(forbiddenDownList);
        ruleList.addAll(forbiddenList);
        ruleList.addAll(notifyList);
        ruleList.addAll(noControlList);

        // <obtainid,[row]>
        Map<Long, List<DynamicObject>> dimGroupMap = new HashMap<>(16);
        // Groups every row by pool id so that a hit on one dimension evaluates all entries
        // configured for that pool, e.g. rows A (pool 7, type 1) and B (pool 7, type 2) both end
        // up in group 7.
        for (DynamicObject row : multDimCols) {
            long obtainid = row.getLong("obtainid");
            List<DynamicObject> ruleInfos = new ArrayList<>(16);
            if (null != dimGroupMap.get(obtainid)) {
                ruleInfos = dimGroupMap.get(obtainid);
            }
            ruleInfos.add(row);
            dimGroupMap.put(obtainid, ruleInfos);
        }

        // 按控制类型优先级依次检查各维度：商品存在于该维度商品池时判断维度价格，
        // 一旦有规则命中即返回
        int recordsCount = matchRuleRecords.size();
        // Because ruleList is ordered by priority, the first group that contains the goods and
        // yields any match decides the result, and later groups are not checked.
        for (DynamicObject row : ruleList) {
            long pmmProdObtainId = row.getLong("obtainid");
            boolean isExistGoodsId = checkGoodsIdByObtainId(pmmProdObtainId, param.getGoodsId());
            log.info("multDimCheckPrice_isExistGoodsId=" + isExistGoodsId);
            if (!isExistGoodsId) {
                continue;
            }
            // The group is wrapped in a collection because dealPriceMatch reads the price-band
            // switch from the first element only.
            DynamicObjectCollection multDynCol = new DynamicObjectCollection();
            if (null != dimGroupMap.get(pmmProdObtainId)) {
                multDynCol.addAll(dimGroupMap.get(pmmProdObtainId));
                dealPriceMatch(multDynCol, param, matchRuleRecords);
                // 判断是否有值
                if (matchRuleRecords.size() > recordsCount) {
                    return matchRuleRecords;
                }
            }
        }
        return matchRuleRecords;
    }

    /**
     * 单维度
     */
    private List<MonitorRuleServiceResult> singleDimCheckPrice(DynamicObjectCollection sameComparerules,
                                                               MonitorRuleServiceParam param,
                                                               List<MonitorRuleServiceResult> matchRuleRecords) {
        // Only the first row's pool id is used; it is a header field, so every row carries the
        // same value.
        long pmmProdObtainId = sameComparerules.get(0).getLong("obtainid");

        boolean isExistGoodsId = checkGoodsIdByObtainId(pmmProdObtainId, param.getGoodsId());
        log.info("singleDimCheckPrice_isExistGoodsId=" + isExistGoodsId);
        // Price rules run only when checkGoodsIdByObtainId returns false, which includes a pool id
        // of 0, since that skips the search.
        if (!isExistGoodsId) {
            dealPriceMatch(sameComparerules, param, matchRuleRecords);
        }
        return matchRuleRecords;
    }

    /**
     * Filters rows by price band, then evaluates the survivors. The band switch comes from the
     * first row, so callers pass rows that share one header or one dimension group.
     */
    private void dealPriceMatch(DynamicObjectCollection sameComparerules,
                                MonitorRuleServiceParam param,
                                List<MonitorRuleServiceResult> matchRuleRecords) {
        // 价格开关
        boolean pricerange = sameComparerules.get(0).getBoolean("pricerange");
        BigDecimal taxPrice = param.getTaxPrice();// 含税进价
        Set<Long> needCheckEntrys = new HashSet<>(16);
        // A row qualifies when startprice <= taxPrice < endprice, with a missing start treated as
        // 0 and a missing or zero end as unbounded. With start 100 and end 200, a price of 150
        // qualifies and 200 does not; with end 0, any price from 100 up qualifies. taxPrice must
        // be non-null here.
        if (pricerange) {
            for (DynamicObject row : sameComparerules) {
                BigDecimal startprice = row.getBigDecimal("startprice");
                if (startprice == null) {
                    startprice = BigDecimal.ZERO;
                }
                BigDecimal endprice = row.getBigDecimal("endprice");
                if (taxPrice.compareTo(startprice) >= 0
                        && (null == endprice || endprice.compareTo(BigDecimal.ZERO) == 0
                        || taxPrice.compareTo(endprice) < 0)) {
                    needCheckEntrys.add(row.getLong("entryid"));
                }
            }
        }
        // With the switch off every row is evaluated; with it on, only rows whose entryid passed
        // the band test.
        for (DynamicObject row : sameComparerules) {
            long entryId = row.getLong("entryid");
            if (pricerange && !needCheckEntrys.contains(entryId)) {
                continue;
            }
            dealRuleEntry(row, param, matchRuleRecords);
        }
    }

    /**
     * 查看当前商品是否在商品池隔离
     */
    private boolean checkGoodsIdByObtainId(long pmmProdObtainId, long goodsId) {
        // A pool id of 0 skips the search and reports the goods as absent.
        if (0L != pmmProdObtainId) {
            // Starts from the pool's own search filters and narrows them by goods id, so any hit
            // means the goods belong to that pool.
            EsSearchParam esSearchParam = PmmBusinessServiceFactory
                    .serviceOf(PmmProductObtainService.class)
                    .getEsSearchParamByProdObtain(new PmmProdObtain(pmmProdObtainId));

            Map<String, Object> paramMap = new HashMap<>(16);
            EsFilterField goodsIdEsFilterField = new EsFilterField("goodsid", "=", new Object[]{goodsId});
            esSearchParam.getEsFilterFields().add(goodsIdEsFilterField);

            paramMap.put("esFilterFields", esSearchParam.getEsFilterFields());
            paramMap.put("pageSize", esSearchParam.getPageSize());

            // Calls the search service of the mal app through DispatchServiceHelper with only the
            // filter list and page size. A null result or empty result data counts as not found.
            EsResultVo esResultVo = (EsResultVo) DispatchServiceHelper.invokeBizService("scm", "mal",
                    "IMalSearchService", "search", new Object[]{paramMap});

            if (null != esResultVo) {
                List<Map<String, Object>> resultData = esResultVo.getResultData();
                if (resultData.size() > 0) {
                    log.info("checkGoodsIdByObtainId=" + SerializationUtils.toJsonString(resultData));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 商品价格数据初始化
     */
    private void dealParam(MonitorRuleServiceParam param) {
        // The self platform reads the pool-specific price log by goods and pool. Any other
        // platform reads the mall goods price log by goods only, aliasing its columns to the same
        // taxprice, lastprice and adjustdate names so the loop below serves both.
        QFilter qFilter = null;
        String selectors = "";
        String formId = "";
        if (EcPlatformEnum.ECPLATFORM_SELF.getVal().equals(param.getPlatform())) {
            qFilter = new QFilter("goods.id", "=", param.getGoodsId());
            qFilter.and(new QFilter("goodspool.id", "=", param.getGoodsPoolId()));
            selectors = "lastprice,taxprice,adjustdate";
            formId = "pmm_newpricelog";
        } else {
            qFilter = new QFilter("mallgoods.id", "=", param.getGoodsId());
            selectors = "mallgoods.priceinfo.price taxprice,price lastprice,modifytime adjustdate";
            formId = "pbd_mallgoods_pricelog";
        }
        if (StringUtils.isEmpty(formId)) {
            return;
        }
        DynamicObjectCollection goodPriceLogs = QueryServiceHelper.query(
                formId,
                selectors,
                qFilter.toArray()
        );
        // Each log row becomes a map keyed taxprice, lastprice and adjustdate. The list replaces
        // the one param held, and an empty query yields an empty list.
        List<Map<String, Object>> priceLogList = new ArrayList<>(16);
        for (DynamicObject rowPriceLog : goodPriceLogs) {
            Map<String, Object> priceLogDetailMap = new HashMap<>(16);
            priceLogDetailMap.put("taxprice", rowPriceLog.getBigDecimal("taxprice"));
            priceLogDetailMap.put("lastprice", rowPriceLog.getBigDecimal("lastprice"));
            priceLogDetailMap.put("adjustdate", rowPriceLog.getDate("adjustdate"));
            priceLogList.add(priceLogDetailMap);
        }
        param.setPriceLogList(priceLogList);
    }

    /**
     * 最终明细处理：需要预警的添加到list中
     */
    private void dealRuleEntry(DynamicObject row,
                               MonitorRuleServiceParam param,
                               List<MonitorRuleServiceResult> matchRuleRecords) {

        // Rows without a rule number are ignored, since the number is the key that selects the
        // comparison extension.
        String priceRuleNumber = row.getString("number");
        String thresholdtype = row.getString("thresholdtype");// 阈值类型
        long priceruleId = row.getLong("ruleid");
        String samethreshold = row.getString("threshold");
        String controltype = row.getString("controltype");
        boolean isSameAutodown = row.getBoolean("autodown");

        BigDecimal val = null;
        if (!StringUtils.isEmpty(priceRuleNumber)) {
            // 规则插件
            IOperateMonitorRuleService extension = (IOperateMonitorRuleService) ScmExtensionFactory
                    .getExtensionFacotry(IOperateMonitorRuleService.class)
                    .getExtension(priceRuleNumber);

            // 规则阈值
            if ("2".equals(thresholdtype)) {
                // Percentage thresholds drop the percent sign before parsing, e.g. "5%" becomes 5.
                // An empty remainder skips the entry, and non-numeric text makes the BigDecimal
                // constructor throw NumberFormatException.
                String replace = samethreshold.replace("%","");
                if (StringUtils.isEmpty(replace)) {
                    return;
                }
                val = new BigDecimal(replace);
            }
            // Type 3 parses the raw threshold text. For any other threshold type val stays null,
            // and the extension receives null.
            if ("3".equals(thresholdtype)) {
                if (StringUtils.isEmpty(samethreshold)) {
                    return;
                }
                val = new BigDecimal(samethreshold);
            }

            // 规则阈值比较
            MonitorRuleServiceResult matchMonitorRule = extension.isMatchMonitorRule(param, val);

            // A match is stamped with the entry's original threshold text (percent sign included),
            // its rule id, its control type as the business operation, the auto-down flag and the
            // threshold type before being collected.
            if (null != matchMonitorRule && matchMonitorRule.isMatch()) {
                matchMonitorRule.setThreshold(samethreshold);
                matchMonitorRule.setRuleId(priceruleId);
                matchMonitorRule.setBizOperate(controltype);
                matchMonitorRule.setIsAutoDown(isSameAutodown);
                matchMonitorRule.setThresholdType(thresholdtype);

                matchRuleRecords.add(matchMonitorRule);
            }
        }
    }

    /**
     * 获取单维度数据
     */
    private DynamicObjectCollection getSameCompareCols() {
        // Returns one row per price monitor entry with the header fields repeated. The aliases
        // give both queries the shared column names (obtainid, entryid, ruleid, threshold,
        // controltype, autodown, startprice, endprice) that dealPriceMatch and dealRuleEntry read.
        QFilter qFilter = new QFilter("id", "=", SAMERULEID);
        String selectors = "isdim,isgoodsmonitor,priceproductobtain obtainid,"
                + "ispricesameprice pricerange,"
                + "pricemonitorentry.id entryid,"
                + "pricemonitorentry.monitorpricerule.id ruleid,"
                + "pricemonitorentry.monitorpricerule.thresholdtype thresholdtype,"
                + "pricemonitorentry.monitorpricerule.number number,"
                + "pricemonitorentry.monitorstartprice startprice,"
                + "pricemonitorentry.monitorendprice endprice,"

                + "pricemonitorentry.monitorpricerule,"
                + "pricemonitorentry.monitorsamethreshold threshold,"
                + "pricemonitorentry.monitorcontroltype controltype,"
                + "pricemonitorentry.monitorissameautodown autodown";

        return QueryServiceHelper.query("pmm_samegoodsrule",
                selectors,
                qFilter.toArray());
    }

    /**
     * 获取多维度数据
     */
    private DynamicObjectCollection getMultDimCols() {
        // Reads the dimension entries of the same record, aliasing each dimension id to obtainid
        // so it can be searched as a product pool. isgoodsmonitor is not selected because the
        // caller has already checked it.
        QFilter qFilter = new QFilter("id", "=", SAMERULEID);
        String selectors = "dimensionentry.id entryid,"
                + "isdim,"

                + "dimensionentry.dimension.id obtainid,"
                + "dimensionentry.dimpricerange pricerange,"
                + "dimensionentry.muldimstartprice startprice,"
                + "dimensionentry.muldimendprice endprice,"

                + "dimensionentry.muldimthreshold threshold,"
                + "dimensionentry.muldimcontroltype controltype,"
                + "dimensionentry.muldimautodown autodown,"
                + "dimensionentry.muldimrule.id ruleid,"
                + "dimensionentry.muldimrule.thresholdtype thresholdtype,"
                + "dimensionentry.muldimrule.number number";
        return QueryServiceHelper.query("pmm_samegoodsrule",
                selectors,
                qFilter.toArray());
    }
}
