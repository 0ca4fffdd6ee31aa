/*
 * Supplies the home tab of the panel screen: a StoredListFragment whose rows come from the stored
 * scenarios and partitions, with the host activity handling row taps.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;

/**
 * Home tab: the stored scenarios and partitions.
 */
public class HomeFragment extends StoredListFragment {

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // The host activity must implement OnHomeInteractionListener, or this cast throws
        // ClassCastException.
        return new HomeRecyclerViewAdapter((OnHomeInteractionListener) getActivity(),
                SharedPreferenceUtils.getScenarios(getContext()), SharedPreferenceUtils.getPartitions(getContext()));
    }
}
