// Stand-in for the maker's ad SDK client of its A/B config server. The server can't be reached: the
// config values it would send are what `values` holds ("<server id><keySeparator><key>" to value).
package adsdk.abtest;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatsUtils {
    public static final String keySeparator = "_";
    private static StatsUtils instance;

    public final Listeners listeners = new Listeners();
    public final HashMap<String, String> values = new HashMap<>();

    public interface ConfigListener {
        void onConfig(String value);
    }

    /** The registered listeners by config name. */
    public static class Listeners {
        final HashMap<String, List<ConfigListener>> map = new HashMap<>();

        public boolean containsKey(String name) {
            return map.containsKey(name);
        }

        public List<ConfigListener> get(String name) {
            return map.get(name);
        }

        public List<ConfigListener> remove(String name) {
            return map.remove(name);
        }
    }

    public static synchronized StatsUtils getInstance(Context context) {
        if (instance == null) instance = new StatsUtils();
        return instance;
    }

    /** Registers the listener for that config and hands it the value already held, if any. */
    public void requestConfig(int serverId, String key, ConfigListener listener) {
        String name = serverId + keySeparator + key;
        listeners.map.computeIfAbsent(name, k -> new ArrayList<>()).add(listener);
        String value = values.get(name);
        if (value != null) listener.onConfig(value);
    }

    public int getAbValueByServerIdAndKey(int serverId, String key, int defaultValue) {
        String value = values.get(serverId + keySeparator + key);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
