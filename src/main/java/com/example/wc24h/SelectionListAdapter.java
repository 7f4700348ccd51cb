/*
 * Provides a string list adapter that highlights the row whose position equals selected, where -1
 * highlights none.
 */
package com.example.wc24h;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class SelectionListAdapter extends ArrayAdapter<String> {
        int selected = -1;
        private MainActivity mainActivity;
        SelectionListAdapter(MainActivity mainActivity){
            super(mainActivity, R.layout.list_item, R.id.item_text);
            this.mainActivity = mainActivity;
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            final String item = getItem(position);
            // Recycled row views are reused, and a new one is inflated only when none is passed
            // in.
            if (convertView==null) {
                LayoutInflater layoutInflater = (LayoutInflater) mainActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.list_item, null);
            }

            ((TextView)convertView.findViewById(R.id.item_text)).setText(item);
            // Both branches set the background, so a recycled view does not keep the highlight
            // from another position. 0xFFFFFFFF is opaque white.
            if (position==selected) convertView.setBackgroundColor(0xCE75DDFF);
            else convertView.setBackgroundColor(0xFFFFFFFF);
            return convertView;
        }
    }
