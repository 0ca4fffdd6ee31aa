/*
 * Stores the panel, zones, scenarios, outputs and partitions as JSON strings in the app's default
 * SharedPreferences, one key each, using Moshi for conversion. Each getter checks that its key
 * exists, reads the string and parses it, returning null when the key is missing or the JSON fails
 * to parse. Each saver serializes the given object and overwrites its key with apply(). deleteAll
 * clears the whole default preferences file.
 */
package faac.it.homelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

public class SharedPreferenceUtils {
    /**
     * Preference keys. Changing one leaves data saved under the old key unreadable by these
     * getters.
     */
    public static final String panel_key = "panel_key";
    public static final String zones_key = "zones_key";
    public static final String scenarios_key = "scenarios_key";
    public static final String outputs_key = "outputs_key";
    public static final String partitions_key = "partitions_key";


    public static void deleteAll(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // clear() removes every entry in the default preferences file, including entries not
        // stored under these five keys.
        sharedPref.edit().clear().apply();
    }

    @Nullable
    public static Panel getPanel(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The contains check and the null-string check both lead to a null result when nothing
        // usable is stored.
        if (sharedPref.contains(panel_key)) {
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<Panel> jsonAdapter = moshi.adapter(Panel.class);
            String panel = sharedPref.getString(panel_key, null);
            if (panel != null) {
                try {
                    // Malformed JSON throws IOException, which is caught so the method falls
                    // through to return null.
                    return jsonAdapter.fromJson(panel);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void savePanel(Context context, Panel panel) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Moshi moshi = new Moshi.Builder().build();
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later getter sees the new value straight away.
        editor.putString(panel_key, moshi.adapter(Panel.class).toJson(panel));
        editor.apply();
    }

    public static List<Zone> getZones(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.contains(zones_key)) {
            Moshi moshi = new Moshi.Builder().build();
            // The element type is passed in full because generics are erased at runtime, and Moshi
            // needs List<Zone> to pick the Zone adapter for each element.
            Type type = Types.newParameterizedType(List.class, Zone.class);
            JsonAdapter<List<Zone>> jsonAdapter = moshi.adapter(type);
            String zones = sharedPref.getString(zones_key, null);
            if (zones != null) {
                try {
                    // Parse failures are caught as IOException and turn into null, the same as an
                    // absent key.
                    return jsonAdapter.fromJson(zones);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void saveZones(Context context, List<Zone> zones) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Moshi moshi = new Moshi.Builder().build();
        Type type = Types.newParameterizedType(List.class, Zone.class);
        // The same List<Zone> type is built here, so the string written matches what getZones
        // expects to read.
        editor.putString(zones_key, moshi.adapter(type).toJson(zones));
        editor.apply();
    }

    public static List<Scenario> getScenarios(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.contains(scenarios_key)) {
            Moshi moshi = new Moshi.Builder().build();
            // Same lookup as getZones with Scenario elements: absent key or unreadable JSON gives
            // null.
            Type type = Types.newParameterizedType(List.class, Scenario.class);
            JsonAdapter<List<Scenario>> jsonAdapter = moshi.adapter(type);
            String scenarios = sharedPref.getString(scenarios_key, null);
            if (scenarios != null) {
                try {
                    return jsonAdapter.fromJson(scenarios);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void saveScenarios(Context context, List<Scenario> scenarios) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Moshi moshi = new Moshi.Builder().build();
        Type type = Types.newParameterizedType(List.class, Scenario.class);
        // Overwrites the whole scenario list; there is no per-item update.
        editor.putString(scenarios_key, moshi.adapter(type).toJson(scenarios));
        editor.apply();
    }

    public static List<Output> getOutputs(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.contains(outputs_key)) {
            Moshi moshi = new Moshi.Builder().build();
            // List<Output> type for the output adapter; a missing key or bad JSON returns null.
            Type type = Types.newParameterizedType(List.class, Output.class);
            JsonAdapter<List<Output>> jsonAdapter = moshi.adapter(type);
            String outputs = sharedPref.getString(outputs_key, null);
            if (outputs != null) {
                try {
                    return jsonAdapter.fromJson(outputs);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void saveOutputs(Context context, List<Output> outputs) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Moshi moshi = new Moshi.Builder().build();
        Type type = Types.newParameterizedType(List.class, Output.class);
        // Replaces the stored outputs in one apply(), as PanelActivity does after parsing an info
        // reply.
        editor.putString(outputs_key, moshi.adapter(type).toJson(outputs));
        editor.apply();
    }

    @Nullable
    public static List<Partition> getPartitions(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPref.contains(partitions_key)) {
            Moshi moshi = new Moshi.Builder().build();
            // List<Partition> type; as with the other getters, an absent or unparsable value
            // returns null.
            Type type = Types.newParameterizedType(List.class, Partition.class);
            JsonAdapter<List<Partition>> jsonAdapter = moshi.adapter(type);
            String partitions = sharedPref.getString(partitions_key, null);
            if (partitions != null) {
                try {
                    return jsonAdapter.fromJson(partitions);
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    public static void savePartitions(Context context, List<Partition> partitions) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        Moshi moshi = new Moshi.Builder().build();
        Type type = Types.newParameterizedType(List.class, Partition.class);
        // Overwrites the stored partitions with the given list; PanelActivity calls this with the
        // lists the info parser updated.
        editor.putString(partitions_key, moshi.adapter(type).toJson(partitions));
        editor.apply();
    }


}
