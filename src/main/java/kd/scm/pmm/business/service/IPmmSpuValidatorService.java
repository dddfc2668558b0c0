/*
 * Declares SPU submit and unsubmit handling. Each action has a handle-and-validate step that
 * returns a result map, and a matching show step that takes that map and reports it on a form
 * view, together with the same entry-id-to-row-index map.
 */
package kd.scm.pmm.business.service;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * 商品SPU提交、撤销的校验与处理
 */
public interface IPmmSpuValidatorService {

    Map<String, Object> submitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs);

    void submitMessageShow(Map<String, Object> res, IFormView view, Map<Long, Integer> selectEntryIdAndRowIndexs);

    Map<String, Object> unSubmitHandleAndValid(DynamicObject[] spus, Map<Long, Integer> selectEntryIdAndRowIndexs);

    void unSubmitMessageShow(Map<String, Object> res, IFormView view, Map<Long, Integer> selectEntryIdAndRowIndexs);
}
