package kd.bos.logging;

/**
 * Stand-in of the host platform's logger.
 */
public interface Log {

    void info(String message);

    void warn(String message, Object... args);

    void error(String message);
}
