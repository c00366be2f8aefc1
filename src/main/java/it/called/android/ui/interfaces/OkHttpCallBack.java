/*
 * Callback contract that reports success or error, with no arguments.
 */
package it.called.android.ui.interfaces;

public interface OkHttpCallBack {
    void onSuccess();

    void onError();
}
