package faac.it.homelock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A tab that lists what SharedPreferenceUtils stores, with the activity as the rows' listener.
 * While started it builds the list again whenever a stored value changes, such as the states that
 * an info SMS brings.
 */
public abstract class StoredListFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private RecyclerView list;

    /**
     * An adapter over the lists stored now.
     */
    abstract RecyclerView.Adapter createAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        list.setAdapter(createAdapter());
    }

    @Override
    public void onStop() {
        super.onStop();
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is a clear (the reset), after which there is nothing to list.
        if (key != null)
            list.setAdapter(createAdapter());
    }
}
