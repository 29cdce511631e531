package com.dornemex.bos.qing.common.i18n.model;

import com.dornemex.bos.qing.common.i18n.Messages;

/**
 * A multi-language text held by an enum constant: its key, default text and project.
 */
public class MultiLangEnumBridge {

    private final String key;
    private final String defaultText;
    private final Messages.ProjectName projectName;

    public MultiLangEnumBridge(String key, String defaultText, Messages.ProjectName projectName) {
        this.key = key;
        this.defaultText = defaultText;
        this.projectName = projectName;
    }

    public String getMLS() {
        return Messages.getMLS(key, defaultText, projectName);
    }
}
