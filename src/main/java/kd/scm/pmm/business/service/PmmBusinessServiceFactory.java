/*
 * Hands out pmm business service implementations in two ways. Some come from a static cache filled
 * once when the class loads. Others are resolved on demand through ScmExtensionFactory by
 * extension key. The cached map is shared by all callers and is written only in the static block.
 */
package kd.scm.pmm.business.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.extension.ScmExtensionFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.pmm.business.protocol.service.PmmProtocolService;
import kd.scm.pmm.business.protocol.service.impl.PmmProtocolServiceImpl;
import kd.scm.pmm.business.service.impl.GoodsInventoryServiceImpl;
import kd.scm.pmm.business.service.impl.MainPageConfigDomainServiceImpl;

public class PmmBusinessServiceFactory {

    private static final Log log = LogFactory.getLog(PmmBusinessServiceFactory.class);
    public static final String KEY_STANDARD = "STANDARD";

    // 服务缓存
    private static final Map<Class<?>, Object> serviceMap = new ConcurrentHashMap<>();

    static {
        // This entry is resolved through the extension lookup with the STANDARD key; the others
        // are created directly.
        serviceMap.put(PmmProductObtainService.class, serviceOf(PmmProductObtainService.class, KEY_STANDARD));
        serviceMap.put(MainPageConfigDomainService.class, new MainPageConfigDomainServiceImpl());
        serviceMap.put(GoodsInventoryService.class, new GoodsInventoryServiceImpl());

        // 协议管理
        serviceMap.put(PmmProtocolService.class, new PmmProtocolServiceImpl());
    }

    /**
     * Returns the cached instance, or null for a class not registered in the static block.
     */
    public static <T> T serviceOf(Class<T> clz) {
        return (T) serviceMap.get(clz);
    }

    /**
     * Looks the extension up on every call with no caching; any exception is logged with its stack
     * trace and becomes a null return.
     */
    public static <T> T serviceOf(Class<T> clz, String key) {
        try {
            return (T) ScmExtensionFactory.getExtensionFacotry(clz).getExtension(key);
        } catch (Exception e) {
            log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() +
                    ExceptionUtil.getStackTrace(e));
            return null;
        }
    }

    /**
     * Same lookup, but a failure is rethrown as KDBizException with a localised message carrying
     * the cause's message.
     */
    public static <T> T getServiceThrowable(Class<T> clz, String key) {
        try {
            return (T) ScmExtensionFactory.getExtensionFacotry(clz).getExtension(key);
        } catch (Exception e) {
            log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() +
                    ExceptionUtil.getStackTrace(e));
            throw new KDBizException(ResManager.loadKDString("获取服务实现失败：{0}。",
                    "PmmBusinessServiceFactory_0", "scm-pmm-business", e.getMessage()));
        }
    }

}
