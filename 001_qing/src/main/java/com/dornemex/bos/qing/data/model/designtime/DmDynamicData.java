package com.dornemex.bos.qing.data.model.designtime;

import java.util.List;

/**
 * What the data-modelling designer loads: the model, the system variable types it may use and
 * the macros the model uses.
 */
public class DmDynamicData {

    private Box boxModel;
    private List<String> systemVarTypes;
    private List<DesigntimeMacro> designTimeMacro;

    public Box getBoxModel() {
        return boxModel;
    }

    public void setBoxModel(Box boxModel) {
        this.boxModel = boxModel;
    }

    public List<String> getSystemVarTypes() {
        return systemVarTypes;
    }

    public void setSystemVarTypes(List<String> systemVarTypes) {
        this.systemVarTypes = systemVarTypes;
    }

    public List<DesigntimeMacro> getDesignTimeMacro() {
        return designTimeMacro;
    }

    public void setDesignTimeMacro(List<DesigntimeMacro> designTimeMacro) {
        this.designTimeMacro = designTimeMacro;
    }
}
