/*
 * Renders the database picker list from DatabaseListItem rows whose type selects both layout and
 * binding: 0 a section header, 1 a button row, 2 a database entry. Database rows show the user
 * name and source label, with a check mark only on the active database. The button row names the
 * active database to update, and headers are disabled.
 */
package com.fennevio.dvdprofiler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.util.AppContext;

public class DatabaseListAdapter extends ArrayAdapter {
    final FragmentDatabaseList fragment;

    public DatabaseListAdapter(FragmentDatabaseList databaseList, Context context) {
        super(context, 0);
        this.fragment = databaseList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        DatabaseListItem item = (DatabaseListItem) getItem(position);
        if (convertView == null) {
            // The layout choice matches getItemViewType, so a recycled convertView already has the
            // layout for this type.
            switch (item.type) {
                case 0:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.row_collection_header, null);
                    break;
                case 1:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.row_button, null);
                    break;
                default:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_subtext, null);
                    break;
            }
        }
        else {
            view = convertView;
        }
        TextView titleView = (TextView) view.findViewById(R.id.row_title);
        TextView subView = (TextView) view.findViewById(R.id.row_subtitle);
        ImageView checkView = (ImageView) view.findViewById(R.id.row_check);
        if (item.type == 2) {
            titleView.setText(item.database.userName);
            subView.setText(item.database.getSourceLabel());
            // Identity comparison: only the same CollectionSync instance as the active database
            // gets the check. INVISIBLE rather than GONE keeps the check mark's space reserved.
            if (item.database == AppContext.getActiveDatabase()) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.INVISIBLE);
            }
        } else if (item.type == 0) {
            titleView.setText(item.label);
        } else {
            titleView.setText(String.format("Update %s", AppContext.getActiveDatabase().userName));
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is returned directly, so item types must stay between 0 and 2 to fit
        // getViewTypeCount.
        return ((DatabaseListItem) getItem(position)).type;
    }

    @Override
    public boolean isEnabled(int position) {
        return ((DatabaseListItem) getItem(position)).type != 0;
    }
}
