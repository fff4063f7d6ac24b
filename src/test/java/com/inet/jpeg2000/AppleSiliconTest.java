/*
 * Fakes an Apple Silicon Mac through system properties, starts the plugin and checks that its
 * recorded load error is a link error whose message ends with the Homebrew install hint.
 */
package com.inet.jpeg2000;

import static org.junit.Assert.assertTrue;

import com.inet.plugin.ServerPluginManager;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * On Apple Silicon a library that can't be linked is reported with the install hint.
 */
public class AppleSiliconTest {

    @Test
    public void linkFailureCarriesInstallHint() {
        // OS.isMac reads os.name, so the checks made during init see a Mac from here on.
        System.setProperty("os.name", "Mac OS X");
        System.setProperty("os.arch", "aarch64");
        ServerPluginManager manager = ServerPluginManager.getInstance();
        new Jpeg2000ServerPlugin().init(manager);
        // Waits up to a minute for the common pool to go idle, so any load work init left there
        // has recorded its error before it is read.
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        Throwable error = manager.getPluginLoadError("jpeg2000");
        assertTrue(error instanceof UnsatisfiedLinkError);
        assertTrue(error.getMessage().endsWith("brew install openjpeg"));
    }
}
