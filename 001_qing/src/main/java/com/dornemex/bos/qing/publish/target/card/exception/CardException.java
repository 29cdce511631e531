/*
 * Thrown when a card publish lookup finds nothing. It always carries ErrorCode.CARD_NOT_FOUND
 * together with the caller's message.
 */
package com.dornemex.bos.qing.publish.target.card.exception;

import com.dornemex.bos.qing.publish.exception.ErrorCode;
import com.dornemex.bos.qing.publish.exception.PublishException;

/**
 * A card publish could not be found.
 */
public class CardException extends PublishException {
    private static final long serialVersionUID = 1L;

    public CardException(String message) {
        super(message, ErrorCode.CARD_NOT_FOUND);
    }
}
