/*
 * Builds list rows for the user list fragment from DVDUser items, showing the display name, an
 * optional comment, a selection check and an edit arrow. It reads the fragment's current
 * displayType for every row, so a mode switch only needs the list reloaded to redraw.
 */
package com.fennevio.dvdprofiler.Interface.UserPickEdit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennevio.dvdprofiler.Model.DVD.DVDUser;
import com.fennevio.dvdprofiler.R;

public class UserListAdapter extends ArrayAdapter
{
    final FragmentUserList list;

    public UserListAdapter(FragmentUserList list, Context context)
    {
        // Resource id 0 is passed because getView inflates its own row layout and never uses a
        // default one.
        super(context, 0);
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DVDUser user = (DVDUser)getItem(position);

        // Recycled rows are reused as they are; every widget is set below, so no state carries
        // over from the previous user.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_generic_selectable_subtext, null);

        TextView tvTitle = (TextView)convertView.findViewById(R.id.row_title);
        TextView tvSubtitle = (TextView)convertView.findViewById(R.id.row_subtitle);
        ImageView ivCheck = (ImageView)convertView.findViewById(R.id.row_check);
        ImageView ivDisclosure = (ImageView)convertView.findViewById(R.id.ivDisclosure);

        tvTitle.setText(user.getDisplayName());

        // An empty or null comment hides the subtitle line instead of leaving a blank gap.
        if (TextUtils.isEmpty(user.comment) == true)
        {
            tvSubtitle.setVisibility(View.GONE);
        }
        else
        {
            tvSubtitle.setVisibility(View.VISIBLE);
            tvSubtitle.setText(user.comment);
        }

        // Edit mode removes the check; other modes keep its space with INVISIBLE so names line up
        // whether selected or not.
        if (list.displayType.equals(DisplayType.Edit))
            ivCheck.setVisibility(View.GONE);
        else
            ivCheck.setVisibility(user.isSelected ? View.VISIBLE : View.INVISIBLE);

        // The arrow shows only in Edit mode, where tapping a row opens the editor.
        ivDisclosure.setVisibility(list.displayType.equals(DisplayType.Edit) ? View.VISIBLE : View.GONE);

        return convertView;
    }
}
