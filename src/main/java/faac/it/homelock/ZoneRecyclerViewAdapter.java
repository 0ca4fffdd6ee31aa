/*
 * Shows a header row followed by one row per zone, each with a checkbox and an icon and label for
 * the zone's state. Position 0 is always the header and every later position maps to the zone one
 * index lower; getItemCount, getItemViewType and onBindViewHolder all rely on that rule. Checkbox
 * changes are not written into the Zone here. They are only passed to the listener, which owns any
 * update of the zone and any refresh of the list.
 */
package faac.it.homelock;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ZoneRecyclerViewAdapter extends RecyclerView.Adapter {

  private static final int HEADER_TYPE = 0;
  private static final int ZONE_TYPE = 1;

  /**
   * Kept by reference, so the adapter shows the caller's list as it stands at the next bind.
   */
  List<Zone> zones;
  /**
   * May be null, in which case checkbox changes are silently dropped.
   */
  OnZoneInteractionListener listener;

  public ZoneRecyclerViewAdapter(OnZoneInteractionListener listener, List<Zone> zones) {
    this.zones = zones;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    // One extra row for the header, so an empty zone list still gives a count of 1.
    return zones.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return (position == 0) ? HEADER_TYPE : ZONE_TYPE;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder viewHolder;
    if (viewType == ZONE_TYPE) {
      viewHolder = new ZoneViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.zone_row, parent, false));
    }
    else {
      viewHolder = new HeaderViewHolder(
          LayoutInflater.from(parent.getContext()).inflate(R.layout.header_row, parent, false));
    }

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    // Same test as getItemViewType, so each cast below matches the holder type built in
    // onCreateViewHolder.
    if (position == 0) {
      HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
      headerViewHolder.name.setText(R.string.title_zone);
    }
    else {
      ZoneViewHolder zoneViewHolder = (ZoneViewHolder) holder;
      // Offset by one for the header: position 3 binds zones.get(2).
      final Zone zone = zones.get(position - 1);
      zoneViewHolder.name.setText(zone.getName());
      // A recycled holder still carries the listener of the zone it showed before. Without
      // detaching it first, the programmatic setChecked below would report a change for that other
      // zone.
      zoneViewHolder.checkbox.setOnCheckedChangeListener(null);
      zoneViewHolder.checkbox.setChecked(zone.isIncluded());
      zoneViewHolder.checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
        if (listener != null) listener.onZoneInteractionListener(zone);
      });

      // zone states: 1 alarm, 2 tamper, 3 fault, anything else rest
      int state = zone.getState();
      Context context = zoneViewHolder.name.getContext();
      // Only the alarm state (1) gets the primary color; every other state uses black for the name
      // and gray for the status text.
      int nameColor =
          ContextCompat.getColor(context, (state == 1) ? R.color.colorPrimary : android.R.color.black);
      int statusTextColor =
          ContextCompat.getColor(context, (state == 1) ? R.color.colorPrimary : R.color.gray_64);
      zoneViewHolder.name.setTextColor(nameColor);
      zoneViewHolder.statusText.setTextColor(statusTextColor);


      switch (state) {
        case 1:
          zoneViewHolder.statusImage.setImageResource(R.drawable.ic_alarm);
          zoneViewHolder.statusText.setText(R.string.alarm);
          break;
        case 3:
          zoneViewHolder.statusImage.setImageResource(R.drawable.ic_fault);
          zoneViewHolder.statusText.setText(R.string.fault);
          break;
        case 2:
          zoneViewHolder.statusImage.setImageResource(R.drawable.ic_tamper);
          zoneViewHolder.statusText.setText(R.string.tamper);
          break;
        default:
          zoneViewHolder.statusImage.setImageResource(R.drawable.ic_rest);
          zoneViewHolder.statusText.setText(R.string.rest);

      }
    }
  }


  class ZoneViewHolder extends RecyclerView.ViewHolder {
    public TextView name;
    public ImageView statusImage;
    public TextView statusText;
    public CheckBox checkbox;

    public ZoneViewHolder(View view) {
      super(view);
      name = view.findViewById(R.id.name);
      statusImage = view.findViewById(R.id.status_image);
      statusText = view.findViewById(R.id.status_text);
      checkbox = view.findViewById(R.id.checkBox);
    }
  }
}
