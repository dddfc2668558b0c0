package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in of the host platform's log factory, over java.util.logging.
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return getLog(clazz.getName());
    }

    public static Log getLog(String name) {
        Logger logger = Logger.getLogger(name);
        return new Log() {
            @Override
            public void info(String message) {
                logger.info(message);
            }

            @Override
            public void warn(String message, Object... args) {
                // Every {} turns into {0}, so all show the first argument, unlike the platform
                // log.
                logger.log(Level.WARNING, message.replace("{}", "{0}"), args);
            }

            @Override
            public void error(String message) {
                logger.severe(message);
            }
        };
    }
}
