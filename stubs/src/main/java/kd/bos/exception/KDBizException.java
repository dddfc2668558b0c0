package kd.bos.exception;

/**
 * Stand-in of the host platform's business exception.
 */
public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
