/*
 * Shows the port and protocol rows from ProtoListAdapter. On a click it fetches that row's ovpn
 * file through IPChecker on a background thread, then tells AppActivity which protocol and port
 * were chosen. On resume, focus goes to the list when it has rows, or otherwise to the activity's
 * drawer indicator.
 */
package com.bratalor.fragments;

import android.os.AsyncTask;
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

import java.util.HashMap;

public class ProtocolsFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ListView listProto;
    private ProtoListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.tab_protos, container, false);
        listProto = (ListView) rootView.findViewById(R.id.listProto);
        listProto.setOnItemClickListener(this);
        listAdapter = new ProtoListAdapter(getContext());
        listProto.setAdapter(listAdapter);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
        // The row map is final so the anonymous task can read it on both the background and main
        // threads.
        final HashMap<String, String> selectedService = listAdapter.getItem(pos);
        // doInBackground always returns true, so onSelectService runs once downloadOvpnFile
        // returns without throwing, unless the fragment has left its activity by then.
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... voids) {
		        // The download blocks only the background thread; the selection is reported after
		        // it finishes.
		        IPChecker.getInstance().downloadOvpnFile(selectedService.get("ovpn"));
		        return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
		        if (getActivity() != null)
		            ((AppActivity)getActivity()).onSelectService(selectedService.get("protocol"), selectedService.get("port"));
			}
        };
        asyncTask.execute();
    }

    public void onResume() {
        super.onResume();
        setFocus();
    }

    /**
     * With no rows the list cannot usefully take focus, so focus goes to the activity's
     * drawer_indicator view when both the activity and that view exist.
     */
    private void setFocus() {
        if (listAdapter.getCount() > 0)
            listProto.requestFocus();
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
}
