package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener that receives the exception raised while a handler processes data.
 */
public interface HandlerErrorEventListener extends EventListener {

    /**
     * Event is a notification that an error occurs during the handler data processing.
     *
     * @param error
     */
    void onError(Exception error);

}
