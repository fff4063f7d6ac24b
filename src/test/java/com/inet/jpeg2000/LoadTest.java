/*
 * Starts the plugin as the server does, then checks that no load error was kept, that
 * libopenjp2.so was extracted into the manager's temp dir, that this dir was appended to
 * jnr.ffi.library.path, and that ImageIO reads a sample JPEG 2000 file and round-trips an image
 * unchanged.
 */
package com.inet.jpeg2000;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.inet.plugin.ServerPluginManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The plugin, started as the server does, loads the native library from its archive.
 */
public class LoadTest {

    @Test
    public void loadsLibraryAndConvertsImages() throws Exception {
        // A fresh tmpdir gives getTempDir an empty serverplugins folder, so the file check below
        // proves this run extracted the library.
        System.setProperty("java.io.tmpdir", Files.createTempDirectory("load").toString());
        ServerPluginManager manager = ServerPluginManager.getInstance();
        new Jpeg2000ServerPlugin().init(manager);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertNull(manager.getPluginLoadError("jpeg2000"));
        assertTrue(new File(manager.getTempDir(), "libopenjp2.so").isFile());
        // The separator before the dir shows it was added as its own last entry.
        assertTrue(System.getProperty("jnr.ffi.library.path").endsWith(File.pathSeparator + manager.getTempDir().getAbsolutePath()));

        assertEquals(24, ImageIO.read(Jpeg2000ServerPlugin.class.getResource("verification.jp2")).getWidth());
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_3BYTE_BGR);
        for (int i = 0; i < 64 * 64; i++) {
            // Pixel (i % 64, i / 64) gets colour i * 997, e.g. i = 65 sets (1, 1) to 64805.
            image.setRGB(i % 64, i / 64, i * 997);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ImageIO.write(image, "jpeg2000", out));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        // Equal ARGB arrays for all 4096 pixels show the encoding was lossless.
        assertArrayEquals(image.getRGB(0, 0, 64, 64, null, 0, 64), read.getRGB(0, 0, 64, 64, null, 0, 64));
    }
}
