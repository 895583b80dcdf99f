package sa.gov.brivetra.gis.handlers.interfaces;

import java.util.EventListener;

/**
 * Listener for the cancel signal of a handler; onCancel takes no arguments.
 */
public interface HandlerCancelEventListener extends EventListener {

    /**
     * Called when the event source has been cancelled.
     *
     */
    void onCancel();

}
