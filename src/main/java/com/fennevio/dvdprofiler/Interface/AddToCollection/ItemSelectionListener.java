/*
 * Callback that receives the position of a chosen list item.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

public interface ItemSelectionListener {

    void onItemSelected(int position);
}
