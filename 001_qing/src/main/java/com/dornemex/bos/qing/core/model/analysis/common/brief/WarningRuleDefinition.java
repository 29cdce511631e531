package com.dornemex.bos.qing.core.model.analysis.common.brief;

/**
 * A warning rule that a model defines, known by its name.
 */
public class WarningRuleDefinition {

    private String name;

    public WarningRuleDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
