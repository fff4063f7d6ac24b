// Stand-in for the report server's reader of a plugin archive.
package com.inet.plugin.fs;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the entries of a plugin archive one after another.
 */
public class ArchiveFile extends ZipInputStream {

    public ArchiveFile(InputStream in) {
        super(in);
    }

    /**
     * @return the content of the entry last returned by getNextEntry
     */
    public InputStream getInputStream(ZipEntry entry) {
        return this;
    }
}
