/*
 * Supplies the settings tab, whose single reset button hands the request to the host activity.
 */
package faac.it.homelock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Settings tab: one button that asks the activity to reset the configuration.
 */
public class SettingsFragment extends Fragment {

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The cast happens at click time, so the host activity must implement
        // OnSettingsInteractionListener; any confirmation and the clearing of data are left to
        // that activity.
        view.findViewById(R.id.reset).setOnClickListener(v -> ((OnSettingsInteractionListener) getActivity()).onResetConfiguration());
        return view;
    }
}
