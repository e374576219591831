package com.fennevio.dvdprofiler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.fennevio.dvdprofiler.Model.DVD.DvdRecord;
import com.fennevio.dvdprofiler.VisualComponents.TouchImageView;
import com.fennevio.dvdprofiler.util.AppContext;

/**
 * Shows the front cover of the profile given as the "UPC" extra over the whole screen, with pinch
 * zoom and drag. A tap closes it.
 */
public class ActivityFullscreenImage extends SherlockFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This screen can be restored on its own, before ActivityMain has set AppContext up.
        AppContext.initialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The cover should fill the screen, so the action bar is hidden. This has to come after
        // super.onCreate, which sets the bar up.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        // On a restore the fragment manager brings back the fragment with its arguments, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            CoverImageFragment fragment = new CoverImageFragment();
            fragment.setArguments(getIntent().getExtras());
            AppContext.showFragment(this, fragment);
        }
    }

    public static class CoverImageFragment extends SherlockFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The cover is decoded for the screen size in pixels; a null result moves on to the
            // next source.
            Bitmap cover = AppContext.getActiveDatabase().getCoverBitmap(getArguments().getString("UPC"), true, metrics.widthPixels, metrics.heightPixels);
            // An online profile that is not in the collection has its cover among the downloaded images.
            if (cover == null) {
                cover = BitmapFactory.decodeFile(DvdRecord.getImagePathDefault(getArguments().getString("UPC"), true));
            }
            // Without a cover file the blank cover is shown, so there is still something to tap.
            if (cover == null) {
                cover = AppContext.getInstance2().decodeRawBitmap(R.drawable.cover_blank);
            }
            TouchImageView imageView = new TouchImageView(getActivity());
            imageView.setImageBitmap(cover);
            // Pinch zoom is capped at 4 in TouchImageView's own zoom units.
            imageView.setMaxZoom(4f);
            imageView.setOnClickListener(new CoverImageClickListener(this));
            return imageView;
        }

        /**
         * A tap ends the whole activity, not just the fragment, because the fragment is its only
         * content.
         */
        void onImageClick() {
            getActivity().finish();
        }
    }
}
