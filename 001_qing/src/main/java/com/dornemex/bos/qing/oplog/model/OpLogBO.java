package com.dornemex.bos.qing.oplog.model;

import com.dornemex.bos.qing.oplog.IOpLogConstant;

import java.util.List;

/**
 * One operation-log entry: the action, the entry kind's texts and the values for its "$param"
 * places.
 */
public class OpLogBO {

    private OpLogActionType action;

    private IOpLogConstant opLogConstant;

    private List<String> params;

    public OpLogBO(OpLogActionType action, IOpLogConstant opLogConstant, List<String> params) {
        this.action = action;
        this.opLogConstant = opLogConstant;
        this.params = params;
    }

    public OpLogActionType getAction() {
        return action;
    }

    public IOpLogConstant getOpLogConstant() {
        return opLogConstant;
    }

    public List<String> getParams() {
        return params;
    }
}
