/*
 * Lists CountryOfOrigin entries by description in a selectable row. A check mark appears on the
 * entry whose id equals the fragment's selectedCoo. The selection is read only while a row is
 * bound, so a changed selection shows once rows are rebound.
 */
package com.fennevio.dvdprofiler.Interface.AddToCollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.sync.CountryOfOrigin;
import com.fennevio.dvdprofiler.R;

class CooAdapter extends ArrayAdapter {
    final FragmentSelectCOO fragment;

    public CooAdapter(FragmentSelectCOO fragment, Context context) {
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
        // The cast requires every element added to this raw ArrayAdapter to be a CountryOfOrigin.
        CountryOfOrigin item = (CountryOfOrigin) getItem(position);
        if (oldView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_plain, null);
        } else {
            view = oldView;
        }
        TextView title = (TextView) view.findViewById(R.id.row_title);
        ImageView check = (ImageView) view.findViewById(R.id.row_check);

        title.setText(item.description);
        // INVISIBLE rather than GONE keeps the check's space in every row, so titles line up
        // whether or not they are checked.
        check.setVisibility(item.id == fragment.selectedCoo ? View.VISIBLE : View.INVISIBLE);

        return view;
    }
}
