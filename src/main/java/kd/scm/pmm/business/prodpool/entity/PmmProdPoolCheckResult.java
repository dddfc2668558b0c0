/*
 * Outcome of checking a candidate product pool against stored ones: a success flag, the candidate
 * and stored pools that clash, and an error message. The fields are set independently, so callers
 * decide which are filled for a failure.
 */
package kd.scm.pmm.business.prodpool.entity;

public class PmmProdPoolCheckResult {


    private boolean success;

    private PmmProdPool conflictToBeCheckProdPool; //待校验的商品池

    private PmmProdPool conflictProdPool; //数据库中已存在的商品池

    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    /**
     * Success starts true, so a result counts as passed until setSuccess(false) is called. The
     * conflict pools and message stay null until set.
     */
    public PmmProdPoolCheckResult() {
        this.success = true;
    }

    public PmmProdPool getConflictToBeCheckProdPool() {
        return conflictToBeCheckProdPool;
    }

    public void setConflictToBeCheckProdPool(PmmProdPool conflictToBeCheckProdPool) {
        this.conflictToBeCheckProdPool = conflictToBeCheckProdPool;
    }

    public PmmProdPool getConflictProdPool() {
        return conflictProdPool;
    }

    public void setConflictProdPool(PmmProdPool conflictProdPool) {
        this.conflictProdPool = conflictProdPool;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
