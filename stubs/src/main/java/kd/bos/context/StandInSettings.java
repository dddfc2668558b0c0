package kd.bos.context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Stand-in of the host platform's parameter storage: every scm-params.properties on the classpath,
 * merged; a system property of the same name overrides.
 */
public final class StandInSettings {

    private static Properties settings;

    private StandInSettings() {
    }

    public static synchronized String get(String key) {
        if (settings == null) {
            settings = new Properties();
            try {
                Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("scm-params.properties");
                while (urls.hasMoreElements()) {
                    try (InputStream in = urls.nextElement().openStream()) {
                        settings.load(in);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty(key, settings.getProperty(key));
    }
}
