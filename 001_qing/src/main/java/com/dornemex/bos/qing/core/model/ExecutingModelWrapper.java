package com.dornemex.bos.qing.core.model;

import com.dornemex.bos.qing.core.model.analysis.ModelBook;

/**
 * The models the client sends to be executed: the card (square) model.
 */
public class ExecutingModelWrapper {

    private ModelBook squareModel;

    public ModelBook getSquareModel() {
        return squareModel;
    }
}
