// Stand-in for the report server's configuration keys.
package com.inet.config;

import java.util.HashMap;
import java.util.Map;

public class ConfigKey {

    /**
     * Plugin id to activated; empty where nothing is configured.
     */
    public static final ConfigKey PLUGINS_ACTIVATED = new ConfigKey();

    private final Map<String, Boolean> current = new HashMap<>();

    public Object getCurrent() {
        return current;
    }
}
