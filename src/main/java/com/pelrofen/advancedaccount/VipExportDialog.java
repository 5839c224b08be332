/*
 * Shows a dialog offering a membership upgrade, sized to 80% of the owner activity's screen width.
 * Its two clickable views and its dismiss listener share a one-element boolean array, which lets
 * the dismiss listener tell whether the upgrade button closed the dialog.
 */
package com.pelrofen.advancedaccount;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.widget.Button;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;

public class VipExportDialog extends Dialog {
	private Button upgradeButton;
	private TextView moreText;
	/**
	 * Package-visible so the click listeners can open the upgrade page from this activity.
	 */
	Activity ownerActivity;
	private int width;
	
	public VipExportDialog(Activity activity) {
		super(activity, R.style.NoDialogTitle);
		this.ownerActivity = activity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_vip_export);
		this.upgradeButton = (Button) this.findViewById(R.id.btn_vip_export);
		this.moreText = (TextView) this.findViewById(R.id.tv_vip_export);
		// Starts true; only UpgradeClickListener sets it to false.
		boolean[] upgradeFlag = new boolean[]{true};
		this.upgradeButton.setOnClickListener(new UpgradeClickListener(this, upgradeFlag));
		this.moreText.setOnClickListener(new JoinMoreClickListener(this));
		this.setOnDismissListener(new AdvancedAccountDismissListener(this, upgradeFlag));
		Display display = this.ownerActivity.getWindowManager().getDefaultDisplay();
		this.getWindow().getAttributes();
		
		double screenWidth = display.getWidth();
		Double.isNaN(screenWidth);
		Double.isNaN(screenWidth);
		// Example: a display 1080 pixels wide gives 864, and the cast drops any fraction.
		this.width = (int) (screenWidth * 0.8D);
		// -2 is WRAP_CONTENT, so the height follows the content.
		this.getWindow().setLayout(this.width, -2);
		this.setCancelable(true);
	}
}
