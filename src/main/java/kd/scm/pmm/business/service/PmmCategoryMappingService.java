/*
 * Reads rows of the pmm_categoryunion entity, each pairing a self class with an ec class and a
 * platform, and turns them into PmmCategoryMappingInfo objects. Lookups work by long number, by
 * class id, by search text, or by a list of EsFilterField conditions. Each lookup builds a
 * QFilter, queries with the shared SELECTORS field list, and converts rows through getEcInfo and
 * getSelfInfo. The id and search-text lookups use getEnableStandardPlats to drop enabled standard
 * platforms. No state is kept between calls.
 */
package kd.scm.pmm.business.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;

/**
 * @Description 映射表操作
 */
public class PmmCategoryMappingService {

    /**
     * Field list shared by every query here; getEcInfo and getSelfInfo read these exact keys, so
     * any field they use must stay in this list.
     */
    private static final String SELECTORS = "selfclass.number,ecclass.number,selfclass.id,ecclass.id,ecclass.name,platform,selfclass.longnumber,ecclass.longnumber,selfclass.name";

    /**
     * @Description 根据采购目录映射关系 获取关联寻源目录的map
     * @return java.util.Map<java.lang.String, java.util.Set<kd.scm.malcore.domain.PmmCategoryMappingInfo>>
     */
    public Map<String, Set<PmmCategoryMappingInfo>> getEcCategoryMapBySelf(Set<String> classNos) {
        Map<String, Set<PmmCategoryMappingInfo>> categoryMap = new HashMap<>(16);
        // An empty set of long numbers skips the query and returns an empty map.
        if (classNos.size() > 0) {
            QFilter qFilter = new QFilter("selfclass.longnumber", "in", classNos);
            DynamicObjectCollection infoCols = QueryServiceHelper.query("pmm_categoryunion",
                    SELECTORS,
                    qFilter.toArray());
            for (DynamicObject info : infoCols) {
                String srcClassNo = info.getString("selfclass.longnumber");
                Set<PmmCategoryMappingInfo> classIds = new HashSet<>(16);
                // Rows with the same self long number accumulate into one set, so a self class
                // mapped to three ec classes yields one key holding three ec entries.
                if (null != categoryMap.get(srcClassNo)) {
                    classIds = categoryMap.get(srcClassNo);
                }
                classIds.add(getEcInfo(info));
                categoryMap.put(srcClassNo, classIds);
            }
        }
        return categoryMap;
    }

    /**
     * @Description 获取启用标准平台
     * @return java.util.Set<java.lang.String>
     */
    private Set<String> getEnableStandardPlats() {
        // Keeps ec admission records that are enabled, have openstatus other than "2", belong to
        // the current tenant, and whose platform differs from the self value in EcPlatformEnum.
        QFilter qFilter = new QFilter("enable", "=", Boolean.TRUE)
                .and(new QFilter("openstatus", "!=", "2")
                .and(new QFilter("tenantid", "=", RequestContext.getOrCreate().getTenantId())))
                .and(new QFilter("platform", "!=", EcPlatformEnum.ECPLATFORM_SELF.getVal()));
        // Only the platform field is loaded, and the cached records are collapsed into a set, so
        // two records for one platform give a single entry.
        Map<Object, DynamicObject> ecadmits = BusinessDataServiceHelper.loadFromCache("pmm_ecadmit",
                "platform", new QFilter[] {qFilter});
        Set<String> platformSet = new HashSet<>(16);
        for (Map.Entry<Object, DynamicObject> infoMap : ecadmits.entrySet()) {
            platformSet.add(infoMap.getValue().getString("platform"));
        }
        return platformSet;
    }

