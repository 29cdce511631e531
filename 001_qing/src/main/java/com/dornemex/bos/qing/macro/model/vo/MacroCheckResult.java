/*
 * Pairs a macro id, fixed at construction, with its status; the status stays null until set, and
 * MacroManageDomain.checkMacroStatus sets it on every result it makes.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.macro.model.MacroStatus;

/**
 * The status of one macro, by its id.
 */
public class MacroCheckResult {

    private final String macroId;
    private MacroStatus macroStatus;

    public MacroCheckResult(String macroId) {
        this.macroId = macroId;
    }

    public String getMacroId() {
        return macroId;
    }

    public MacroStatus getMacroStatus() {
        return macroStatus;
    }

    public void setMacroStatus(MacroStatus macroStatus) {
        this.macroStatus = macroStatus;
    }
}
