package com.dornemex.bos.qing.data.model.designtime;

/**
 * What a user who is not among a subject's extract users gets from its scheduled extraction:
 * the data extracted as the subject's creator, or none (the user extracts himself).
 */
public enum ExtractPolicy {
    USE_THEME_CREATOR("useThemeCreator"),
    NOT_USE("notUse");

    private final String value;

    ExtractPolicy(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
