/*
 * Carries the result of quick goods creation: a map from protocol entry id to the goods object
 * created for it, plus a message. The map starts as an empty HashMap, so the getter returns null
 * only if a caller has set null.
 */
package kd.scm.pmm.business.prodaudit.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * @Description 一键建品返回结果
 */
public class PmmQuickCreateGoodsResult {

    private Map<Long, DynamicObject> protocolEntryId2GoodsDynMap = new HashMap<>();

    private String msg;


    public Map<Long, DynamicObject> getProtocolEntryId2GoodsDynMap() {
        return protocolEntryId2GoodsDynMap;
    }

    public void setProtocolEntryId2GoodsDynMap(Map<Long, DynamicObject> protocolEntryId2GoodsDynMap) {
        this.protocolEntryId2GoodsDynMap = protocolEntryId2GoodsDynMap;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
