package com.dornemex.bos.qing.publish.model;

/**
 * Where a push is set up from: an analysis (Longer) or a card (Square).
 */
public enum SceneType {
    Longer,
    Square
}
