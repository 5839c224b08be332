/*
 * Fills the header of a card screen: name, company, a department and position line, the avatar,
 * the card image and authentication badges. bindHeader stores the card's ids and image key in
 * fields, sets the texts, then calls loadAvatar and loadBackground. Those two hand images to the
 * shared ImageLoader2 or decode local files, and attach click listeners only when they show an
 * image themselves. When a later-type card image is missing on disk and the card has a positive
 * sync id, a CardImageUploadTask is queued on TaskQueue.
 */
package com.pelrofen.camcard.cardinfo.views;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardAuthInfo;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.tsapp.sync.TaskQueue;
import com.pelrofen.view.RoundRectImageView;

import java.io.File;

public class CardViewHeaderView extends LinearLayout {
	Context context = null;

	private ImageLoader2 imageLoader = null;

	private TextView nameView = null;
	private TextView companyView = null;
	private TextView profileView = null;

	RoundRectImageView avatarView = null;

	private View authPanel;

	private ImageView headerImageView = null;

	boolean isLocal = false;

	String cardName = null;
	
	private String imageKey = null;

	long syncId = -1;
	long ownerId = -1;
	boolean singleImage = true;
	FragmentManager fragmentManager = null;
	CardImageData[] images = null;

	/**
	 * Created with the view, so it posts to the thread that built it; ImageLoader2 receives it in
	 * initViews.
	 */
	Handler handler = new Handler();

	private View headerClickView = null;

	private View.OnClickListener authClickListener = new AuthClickListener(this);
	boolean frozen = false;

	public CardViewHeaderView(Context context) {
		super(context);

		initViews(context);
	}

