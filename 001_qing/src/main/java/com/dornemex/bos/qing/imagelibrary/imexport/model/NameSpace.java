package com.dornemex.bos.qing.imagelibrary.imexport.model;

/**
 * Where an image of the image library lives: presets, shared uploads, the user's uploads, or
 * downloads shared or kept by the user.
 */
public enum NameSpace {
    system,
    common,
    user,
    gallery_common,
    gallery_user;

    /**
     * The form an image path carries: the name between '$' signs, e.g. "$common$".
     */
    public String toPersistance() {
        return "$" + name() + "$";
    }

    /**
     * The name space of that name; null for none.
     */
    public static NameSpace getByName(String name) {
        for (NameSpace nameSpace : values()) {
            if (nameSpace.name().equals(name)) {
                return nameSpace;
            }
        }
        return null;
    }
}
