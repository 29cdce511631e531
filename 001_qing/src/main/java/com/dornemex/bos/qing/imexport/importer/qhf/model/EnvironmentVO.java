/*
 * Mutable holder pairing a qhfVersion string with an Environment object; both start null until
 * their setters are called.
 */
package com.dornemex.bos.qing.imexport.importer.qhf.model;

import com.dornemex.bos.qing.imexport.model.Environment;

public class EnvironmentVO {

    private String qhfVersion;

    private Environment environment;

    public String getQhfVersion() {
        return qhfVersion;
    }

    public void setQhfVersion(String qhfVersion) {
        this.qhfVersion = qhfVersion;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
}
