package com.dornemex.bos.qing.imagelibrary.model;

import com.dornemex.bos.qing.imagelibrary.imexport.model.NameSpace;

/**
 * The kind of an image category, one per image name space; stored by its name.
 */
public enum CategoryTypeEnum {
    system,
    common,
    user,
    gallery_common,
    gallery_user;

    /**
     * The kind of the categories of the name space; null for none.
     */
    public static CategoryTypeEnum getByNameSpace(NameSpace nameSpace) {
        return nameSpace == null ? null : valueOf(nameSpace.name());
    }

    /**
     * Public kinds are shared by all users; the others belong to their user.
     */
    public boolean isPublic() {
        return this == system || this == common || this == gallery_common;
    }
}
