package com.dornemex.bos.qing.common.namespace;

/**
 * The name space a stored path starts with: the user's own objects or the system's presets.
 */
public enum NameSpace {
    user("0"),
    system("1");

    private final String code;

    private NameSpace(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The form a path carries: the name between '$' signs, e.g. "$user$".
     */
    public String toPersistance() {
        return "$" + name() + "$";
    }

    /**
     * The name space of that code or name; null for none.
     */
    public static NameSpace getNameSpace(String codeOrName) {
        for (NameSpace nameSpace : values()) {
            if (nameSpace.code.equals(codeOrName) || nameSpace.name().equals(codeOrName)) {
                return nameSpace;
            }
        }
        return null;
    }
}