    /**
     * @Description 根据寻源目录映射关系 获取关联采购目录的map
     * @return java.util.Map<java.lang.String, kd.scm.malcore.domain.PmmCategoryMappingInfo>
     */
    public Map<String, PmmCategoryMappingInfo> getSelfCategoryMapByEc(Set<String> classNos, String sources) {
        Map<String, PmmCategoryMappingInfo> categoryMap = new HashMap<>(16);
        if (classNos.size() > 0) {
            QFilter qFilter = new QFilter("ecclass.longnumber", "in", classNos);
            // Adds the single platform condition, so only mappings for the given sources value are
            // returned.
            qFilter.and(new QFilter("platform", "=", sources));
            DynamicObjectCollection infoCols = QueryServiceHelper.query("pmm_categoryunion",
                    SELECTORS,
                    qFilter.toArray());
            for (DynamicObject info : infoCols) {
                String srcClassNo = info.getString("ecclass.longnumber");
                // If several rows share an ec long number, the last row returned overwrites the
                // earlier ones, so each key maps to exactly one self class.
                categoryMap.put(srcClassNo, getSelfInfo(info));
            }
        }
        return categoryMap;
    }

    /**
     * Finds rows whose ec or self class id is in classIds, leaving out rows on an enabled standard
     * platform, and returns both sides of each row; an empty classIds returns an empty set without
     * querying.
     */
    public Set<PmmCategoryMappingInfo> getMappingCategorysByClassId(Set<Long> classIds) {
        Set<PmmCategoryMappingInfo> categoryInfos = new HashSet<>(16);
        if (classIds.size() > 0) {
            QFilter qFilter = new QFilter("ecclass.id", "in", classIds);
            qFilter.or(new QFilter("selfclass.id", "in", classIds));
            Set<String> enableStandardPlats = getEnableStandardPlats();
            qFilter.and(new QFilter("platform", "not in", enableStandardPlats));
            DynamicObjectCollection infoCols = QueryServiceHelper.query("pmm_categoryunion",
                    SELECTORS,
                    qFilter.toArray());
            for (DynamicObject info : infoCols) {
                categoryInfos.add(getEcInfo(info));
                categoryInfos.add(getSelfInfo(info));
            }
        }
        return categoryInfos;
    }
    /**
     * @Description 根据搜索文本获取匹配的目录
     * @return java.util.Set<kd.scm.malcore.domain.PmmCategoryMappingInfo>
     */
    @Deprecated
    public Set<PmmCategoryMappingInfo> getCategorysBySearchText(String classField, String searchText, String sources) {
        // The default is an exact name match on either side. The classField checks below then pick
        // the field and the match mode by substring, and each later check replaces the earlier
        // filter.
        QFilter qFilter = new QFilter("selfclass.name", "=", searchText);
        qFilter.or(new QFilter("ecclass.name", "=", searchText));
        // A classField containing "like" turns the match into a contains pattern, so searchText
        // "pen" matches any name holding "pen".
        if (classField.contains("like")) {
            qFilter = new QFilter("selfclass.name", "like", "%" + searchText + "%");
            qFilter.or(new QFilter("ecclass.name", "like", "%" + searchText + "%"));
        }
        // For classField "classnumber like" and searchText "01", the filter becomes
        // selfclass.number like %01% or ecclass.number like %01%.
        if (classField.contains("classnumber")) {
            qFilter = new QFilter("selfclass.number", "=", searchText);
            qFilter.or(new QFilter("ecclass.number", "=", searchText));
            if (classField.contains("like")) {
                qFilter = new QFilter("selfclass.number", "like", "%" + searchText + "%");
                qFilter.or(new QFilter("ecclass.number", "like", "%" + searchText + "%"));
            }
        }
        // "classlongnumber" does not contain "classnumber" as a substring, so only this branch
        // applies to long number searches.
        if (classField.contains("classlongnumber")) {
            qFilter = new QFilter("selfclass.longnumber", "=", searchText);
            qFilter.or(new QFilter("ecclass.longnumber", "=", searchText));
            if (classField.contains("like")) {
                qFilter = new QFilter("selfclass.longnumber", "like", "%" + searchText + "%");
                qFilter.or(new QFilter("ecclass.longnumber", "like", "%" + searchText + "%"));
            }
        }
        // sources is a comma-separated platform list with blank entries dropped. isContainSelf
        // stays true only when sources is empty or lists "1". With sources " , " keyWords ends up
        // empty and isContainSelf false, so no row is kept.
        boolean isContainSelf = true;
        List<String> keyWords = new ArrayList<>(8);
        if (!StringUtils.isEmpty(sources)) {
            String[] sourceArray = sources.split(",");
            for (String source : sourceArray) {
                if (StringUtils.isNotBlank(source)) {
                    keyWords.add(source);
                }
            }
            if (!keyWords.contains("1")) {
                isContainSelf = false;
            }
        }
        DynamicObjectCollection infoCols = QueryServiceHelper.query("pmm_categoryunion",
                SELECTORS,
                qFilter.toArray());
        Set<PmmCategoryMappingInfo> classInfos = new HashSet<>(16);
        for (DynamicObject info : infoCols) {
            String selfClassName = info.getString("selfclass.name");
            String platform = info.getString("platform");
            // With no sources every row is kept, both sides.
            if (StringUtils.isEmpty(sources)) {
                classInfos.add(getEcInfo(info));
                classInfos.add(getSelfInfo(info));
            } else {
                // When "1" is listed, a row is kept if its self class name contains searchText or
                // its platform is listed. For sources "1,p2", a row on platform p3 stays only
                // through the name test.
                if (isContainSelf) {
                    if (selfClassName.contains(searchText)) {
                        classInfos.add(getEcInfo(info));
                        classInfos.add(getSelfInfo(info));
                    } else {
                        if (keyWords.contains(platform)) {
                            classInfos.add(getSelfInfo(info));
                            classInfos.add(getEcInfo(info));
                        }
                    }
                } else {
                    // Without "1", only rows whose platform is listed are kept.
                    if (keyWords.contains(platform)) {
                        classInfos.add(getSelfInfo(info));
                        classInfos.add(getEcInfo(info));
                    }
                }
            }
        }
        // This final pass drops entries whose platform is an enabled standard platform. Self
        // entries carry platform "1" from getSelfInfo, so they go only if "1" is in that set.
        Set<PmmCategoryMappingInfo> newClassInfos = new HashSet<>(16);
        Set<String> enableStandardPlats = getEnableStandardPlats();
        for (PmmCategoryMappingInfo info : classInfos) {
            if (!enableStandardPlats.contains(info.getPalform())) {
                newClassInfos.add(info);
            }
        }
        return newClassInfos;
    }

