/*
 * Builds and shows the merge dialog for a third-party bind result. The highlight text is styled
 * inside the message, and the dialog has a merge-now button and a don't-merge button. After
 * showing it, the task asks the activity to reload its third-party tokens. The task token is
 * copied from the result at construction, and both button listeners are given this task.
 */
package com.pelrofen.camcard.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.thirdpartlogin.LinkClickSpan;
import com.pelrofen.tianshu.base.BindThirdResult;

class MergeAccountDialogTask implements Runnable
{
    final AccountBoxActivity activity;
    final BindThirdResult result;
    final String name;
    final String highlight;
    final String taskToken;

    MergeAccountDialogTask(AccountBoxActivity activity, BindThirdResult result, String s, String s1)
    {
        this.activity = activity;
        this.result = result;
        this.name = s;
        this.highlight = s1;
        taskToken = result.task_token;
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void run()
    {
        com.pelrofen.view.CustomUnbindAccountDialog.Builder builder = new com.pelrofen.view.CustomUnbindAccountDialog.Builder(activity.getHostActivity());
        // The resource is filled with three arguments: name, then highlight, then name again.
        String msg = String.format(activity.getString(R.string.cc_third_binded_need_merge_description), new Object[] {
            name, highlight, name
        });
        LinkClickSpan span = new LinkClickSpan(Color.parseColor("#212121"));
        SpannableString spannableString = new SpannableString(msg);
        if(highlight != null)
        {
            // Only the first occurrence of highlight gets the span; for example, "ab" found at
            // index 10 spans 10 to 12. When highlight is absent, indexOf returns -1, start is
            // negative and no span is set.
            int start = spannableString.toString().indexOf(highlight);
            int end = start + highlight.length();
            if(start >= 0 && end >= 0)
                spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage1(spannableString);
        builder.setPositiveButton(activity.getString(R.string.cc_third_merge_now), new MergeConfirmDialogListener(this));
        builder.setNegativeButton(activity.getString(R.string.cc_third_dont_merge), new ThirdPartyDialogListener(this));
        builder.create().show();
        activity.loadThirdPartTokens();
    }
}
