package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener typed by each intermediate value a handler sends out.
 */
public interface HandlerUpdateEventListener<T> extends EventListener {

    /**
     * Event delivers an update from the event source.
     *
     * @param value to be sent by event
     */
    void onUpdate(T value);
}
