package kd.bos.form;

/**
 * Stand-in of the host platform's form view; the calling form hands it in.
 */
public interface IFormView {

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void showMessage(String message, String detail, MessageTypes type);
}
