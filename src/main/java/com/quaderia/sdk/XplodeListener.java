/*
 * Callback contract between SDK and host: one question, onPromotionPresent, whose answer decides
 * display, and five notifications about promotion outcomes by placement and about initialization.
 */
package com.quaderia.sdk;

/**
 * Implemented by the host app and registered through SdkManager.addListener. Every callback runs
 * on the UI thread.
 */
public interface XplodeListener {
    /**
     * Asked before a promotion is shown; returning false stops it.
     */
    boolean onPromotionPresent(String placement);

    void onPromotionClosed(String placement);

    void onPromotionPresentCancelled(String placement);

    void onPromotionPresentFailed(String placement);

    void onSDKInitialized();

    void onSDKInitializationFailed();
}
