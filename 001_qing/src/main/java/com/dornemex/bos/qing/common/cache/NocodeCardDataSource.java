package com.dornemex.bos.qing.common.cache;

/**
 * The data of a no-code card built on a host form; its "formId" tells it apart.
 */
public class NocodeCardDataSource extends MultiFileDataSource {

    private static final long serialVersionUID = 1L;

    private String formId;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * The card's box is the form's model.
     */
    @Override
    public String getBoxId() {
        return formId;
    }
}
