/*
 * Print-cancellation callback: Call returns false until raiseAbortFlag runs, then true from then
 * on, because the flag is never reset.
 */
package com.generic.oce.services.peldevo.rest;

import com.peldevo.PDFL.PrintCancelProc;

public class DLEPrintCancelProc extends PrintCancelProc {
    
    private volatile boolean should_cancel;

    @Override
    public boolean Call() {
        return should_cancel;
    }

    public void raiseAbortFlag() {
        should_cancel = true;
    }
}
