/*
 * Checks PmmCategoryMappingService, which links self-made goods classes to other platforms'
 * classes through pmm_categoryunion rows. setUp maps self class 01.01 to jdClass on platform "2"
 * and to tmClass on platform "3". It also saves an enabled pmm_ecadmit record with open status "1"
 * for platform "3". Lookups run in both directions, and searches by class id, text or
 * EsFilterField return the matching classes together with the classes mapped to them.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.scm.common.es.storage.EsFilterField;
import kd.scm.malcore.domain.PmmCategoryMappingInfo;
import kd.scm.pmm.business.TestData;

public class PmmCategoryMappingServiceTest {

    private final PmmCategoryMappingService service = new PmmCategoryMappingService();
    private long self;
    /**
     * Class mapped to self on platform "2".
     */
    private long jdClass;
    /**
     * Class mapped to self on platform "3", the platform with the enabled admit record.
     */
    private long tmClass;

    @Before
    public void setUp() {
        TestData.reset();
        self = save("pmm_goodsclass", "number", "S01", "name", "Paper", "longnumber", "01.01").getLong("id");
        jdClass = save("pmm_goodsclass", "number", "E01", "name", "Copy paper", "longnumber", "E.01").getLong("id");
        tmClass = save("pmm_goodsclass", "number", "T01", "name", "Office paper", "longnumber", "T.01").getLong("id");
        save("pmm_categoryunion", "platform", "2", "selfclass", self, "ecclass", jdClass);
        save("pmm_categoryunion", "platform", "3", "selfclass", self, "ecclass", tmClass);
        save("pmm_ecadmit", "platform", "3", "enable", true, "openstatus", "1", "tenantid", "tenant1");
    }

    private static Set<Long> ids(Set<PmmCategoryMappingInfo> infos) {
        return infos.stream().map(PmmCategoryMappingInfo::getId).collect(Collectors.toSet());
    }

    @Test
    public void mappingsAreReadBothWays() {
        Map<String, Set<PmmCategoryMappingInfo>> bySelf = service.getEcCategoryMapBySelf(Collections.singleton("01.01"));
        // Only E.01 maps on platform "2", so T.01, which is mapped on platform "3", yields no
        // entry.
        Map<String, PmmCategoryMappingInfo> byEc = service.getSelfCategoryMapByEc(new HashSet<>(Arrays.asList("E.01", "T.01")), "2");

        assertEquals(new HashSet<>(Arrays.asList(jdClass, tmClass)), ids(bySelf.get("01.01")));
        assertEquals(1, byEc.size());
        assertEquals(self, byEc.get("E.01").getId());
        // The self class info reports platform "1" through getPalform, and its mapped ids hold
        // only the platform "2" class.
        assertEquals("1", byEc.get("E.01").getPalform());
        assertEquals(Collections.singleton(jdClass), byEc.get("E.01").getMappingEcClassIds());
        // An empty set of long numbers yields an empty map.
        assertTrue(service.getEcCategoryMapBySelf(Collections.emptySet()).isEmpty());
    }

    @Test
    public void enabledStandardPlatformsAreLeftOutOfClassIdAndTextSearches() {
        // All three class numbers contain "01" and all three names contain "Paper", yet each of
        // these searches is expected to leave out tmClass.
        assertEquals(new HashSet<>(Arrays.asList(self, jdClass)), ids(service.getMappingCategorysByClassId(Collections.singleton(self))));
        assertEquals(new HashSet<>(Arrays.asList(self, jdClass)), ids(service.getCategorysBySearchText("classnumber like", "01", "2")));
        assertEquals(new HashSet<>(Arrays.asList(self, jdClass)), ids(service.getCategorysBySearchText("classname", "Paper", "")));
    }

    @Test
    public void customSearchFieldsSelectMappings() {
        // Unlike the searches above, custom fields do return tmClass: number T01 selects it with
        // its mapped self class, and an id list selects both listed classes plus self.
        Set<PmmCategoryMappingInfo> byNumber = service.getCategorySetCustomEsFilterFields(
                Collections.singletonList(new EsFilterField("classnumber", "=", new Object[]{"T01"})));
        Set<PmmCategoryMappingInfo> byIds = service.getCategorySetCustomEsFilterFields(
                Collections.singletonList(new EsFilterField("classid", "in", new Object[]{jdClass, tmClass})));

        assertEquals(new HashSet<>(Arrays.asList(self, tmClass)), ids(byNumber));
        assertEquals(new HashSet<>(Arrays.asList(self, jdClass, tmClass)), ids(byIds));
        // A field name other than classnumber or classid, here brand, selects nothing.
        assertTrue(service.getCategorySetCustomEsFilterFields(
                Collections.singletonList(new EsFilterField("brand", "=", new Object[]{"x"}))).isEmpty());
    }
}
