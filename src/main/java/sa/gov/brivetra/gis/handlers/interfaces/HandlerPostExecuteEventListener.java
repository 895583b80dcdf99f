package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener that receives a handler's untyped result once it has completed.
 */
public interface HandlerPostExecuteEventListener extends EventListener {

    /**
     * Event is a notification that the event source has completed.
     *
     * @param result
     */
    void onPostExecute(Object result);

}
