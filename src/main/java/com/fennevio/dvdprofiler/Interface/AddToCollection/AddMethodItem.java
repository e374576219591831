/*
 * Pairs one add-method choice code, 1 to 4 for AddMethodAdapter, with its fragment.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

class AddMethodItem {
    public int type;
    final FragmentAddSelectMethod fragment;

    public AddMethodItem(FragmentAddSelectMethod fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

}
