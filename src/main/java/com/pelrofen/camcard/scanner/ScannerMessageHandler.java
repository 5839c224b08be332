/*
 * Applies messages from the scanner connection to the scanner screen on this handler's thread,
 * choosing by msg.what. A connect reply (1000) shows the connecting layout or an error dialog. A
 * status message (1002) carries either a service event or a scan count. Codes 1001 and 1003 stop
 * all running animations, and 1001 also shows a disconnect dialog. Every branch reads and writes
 * the activity's views, animations, counters and flags, and posts or cancels its delayed tasks, so
 * a later event can cancel tasks that an earlier one started.
 */
package com.pelrofen.camcard.scanner;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.ImageLoader2;

import androidx.appcompat.app.AlertDialog;
import app.util.AppUtils;

class ScannerMessageHandler extends Handler {
    final ScannerActivity activity;

    ScannerMessageHandler(ScannerActivity scannerActivity) {
		this.activity = scannerActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes without a case fall to the default and are ignored.
		switch (msg.what) {
		case 1000:
			// msg.obj must be a ConnectAck for this code; any other type throws
			// ClassCastException.
			ScannerAPI.ConnectAck message = (ScannerAPI.ConnectAck) msg.obj;
			if (message.error == 0) { // no error
                activity.initLayout.setVisibility(LinearLayout.VISIBLE);
			} else {
				// Each known error hides the connecting layout, stops its animation and shows a
				// dialog. Non-zero codes other than 1 to 5 change nothing on screen.
				if (message.error == 1) { // protocol error
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.connectingAnim.stop();
                    activity.showAlertDialog(
                            activity.getString(R.string.c_scanner_error_title),
                            activity.getString(R.string.c_protocol_error_this_connect_is_send_before),true);
				} else if (message.error == 2) { // no this device
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.connectingAnim.stop();
                    activity.showAlertDialog(
                            activity.getString(R.string.c_scanner_error_title),
                            activity.getString(R.string.c_no_this_device),true);
				} else if (message.error == 3) { // scanner is used by another user
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.connectingAnim.stop();
                    // Code 3 uses its own title and puts the user name from the reply into the
                    // message.
                    activity.showAlertDialog(
                            activity.getString(R.string.c_scanner_is_using_right_now),
                            activity.getString(
                                        R.string.c_scanner_is_using_by_who,
                                        message.user_name), true);
				} else if (message.error == 4) { // cid not same
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.connectingAnim.stop();
                    activity.showAlertDialog(
                            activity.getString(R.string.c_scanner_error_title),
                            activity.getString(R.string.c_user_cid_is_not_equal_to_admin_cid), true);
				} else if (message.error == 5) {
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.connectingAnim.stop();
                    activity.showAlertDialog(
                            activity.getString(R.string.c_scanner_error_title),
                            activity.getString(R.string.c_corp_account_has_not_open_scanner), true);
				}
			}

			break;
		case 1002:
			// The inner switch reads the message as a concrete subtype by its type: 404 as
			// ServiceStatus and 403 as ScanStatus. Other types do nothing.
			ScannerAPI.CommonMsg retMsg = (ScannerAPI.CommonMsg) msg.obj;
			switch (retMsg.type) {
			case 404:
				ScannerAPI.ServiceStatus msg_service_status = (ScannerAPI.ServiceStatus) retMsg;
				// Events 1 and 8 replace the normal layout with the error layout; events 5 and 9
				// switch back.
				if (msg_service_status.event_type == 1) { // pc net disconnect
                    activity.normalLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.errorImg.setImageResource(R.drawable.ic_noconnection);
                    activity.errorText.setText(R.string.c_pc_net_disconnect);
                    activity.errorLayout.setVisibility(LinearLayout.VISIBLE);
				} else if (msg_service_status.event_type == 2) {
					// The timeout message includes the number of cards scanned so far.
					activity.showAlertDialog(
				            activity.getString(R.string.c_scanner_connected_timed_out),
                            activity.getString(
                                R.string.c_scanner_connected_timed_out_dlg_msg,
                                activity.scannedCount), true);
				} else if (msg_service_status.event_type == 3) { // scan cards
																// arrive limit
                    activity.scannerApi.sendDisconnect();
					// The disconnect request is sent before this dialog opens, not when it is
					// closed.
					activity.showAlertDialog(
					        activity.getString(R.string.c_cannot_scan_more_cards),
                            activity.getString(R.string.c_please_contact_admin_to_renewals), true);
				} else if (msg_service_status.event_type == 4) {
				} else if (msg_service_status.event_type == 5) {
                    // Event 4 is accepted and ignored. Event 5 restores the normal layout and
                    // replays the connecting animation with the connecting-to-connected frames.
                    activity.errorLayout.setVisibility(LinearLayout.GONE);
                    activity.normalLayout
							.setVisibility(LinearLayout.VISIBLE);
					activity.gotoOrientation();
                    activity.connectingImg
							.setBackgroundResource(R.anim.connecting_to_connected_frame_animation);
                    // The drawable is read again after setBackgroundResource so connectingAnim
                    // points to the new animation and not to the old one.
                    activity.connectingAnim = (AnimationDrawable) activity.connectingImg
							.getBackground();
                    activity.initLayout.setVisibility(LinearLayout.VISIBLE);
                    activity.connectingImg.setVisibility(LinearLayout.VISIBLE);
					// Only the two known QR code types set the still image; any other type keeps
					// whatever image the view already has.
					if (activity.qrcodeType == ScannerActivity.SCANNER_QRCODE_TYPE.SCANNER_QRCODE_TOSHIBA) {
                        activity.connectingUnchangedImg.setImageResource(R.drawable.connecting_00000_toshiba);
                    } else if(activity.qrcodeType == ScannerActivity.SCANNER_QRCODE_TYPE.SCANNER_QRCODE_SCANSNAP) {
                        activity.connectingUnchangedImg.setImageResource(R.drawable.connecting_00000);
                    }
                    activity.connectingUnchangedImg.setVisibility(LinearLayout.VISIBLE);
                    activity.connectingAnim.start();
                    activity.scanStatus = ScannerActivity.SCANING_STATUS.SCANNING_BEFORE;
					// Both follow-up tasks are timed from one pass of the new animation:
					// ConnectedTask at its end and ReadyAnimTask 504 ms later. Frames totalling
					// 1200 ms run them at 1200 and 1704 ms.
					int totalDurationTime = (int) activity.getTotalDuration(activity.connectingAnim);
                    // The tasks are kept on the activity so event 6 can cancel them with
                    // removeCallbacks.
                    activity.connectedTask = activity.new ConnectedTask();
                    activity.handler.postDelayed(activity.connectedTask, totalDurationTime);
                    activity.readyTask = activity.new ReadyAnimTask();
                    activity.handler.postDelayed(activity.readyTask, totalDurationTime + 504);
				} else if (msg_service_status.event_type == 6) { // pc scanner
																	// doing
					activity.gotoOrientation();
                    // Event 6 marks the card ready, so ScanThumbnailCallback ignores late
                    // thumbnails. It also cancels the scan-over, connected and ready tasks before
                    // they can change the screen.
                    activity.isScanRunning = false;
                    activity.isCardReady = true;
                    activity.scanLayout.setVisibility(LinearLayout.INVISIBLE);
                    activity.handler.removeCallbacks(activity.frameTask);
                    activity.handler.removeCallbacks(activity.connectedTask);
                    activity.handler.removeCallbacks(activity.readyTask);
                    activity.initLayout.setVisibility(LinearLayout.VISIBLE);
                    activity.statusText.setText(R.string.c_scanner_scanning);
                    activity.statusText.setVisibility(LinearLayout.VISIBLE);
                    activity.connectedLayout.clearAnimation();
                    activity.leftImg.clearAnimation();
                    // frameAnim may not exist yet, so it is checked for null; connectingAnim is
                    // stopped directly.
                    activity.connectingAnim.stop();
					if (activity.frameAnim != null) {
                        activity.frameAnim.stop();
					}
                    // The connecting views are removed from the layout with GONE, and the scanning
                    // views below are reset to their starting visibility.
                    activity.connectedLayout.setVisibility(View.GONE);
                    activity.connectingImg.setVisibility(View.GONE);
                    activity.connectingUnchangedImg.setVisibility(View.GONE);

                    activity.scanningLayout.setVisibility(LinearLayout.VISIBLE);
                    activity.scanningRightImg.setVisibility(LinearLayout.INVISIBLE);
                    activity.scanningRightImg.clearAnimation();

                    activity.scanningImg.setVisibility(LinearLayout.INVISIBLE);
                    activity.scanningAnim.stop();

                    activity.disconnectButton.setVisibility(View.GONE);
                    activity.uploadInfoLayout.setVisibility(LinearLayout.INVISIBLE);
                    // Called last, once every other view is in its scanning state.
                    activity.animateScanningLeft();
				} else if (msg_service_status.event_type == 7) {
                    // With no cards scanned, the message repeats the title text; otherwise it
                    // reports the count.
                    activity.showAlertDialog(
                            activity.getString(R.string.c_has_disconnect_with_scanner_msg_2),
                            activity.scannedCount > 0 ? activity.getString(R.string.c_has_disconnect_with_scanner_msg, activity.scannedCount) : activity.getString(R.string.c_has_disconnect_with_scanner_msg_2), true);
				} else if (msg_service_status.event_type == 8) {
                    activity.normalLayout.setVisibility(LinearLayout.INVISIBLE);
					if (activity.qrcodeType == ScannerActivity.SCANNER_QRCODE_TYPE.SCANNER_QRCODE_TOSHIBA) {
                        activity.errorImg.setImageResource(R.drawable.ic_scannerfault_toshiba);
                    } else if(activity.qrcodeType == ScannerActivity.SCANNER_QRCODE_TYPE.SCANNER_QRCODE_SCANSNAP) {
                        activity.errorImg.setImageResource(R.drawable.ic_scannerfault);
                    }
                    activity.errorText.setText(R.string.c_scanner_has_self_error);
                    activity.errorLayout.setVisibility(LinearLayout.VISIBLE);
				} else if (msg_service_status.event_type == 9) {
                    activity.errorLayout.setVisibility(LinearLayout.GONE);
                    activity.normalLayout.setVisibility(LinearLayout.VISIBLE);
				} else if (msg_service_status.event_type == 11) {
					// Any exception while building or showing this dialog is printed and otherwise
					// ignored.
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle(R.string.c_put_error_tips);
						builder.setMessage(R.string.c_put_error_message);
						builder.setCancelable(false);
						// A null listener means OK only closes the dialog.
						builder.setPositiveButton(R.string.scanner_button_ok, null);
						builder.create().show();
					} catch (Exception e) {
						e.printStackTrace();
					}
                }

				break;
			case 403: {
				ScannerAPI.ScanStatus msgScanStatus = (ScannerAPI.ScanStatus) retMsg;
                // A changed scanned count means a new card. Clearing both flags and cancelling the
                // pending scan-over task makes the next thumbnail count as the first of a new run.
                if (activity.scannedCount != msgScanStatus.scaned_num) {
                    activity.isScanRunning = false;
                    activity.isCardReady = false;
                    activity.handler.removeCallbacks(activity.frameTask);
                    activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
                }
                activity.scannedCount = msgScanStatus.scaned_num;
                activity.pendingCount = msgScanStatus.upload_num;
                ScannerUtils.logInfo("ScannerActivity",
                                     AppUtils.newBuilderOf("scaned_num:")
                                     .append(msgScanStatus.scaned_num)
                                     .append(" upload_num:")
                                     .append(msgScanStatus.upload_num)
                                     .toString());
                // For 6 scanned and 4 uploaded this is 2, so the callback keeps the run going;
                // only 0 ends it.
                final int frameIndex = msgScanStatus.scaned_num - msgScanStatus.upload_num;
                // fromHtml renders markup in the formatted string, which gets the pending count
                // (upload_num) and then the scanned count.
                activity.uploadInfoMsg.setText(Html.fromHtml(activity.getString(R.string.c_cards_uploaded,
                            activity.pendingCount, activity.scannedCount)));
                activity.uploadInfoLayout.setVisibility(LinearLayout.VISIBLE);
                // scanCallbacks must be an ImageLoader2 for the cast below. The listener receives
                // the loaded bitmap for currentCardImg.
                String url = activity.convertString(((ScannerAPI.ScanStatus) retMsg).thumbnail_url);
				ScanThumbnailCallback onScanListener = new ScanThumbnailCallback(ScannerMessageHandler.this, frameIndex);

                ((ImageLoader2) activity.scanCallbacks).loadImage(url, null, activity.currentCardImg, false, 0, 0, true, onScanListener);
			}
				break;
			}

			break;
		case 1003:
            // Code 1003 stops every animation and hides the scan and scanning layouts without a
            // dialog; unlike 1001 it leaves initLayout unchanged.
            activity.connectedLayout.clearAnimation();
            activity.leftImg.clearAnimation();
            activity.currentCardImg.clearAnimation();
            activity.currentCardImg2.clearAnimation();
            activity.connectingAnim.stop();
			if (activity.frameAnim != null) {
                activity.frameAnim.stop();
			}

            activity.scanLayout.setVisibility(LinearLayout.INVISIBLE);

            activity.scanningLayout.setVisibility(LinearLayout.INVISIBLE);
            activity.scanningLeftImg.clearAnimation();
            activity.scanningAnim.stop();
            activity.scanningRightImg.clearAnimation();
			break;
		case 1001:
			// msg.obj must be an Integer here; a null value throws when unboxed.
			int error_code = (Integer) msg.obj;
            activity.initLayout.setVisibility(LinearLayout.INVISIBLE);
            activity.connectedLayout.clearAnimation();
            activity.leftImg.clearAnimation();
            activity.currentCardImg.clearAnimation();
            activity.currentCardImg2.clearAnimation();
            activity.connectingAnim.stop();
			if (activity.frameAnim != null) {
                activity.frameAnim.stop();
			}

            activity.scanLayout.setVisibility(LinearLayout.INVISIBLE);

            activity.scanningLayout.setVisibility(LinearLayout.INVISIBLE);
            activity.scanningLeftImg.clearAnimation();
            activity.scanningAnim.stop();
            activity.scanningRightImg.clearAnimation();

            // Error code -2 selects the web page error text. Any other code reports the disconnect
            // and gives the scanned count when it is above 0.
            activity.showAlertDialog(activity.getString(R.string.c_scanner_error_title),
                    error_code == -2 ? activity.getString(R.string.c_web_page_eror)
                            : activity.scannedCount > 0
                                    ? activity.getString(R.string.c_has_disconnect_with_scanner_msg, activity.scannedCount)
                                    : activity.getString(R.string.c_has_disconnect_with_scanner_msg_2),
                    true);
			break;
		default:
			break;
		}
	}

}
