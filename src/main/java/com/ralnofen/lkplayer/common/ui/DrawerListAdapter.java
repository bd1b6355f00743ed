/*
 * Fills the platform's one-line list row with each NavDrawerItem, placing the item's icon as a
 * start drawable beside its title.
 */
package com.ralnofen.lkplayer.common.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnofen.lkplayer.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * One row per drawer item: its icon at the start of its title.
 */
public class DrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    public DrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        super(context, android.R.layout.simple_list_item_1, navDrawerItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock layout's root is a TextView, so the recycled or newly inflated row can be cast
        // and restyled.
        TextView row = (TextView) super.getView(position, convertView, parent);
        NavDrawerItem item = getItem(position);
        row.setText(item.getTitle());
        row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        // The gap between icon and text equals the row's left padding.
        row.setCompoundDrawablePadding(row.getPaddingLeft());
        return row;
    }
}
