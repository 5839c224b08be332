/*
 * Requests the soft keyboard for the given EditText with SHOW_IMPLICIT when run.
 * PaymentManager.showKeyboard schedules it on a new Timer 300 ms later, so the call comes from
 * that Timer's thread.
 */
package pelrofen.com.payment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Timer task to pop up keyboard input method.
 */
final class ShowKeyboardTask extends TimerTask {

    final Context context;
    final EditText editText;

    ShowKeyboardTask(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

}
