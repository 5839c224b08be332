/*
 * Runs a scanner session that starts from a scanned QR URL. onCreate loads the layout and the
 * beep, then connectScanner parses getScannerUrl, picks the QR type and sends a connect request
 * through ScannerAPI. The ScannerAPI callbacks only post messages 1000 to 1003 to handler, so each
 * reaction to the device runs later from the handler's queue. The Runnable tasks swap between the
 * connecting, connected, ready, scanning and finished screens. scanStatus, scannedCount and
 * qrcodeType are shared state that picks texts, images and back-press dialogs, while subclasses
 * supply the token, URL, connect parameters, callbacks and string conversion.
 */
package com.pelrofen.camcard.scanner;

import android.content.pm.ActivityInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;

import org.json.JSONException;

import androidx.appcompat.app.AlertDialog;

public abstract class ScannerActivity extends ActionBarActivity implements ScannerAPI.ScannerCallback {
	
	/**
	 * Set in connectScanner from the URL's version segment: "sc2" maps to SCANNER_QRCODE_SCANSNAP
	 * and "tsb" to SCANNER_QRCODE_TOSHIBA. It picks the ready-screen images in onCreate and
	 * startReadyAnim.
	 */
	protected enum SCANNER_QRCODE_TYPE
	{
		SCANNER_QRCODE_TOSHIBA,
		SCANNER_QRCODE_SCANSNAP		
	}
	
	/**
	 * The current phase of the session; onBackPressed builds its dialog from it, and showScanOver
	 * moves it to SCANNING_OVER.
	 */
	protected enum SCANING_STATUS
	{
		SCANNING_BEFORE,
	    SCANNING_ING,
	    SCANNING_OVER  // should disconnect		
	}	
	
	protected ScannerAPI scannerApi;
	
	//用来到达缩略图Finish状态的比率
	protected float scaleRatio = 1f;
	/**
	 * Height in pixels of the full-size card view. A value of 0 means layoutScanViews has not run
	 * yet, which the animate methods check before building their animations.
	 */
	protected float cardHeight = 0f;
	
	//记录已经扫描的图片张数
	protected int scannedCount = 0;
	protected int pendingCount = 0;		
	//返回的回调
	protected ScanCallbacks scanCallbacks = null;
	
	//初始页面
	protected View initLayout;
	protected View scanLayout;
	protected View uploadInfoLayout;	
	protected TextView statusText;	
	protected ImageView connectingImg;
	protected ImageView connectingUnchangedImg;
	/**
	 * Taken from connectingImg's background. It must be read again after every
	 * setBackgroundResource call, because the old reference is then no longer the view's
	 * background.
	 */
	protected AnimationDrawable connectingAnim;	
	protected FrameAnimationWrapper frameAnim;
	
	//准备页面
	protected View connectedLayout;
	protected ImageView leftImg;
	//真实的名片
	protected ImageView currentCardImg;
	//用作缩小的名片
	protected ImageView currentCardImg2;	
	protected ImageView phoneBkImg;	
	TextView uploadInfoMsg;
	//扫描页面
	protected Button disconnectButton;
	protected View scanningLayout;
	protected ImageView scanningLeftImg;
	protected ImageView scanningRightImg;
	protected ImageView scanningImg;
	protected AnimationDrawable scanningAnim;
	
	//扫描失败情况
	protected View errorLayout;
	protected ImageView errorImg;
	protected TextView errorText;	
	
	protected View normalLayout;
	
	
	//用于管理动画,当前图片，侧面图片
	protected AnimationSet cardAnimSet;
	protected AnimationSet bottomAnimSet;
	protected AnimationSet scanningLeftAnim;
	protected AnimationSet scanningRightAnim;	
	
	protected Bitmap cardBitmap;
	protected ScanOverTask frameTask;
	ConnectedTask connectedTask;
	ReadyAnimTask readyTask;
	protected int beepSoundId;
	protected SoundPool soundPool;
	protected int volume;
	protected DisplayMetrics displayMetrics;
	
	//scan计时
	protected boolean isScanRunning = false;
	protected long frameDuration = 0;
	protected boolean isCardReady = false;
	
