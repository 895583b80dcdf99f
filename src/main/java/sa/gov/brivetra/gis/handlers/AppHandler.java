/*
 * Holds optional callbacks for the stages of a task (pre-execute, background work, update, result,
 * post-execute, error and cancel) and lets the code running the task fire each stage through a
 * matching method. Each firing method calls its listener only when one has been set and otherwise
 * does nothing, so callers need no null checks. This class imposes no order on the stages. It only
 * remembers, through the _HasError flag, whether an error was reported.
 */
package sa.gov.brivetra.gis.handlers;

import sa.gov.brivetra.gis.handlers.interfaces.HandlerCancelEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerErrorEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerInBackgroundEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerPostExecuteEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerPreExecuteEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerResultEventListener;
import sa.gov.brivetra.gis.handlers.interfaces.HandlerUpdateEventListener;

public class AppHandler {

    private HandlerErrorEventListener _ErrorEventListener;
    private HandlerResultEventListener _ResultEventListener;
    private HandlerPostExecuteEventListener _PostExecuteEventListener;
    private HandlerPreExecuteEventListener _PreExecuteEventListener;
    private HandlerInBackgroundEventListener _InBackgroundEventListener;
    private HandlerUpdateEventListener _HandlerUpdateEventListener;
    private HandlerCancelEventListener _HandlerCancelEventListener;

    /**
     * Set by errorExecute even when no error listener exists, and stays true until
     * setHasError(false) is called; nothing else here clears it.
     */
    boolean _HasError = false;
    
    /**
     * Runs the background listener on whatever thread calls this method; this class starts no
     * thread of its own.
     */
    public void inBackground() {
        if (_InBackgroundEventListener != null) {
            _InBackgroundEventListener.doInBackground();
        }
    }

    public void postExecute(Object obj) {
        if (_PostExecuteEventListener != null) {
            _PostExecuteEventListener.onPostExecute(obj);
        }
    }

    public void preExecute(Object obj) {
        if (_PreExecuteEventListener != null) {
            _PreExecuteEventListener.onPreExecute(obj);
        }
    }

    /**
     * The flag is raised before the listener runs, so a listener that checks isHasError() already
     * sees true.
     */
    public void errorExecute(Exception error) {
    	_HasError = true;
        if (_ErrorEventListener != null) {
            _ErrorEventListener.onError(error);
        }
    }

    public void resultExecute(Object result) {
        if (_ResultEventListener != null) {
            _ResultEventListener.onResult(result);
        }
    }

    public void updateExecute(Object result) {
        if (_HandlerUpdateEventListener != null) {
            _HandlerUpdateEventListener.onUpdate(result);
        }
    }
    
    public void cancelExecute() {
        if (_HandlerCancelEventListener != null) {
            _HandlerCancelEventListener.onCancel();
        }
    }

    /**
     * Setting a listener replaces any earlier one, and passing null turns that stage back into a
     * no-op.
     */
    public void setInBackgroundEventListener(HandlerInBackgroundEventListener InBackgroundEventListener) {
        this._InBackgroundEventListener = InBackgroundEventListener;
    }

    public void setPostExecuteEventListener(HandlerPostExecuteEventListener PostExecuteEventListener) {
        this._PostExecuteEventListener = PostExecuteEventListener;
    }

    public void setPreExecuteEventListener(HandlerPreExecuteEventListener PreExecuteEventListener) {
        this._PreExecuteEventListener = PreExecuteEventListener;
    }

    public void setErrorEventListener(HandlerErrorEventListener ErrorEventListener) {
        this._ErrorEventListener = ErrorEventListener;
    }

    public void setResultEventListener(HandlerResultEventListener ResultEventListener) {
        this._ResultEventListener = ResultEventListener;
    }

	public HandlerUpdateEventListener getUpdateEventListener() {
		return _HandlerUpdateEventListener;
	}

	public void setUpdateEventListener(HandlerUpdateEventListener UpdateEventListener) {
		this._HandlerUpdateEventListener = UpdateEventListener;
	}
	
	public HandlerCancelEventListener getCancelEventListener() {
		return _HandlerCancelEventListener;
	}

	public void setCancelEventListener(HandlerCancelEventListener CancelEventListener) {
		this._HandlerCancelEventListener = CancelEventListener;
	}
	
	public boolean isHasError() {
		return _HasError;
	}

	public void setHasError(boolean HasError) {
		_HasError = HasError;
	}
    
}