	public CardViewHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews(context);
	}

	public CardViewHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews(context);

	}

	private void initViews(Context context) {

		this.context = context;

		inflate(context, R.layout.ll_card_view_header_view, this);
		imageLoader = ImageLoader2.getInstance(this.handler);

		headerImageView = (ImageView) findViewById(R.id.img_card_image);
		nameView = (TextView) findViewById(R.id.tv_card_view_name);
		companyView = (TextView) findViewById(R.id.tv_card_view_company);
		profileView = (TextView) findViewById(R.id.tv_card_view_profile);
		avatarView = (RoundRectImageView) findViewById(R.id.img_card_view_avatar);
		headerClickView = findViewById(R.id.view_header_view);
		authPanel = findViewById(R.id.ll_auth_panel);

	}

	/**
	 * Each badge shows only for value 1; the panel becomes clickable, tagged with the card name,
	 * whenever the two values do not sum to 0.
	 */
	public final void bindAuth(CardAuthInfo info, String cardName) {
		int companyAuth = info.getCompanyAuth();
		int zmxyAuth = info.getZmxyAuth();
		byte val = 0;
		authPanel.findViewById(R.id.label_zmxy_auth).setVisibility(
				zmxyAuth == 1 ? View.VISIBLE : View.GONE);
		authPanel.findViewById(R.id.label_company_auth).setVisibility(
				companyAuth == 1 ? View.VISIBLE : View.GONE);
		if (companyAuth + zmxyAuth != val) {
			authPanel.setTag(cardName);
			authPanel.setOnClickListener(authClickListener);
		}
	}

	/**
	 * Returns the name actually shown: the given name, else the address, else an empty string. The
	 * same value is kept in the cardName field, which loadAvatar uses for the placeholder initial.
	 */
	public final String bindHeader(FragmentManager fragmentManager,
			long syncId, long bcId, String name, String company,
			String departName, String position, String address,
			CardImageData[] portraitDatas, CardImageData[] cardImageDatas,
			String imageKey,boolean isLocal) {
		// Cleared first so a previous card's header listener does not remain; setHeaderBitmap sets
		// it again only when a bitmap is shown.
		headerClickView.setOnClickListener(null);
		this.fragmentManager = fragmentManager;
		this.isLocal = isLocal;
		this.syncId = syncId;
		this.ownerId = bcId;
		this.cardName = name;
		this.imageKey = imageKey;

		if (TextUtils.isEmpty(cardName)) {
			cardName = address;
		}

		if (TextUtils.isEmpty(cardName)) {
			cardName = "";
			nameView.setVisibility(View.GONE);
		} else {
			nameView.setText(cardName);
			nameView.setVisibility(View.VISIBLE);
		}

		if (TextUtils.isEmpty(company)) {
			companyView.setVisibility(View.GONE);
		} else {
			companyView.setText(company);
			companyView.setVisibility(View.VISIBLE);
		}

		// Department and position are joined with two spaces; either one alone is shown without
		// the separator.
		StringBuilder sbExtraInfo = new StringBuilder();

		if (!TextUtils.isEmpty(departName))
			sbExtraInfo.append(departName);
		if (!TextUtils.isEmpty(position)) {
			if (sbExtraInfo.length() > 0)
				sbExtraInfo.append("  ");
			sbExtraInfo.append(position);
		}

		if (TextUtils.isEmpty(sbExtraInfo.toString())) {
			profileView.setVisibility(View.GONE);
		} else {
			profileView.setText(sbExtraInfo.toString());
			profileView.setVisibility(View.VISIBLE);
		}

		loadAvatar(portraitDatas);
		loadBackground(cardImageDatas);
		return cardName;
	}

	public final void setFrozen(boolean isFrozen) {
		this.frozen = isFrozen;
	}

	String imagePath = null;
	String imageUrl = null;

	/**
	 * Entries are tried in order and the loop stops at the first success. Position 1 goes through
	 * ImageLoader2 if it has a path or URL; later positions are decoded from their file and make
	 * the avatar clickable. Example: [null, data] gives phase 2, so data's file is decoded and
	 * singleImage ends false.
	 */
	private void loadAvatar(CardImageData[] datas) {
		int phase = 0;

		boolean success = false;
		singleImage = false;
		imagePath = null;
		imageUrl = null;
		avatarView.setOnClickListener(null);

		if (datas != null) {
			for (CardImageData data : datas) {
				phase++;
				if (data == null)
					continue;

				imagePath = data.getPath();
				imageUrl = data.getUrl();
				if (phase <= 1) {
					if (TextUtils.isEmpty(data.getPath())
							&& TextUtils.isEmpty(data.getUrl()))
						continue;
					imageLoader.loadImage(imagePath,
							imageUrl, imageKey, avatarView,
							new AvatarLoadCallback(this), false, null, null, 0,
							2);
					success = true;
				} else {
					Bitmap bmap = BitmapFactory.decodeFile(data.getPath());
					if (bmap == null)
						continue;
					avatarView.setImageBitmap(bmap);
					avatarView.setOnClickListener(avatarClickListener);
					success = true;
				}
				break;
			}

			// only a hit on the first entry, or a list of at most one entry, counts as single
			if (phase <= 1) {
				singleImage = true;
			} else {
				singleImage = false;
			}
		}

		// With nothing loaded, the avatar falls back to an initial that the chat callbacks derive
		// from cardName.
		if (!success) {
			avatarView.setAvatar(null,
					ChatCallbackHolder.getInstance().getCallbacks().getInitial(cardName), cardName);
		}
	}

	private void loadBackground(CardImageData[] datas) {
		this.images = datas;

		boolean success = false;
		if (datas != null) {
			CardImageData data = null;
			int i = 0;
			int len = datas.length;
			// Visits indexes in the order 0, 2, 1, then 3 onward (0, 1 for two entries), and stops
			// at the first entry that counts as success.
			while (i < len && !success) {
				int j = i;
				if (i == 1 && len > 2) {
					j = 2;
				} else if (i == 2) {
					j = 1;
				}
				data = datas[j];
				i++;
				if ((data == null)
						|| (TextUtils.isEmpty(data.getUrl()) && TextUtils
								.isEmpty(data.getPath())))
					continue;
				// Types below 2, or any image of a local card, go to ImageLoader2 with their
				// rotation angle; later types are handled from disk here.
				if (data.getType() < 2
						|| this.isLocal) {
					imageLoader.loadCardImage(data.getPath(),
							data.getUrl(), null, headerImageView,
							new CardImageLoadCallback(this), false, null, null,
							data.getAngle(), null, 1, false);
					success = true;
				} else {
					if (!TextUtils.isEmpty(data.getPath())) {
						if (new File(data.getPath()).exists()) {
							Bitmap bmp = Util.loadRotatedBitmap(data.getPath(),
									data.getAngle());
							setHeaderBitmap(bmp);
							success = true;
							// success is already true, so this continue ends the loop.
							continue;
						}
						// For a synced card whose file is missing, an upload task is queued with
						// the file name, angle and a back-side flag set when the type is
						// L_BACK_IMAGE.
						if (this.syncId > 0L) {
							boolean isBack = data.getType() == CardImageData.L_BACK_IMAGE;
							String path = Util.getFileName(data.getPath());
							TaskQueue.getInstance().enqueue(
									new TaskQueue.CardImageUploadTask(this.context, this.syncId,
											path, data.getAngle(), isBack,
											new UploadResultCallback(this)));
						}
					}
					// Reached even when nothing is displayed, so no later entry is tried and the
					// header is not cleared below.
					success = true;
				}
			}
		}

		if (!success) {
			setHeaderBitmap((Bitmap) null);
		}
	}

	/**
	 * Only a non-null bitmap makes the header clickable; a null bitmap clears the image and leaves
	 * the listener untouched.
	 */
	private void setHeaderBitmap(Bitmap bmap) {
		if (bmap != null) {
			headerImageView.setImageBitmap(bmap);
			headerClickView.setOnClickListener(this.headerClickListener);
		} else {
			headerImageView.setImageBitmap(null);
		}
	}

	View.OnClickListener avatarClickListener = new AvatarClickListener(this);

	private View.OnClickListener headerClickListener = new HeaderClickListener(
			this);

}
