package com.dornemex.bos.qing.workbench.model.gpt;

import java.util.List;

/**
 * A card of a data source as the workbench assistant sees it: the fields its model uses, the fields
 * the user created, its chart and card type, and its dimension and measure fields by table.
 */
public class WorkbenchCard {

    private String id;

    private String name;

    private List<SourceTable> usedTables;

    private List<SourceTable> userCreated;

    private String chartType;

    private CardType cardType;

    private List<SourceTable> dimensions;

    private List<SourceTable> measures;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SourceTable> getUsedTables() {
        return usedTables;
    }

    public void setUsedTables(List<SourceTable> usedTables) {
        this.usedTables = usedTables;
    }

    public List<SourceTable> getUserCreated() {
        return userCreated;
    }

    public void setUserCreated(List<SourceTable> userCreated) {
        this.userCreated = userCreated;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public List<SourceTable> getDimensions() {
        return dimensions;
    }

    public void setDimensions(List<SourceTable> dimensions) {
        this.dimensions = dimensions;
    }

    public List<SourceTable> getMeasures() {
        return measures;
    }

    public void setMeasures(List<SourceTable> measures) {
        this.measures = measures;
    }
}
