/*
 * Shows a card's phones, emails, postal addresses and links as rows in eleven per-kind field
 * containers, with a toggle row that expands or collapses the list. bindData empties every
 * container, turns each entry into a label and display text, and passes it to addItem. addItem
 * uses a kind code and subtype to pick the container, icon, tap listener and optional message
 * button. bindData then calls updateVisibility, which applies collapseFields or expandFields
 * according to the expanded flag. Only taps on the expand row change that flag, and it is kept
 * across rebinding. The static helpers start dial, SMS, email, map and web screens through the
 * context of the view passed to them.
 */
package com.pelrofen.camcard.cardinfo.views;

import com.pelrofen.camcard.chat.image.ChatHelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.vcard.VCardConfig;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.webview.WebViewActivity;

import java.util.ArrayList;

public class CardContactView extends LinearLayout implements View.OnClickListener {

	/**
	 * Kind of row addItem builds; SMS marks phone rows, which also decides number formatting, the
	 * telephone icon and the message button.
	 */
	public static enum ItemAction {
		Null, SMS, Email, Map, Link
	}

	Context context = null;
	private LinearLayout phoneField = null;
	private LinearLayout emailField = null;
	private LinearLayout addressField = null;
	private LinearLayout wechatField = null;
	private LinearLayout qqField = null;
	private LinearLayout weiboField = null;
	private LinearLayout linkedinField = null;
	private LinearLayout websiteField = null;
	private LinearLayout customField = null;
	private LinearLayout facebookField = null;
	private LinearLayout twitterField = null;
	/**
	 * Same order as initViews builds it: indexes 0 to 2 are phone, email and address, which
	 * updateVisibility and collapseFields treat apart from the later social, website and custom
	 * fields.
	 */
	private LinearLayout[] fieldViews = null;
	private int fieldCount = 0;
	private TextView expandText = null;
	private ImageView expandIcon = null;
	private LayoutInflater inflater = null;

	private View expandView = null;
	/**
	 * False on creation, so the first bind shows the collapsed form.
	 */
	private boolean expanded = false;

	private OnClickListener phoneClickListener = new PhoneClickListener(this);

	private OnClickListener smsClickListener = new SmsClickListener(this);

	private OnClickListener emailClickListener = new EmailClickListener(this);

	private OnClickListener mapClickListener = new MapClickListener(this);

	private OnClickListener linkClickListener = new LinkClickListener(this);

	static void dialNumber(CardContactView view, String number) {
		// ACTION_DIAL only opens a dialer with the number filled in and does not place the call;
		// the chooser lets the user pick the app.
		Intent intent = new Intent("android.intent.action.DIAL",
				Uri.parse("tel:" + number));
		view.context.startActivity(Intent.createChooser(intent,
				view.context.getString(R.string.whichApplication)));
	}

	static void sendSms(CardContactView view, String number) {
		// Uri.fromParts encodes the number as the scheme-specific part, so characters such as '#'
		// are not read as URI syntax.
		Uri uri = Uri.fromParts("smsto", number, null);
		Intent intent = new Intent("android.intent.action.SENDTO", uri);
		view.context.startActivity(Intent.createChooser(intent,
				view.context.getString(R.string.card_category_sendsms_padding_str)));
	}

	static void sendEmail(CardContactView view, String address) {
		Intent intent = new Intent("android.intent.action.SENDTO");
		intent.setData(Uri.parse("mailto:" + address));
		view.context.startActivity(Intent.createChooser(intent,
				view.context.getString(R.string.card_category_sendmail_padding_str)));
	}

	static void showMap(CardContactView view, String address) {
		com.baidu.location.f.a.b.c(view.context, address, null);
	}

	static void openLink(CardContactView view, String link) {
		// The raw link text is normalized by ChatHelper before it goes to the in-app web view.
		String url = ChatHelper.normalizeUrl(link);
		WebViewActivity.start(view.context, url);
	}

	public CardContactView(Context context) {
		super(context);

		initViews(context);
	}

	public CardContactView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CardContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		// The inflater is kept for addItem, which inflates one row per entry; the view's own
		// layout is inflated straight into this view.
		inflater = LayoutInflater.from(this.context);
		inflate(context, R.layout.ll_card_contact_view, this);

