/*
 * Opens PersonerInfoActivity with the resume view's companies and educations fields as extras
 * under the keys activity.experience and activity.education. The receiving side must read them
 * with these same keys.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.content.Intent;
import android.view.View;

import com.pelrofen.camcard.cardinfo.activities.PersonerInfoActivity;

class ResumeEditClickListener implements View.OnClickListener {
    final CardPersonResumeView resumeView;

    ResumeEditClickListener(CardPersonResumeView resumeView) {
        this.resumeView = resumeView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(resumeView.context, PersonerInfoActivity.class);
        intent.putExtra("activity.experience", resumeView.companies);
        intent.putExtra("activity.education", resumeView.educations);
        resumeView.context.startActivity(intent);
    }
};
