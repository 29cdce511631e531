package com.dornemex.bos.qing.common.context;

import com.dornemex.bos.qing.common.i18n.DefaultI18nContext;
import com.dornemex.bos.qing.common.i18n.II18nContext;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.EnumSet;
import java.util.Set;

/**
 * The caller of one request: who the user is and in which tenant. The start binds it to the
 * request's thread, so code without a context parameter reads it through getCurrent.
 */
public class QingContext {

    private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<QingContext>();

    private String userId;
    private String tenantId;
    private String accountId;
    private II18nContext i18nContext = new DefaultI18nContext();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * The data centre (account) of the tenant the user works in.
     */
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public II18nContext getIi18nContext() {
        return i18nContext;
    }

    /**
     * The value of a system variable for this context's user, from the user directory.
     */
    public String getSystemVarStringValue(SystemVarType type) {
        switch (type) {
        case USER_ID:
            return userId;
        case USER_NAME:
            return IntegratedHelper.getUserName(userId);
        default:
            return IntegratedHelper.getOrgId(userId);
        }
    }

    public Set<SystemVarType> getSupportedSystemVarTypes() {
        return EnumSet.allOf(SystemVarType.class);
    }

    public static QingContext getCurrent() {
        return CURRENT.get();
    }

    /**
     * Binds the context to this thread; null unbinds it.
     */
    public static void setCurrent(QingContext qingContext) {
        if (qingContext == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(qingContext);
        }
    }
}
