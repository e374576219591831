/*
 * Builds the rows of the collection list or thumbnail grid from CollectionListEntry items that
 * CollectionListLoader fills in. Each entry is a loading row, a group header or a DVD whose id is
 * its name. DVD rows reload their profile from the active database on every bind and use one of
 * three layouts chosen by the fragment's displayMode. getItemViewType, the inflation in getView
 * and the binding branches all test the same conditions in the same order, so a recycled view
 * always has the layout its row expects. Holders cached in view tags save repeated view lookups in
 * the simple and details styles.
 */
package com.fennevio.dvdprofiler;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.Collection.CollectionCategory;
import com.fennevio.dvdprofiler.Model.Collection.CollectionListEntry;
import com.fennevio.dvdprofiler.Model.DVD.DVDProfile;
import com.fennevio.dvdprofiler.Model.DVD.DVDTag;
import com.fennevio.dvdprofiler.Model.sync.Rating;
import com.fennevio.dvdprofiler.Model.constants.CollectionType;
import com.fennevio.dvdprofiler.Model.constants.ListDisplay;
import com.fennevio.dvdprofiler.util.AppContext;

class CollectionListAdapter extends ArrayAdapter {
    /**
     * Owning fragment: it supplies displayMode, the view lookup helpers, the caches and the cover
     * loader, and it receives box-set clicks.
     */
    final FragmentCollectionList fragment;

    public CollectionListAdapter(FragmentCollectionList collectionList, Context context) {
        super(context, 0);
        this.fragment = collectionList;
    }

