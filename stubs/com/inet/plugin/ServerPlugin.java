// Stand-in for the report server's plugin interface: only the lifecycle methods the plugin implements.
package com.inet.plugin;

/**
 * A plugin whose lifecycle methods the server calls.
 */
public interface ServerPlugin {

    void registerExtension(ServerPluginManager spm);

    void init(ServerPluginManager spm);

    void reset();

    void restart();
}
