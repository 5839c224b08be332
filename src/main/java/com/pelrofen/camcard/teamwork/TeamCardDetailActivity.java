/*
 * Activity that shows the details of a single team card and lets the user mail, call or save that
 * contact. onCreate reads the team and vcf ids from the intent, finishes when either is empty, and
 * asks TeamworkApi to load the card with this activity as callback. The callbacks do no view work
 * themselves: a loaded card is stored in cardInfoData, and both the load result and any error are
 * posted to the handler as messages. bindCardInfo fills the image, text views and icon tints from
 * a ContactInfo. The click handlers read cardInfoData and show a toast when it has no matching
 * data.
 */
package com.pelrofen.camcard.teamwork;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import app.base.util.intent.IntentHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.ContactItemAdapter;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.ContactInfo;
import com.pelrofen.camcard.teamwork.callback.TeamCardCallback;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.teamwork.TeamCardInfo;
import com.pelrofen.util.glide.RotateTransformation;
import com.pelrofen.vcard.TextUtils;

import java.util.ArrayList;

public class TeamCardDetailActivity extends ActionBarActivity implements View.OnClickListener, TeamCardCallback {

	private static final String TAG = TeamCardDetailActivity.class.getSimpleName();

	private ImageView cardPicView;
	private TextView cardNameView;
	private TextView cardObjectView;
	private TextView cardTitleView;
	private TextView cardCompanyView;
	private ImageView mailButton;
	private ImageView phoneButton;
	private ImageView saveContactButton;

	/**
	 * These values come from the TEAM_ID, TEAM_VCF_ID and TEAM_OBJECT extras; only the last is
	 * shown on screen, as the card's object label.
	 */
	private String teamId;
	private String teamObject;
	private String teamVcfId;

	/**
	 * Stays null until onTeamCardLoaded runs, which is why every click branch checks it before
	 * use.
	 */
	ContactInfo cardInfoData;

	/**
	 * The handler is built with this activity and receives the messages posted by onError and
	 * onTeamCardLoaded.
	 */
	private Handler handler = new CardDetailHandler(this);

	/**
	 * 征求用户同意打开系统默认电话
	 */
	private void callNumber(String number) {
		if (Util.isActivityFinishing(TeamCardDetailActivity.this)) {
			return;
		}
		// ACTION_DIAL only opens a dialer with the number filled in, so the user still confirms
		// the call there.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		IntentHelper.startWithChooser(TeamCardDetailActivity.this, R.string.whichApplication, i);
		IntentHelper.logAction("call number:", number, TAG);
	}

	private void setMailIconTint(boolean enable) {
		if (Util.isActivityFinishing(TeamCardDetailActivity.this)) {
			return;
		}
		final int SDK_INT = Build.VERSION.SDK_INT;
		// mutate gives this button its own drawable state, so the tint does not change other
		// places that use the same icon resource.
		Drawable drawableMail = getResources().getDrawable(R.drawable.ic_salesforce_mail, null).mutate();
		drawableMail = DrawableCompat.wrap(drawableMail);
		if (enable) {
			DrawableCompat.setTint(drawableMail, getResources().getColor(R.color.color_1da9ff));
		} else {
			DrawableCompat.setTint(drawableMail, getResources().getColor(R.color.color_gray));
		}
		if (mailButton != null) {
			mailButton.setImageDrawable(drawableMail);
		}
	}

