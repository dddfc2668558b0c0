package kd.bos.form;

/**
 * Stand-in of the host platform's message box kinds.
 */
public enum MessageTypes {
    /**
     * Only Default exists here; the platform enum holds more message box kinds.
     */
    Default
}
