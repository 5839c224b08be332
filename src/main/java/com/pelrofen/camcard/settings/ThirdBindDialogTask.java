/*
 * Shows a dialog for a bind result that names an already bound account in third_bind_account. The
 * first message fills the had_binded_1 string with name, highlight and that account, and styles
 * the highlight. The second message turns the had_binded_3 text into a link that opens the report
 * log screen. The only button runs ThirdPartLogoutOkListener.
 */
package com.pelrofen.camcard.settings;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.thirdpartlogin.LinkClickSpan;
import com.pelrofen.tianshu.base.BindThirdResult;

class ThirdBindDialogTask implements Runnable
{
    final AccountBoxActivity activity;
    final BindThirdResult result;
    final String highlight;
    final String name;

    ThirdBindDialogTask(AccountBoxActivity activity, BindThirdResult result, String s, String s1)
    {
        this.activity = activity;
        this.result = result;
        highlight = s;
        name = s1;
    }

    @Override
    public void run()
    {
        String mail = result.third_bind_account;
        String msg = String.format(activity.getString(R.string.cc_third_had_binded_1), new Object[] {
            name, highlight, mail
        });
        String msg2 = activity.getString(R.string.cc_third_had_binded_2, new Object[] {
            activity.getString(R.string.cc_third_had_binded_3)
        });
        com.pelrofen.view.CustomUnbindAccountDialog.Builder builder = new com.pelrofen.view.CustomUnbindAccountDialog.Builder(activity.getHostActivity());
        LinkClickSpan span = new LinkClickSpan(Color.parseColor("#212121"));
        SpannableString spannableString = new SpannableString(msg);
        if(highlight != null)
        {
            // Only the first occurrence is styled. When highlight is absent, indexOf returns -1,
            // start stays negative and no span is set.
            int start = spannableString.toString().indexOf(highlight);
            int end = start + highlight.length();
            if(start >= 0 && end >= 0)
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage1(spannableString);
        LinkClickSpan linkClickSpan = new LinkClickSpan(new OpenReportLogListener(this),
                Color.parseColor("#1da9ff"));
        SpannableString spannableString2 = new SpannableString(msg2);
        // The link text is looked up again in the formatted message; for example, if it starts at
        // index 12 and has 8 characters, the span covers 12 to 20.
        int position2 = msg2.indexOf(activity.getString(R.string.cc_third_had_binded_3));
        int position3 = position2 + activity.getString(R.string.cc_third_had_binded_3).length();
        if(position2 >= 0 && position3 >= 0)
            spannableString2.setSpan(linkClickSpan, position2, position3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setMessage2(spannableString2);
        builder.setPositiveButton(activity.getString(R.string.ok), new ThirdPartLogoutOkListener(this));
        builder.create().show();
    }
}
