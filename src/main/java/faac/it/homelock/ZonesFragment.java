/*
 * Supplies the zones tab: a StoredListFragment listing the stored zones, with the host activity
 * handling the include ticks.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;

/**
 * Zones tab: the stored zones.
 */
public class ZonesFragment extends StoredListFragment {

    public static ZonesFragment newInstance() {
        return new ZonesFragment();
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // This is rebuilt on each stored change, so states from an info SMS show at once.
        return new ZoneRecyclerViewAdapter((OnZoneInteractionListener) getActivity(), SharedPreferenceUtils.getZones(getContext()));
    }
}
