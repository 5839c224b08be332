/*
 * Shows the fields gathered from a group of duplicate contacts, lets the user pick which values
 * survive, then starts the merge. loadMergeData queries each contact's data rows and notes and
 * sends exact repeats to mergeSources. It keys each distinct value in contactMap by panel type
 * plus 1-based position and pre-selects one winner per field, usually the newest by modified time.
 * showMergeData turns the mergeData field into one panel per non-empty group, and the panels and
 * onItemChecked keep selectedItems, unselectedItems and selectedNames in step with the check
 * boxes. The merge button passes those lists to startMerge, which picks the master contact and
 * runs MergeContactsTask, or hands the same parameters to a MergeContactTask in online mode.
 */
package com.pelrofen.camcard.settings;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import ui.progress.ProgressDialog2;
import app.util.AppUtils;
import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.NotesContract;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.view.FlowLayout2;
import com.pelrofen.view.RoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener for the merge button and ResultCallback, whose onResult closes the
 * screen after a successful merge. The static helpers let code that holds only an activity
 * reference reach the panel builders and the card menu.
 */
public class MergerContactDetailActivity extends ActionBarActivity implements View.OnClickListener, ResultCallback {
    /**
     * Names ticked in the name panel. createPanel creates the list holding the pre-selected name,
     * onItemChecked adds and removes entries, and startMerge reads its size to choose the master
     * and to decide whether a merge key is needed. It stays null when no name panel item starts
     * selected.
     */
    private List<String> selectedNames;
    private TextView nameLabel;
    /**
     * Items to keep and items to drop. onItemChecked moves an item between the two lists, removing
     * it from one before adding it to the other and skipping adds of items already present.
     */
    private List<ContactItem> selectedItems;
    List<ContactItem> unselectedItems;
    /**
     * Front and back card images in display order as arranged by showMergeData, with each back
     * following the first front of its contact.
     */
    List<CardImage> cardImages;
    /**
     * Overlay view made visible by showMerging while a merge runs.
     */
    View disableLayer;
    TextView mergeText;
    /**
     * Front card item currently shown as selected, set by createCardPanel and used by startMerge
     * for the master choice. backCard plays the same role for the back side.
     */
    ContactItem frontCard;
    View frontCardView;
    ContactItem backCard;
    View backCardView;
    LinearLayout contentLayout;
    /**
     * Ids of the contacts in this merge group, read from the launching intent. startMerge works on
     * a copy, so this list stays intact once a merge starts.
     */
    public ArrayList<Integer> duplicateIds;
    private PopupMenu cardTypeMenu;
    MergeContactData mergeData;
    ProgressDialog2 loadingDialog;
    private ProgressDialog2 mergingDialog;
    ProgressBar progressBar;
    View mergeButton;
    /**
     * Number of groups still to merge after this one, read from the intent. It is -1 when the
     * extra is missing, and only a positive value adds the counter to the action bar.
     */
    private int remainMergeGroups = -1;
    /**
     * Shared loader used by loadCardImage for the card pictures.
     */
    private ImageLoader2 cardImageLoader;
    
    /**
     * Handler bound to this activity through MergerContactHandler. It is created with the
     * instance, before onCreate runs.
     */
    Handler handler = new MergerContactHandler(this);

