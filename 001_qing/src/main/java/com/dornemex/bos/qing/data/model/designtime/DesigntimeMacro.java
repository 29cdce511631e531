/*
 * Plain holder of one macro's id, name, type and check result, filled through setters and read
 * back through getters; it has no logic or validation, so any field may stay null.
 */
package com.dornemex.bos.qing.data.model.designtime;

import com.dornemex.bos.qing.macro.model.vo.MacroCheckResult;

/**
 * A macro a subject's model uses, as the designer lists it: its uid, name, type and status.
 */
public class DesigntimeMacro {

    private String id;
    private String name;
    private String type;
    /**
     * Nothing here computes this value, so it stays null until setMacroCheckResult is called.
     */
    private MacroCheckResult macroCheckResult;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MacroCheckResult getMacroCheckResult() {
        return macroCheckResult;
    }

    public void setMacroCheckResult(MacroCheckResult macroCheckResult) {
        this.macroCheckResult = macroCheckResult;
    }
}
