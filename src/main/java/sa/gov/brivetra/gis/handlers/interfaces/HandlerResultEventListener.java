package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener typed by the response value that a handler delivers.
 */
public interface HandlerResultEventListener<T> extends EventListener {

    /**
     * Event delivers the result of the event source.
     *
     * @param response
     */
    void onResult(T response);

}
