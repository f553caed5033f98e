/*
 * A list adapter over its own copy of the devices. Each row is drawn with the platform's two-line
 * item layout, and taps go to one listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sd.quantum.ble.model.ConnectedBluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list of the search screen: name, then link type and address; a tap picks the device.
 */
public class DeviceAdapter extends BaseAdapter {

    public interface OnDeviceClickListener {
        void onDeviceClick(ConnectedBluetooth device);
    }

    public final Context context;
    public final List<ConnectedBluetooth> devices = new ArrayList<>();
    public final OnDeviceClickListener listener;

    public DeviceAdapter(Context context, List<ConnectedBluetooth> devices, OnDeviceClickListener listener) {
        this.context = context;
        this.listener = listener;
        setData(devices);
    }

    /** Shows a copy of the list, so later changes to it do not reach the list view unseen. */
    public void setData(List<ConnectedBluetooth> data) {
        // Clearing before adding means a null list empties the view instead of keeping the old
        // rows.
        devices.clear();
        if (data != null) {
            devices.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public ConnectedBluetooth getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is replaced and do not stay with one
        // device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, but both texts and the click listener are set again for every
        // position, so no stale data or tap target remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        // An empty or null name falls back to the address. The second line is the type, two
        // spaces, then the address.
        ConnectedBluetooth device = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1))
                .setText(TextUtils.isEmpty(device.name) ? device.address : device.name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.type + "  " + device.address);
        // The listener must not be null; a tap hands it this row's device.
        view.setOnClickListener(v -> listener.onDeviceClick(device));
        return view;
    }
}
