/*
 * Callback that receives the chosen value string, which holds comma-joined values in multi-select
 * mode.
 */
package com.fennevio.dvdprofiler;

public interface ValueSelectionListener {
    public abstract void onSelectionChanged(String s);
}
