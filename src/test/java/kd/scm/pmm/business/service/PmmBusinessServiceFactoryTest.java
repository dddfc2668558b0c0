/*
 * Checks PmmBusinessServiceFactory lookups, with and without a key. It also checks the package
 * selection filters from PmmFilterService, applied through QueryServiceHelper to seeded
 * pmm_packageselection records.
 */
package kd.scm.pmm.business.service;

import static kd.scm.pmm.business.TestData.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pmm.business.TestData;
import kd.scm.pmm.business.prodpool.service.PmmProdPoolService;
import kd.scm.pmm.business.protocol.service.PmmProtocolService;

public class PmmBusinessServiceFactoryTest {

    @Before
    public void setUp() {
        TestData.reset();
    }

    @Test
    public void servicesComeFromTheCacheOrTheRegistration() {
        PmmProtocolService protocolService = PmmBusinessServiceFactory.serviceOf(PmmProtocolService.class);
        assertNotNull(protocolService);
        // A second lookup returns the same instance as the first.
        assertSame(protocolService, PmmBusinessServiceFactory.serviceOf(PmmProtocolService.class));
        assertNotNull(PmmBusinessServiceFactory.serviceOf(PmmProductObtainService.class));
        assertNotNull(PmmBusinessServiceFactory.serviceOf(PmmProdPoolService.class, "STANDARD"));
        // An unknown key gives null from serviceOf, but getServiceThrowable throws a
        // KDBizException whose message starts with the prefix checked below.
        assertNull(PmmBusinessServiceFactory.serviceOf(PmmProdPoolService.class, "UNKNOWN"));
        try {
            PmmBusinessServiceFactory.getServiceThrowable(PmmProdPoolService.class, "UNKNOWN");
            // Reached only if no exception was thrown.
            throw new AssertionError("an unknown key must throw");
        } catch (KDBizException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("获取服务实现失败："));
        }
    }

    /**
     * Collects the number of every pmm_packageselection record matching filters; a set is used, so
     * order does not matter.
     */
    private static Set<String> numbers(QFilter[] filters) {
        Set<String> numbers = new HashSet<>();
        for (DynamicObject row : QueryServiceHelper.query("pmm_packageselection", "number", filters)) {
            numbers.add(row.getString("number"));
        }
        return numbers;
    }

    @Test
    public void packageSelectionFiltersKeepTheRecordsTheyDescribe() {
        // Columns are number, enable, status, createorg, type and origin.
        Object[][] records = {
                {"kept-a", "1", "C", 100L, "3", "A"}, {"kept-b", "1", "C", 100L, "3", "B"},
                {"disabled", "0", "C", 100L, "3", "A"}, {"other-org", "1", "C", 200L, "3", "A"},
                {"other-type", "1", "C", 100L, "2", "A"}, {"saved-b", "1", "A", 100L, "3", "B"},
                {"saved-a", "1", "A", 100L, "3", "A"}};
        for (Object[] record : records) {
            save("pmm_packageselection", "number", record[0], "enable", record[1], "status", record[2],
                    "createorg", record[3], "type", record[4], "origin", record[5]);
        }
        QFilter[] org = PmmFilterService.buildOrgPackageSelectionFilter();
        QFilter[] type = PmmFilterService.buildPackageSelectionFilter();
        // Joins the org filters and then the type filters into one array, so a record must pass
        // both sets.
        QFilter[] both = Arrays.copyOf(org, org.length + type.length);
        System.arraycopy(type, 0, both, org.length, type.length);

        // Combined, only kept-a and kept-b remain. The type filters alone drop other-type (type 2)
        // and saved-b (status A, origin B) but keep saved-a (status A, origin A), and do not look
        // at enable or createorg.
        assertEquals(new HashSet<>(Arrays.asList("kept-a", "kept-b")), numbers(both));
        assertEquals(new HashSet<>(Arrays.asList("kept-a", "kept-b", "disabled", "other-org", "saved-a")), numbers(type));
    }
}
