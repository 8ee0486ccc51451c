/*
 * Shows server locations from LocationListAdapter in a single-choice list and passes a clicked
 * location to IPChecker and AppActivity. onStart builds a fresh adapter each time the fragment
 * starts. onResume, which Android calls after onStart, redraws the rows and sets focus, so
 * listAdapter is already set when setFocus reads it.
 */
package com.bratalor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratalor.AppActivity;
import com.bratalor.R;
import com.bratalor.service.IPChecker;

public class ServersFragment extends Fragment implements AdapterView.OnItemClickListener{
    private ListView listLocation;
    private LocationListAdapter listAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_servers, container, false);

        listLocation = (ListView) rootView.findViewById(R.id.listLocation);

        listLocation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listLocation.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadLocations();
    }

    public void onResume() {
        super.onResume();
        refreshLocations();
        setFocus();
    }

    private void setFocus() {
        if (listAdapter.getCount() > 0)
            listLocation.requestFocus();
        else {
            View tv;
            if (getActivity() != null)
            	tv = getActivity().findViewById(R.id.drawer_indicator);
            else
            	tv = null;
            if (tv != null)
                tv.requestFocus();
        }
    }

    public void loadLocations() {
        if (listAdapter != null)
            listAdapter = null;
        // Each start replaces the previous adapter and its rows with a new one.
        listAdapter = new LocationListAdapter(getContext());
        listLocation.setAdapter(listAdapter);

        listLocation.invalidateViews();
    }

    public void refreshLocations() {
        // Only redraws the visible rows; the adapter's data is not rebuilt.
        listLocation.invalidateViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
        // The adapter marks the row first, then the entry of its locationIndexes at the same
        // position becomes IPChecker's selected server, and only then does the activity react.
        listAdapter.setSelectItem(pos);
        IPChecker.getInstance().setSelectedServer(listAdapter.locationIndexes.get(pos));
        ((AppActivity)getActivity()).onSelectServer();
    }
}
