package cn.norrovia.base.callback;

/**
 * The player's answer to the privacy dialog.
 */
public interface ConsentCallback {
    void onAccepted();

    void onRejected();
}
