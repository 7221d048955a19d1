package app.waitlist2;

/**
 * Told when the device configuration changes, so an open popup can lay itself out again.
 */
public interface ConfigListener {
    void onConfigurationChanged();
}
