// Example standing in for the report server: starts the plugin as the server does, then converts images.
import com.inet.jpeg2000.Jpeg2000ServerPlugin;
import com.inet.plugin.ServerPluginManager;

import java.io.File;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Usage: Convert IN OUT [IN OUT ...]; the writer is picked by the suffix of OUT.
 */
public class Convert {

    public static void main(String[] args) throws Exception {
        ServerPluginManager manager = ServerPluginManager.getInstance();
        Jpeg2000ServerPlugin plugin = new Jpeg2000ServerPlugin();
        plugin.registerExtension(manager);
        plugin.init(manager);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        if (manager.getPluginLoadError("jpeg2000") != null) {
            System.exit(1);
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            File out = new File(args[i + 1]);
            String suffix = out.getName().substring(out.getName().lastIndexOf('.') + 1);
            String format = ImageIO.getImageWritersBySuffix(suffix).next().getOriginatingProvider().getFormatNames()[0];
            boolean written = ImageIO.write(ImageIO.read(new File(args[i])), format, out);
            System.out.println(args[i] + (written ? " -> " : " can't be written as ") + out);
        }
    }
}
