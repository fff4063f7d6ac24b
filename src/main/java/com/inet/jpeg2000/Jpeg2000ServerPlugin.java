/*
 * Loads the OpenJPEG native library in the background and registers JPEG 2000 ImageIO reader and
 * writer providers. The constructor or init schedules loadLibraries on the common fork-join pool,
 * and the static started flag keeps the constructor from scheduling a second load. loadLibraries
 * copies the platform's native files from the plugin archive into the manager's temp directory,
 * adds that directory to the jnr-ffi search path, registers the providers and checks them by
 * decoding a bundled test image. Failures are logged and passed to setPluginLoadError instead of
 * being thrown.
 */
package com.inet.jpeg2000;

import com.inet.config.ConfigKey;
import com.inet.lib.core.OS;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;

import de.digitalcollections.openjpeg.OpenJpeg;
import de.digitalcollections.openjpeg.imageio.OpenJp2ImageReaderSpi;
import de.digitalcollections.openjpeg.imageio.OpenJp2ImageWriterSpi;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;

/**
 * Plugin for server.
 */
@PluginInfo(group = "system", id = "jpeg2000", version = "25.4.227", icon = "com/inet/jpeg2000/structure/jpeg2000_48.png",
        internal="imageio-openjpeg.jar;jnr-ffi.jar;jffi.jar;jffi-native.jar;asm.jar", flags="designer")
public class Jpeg2000ServerPlugin implements ServerPlugin {

    /**
     * is the loading of the libraries started?
     */
    private static boolean started;

