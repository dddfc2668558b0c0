package kd.bos.context;

/**
 * Stand-in of the host platform's request context: the current user, org, account, tenant and
 * trace id, set by whoever starts the request (a run, a test).
 */
public class RequestContext {

    /**
     * Shared by all threads, and getOrCreate never creates one, unlike the platform's per-thread
     * request context.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;
    private long orgId;
    private String accountId;
    private String tenantId;
    private String traceId = "trace";

    public static RequestContext get() {
        return CURRENT;
    }

    public static RequestContext getOrCreate() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTraceId() {
        return traceId;
    }
}
