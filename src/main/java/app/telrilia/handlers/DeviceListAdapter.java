/*
 * RecyclerView adapter that lists BLE scan results, showing each device's name or a fallback text.
 * Every row shares one click handler, which finds the tapped device through the ScanActivity
 * behind the click listener, disables the whole list and opens that device's activity with its
 * name and MAC address.
 */
package app.telrilia.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.binding.ListItemBinding;

import com.ixtario.telrilia.R;
import com.ixtario.telrilia.ScanActivity;
import com.polidea.rxandroidble2.scan.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list: getItemCount and onBindViewHolder index it directly by adapter position.
     */
    public final List<ScanResult> devices = new ArrayList<>();

    /**
     * Taps are ignored while this is null; when set, it is cast to ScanListenerAdapter to reach
     * the activity.
     */
    public DeviceClickListener listener;

    public interface DeviceClickListener {
    }

    public static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public final ListItemBinding binding;

        public DeviceViewHolder(ListItemBinding binding) {
            super(binding.root);
            this.binding = binding;
        }
    }

    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeviceClickListener clickListener = listener;
            if (clickListener != null) {
                ScanActivity activity = ((ScanListenerAdapter) clickListener).activity;
                // The row's adapter position indexes the activity's scanAdapter list, not this
                // adapter's devices field.
                int position = activity.binding.content.list.getChildAdapterPosition(view);
                ScanResult device = activity.scanAdapter.devices.get(position);
                String address = device.getBleDevice().getMacAddress();
                String name = DeviceConnection.readDeviceName(device.getBleDevice());
                // The list is updated before the device opens. openDeviceActivity gets the name
                // and address read from the clicked entry.
                setListEnabled(activity.binding.content.list, false);
                activity.openDeviceActivity(name, address, false);
            }
        }
    };

    /**
     * Enables or disables the device list and every row in it, so a disabled list takes no taps.
     */
    public static void setListEnabled(View list, boolean enabled) {
        list.setEnabled(enabled);
        // Recursion walks nested ViewGroups, so every descendant view of a row is switched as
        // well.
        if (list instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) list;
            for (int i = 0; i < group.getChildCount(); i++) {
                setListEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ListItemBinding item = ListItemBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false);
        // Each new row gets the one shared click listener.
        item.root.setOnClickListener(itemClickListener);
        return new DeviceViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
        ScanResult device = devices.get(position);
        String name = DeviceConnection.readDeviceName(device.getBleDevice());
        String text = String.format(Locale.getDefault(), "%s", name);
        // A null or empty name shows the unknown_device string instead of the formatted text.
        if (name != null && name.length() > 0)
            viewHolder.binding.text.setText(text);
        else
            viewHolder.binding.text.setText(R.string.unknown_device);
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

}
