package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener whose doInBackground holds the work a handler runs off the caller.
 */
public interface HandlerInBackgroundEventListener extends EventListener {

    /**
     * Called to perform the work in the background.
     *
     */
    void doInBackground();

}
