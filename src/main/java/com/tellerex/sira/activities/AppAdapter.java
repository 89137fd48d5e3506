/*
 * Binds a list of string maps to rows through SimpleAdapter's key-to-view mapping, keeping the
 * context and list it was built from. getView lets the parent build or reuse each row, then sets a
 * click listener on that row's TxtEtat view.
 */
package com.tellerex.sira.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppAdapter extends SimpleAdapter {

    LayoutInflater inflater = null;

    ArrayList<HashMap<String, String>> arrayList;
    Context context;


    public AppAdapter(Context context, ArrayList<HashMap<String, String>> arrayList, int resource, String[] from, int[] to) {
        super(context, arrayList, resource, from ,to);

        this.context = context;
        this.arrayList = arrayList;
        LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // The parent reuses convertView when one is given and fills it from the map at position i,
        // so the row layout must contain a TxtEtat view for the lookup below.
        View v = super.getView(i, convertView, viewGroup);

        TextView txtEtat = v.findViewById(R.id.TxtEtat);
        txtEtat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        return (v);
    }
}
