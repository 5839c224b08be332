/*
 * Hides the soft keyboard for the given EditText's window when run.
 * PaymentManager.showKeyboardHide schedules it on a new Timer 300 ms later, so the call comes from
 * that Timer's thread.
 */
package pelrofen.com.payment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/** Timer task to hide keyboard input method. */
final class HideKeyboardTask extends TimerTask {

    final Context context;
    final EditText editText;

    HideKeyboardTask(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
