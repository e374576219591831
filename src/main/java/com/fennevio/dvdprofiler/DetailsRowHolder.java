/*
 * Holds the views of one details-layout row of the collection list, plus the list fragment that
 * owns it, so a recycled row can be filled field by field without finding each view again.
 */
package com.fennevio.dvdprofiler;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the views of a details row so each bind skips findViewById.
 */
class DetailsRowHolder {
    public TextView titleView;
    public TextView prodYearView;
    public TextView runtimeView;
    public TextView collNumView;
    public TextView purchasedView;
    public TextView genresView;
    public TextView upcView;
    public TextView ratingView;
    public TextView filmRoleView;
    public TextView prereleaseText;
    public ImageView reviewView;
    public ImageView bluRayView;
    public ImageView dvdView;
    public ImageView prereleaseBadge;
    /**
     * The rating and film-role panels are kept as plain views, so a whole group can be shown or
     * hidden at once.
     */
    public View ratingPanel;
    public View filmRolePanel;
    public Button boxSetButton;
    /**
     * Set once in the constructor and never changed.
     */
    final FragmentCollectionList fragment;

    DetailsRowHolder(FragmentCollectionList fragmentCollectionList) {
        this.fragment = fragmentCollectionList;
    }
}
