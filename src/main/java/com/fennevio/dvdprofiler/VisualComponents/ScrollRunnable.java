/*
 * Posted task that scrolls a fragment's ScrollView vertically to the fragment's saved
 * scrollPosition.
 */
package com.fennevio.dvdprofiler.VisualComponents;

import android.widget.ScrollView;

class ScrollRunnable implements Runnable {
    final RootFragment fragment;

    private final ScrollView scrollView;

    ScrollRunnable(RootFragment fragment, ScrollView scrollView) {
        this.fragment = fragment;
        this.scrollView = scrollView;
    }

    public void run() {
        // The position is read when the task runs, not when it is posted.
        scrollView.scrollTo(0, ((RootFragment)fragment).scrollPosition);
        return;
    }
}