	private void setPhoneIconTint(boolean enable) {
		if (Util.isActivityFinishing(TeamCardDetailActivity.this)) {
			return;
		}
		final int SDK_INT = Build.VERSION.SDK_INT;
		Drawable drawablePhone = getResources().getDrawable(R.drawable.ic_salesforce_phone, null).mutate();
		drawablePhone = DrawableCompat.wrap(drawablePhone);
		if (enable) {
			DrawableCompat.setTint(drawablePhone, getResources().getColor(R.color.color_1da9ff));
		} else {
			DrawableCompat.setTint(drawablePhone, getResources().getColor(R.color.color_gray));
		}
		if (phoneButton != null) {
			phoneButton.setImageDrawable(drawablePhone);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Only the first email address is used. The toast below is reached when the card is not
		// loaded yet or has no emails, because the non-empty path returns early.
		if (viewId == R.id.btn_salesforce_mail) {
			if (Util.isActivityFinishing(this)) {
				return;
			}
			if (cardInfoData != null) {
				cardInfoData.getEmails();
				if (cardInfoData.getEmails().size() > 0) {
					ArrayList<EmailData> emailData = cardInfoData.getEmails();
					if (emailData.size() >= 1) {
						EmailData emailItem = emailData.get(0);
						String sendMail = emailItem.getValue();
						if (!Util.isActivityFinishing(TeamCardDetailActivity.this)) {
							Intent intent = new Intent(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("mailto:" + sendMail));
							IntentHelper.startWithChooser(TeamCardDetailActivity.this, R.string.card_category_sendmail_padding_str, intent);
							IntentHelper.logAction("call email:", sendMail, TAG);
						}
					}
					return;
				}
			}
			Util.showToast(this, R.string.cc_base_4_7_no_email_tips, true);
		} else if (viewId == R.id.btn_salesforce_phone) {
			if (Util.isActivityFinishing(this)) {
				return;
			}
			LogAgent.action("CCSalesforceCardDetail", "click_call",
					null);
			if (cardInfoData != null) {
				cardInfoData.getPhones();
				if (cardInfoData.getPhones().size() > 0) {
					final ArrayList<PhoneData> phoneData = cardInfoData.getPhones();
					// One number is dialed at once. With two or more, a list dialog built from
					// ContactItemAdapter is shown and the tapped entry is handed to
					// PhoneSelectListener.
					if (phoneData.size() == 1) {
						PhoneData phoneDatum = phoneData.get(0);
						String call = phoneDatum.getValue();
						callNumber(call);
					} else {
						AlertDialog.Builder ad =
								new AlertDialog.Builder(TeamCardDetailActivity.this);
						ContactItemAdapter cntlInfoAdapter = new ContactItemAdapter(
								TeamCardDetailActivity.this,
								R.layout.ll_card_contact_single_item, phoneData);
						ad.setAdapter(cntlInfoAdapter, new PhoneSelectListener(this, phoneData));
						AlertDialog dialog = ad.create();
						dialog.show();
					}
					return;
				}
			}
			Util.showToast(this, R.string.cc_base_4_7_no_phone_tips, true);
		} else if (viewId == R.id.btn_salesforce_save_contact) {
			if (Util.isActivityFinishing(this)) {
				return;
			}
			LogAgent.action("CCSalesforceCardDetail", "click_save_contact",
					null);
			// Before the card has loaded, this tap does nothing and shows no message.
			if (cardInfoData != null) {
				Util.saveToContacts(this, cardInfoData, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salesforce_card_detail);
		Intent intent = getIntent();
		if (intent != null) {
			teamId = intent.getStringExtra("TEAM_ID");
			teamVcfId = intent.getStringExtra("TEAM_VCF_ID");
			teamObject = intent.getStringExtra("TEAM_OBJECT");
			// The activity finishes only when the intent is present and either id is empty; the
			// object extra is optional.
			if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(teamVcfId)) {
				finish();
				return;
			}
		}

		cardPicView = findViewById(R.id.card_pic);
		cardNameView = findViewById(R.id.card_name);
		cardObjectView = findViewById(R.id.card_object);
		cardTitleView = findViewById(R.id.card_title);
		cardCompanyView = findViewById(R.id.card_company);
		mailButton = findViewById(R.id.btn_salesforce_mail);
		phoneButton = findViewById(R.id.btn_salesforce_phone);
		saveContactButton = findViewById(R.id.btn_salesforce_save_contact);
		mailButton.setOnClickListener(this);
		phoneButton.setOnClickListener(this);
		saveContactButton.setOnClickListener(this);
		// The load is started after all views and listeners are set, so a result that arrives
		// later finds them ready.
		TeamworkApi.loadTeamCard(teamId, teamVcfId, this);
	}

	@Override
	public void onError(int errorCode) {
		// The error code itself becomes the message's what value, and the handler decides how to
		// react to it.
		handler.sendEmptyMessage(errorCode);
	}

	private void bindCardInfo(ContactInfo cardInfoData) {
		if (cardInfoData != null) {
			CardImageData[] imageUrl = cardInfoData.getCardImages();
			boolean hasFront = false;
			if (imageUrl != null) {
				// 按 0、2、1 的顺序取第一张有效图片
				loop:
				for (int i = 0, size = imageUrl.length; i < size; i++) {
					// The slots are tried in the order 0, 2, 1 and then in plain order, and any
					// target past the array end falls back to i. With two images, i=1 maps to 2,
					// which is out of range, so slot 1 is used. With three images the order is 0,
					// 2, 1.
					int aim = 0;
					switch (i) {
					case 0:
						aim = 0;
						break;
					case 1:
						aim = 2;
						break;
					case 2:
						aim = 1;
						break;
					default:
						aim = i;
						break;
					}
					if (aim >= size) {
						aim = i;
					}
					CardImageData imgdata = imageUrl[aim];
					if (imgdata != null && (!android.text.TextUtils.isEmpty(imgdata.getUrl()) || !android.text.TextUtils.isEmpty(imgdata.getPath()))) {
						imgdata.getType();
						if (!Util.isActivityFinishing(TeamCardDetailActivity.this)) {
							// A non-empty URL wins over the local path. The image is rotated by
							// the stored angle before Glide puts it into cardPicView.
							RequestBuilder<Drawable> builder = Glide.with(TeamCardDetailActivity.this).load(!android.text.TextUtils.isEmpty(imgdata.getUrl()) ? imgdata.getUrl() : imgdata.getPath());
							Transformation<Bitmap> transformation = new RotateTransformation(imgdata.getAngle());
							builder = builder.transform(transformation);
							builder.into(cardPicView);
						}
						// The flag is set even when the activity is finishing and nothing was
						// loaded, so the default picture is not applied in that case either.
						hasFront = true;
						break loop;
					}
				}
			}
			// When no slot has a URL or a path, the built-in default card image is shown.
			if (!hasFront && cardPicView != null) {
				cardPicView.setImageResource(R.drawable.default_card);
				cardPicView.setVisibility(View.VISIBLE);
			}

			cardInfoData.getPhones();
			// The phone and mail icons are tinted blue when the card has at least one entry of
			// that kind and gray otherwise, matching the toasts the click handlers show.
			if (cardInfoData.getPhones().size() > 0) {
				setPhoneIconTint(true);
			} else {
				setPhoneIconTint(false);
			}
			cardInfoData.getEmails();
			if (cardInfoData.getEmails().size() > 0) {
				setMailIconTint(true);
			} else {
				setMailIconTint(false);
			}

			// Each text view is filled and made visible only when its value is non-null, so
			// missing fields keep the layout's initial visibility. The name also becomes the
			// screen title.
			if (cardNameView != null && cardInfoData.getName() != null) {
				cardNameView.setText(cardInfoData.getName());
				cardNameView.setVisibility(View.VISIBLE);
				setTitle(cardInfoData.getName());
			}
			if (cardCompanyView != null && cardInfoData.getCompany() != null) {
				cardCompanyView.setText(cardInfoData.getCompany());
				cardCompanyView.setVisibility(View.VISIBLE);
			}
			if (cardTitleView != null && cardInfoData.getTitle() != null) {
				cardTitleView.setText(cardInfoData.getTitle());
				cardTitleView.setVisibility(View.VISIBLE);
			}
			if (cardObjectView != null && !TextUtils.isEmpty(teamObject)) {
				cardObjectView.setText(teamObject);
				cardObjectView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onTeamCardLoaded(TeamCardInfo teamCardInfo) {
		// The card is parsed from the vcf data and stored before message 6 is posted, so code that
		// handles the message can read cardInfoData.
		cardInfoData = new ContactInfo(teamCardInfo.vcf_info);
		handler.sendEmptyMessage(6);
	}
}
