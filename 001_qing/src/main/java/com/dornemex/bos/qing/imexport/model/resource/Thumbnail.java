package com.dornemex.bos.qing.imexport.model.resource;

/**
 * A publish thumbnail carried by a package, named by its stored file.
 */
public class Thumbnail {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
