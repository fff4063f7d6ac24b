/*
 * Checks that constructing the plugin while the uninstall property is set, or while
 * PLUGINS_ACTIVATED marks it off, leaves jnr.ffi.library.path unset, and that init without the
 * plugin archive keeps a FileNotFoundException and extracts nothing.
 */
package com.inet.jpeg2000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.plugin.ServerPluginManager;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The constructor loads nothing while uninstalling or deactivated; init with the archive missing sets the load error.
 */
public class NotLoadedTest {

    @Test
    public void loadsNothingOrSetsLoadError() throws Exception {
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("off").toString());
        ServerPluginManager manager = ServerPluginManager.getInstance();
        // Cleared right after the constructor, so only this first instance sees an uninstall.
        System.setProperty("inetuninstall", "true");
        new Jpeg2000ServerPlugin();
        System.clearProperty("inetuninstall");
        ((Map<String, Boolean>)ConfigKey.PLUGINS_ACTIVATED.getCurrent()).put("jpeg2000", false);
        Jpeg2000ServerPlugin plugin = new Jpeg2000ServerPlugin();
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertNull(System.getProperty("jnr.ffi.library.path"));

        // getPluginDescription then points at missing/jpeg2000.zip, which does not exist, so
        // opening the archive's FileInputStream fails.
        System.setProperty("plugins", "missing");
        plugin.init(manager);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertTrue(manager.getPluginLoadError("jpeg2000") instanceof FileNotFoundException);
        // The temp folder exists because getTempDir creates it, and no entries means no file was
        // extracted.
        assertEquals(0, manager.getTempDir().list().length);
    }
}
