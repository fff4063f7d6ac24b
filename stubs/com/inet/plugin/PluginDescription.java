// Stand-in for the report server's description of an installed plugin.
package com.inet.plugin;

import com.inet.plugin.fs.ArchiveFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * An installed plugin archive.
 */
public class PluginDescription {

    private final File archive;

    PluginDescription(File archive) {
        this.archive = archive;
    }

    public Location getLocation() {
        return new Location();
    }

    /**
     * Where the plugin is installed.
     */
    public class Location {

        public ArchiveFile createArchiveFile() throws IOException {
            return new ArchiveFile(new FileInputStream(archive));
        }
    }
}
