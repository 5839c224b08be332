/*
 * Timer task scheduled by PaymentUtils 300 ms ahead that asks the input method service to show the
 * keyboard for the stored field.
 */
package pelrofen.com.payment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.TimerTask;

final class ShowSoftInputTask extends TimerTask
{

	final Context context;
	final EditText editText;

	ShowSoftInputTask(Context context1, EditText edittext)
	{
		context = context1;
		editText = edittext;
	}

	@Override
	public void run()
	{
		((InputMethodManager) context.getSystemService("input_method")).showSoftInput(editText, 1);
	}
}