	protected SCANNER_QRCODE_TYPE qrcodeType = SCANNER_QRCODE_TYPE.SCANNER_QRCODE_SCANSNAP;


	protected SCANING_STATUS scanStatus = SCANING_STATUS.SCANNING_BEFORE;
	
	protected Handler handler = new ScannerMessageHandler(this);

	/**
	 * Index 1 to 4 of the ready-animation resource currently shown; FrameAnimTask advances it and
	 * startReadyAnim resets it to 1.
	 */
	int frameIndex=1;

	
	/**
	 * Runs once the device has connected. It plays the beep once, shows the connected text and
	 * swaps the connecting images for connectedLayout. connectedLayout then slides left while
	 * leftImg fades out, both over 504 ms.
	 */
	class ConnectedTask implements Runnable{
		@Override
		public void run() {
			//导入设备已经连接上
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        soundPool.play(beepSoundId, volume, volume, 1, 0, 1.0f);
	        statusText.setText(R.string.c_has_connect_to_scanner);
	        statusText.setVisibility(View.VISIBLE);
			connectingAnim.stop();		
			connectingImg.setVisibility(View.GONE);
			connectingUnchangedImg.setVisibility(View.GONE);
			connectedLayout.setVisibility(View.VISIBLE);
			slideLeftView(connectedLayout);
			alphaView(leftImg);
		}
	}
	
	
	class ReadyAnimTask implements Runnable{
		@Override
		public void run() {
			startReadyAnim();
		}
	}	
	
	/**
	 * 扫描结束 回到准备页面
	 */
	protected class ScanOverTask implements Runnable{
		@Override
		public void run() {
			showScanOver();
		}
	}	
	
	/**
	 * 扫描结束页面
	 */
	protected void showScanOver(){
		// Both flags are cleared so the next card starts as not ready and not running. Every card
		// and frame animation is stopped before the ready animation restarts.
		isCardReady=false;
		isScanRunning=false;
		
		currentCardImg.clearAnimation();
		currentCardImg2.clearAnimation();
		if(frameAnim!=null)
			frameAnim.stop();

		statusText.setText(R.string.c_put_card_into_scanner_again);
		// The prompt text is set now but stays hidden until statusText is made visible again.
		statusText.setVisibility(View.INVISIBLE);
		startReadyAnim();
			
		scanningLayout.setVisibility(View.INVISIBLE);
		scanningLeftImg.clearAnimation();
		scanningAnim.stop();
		scanningRightImg.clearAnimation();
		
		initLayout.setVisibility(View.VISIBLE);
		scanLayout.setVisibility(View.INVISIBLE);
		// Html.fromHtml renders the markup in the formatted string, with scannedCount filled into
		// its placeholder.
		uploadInfoMsg.setText(Html.fromHtml(getString(R.string.c_has_already_upload_all, scannedCount)));		
		disconnectButton.setText(R.string.c_complete_and_disconnect_with_scanner);
		disconnectButton.setVisibility(View.VISIBLE);
		this.scanStatus = SCANING_STATUS.SCANNING_OVER;
	}
	
