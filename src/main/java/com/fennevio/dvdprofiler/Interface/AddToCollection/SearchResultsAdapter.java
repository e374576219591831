/*
 * Binds search-result records to list rows, with a loading row for placeholder records and a
 * detail row for real ones. Two view types stop Android from handing a loading row to a detail
 * binding, or the reverse. Placeholders are disabled so they cannot be tapped. Detail rows cache
 * their child views in a SearchRowHolder kept as the view tag. Each detail row is coloured by
 * whether its UPC is already in the active database's collection, and it starts an asynchronous
 * cover load through the fragment's resultsHelper.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

import java.net.URL;

class SearchResultsAdapter extends ArrayAdapter {
    final FragmentAddSearchResults fragment;

    public SearchResultsAdapter(FragmentAddSearchResults fragment, Context context) {
        super(context, 0);
        this.fragment = fragment;
    }


    /**
     * A placeholder row only shows loading progress, so it is not clickable; every real record is.
     */
    @Override
    public boolean isEnabled(int position) {
        DvdRecord item = (DvdRecord) getItem(position);
        return !item.placeholder;
    }

    /**
     * Type 0 is the loading layout and type 1 is the entry layout. getViewTypeCount must stay 2 to
     * match, so a recycled oldView always has the layout this record needs.
     */
    @Override
    public int getItemViewType(int position) {
        DvdRecord record = (DvdRecord) getItem(position);
        return record.placeholder ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        View view;
        DvdRecord item = (DvdRecord) getItem(position);
        if (oldView == null) {
            if (item.placeholder) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_loading_results, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_online_entry, null);
            }
        } else {
            view = oldView;
        }

        if (!item.placeholder) {
            SearchRowHolder entryHolder = (SearchRowHolder) view.getTag();
            // Only a freshly inflated entry row lacks a tag. Recycled rows already carry their
            // holder, so the findViewById lookups run once per row view.
            if (entryHolder == null) {
                entryHolder = new SearchRowHolder(this.fragment);
                entryHolder.background = view.findViewById(R.id.pnlBackground);
                entryHolder.upc = (TextView) view.findViewById(R.id.row_upc);
                entryHolder.title = (TextView) view.findViewById(R.id.row_title);
                entryHolder.coverThumb = (ImageView) view.findViewById(R.id.row_coverThumb);
                entryHolder.prodYear = (TextView) view.findViewById(R.id.row_prod_year);
                entryHolder.ratingPanel = view.findViewById(R.id.row_rating_pnl);
                entryHolder.rating = (TextView) view.findViewById(R.id.row_rating);
                entryHolder.releaseDate = (TextView) view.findViewById(R.id.row_release_date);
                entryHolder.genres = (TextView) view.findViewById(R.id.row_genres);
                entryHolder.region = (ImageView) view.findViewById(R.id.ivRegion);
                entryHolder.regionText = (TextView) view.findViewById(R.id.tvRegion);
                entryHolder.locality = (TextView) view.findViewById(R.id.row_locality);
                entryHolder.mediaBd = (ImageView) view.findViewById(R.id.row_media_bd);
                entryHolder.mediaDvd = (ImageView) view.findViewById(R.id.row_media_dvd);
                entryHolder.reviewUsers = (ImageView) view.findViewById(R.id.row_ivReviewUsers);
                entryHolder.reviewRt = (ImageView) view.findViewById(R.id.row_ivReviewRT);
                entryHolder.reviewMc = (ImageView) view.findViewById(R.id.row_ivReviewMC);
                entryHolder.reviewUsersText = (TextView) view.findViewById(R.id.row_tvReviewUsers);
                entryHolder.reviewRtText = (TextView) view.findViewById(R.id.row_tvReviewRT);
                entryHolder.reviewMcText = (TextView) view.findViewById(R.id.row_tvReviewMC);

                view.setTag(entryHolder);
            }

            // entries already in the collection are highlighted in blue
            if (AppContext.getActiveDatabase().getCollectionType(item.upc).equals(CollectionType.CollectionTypeNone)) {
                entryHolder.background.setBackgroundResource(R.drawable.bg_details_cell);
                entryHolder.title.setBackgroundResource(R.drawable.bg_title_gray);
            } else {
                entryHolder.background.setBackgroundResource(R.drawable.bg_details_cell_blue);
                entryHolder.title.setBackgroundResource(R.drawable.bg_title_blue);

            }

            entryHolder.upc.setText(DVDProfile.formatBarcode(item.upc));
            entryHolder.title.setText(item.name);
            entryHolder.prodYear.setText(item.getTrackCountText());
            entryHolder.rating.setText(item.getFormatName());

            // The rating panel hides when the text set just above is empty. It stays INVISIBLE
            // rather than GONE, so it keeps its space.
            entryHolder.ratingPanel.setVisibility(entryHolder.rating.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            entryHolder.releaseDate.setText(item.getFormattedReleaseDate());
            entryHolder.genres.setText(item.getRegionCodes());

            entryHolder.region.setImageResource(item.getRegionIcon());

            entryHolder.regionText.setText(item.getRatingText());
            entryHolder.locality.setText(item.getCollectionName());
            // These two badges use GONE, so the row closes the gap when a badge is absent.
            entryHolder.mediaBd.setVisibility(item.isRegionCoded ? View.VISIBLE : View.GONE);
            entryHolder.mediaDvd.setVisibility(item.hasCover ? View.VISIBLE : View.GONE);


            // The user score is chapterCount as a share of chapterCount plus totalSeconds. For
            // example, 30 and 10 give 75%, shown with the good icon because 75 is above 50, while
            // 10 and 10 give exactly 50 and the bad icon. The guard skips the division when both
            // counts are 0.
            if ((item.chapterCount + item.totalSeconds) > 0) {
                entryHolder.reviewUsers.setVisibility(View.VISIBLE);
                entryHolder.reviewUsersText.setVisibility(View.VISIBLE);

                float avgUserScore = 100.0f * item.chapterCount / (item.chapterCount + item.totalSeconds);

                entryHolder.reviewUsersText.setText(String.format("%.0f%%", avgUserScore));

                entryHolder.reviewUsers.setImageResource(avgUserScore > 50.0f ? R.drawable.bg_review_user_good : R.drawable.bg_review_user_bad);
            } else {
                entryHolder.reviewUsers.setVisibility(View.INVISIBLE);
                entryHolder.reviewUsersText.setVisibility(View.INVISIBLE);
            }

            // scores are stored one above the shown value, zero means none
            if (item.pageCount > 0) {
                entryHolder.reviewRt.setVisibility(View.VISIBLE);
                entryHolder.reviewRtText.setVisibility(View.VISIBLE);
                // The threshold applies to the stored value: 61 shows 60% with the fresh icon,
                // while 60 shows 59% with the rotten icon.
                entryHolder.reviewRt.setImageResource(item.pageCount > 60 ? R.drawable.bg_review_rt_fresh : R.drawable.bg_review_rt_rotten);
                entryHolder.reviewRtText.setText(String.format("%d%%", item.pageCount - 1));
            } else {
                entryHolder.reviewRt.setVisibility(View.INVISIBLE);
                entryHolder.reviewRtText.setVisibility(View.INVISIBLE);
            }

            if (item.edition > 0) {
                entryHolder.reviewMc.setVisibility(View.VISIBLE);
                entryHolder.reviewMcText.setVisibility(View.VISIBLE);

                // These thresholds also use the stored value: 62 shows 61 as good, 41 shows 40 as
                // ok, and 40 shows 39 as bad.
                if (item.edition > 61) {
                    entryHolder.reviewMc.setImageResource(R.drawable.bg_review_mc_good);
                } else if (item.edition > 40) {
                    entryHolder.reviewMc.setImageResource(R.drawable.bg_review_mc_ok);
                } else {
                    entryHolder.reviewMc.setImageResource(R.drawable.bg_review_mc_bad);
                }

                entryHolder.reviewMcText.setText(String.format("%d", item.edition - 1));
            } else {
                entryHolder.reviewMc.setVisibility(View.INVISIBLE);
                entryHolder.reviewMcText.setVisibility(View.INVISIBLE);
            }

            // The empty cover is set first, so a recycled row never keeps the previous record's
            // cover while the new one loads or when no load starts.
            entryHolder.coverThumb.setImageBitmap(fragment.emptyCoverBitmap);

            // A cover URL that cannot be parsed, or any failure starting the load, is only logged,
            // and the row keeps the empty cover.
            try {
                URL coverUrl = new URL(item.getCoverImageUrl());
                fragment.resultsHelper.loadImage(coverUrl, entryHolder.coverThumb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }
}
