/*
 * Fills a package's Environment from the running program: assignProductValue writes the fixed
 * product name and the package version constant, and assignEnvironmentValue does the same and then
 * adds the exporting user's id and looked-up name, the server's operating system as the JVM
 * reports it, and one system variable per type the context supports.
 */
package com.dornemex.bos.qing.imexport.strategy;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.imexport.model.Environment;
import com.dornemex.bos.qing.imexport.model.PackageMeta;
import com.dornemex.bos.qing.util.IntegratedHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The program's package environment: the product and its package version, the exporting user,
 * the server's operating system and the user's system variables.
 */
public class QHFStrategy implements IQHFStrategy {

    private static final String PRODUCT_NAME = "Qing";

    /**
     * The id is the interface's name, not this class's, so any implementation of IQHFStrategy
     * reports the same id.
     */
    public String getId() {
        return IQHFStrategy.class.getName();
    }

    public void assignProductValue(Environment environment) {
        environment.getProduct().setName(PRODUCT_NAME);
        environment.getProduct().setVersion(PackageMeta.QHF_PKG_VERSION);
    }

    public void assignEnvironmentValue(Environment environment, QingContext qingContext) {
        assignProductValue(environment);
        environment.getAccount().setId(qingContext.getUserId());
        environment.getAccount().setName(IntegratedHelper.getUserName(qingContext.getUserId()));
        environment.getServer().setServerOS(System.getProperty("os.name"));
        environment.getServer().setServerOSVersion(System.getProperty("os.version"));
        // A fresh map, keyed by each type's enum constant name, replaces the user context's
        // variables.
        Map<String, String> systemVars = new HashMap<String, String>();
        for (SystemVarType type : qingContext.getSupportedSystemVarTypes()) {
            systemVars.put(type.name(), qingContext.getSystemVarStringValue(type));
        }
        environment.getUserContext().setSystemVars(systemVars);
    }
}
