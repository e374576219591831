/*
 * Shows the add-to-collection choices as list rows, one per AddMethodItem, turning each item's
 * type code into an icon, a title and a one-line description. Every row uses the same layout and
 * is clickable. The adapter keeps the fragment that created it.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.R;
import com.fennevio.dvdprofiler.util.AppContext;

class AddMethodAdapter extends ArrayAdapter {
    final FragmentAddSelectMethod fragment;

    public AddMethodAdapter(FragmentAddSelectMethod fragment, Context context) {
        super(context, 0);
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        View view;
        // The cast requires every element added to this raw ArrayAdapter to be an AddMethodItem.
        AddMethodItem item = (AddMethodItem) getItem(position);
        // With a single view type, any recycled oldView already has the row_add_method layout, so
        // it is reused without inflating.
        if (oldView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_add_method, null);
        } else {
            view = oldView;
        }

        ImageView icon = (ImageView) view.findViewById(R.id.row_icon);
        TextView methodName = (TextView) view.findViewById(R.id.row_method_name);
        TextView methodInfo = (TextView) view.findViewById(R.id.row_method_info);

        // Codes 1 to 4 are the only ones handled. Any other code leaves the icon and texts as they
        // were inflated, or as the recycled row last showed them.
        switch (item.type) {
            case 1: // by UPC
                // The icon bitmap is decoded again each time a row is bound; this adapter does not
                // cache it.
                icon.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(R.drawable.add_upc));
                methodName.setText(R.string.add_by_upc);
                methodInfo.setText(R.string.enter_the_upc_shown_on_the_back_of_the_case);
                break;
            case 2: // by title
                icon.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(R.drawable.add_title));
                methodName.setText(R.string.add_by_title);
                methodInfo.setText(R.string.find_dvds_and_blu_rays_by_title);
                break;
            case 3: // upcoming releases
                icon.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(R.drawable.add_upcoming));
                methodName.setText(R.string.add_upcoming);
                methodInfo.setText(R.string.view_a_list_of_recent_and_upcoming_releases_by_week);
                break;
            case 4: // custom entry
                icon.setImageBitmap(AppContext.getInstance2().decodeRawBitmap(R.drawable.add_custom));
                methodName.setText(R.string.add_custom_entry);
                methodInfo.setText(R.string.add_entries_not_in_the_fennevio_database);
                break;
        }

        return view;
    }
}
