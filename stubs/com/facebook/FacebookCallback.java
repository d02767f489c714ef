// Stand-in for the Facebook SDK's FacebookCallback; see CallbackManager.
package com.facebook;

/**
 * Has no onError, unlike the SDK's interface.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();
}
