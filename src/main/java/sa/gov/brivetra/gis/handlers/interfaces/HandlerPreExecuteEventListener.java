package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener typed by the request data passed in before a handler runs.
 */
public interface HandlerPreExecuteEventListener<T> extends EventListener {

    /**
     * Event is a notification that the event source just started but did not yet run.
     *
     * @param requestData
     */
    void onPreExecute(T requestData);

}
