/*
 * Result listener for the pre-operation dialog. Confirming loads the stored team's info and passes
 * the result to a PreOperationTeamCallback that holds this object. Cancelling does nothing.
 */
package com.pelrofen.camcard.main.activitys;

import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.teamwork.TeamUtils;

class PreOperationCallback implements PreOperationDialogFragment.ResultListener {

  final MainActivity activity;
  final String teamId;

  PreOperationCallback(MainActivity activity, String _teamId) {
    this.activity = activity;
    this.teamId = _teamId;
  }

  @Override
  public void onConfirm() {
    TeamUtils.loadTeamInfo(teamId, new PreOperationTeamCallback(this));
  }

  @Override
  public void onCancel() {
  }
}
