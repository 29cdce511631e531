package com.dornemex.bos.qing.domain;

/**
 * Executes card (square) models against the data sources that its creator makes.
 */
public class SquareExecuteDomain extends AbstractDomain {

    private final IDataSourceCreator dataSourceCreator;

    public SquareExecuteDomain(IDataSourceCreator dataSourceCreator) {
        this.dataSourceCreator = dataSourceCreator;
    }
}
