/*
 * Static builders for the QFilter arrays used when querying package selection records; the private
 * constructor prevents instances.
 */
package kd.scm.pmm.business.service;

import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * @Description 商城过滤
 */
public class PmmFilterService {

    private PmmFilterService() {
    }

    /**
     * 查询套餐选品用数据权限、状态过滤filter
     */
    public static QFilter[] buildOrgPackageSelectionFilter() {
        // Requires enable "1" and status "C", together with the base-data filter for
        // pmm_packageselection under the current request's org.
        QFilter statusFilter = new QFilter("enable", "=", "1").and("status", "=", "C");
        QFilter baseDataFilter =
                BaseDataServiceHelper.getBaseDataFilter("pmm_packageselection", RequestContext.get().getOrgId());
        return new QFilter[] {statusFilter, baseDataFilter};
    }

    /**
     * 查询套餐选品用类型、来源过滤filter
     */
    public static QFilter[] buildPackageSelectionFilter() {
        QFilter typeFilter = new QFilter("type", "=", "3");
        Set<String> statusSet = new HashSet<>();
        statusSet.add("B");
        statusSet.add("C");
        // Origin "A" passes with any status, origin "B" only with status "B" or "C"; a record with
        // origin B and status A is excluded.
        QFilter originFilter = new QFilter("origin", "=", "A")
                .or(new QFilter("origin", "=", "B").and(new QFilter("status", "in", statusSet)));
        return new QFilter[] {typeFilter, originFilter};
    }
}