    @Override
    public int getViewTypeCount() {
        // Five view types, one for each value 0 to 4 returned by getItemViewType; Android requires
        // every returned type to be below this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the type in the same order getView inflates: 0 loading row, 1 header, 2 thumbnail
        // cell, 3 simple row, 4 details row. Because types 2 to 4 follow displayMode, a recycled
        // view is only handed back for a row of the same style.
        return ((CollectionListEntry) getItem(position)).expanded ? 0 : ((CollectionListEntry) getItem(position)).selected ? 1 : this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails) ? 2 : this.fragment.displayMode.equals(ListDisplay.ListDisplaySimple) ? 3 : 4;
    }

    @Override
    public boolean isEnabled(int position) {
        // Loading and header rows cannot be clicked or selected; only DVD rows are enabled.
        return !((CollectionListEntry) getItem(position)).expanded && !((CollectionListEntry) getItem(position)).selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DVDProfile dvd;
        ImageView coverThumb;
        TextView thumbTitle;
        CollectionListEntry item = (CollectionListEntry) getItem(position);
        // A view is inflated only when there is nothing to recycle; a convertView already matches
        // this row's layout because of getItemViewType.
        if (convertView == null) {
            if (item.expanded) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_loading_results, null);
            } else if (item.selected) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_header, null);
            } else if (this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.cell_thumbnail, null);
            } else if (this.fragment.displayMode.equals(ListDisplay.ListDisplaySimple)) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_title_and_details, null);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_details, null);
            }
        }
        else {
            view = convertView;
        }
        if (item.expanded) {
            // The loading row has nothing to bind.
        }
        else if (item.selected) {
            ((TextView) view.findViewById(R.id.row_title)).setText(item.name);
            // When a header row's text contains "entries", logs the time elapsed since the loader
            // started its timer.
            if (item.name.contains("entries")) {
                AppContext.logElapsed();
            }
        } else {
            // The thumbnail cell keeps no holder, so its views are looked up on every bind.
            if (this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                ImageView prereleaseBadge = this.fragment.findImageView(view, R.id.ivPrereleaseBadge);
                TextView prereleaseWhen = this.fragment.findTextView(view, R.id.tvPrereleaseBadge);
                // The title under the cover is hidden here, and the same TextView is later handed
                // to the cover loader.
                this.fragment.findTextView(view, R.id.row_coverThumbTitle).setVisibility(View.GONE);
                dvd = AppContext.getActiveDatabase().loadDvd(item.name);
                // The countdown badge shows only when the PrereleaseCountdown preference is on
                // (default true) and the release date is not before today; a release time equal to
                // today's passes the >= check. Otherwise both badge views are hidden so a recycled
                // cell drops a stale badge.
                if (AppContext.getPrefBoolean("PrereleaseCountdown", true)) {
                    if (dvd.releaseDate.getTime() >= AppContext.getToday().getTime()) {
                        prereleaseBadge.setVisibility(View.VISIBLE);
                        prereleaseWhen.setVisibility(View.VISIBLE);
                        // The badge text is the value of daysBetween(today, release date),
                        // formatted as a plain integer.
                        prereleaseWhen.setText(String.format("%d", Integer.valueOf(AppContext.daysBetween(AppContext.getToday(), dvd.releaseDate))));
                    } else {
                        prereleaseBadge.setVisibility(View.GONE);
                        prereleaseWhen.setVisibility(View.GONE);
                    }
                } else {
                    prereleaseBadge.setVisibility(View.GONE);
                    prereleaseWhen.setVisibility(View.GONE);
                }
            } else if (this.fragment.displayMode.equals(ListDisplay.ListDisplaySimple)) {
                // The holder is created once per inflated view and stored in its tag; later binds
                // of the same view reuse it.
                SimpleRowHolder simpleHolder = (SimpleRowHolder) view.getTag();
                if (simpleHolder == null) {
                    simpleHolder = new SimpleRowHolder(this.fragment);
                    simpleHolder.titleView = this.fragment.findTextView(view, R.id.row_title);
                    simpleHolder.detailsView = this.fragment.findTextView(view, R.id.row_details);
                    // The disclosure indicator is hidden once, when the holder is created, because
                    // the view keeps that state across reuse.
                    this.fragment.findImageView(view, R.id.row_disclosure_indicator).setVisibility(View.GONE);
                    view.setTag(simpleHolder);
                }
                dvd = AppContext.getActiveDatabase().loadDvd(item.name);
                simpleHolder.titleView.setText(dvd.formatTitle());
                simpleHolder.detailsView.setText(this.fragment.getDetailText(dvd));
                // An empty detail line is removed from the layout. It must be made visible again
                // in the other case, because a recycled view may carry the GONE state from an
                // earlier row.
                if (TextUtils.isEmpty(simpleHolder.detailsView.getText())) {
                    simpleHolder.detailsView.setVisibility(View.GONE);
                } else {
                    simpleHolder.detailsView.setVisibility(View.VISIBLE);
                }
            } else {
                dvd = AppContext.getActiveDatabase().loadDvd(item.name);
                // The holder caches the details views for reuse; the box-set listener is attached
                // only once, when the holder is made.
                DetailsRowHolder holder = (DetailsRowHolder) view.getTag();
                if (holder == null) {
                    holder = new DetailsRowHolder(this.fragment);
                    holder.titleView = this.fragment.findTextView(view, R.id.row_title);
                    holder.prodYearView = this.fragment.findTextView(view, R.id.row_prod_year);
                    holder.runtimeView = this.fragment.findTextView(view, R.id.row_runtime);
                    holder.collNumView = this.fragment.findTextView(view, R.id.row_collnum);
                    holder.purchasedView = this.fragment.findTextView(view, R.id.row_tvPurchasedEtc);
                    holder.genresView = this.fragment.findTextView(view, R.id.row_genres);
                    holder.upcView = this.fragment.findTextView(view, R.id.row_upc);
                    holder.reviewView = this.fragment.findImageView(view, R.id.row_ivReview);
                    holder.bluRayView = this.fragment.findImageView(view, R.id.row_media_bd);
                    holder.dvdView = this.fragment.findImageView(view, R.id.row_media_dvd);
                    holder.ratingPanel = view.findViewById(R.id.row_rating_pnl);
                    holder.ratingView = this.fragment.findTextView(view, R.id.row_rating);
                    holder.filmRolePanel = view.findViewById(R.id.row_film_role_pnl);
                    holder.filmRoleView = this.fragment.findTextView(view, R.id.row_film_role);
                    holder.prereleaseText = this.fragment.findTextView(view, R.id.tvPrereleaseBadge);
                    holder.prereleaseBadge = this.fragment.findImageView(view, R.id.ivPrereleaseBadge);
                    holder.boxSetButton = this.fragment.findButton(view, R.id.row_btnBoxSetContents);
                    holder.boxSetButton.setOnClickListener(new BoxSetClickListener(this));
                    view.setTag(holder);
                }
                // The button's tag is reset on every bind, so a click on a recycled row reports
                // the profile shown now and not the one the view was created for.
                holder.boxSetButton.setTag(dvd);
                holder.titleView.setText(dvd.formatTitle());
                holder.prodYearView.setText(dvd.getProductionYearText());
                holder.runtimeView.setText(dvd.getRunningTimeText());
                holder.collNumView.setText(dvd.getCollectionNumberLabel());
                holder.genresView.setText(dvd.getGenreText());
                holder.upcView.setText(dvd.getFormattedProfileId());
                int daysToGo;
                // Same countdown rule as the thumbnail cell, applied to the holder's badge views.
                if (AppContext.getPrefBoolean("PrereleaseCountdown", true)) {
                    if (dvd.releaseDate.getTime() >= AppContext.getToday().getTime()) {
                        holder.prereleaseBadge.setVisibility(View.VISIBLE);
                        holder.prereleaseText.setVisibility(View.VISIBLE);
                        daysToGo = AppContext.daysBetween(AppContext.getToday(), dvd.releaseDate);
                        holder.prereleaseText.setText(String.format("%d", Integer.valueOf(daysToGo)));
                    } else {
                        holder.prereleaseBadge.setVisibility(View.GONE);
                        holder.prereleaseText.setVisibility(View.GONE);
                    }
                } else {
                    holder.prereleaseBadge.setVisibility(View.GONE);
                    holder.prereleaseText.setVisibility(View.GONE);
                }
                // The box-set button is visible only when the NestBoxSets preference is on
                // (default true) and the profile's hasUnknownFlag is set. Making it non-focusable
                // keeps the list row itself able to take item clicks.
                if (AppContext.getPrefBoolean("NestBoxSets", true)) {
                    holder.boxSetButton.setVisibility(dvd.hasUnknownFlag ? View.VISIBLE : View.GONE);
                    holder.boxSetButton.setFocusable(false);
                } else {
                    holder.boxSetButton.setVisibility(View.GONE);
                }
                holder.reviewView.setImageBitmap(dvd.getStarBitmap());
                // The purchase line depends on the profile's collection category. Categories whose
                // usesDateFlag is true show the purchase date through the purchased_s format, the
                // wish list shows its priority, and other categories clear the text.
                CollectionCategory category = AppContext.getActiveCollection().findCategory(dvd.collectionType);
                if (category != null) {
                    if (category.usesDateFlag()) {
                        holder.purchasedView.setText(String.format(AppContext.getString2(R.string.purchased_s), dvd.getPurchaseDateText()));
                    } else if (dvd.collectionType.equals(CollectionType.CollectionTypeWishList)) {
                        holder.purchasedView.setText(dvd.getWishPriorityText());
                    } else {
                        holder.purchasedView.setText("");
                    }
                }
                // Media icons are set both ways on each bind so a recycled row doesn't keep the
                // previous disc's icons.
                holder.bluRayView.setVisibility(dvd.hasBluRay ? View.VISIBLE : View.GONE);
                holder.dvdView.setVisibility(dvd.hasDvd ? View.VISIBLE : View.GONE);
                // The rating is resolved from the profile's rating system, age and variant through
                // the shared search settings; a combination with no match shows the nr string.
                Rating rating = AppContext.getInstance2().searchSettings.findRating(dvd.getProfileId(), dvd.ratingSystem, dvd.ratingAge, dvd.ratingVariant);
                if (rating == null) {
                    holder.ratingView.setText(R.string.nr);
                } else {
                    holder.ratingView.setText(rating.name);
                }
                // The film role panel appears only when the fragment's showFilmRole is set. The
                // credit matching creditFilter is cached per profile id, so the full record is
                // loaded from the database only on the first bind of each title.
                if (this.fragment.showFilmRole) {
                    holder.filmRolePanel.setVisibility(View.VISIBLE);
                    DVDTag credit = (DVDTag) this.fragment.creditCache.get(dvd.profileId);
                    if (credit == null) {
                        credit = AppContext.getActiveDatabase().loadDvdRecord(dvd.profileId, true).findCredit(this.fragment.creditFilter);
                        this.fragment.creditCache.put(dvd.profileId, credit);
                    }
                    holder.filmRoleView.setText(credit.name);
                } else {
                    holder.filmRolePanel.setVisibility(View.GONE);
                }
            }
            // Thumbnail and details layouts both show a cover; the simple row has none.
            if (!this.fragment.displayMode.equals(ListDisplay.ListDisplaySimple)) {
                coverThumb = this.fragment.findImageView(view, R.id.row_coverThumb);
                if (this.fragment.displayMode.equals(ListDisplay.ListDisplayThumbnails)) {
                    // Grid covers fill one column and keep a 1:1.4 aspect ratio.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverThumb.getLayoutParams();
                    // The integer division comes first: a 1080-pixel grid with 3 columns gives
                    // 360, and times 1.4 that is 504 pixels.
                    params.height = (int) (((double) (this.fragment.thumbnailGrid.getWidth() / this.fragment.columnCount)) * 1.4d);
                    coverThumb.setLayoutParams(params);
                }
                thumbTitle = this.fragment.findTextView(view, R.id.row_coverThumbTitle);
                // The placeholder is set before the load starts so a recycled view never shows the
                // previous row's cover while the new one loads.
                coverThumb.setImageBitmap(this.fragment.placeholderCover);
                // A failed cover load is only printed, so one bad cover does not stop the row from
                // binding.
                try {
                    this.fragment.coverLoader.loadCover(item.name, coverThumb, thumbTitle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return view;
    }
}
