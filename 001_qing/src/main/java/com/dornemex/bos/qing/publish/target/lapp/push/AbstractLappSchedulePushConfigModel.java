package com.dornemex.bos.qing.publish.target.lapp.push;

import com.dornemex.bos.qing.publish.target.lapp.model.LappSchedulePushConfigModel;

/**
 * A timed push config together with the settings of its push target.
 */
public class AbstractLappSchedulePushConfigModel {

    // Not abstract: the service decodes the client's JSON straight into this class to read the
    // push target type before it knows the concrete model.

    private LappSchedulePushConfigModel lappSchedulePushConfigModel;

    public LappSchedulePushConfigModel getLappSchedulePushConfigModel() {
        return lappSchedulePushConfigModel;
    }

    public void setLappSchedulePushConfigModel(LappSchedulePushConfigModel lappSchedulePushConfigModel) {
        this.lappSchedulePushConfigModel = lappSchedulePushConfigModel;
    }
}
