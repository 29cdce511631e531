package com.dornemex.bos.qing.common.cache;

/**
 * The host form that a row of an entity links to, so the client can open the row's bill.
 */
public class LinkageFormInfo {

    private String formId;

    public LinkageFormInfo() {
    }

    public LinkageFormInfo(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}
