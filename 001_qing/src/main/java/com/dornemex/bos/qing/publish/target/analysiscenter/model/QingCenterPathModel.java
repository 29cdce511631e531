package com.dornemex.bos.qing.publish.target.analysiscenter.model;

/**
 * The full path of an analysis-centre publish as stored in JSON: up to four centre levels and the
 * publish name.
 */
public class QingCenterPathModel {

    private String centerName1;

    private String centerName2;

    private String centerName3;

    private String centerName4;

    private String name;

    public String getCenterName1() {
        return centerName1;
    }

    public String getCenterName2() {
        return centerName2;
    }

    public String getCenterName3() {
        return centerName3;
    }

    public String getCenterName4() {
        return centerName4;
    }

    public String getName() {
        return name;
    }
}