    /**
     * @Description 获取自定义查询条件匹配目录
     * @return java.util.Set<kd.scm.malcore.domain.PmmCategoryMappingInfo>
     */
    public Set<PmmCategoryMappingInfo> getCategorySetCustomEsFilterFields(List<EsFilterField> newEsFilterFields) {
        Set<PmmCategoryMappingInfo> categorySet = new HashSet<>(16);
        // Always builds the variant that also matches the ec side (isContainEc true).
        List<QFilter> qFilters = getQFilterByCustomEsFilterFields(newEsFilterFields, true);
        // With no classnumber, classname or classid field there is no condition, and an empty set
        // is returned instead of querying the whole entity.
        if (qFilters.size() == 0) {
            return categorySet;
        }
        // All filters in the array must hold, so number, name and id conditions narrow the result
        // together.
        DynamicObjectCollection infoCols = QueryServiceHelper.query("pmm_categoryunion",
                SELECTORS, qFilters.toArray(new QFilter[0]));
        for (DynamicObject info : infoCols) {
            setCategorySet(info, categorySet);
        }
        return categorySet;
    }

    /**
     * 获取自定义查询条件匹配目录QFilter
     * @param newEsFilterFields
     * @param isContainEc
     */
    private List<QFilter> getQFilterByCustomEsFilterFields(List<EsFilterField> newEsFilterFields, boolean isContainEc) {
        // Builds one filter per field kind in the fixed order number, name, id; kinds with no
        // matching EsFilterField give null and are left out.
        QFilter classNoQFilter = getClassNoQFilter(newEsFilterFields, isContainEc);
        QFilter classNameQFilter = getClassNameQFilter(newEsFilterFields, isContainEc);
        QFilter classIdQFilter = getClassIdQFilter(newEsFilterFields, isContainEc);
        List<QFilter> qFilters = new ArrayList<>(16);
        if (null != classNoQFilter) {
            qFilters.add(classNoQFilter);
        }
        if (null != classNameQFilter) {
            qFilters.add(classNameQFilter);
        }
        if (null != classIdQFilter) {
            qFilters.add(classIdQFilter);
        }
        return qFilters;
    }

