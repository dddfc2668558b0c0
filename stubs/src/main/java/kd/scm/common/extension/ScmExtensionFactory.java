package kd.scm.common.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the extension factory: implementations registered as
 * "&lt;interface&gt;.&lt;key&gt;=&lt;class&gt;" in every scm-extensions.properties on the classpath,
 * merged; one instance per registration. An unknown key throws.
 */
public class ScmExtensionFactory<T> {

    private static Properties registrations;
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    private final Class<T> clazz;

    private ScmExtensionFactory(Class<T> clazz) {
        this.clazz = clazz;
    }

    public static <T> ScmExtensionFactory<T> getExtensionFacotry(Class<T> clazz) {
        return new ScmExtensionFactory<>(clazz);
    }

    private static synchronized Properties registrations() throws IOException {
        if (registrations == null) {
            registrations = new Properties();
            Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources("scm-extensions.properties");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    registrations.load(in);
                }
            }
        }
        return registrations;
    }

    public T getExtension(String key) {
        try {
            String name = clazz.getName() + "." + key;
            String implName = registrations().getProperty(name);
            if (implName == null) {
                throw new IllegalArgumentException("no extension " + key + " of " + clazz.getName());
            }
            Object instance = INSTANCES.get(name);
            if (instance == null) {
                instance = Class.forName(implName.trim()).getDeclaredConstructor().newInstance();
                INSTANCES.put(name, instance);
            }
            return clazz.cast(instance);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
