/*
 * Lists each port and protocol pair offered both by the server selected in IPChecker and by
 * IPChecker's port table, for display in a ListView. The constructor builds the rows once. A port
 * from the table is kept when its number appears in the selected server's comma-separated "ports"
 * value, and each non-blank entry of that port's comma-separated "protocol" value becomes one row
 * holding port, protocol, ovpn and alias. getView labels a row with its alias, or with port and
 * protocol when the alias is empty.
 */
package com.bratalor.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratalor.R;
import com.bratalor.service.IPChecker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

class ProtoListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Rows follow the port map's iteration order, which is not sorted, and the list does not
     * change after construction.
     */
    private Vector<HashMap<String, String>> ports;

    public ProtoListAdapter(Context context){
        super();
        this.context = context;
        ports = new Vector<HashMap<String, String>>();
        HashMap<String, HashMap> availablePorts = IPChecker.getInstance().availablePortsList();
        String servicePortNumbers = IPChecker.getInstance().getSelectedServer().get("ports");
        
        for(Map.Entry<String, HashMap> entries1 : availablePorts.entrySet()) {
            String port_number = entries1.getKey();
            // Port numbers are matched as exact strings, so a server value of "443,1194" matches
            // the key "1194", but " 1194" with a leading space would not match.
            if(Arrays.asList(servicePortNumbers.split(",")).contains(port_number)) {
                HashMap port_info = entries1.getValue();
                // For example, a protocol value of "udp,tcp" yields two rows for the same port;
                // names are stored as split, without trimming.
                String[] proto_names = ((String)port_info.get("protocol")).split(",");
                for(int i = 0; i < proto_names.length; i++) {
                	if (proto_names[i].trim().length() > 0) {
	                	HashMap<String, String> port = new HashMap<>();
	                    port.put("port", port_number);
	                    port.put("protocol", proto_names[i]);
	                    port.put("ovpn", (String)port_info.get("ovpn"));
	                    port.put("alias", (String)port_info.get("alias"));
	                    ports.add(port);
                	}
                }
            }
        }
    }

    @Override
    public int getCount() {
        return ports.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return ports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, since rows are never added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Reuses a recycled row view and the ViewHolder in its tag when one is passed in;
        // otherwise it inflates a new row and attaches a holder.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.port_item_row, null);

            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> port = getItem(position);

        holder.textItemProto = (TextView) convertView.findViewById(R.id.textItemProto);

        holder.imageGo = (ImageView) convertView.findViewById(R.id.imageMark);
        // With an empty alias the label is the port followed by the protocol, e.g. "443 udp".
        if (port.get("alias").length() > 0)
        	holder.textItemProto.setText(port.get("alias"));
        else
        	holder.textItemProto.setText(port.get("port") + " " + port.get("protocol"));
        
        return convertView;
    }

    static class ViewHolder {
        TextView textItemProto;
        ImageView imageGo;
    }
}