    /**
     * 获取目录id匹配条件
     * @param newEsFilterFields
     * @param isContainEc
     */
    private QFilter getClassIdQFilter(List<EsFilterField> newEsFilterFields, boolean isContainEc) {
        QFilter qFilter = null;
        for (EsFilterField esFilterField : newEsFilterFields) {
            // Each EsFilterField named classid adds one condition on selfclass.id, or-ed with
            // ecclass.id when isContainEc is true.
            if ("classid".equals(esFilterField.getName())) {
                QFilter classQNoqFilter = new QFilter("selfclass.id", esFilterField.getCp(), esFilterField.getKeywords());
                if (isContainEc) {
                    classQNoqFilter.or(new QFilter("ecclass.id", esFilterField.getCp(), esFilterField.getKeywords()));
                }
                // For the single-value comparators =, match, like, not like and != the condition
                // is rebuilt from the first keyword only; other comparators such as in keep the
                // whole keywords array. With cp "=" and keywords ["101","102"] the result is
                // selfclass.id = 101 or ecclass.id = 101, and 102 is not used.
                if ((esFilterField.getCp().equals("=") || esFilterField.getCp().equals("match")
                        || esFilterField.getCp().equals("like")
                        || esFilterField.getCp().equals("not like")
                        || esFilterField.getCp().equals("!="))
                        && esFilterField.getKeywords().length > 0) {
                    classQNoqFilter = new QFilter("selfclass.id", esFilterField.getCp(), esFilterField.getKeywords()[0]);
                    if (isContainEc) {
                        classQNoqFilter.or(new QFilter("ecclass.id", esFilterField.getCp(),
                                esFilterField.getKeywords()[0]));
                    }
                }
                // The first matching field starts the filter; each further classid field is and-ed
                // onto it.
                if (null == qFilter) {
                    qFilter = classQNoqFilter;
                } else {
                    qFilter.and(classQNoqFilter);
                }
            }
        }
        return qFilter;
    }

    /**
     * 获取目录编码匹配条件
     * @param newEsFilterFields
     * @param isContainEc
     */
    private QFilter getClassNoQFilter(List<EsFilterField> newEsFilterFields, boolean isContainEc) {
        QFilter qFilter = null;
        for (EsFilterField esFilterField : newEsFilterFields) {
            // Built the same way as the id condition, but for fields named classnumber against the
            // number columns.
            if ("classnumber".equals(esFilterField.getName())) {
                QFilter classQNoqFilter = new QFilter("selfclass.number", esFilterField.getCp(),
                        esFilterField.getKeywords());
                if (isContainEc) {
                    classQNoqFilter.or(new QFilter("ecclass.number", esFilterField.getCp(), esFilterField.getKeywords()));
                }
                // Single-value comparators again use only the first keyword; an empty keywords
                // array keeps the array form.
                if ((esFilterField.getCp().equals("=") || esFilterField.getCp().equals("match")
                        || esFilterField.getCp().equals("like")
                        || esFilterField.getCp().equals("not like")
                        || esFilterField.getCp().equals("!="))
                        && esFilterField.getKeywords().length > 0) {
                    classQNoqFilter = new QFilter("selfclass.number", esFilterField.getCp(),
                            esFilterField.getKeywords()[0]);
                    if (isContainEc) {
                        classQNoqFilter.or(new QFilter("ecclass.number", esFilterField.getCp(),
                                esFilterField.getKeywords()[0]));
                    }
                }
                // Several classnumber fields are and-ed together.
                if (null == qFilter) {
                    qFilter = classQNoqFilter;
                } else {
                    qFilter.and(classQNoqFilter);
                }
            }
        }
        return qFilter;
    }

