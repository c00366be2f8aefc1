/*
 * An EditText that consumes the Back key before the input method sees it, so Back does not close
 * the soft keyboard while this field has focus. An optional listener is told when Back is
 * released.
 */
package it.called.android.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class KeyBoardAlwaysVisibleEditText extends EditText {

    /**
     * Callback for a Back press made while this field is handling keys.
     */
    public interface KeyboardBackListener {
        void onKeyboardBackEvent();
    }

    /**
     * May be null, and Back is still consumed then, just without any notification.
     */
    private KeyboardBackListener mListener;

    public KeyBoardAlwaysVisibleEditText(Context context) {
        super(context);
    }

    public KeyBoardAlwaysVisibleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardAlwaysVisibleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public KeyBoardAlwaysVisibleEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        boolean handled;
        // Both the down and the up event of one press reach here; the listener is told on the up
        // event only, once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mListener != null && event.getAction() == KeyEvent.ACTION_UP) {
                mListener.onKeyboardBackEvent();
            }
            // Returning true for both the down and the up event keeps the input method from ever
            // receiving Back.
            handled = true;
        } else {
            // Keys other than Back take the normal pre-IME path.
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    public void setKeyboardBackListener(KeyboardBackListener listener) {
        mListener = listener;
    }
}