	/**
	 * 停止所有动画并隐藏扫描页面
	 */
	private void stopAnimations(){
		// Hides the connected and scanning screens and stops each view and frame animation. Unlike
		// onDestroy, it leaves the handler queue and soundPool alone.
		connectedLayout.setVisibility(View.GONE);
		connectedLayout.clearAnimation();
		leftImg.clearAnimation();
		currentCardImg.clearAnimation();
		currentCardImg2.clearAnimation();
		connectingAnim.stop();
		if(frameAnim!=null)
			frameAnim.stop();
		scanLayout.setVisibility(View.INVISIBLE);
		scanningLayout.setVisibility(View.INVISIBLE);
		scanningLeftImg.clearAnimation();
		scanningAnim.stop();
		scanningRightImg.clearAnimation();
	}
	
	
	/**
	 * 解析二维码地址并连接扫描仪
	 */
	public void connectScanner(){
		// Without a network no ScannerAPI is created, and onError(-2) posts message 1001 instead.
		if(ScannerUtils.isNetworkConnected(this)){
			scannerApi = new ScannerAPI(this, getAccessToken());
			String url = getScannerUrl();
			String supportVersion = null;
			String sid = null;
			int i = 0;
			// Finds the first segment equal to the host string; the next two segments are the
			// version and the sid. For example, segments [scheme, "", host, "sc2", "S1"] give i =
			// 2, supportVersion "sc2" and sid "S1".
			String[] tempStrings = url.split("/");
			for( ;i < tempStrings.length; i++){
				if(tempStrings[i].equals("www.camcard.com"))
					break;
			}
			// i != 0 rejects a URL that begins with the host. When the host is missing, i equals
			// the length, so the bounds check fails and both values stay null.
			if(i != 0 && tempStrings.length > i + 2){
				supportVersion = tempStrings[i + 1];
				sid = tempStrings[i + 2];
			}
			ScannerUtils.logInfo("ScannerActivity", "sid:" + sid + " supportversion:" + supportVersion);
			
			// A missing version, or any version other than "sc2" or "tsb", closes the activity
			// without connecting.
			if(supportVersion == null || (!supportVersion.equals("sc2") && !supportVersion.equals("tsb"))){
				finish();
				return ;
			}

			if(supportVersion.equals("sc2"))
				qrcodeType = SCANNER_QRCODE_TYPE.SCANNER_QRCODE_SCANSNAP;
			else if(supportVersion.equals("tsb"))
				qrcodeType = SCANNER_QRCODE_TYPE.SCANNER_QRCODE_TOSHIBA;
	
			// The subclass supplies the account data; if it returns null, no request is sent and
			// the activity closes after a toast.
			ScannerAPI.ConnectReq.ConnectParams connectParams = getConnectReqData();
			if(connectParams != null){
				scannerApi.sendConnectReq(sid, connectParams.cid, connectParams.uidMobile, connectParams.token, connectParams.syncApi, connectParams.account, connectParams.userName, connectParams.product);
				ScannerUtils.logInfo("ScannerActivity", "sid:" + sid + " cid:" + connectParams.cid + " uid_mobile:" + connectParams.uidMobile + " sync_api:" + connectParams.syncApi + " account:" + connectParams.account + " user_name:" + connectParams.userName + " product:" + connectParams.product);
			}else {
				Toast.makeText(this, "connectReqData is null!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else
			//show something about network disconnected
			onError(-2);
	}
	

	/**
	 * 扫描时左侧图片的动画
	 */
	 protected void animateScanningLeft() { 
		 // The set is built once, on the first call, from the sizes measured then. The image moves
		 // from one image width left of its place to (screen width - image width) / 2 while fading
		 // in over 1000 ms. For example, 1080 px and 200 px give -200 to 440.
		 if(scanningLeftAnim == null){
		 	float scannerWidth = displayMetrics.widthPixels;
		 	float right = (scannerWidth - scanningLeftImg.getWidth()) / 2;
		 	Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -scanningLeftImg.getWidth(), Animation.ABSOLUTE, right,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		 	Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);
		 	translateAnimation.setInterpolator(interpolator);
		 	translateAnimation.setDuration(1000);
		 	translateAnimation.setFillAfter(true);
		 	
		 	Animation alphaAnimation = new AlphaAnimation(0, 1);
		 	alphaAnimation.setInterpolator(interpolator);
		 	alphaAnimation.setDuration(1000);
		 	alphaAnimation.setFillAfter(true);
		 	
		 	AnimationSet set = new AnimationSet(false);
		 	set.addAnimation(translateAnimation);
		 	set.addAnimation(alphaAnimation);
		 	set.setFillAfter(true);
		 	
		 	scanningLeftAnim = set;
		 }
	 	scanningLeftImg.setVisibility(View.VISIBLE);
	 	scanningLeftImg.startAnimation(scanningLeftAnim);
	 	// Each call attaches a fresh ScanAnimationListener, which replaces the previous one on the
	 	// shared set.
	 	scanningLeftAnim.setAnimationListener(new ScanAnimationListener(this));				
	 }
	
	
	/**
	 * 扫描向右移动的图片动画
	 */
	 protected void animateScanningRight() { 
		 // Built once like the left set. The image moves right from its place by (screen width +
		 // image width) / 2 and fades out over 1000 ms; for example, 1080 px and 200 px give 640.
		 if(scanningRightAnim == null){
		 	float scannerWidth = displayMetrics.widthPixels;
		 	float right = (scannerWidth + scanningRightImg.getWidth()) / 2;
		 	//把图片移动到屏幕一半的位置 之后消失
		 	Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, right,Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		 	Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);
		 	translateAnimation.setInterpolator(interpolator);
		 	translateAnimation.setDuration(1000);
		 	translateAnimation.setFillAfter(true);
		 	
		 	Animation alphaAnimation = new AlphaAnimation(1, 0);
		 	alphaAnimation.setInterpolator(interpolator);
		 	alphaAnimation.setDuration(1000);
		 	alphaAnimation.setFillAfter(true);
		 	
		 	AnimationSet set = new AnimationSet(false);
		 	set.addAnimation(translateAnimation);
		 	set.addAnimation(alphaAnimation);
		 	set.setFillAfter(true);
		 	
		 	scanningRightAnim = set;
		 }
	 	scanningRightImg.setVisibility(View.VISIBLE);
	 	scanningRightImg.startAnimation(scanningRightAnim);
	 	scanningRightAnim.setAnimationListener(new HideAnimationListener(this));
	 	
	 }	
	
	 
	 /**
	  * Fades a view to transparent over 504 ms. Fill-after keeps it transparent until its
	  * animation is cleared, while its visibility stays unchanged.
	  */
	 public void alphaView(View view){
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
			alphaAnimation.setInterpolator(new LinearInterpolator());
			alphaAnimation.setDuration(504);
			alphaAnimation.setFillAfter(true);
			view.startAnimation(alphaAnimation);
		} 
	 
	 /**
	  * Shifts a view left by 23.6% of its own width over 504 ms and holds it there. It uses the
	  * same duration as alphaView so ConnectedTask can run both together.
	  */
	 public void slideLeftView(View view){
			TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.236f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
			translateAnimation.setInterpolator(new LinearInterpolator());
			translateAnimation.setDuration(504);
			translateAnimation.setFillAfter(true);
			view.startAnimation(translateAnimation);
		}
	
	@Override
	public void onBackPressed() {
		// Only the title and message depend on scanStatus. With SCANNING_BEFORE, a count of 0
		// gives the no-card message, and a count of 3 gives the disconnect message with 3 filled
		// in.
		SCANING_STATUS status = this.scanStatus;
		String title = getString(R.string.c_confirm_upload_background_title);
		String message = getString(R.string.c_confirm_upload_background_msg_no_card);
		if(status == SCANING_STATUS.SCANNING_BEFORE){
			title = getString(R.string.c_confirm_upload_background_title);
			int count = scannedCount;
			message = count <= 0 ? getString(R.string.c_confirm_upload_background_msg_no_card)
					: getString(R.string.c_has_disconnect_with_scanner_msg, count);
		}
		else if(status == SCANING_STATUS.SCANNING_ING){
			title = getString(R.string.c_confirm_back_to_cardholder_dlg_title);
			message = getString(R.string.c_confirm_back_to_cardholder_dlg_msg);
		}
		else if(status == SCANING_STATUS.SCANNING_OVER){
			title = getString(R.string.c_confirm_disconnect_title);
			message = getString(R.string.c_has_disconnect_with_scanner_msg, scannedCount);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// OK goes to ExitDialogClickListener and cancel to EmptyClickListener. Back press itself
		// does not close the activity, since super is not called.
		builder.setPositiveButton(R.string.scanner_button_ok, new ExitDialogClickListener(this));
		builder.setNegativeButton(R.string.scanner_cancle_button, new EmptyClickListener(this));
		builder.create().show();
	}
	
	/** Holds the screen in its present orientation while the scanner is connected and scanning. */
	final void gotoOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	/**
	 * Shows a dialog that back press cannot dismiss, so the user must press OK;
	 * DisconnectClickListener receives exitOnOk. Any exception from building or showing it is
	 * printed and dropped.
	 */
	final void showAlertDialog(String title, String message, boolean exitOnOk){
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.scanner_button_ok, new DisconnectClickListener(this, exitOnOk));
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 	 
	@Override
	public void onClose() {
		ScannerUtils.logInfo("ScannerActivity", "close");
		// Posts message 1003 with no payload; what closing does is left to the handler.
		handler.sendEmptyMessage(1003);
	}

	@Override
	public void onConnectAck(ScannerAPI.ConnectAck ack) {
		ScannerUtils.logInfo("ScannerActivity", "device-->" + ack.error);
		Message message = Message.obtain(handler, 1000, ack);
		handler.sendMessage(message);
	}

	@Override
	public void onError(int code) {
		ScannerUtils.logInfo("ScannerActivity", "error-->" + code);
		// The code is boxed into obj under message 1001; connectScanner sends -2 here when there
		// is no network.
		Message message = Message.obtain(handler, 1001, Integer.valueOf(code));
		handler.sendMessage(message);
	}

	@Override
	public void onMessage(ScannerAPI.CommonMsg msg) {
		// Logging serializes the message first. A JSONException there only skips the log line, and
		// the message is still posted as 1002.
		try {
			ScannerUtils.logInfo("ScannerActivity", "msg-->" + msg.toJSONObject().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message message = Message.obtain(handler, 1002, msg);
		handler.sendMessage(message);
	}

	protected abstract ScanCallbacks createScanCallbacks();
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//点亮屏幕
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		setContentView(R.layout.scanner_layout);
		
		// Plays one stream at a time on the media stream. The beep loads asynchronously and is
		// played later by ConnectedTask.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100); 
		beepSoundId = soundPool.load(this, R.raw.beep_connected, 1);
		// Runs before the views are looked up, so qrcodeType is already set when the right image
		// is chosen below. If it calls finish, onCreate still completes the view lookups.
		connectScanner();
		
		displayMetrics = getResources().getDisplayMetrics();
		
		initLayout = findViewById(R.id.scanner_init_layout);
		scanLayout = findViewById(R.id.scan_layout);
		uploadInfoLayout = findViewById(R.id.upload_info_layout);
		statusText = (TextView)findViewById(R.id.scanner_status_text);
		connectingImg = (ImageView) findViewById(R.id.connecting_img);
		connectingUnchangedImg = (ImageView) findViewById(R.id.connecting_unchanged_img);
		// The connecting image's background must be an AnimationDrawable. It starts at once so the
		// screen animates while the connect request is pending.
		connectingAnim = (AnimationDrawable) connectingImg.getBackground();
		connectingAnim.start();
		
		connectedLayout = findViewById(R.id.connected_to_ready_layout);
		leftImg = (ImageView) findViewById(R.id.left_img);
		
		//如果是toshiba的qrcode，应该统一右侧的图片
		if(qrcodeType == SCANNER_QRCODE_TYPE.SCANNER_QRCODE_TOSHIBA){
			ImageView connectedRightimg = (ImageView) findViewById(R.id.right_img);
			connectedRightimg.setImageResource(R.drawable.connected_to_ready_right_toshiba);
		}

		
		currentCardImg = (ImageView) findViewById(R.id.current_card_img);
		currentCardImg.bringToFront();
		currentCardImg2 = (ImageView) findViewById(R.id.current_card_img2);
		currentCardImg2.bringToFront();
		phoneBkImg = (ImageView) findViewById(R.id.phone_bk_img);
		uploadInfoMsg = (TextView) findViewById(R.id.upload_info_layout_msg);
		
		disconnectButton = (Button)findViewById(R.id.disconnect_scanner_btn);
		disconnectButton.bringToFront();
		disconnectButton.setOnClickListener(new BackClickListener(this));
		
		scanningLayout = findViewById(R.id.scanning_layout);
		scanningLeftImg = (ImageView) findViewById(R.id.scanning_left_img);
		scanningRightImg = (ImageView) findViewById(R.id.scanning_right_img);
		scanningImg = (ImageView) findViewById(R.id.scanning_img);
		scanningAnim = (AnimationDrawable) scanningImg.getBackground();
		// Total play time of the scanning frames in milliseconds, or 0 if the background is null.
		frameDuration = getTotalDuration(scanningAnim);
		
		errorLayout = findViewById(R.id.scanner_error_layout);
		errorImg = (ImageView) findViewById(R.id.scanner_error_img);
		errorText = (TextView) findViewById(R.id.scanner_error_text);
		normalLayout = findViewById(R.id.scanner_normal_layout);

		scanCallbacks = createScanCallbacks();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	/**
	 * Scales dp by the display density; for example, 60 dp at density 2.0 gives 120 px.
	 */
	protected float dpToPx(float dp, Context context){
		Resources r = context.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		    return px;
	}	

	
	/**
	 * Sizes both card views from the phone background width, which is 0 until layout has run. The
	 * main card is w - 60 dp wide and 6/9 of that tall, and the side card uses w - 120 dp. With w
	 * = 1000 px at density 2.0 the cards are 880 x 586 and 760 x 506, so scaleRatio = 760 / 880 ≈
	 * 0.864.
	 */
	private void layoutScanViews(){
		int w = phoneBkImg.getWidth();
		//当前卡片图
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) currentCardImg.getLayoutParams();
		params.height = (int) (((float)(w - dpToPx(60, this))) * 6f / 9f);
		params.width = (int) ((float)(w - dpToPx(60, this)));
		currentCardImg.setLayoutParams(params);
		cardHeight = params.height;
		//当前侧面卡片图
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) currentCardImg2.getLayoutParams();
		params2.height = (int) (((float)(w - dpToPx(120, this))) * 6f / 9f);
		params2.width = (int) ((float)(w - dpToPx(120, this)));
		currentCardImg2.setLayoutParams(params2);
		int cardHeight2 = params2.height;
		//用来到达缩略图Finish状态的比率
		scaleRatio = (float)(params2.width) / (float)(params.width);
	}

	public void animateCardFadeOut(){
		// Lays out the card views on first use, detected by cardHeight still being 0.
		if(cardHeight == 0f)
			layoutScanViews();
		if(bottomAnimSet == null){
			bottomAnimSet = (AnimationSet) AnimationUtils.loadAnimation(this,
	                R.anim.bottom_fade_out);			
		}
	    currentCardImg2.setVisibility(View.VISIBLE);
	    currentCardImg2.startAnimation(bottomAnimSet);	
	}	
	
	/**
	 * 获取当前的扫描图片
	 * @param bitmap
	 */
	public void animateCardIn(Bitmap bitmap){
		if(cardHeight == 0f)
			layoutScanViews();

		// The set is built once: the card drops from one card height above its place to toY while
		// shrinking to scaleRatio, both over 1000 ms. toY centers the card in the content height
		// minus 64 dp. For example, 1800 px of content at density 2.0 leaves 1672 px, and a 586 px
		// card gives toY = 543.
		if(cardAnimSet == null){
			float statusBar = dpToPx(72 - 8, this);
			//可视图片高度 
			float normalheight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight() - statusBar;
			float toY = (normalheight - cardHeight) / 2f;
		 	Animation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.ABSOLUTE, -cardHeight, Animation.ABSOLUTE, toY);
		 	Interpolator interpolator = AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator);
		 	translateAnimation.setInterpolator(interpolator);
		 	translateAnimation.setDuration(1000);
		 	translateAnimation.setFillAfter(true);
		 	// The scale pivots on the card's own horizontal center and the parent's vertical
		 	// center.
		 	Animation scaleAnimation = new ScaleAnimation(1.0f, scaleRatio, 1.0f, scaleRatio,Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_PARENT, .5f);
		 	scaleAnimation.setInterpolator(interpolator);
		 	scaleAnimation.setDuration(1000);
		 	translateAnimation.setFillAfter(true);
		 	AnimationSet set = new AnimationSet(false);
		 	set.addAnimation(translateAnimation);
		 	set.addAnimation(scaleAnimation);
		 	set.setFillAfter(true);		 	
		 	cardAnimSet = set;				
		}
		
		// Because the set is cached, the listener is replaced on every call so that it carries
		// this call's bitmap.
		cardAnimSet.setAnimationListener(new ThumbnailAnimationListener(this, bitmap));
		
	    currentCardImg.setVisibility(View.VISIBLE);
	    currentCardImg.startAnimation(cardAnimSet);	
	}
	
