/*
 * Holds an analysis as it is sent to the light-app server, filled through setters only; the class
 * declares no getters, so its values are read straight from the fields.
 */
package com.dornemex.bos.qing.publish.target.lapp.model;

import java.util.List;
import java.util.Map;

/**
 * An analysis as the light-app server keeps it: name, description, entrance URL, thumbnail and
 * how it is shown.
 */
public class LappAnalysisInfo {

    /**
     * A list of maps from string keys to string values, one map for each user; the list is stored
     * as given, with no copy or null check.
     */
    private List<Map<String, String>> authorizedUsers;

    private String description;

    private String layoutType;

    private String name;

    private String parentId;

    private String scene;

    private String largeThumb;

    /**
     * A plain string; no method here ties it to ViewTypeEnum or checks it.
     */
    private String viewType;

    private String url;

    public void setAuthorizedUsers(List<Map<String, String>> authorizedUsers) {
        this.authorizedUsers = authorizedUsers;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLayoutType(String layoutType) {
        this.layoutType = layoutType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setLargeThumb(String largeThumb) {
        this.largeThumb = largeThumb;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
