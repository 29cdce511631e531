package com.dornemex.bos.qing.workbench.model.gpt;

/**
 * The kind of card a reference's model draws: a card chart (square) or an analysis (longer).
 */
public enum CardType {
    square,
    longer
}
