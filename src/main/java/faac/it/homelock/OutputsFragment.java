/*
 * Supplies the outputs tab: a StoredListFragment listing the stored outputs, with the host
 * activity handling each tick.
 */
package faac.it.homelock;

import android.support.v7.widget.RecyclerView;

/**
 * Outputs tab: the stored outputs.
 */
public class OutputsFragment extends StoredListFragment {

    public static OutputsFragment newInstance() {
        return new OutputsFragment();
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        // This runs again after each stored change, so the rows show the latest active flags.
        return new OutputsRecyclerViewAdapter((OnOutputInteractionListener) getActivity(), SharedPreferenceUtils.getOutputs(getContext()));
    }
}
