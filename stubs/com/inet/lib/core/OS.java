// Stand-in for the report server's operating system checks.
package com.inet.lib.core;

import java.io.File;

/**
 * The running operating system.
 */
public class OS {

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    /**
     * @return true where the C library is musl
     */
    public static boolean isMuslLibrary() {
        String[] loaders = new File("/lib").list((dir, name) -> name.startsWith("ld-musl-"));
        return loaders != null && loaders.length > 0;
    }
}