    /**
     * Create a new instance.
     */
    public Jpeg2000ServerPlugin() {
        IIORegistry.getDefaultInstance();
        // Nothing is scheduled when a load has already started or when the system property
        // inetuninstall is "true".
        if (started || "true".equals(System.getProperty("inetuninstall"))) {
            return;
        }
        // A missing entry (null) counts as active, so only an explicit false activation value
        // stops the load.
        Boolean isActive = ((Map<String, Boolean>)ConfigKey.PLUGINS_ACTIVATED.getCurrent()).get("jpeg2000");
        if (isActive != null && !Boolean.TRUE.equals(isActive)) {
            return;
        }
        // The flag is set on the calling thread before the task is queued. init schedules a load
        // only while this flag is still false, which is the case when the constructor returned
        // early.
        started = true;
        ServerPluginManager serverPluginManager = ServerPluginManager.getInstance();
        // Load the libraries in the background
        ForkJoinPool.commonPool().execute(() -> AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
            // The work runs inside doPrivileged, so permission checks for file, property and
            // library access stop at this code's frame rather than at the pool thread's callers.
            loadLibraries(serverPluginManager);
            return null;
        }));
    }

    @Override
    public void registerExtension(ServerPluginManager spm) {
    }

    @Override
    public void init(ServerPluginManager spm) {
        // A load scheduled by the constructor is not repeated here.
        if (started) {
            return;
        }

        // Load the libraries in the background
        ForkJoinPool.commonPool().execute(() -> AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
            loadLibraries(spm);
            return null;
        }));
    }

    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input used")
    private void loadLibraries(ServerPluginManager manager) {
        // The temp directory is both where native files are extracted and, by default, the
        // directory added to the library search path.
        File outputPath = manager.getTempDir();
        String osPath = outputPath.getAbsolutePath();

        String os = null;
        String macErrorMessage = null;
        if (OS.isWindows()) {
            os = "windows";
        } else if (OS.isMac()) {
            // On Apple Silicon no bundled binary is extracted because os stays null. The search
            // path is set to common local library directories, and macErrorMessage is kept as a
            // hint for a later link failure.
            if ("aarch64".equals(System.getProperty("os.arch"))) {
                osPath = "/opt/local/lib:/opt/homebrew/lib:/usr/local/lib";
                macErrorMessage = "Library libopenjp2.dylib was not loaded. Try to install it with: brew install openjpeg";
            } else {
                os = "macos";
            }
        } else if (OS.isMuslLibrary()) {
            os = "musl";
        } else {
            os = "linux";
        }
        if (os != null) {
            try (ArchiveFile archiveFile = manager.getPluginDescription("jpeg2000").getLocation().createArchiveFile()) {
                // An entry named "openjpeg/linux/x.so" matches the prefix "openjpeg/linux/" and is
                // written as temp/x.so.
                String searchPath = "openjpeg/" + os + "/";
                ZipEntry entry;
                while ((entry = archiveFile.getNextEntry()) != null) {
                    String name = entry.getName();
                    if (name.startsWith(searchPath) && !entry.isDirectory()) {
                        InputStream in = archiveFile.getInputStream(entry);
                        File out = new File(outputPath, name.substring(searchPath.length()));
                        // An existing file is left as it is, so later starts reuse files from an
                        // earlier extraction.
                        if (out.exists()) {
                            // already extracted
                            continue;
                        }
                        try (OutputStream fos = new FileOutputStream(out)) {
                            IOFunctions.copyData(in, fos);
                        }
                    }
                }
            } catch (Throwable e) {
                // An extraction failure returns here, before any provider is registered.
                LogManager.getApplicationLogger().error("Unable to load Jpeg2000 native library. Jpeg2000 images will not be displayed.", e);
                manager.setPluginLoadError("jpeg2000", e);
                return;
            }
        }
        try {
            System.setProperty("jffi.unsafe.disabled", "true");
            // osPath is appended after any existing value. With no previous value, "" plus the
            // separator plus "/tmp/p" gives ":/tmp/p" on Unix.
            System.setProperty("jnr.ffi.library.path", System.getProperty("jnr.ffi.library.path", "") + File.pathSeparator + osPath);
            // Constructing OpenJpeg binds the native library now, so a missing or unloadable
            // library fails inside this try and not on the first image read.
            new OpenJpeg();
            IIORegistry defaultInstance = IIORegistry.getDefaultInstance();
            OpenJp2ImageReaderSpi spi = new OpenJp2ImageReaderSpi();
            defaultInstance.registerServiceProvider(spi);
            defaultInstance.registerServiceProvider(new OpenJp2ImageWriterSpi());

            // verify that a test image can be read
            try (InputStream resourceAsStream = getClass().getResourceAsStream("verification.jp2")) {
                BufferedImage bufferedImage = ImageIO.read(resourceAsStream);
                // ImageIO.read returns null when no registered reader accepts the stream.
                if (bufferedImage == null) {
                    try (InputStream is = getClass().getResourceAsStream("verification.jp2")) {
                        // The first stream has already been consumed, so this uses a fresh one. It
                        // reads directly through the OpenJPEG provider and logs the result for
                        // diagnosis, and the next line throws in either case.
                        ImageReader reader = spi.createReaderInstance();
                        ImageReadParam param = reader.getDefaultReadParam();
                        reader.setInput(ImageIO.createImageInputStream(is));
                        BufferedImage bi = reader.read(0, param);
                        LogManager.getApplicationLogger().error("Image: " + bi);
                    }
                    throw new IOException("OpenJpeg library not initalized correctly, Jpeg2000 images will not be displayed.");
                }
            }
        } catch (Throwable e) {
            Logger logger = LogManager.getApplicationLogger();
            logger.error("Unable to load Jpeg2000 Java library. Jpeg2000 images will not be displayed.\n    Java VM:\t" + System.getProperty("java.vm.name")
                    + "\n    OS:\t" + System.getProperty("os.name"), e);
            // On Apple Silicon, a link error is replaced by the install hint before it is reported
            // as the plugin's load error.
            if (macErrorMessage != null && e instanceof UnsatisfiedLinkError) {
                logger.error(macErrorMessage);
                e = new UnsatisfiedLinkError(macErrorMessage);
            }
            manager.setPluginLoadError("jpeg2000", e);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void restart() {
    }

}
