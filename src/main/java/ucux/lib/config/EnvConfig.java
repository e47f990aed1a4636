package ucux.lib.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings of the app's environments, read from env.properties on the class path.
 */
public class EnvConfig {
    private static final Properties PROPS = load();

    /** The quick-help page; empty hides its row on the Mine screen. */
    public static final String URL_QUICK_HELP = setting("url.quick_help");

    /**
     * The setting named key ("" when absent), with "{port}" replaced by the API port: the system
     * property api.port when set, else api.port of the file; the key api.port gives that port.
     */
    public static String setting(String key) {
        String port = System.getProperty("api.port", PROPS.getProperty("api.port", ""));
        return "api.port".equals(key) ? port : PROPS.getProperty(key, "").replace("{port}", port);
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = EnvConfig.class.getResourceAsStream("/env.properties")) {
            if (in != null) p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return p;
    }
}
