/*
 * Builds a dialog from the dialog_custom_unbind_account layout. The dialog can hold a title, an
 * account line, a main message, two extra messages and up to two buttons. Callers chain Builder
 * setters and then call create(), which reads the stored values to fill the inflated views. Each
 * text part that is set is made visible and link-clickable, and a button with no text is hidden. A
 * click on a shown button calls the stored listener with the dialog and
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
package com.pelrofen.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

/**
 * Adds nothing to Dialog; Builder.create() supplies all of its content.
 */
public class CustomUnbindAccountDialog extends Dialog {

	public CustomUnbindAccountDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private CharSequence message;
		private CharSequence message1;
		private CharSequence message2;
		private String positiveText;
		private String negativeText;
		private View contentView;
		private CharSequence title;
		private CharSequence account;

		/**
		 * create() checks these for null, but the click handlers read the fields again at click
		 * time. A later setPositiveButton or setNegativeButton therefore changes which listener an
		 * already created dialog calls.
		 */
		OnClickListener positiveListener;
		OnClickListener negativeListener;

		/**
		 * When true, create() paints the account text in semi-opaque black; it has no effect when
		 * no account is set.
		 */
		private boolean accountTextDark;

		/**
		 * The context is used both to inflate the layout and to construct the dialog.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the first extra Dialog message
		 * 
		 * @param message1
		 * @return
		 */
		public Builder setMessage1(CharSequence message1) {
			this.message1 = message1;
			return this;
		}

		public Builder setMessage2(CharSequence message2) {
			this.message2 = message2;
			return this;
		}

		/**
		 * Set the Dialog title
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		/**
		 * When set, takes precedence over contentView for the account area.
		 */
		public Builder setAccount(CharSequence account) {
			this.account = account;
			return this;
		}

		/**
		 * Set the Dialog message
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/**
		 * Null text hides the negative button. Text with a null listener shows the button, but no
		 * click handler is installed.
		 */
		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		/**
		 * Each call builds a new dialog and layout from the builder's current state, so one
		 * builder can produce several dialogs.
		 */
		public CustomUnbindAccountDialog create() {
			// The layout is inflated with no parent. Its size is then given explicitly: full width
			// and wrapped height.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog
			final CustomUnbindAccountDialog dialog = new CustomUnbindAccountDialog(
					context);
			View layout = inflater.inflate(
					R.layout.dialog_custom_unbind_account, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			// set the title
			if (title != null) {
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_title))
						.setVisibility(View.VISIBLE);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_title))
						.setText(title);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_title))
						.setMovementMethod(LinkMovementMethod.getInstance());
			}
			// set the confirm button
			if (positiveText != null) {
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_positive_btn))
						.setText(positiveText);
				// Without a listener, a click on the shown button does nothing in this code, not
				// even dismissing the dialog.
				if (positiveListener != null) {
					((TextView) layout
							.findViewById(R.id.custom_unbind_account_positive_btn))
							.setOnClickListener(new View.OnClickListener() {
								// The dialog itself is passed as the DialogInterface, so the
								// listener can dismiss or cancel it; this handler never closes it.
								public void onClick(View v) {
									positiveListener
											.onClick(dialog,
													DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.custom_unbind_account_positive_btn)
						.setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeText != null) {
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_negative_btn))
						.setText(negativeText);
				if (negativeListener != null) {
					((TextView) layout
							.findViewById(R.id.custom_unbind_account_dialog_negative_btn))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeListener
											.onClick(dialog,
													DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(
						R.id.custom_unbind_account_dialog_negative_btn)
						.setVisibility(View.GONE);
			}
			// set the account
			if (account != null) {
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_account))
						.setVisibility(View.VISIBLE);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_account))
						.setText(account);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_account))
						.setMovementMethod(LinkMovementMethod.getInstance());
				
				// Applied only inside the account branch, after the text is set.
				if(accountTextDark){
					((TextView) layout.findViewById(R.id.custom_unbind_account_dialog_account)).setTextColor(Color.parseColor("#dd000000"));
				}
				
			} else if (contentView != null) {
				// if no account set
				// add the contentView to the dialog body
				((LinearLayout) layout
						.findViewById(R.id.custom_unbind_account_dialog_account))
						.removeAllViews();
				((LinearLayout) layout
						.findViewById(R.id.custom_unbind_account_dialog_account))
						.addView(contentView, new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			}
			// set the content message
			if (message != null) {
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_message))
						.setVisibility(View.VISIBLE);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_message))
						.setText(message);
				((TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_message))
						.setMovementMethod(LinkMovementMethod.getInstance());
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout
						.findViewById(R.id.custom_unbind_account_dialog_message))
						.removeAllViews();
				((LinearLayout) layout
						.findViewById(R.id.custom_unbind_account_dialog_message))
						.addView(contentView, new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.FILL_PARENT));
			}
			// The extra messages have no contentView fallback. When a message is null, its view
			// keeps whatever visibility the layout gives it.
			if (message1 != null) {
				TextView message1View = (TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_message1);
				message1View.setVisibility(View.VISIBLE);
				message1View.setMovementMethod(LinkMovementMethod.getInstance());
				message1View.setText(message1);
			}
			if (message2 != null) {
				TextView message2View = (TextView) layout
						.findViewById(R.id.custom_unbind_account_dialog_message2);
				message2View.setVisibility(View.VISIBLE);
				message2View.setMovementMethod(LinkMovementMethod.getInstance());
				message2View.setText(message2);
			}
			dialog.setContentView(layout);
			// Cancelable, so the back key closes the dialog without calling either button
			// listener.
			dialog.setCancelable(true);
			return dialog;
		}
	}
}