    // builds one panel per loaded data group and closes the loading dialog
    static void showMergeData(MergerContactDetailActivity activity) {
        // Panels are added top to bottom in this fixed order. The second createPanel argument is
        // also the contactMap key prefix the panel reads, so the type 6 panel looks up "61", "62"
        // and so on.
        if (activity.mergeData.mobileList.size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.mobileList, 0));
        }
        if (activity.mergeData.getOrgValues().size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getOrgValues(), 2));
        }
        if (activity.mergeData.getPhoneValues().size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getPhoneValues(), 6));
        }
        if (activity.mergeData.getEmailValues().size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getEmailValues(), 7));
        }
        if (activity.mergeData.getAddressValues().size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getAddressValues(), 9));
        }
        if (activity.mergeData.getWebValues().size() > 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getWebValues(), 8));
        }
        if (activity.mergeData.getImValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getImValues(), 11));
        }
        if (activity.mergeData.getSnsValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getSnsValues(), 12));
        }
        if (activity.mergeData.getAnniversaryValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getAnniversaryValues(), 10));
        }
        if (activity.mergeData.getBirthdayValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getBirthdayValues(), 13));
        }
        if (activity.mergeData.getNicknameValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getNicknameValues(), 1));
        }
        if (activity.mergeData.getAvatarValues().size() != 0) {
            activity.contentLayout.addView(activity.createPanel(activity.mergeData.getAvatarValues(), 3));
        }
        // Card images get one panel of their own, built from fronts and backs combined so that
        // each back sits next to a front of the same contact.
        if (activity.mergeData.getFrontCardImages().size() != 0 || activity.mergeData.getBackCardImages().size() != 0) {
            List<CardImage> allCards = new ArrayList<>();
            List<CardImage> frontCards = activity.mergeData.getFrontCardImages();
            List<CardImage> backCards = activity.mergeData.getBackCardImages();
            if (frontCards.size() > 0) {
                allCards.addAll(frontCards);
            }
            if (backCards.size() > 0) {
                // place each back side right after the first card of the same contact
                for (CardImage backImage : backCards) {
                    // Example: fronts [A1, A2] of contacts 1 and 2 with backs [B2, B3] give [A1,
                    // A2, B2] here, because B2 follows the first card of contact 2 and B3 finds no
                    // match. The next loop then appends B3.
                    long contactId = backImage.contactId;
                    for (int i = 0; i < allCards.size(); i++) {
                        if (contactId == allCards.get(i).contactId) {
                            // Step past the match so the back lands right after it, and stop so
                            // each back is inserted only once.
                            i++;
                            allCards.add(i, backImage);
                            break;
                        }
                    }
                }
            }
            // back sides with no card of their contact go at the end, each once
            for (CardImage backImage : backCards) {
                if (!allCards.contains(backImage)) {
                    allCards.add(backImage);
                }
            }
            activity.cardImages = allCards;
            activity.contentLayout.addView(activity.createCardPanel(activity.cardImages));
        }
        // Dismissed and cleared once the panels exist, so a second call finds it null and skips
        // this.
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merger_contact_detail);
        mergeButton = findViewById(R.id.ll_merge);
	    progressBar = (ProgressBar)findViewById(R.id.pb_processing);
	    mergeText = (TextView)findViewById(R.id.tv_merge);
	    disableLayer = findViewById(R.id.fl_layer_disable);

        // Ids of the duplicate group. The extra key must match what the launching code puts in the
        // intent.
        duplicateIds = getIntent().getIntegerArrayListExtra("EXTAR_DUPLICATE_IDS");
        // Defaults to -1 when the extra is absent, which keeps the remaining-groups item out of
        // the menu.
        remainMergeGroups = getIntent().getIntExtra("EXTRA_REMAIN_MERGE_GROUP", -1);
        selectedItems = new ArrayList();
        unselectedItems = new ArrayList();
        // Starts DetailRefreshRunnable on a new thread before the dialogs are set up. The loading
        // dialog shown below is dismissed by showMergeData.
        new Thread(new DetailRefreshRunnable(this)).start();
        // The merging dialog cannot be cancelled. It is prepared here and dismissed in onDestroy
        // if still showing.
        mergingDialog = new ProgressDialog2(this);
        mergingDialog.setTitle(getString(R.string.cc_base_10_merging));
        mergingDialog.setCancelable(false);
        loadingDialog = new ProgressDialog2(this);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        contentLayout = (LinearLayout)findViewById(R.id.ll_all_content);
        findViewById(R.id.ll_merge).setOnClickListener(this);
        // Card images load through a shared ImageLoader2 instance obtained without a handler.
        cardImageLoader = ImageLoader2.getInstance((Handler) null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only a positive count adds a disabled, always-visible item showing the remaining count.
        if (remainMergeGroups > 0){
            //增加显示还有多少组
            MenuItem itemView = menu.add(Menu.NONE, 2, Menu.NONE,
                    getString(R.string.cc_base_10_group_remain, remainMergeGroups));
            itemView.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            itemView.setVisible(true);
            itemView.setEnabled(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if(mergingDialog != null && mergingDialog.isShowing()){
            mergingDialog.dismiss();
        }
        super.onDestroy();
    }

    void showMerging(){
		// Puts the screen into its merging state. The merge button is disabled so a second tap
		// cannot start another merge, the spinner shows and the overlay becomes visible.
		mergeButton.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		mergeText.setText(R.string.cc_base_10_merging);
		disableLayer.setVisibility(View.VISIBLE);
    }

    void resetAndFinish(){
    	// Hides the spinner and restores the idle button text before closing the screen.
    	progressBar.setVisibility(View.GONE);
		mergeText.setText(R.string.cc_base_10_merge);	
		finish();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_merge:
            // mergeData must already be loaded, since its map, lists and name count feed
            // startMerge. The activity passes itself as the Activity the offline task receives.
            LogAgent2.logAction(101029);
            showMerging();
            startMerge(duplicateIds,this, mergeData.contactMap,
					mergeData.mergeTargets, mergeData.mergeSources,
					mergeData.mobileList.size(), selectedItems,
					unselectedItems, frontCard, backCard, selectedNames,
					false, null);
            break;
        default:
            break;
        }
    }

	@Override
	public void onResult(boolean ret) {
		// Only a successful merge closes the screen. On false, the merging state set by
		// showMerging stays as it is.
		if (ret) {
			resetAndFinish();
		}
	}

    static void openCardTypeMenu(MergerContactDetailActivity activity, View view) {
        // Static entry point that forwards to showCardTypeMenu on the given activity.
        activity.showCardTypeMenu(view);
    }

    static View buildCardPanel(MergerContactDetailActivity activity, List<CardImage> list) {
        // Static entry point that forwards to createCardPanel on the given activity.
        return activity.createCardPanel(list);
    }
    
    /**
     * Picks the master contact that survives, collects the items to keep and to drop, and starts
     * the merge. Online mode takes the selection from contactMap's selected flags; otherwise it
     * uses the passed lists. The ids left over after removing the master are the contacts merged
     * into it.
     */
    public static boolean startMerge(List<Integer> sourceList,
			Activity activity,
			Map<String, ContactItem> contactMap,
			List<ContactItem> mergeTargets,
			List<ContactItem> mergeSources,
			int nameCount,
			List<ContactItem> selectedItems,
			List<ContactItem> unselectedItems,
			ContactItem frontCard, ContactItem backCard,
			List<String> selectedNames, boolean isOnLine, MergeContactTask mergeTask) {
    	// nameCount is the number of distinct names found. More than one means a chosen name can
    	// decide the master; zero with a null selectedNames means a merge key is derived below.
    	boolean isMultiMobile = (nameCount > 1);
    	boolean isEmptyName = nameCount == 0;
    	// The id list, the map and the merge sources are copied, so the caller's collections keep
    	// their contents. duplicateIds loses the master near the end.
    	List<Integer> duplicateIds = new ArrayList<Integer>();
    	duplicateIds.addAll(sourceList);
    	List<Integer> duplicateIds_copy = new ArrayList<Integer>();
    	Map<String, ContactItem> contactMapCopy = new HashMap<String, ContactItem>();
    	contactMapCopy.putAll(contactMap);
    	new ArrayList<ContactItem>().addAll(mergeTargets);
    	List<ContactItem> mergeSourcesCopy = new ArrayList<ContactItem>();
    	mergeSourcesCopy.addAll(mergeSources);
    	List<ContactItem> selectedItemsCopy = new ArrayList<ContactItem>();
    	List<ContactItem> unselectedItemsCopy = new ArrayList<ContactItem>();
    	// Keeps only ids whose raw contact id, from Util.getRawContactId, gives a
    	// Util.getLinkedContactId result other than -1. The master must come from this subset
    	// unless isAllFulfilled.
    	for (Integer id: duplicateIds) {
    		long contactKey = Util.getRawContactId(id, activity);
    		int index = Util.getLinkedContactId(contactKey, activity);
    		if(index != -1){
    			duplicateIds_copy.add(id);
    		}
    	}
    	
    	boolean isAllFulfilled = false;
    	// Example: ids [5, 8, 9] with a -1 lookup only for 5 give duplicateIds_copy [8, 9], which
    	// is neither all nor none, so only 8 or 9 may become master. When none or all pass, any id
    	// may.
    	if (duplicateIds_copy.size() == duplicateIds.size() || duplicateIds_copy.size() == 0) {
			isAllFulfilled = true;
		}
    	String mergeKey = null;
    	boolean preferSelect;
    	ContactItem emailItem = null;
    	ContactItem phoneItem = null;
    	ContactItem addressItem = null;
    	ContactItem companyItem = null;
    	boolean hasContactId;
    	int masterId = -1;
		// Online mode reads the selection straight from the selected flags in contactMap and sets
		// hasContactId to false.
		if (isOnLine) {
			preferSelect = true;
			for (Map.Entry<String, ContactItem> entry : contactMapCopy.entrySet()) {
	            ContactItem item = entry.getValue();
	            if (item.selected) {
	            	if(item.type == 5){
	            		emailItem = item;
	            	}else if(item.type == 2){
	            		phoneItem = item;
	            	}else if(item.type == 3){
	            		addressItem = item;
	            	}else if(item.type == 4){
	            		companyItem = item;
	            	}
	            	// With several names, a selected type 1 item makes its contact the master,
	            	// subject to the same subset rule.
	            	if (item.type == 1 && isMultiMobile) {
	            		if (isAllFulfilled) {
	            			masterId = (int) item.contactId;
	            		} else if (duplicateIds_copy.contains((int) item.contactId)) {
	            			masterId = (int) item.contactId;
	            		}
					}
	            	// A selected type 12 item sets the master only when nothing set it before, and
	            	// it turns off preferSelect either way.
	            	if (item.type == 12) {
	            		if (masterId == -1) {
	    					if (isAllFulfilled) {
	    						masterId = (int) item.contactId;
	    					} else if (duplicateIds_copy.contains((int) item.contactId)) {
	    						masterId = (int) item.contactId;
	    					}
	    				}
						preferSelect = false;
					}
	            	selectedItemsCopy.add(item);
	            }
	        }
			hasContactId = false;
		} else {
			// Offline mode walks the user's selectedItems. The last item of each of types 5, 2, 3
			// and 4 is remembered for the merge key.
			for (ContactItem selectedItem : selectedItems) {
				if (selectedItem.type == 5) {
					emailItem = selectedItem;
				} else if (selectedItem.type == 2) {
					phoneItem = selectedItem;
				} else if (selectedItem.type == 3) {
					addressItem = selectedItem;
				} else if (selectedItem.type == 4) {
					companyItem = selectedItem;
				}
				// A name decides the master only when several names exist and exactly one is
				// ticked.
				if (selectedItem.type == 1
						&& isMultiMobile && (selectedNames.size() == 1)) {
					if (isAllFulfilled) {
						masterId = (int) selectedItem.contactId;
					} else if (duplicateIds_copy.contains((int) selectedItem.contactId)) {
						masterId = (int) selectedItem.contactId;
					}
				}
				selectedItemsCopy.add(selectedItem);
			}
			// A chosen front whose item currently has type 13 can set the master when no name did,
			// and it sets hasContactId. Any chosen front turns off preferSelect.
			if (frontCard != null) {
				if (frontCard.type == 13) {
					if (masterId == -1) {
						if (isAllFulfilled) {
							masterId = (int) frontCard.contactId;
						} else if (duplicateIds_copy.contains((int) frontCard.contactId)) {
							masterId = (int) frontCard.contactId;
						}
					}
					hasContactId = true;
				} else {
					hasContactId = false;
				}
				// The chosen front and back items are retyped to 12 and 13 before being added,
				// whatever their types were, which changes the objects the caller passed in.
				frontCard.type = 12;
				selectedItemsCopy.add(frontCard);
				preferSelect = false;
			} else {
				preferSelect = true;
				hasContactId = false;
			}
			if (backCard != null) {
				backCard.type = 13;
				selectedItemsCopy.add(backCard);
			}
		}
		// The fallback master is the first id of the group, or the first id of the subset when
		// only some ids passed the lookup. Example: [5, 8, 9] with subset [8, 9] gives 8. The id
		// list must not be empty.
		if (masterId == -1) {
			if (isAllFulfilled) {
				masterId = duplicateIds.get(0).intValue();
			} else {
				masterId = duplicateIds_copy.get(0);
			}
		}
		// Unselected items count only when they belong to the master contact; items of other
		// contacts are left out.
		if (isOnLine) {
			for (Map.Entry<String, ContactItem> entry : contactMapCopy.entrySet()) {
	            ContactItem item = entry.getValue();
	            if (!item.selected && item.contactId == masterId) {
	            	unselectedItemsCopy.add(item);
	            }
	        }
		}else{
			for (ContactItem contactItem : unselectedItems) {
				if (contactItem.contactId == masterId) {
					unselectedItemsCopy.add(contactItem);
				}
			}
		}
		// Repeated values from the master contact are also passed as unselected.
		for (ContactItem contactItem : mergeSourcesCopy) {
			if (contactItem.contactId == masterId) {
				unselectedItemsCopy.add(contactItem);
			}
		}
		// A merge key is derived only when no name is selected: the first available of the
		// remembered type 5, 2, 3 and 4 values, in that order. A null selectedNames with nameCount
		// 2 derives none.
		if (((selectedNames == null) && isEmptyName) || ((selectedNames != null) && (selectedNames.size() == 0))) {
			if (emailItem != null) {
				mergeKey = emailItem.value;
			} else if (phoneItem != null) {
				mergeKey = phoneItem.value;
			} else if (addressItem != null) {
				mergeKey = addressItem.value;
			} else if (companyItem != null) {
				mergeKey = companyItem.value;
			}
		}
		// Integer.valueOf makes this remove by value rather than by index. The list left over
		// holds the ids merged into the master.
		duplicateIds.remove(Integer.valueOf(masterId));
		// Online mode only stores the parameters on mergeTask, which must then be non-null.
		// Offline mode starts a MergeContactsTask with the activity.
		if (isOnLine) {
			mergeTask.setMergeParams(masterId, duplicateIds, selectedItemsCopy, unselectedItemsCopy, mergeTargets, hasContactId, preferSelect, selectedNames, mergeKey);
		}else{
			new MergeContactsTask(masterId, duplicateIds, activity,
					selectedItemsCopy, unselectedItemsCopy, mergeTargets,
					hasContactId, preferSelect, selectedNames, mergeKey).execute(new Void[0]);
		}
		// Returns true on every path that reaches here.
		return true;
	}
    
    /**
     * Reads every data row and note of each contact and folds them into distinct per-field lists
     * plus contactMap, whose keys are a panel type followed by a 1-based position in that field's
     * list. Every item starts selected; the rules below unselect losers and resolve
     * near-duplicates. Exact repeats and rows left out of the panels go to mergeSources, and new
     * note values go to mergeTargets. In online mode it merges at once and returns null.
     */
    public static MergeContactData loadMergeData(Activity activity, List<Integer> contactIds, boolean isOnlineMerge, MergeContactTask mergeTask) {
        List<String> nameList = new ArrayList<String>();
        List<String> nicknameList = new ArrayList<String>();
        List<String> phoneList = new ArrayList<String>();
        List<String> emailList = new ArrayList<String>();
        List<String> companyList = new ArrayList<String>();
        List<String> webList = new ArrayList<String>();
        List<String> addressList = new ArrayList<String>();
        List<String> anniversaryList = new ArrayList<String>();
        List<String> imList = new ArrayList<String>();
        List<String> snsList = new ArrayList<String>();
        List<String> birthdayList = new ArrayList<String>();
        List<String> avatarList = new ArrayList<String>();
        List<CardImage> frontCardImages = new ArrayList<CardImage>();
        List<CardImage> backCardImages = new ArrayList<CardImage>();
        List<String> noteList = new ArrayList<String>();
        List<String> streetList = new ArrayList<String>();
        List<String> addrOnlyList = new ArrayList<String>();
        List<String> cityNameList = new ArrayList<String>();
        // Maps a space-stripped street to the 0-based position of the address kept for it, once
        // two spellings of that street have been compared.
        Map<String, Integer> addrIndexMap = new HashMap<String, Integer>();
        // Central item table, keyed by panel type plus 1-based position, for example "62" for the
        // second distinct type 2 value. Capacity 8 is only the starting size.
        Map<String, ContactItem> contactMap = new HashMap<String, ContactItem>(8);
        List<ContactItem> mergeTargets = new ArrayList<ContactItem>();
        List<ContactItem> mergeSources = new ArrayList<ContactItem>();
        List<OrgTitleEntry> orgTitleList = new ArrayList<OrgTitleEntry>();
    	// Per-label maps from raw value to its 1-based position. Repeats are detected within one
    	// label only, so the same value under two labels is kept twice.
    	Map<Integer, Map<String, Integer>> snsTypeValueMap = new HashMap<Integer, Map<String, Integer>>(8);
    	Map<Integer, Map<String, Integer>> imTypeValueMap = new HashMap<Integer, Map<String, Integer>>(8);
    	Map<Integer, Map<String, Integer>> dateTypeValueMap = new HashMap<Integer, Map<String, Integer>>(8);
	    // Each of these holds the 1-based position of the current winner in its single-choice
	    // field, starting with the first entry.
	    int nicknameIndex = 1;
	    int backCardIndex = 1;
	    int avatarIndex = 1;
	    int frontCardIndex = 1;
	    int nameIndex = 1;
	    int birthdayIndex = 1;
	    // All lists and winners live outside this loop, so positions and comparisons carry across
	    // contacts.
	    for (int i = 0; i < contactIds.size(); i++) {
			long lastModifiedTime = 0L;
			int contactId = contactIds.get(i).intValue();
			long contactRowId = contactId;
			Uri cardUri = ContentUris.withAppendedId(
					ProviderSyncHelper.CardsColumns.CONTENT_URI, contactRowId);
			// Defaults to 0 when the card row or its cursor is missing, so such a contact loses
			// every newest-wins comparison against a contact with a later time.
			Cursor modifyCursor = activity.getContentResolver()
					.query(cardUri,
							new String[] { "last_modified_time" },
							null, null, null);
			if (modifyCursor != null) {
				if (modifyCursor.moveToNext()) {
					lastModifiedTime = modifyCursor.getLong(0);
				}
				modifyCursor.close();
			}
			Uri uri_data = ContentUris
					.withAppendedId(
							ProviderSyncHelper.ContactsDataColumns.PERSON_URI,
							contactRowId);
			// content_mimetype is read as an int type, and data1, data2 and data3 give the value,
			// the label and the custom label name.
			Cursor contactCursor = activity.getContentResolver().query(uri_data,
					null, null, null, null);
			if (contactCursor != null) {
				int index_type = contactCursor.getColumnIndex("content_mimetype");
				int index_lebel = contactCursor.getColumnIndex("data2");
				int index_lebelname = contactCursor.getColumnIndex("data3");
				int index_value = contactCursor.getColumnIndex("data1");
				int index_dataId = contactCursor.getColumnIndex("_id");
				while (contactCursor.moveToNext()) {
					int type = contactCursor.getInt(index_type);
					int label = contactCursor.getInt(index_lebel);
					String lebelName = contactCursor.getString(index_lebelname);
					String value = contactCursor.getString(index_value);
					long dataId = contactCursor.getLong(index_dataId);
					// A non-zero label becomes its localized name through Util.getTypeLabel. A
					// zero label with no custom name gets the last entry of the type_sns_label
					// array.
					if (label != 0) {
						lebelName = Util.getTypeLabel(activity.getResources(),
								type, label);
					} else {
						if (TextUtils.isEmpty(lebelName)) {
							String[] labelArray = activity.getResources()
									.getStringArray(R.array.type_sns_label);
							lebelName = labelArray[labelArray.length - 1];
						}
					}
					// The item carries the contact's modified time, which every newest-wins rule
					// below compares.
					ContactItem contactItem = new ContactItem(contactRowId, value, type,
							label, lebelName, dataId, lastModifiedTime);
					switch (type) {
					case 1: {
						String name = contactCursor.getString(contactCursor.getColumnIndex("data1"));
						String firstname = contactCursor.getString(contactCursor.getColumnIndex("data3"));
						String firstPhoneticName = contactCursor.getString(contactCursor.getColumnIndex("data2"));
						String middlename = contactCursor.getString(contactCursor.getColumnIndex("data5"));
						String lastname = contactCursor.getString(contactCursor.getColumnIndex("data4"));
						String lastPhoneticName = contactCursor.getString(contactCursor.getColumnIndex("data6"));
						// A type 1 row with all five name parts empty stays out of the name list
						// and goes to mergeSources.
						if (TextUtils.isEmpty(firstname)
								&& TextUtils.isEmpty(firstPhoneticName)
								&& TextUtils.isEmpty(middlename)
								&& TextUtils.isEmpty(lastname)
								&& TextUtils.isEmpty(lastPhoneticName)) {
							mergeSources.add(contactItem);
							break;
						}
						// A row with an empty data1 is skipped altogether.
						if(TextUtils.isEmpty(name)) break;
						if (!nameList.contains(name)) {
							nameList.add(name);
							// Example: name A with time 100, then B with time 200. When B arrives,
							// preItem is A under "01"; 100 is not greater than 200, so A is
							// unselected, B is selected, nameIndex becomes 2 and B is stored under
							// "02". A third name then competes only against the current winner.
							if (nameList.size() > 1) {
								ContactItem preItem = contactMap.get("0" + nameIndex);
								if (preItem.modifiedTime > contactItem.modifiedTime) {
									contactItem.selected = false;
									preItem.selected = true;
									contactMap.put("0" + nameIndex, preItem);
								} else {
									preItem.selected = false;
									contactItem.selected = true;
									contactMap.put("0" + nameIndex, preItem);
									nameIndex = nameList.size();
								}
							}
							contactMap.put(AppUtils.newBuilderOf("0").append(nameList.size()).toString(), contactItem);
						} else {
							mergeSources.add(contactItem);
						}
						break;
					}
					// Distinct non-empty values are keyed "6" plus position, and exact repeats go
					// to mergeSources. Loose number matches are settled after the loop.
					case 2:
						if (!TextUtils.isEmpty(value)) {
							if (!phoneList.contains(value)) {
								phoneList.add(value);
								contactMap.put("6" + phoneList.size(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					case 3: {
						// The formatted address decides exact repeats, while the space-stripped
						// street, city and region drive the fuzzy rules below.
						ArrayList<String> postalValues = new ArrayList<String>();
						String city = contactCursor.getString(contactCursor.getColumnIndex("data6"));
						String street = contactCursor.getString(contactCursor.getColumnIndex("data4"));
						String region = contactCursor.getString(contactCursor.getColumnIndex("data7"));
						// streetList collects the raw street of every address row, before the
						// empty and repeat checks.
						streetList.add(street);
						String cityKey;
						if (!TextUtils.isEmpty(city)) {
							cityKey = city.replaceAll(" +", "");
						} else {
							cityKey = "";
						}
						String streetKey;
						if (!TextUtils.isEmpty(street)) {
							streetKey = street.replaceAll(" +", "");
						} else {
							streetKey = "";
						}
						String regionKey;
						if (!TextUtils.isEmpty(region)) {
							regionKey = region.replaceAll(" +", "");
						} else {
							regionKey = "";
						}
						// VCardEntry.PostalData reads these by position: an empty first slot, then
						// data5, street, city, region, data8 and data9.
						postalValues.add(null);
						postalValues.add(contactCursor.getString(contactCursor.getColumnIndex("data5")));
						postalValues.add(street);
						postalValues.add(city);
						postalValues.add(region);
						postalValues.add(contactCursor.getString(contactCursor.getColumnIndex("data8")));
						postalValues.add(contactCursor.getString(contactCursor.getColumnIndex("data9")));
						String formattedAddress = new VCardEntry.PostalData(label, postalValues, lebelName, false)
								.getFormattedAddress();
						if (TextUtils.isEmpty(formattedAddress)) {
							break;
						}
						// An identical formatted address is a repeat and leaves the address lists
						// unchanged.
						if (addressList.contains(formattedAddress)) {
							mergeSources.add(contactItem);
							break;
						}
						// Same street once spaces are removed: when the raw spellings differ, the
						// newer of the two stays selected and addrIndexMap records which position
						// holds it. Example: "Main St" at time 300, then "MainSt" at time 100,
						// keeps the first selected.
						if (addrOnlyList.contains(streetKey)) {
							int existIndex = addrIndexMap.containsKey(streetKey) ? addrIndexMap.get(streetKey).intValue()
									: addrOnlyList.indexOf(streetKey);
							if (!TextUtils.equals(streetList.get(existIndex), street)) {
								StringBuilder builder = AppUtils.newBuilderOf("9");
								int position = existIndex + 1;
								if (contactMap.containsKey(builder.append(position).toString())) {
									ContactItem existedItem = contactMap.get("9" + position);
									if (existedItem.modifiedTime > contactItem.modifiedTime) {
										contactItem.selected = false;
										existedItem.selected = true;
										addrIndexMap.put(streetKey, existIndex);
									} else {
										contactItem.selected = true;
										existedItem.selected = false;
										addrIndexMap.put(streetKey, addressList.size());
									}
									contactMap.put("9" + position, existedItem);
								}
							}
						} else {
							// Otherwise each earlier address whose region-plus-city text overlaps
							// this one is compared by street; both need a city or region and a
							// street. If the new street contains the old one, the old entry is
							// unselected; if the old contains the new, the new one is. Example:
							// "MainSt" then "MainSt5" in the same city unselects the first.
							for (int j = 0; j < cityNameList.size(); j++) {
								if ((!TextUtils.isEmpty(regionKey) || !TextUtils.isEmpty(cityKey))
										&& (!TextUtils.isEmpty(cityNameList.get(j))
										&& !TextUtils.isEmpty(addrOnlyList.get(j)))
										&& (AppUtils.concatTwo(regionKey, cityKey).contains(cityNameList.get(j))
										|| cityNameList.get(j).contains(region + city))) {
									if (streetKey.contains(addrOnlyList.get(j))) {
										StringBuilder builder = AppUtils.newBuilderOf("9");
										int position = j + 1;
										if (contactMap.containsKey(builder.append(position).toString())) {
											ContactItem existedItem = contactMap.get("9" + position);
											existedItem.selected = false;
											contactMap.put("9" + position, existedItem);
										}
									} else if (addrOnlyList.get(j).contains(streetKey)) {
										contactItem.selected = false;
									}
								}
							}
						}
						// These three lists grow together, so position j means the same address in
						// each, and the item is keyed "9" plus its position.
						cityNameList.add(region + city);
						addrOnlyList.add(streetKey);
						addressList.add(formattedAddress);
						contactMap.put("9" + addressList.size(), contactItem);
						break;
					}
					case 4: {
						// Organization rows read data6, data4 and data5 as company, department and
						// title. A row with all three empty is skipped.
						String department = contactCursor.getString(contactCursor.getColumnIndex("data4"));
						String company = contactCursor.getString(contactCursor.getColumnIndex("data6"));
						String title = contactCursor.getString(contactCursor.getColumnIndex("data5"));
						if (TextUtils.isEmpty(company) && TextUtils.isEmpty(department) && TextUtils.isEmpty(title)) {
							break;
						}
						// The stored value is company;title;department with empty parts left
						// blank, and isEmpty records whether any part is missing. Example: company
						// Acme with department Sales and no title gives "Acme;;Sales".
						StringBuffer Values = new StringBuffer();
						boolean isEmpty = false;
						if(!TextUtils.isEmpty(company)){
							Values.append(company);
						}else{
							isEmpty = true;
						}
						Values.append(";");
						if(!TextUtils.isEmpty(title)){
							Values.append(title);
						}else{
							isEmpty = true;
						}
						Values.append(";");
						if(!TextUtils.isEmpty(department)){
							Values.append(department);
						}else{
							isEmpty = true;
						}
						// A new combination is keyed "2" plus its position. An incomplete one is
						// also kept in orgTitleList with that position, so that a fuller entry can
						// absorb it.
						if (!companyList.contains(Values.toString())) {
							if (isEmpty) {
								orgTitleList.add(new OrgTitleEntry(company, department, title, companyList.size()+1));
							}
							companyList.add(Values.toString());
							contactMap.put("2" + companyList.size(), contactItem);
							// an incomplete entry contained in another one is unselected
							for (int j = 0; j < orgTitleList.size(); j++) {
								OrgTitleEntry orgTitleEntry = orgTitleList.get(j);
								for (int k = 0; k < companyList.size(); k++) {
									if (orgTitleEntry.position != k + 1) {
										String value_company = companyList.get(k);
										// An incomplete entry is absorbed by another entry that
										// contains each of its non-empty parts. Example:
										// "Acme;;Sales" is unselected once "Acme;Lead;Sales"
										// exists, whichever arrived first, since remaining entries
										// are rechecked on every addition.
										if (!TextUtils.isEmpty(orgTitleEntry.data6)) {
											if(value_company.contains(orgTitleEntry.data6)){
												value_company = Util.removeText(value_company, orgTitleEntry.data6, "");
											}else{
												continue;
											}
										}
										if (!TextUtils.isEmpty(orgTitleEntry.data4)) {
											if(value_company.contains(orgTitleEntry.data4)){
												value_company = Util.removeText(value_company, orgTitleEntry.data4, "");
											}else{
												continue;
											}
										}
										if (!TextUtils.isEmpty(orgTitleEntry.data5)) {
											if(value_company.contains(orgTitleEntry.data5)){
												Util.removeText(value_company, orgTitleEntry.data5, "");
											}else{
												continue;
											}
										}
										
										ContactItem entryItem = contactMap.get(AppUtils.newBuilderOf("2").append(orgTitleEntry.position).toString());
										entryItem.selected = false;
										contactMap.put(AppUtils.newBuilderOf("2").append(orgTitleEntry.position).toString(), entryItem);
										// The absorbed entry leaves orgTitleList, and j-- keeps
										// the next entry from being skipped after the removal.
										orgTitleList.remove(orgTitleEntry);
										j--;
										break;
									}
								}
							}
						} else {
							mergeSources.add(contactItem);
						}
						break;
					}
					// Distinct non-empty values are keyed "7" plus position, and exact repeats go
					// to mergeSources.
					case 5:
						if (!TextUtils.isEmpty(value)) {
							if (!emailList.contains(value)) {
								emailList.add(value);
								contactMap.put("7" + emailList.size(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Values are grouped by label in imTypeValueMap. An exact match under the same
					// label is a repeat. A match that differs only in spaces or case is kept as a
					// new entry, and the newer of the two is selected, with the earlier one
					// winning a tie.
					case 6: {
						boolean isValueExist;
						if (imTypeValueMap.containsKey(label)) {
							Map<String, Integer> imValueMap = imTypeValueMap.get(label);
							isValueExist = imValueMap.containsKey(value);
							// Example: "John Doe" at time 200 already stored under label 1, then
							// "johndoe" at time 100. Both normalize to "johndoe", so the stored
							// item stays selected and the new one is listed but unselected.
							for (Map.Entry<String, Integer> entry : imValueMap.entrySet()) {
								if (TextUtils.equals(entry.getKey().toString().replaceAll(" +", "").toLowerCase(),
										value.replaceAll(" +", "").toLowerCase())) {
									ContactItem existedItem = contactMap.get(AppUtils.newBuilderOf("11").append(entry.getValue()).toString());
									if (existedItem.modifiedTime >= contactItem.modifiedTime) {
										contactItem.selected = false;
										existedItem.selected = true;
									} else {
										existedItem.selected = false;
										contactItem.selected = true;
									}
									contactMap.put(AppUtils.newBuilderOf("11").append(entry.getValue()).toString(), existedItem);
								}
							}
						} else {
							isValueExist = false;
						}
						// A new value is keyed "11" plus its position in imList, and that position
						// is stored under its label for later comparisons.
						if (!TextUtils.isEmpty(value)) {
							if (!isValueExist) {
								imList.add(value);
								contactMap.put("11" + imList.size(), contactItem);
								Map<String, Integer> imValueMap = imTypeValueMap.get(label);
								if (imValueMap == null) {
									imValueMap = new HashMap<String, Integer>();
								}
								imValueMap.put(value, imList.size());
								imTypeValueMap.put(label, imValueMap);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					}
					case 7:
						if (!TextUtils.isEmpty(value)) {
							if (!webList.contains(value)) {
								webList.add(value);
								contactMap.put("8" + webList.size(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Type 8 values get no panel. New ones go to mergeTargets; repeats, counted
					// across contacts and the notes table, go to mergeSources.
					case 8:
						if (!TextUtils.isEmpty(value)) {
							if (!noteList.contains(value)) {
								noteList.add(value);
								mergeTargets.add(contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Type 9 values are single-choice like names: keyed "1" plus position, with
					// the newest kept selected through nicknameIndex.
					case 9:
						if (!TextUtils.isEmpty(value)) {
							if (!nicknameList.contains(value)) {
								nicknameList.add(value);
								if (nicknameList.size() > 1) {
									ContactItem preItem = contactMap.get("1" + nicknameIndex);
									if (preItem.modifiedTime > contactItem.modifiedTime) {
										contactItem.selected = false;
										preItem.selected = true;
										contactMap.put("1" + nicknameIndex, preItem);
									} else {
										preItem.selected = false;
										contactItem.selected = true;
										contactMap.put("1" + nicknameIndex, preItem);
										nicknameIndex = nicknameList.size();
									}
								}
								contactMap.put(AppUtils.newBuilderOf("1").append(nicknameList.size()).toString(),
										contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Type 10 follows the same per-label rules as type 6, keyed "12" plus its
					// position in snsList.
					case 10: {
						boolean isValueExist;
						if (snsTypeValueMap.containsKey(label)) {
							Map<String, Integer> snsValueMap = snsTypeValueMap.get(label);
							isValueExist = snsValueMap.containsKey(value);
							for (Map.Entry<String, Integer> entry : snsValueMap.entrySet()) {
								if (TextUtils.equals(entry.getKey().toString().replaceAll(" +", "").toLowerCase(),
										value.replaceAll(" +", "").toLowerCase())) {
									ContactItem existedItem = contactMap.get(AppUtils.newBuilderOf("12").append(entry.getValue()).toString());
									if (existedItem.modifiedTime >= contactItem.modifiedTime) {
										contactItem.selected = false;
										existedItem.selected = true;
									} else {
										existedItem.selected = false;
										contactItem.selected = true;
									}
									contactMap.put(AppUtils.newBuilderOf("12").append(entry.getValue()).toString(), existedItem);
								}
							}
						} else {
							isValueExist = false;
						}
						if (!TextUtils.isEmpty(value)) {
							if (!isValueExist) {
								snsList.add(value);
								contactMap.put("12" + snsList.size(), contactItem);
								Map<String, Integer> snsValueMap = snsTypeValueMap.get(label);
								if (snsValueMap == null) {
									snsValueMap = new HashMap<String, Integer>();
								}
								snsValueMap.put(value, snsList.size());
								snsTypeValueMap.put(label, snsValueMap);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					}
					// Type 11 rows with label 3 go to a single-choice list keyed "13" with the
					// newest selected. Other labels follow the per-label rules, keyed "10".
					case 11: {
						boolean isValueExist;
						if (dateTypeValueMap.containsKey(label)) {
							Map<String, Integer> dateValueMap = dateTypeValueMap.get(label);
							isValueExist = dateValueMap.containsKey(value);
							for (Map.Entry<String, Integer> entry : dateValueMap.entrySet()) {
								if (TextUtils.equals(entry.getKey().toString().replaceAll(" +", "").toLowerCase(),
										value.replaceAll(" +", "").toLowerCase())) {
									ContactItem existedItem = contactMap.get(AppUtils.newBuilderOf("10").append(entry.getValue()).toString());
									if (existedItem.modifiedTime >= contactItem.modifiedTime) {
										contactItem.selected = false;
										existedItem.selected = true;
									} else {
										existedItem.selected = false;
										contactItem.selected = true;
									}
									contactMap.put(AppUtils.newBuilderOf("10").append(entry.getValue()).toString(), existedItem);
								}
							}
						} else {
							isValueExist = false;
						}
						if (!TextUtils.isEmpty(value)) {
							if (label == 3) {
								if (!birthdayList.contains(value)) {
									birthdayList.add(value);
									if (birthdayList.size() > 1) {
										ContactItem preItem = contactMap.get("13" + birthdayIndex);
										if (preItem.modifiedTime > contactItem.modifiedTime) {
											contactItem.selected = false;
											preItem.selected = true;
											contactMap.put("13" + birthdayIndex, preItem);
										} else {
											preItem.selected = false;
											contactItem.selected = true;
											contactMap.put("13" + birthdayIndex, preItem);
											birthdayIndex = birthdayList.size();
										}
									}
									contactMap.put(AppUtils.newBuilderOf("13").append(birthdayList.size()).toString(), contactItem);
								} else {
									mergeSources.add(contactItem);
								}
							} else if (!isValueExist) {
								anniversaryList.add(value);
								contactMap.put("10" + anniversaryList.size(), contactItem);
								Map<String, Integer> dateValueMap = dateTypeValueMap.get(label);
								if (dateValueMap == null) {
									dateValueMap = new HashMap<String, Integer>();
								}
								dateValueMap.put(value, anniversaryList.size());
								dateTypeValueMap.put(label, dateValueMap);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					}
					// Type 12 rows become front card images (side 4) and need a non-empty data2,
					// else they go to mergeSources. data4 becomes both the image's data4 and the
					// item's subType; the key is "4" plus position, newest selected.
					case 12:
						if (!TextUtils.isEmpty(value)) {
							if (TextUtils.isEmpty(contactCursor
									.getString(contactCursor
											.getColumnIndex("data2")))) {
								mergeSources.add(contactItem);
								break;
							}
							int sub_type_brcard = contactCursor
									.getInt(contactCursor
											.getColumnIndex("data4"));
							CardImage cardImage = new CardImage(contactItem.contactId, sub_type_brcard, 4, value);
							if (!frontCardImages.contains(cardImage)) {
								frontCardImages.add(cardImage);
								contactItem.subType = sub_type_brcard;
								if (frontCardImages.size() > 1) {
									ContactItem preItem = contactMap.get("4" + frontCardIndex);
									if (preItem.modifiedTime > contactItem.modifiedTime) {
										contactItem.selected = false;
										preItem.selected = true;
										contactMap.put("4" + frontCardIndex, preItem);
									} else {
										preItem.selected = false;
										contactItem.selected = true;
										contactMap.put("4" + frontCardIndex, preItem);
										frontCardIndex = frontCardImages.size();
									}
								}
								contactMap.put(AppUtils.newBuilderOf("4").append(frontCardImages.size()).toString(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Type 13 rows become back card images (side 5), keyed "5" plus position, with
					// the same newest-wins rule through backCardIndex but without the data2 check.
					case 13:
						if (!TextUtils.isEmpty(value)) {
							int sub_type_brcard = contactCursor
									.getInt(contactCursor
											.getColumnIndex("data4"));
							CardImage cardImage = new CardImage(contactItem.contactId, sub_type_brcard, 5, value);
							if (!backCardImages.contains(cardImage)) {
								backCardImages.add(cardImage);
								contactItem.subType = sub_type_brcard;
								if (backCardImages.size() > 1) {
									ContactItem preItem = contactMap.get("5" + backCardIndex);
									if (preItem.modifiedTime > contactItem.modifiedTime) {
										contactItem.selected = false;
										preItem.selected = true;
										contactMap.put("5" + backCardIndex, preItem);
									} else {
										preItem.selected = false;
										contactItem.selected = true;
										contactMap.put("5" + backCardIndex, preItem);
										backCardIndex = backCardImages.size();
									}
								}
								contactMap.put(AppUtils.newBuilderOf("5").append(backCardImages.size()).toString(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					// Type 14 rows always go to mergeSources.
					case 14:
						mergeSources.add(contactItem);
						break;
					// Type 15 values are avatar file paths, single-choice and keyed "3" plus
					// position.
					case 15:
						if (!TextUtils.isEmpty(value)) {
							if (!avatarList.contains(value)) {
								avatarList.add(value);
								if (avatarList.size() > 1) {
									ContactItem preItem = contactMap.get("3" + avatarIndex);
									if (preItem.modifiedTime > contactItem.modifiedTime) {
										contactItem.selected = false;
										preItem.selected = true;
										contactMap.put("3" + avatarIndex, preItem);
									} else {
										preItem.selected = false;
										contactItem.selected = true;
										contactMap.put("3" + avatarIndex, preItem);
										avatarIndex = avatarList.size();
									}
								}
								contactMap.put(AppUtils.newBuilderOf("3").append(avatarList.size()).toString(), contactItem);
							} else {
								mergeSources.add(contactItem);
							}
						}
						break;
					default:
						break;
					}
				}
				contactCursor.close();
			}
			
			// Notes of the contact are matched by contact_id against the plain id and read newest
			// first by the time column.
			String[] columns = { "data1", "_id" };
			final String where = "contact_id= ?";
			final Uri uri = NotesContract.notesUri;
			Cursor cursor = activity.getContentResolver().query(uri,
					columns, where,
					new String[] { String.valueOf(contactId) }, "time  DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String note = cursor.getString(0);
					// The second selected column is _id, so this value becomes the note item's
					// dataId through createWithFlag. The item gets no type and a modified time of
					// 0.
					long time = cursor.getLong(1);
					if (!TextUtils.isEmpty(note)) {
						ContactItem contactItem = ContactItem.createWithFlag(contactRowId, note, time);
						if (!noteList.contains(note)) {
							noteList.add(note);
							mergeTargets.add(contactItem);
						} else {
							mergeSources.add(contactItem);
						}
					}
				}
				cursor.close();
			}
		}
        // 单位去重
		if (companyList.size() != 0) {
			// Pairs equal after removing spaces and lowercasing keep the newer item selected and
			// unselect the other; on equal times the later position wins. Example: positions 1 and
			// 3 with times 300 and 200 keep "21" and unselect "23".
			for (int i = 0; i < companyList.size(); i++) {
				String value_copy = companyList.get(i);
				for (int j = i + 1; j < companyList.size(); j++) {
					String value = companyList.get(j);
					if (TextUtils.equals(value_copy.replaceAll(" +", "").toLowerCase(), value.replaceAll(" +", "").toLowerCase())){
						long modifyTime1 = contactMap.containsKey("2" + (i + 1)) ? contactMap.get("2" + (i + 1)).modifiedTime : 0L;
						int keepIndex = j + 1;
						long modifyTime2;
						if (contactMap.containsKey(AppUtils.newBuilderOf("2").append(keepIndex).toString())) {
							modifyTime2 = contactMap.get("2" + keepIndex).modifiedTime;
						} else {
							modifyTime2 = 0L;
						}
						int deleteIndex;
						if (modifyTime1 > modifyTime2) {
							deleteIndex = keepIndex;
							keepIndex = i + 1;
						} else {
							deleteIndex = i + 1;
						}
						ContactItem item = contactMap.get("2" + keepIndex);
						item.selected = true;
						contactMap.put("2" + keepIndex, item);
						ContactItem itemDelete = contactMap.get("2" + deleteIndex);
						itemDelete.selected = false;
						contactMap.put("2" + deleteIndex, itemDelete);
					}
				}
			}
		}
		// 电话去重
		if (phoneList.size() != 0) {
			// For each pair that PhoneNumberUtils.compare reports as the same number, the longer
			// string is selected and the shorter unselected. On equal lengths the later one is
			// kept.
			for (int i = 0; i < phoneList.size(); i++) {
				String value_copy = phoneList.get(i);
				for (int j = i + 1; j < phoneList.size(); j++) {
					String value = phoneList.get(j);
					if (PhoneNumberUtils.compare(value_copy, value)) {
						int index1;
						int index2;
						if (value_copy.length() > value.length()) {
							index1 = contactMap.containsKey("6" + (i + 1)) ? i : 0;
							index2 = contactMap.containsKey(AppUtils.newBuilderOf("6").append(j + 1).toString()) ? j : 0;
						}  else {
							index1 = contactMap.containsKey(AppUtils.newBuilderOf("6").append(j + 1).toString()) ? j : 0;
							index2 = contactMap.containsKey("6" + (i + 1)) ? i : 0;
						}
						ContactItem item = contactMap.get(AppUtils.newBuilderOf("6").append(index1 + 1).toString());
						item.selected = true;
						contactMap.put("6" + (index1 + 1), item);
						ContactItem itemDelete = contactMap.get("6" + (index2 + 1));
						itemDelete.selected = false;
						contactMap.put("6" + (index2 + 1), itemDelete);
					}
				}
			}
		}
		// url去重
		if (webList.size() != 0) {
			// For each pair that isSameHttpUrl reports as the same address, one item is selected
			// and the other unselected. The choice comes from the string lengths and the key
			// lookups below.
			for (int i = 0; i < webList.size(); i++) {
				String value_copy = webList.get(i);
				for (int j = i + 1; j < webList.size(); j++) {
					String value = webList.get(j);
					if (MergeContactUtil.isSameHttpUrl(value_copy, value)) {
						int index1;
						int index2;
						if (value_copy.length() > value.length()) {
							index1 = contactMap.containsKey("8" + i) ? i : 0;
							index2 = contactMap.containsKey("8" + j) ? j : 0;
						}  else {
							index1 = contactMap.containsKey("8" + j) ? j : 0;
							index2 = contactMap.containsKey("8" + i) ? i : 0;
						}
						ContactItem item = contactMap.get(AppUtils.newBuilderOf("8").append(index1 + 1).toString());
						item.selected = true;
						contactMap.put("8" + (index1 + 1), item);
						ContactItem itemDelete = contactMap.get("8" + (index2 + 1));
						itemDelete.selected = false;
						contactMap.put("8" + (index2 + 1), itemDelete);
					}
				}
			}
		}
		// Online merges skip the screen: startMerge runs straight from contactMap with null
		// selection lists, and the caller gets null back.
		if (isOnlineMerge) {
			startMerge(contactIds, activity, contactMap, mergeTargets, mergeSources, nameList.size(), null, null, null, null, null, isOnlineMerge, mergeTask);
			return null;
		}
		// The collected lists, the two item lists and contactMap go to MergeContactData through
		// its setters, and noteList through reset.
		MergeContactData mergeData = new MergeContactData();
		mergeData.setMobileList(addressList);
		mergeData.setFaxList(anniversaryList);
		mergeData.setSocialList(avatarList);
		mergeData.setDetailOthers(backCardImages);
		mergeData.setImList(birthdayList);
		mergeData.setMergeSources(mergeSources);
		mergeData.setAddressList(emailList);
		mergeData.setDetailPairs(frontCardImages);
		mergeData.setUrlList(imList);
		mergeData.setNameList(nameList);
		mergeData.setEmailList(nicknameList);
		mergeData.setMergeTargets(mergeTargets);
		mergeData.reset(noteList);
		mergeData.setCompanyList(companyList);
		mergeData.setPhoneList(phoneList);
		mergeData.setNoteList(snsList);
		mergeData.setContactMap(contactMap);
		mergeData.setTitleList(webList);
		return mergeData;
    }

    /**
     * Builds one panel of check-box rows for a field group, where type is the contactMap key
     * prefix. The i-th string of dataList reads key type plus i+1, so the list order must match
     * the positions loadMergeData keyed.
     */
    final View createPanel(List<String> dataList, int type) {
        LayoutInflater inflater = getLayoutInflater();
        View detailPanelView = inflater.inflate(R.layout.contact_merge_detail_panel, null);
        TextView labelView = (TextView)detailPanelView.findViewById(R.id.tv_label);
        int labelRes = 0;
        boolean isOnlyOne = false;
        // whether the stored selection state of each item is applied
        boolean needName = false;
        // whether each item shows its type label
        boolean showLabel = false;
        switch (type) {
            case 0:
                nameLabel = labelView;
                labelRes = R.string.name;
                needName = true;
                break;
            case 1:
                labelRes = R.string.label_nick;
                isOnlyOne = true;
                needName = true;
                break;
            case 2:
                labelRes = R.string.label_org;
                needName = true;
                break;
            case 3:
                labelRes = R.string.c_update_card_title_avatar;
                isOnlyOne = true;
                needName = true;
                break;
            case 6:
                labelRes = R.string.label_phone;
                needName = true;
                showLabel = true;
                break;
            case 7:
                labelRes = R.string.label_email;
                showLabel = true;
                break;
            case 8:
                labelRes = R.string.label_web;
                needName = true;
                showLabel = true;
                break;
            case 9:
                labelRes = R.string.label_address;
                needName = true;
                showLabel = true;
                break;
            case 10:
            	labelRes = R.string.cc_62_edit_anniversary;
            	needName = true;
            	showLabel = true;
            	break;
            case 11:
            	labelRes = R.string.label_im;
            	needName = true;
            	showLabel = true;
            	break;
            case 12:
            	labelRes = R.string.label_sns;
            	needName = true;
            	showLabel = true;
            	break;
            case 13:
            	labelRes = R.string.cc_base_10_excel_birth_day;
            	isOnlyOne = true;
            	needName = true;
            	break;
            default:
                break;
        }
        // Single-choice groups with more than one value get an extra hint after the title;
        // otherwise an empty string is appended.
        if (labelRes != 0) {
        	AppUtils.setTextFromBuilder(new StringBuilder().append(getString(labelRes)),
        			isOnlyOne && dataList.size() > 1 ? getString(R.string.cc_base_10_label_only_one) : "", labelView);
        }
        LinearLayout showDetailView = (LinearLayout) detailPanelView.findViewById(R.id.ll_content);
        List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
        List<TextView> mainDetails = new ArrayList<TextView>();
        List<TextView> labels = new ArrayList<TextView>();
        // Avatars show as image tiles in a flow layout instead of text rows.
        if (type == 3) {
			View detailMainView = inflater.inflate(R.layout.contact_merge_avatar,
					null);
			FlowLayout2 avatarflowLayout = (FlowLayout2) detailMainView
					.findViewById(R.id.fl_avatar);
			int itemCount = 0;
			for (String filePath : dataList) {
				// 设置值
				++itemCount;
				View avatarView = inflater.inflate(R.layout.contact_merge_avatar_item,
						avatarflowLayout, false);
				CheckBox checkBox = (CheckBox) avatarView.findViewById(R.id.cb_content);
				checkBox.setChecked(true);
				if (!TextUtils.isEmpty(filePath)) {
					RoundRectImageView imageView = (RoundRectImageView) avatarView.findViewById(R.id.rriv_avatar);
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					// A path that fails to decode shows the default avatar. Its box gets no
					// listener and is left out of checkBoxs.
					if (bitmap == null) {
						imageView.setImageResource(R.drawable.avatar_big);
					} else {
						checkBoxs.add(checkBox);
						avatarView.setOnClickListener(new AvatarItemClickListener(this, checkBox, checkBoxs));
						checkBox.setOnClickListener(new AvatarCheckClickListener(this, checkBox, checkBoxs));
						imageView.setImageBitmap(bitmap);
					}
					avatarflowLayout.addView(avatarView);
					// The stored selection sets the initial box state and list membership. Both
					// the box and the tile carry the item as their tag.
					if (mergeData.contactMap.containsKey(type + ""+ itemCount)) {
						ContactItem contactItem = mergeData.contactMap.get(type + ""+ itemCount);
						if (!contactItem.selected) {
							checkBox.setChecked(false);
							if (!unselectedItems.contains(contactItem)) {
								unselectedItems.add(contactItem);
							}
						} else {
							if (!selectedItems.contains(contactItem)) {
								selectedItems.add(contactItem);
							}
						}
						checkBox.setTag(contactItem);
						avatarView.setTag(contactItem);
					}
				}
			}
			showDetailView.addView(detailMainView);
		}else{
			// Empty strings are skipped but i still advances, so index below keeps matching the
			// map key.
			for (int i = 0; i < dataList.size(); i++) {
				String item = dataList.get(i);
				if (!TextUtils.isEmpty(item)) {
					View contactView = inflater.inflate(R.layout.contact_merge_detail_item, null);
					// 设置值
					TextView dataView = (TextView) contactView.findViewById(R.id.tv_content);
					// 设置类型
					TextView valueView = (TextView) contactView.findViewById(R.id.tv_label);
					TextView detailView2 = (TextView)contactView.findViewById(R.id.tv_content2);
					
					mainDetails.add(dataView);
					labels.add(valueView);
					// Organization values are company;title;department: the first non-empty part
					// goes on the main line and the rest on the second. Example: "Acme;;Sales"
					// splits into Acme, empty, Sales and shows Acme over Sales. String.split drops
					// trailing empty parts, so "Acme;Lead;" has length 2, which the length checks
					// allow for.
					if (type == 2) {
						valueView.setVisibility(View.GONE);
						if (item.contains(";")) {
							String[] detailArray = item.split(";");
							if (!TextUtils.isEmpty(detailArray[0])) {
								dataView.setText(detailArray[0]);
								if (detailArray.length >= 2 && !TextUtils.isEmpty(detailArray[1])) {
									detailView2.setVisibility(View.VISIBLE);
									detailView2.setText(detailArray[1]);
									if (detailArray.length >= 3 && !TextUtils.isEmpty(detailArray[2])) {
										AppUtils.setTextFromBuilder(new StringBuilder().append(detailArray[1]).append("  "), detailArray[2], detailView2);
									}
								} else if (detailArray.length >= 3 && !TextUtils.isEmpty(detailArray[2])) {
									detailView2.setVisibility(View.VISIBLE);
									detailView2.setText(detailArray[2]);
								}
							} else if (detailArray.length >= 2 && !TextUtils.isEmpty(detailArray[1])) {
								dataView.setText(detailArray[1]);
								if (detailArray.length >= 3 && !TextUtils.isEmpty(detailArray[2])) {
									AppUtils.setTextFromBuilder(new StringBuilder().append(detailArray[1]).append("  "), detailArray[2], dataView);
								}
							} else if (detailArray.length >= 3 && !TextUtils.isEmpty(detailArray[2])) {
								dataView.setText(detailArray[2]);
							}
						}else{
							dataView.setText(item);
						}
					} else {
						dataView.setText(item);
					}
					CheckBox checkBox = (CheckBox) contactView.findViewById(R.id.cb_content);
					checkBox.setChecked(true);
					checkBoxs.add(checkBox);
					// Single-choice groups use the radio-style background.
					if (isOnlyOne) {
						checkBox.setBackgroundResource(R.drawable.single_choice_check_box_bg);
					} else {
						checkBox.setBackgroundResource(R.drawable.multi_choice_check_box_bg);
					}
					// The row and the box get separate listeners, each given the whole group's
					// boxes and text views.
					contactView.setOnClickListener(new DetailItemClickListener(
							this, checkBox, isOnlyOne, checkBoxs, mainDetails,
							labels, dataView, detailView2, valueView));
					checkBox.setOnClickListener(new MergeOptionClickListener(this, checkBox, isOnlyOne, checkBoxs, mainDetails, labels, dataView, detailView2, valueView));
					// Positions in contactMap are 1-based.
					int index = i + 1;
					if (mergeData.contactMap.containsKey(type + "" + index)) {
						ContactItem contactItem = mergeData.contactMap.get(type + "" + index);
						// When stored selection applies, an unselected item starts unchecked and
						// greyed and goes to unselectedItems. Otherwise every keyed item starts
						// checked and is added to selectedItems.
						if (needName) {
							if (!contactItem.selected) {
								checkBox.setChecked(false);
								dataView.setTextColor(getResources().getColor(R.color.color_A0A0A0));
								detailView2.setTextColor((getResources().getColor(R.color.color_A0A0A0)));
								valueView.setTextColor(getResources().getColor(R.color.color_A0A0A0));
								unselectedItems.add(contactItem);
							} else {
								// The name panel's title shows the pre-selected name, and
								// selectedNames is created holding it.
								if (type == 0) {
									nameLabel.setText(getString(labelRes) + ": " + item);
									selectedNames = new ArrayList<String>();
									selectedNames.add(item);
								}
								selectedItems.add(contactItem);
							}
						} else {
							selectedItems.add(contactItem);
						}
						checkBox.setTag(contactItem);
						contactView.setTag(contactItem);
						// Only groups with showLabel display the item's label name; the others
						// hide the label view.
						if (showLabel) {
							valueView.setText(mergeData.contactMap.get(type + "" + index).label);
						} else {
							valueView.setVisibility(View.GONE);
						}
					}
					showDetailView.addView(contactView);
				}
			}
		}
		return detailPanelView;
	}
    
    /**
     * Handles a tap on an item row or its box. In a single-choice group every box is first
     * cleared, its item moved to unselectedItems and its text greyed. The tapped box then gets its
     * state, and the lists and colors follow it; for type 1 items selectedNames and the name label
     * follow too.
     */
    final void onItemChecked(View view, CheckBox checkBox, boolean isOnlyOne,
			List<CheckBox> checkBoxs,
			List<TextView> mainDetails,
			List<TextView> labels,
			TextView detailView,
			TextView detailView2,
			TextView valueView,
			boolean checkByBox) {
		// The tapped view carries its ContactItem as tag, set by createPanel.
		ContactItem contactItem = (ContactItem) view.getTag();
		// Read before the single-choice reset, which clears this box too.
		boolean currentCheck = checkBox.isChecked();
		if (isOnlyOne) {
			LogAgent2.logAction(101027);
			for (CheckBox checkBoxItem : checkBoxs) {
				checkBoxItem.setChecked(false);
				ContactItem contactItemItem = (ContactItem) checkBoxItem
						.getTag();
				if (selectedItems.contains(contactItemItem)) {
					selectedItems.remove(contactItemItem);
				}
				if (!unselectedItems.contains(contactItemItem)) {
					unselectedItems.add(contactItemItem);
				}
			}
			if (mainDetails != null) {
				for (TextView detailView3 : mainDetails) {
					AppUtils.setTextColorRes(this, R.color.color_A0A0A0,	detailView3);
				}
			}
			if (labels != null) {
				for (TextView valueItem : labels) {
					AppUtils.setTextColorRes(this, R.color.color_A0A0A0,	valueItem);
				}
			}
		} else {
			LogAgent2.logAction(101028);
		}
		// A tap on the box has already toggled it, so its read state is restored; a tap on the row
		// inverts it. In a single-choice group, tapping the row of the checked item therefore
		// leaves nothing checked.
		if (checkByBox) {
			checkBox.setChecked(currentCheck);
		} else {
			checkBox.setChecked(!currentCheck);
		}
		if (checkBox.isChecked()) {
			if(detailView != null){
				detailView.setTextColor(getResources().getColor(R.color.color_212121));
				detailView2.setTextColor((getResources().getColor(R.color.color_212121)));
				valueView.setTextColor(getResources().getColor(R.color.color_5F5F5F));
			}
			// For type 1 items, the shown text is what enters or leaves selectedNames.
			if (contactItem.type == 1) {
				if (!selectedNames.contains(detailView.getText())) {
					selectedNames.add(detailView.getText().toString());
				}
			}
			if (unselectedItems.contains(contactItem)) {
				unselectedItems.remove(contactItem);
			}
			if (!selectedItems.contains(contactItem)) {
				selectedItems.add(contactItem);
			}
		} else {
			if(detailView!= null){
				detailView.setTextColor(getResources().getColor(R.color.color_A0A0A0));
				detailView2.setTextColor((getResources().getColor(R.color.color_A0A0A0)));
				valueView.setTextColor(getResources().getColor(R.color.color_A0A0A0));
			}
			if (contactItem.type == 1) {
				if (selectedNames.contains(detailView.getText())) {
					selectedNames.remove(detailView.getText().toString());
				}
			}
			if (selectedItems.contains(contactItem)) {
				selectedItems.remove(contactItem);
			}
			if (!unselectedItems.contains(contactItem)) {
				unselectedItems.add(contactItem);
			}
		}
		// The name label lists every ticked name separated by spaces. Example: ["Ann", "Bo"] shows
		// the name title followed by ": Ann Bo " with a trailing space.
		if (contactItem.type == 1) {
			if (selectedNames.size() == 0) {
				nameLabel.setText(getString(R.string.name) + ": ");
			} else if (selectedNames.size() == 1) {
				AppUtils.setTextFromBuilder(new StringBuilder().append(getString(R.string.name)).append(": "), selectedNames.get(0), nameLabel);
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append(getString(R.string.name) + ": " + selectedNames.get(0)+ " ");
				for (int i = 1; i < selectedNames.size(); i++) {
					sb.append(selectedNames.get(i) + " ");
				}
				nameLabel.setText(sb.toString());
			}
		}
	}
    
	/**
	 * Builds the card image panel. Only images whose item is found in contactMap are added.
	 * Selected ones get the blue frame and become frontCard or backCard; unselected ones get the
	 * grey tag and go to unselectedItems.
	 */
	View createCardPanel(List<CardImage> dataList) {
		LayoutInflater inflater = getLayoutInflater();
		View detailPanelView = inflater.inflate(
				R.layout.contact_merge_detail_panel, null);
		TextView labelView = (TextView) detailPanelView
				.findViewById(R.id.tv_label);
		labelView.setText(R.string.cc_base_10_card_image);
		LinearLayout showDetailView = (LinearLayout) detailPanelView.findViewById(R.id.ll_content);
		int backCardCount = 0;
		int frontCardCount = 0;
		for (CardImage cardImage : dataList) {
			if (!TextUtils.isEmpty(cardImage.path)) {
				View contentView = inflater.inflate(R.layout.contact_merge_card_item, null);
				View cardImagelayout = contentView.findViewById(R.id.rl_image_card_layout);
				View cardTagLayout = contentView.findViewById(R.id.ll_card_tag_layout);
				TextView cardTag = (TextView)cardTagLayout.findViewById(R.id.tv_card_tag);
				ImageView cardView = (ImageView) contentView.findViewById(R.id.iv_card_view);
				View loadStateLayout = contentView.findViewById(R.id.rl_image_load_state);
				ImageView loadStateIcon = (ImageView)contentView.findViewById(R.id.iv_image_load_state);
				TextView loadStateText = (TextView)contentView.findViewById(R.id.tv_load_state);
				if (!TextUtils.isEmpty(cardImage.path)) {
					loadCardImage(cardImagelayout, cardImage, cardView, loadStateLayout, loadStateIcon, loadStateText, cardTagLayout);
				}else{
					cardView.setImageResource(R.drawable.default_card);
				}
				
				// Fronts keep their load order in cardImages, so counting them in display order
				// gives the position used in the "4" key.
				if(cardImage.side == 4){
					++frontCardCount;
					if(mergeData.contactMap.containsKey(AppUtils.newBuilderOf("").append(cardImage.side).append(frontCardCount).toString())){
						ContactItem item = mergeData.contactMap.get(AppUtils.newBuilderOf("").append(cardImage.side).append(frontCardCount).toString());
						if (item.selected) {
							cardTag.setText(R.string.cc_base_10_front);
							frontCardView = contentView;
							cardTagLayout.setBackgroundResource(R.drawable.layer_blue_bottom_left);
							cardImagelayout.setBackgroundResource(R.drawable.layer_choose_blue_side);
							showDetailView.addView(contentView);
							frontCard = item;
						}else{
							cardTagLayout.setBackgroundResource(R.drawable.layer_gray_bottom_left);
							showDetailView.addView(contentView);
							if (!unselectedItems.contains(item)) {
								unselectedItems.add(item);
							}
						}
						cardTagLayout.setTag(item);
						// The click listener gets the tag layout, which carries the item as its
						// tag.
						cardView.setOnClickListener(new MergerViewClickListener(this, cardTagLayout));
					}
				} else {
					// shown after its front, a back picture may be out of load order: its key is its place in that order
					backCardCount = mergeData.getBackCardImages().indexOf(cardImage) + 1;
					if(mergeData.contactMap.containsKey(AppUtils.newBuilderOf("").append(cardImage.side).append(backCardCount).toString())){
						ContactItem item = mergeData.contactMap.get(AppUtils.newBuilderOf("").append(cardImage.side).append(backCardCount).toString());
						if (item.selected) {
							cardTag.setText(R.string.cc_base_10_back);
							backCardView = contentView;
							cardTagLayout.setBackgroundResource(R.drawable.layer_blue_bottom_left);
							cardImagelayout.setBackgroundResource(R.drawable.layer_choose_blue_side);
							showDetailView.addView(contentView);
							backCard = item;
						}else{
							cardTagLayout.setBackgroundResource(R.drawable.layer_gray_bottom_left);
							showDetailView.addView(contentView);
							if (!unselectedItems.contains(item)) {
								unselectedItems.add(item);
							}
						}
						cardTagLayout.setTag(item);
						cardView.setOnClickListener(new MergerDetailClickListener(this, cardTagLayout));
					}
				}
			}
		}
		return detailPanelView;
	}
	
	/**
	 * Passes the path, the target view and the image's data4 to ImageLoader2, with an
	 * ImageLoadCallback that holds this activity and the state views.
	 */
	public void loadCardImage(View view, CardImage cardImage, ImageView imageView, View loadStateLayout, ImageView loadStateIcon, TextView loadStateText, View cardTagLayout) {
		cardImageLoader.loadImage(cardImage.path, imageView, cardImage.data4, 1, 
				new ImageLoadCallback(this, loadStateLayout, cardTagLayout, view, loadStateIcon, loadStateText));
	}
	
	/**
	 * Opens the side menu under the card tag. The tag view must carry its ContactItem, and its
	 * parent layout is handed to CardSideMenuListener with it.
	 */
	void showCardTypeMenu(View menuView) {
		ContactItem contactItem = (ContactItem) menuView.getTag();
		cardTypeMenu = new PopupMenu(this, menuView, Gravity.BOTTOM);
		cardTypeMenu.inflate(R.menu.popup_menu_card_type);
		TextView cardTag = (TextView) menuView.findViewById(R.id.tv_card_tag);
		View cardTagLayout = (View) menuView.getParent();
		cardTypeMenu.setOnMenuItemClickListener(new CardSideMenuListener(this, cardTag, menuView, cardTagLayout, contactItem));
		cardTypeMenu.show();
	}
    
    /**
     * One value from a contact's data rows or notes, with its selection state. ContactItem defines
     * no equals, so the contains and remove calls in this class compare references.
     */
    public static class ContactItem {
        /**
         * label holds the display label name, and modifiedTime is the owning contact's last
         * modified time.
         */
        long contactId;
        String value;
        int type;
        String label;
        long dataId;
        boolean selected = true;
        long modifiedTime;
        // set for items created from the notes table
        boolean fromNotes = false;
        /**
         * Set from data4 for card image items.
         */
        int subType;

        /**
         * Builds a notes-table item: type stays 0, label null and modifiedTime 0.
         */
        public static ContactItem createWithFlag(long contactId, String value, long dataId){
        	ContactItem item = new ContactItem(contactId, value, dataId);
        	item.fromNotes = true;
        	return item;
        }
        
        private ContactItem(long contactId, String value, long dataId){
        	this.contactId = contactId;
            this.value = value;
            this.dataId = dataId;
        }
        
        public ContactItem(long contactId, String value, int type, int label,
                String labelName, long dataId, long modifiedTime) {
            this.contactId = contactId;
            this.value = value;
            this.type = type;
            this.label = labelName;
            this.dataId = dataId;
            this.modifiedTime = modifiedTime;
        }
    }

    /**
     * An organization entry with at least one empty part, kept with its 1-based position so it can
     * be unselected when another entry contains its parts. data6, data4 and data5 hold company,
     * department and title.
     */
    public static class OrgTitleEntry {
        String data6;
        String data4;
        String data5;
        int position;

        public OrgTitleEntry(String data6, String data4, String data5, int position) {
            this.data6 = data6;
            this.data4 = data4;
            this.data5 = data5;
            this.position = position;
        }
    }
    
	/**
	 * A card picture by file path. side is 4 for fronts and 5 for backs, and data4 carries the
	 * row's data4 value used when loading the image.
	 */
	public static class CardImage {
		String path;
		long contactId;
		int side;
		int data4;

		public CardImage(long contactId, int data4, int side, String path) {
			this.contactId = contactId;
			this.data4 = data4;
			this.side = side;
			this.path = path;
		}
	}
}
