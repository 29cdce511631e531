package com.dornemex.bos.qing.data.model.vo;

import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;

import java.util.List;

/**
 * Entities the designer sends, e.g. those whose data it counts or previews.
 */
public class Entites {

    private List<AbstractEntity> entities;

    public List<AbstractEntity> getEntities() {
        return entities;
    }

    public void setEntities(List<AbstractEntity> entities) {
        this.entities = entities;
    }
}
