package pelrofen.com.payment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

/**
 * Timer task that hides the keyboard for the field's window; HIDE_NOT_ALWAYS hides it only if the user did
 * not explicitly open it.
 */
final class HideSoftInputTask extends TimerTask
{

	final Context context;
	final EditText editText;

	HideSoftInputTask(Context context1, EditText edittext)
	{
		context = context1;
		editText = edittext;
	}

	@Override
	public void run()
	{
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
