/*
 * Lists the cards of a shared-card message or link and saves them locally on request. onCreate
 * reads shareCardMsg, share_card_url and group_id from the intent and takes the tarkey query
 * parameter from whichever link is present. Each onResume with network starts
 * ShareCardLoadRunnable on a new thread while cardsLoaded is false. SaveCardHandler reacts to
 * message codes by filling the list, failing, or opening the expiry screen. The save button runs
 * SaveCardTask, which stores each card with its images, returns the saved ids as the activity
 * result and finishes.
 */
package com.pelrofen.camcard.cardinfo.activities;

import com.pelrofen.util.DownloadUrlUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.SaveCardExpireActivity;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camcard.main.views.CheckablePanel2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.jcard.SharedCardInfo.CardInfoData;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.imhttp.ShareCardMsg;
import com.pelrofen.tsapp.sync.CardSyncHelper;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.RoundRectImageView;

import app.card.render.CardRenderer;
import app.template.Template;
import ui.progress.ProgressDialog2;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SaveCardsListActivity extends ActionBarActivity {

	private ListView cardListView;
	private ImageLoader2 imageLoader;
	private BaseAdapter cardAdapter;
	/**
	 * Same list instance the adapter reads; the handler appends to it and the save button copies
	 * it, so it is changed on the main thread only, as ListView adapters require.
	 */
	private ArrayList<CardInfoData> cards;
	Handler handler = null;
	private Button saveButton;

	/**
	 * Stays -1 when the intent has no group_id; passed to saveCardInGroup as the target group.
	 */
	private long groupId = -1;
	private ShareCardMsg shareCardMsg;
	private String shareCardUrl;
	/**
	 * From the message's ccim5_url, or else from share_card_url; stays null when neither has a
	 * tarkey parameter.
	 */
	String tarKey;
	/**
	 * Read by the handler on code 100, whose vcfjson array supplies the listed cards.
	 */
	SharedCardInfo sharedCardInfo;
	/**
	 * While false, every resume with network and loading allowed starts another load thread.
	 */
	boolean cardsLoaded;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_save_cards_list);
		// onCreate runs on the main thread, so this Handler delivers loader callbacks there.
		imageLoader = ImageLoader2.getInstance(new Handler());
		Intent intent = getIntent();
		if (intent != null) {
			shareCardMsg = (ShareCardMsg) intent.getExtras().get("shareCardMsg");
			shareCardUrl = intent.getExtras().getString("share_card_url");
			groupId = intent.getLongExtra("group_id", -1);
			// A message takes precedence: share_card_url is only parsed when shareCardMsg is null.
			if (shareCardMsg != null) {
				String url = shareCardMsg.content.ccim5_url;
			    if (!TextUtils.isEmpty(url)) {
                    // getQueryParameter returns null when the link has no tarkey, e.g. a link
                    // ending in ?tarkey=abc gives abc.
                    tarKey = Uri.parse(url).getQueryParameter("tarkey");
			    }
			} else if (!TextUtils.isEmpty(shareCardUrl)) {
			    tarKey = Uri.parse(shareCardUrl).getQueryParameter("tarkey");
			}
			Util.d("SaveCardsListActivity", "tarkey is: " + tarKey);
		}
		handler = new SaveCardHandler(this);
		cardListView = (ListView) findViewById(R.id.listview_cards_list);
		saveButton = (Button) findViewById(R.id.btn_save_card);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A snapshot at click time; cards appended afterwards are not part of this save.
				SharedCardInfo.CardInfoData[] cardArr = new SharedCardInfo.CardInfoData[cards.size()];
				cards.toArray(cardArr);
				new SaveCardTask(SaveCardsListActivity.this, cardArr).execute();
			}
		});
		// The button listener reads cards only on click, which comes after onCreate has assigned
		// the list here.
		cards = new ArrayList<SharedCardInfo.CardInfoData>();
		cardAdapter = new CardListAdapter(SaveCardsListActivity.this, cards, R.layout.save_card_list_item);
		cardListView.setAdapter(cardAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without network a toast shows on each resume and no load starts.
		if(!Util.isNetworkAvailable(SaveCardsListActivity.this)) {
			Toast.makeText(SaveCardsListActivity.this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT).show();
		    return;
		}
		// The load runs on a plain new thread, not the main thread; a refused isLoadAllowed also
		// skips it.
		if (!cardsLoaded && Util.isLoadAllowed(SaveCardsListActivity.this)) {
			Thread shareInfoThred = new Thread(new ShareCardLoadRunnable(SaveCardsListActivity.this));
			
			shareInfoThred.start();

		}
	}

	/**
	 * Loads the card photo's download URL into the avatar view, or, when no URL results, draws a
	 * text avatar from avataKey, which getView passes as the display name.
	 */
	private void loadAvatar(Context context, CardInfoData data, String avataKey,
			RoundRectImageView avatarImage) {
		String avatarIconUrl = DownloadUrlUtil.getDownloadUrl(context, data.getPhoto());
		Util.d("SaveCardsListActivity", "XXXXXX avatar icon url is: " + avatarIconUrl);
		if (!TextUtils.isEmpty(avatarIconUrl)) {
			imageLoader.loadImage(avatarIconUrl, null, avatarImage, false, new AvatarLoadListener(this, avataKey));
		} else {
			String key = ChatMediaUtils.getNameIndexKey(avataKey);
			avatarImage.setTextAvatar(key, avataKey);
		}
	}

	/**
	 * Adapter over the activity's cards list, with each item id equal to its position.
	 */
	private class CardListAdapter extends BaseAdapter {
		private Context context = null;
		private List<CardInfoData> cards;
		private int layoutRes;
		private LayoutInflater inflater;

		public CardListAdapter(Context context, List<CardInfoData> cards, int layoutRes) {
			this.context = context;
			this.cards = cards;
			this.inflater = LayoutInflater.from(context);
			this.layoutRes = layoutRes;
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CardViewHolder viewHolder;
			// New rows are inflated with a holder as tag; recycled rows reuse the holder and clear
			// the old avatar so the previous card's picture is not shown while the new one loads.
			if (convertView == null) {
				viewHolder = new CardViewHolder();
				View view = inflater.inflate(layoutRes, null);
				CheckablePanel2 ll = (CheckablePanel2) view.findViewById(R.id.ll_save_card_item);
				viewHolder.avatarView = (RoundRectImageView) view.findViewById(R.id.iv_save_card_avatar);
				viewHolder.nameView = (TextView) view.findViewById(R.id.tv_save_card_name);
				viewHolder.titleView = (TextView) view.findViewById(R.id.tv_save_card_title);
				viewHolder.companyView = (TextView) view.findViewById(R.id.tv_save_card_company);
				view.setTag(viewHolder);
				convertView = view;
			} else {
				viewHolder = (CardViewHolder) convertView.getTag();
				viewHolder.avatarView.setImageBitmap(null);
			}
			CardInfoData cardInfoData = cards.get(position);
			String name = null;
			String title = null;
			String company = null;
			if (cardInfoData.getName() != null) {
				name = cardInfoData.getName().getForamtedName();
			}
			// A null or empty formatted name becomes the unnamed_name string, and that value also
			// keys the avatar below.
			name = TextUtils.isEmpty(name) ? context.getResources().getString(R.string.unnamed_name): name;
			if (cardInfoData.getCompanies() != null) {
				// Only the first company entry supplies title and company; with none both stay
				// null and setText(null) shows empty text.
				if (cardInfoData.getCompanies().length > 0) {
					title = cardInfoData.getCompanies()[0].getTitle();
					company = cardInfoData.getCompanies()[0].getCompany();
				}
			}
			loadAvatar(context, cardInfoData, name, viewHolder.avatarView);
			viewHolder.nameView.setText(name);
			viewHolder.titleView.setText(title);
			viewHolder.companyView.setText(company);
			return convertView;
		}
		class CardViewHolder {
			private RoundRectImageView avatarView;
			private TextView nameView;
			private TextView titleView;
			private TextView companyView;
		}

	}

	/**
	 * Saves each card in the background into the local store and returns the ids of the cards that
	 * were saved.
	 */
	class SaveCardTask extends AsyncTask<Void, Integer, ArrayList<Long>> {
		Context context;
		CardInfoData[] cardInfos;
		ProgressDialog2 progressDialog;
		
		
		public SaveCardTask(Context context, CardInfoData[] cardInfos) {
			this.context = context;
			this.cardInfos = cardInfos;
		}

		@Override
		protected ArrayList<Long> doInBackground(Void... params) {
			ArrayList<Long> ids = new ArrayList<Long>();
		    if (cardInfos != null && cardInfos.length > 0) {
		        for (int i = 0, size = cardInfos.length; i < size; i++) {
		            // Converted first; the steps below then fill cardphoto, backphoto and photo
		            // with local file paths.
		            JCardInfo info = CardSyncHelper.fromSharedCard(cardInfos[i]);
					if (cardInfos[i].getCardPhoto() != null) {
						String orgCardPhotoUrl = DownloadUrlUtil.getDownloadUrl(context, cardInfos[i].getCardPhoto());
						// Each image goes to a new file under cardImagesDir named by a generated
						// id.
						String cardphotoPath = Const.cardImagesDir + IdGenerator.generateId();
						boolean downloadSucc = DownloadUtil.saveUrlToFile(orgCardPhotoUrl , cardphotoPath);
						Util.d("SaveCardsListActivity", "XXXXXX downloadOperatioImage cardphoto success: " + downloadSucc);
						// On success the path replaces entry 0 of an existing cardphoto, keeping
						// its angle, or a new {path, angle} pair is made, e.g. {path, "90"}; a
						// failed download falls back to rendering with the first loaded template.
						if (downloadSucc) {
				            if (info.cardphoto != null) {
				                info.cardphoto[0] = cardphotoPath;
				            } else {
				                info.cardphoto = new String[]{cardphotoPath, cardInfos[i].getCardPhotoAngle() + ""};
				            }
						} else {
							saveCardImage(cardInfos[i], info, null);
						}
					} else {
						// Without a card photo the image is rendered from the card's own template
						// id.
						String templateId = info.templateid;
						Util.d("SaveCardsListActivity", "templateId from sharedCardInfo is: " + templateId);
						saveCardImage(cardInfos[i], info, templateId);
					}
					
					if (cardInfos[i].getCardBackPhoto() != null) {
						String orgBackPhotoUrl = DownloadUrlUtil.getDownloadUrl(context, cardInfos[i].getCardBackPhoto());
						String backphotoPath = Const.cardImagesDir + IdGenerator.generateId();
						boolean downloadSucc = DownloadUtil.saveUrlToFile(orgBackPhotoUrl, backphotoPath);
						Util.d("SaveCardsListActivity", "XXXXXX downloadOperatioImage backphoto success: " + downloadSucc);
						if (info.backphoto != null) {
					       info.backphoto[0] = backphotoPath;
					    } else {	    	
						   // Like the front, a new back entry pairs the path with the shared back
						   // angle as text.
						   info.backphoto = new String[]{backphotoPath, cardInfos[i].getCardBackPhotoAngle() + ""};
					    }
					}
					
					String thumbnailUrl = DownloadUrlUtil.getDownloadUrl(context, cardInfos[i].getPhoto());
					if (!TextUtils.isEmpty(thumbnailUrl)) {
						// The local file name is taken from the photo key by
						// TianShuAPI.getFileName.
						String thumbsFilePath = PathConstants.thumbnailDir + TianShuAPI.getFileName(cardInfos[i].getPhoto());
						DownloadUtil.saveUrlToFile(thumbnailUrl, thumbsFilePath);
						info.photo = thumbsFilePath;
					}
					long save_id = CardSyncHelper.saveCardInGroup(SaveCardsListActivity.this, -1, info, 0, groupId, false);
					// Only positive ids count as saved; other cards are logged and left out, so
					// the returned list can be shorter than cardInfos.
					if (save_id > 0) {
						ids.add(save_id);
					} else {
						Util.d("SaveCardsListActivity", "XXXXXX save card failed Id is: " + info.getName().getForamtedName());
					}
				}
		    }
		    // Sync is requested once after the loop, even when nothing was saved.
		    ProviderSyncHelper.requestAutoSync(context);
			return ids;
		}
		
        /**
         * Renders the card with CardRenderer into a JPEG at quality 85 under cardImagesDir and
         * records its path in newCard.cardphoto. Templates are loaded from the card.zip asset when
         * none are loaded, and an empty templateId selects the first one. A null render or a write
         * error leaves cardphoto as it was.
         */
        private void saveCardImage(CardInfoData orgCard, JCardInfo newCard,
                String templateId) {
                VCardEntry vCard = Util.toVCardEntry(orgCard);
            try {
                List<Template> oldTemplate = CardRenderer.getTemplates();
                if (oldTemplate == null || oldTemplate.size() < 1) {
                    CardRenderer.loadTemplates(null, context.getAssets().open("card.zip"));
                }
                if (TextUtils.isEmpty(templateId)) {
                    List<Template> newTemplate = CardRenderer.getTemplates();
                    templateId = newTemplate.get(0).getId();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached even when template loading threw, in which case templateId may still be
            // empty.
            Bitmap bitmap = CardRenderer.renderByName(vCard, templateId);
            if (bitmap != null) {
                try {
                    String cardPhotoPath = Const.cardImagesDir + IdGenerator.generateId();
                    ChatMediaUtils.ensureDirectory(Const.cardImagesDir);
                    FileOutputStream outputStream = new FileOutputStream(cardPhotoPath);
                    // The stream is closed even when compress throws.
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
                    } finally {
                        outputStream.close();
                    }
                    if (newCard.cardphoto != null && newCard.cardphoto.length > 0) {
                        newCard.cardphoto[0] = cardPhotoPath;
                    } else {
                        newCard.cardphoto = new String[]{cardPhotoPath, orgCard.getCardPhotoAngle() + ""};
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Recycled on every path once writing ends or fails, so the bitmap must not be
                    // used after this.
                    bitmap.recycle();
                }
            }
        }

		@Override
		protected void onPostExecute(ArrayList<Long> ids) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (ids.size() > 0) {
                Toast.makeText(context, context.getString(R.string.cc_ecard_save_card_successful), Toast.LENGTH_SHORT).show();
			} else {
                Toast.makeText(context, context.getString(R.string.cc_ecard_save_card_fail), Toast.LENGTH_SHORT).show();
			}
			if (ids.size() > 0) {
				Intent backIntent = new Intent();
		        // context must be an Activity; the save button passes SaveCardsListActivity.this.
		        Intent localIntent = ((Activity)context).getIntent();
		        if (localIntent != null) {
		            backIntent.putExtras(localIntent.getExtras());
		        }
		        backIntent.putExtra("EXTRA_ONSAVEBACK_CARD_IDS", ids);
		        ((Activity)context).setResult(RESULT_OK, backIntent);
		        ((Activity)context).finish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so it stays until onPostExecute dismisses it.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog2(context);
				progressDialog.setTitle(context.getString(R.string.cc_ecard_saving_card));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
		}
		
		
		
	}
	
	/**
	 * Main-thread handler keyed on message codes: 100 fills the list, 101 shows a download failure
	 * toast and finishes, 102 opens SaveCardExpireActivity and finishes. Messages are dropped once
	 * the weak reference is cleared.
	 */
	private class SaveCardHandler extends Handler {
		
		private final WeakReference<SaveCardsListActivity> activityRef;
		
		public SaveCardHandler(SaveCardsListActivity activity) {
			activityRef = new WeakReference<SaveCardsListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SaveCardsListActivity activity = activityRef.get();
			if(activity == null) return;
			switch (msg.what) {
			case 100:
				// Cards are appended, not replaced, so receiving 100 twice lists each card twice;
				// nothing changes when vcfjson is null or empty.
				SharedCardInfo.CardInfoData[] cardInfos = sharedCardInfo.vcfjson;
				if (cardInfos != null && cardInfos.length > 0) {
					int length = cardInfos.length;
					for (int i = 0; i < length; i++) {
						cards.add(cardInfos[i]);
					}
					cardAdapter.notifyDataSetChanged();
				}
				break;

			case 102:
				Intent expireIntent = new Intent(activity, SaveCardExpireActivity.class);
	        	activity.startActivity(expireIntent);
	        	activity.finish();
				break;
			case 101:
                Toast.makeText(activity, activity.getString(R.string.cc_ecard_download_card_fail), Toast.LENGTH_SHORT).show();
				activity.finish();
				break;
			}
		}
		
		

	}
	
}
