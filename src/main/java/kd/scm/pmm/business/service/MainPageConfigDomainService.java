package kd.scm.pmm.business.service;

/**
 * 门户配置领域服务
 */
public interface MainPageConfigDomainService {
}