		phoneField = (LinearLayout) findViewById(R.id.field_phone);
		emailField = (LinearLayout) findViewById(R.id.field_email);
		addressField = (LinearLayout) findViewById(R.id.field_address);
		wechatField = (LinearLayout) findViewById(R.id.field_wechat);
		qqField = (LinearLayout) findViewById(R.id.field_qq);
		weiboField = (LinearLayout) findViewById(R.id.field_weibo);
		linkedinField = (LinearLayout) findViewById(R.id.field_linkedin);
		websiteField = (LinearLayout) findViewById(R.id.field_website);
		facebookField = (LinearLayout) findViewById(R.id.field_facebook);
		twitterField = (LinearLayout) findViewById(R.id.field_twitter);
		customField = (LinearLayout) findViewById(R.id.field_custom);
		fieldViews = new LinearLayout[] { phoneField, emailField,
				addressField, wechatField, qqField, weiboField, linkedinField,
				websiteField, facebookField, twitterField, customField };
		fieldCount = fieldViews.length;

		expandView = findViewById(R.id.ll_expand);
		// Only the expand row uses this view as its listener; item rows get their own listeners in
		// addItem.
		expandView.setOnClickListener(this);
		expandText = (TextView) findViewById(R.id.tv_expand);
		expandIcon = (ImageView) findViewById(R.id.iv_expand);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_expand:
			// log the expand/collapse toggle
			LogAgent2.logAction(101238);
			// Applies the opposite layout first, then flips the flag and sets the text and arrow
			// to describe what the next tap will do.
			if (expanded) {
				collapseFields();
				expanded = false;
				expandText.setText(context
						.getString(R.string.c_card_holder_menu_more));
				expandIcon.setBackgroundResource(R.drawable.cv_down_blue);
			} else {
				expandFields();
				expanded = true;
				expandText
						.setText(context
								.getString(R.string.cc_670_collapsible_text_collapse));
				expandIcon.setBackgroundResource(R.drawable.cv_up_blue);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Re-applies the current layout, then decides whether this view is shown and whether the
	 * expand row is needed. The checks mirror collapseFields, which shows at most one row from
	 * each of the first three fields plus one row from the rest.
	 */
	private void updateVisibility() {
		boolean expandable = false;
		if (expanded) {
			expandFields();
		} else {
			collapseFields();
		}

		int labelCount = 0;
		boolean visible = false;
		int labelLimit = 3;
		// only the phone, email and address fields are checked here
		for (int i = 0; i < labelLimit; i++) {
			LinearLayout fieldView = fieldViews[i];
			if (fieldView.getChildCount() > 0) {
				labelCount++;
				visible = true;
				if (labelCount > labelLimit) {
					expandable = true;
					break;
				}
			}

			// More than one phone, email or address means collapsing hides rows, so the toggle is
			// needed.
			if (fieldView.getChildCount() > 1) {
				expandable = true;
				break;
			}
		}

		// Example: one phone, one email, one address and one WeChat entry give labelCount 3 and
		// extraCount 1, so 3 + 1 > 3 makes the row expandable; without the address, labelCount 2
		// keeps the toggle hidden while the WeChat row still shows.
		if (!expandable) {
			int extraCount = 0;
			for (int i = labelLimit; i < fieldCount; i++) {
				extraCount += fieldViews[i].getChildCount();
			}

			if (extraCount > 0) {
				if (labelCount + 1 > labelLimit) {
					expandable = true;
				}
				visible = true;
			}

			if (extraCount > 1) {
				expandable = true;
			}
		}

		// No branch hides the view here; if nothing was added it stays GONE from bindData.
		if (visible) {
			this.setVisibility(View.VISIBLE);
		}

		if (expandable) {
			expandView.setVisibility(View.VISIBLE);
		} else {
			expandView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each list must be non-null because each is walked with for-each. The view and every field
	 * are hidden and emptied first, so rebinding never stacks rows from an earlier card, and
	 * updateVisibility shows again only what was added.
	 */
	public final void bindData(ArrayList<PhoneData> phoneDatas,
			ArrayList<EmailData> emailDatas, ArrayList<PostalData> postalDatas,
			ArrayList<LinkData> linkDatas) {
		this.setVisibility(View.GONE);
		for (LinearLayout fieldView : fieldViews) {
			fieldView.removeAllViews();
			fieldView.setVisibility(View.GONE);
		}

		// phones
		for (PhoneData data : phoneDatas) {
			int type = data.getSubType();
			String label = data.getCustomLabel();
			// Subtype 0 keeps the entry's custom label; any other subtype is replaced by the stock
			// label for kind code 2, taken from the e-card table when the entry is an e-card.
			if (type != 0) {
				if (data.isECard()) {
					label = Util.getECardTypeLabel(getResources(), 2, type);
				} else {
					label = Util.getTypeLabel(getResources(), 2, type);
				}
			}

			addItem(2, data.getSubType(), label, data.getValue());
		}

		// emails
		for (EmailData data : emailDatas) {
			String label = data.getCustomLabel();
			int type = data.getSubType();
			if (type != 0) {
				if (data.isECard()) {
					label = Util.getECardTypeLabel(getResources(), 5, type);
				} else {
					label = Util.getTypeLabel(getResources(), 5, type);
				}
			}

			addItem(5, data.getSubType(), label, data.getValue());
		}

		// address
		for (PostalData data : postalDatas) {
			int type = data.getSubType();
			String label = data.getCustomLabel();
			if (type != 0) {

				if (data.isECard()) {
					label = Util.getECardTypeLabel(getResources(), 3, type);
				} else {
					label = Util.getTypeLabel(getResources(), 3, type);
				}
			}

			// Positional list: a leading null, then extended street, street, city, province,
			// postcode and country, in the order given to VCardEntry.PostalData.
			ArrayList<String> datas = new ArrayList<String>();
			datas.add(null);
			datas.add(data.getExtendedStree());
			datas.add(data.getStreet());
			datas.add(data.getCity());
			datas.add(data.getProvince());
			datas.add(data.getPostcode());
			datas.add(data.getCountry());

			VCardEntry.PostalData vData = new VCardEntry.PostalData(type, datas,
					label, false);
			String address = null;

			// Util chooses which of the two formatted forms is used; both take the default vCard
			// type.
			if (Util.useAlternateAddressFormat()) {
				address = vData
						.getFormattedAddress2(VCardConfig.VCARD_TYPE_DEFAULT);
			} else {
				address = vData
						.getFormattedAddress(VCardConfig.VCARD_TYPE_DEFAULT);
			}

			addItem(3, data.getSubType(), label, address);
		}

		// link
		for (LinkData data : linkDatas) {
			int type = data.getSubType();
			String label = data.getCustomLabel();

			// Website links are routed by website type: 0 uses the link's own website label and
			// goes to the custom field, 4 keeps the link's subtype, and any other nonzero value
			// forces type 0. Example: website type 2 gets the stock kind-7 label for 2 but lands
			// in the custom field with the info icon.
			if (data.isWebSite()) {
				if (data.getWebSiteType() != 0) {
					if (data.getWebSiteType() != 4) {
						type = 0;
					}

					label = Util.getTypeLabel(getResources(), 7,
							data.getWebSiteType());
				} else {
					label = data.getWebSiteLabel();
					type = 0;
				}
			} else {
				// Other links keep their subtype, which addItem maps to a social or custom field;
				// the label comes from kind code 27 unless the subtype is 0.
				type = data.getSubType();
				if (type != 0) {
					label = Util.getTypeLabel(getResources(), 27, type);
				}
			}

			addItem(27, type, label, data.getValue());
		}

		// Must run after all rows are added, since it counts each field's children.
		updateVisibility();
	}

	// line: 2 phone, 5 email, 3 address, 27 link; for links the type picks the field
	private void addItem(int line, int type, String label, final String value) {
		// Each branch sets the field, tap listener and row action, and phones also set the
		// message-button listener; a field left null drops the entry, as with a link subtype
		// outside 0 to 7 or any other kind code.
		View.OnClickListener itemClickListener = null;
		LinearLayout field = null;
		ItemAction action = null;
		View.OnClickListener smsClickListener = null;
		if (line == 2) {
			field = phoneField;
			itemClickListener = phoneClickListener;
			action = ItemAction.SMS;
			smsClickListener = this.smsClickListener;
		} else if (line == 5) {
			field = emailField;
			itemClickListener = emailClickListener;
			action = ItemAction.Email;
		} else if (line == 3) {
			field = addressField;
			itemClickListener = mapClickListener;
			action = ItemAction.Map;
		} else if (line == 27) {
			action = ItemAction.Link;
			// Link rows get a tap listener only when ChatHelper reports special content in the
			// value; otherwise the row is given a null listener.
			if (ChatHelper.hasSpecialContent(value)) {
				itemClickListener = linkClickListener;
			}

			if (type == 1) {
				field = wechatField;
			} else if (type == 2) {
				field = qqField;
			} else if (type == 4) {
				field = weiboField;
			} else if (type == 3) {
				field = linkedinField;
			} else if (type == 5) {
				field = websiteField;
			} else if (type == 0) {
				field = customField;
			} else if (type == 6) {
				field = facebookField;
			} else if (type == 7) {
				field = twitterField;
			}
		}

		if (field != null) {
			LinearLayout itemLyt = (LinearLayout) inflater.inflate(
					R.layout.ll_card_contact_single_item, null);

			TextView typeTxt = (TextView) itemLyt.findViewById(R.id.tv_label);
			typeTxt.setText(label);
			TextView valueTxt = (TextView) itemLyt.findViewById(R.id.tv_detail);
			// The raw value is kept as a tag on the row and its text view, while phone text is
			// displayed formatted by Util.
			itemLyt.setTag(value);
			valueTxt.setText(action == ItemAction.SMS ? Util.formatPhoneNumber(value) : value);
			valueTxt.setTag(value);

			itemLyt.setClickable(true);
			itemLyt.setOnClickListener(itemClickListener);
			// Every row gets a long-click listener holding the raw value, whatever its kind.
			itemLyt.setOnLongClickListener(new ItemLongClickListener(this, value));

			int resId = -1;
			ImageView img = (ImageView) itemLyt
					.findViewById(R.id.img_item_icon);

			if (action == ItemAction.Email) {
				resId = R.drawable.cv_email;
			} else if (action == ItemAction.Map) {
				resId = R.drawable.cv_location;
			} else if (action == ItemAction.SMS) {
				resId = R.drawable.cv_telephone;
			} else if (action == ItemAction.Link) {
				if (type == 1) {
					resId = R.drawable.cv_wechat;
				} else if (type == 2) {
					resId = R.drawable.cv_qq;
				} else if (type == 4) {
					resId = R.drawable.cv_weibo;
				} else if (type == 3) {
					resId = R.drawable.cv_linkedin;
				} else if (type == 5) {
					resId = R.drawable.cv_website;
				} else if (type == 6) {
					resId = R.drawable.ic_facebook;
				} else if (type == 7) {
					resId = R.drawable.ic_twitter;
				} else if (type == 0) {
					resId = R.drawable.cv_info;
				}
			}

			if (resId != -1) {
				img.setImageResource(resId);
				// Only the first row in a field shows the icon; later rows keep it INVISIBLE
				// rather than GONE so it still takes space and their text lines up with the first
				// row.
				if (field.getChildCount() > 0) {
					img.setVisibility(View.INVISIBLE);
				} else {
					img.setVisibility(View.VISIBLE);
				}
			}

			ImageView actionImg = (ImageView) itemLyt
					.findViewById(R.id.img_action);
			// Non-null only on phone rows; the button's tag holds the raw number, not the
			// formatted text.
			if (smsClickListener != null) {
				actionImg.setClickable(true);
				actionImg.setOnClickListener(smsClickListener);
				actionImg.setVisibility(View.VISIBLE);
				actionImg.setTag(value);
				// only these phone types get the message action
				if ((action == ItemAction.SMS)
						&& ((type == 2) || (type == 17))) {
					actionImg.setImageResource(R.drawable.cv_message);
				} else {
					actionImg.setVisibility(View.GONE);
				}
			} else {
				actionImg.setVisibility(View.GONE);
			}

			field.addView(itemLyt);

		}
	}

	/**
	 * Shows every field, empty ones included, and every row, restoring the label on each field's
	 * first row that collapseFields hid.
	 */
	private void expandFields() {
		for (LinearLayout fieldView : fieldViews) {
			if (fieldView.getVisibility() != View.VISIBLE) {
			    fieldView.setVisibility(View.VISIBLE);
			}

			int count = fieldView.getChildCount();
			if (count > 0) {
				View child = fieldView.getChildAt(0);
				View label = (View) child.findViewById(R.id.tv_label);
				label.setVisibility(View.VISIBLE);
				for (int i = 0; i < count; i++) {
					fieldView.getChildAt(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * labelCount counts shown fields: each of the first three adds one, while any later non-empty
	 * field jumps it to 3, so at most one field past index 2 is shown and every field after that
	 * is hidden. Example: phone, WeChat and QQ all filled shows phone and WeChat only. In a shown
	 * field only the first row stays, with its label hidden.
	 */
	private void collapseFields() {
		int labelCount = 0;
		for (int i = 0; i < CardContactView.this.fieldCount; i++) {
			LinearLayout fieldView = CardContactView.this.fieldViews[i];
			if (labelCount > 2) {
				fieldView.setVisibility(View.GONE);
			} else {
				if (fieldView.getChildCount() > 0) {
					if (fieldView.getVisibility() != View.VISIBLE) {
						fieldView.setVisibility(View.VISIBLE);
					}
					if (i > 2) {
						labelCount = 3;
					} else {
						labelCount++;
					}

					int count = fieldView.getChildCount();
					if (count > 0) {
						View child = fieldView.getChildAt(0);
						View label = child.findViewById(R.id.tv_label);
						label.setVisibility(View.GONE);
						for (int j = 1; j < count; j++) {
							fieldView.getChildAt(j).setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
}
