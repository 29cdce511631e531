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
     * The form an image path carries: the name in brackets, e.g. "[common]".
     */
    public String toPersistance() {
        return "[" + name() + "]";
    }
}
