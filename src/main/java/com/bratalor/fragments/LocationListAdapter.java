/*
 * Lists server locations for the server screen. It reads IPChecker's server list once, at
 * construction, and shows each row's location text. Rows go through the public locationIndexes,
 * which starts as the identity mapping, so a caller can reorder or filter rows by editing it.
 * setSelectItem marks one row at a time as activated.
 */
package com.bratalor.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratalor.R;
import com.bratalor.service.IPChecker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per server location, in the provider's order. locationIndexes maps a row to the index
 * of its server in IPChecker's list.
 */
class LocationListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This list object is taken at construction; a later sign-in that swaps in a new list in
     * IPChecker is not seen by this adapter.
     */
    private ArrayList<HashMap<String, String>> servers;
    /**
     * -1 means no row is activated.
     */
    private int selectedItem = -1;

    public ArrayList<Integer> locationIndexes = new ArrayList<>();

    public LocationListAdapter(Context context) {
        super();
        this.context = context;
        servers = IPChecker.getInstance().getServers();
        // For example, three servers give indexes 0, 1 and 2, so row i starts as server i.
        for (int i = 0; i < servers.size(); i++)
            locationIndexes.add(i);
    }

    public void setSelectItem(int position) {
        selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return locationIndexes.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        // Maps through locationIndexes, so with indexes [2, 0] row 0 shows server 2.
        return servers.get(locationIndexes.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.location_item_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textLocation)).setText(getItem(position).get("location"));
        // Set on every row, not only the selected one, because a recycled view may still carry
        // another row's activated state.
        convertView.setActivated(position == selectedItem);
        return convertView;
    }
}
