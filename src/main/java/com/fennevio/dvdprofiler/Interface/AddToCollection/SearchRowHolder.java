/*
 * Caches the child views of one search-result row, so SearchResultsAdapter looks them up once per
 * inflated row and finds them again through the view tag. The adapter fills every field when it
 * creates the holder. The fragment reference is stored but not read here.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class SearchRowHolder {

    final FragmentAddSearchResults fragment;

    SearchRowHolder(FragmentAddSearchResults fragment) {

        this.fragment = fragment;
    }

    public View background;
    public TextView title;
    public ImageView coverThumb;
    public TextView upc;
    public View ratingPanel;
    public TextView rating;
    public TextView prodYear;
    public TextView releaseDate;
    public TextView genres;
    public ImageView region;
    public TextView regionText;
    public TextView locality;
    public ImageView mediaBd;
    public ImageView mediaDvd;

    public ImageView reviewUsers;
    public ImageView reviewRt;
    public ImageView reviewMc;

    public TextView reviewUsersText;
    public TextView reviewRtText;
    public TextView reviewMcText;

}
