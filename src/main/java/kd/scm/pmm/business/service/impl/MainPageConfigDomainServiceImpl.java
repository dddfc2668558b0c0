package kd.scm.pmm.business.service.impl;

import kd.scm.pmm.business.service.MainPageConfigDomainService;

/**
 * 门户配置领域服务实现
 */
public class MainPageConfigDomainServiceImpl implements MainPageConfigDomainService {
}
