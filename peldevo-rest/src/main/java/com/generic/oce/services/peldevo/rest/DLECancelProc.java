/*
 * Cancellation callback polled through Call; once raiseAbortFlag has run, every later Call returns
 * true.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.CancelProc;

public class DLECancelProc extends CancelProc {
    
    /**
     * Volatile, so a flag raised on a request thread is seen by the drawing thread.
     */
    private volatile boolean should_cancel;

    @Override
    public boolean Call() {
        return should_cancel;
    }

    public void raiseAbortFlag() {
        should_cancel = true;
    }
}