	@Override
	public void onDestroy() {
		// Drops every queued message and Runnable so that nothing posted earlier runs against the
		// views of a destroyed activity. It then stops all animations and releases the sound pool.
		handler.removeCallbacksAndMessages(null);
		connectedLayout.clearAnimation();
		leftImg.clearAnimation();
		currentCardImg.clearAnimation();
		currentCardImg2.clearAnimation();
		connectingAnim.stop();
		if(frameAnim!=null)
			frameAnim.stop();
		if(soundPool != null)
			soundPool.release();
		scanningLeftImg.clearAnimation();
		scanningAnim.stop();
		scanningRightImg.clearAnimation();
		super.onDestroy();
	}	
	
	protected abstract String convertString(String text);
	
	/**
	 * Switches from the connected screen to the ready-to-scan animation for the current
	 * qrcodeType. Each branch sets a new background and must read connectingAnim again from it.
	 */
	private void startReadyAnim(){
		
		connectingAnim.stop();
		connectedLayout.clearAnimation();
		leftImg.clearAnimation();
		
		connectedLayout.setVisibility(View.GONE);
		
		if(qrcodeType == SCANNER_QRCODE_TYPE.SCANNER_QRCODE_TOSHIBA){
			connectingUnchangedImg.setImageResource(R.drawable.readytoscan_00000_toshiba);
			connectingUnchangedImg.setVisibility(View.VISIBLE);

			connectingImg.setBackgroundResource(R.anim.ready_to_scan_frameanimation_second_half_toshiba);
			connectingImg.setVisibility(View.VISIBLE);
			connectingImg.bringToFront();
			connectingAnim = (AnimationDrawable) connectingImg.getBackground();
			connectingAnim.start();
		}
		else if(qrcodeType == SCANNER_QRCODE_TYPE.SCANNER_QRCODE_SCANSNAP){

			connectingUnchangedImg.setImageResource(R.drawable.readytoscan_00000);
			connectingUnchangedImg.setVisibility(View.VISIBLE);

			connectingImg.setBackgroundResource(R.anim.ready_to_scan_frameanimation_first_half);
			// Resets frameIndex, which FrameAnimTask advances, to 1. The new drawable is wrapped
			// in a ScannerFrameAnimation held in frameAnim, so that showScanOver, stopAnimations
			// and onDestroy can stop it.
			frameIndex=1;
			connectingImg.setVisibility(View.VISIBLE);
			connectingImg.bringToFront();
			connectingAnim = (AnimationDrawable) connectingImg.getBackground();
			frameAnim = new ScannerFrameAnimation(this, connectingAnim);
			frameAnim.start();
		}
	}
	
	/**
	 * 获取动画总时间
	 */
	protected long getTotalDuration(AnimationDrawable scanningAnim){
		// Sums each frame's duration in milliseconds; a null drawable gives 0, and three 100 ms
		// frames give 300.
		long totalDuration = 0;
		if(scanningAnim != null)
			for(int i = 0; i < scanningAnim.getNumberOfFrames(); i++)
				totalDuration += scanningAnim.getDuration(i);
		return totalDuration;
	}
	

	/**
	 * Subclasses supply the connect parameters, access token and scanner URL that connectScanner
	 * uses; a null from getConnectReqData ends the activity.
	 */
	protected abstract ScannerAPI.ConnectReq.ConnectParams getConnectReqData();
	protected abstract String getAccessToken();
	protected abstract String getScannerUrl();
	
	/**
	 * The same frame-duration sum as getTotalDuration, returned as an int.
	 */
	private int getAnimationDuration(AnimationDrawable ad){
    	int time = 0;
    	for(int i = 0; i < ad.getNumberOfFrames(); i++)
    		time += ad.getDuration(i);
    	return time;
	}
}