    /**
     * 获取目录名称匹配条件
     * @param newEsFilterFields
     * @param isContainEc
     */
    private QFilter getClassNameQFilter(List<EsFilterField> newEsFilterFields, boolean isContainEc) {
        QFilter qFilter = null;
        for (EsFilterField esFilterField : newEsFilterFields) {
            // Built the same way for fields named classname against the name columns.
            if ("classname".equals(esFilterField.getName())) {
                QFilter classQNameqFilter = new QFilter("selfclass.name", esFilterField.getCp(),
                        esFilterField.getKeywords());
                if (isContainEc) {
                    classQNameqFilter.or(new QFilter("ecclass.name", esFilterField.getCp(), esFilterField.getKeywords()));
                }
                // As above, single-value comparators use only the first keyword.
                if ((esFilterField.getCp().equals("=") || esFilterField.getCp().equals("match")
                        || esFilterField.getCp().equals("like")
                        || esFilterField.getCp().equals("not like")
                        || esFilterField.getCp().equals("!="))
                        && esFilterField.getKeywords().length > 0) {
                    classQNameqFilter = new QFilter("selfclass.name", esFilterField.getCp(),
                            esFilterField.getKeywords()[0]);
                    if (isContainEc) {
                        classQNameqFilter.or(new QFilter("ecclass.name", esFilterField.getCp(),
                                esFilterField.getKeywords()[0]));
                    }
                }
                // Several classname fields are and-ed together.
                if (null == qFilter) {
                    qFilter = classQNameqFilter;
                } else {
                    qFilter.and(classQNameqFilter);
                }
            }
        }
        return qFilter;
    }

    /**
     * 设置目录set
     * @param info
     * @param categorySet
     */
    private void setCategorySet(DynamicObject info, Set<PmmCategoryMappingInfo> categorySet) {
        // Adds both sides of the row, self first, then ec.
        PmmCategoryMappingInfo selfInfo = getSelfInfo(info);
        categorySet.add(selfInfo);
        PmmCategoryMappingInfo ecInfo = getEcInfo(info);
        categorySet.add(ecInfo);
    }

    /**
     * Describes the ec side of a row, tagged with the row's platform and linked back to the row's
     * self class id.
     */
    private PmmCategoryMappingInfo getEcInfo(DynamicObject info) {
        PmmCategoryMappingInfo ecInfo = new PmmCategoryMappingInfo();
        ecInfo.setId(info.getLong("ecclass.id"));
        ecInfo.setName(info.getString("ecclass.name"));
        ecInfo.setLongNumber(info.getString("ecclass.longnumber"));
        ecInfo.setNumber(info.getString("ecclass.number"));
        ecInfo.setPalform(info.getString("platform"));
        ecInfo.setMappingSelfClassId(info.getLong("selfclass.id"));
        return ecInfo;
    }

    private PmmCategoryMappingInfo getSelfInfo(DynamicObject info) {
        PmmCategoryMappingInfo selfInfo = new PmmCategoryMappingInfo();
        selfInfo.setId(info.getLong("selfclass.id"));
        selfInfo.setName(info.getString("selfclass.name"));
        selfInfo.setNumber(info.getString("selfclass.number"));
        selfInfo.setLongNumber(info.getString("selfclass.longnumber"));
        // The self side is always tagged platform "1" whatever the row's platform, and its mapping
        // set holds only this row's ec class id; rows are not merged here.
        selfInfo.setPalform("1");
        Set<Long> ecIds = new HashSet<>(16);
        ecIds.add(info.getLong("ecclass.id"));
        selfInfo.setMappingEcClassIds(ecIds);
        return selfInfo;
    }
}
