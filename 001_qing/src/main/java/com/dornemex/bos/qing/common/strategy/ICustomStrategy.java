package com.dornemex.bos.qing.common.strategy;

/**
 * A strategy that the host or a plug-in supplies. Its id is the name of the strategy interface it
 * serves.
 */
public interface ICustomStrategy {

    String getId();
}
