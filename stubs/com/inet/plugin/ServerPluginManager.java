// Stand-in for the report server's plugin manager: temp dir, installed plugin archives and load errors.
package com.inet.plugin;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds installed plugins as "id.zip" in the folder of the system property "plugins" (default "target").
 */
public class ServerPluginManager {

    private static final ServerPluginManager INSTANCE = new ServerPluginManager();

    private final Map<String, Throwable> loadErrors = new ConcurrentHashMap<>();

    public static ServerPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return the plugins' temp folder under java.io.tmpdir, created when missing
     */
    public File getTempDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "serverplugins");
        dir.mkdirs();
        return dir;
    }

    public PluginDescription getPluginDescription(String id) {
        return new PluginDescription(new File(System.getProperty("plugins", "target"), id + ".zip"));
    }

    /**
     * Keeps and prints the error that stopped a plugin from loading.
     */
    public void setPluginLoadError(String id, Throwable error) {
        loadErrors.put(id, error);
        System.err.println("Plugin " + id + " not loaded: " + error);
    }

    public Throwable getPluginLoadError(String id) {
        return loadErrors.get(id);
    }
}
