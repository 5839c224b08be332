/*
 * Dialog button handler that builds an ECardCompanyInfo from the company edit activity's saved
 * fields and runs its SaveCompanyTask with 3.
 */
package com.pelrofen.camcard.mycard.activities;

import android.content.DialogInterface;

import com.pelrofen.camcard.data.ECardCompanyInfo;

final class SaveCompanyListener implements DialogInterface.OnClickListener {
	
	final EditCardCompanyActivity activity;
	
	SaveCompanyListener(EditCardCompanyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		ECardCompanyInfo comObjJson = new ECardCompanyInfo(activity.uniqueId, activity.companyId, activity.savedCompany, activity.savedDepartment, activity.savedTitle, activity.description, activity.active, activity.savedEmployedDate, activity.savedDepartureDate);
		// activity.new is required because SaveCompanyTask is an inner class bound to that
		// activity instance.
		EditCardCompanyActivity.SaveCompanyTask saveTask = activity.new SaveCompanyTask(activity, 3, comObjJson);
		saveTask.execute(new String[0]);
	}
}
