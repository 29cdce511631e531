/*
 * Collects what the workbench assistant needs to know about one data source: its tables, the joins
 * between them, the scene and source kind, and its cards. Each list is stored as the very object
 * handed to the setter, so later changes to that list show up here. addCard builds the card list
 * on demand, so cards may be added one at a time without calling setCards first.
 */
package com.dornemex.bos.qing.workbench.model.gpt;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source a workbench reference offers: its tables and joins, where and from what it comes,
 * and its cards.
 */
public class WorkbenchDataSource {

    private String id;

    /**
     * The getter returns null until tables are set, unlike SourceTable, whose field list starts
     * empty.
     */
    private List<SourceTable> tables;

    private List<Relation> relations;

    private SceneType sceneType;

    private SourceType sourceType;

    private List<WorkbenchCard> cards;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<SourceTable> getTables() {
        return tables;
    }

    public void setTables(List<SourceTable> tables) {
        this.tables = tables;
    }

    public List<Relation> getRelations() {
        return relations;
    }

    public void setRelations(List<Relation> relations) {
        this.relations = relations;
    }

    public SceneType getSceneType() {
        return sceneType;
    }

    public void setSceneType(SceneType sceneType) {
        this.sceneType = sceneType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public void setSourceType(SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public List<WorkbenchCard> getCards() {
        return cards;
    }

    /**
     * Stores the given list itself; a later addCard appends to that same list.
     */
    public void setCards(List<WorkbenchCard> cards) {
        this.cards = cards;
    }

    /**
     * A null list is replaced by a new empty one first, so the first card does not fail.
     */
    public void addCard(WorkbenchCard card) {
        if (cards == null) {
            cards = new ArrayList<WorkbenchCard>();
        }
        cards.add(card);
    }
}
