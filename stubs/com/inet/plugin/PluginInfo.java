// Stand-in for the report server's plugin description annotation.
package com.inet.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes a plugin to the server.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PluginInfo {

    String group();

    String id();

    String version();

    String icon();

    String internal();

    String flags();
}
