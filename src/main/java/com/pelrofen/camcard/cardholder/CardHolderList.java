/*
 * An Android activity that lists the cards stored by the app's content provider, filtered by a
 * group picked in a sliding sidebar, sorted by name pinyin, creation date or company pinyin, and
 * narrowed on demand by a text search over one chosen contact field. refreshCardList picks
 * queryCardsByGroup or querySearchResults, and updateListView hands the cursor to the nested
 * CardListAdapter, then restores the scroll or selection from the static lastSelectedPosition. In
 * multi-select mode the ticked card ids build up in checkedIds across re-queries and feed bulk
 * export (vCard, Excel, text), delete, group membership, email and SMS actions. Long-running work
 * reports progress and status to the handler as numbered messages. Per-card actions (call, SMS,
 * email, website, map) read the current card's fields into arrays that the action popup's buttons
 * use.
 */
package com.pelrofen.camcard.cardholder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.AnimIds;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.BcrMainActivity;
import com.pelrofen.camcard.CcActivity;
import com.pelrofen.camcard.DimenIds;
import com.pelrofen.camcard.DrawableIds;
import com.pelrofen.camcard.EditContactActivity2;
import com.pelrofen.camcard.EmailSignatureRecognizeActivity;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.PopupAnimStyles;
import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.qrcode.QRCode_Engine;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import com.pelrofen.view.SideBar;
import com.pelrofen.view.SidebarDrawer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * The activity is its own text watcher for the search box, click listener for the header, sidebar
 * and select-bar buttons, and scroll listener for the card list.
 */
public class CardHolderList extends CcActivity
implements
		TextWatcher, OnClickListener, OnScrollListener
{
	/**
	 * Columns of the plain card-list query. Code elsewhere reads them by position: 1 is the
	 * created date in onScroll, 2 the name pinyin and 4 the company pinyin in initCardPinyinInfo
	 * and onScroll. Reordering them breaks those reads.
	 */
	public final static String[] listProjection = new String[]
	{
			"_id", "created_date", "sort_name_pinyin",
			"recognize_state",
			"sort_comapny_pinyin"
	};
	/**
	 * Projection for search queries. Its first five columns match listProjection, so the
	 * position-based reads work on either cursor. The trailing data and mimetype columns let
	 * CardListAdapter.bindView print the field that matched.
	 */
	public final static String[] detailProjection = new String[]
	{
			"_id", "created_date", "sort_name_pinyin",
			"recognize_state",
			"sort_comapny_pinyin", "data1",
			"data4", "data6",
			"data5", "content_mimetype",
			"data8", "data2"
	};

	/**
	 * Label resource for each content mimetype. When the search type is "all", CardListAdapter
	 * uses this map to label a matched row by that row's own mimetype.
	 */
	public static final HashMap fieldLabels;
	/**
	 * Short label resource for each phone type, the data2 value on mimetype 2 rows.
	 */
	public static final HashMap shortFieldLabels;
	/**
	 * Labels for the search-type chooser. The array index is the search type, so index 0 is "all"
	 * and every later index equals the SEARCH_* constant and the matching case in
	 * querySearchResults. loadFieldLabels turns these into fieldLabelStrings.
	 */
	public static final int[] fieldLabelIds;
	/**
	 * Icons for the search-type chooser, parallel to fieldLabelIds. Both arrays must keep the same
	 * length and order because SearchTypeAdapter gets one as labels and the other as icons.
	 */
	public static final int[] fieldIconIds;

	static
	{
		// Keys are content mimetypes
		fieldLabels = new HashMap();
		fieldLabels.put(1, StringIds.label_name);
		fieldLabels.put(9, StringIds.label_nickname);
		fieldLabels.put(2, StringIds.label_phone);
		fieldLabels.put(10, StringIds.label_sns);
		fieldLabels.put(11, StringIds.label_event);
		fieldLabels.put(5, StringIds.label_email);
		fieldLabels.put(8, StringIds.label_note);
		fieldLabels.put(6, StringIds.label_im);
		fieldLabels.put(7, StringIds.label_website);
		fieldLabels.put(3, StringIds.label_address);
		fieldLabels.put(4, StringIds.label_company);

		// Keys are phone types
		shortFieldLabels = new HashMap();
		shortFieldLabels.put(1, StringIds.label_phone);
		shortFieldLabels.put(2, StringIds.label_mobile);
		shortFieldLabels.put(3, StringIds.label_work_phone);
		shortFieldLabels.put(4, StringIds.label_fax);

		// The position of each label here defines a search type number: 1 name, 2 mobile, 3 work
		// phone, 4 phone, 5 fax, and so on up to 15 nickname.
		fieldLabelIds = new int[]
		{
				StringIds.search_all,
				StringIds.label_name,
				StringIds.label_mobile,
				StringIds.label_work_phone,
				StringIds.label_phone,
				StringIds.label_fax,
				StringIds.label_email,
				StringIds.label_website,
				StringIds.label_address,
				StringIds.label_postcode,
				StringIds.label_company,
				StringIds.label_department,
				StringIds.label_title,
				StringIds.label_note,
				StringIds.label_im,
				StringIds.label_nickname
		};

		fieldIconIds = new int[]
		{
				DrawableIds.ic_search_all,
				DrawableIds.ic_search_name,
				DrawableIds.ic_search_mobile,
				DrawableIds.ic_search_work_phone,
				DrawableIds.ic_search_phone,
				DrawableIds.ic_search_fax,
				DrawableIds.ic_search_email,
				DrawableIds.ic_search_website,
				DrawableIds.ic_search_address,
				DrawableIds.ic_search_postcode,
				DrawableIds.ic_search_company,
				DrawableIds.ic_search_department,
				DrawableIds.ic_search_title,
				DrawableIds.ic_search_note,
				DrawableIds.ic_search_im,
				DrawableIds.ic_search_nickname
		};
	}

	/**
	 * fieldLabelIds resolved to strings in onCreate. The search-type dialog and CardListAdapter
	 * both use them; the adapter receives them only once, while its copy is still null.
	 */
	private String[] fieldLabelStrings;

	/**
	 * Result codes that onActivityResult accepts from child activities and copies into the
	 * resultCode field. RESULT_SAVE_OK also clears the current selection.
	 */
	private static final int RESULT_SAVE_CANCEL = 8;
	private static final int RESULT_SAVE_OK = 5;

	/**
	 * Static, so every instance shares it: the list position that updateListView restores.
	 * onScroll keeps it at the first visible row, and actions that leave the screen record it
	 * first.
	 */
	static int lastSelectedPosition = 0;

	/**
	 * ORDER BY text from buildSortOrder. It is passed to ViewCard and SelectGroupMembers so they
	 * list cards in the same order as this screen.
	 */
	String orderType;
	MulSelectListView listView;
	/**
	 * Group filter for the queries. A positive value is a group _id, -1 means all cards (outside
	 * the MyCards group when one exists), and -2 means cards in no group.
	 */
	long currentGroupId;
	String currentGroupName;
	private long contextMenuItemId;
	EditText searchEdit;
	ImageButton sortButton;
	String pendingCardName;
	/**
	 * Ids that the export actions work on. The multi-select export button sets it to checkedIds;
	 * the context-menu export sets it to a one-element list.
	 */
	ArrayList selectedIds;
	/**
	 * screenHeight, groupItemHeight and popupOffset decide in showGroupPopup whether the group
	 * popup fits below the touched row.
	 */
	int screenHeight;
	int groupItemHeight;
	int popupOffset;
	int popupHeight;
	private ImageButton toggleButton;
	ImageButton leftSidebarButton;
	ImageButton rightSidebarButton;
	private Button addButton;
	private ImageView searchIcon;
	ProgressDialog progressDialog;
	/**
	 * File the system camera writes to. It is saved with the instance state so that request 9 in
	 * onActivityResult can still open it if the activity was recreated.
	 */
	String imageFilePath;
	PopupWindow actionPopup;
	PopupWindow groupPopup;
	PopupWindow guidePopup;
	View groupPopupView;
	/**
	 * Filled by loadPhoneNumbers, loadEmails, loadWebsites and loadAddresses for currentContactId.
	 * A field is set to null when the card has none of that kind. phoneLabels stays index-aligned
	 * with phoneNumbers.
	 */
	String[] phoneNumbers;
	String[] phoneLabels;
	String[] emails;
	String[] addresses;
	String[] websites;
	View actionView;
	TextView titleView;
	TextView subtitleView;
	SideBar lettersView;
	/**
	 * First pinyin letter for each list row, kept in ascending order for findLetterPosition.
	 * cardPinyinIndexes holds the cursor position of each slot.
	 */
	char[] cardPinyinChars;
	int[] cardPinyinIndexes;
	private SearchTypeAdapter sortAdapter;
	TextView selectedCountView;
	/**
	 * Distinct uppercase initials in the order they were met, plus a "#" entry, shown by the
	 * letter side bar.
	 */
	String letterIndexText;
	/**
	 * _id of the group whose sync_gid is 'MyCards', or -1. When it is positive, the "all" queries
	 * use the OUTSIDE_GROUP_URI variants with this id.
	 */
	private long myCardsGroupId;

	WindowManager windowManager;
	TextView floatingLetterView;
	boolean floatingLetterVisible;

	/**
	 * Gate for the floating letter in onScroll. It is cleared while initCardPinyinInfo rebuilds
	 * the letter data and in onPause and onDestroy.
	 */
	volatile boolean listReady;
	Animation slideInAnim;
	Animation slideOutAnim;
	Animation fadeInAnim;
	Animation fadeOutAnim;
	View selectBar;
	SidebarDrawer sidebarDrawer;

	/**
	 * Sidebar group query columns; setupGroupList reads index 0 as the id and index 1 as the name.
	 */
	private String[] groupColumns =
	{
			"_id",
			"group_name"
	};

	Logger logger;
	ViewMode viewMode;
	/**
	 * False while multi-select is shown; onKeyDown then swallows the menu key.
	 */
	private boolean normalMode;

	private final int pageLimit;
	String[] unusedStrings;
	private final int dateStamp;

	/**
	 * Status codes for the handler. The senders below use the literal values 1000–1007 rather than
	 * these names, so a change here must be mirrored there.
	 */
	private final int MSG_DONE = 1000;
	private final int MSG_EMPTY = 1001;
	private final int MSG_QR_FAILED = 1002;
	private final int MSG_QR_TOO_LONG = 1003;
	private final int MSG_PROGRESS = 1004;
	private final int MSG_ERROR = 1005;
	private final int MSG_UNUSED = 1006;
	private final int MSG_DELETE_PROGRESS = 1007;

	/**
	 * Search type numbers matching the positions in fieldLabelIds. Name search, type 1, appears
	 * only as a literal in querySearchResults and bindView.
	 */
	public final int SEARCH_ALL = 0;
	public final int SEARCH_MOBILE = 2;
	public final int SEARCH_WORK_PHONE = 3;
	public final int SEARCH_PHONE = 4;
	public final int SEARCH_FAX = 5;
	public final int SEARCH_EMAIL = 6;
	public final int SEARCH_WEBSITE = 7;
	public final int SEARCH_ADDRESS = 8;
	public final int SEARCH_POSTCODE = 9;
	public final int SEARCH_COMPANY = 10;
	public final int SEARCH_DEPARTMENT = 11;
	public final int SEARCH_TITLE = 12;
	public final int SEARCH_NOTE = 13;
	public final int SEARCH_IM = 14;
	public final int SEARCH_NICKNAME = 15;

	Bitmap defaultThumb;
	boolean firstGuideShown;
	/**
	 * Card whose phone numbers, emails, websites and addresses the load methods query.
	 */
	int currentContactId;
	boolean initialized;

	/**
	 * Ticked card ids as Long values. The list survives cursor swaps because updateCheckedIds
	 * merges the list view's current ticks into it.
	 */
	ArrayList checkedIds;

	/**
	 * One-shot hint for updateListView about how to restore the multi-select selection.
	 * deleteCards sets 6, onActivityResult sets 5 or 8, and updateListView resets it to 0 each
	 * time it runs.
	 */
	int resultCode;

	/**
	 * sortType 0 sorts by name, 1 by date and 2 by company. sortOrder 0 is ascending and any other
	 * value descending, so the defaults 1 and 1 list the newest card first.
	 */
	int sortType;

	int sortField;
	int sortOrder;
	HashMap extraMap;

	/**
	 * Row count of the last query. findLetterPosition uses it as the upper bound of its search.
	 */
	int cardCount;
	/**
	 * True while the list shows querySearchResults output. afterTextChanged relies on it to know
	 * that clearing the text must reload the group list.
	 */
	boolean searchMode;
	private String searchText;
	int searchType;

	private String lastQuery;
	private boolean pendingFlag;

	int maxProgress;

	/**
	 * Flipped on every select-all tap: setToggleIcon stores the opposite of its argument here, and
	 * the button passes the stored value to both toggleSelectAll and setToggleIcon.
	 */
	private boolean sidebarOpen;

	/**
	 * True while multi-select is being used to pick intro cards (option 17). syncCheckedIds then
	 * enforces the 20-card limit and enables the done button.
	 */
	boolean multiSelectMode;

	int pendingCount;

	/**
	 * Set by the load methods once any action button is shown for the current card.
	 */
	boolean hasDetails;
	boolean visible;
	boolean paused;

	public CardHolderList()
	{
		this.logger = LoggerFactory.getLogger("CardHolderList");
		this.viewMode = ViewMode.NORMAL;
		this.normalMode = true;

		this.pageLimit = 3;

		this.unusedStrings = null;
		this.dateStamp = 20100506;

		this.defaultThumb = null;
		this.firstGuideShown = false;
		this.currentContactId = 0;
		this.initialized = true;
		this.checkedIds = new ArrayList();

		this.resultCode = 0;
		this.sortType = 1;
		this.sortField = 0;
		this.sortOrder = 1;
		this.extraMap = new HashMap();

		this.cardCount = 0;
		this.searchMode = false;
		this.searchText = "";
		this.searchType = 0;

		this.lastQuery = null;
		this.pendingFlag = false;

		this.maxProgress = 100;

		this.sidebarOpen = true;

		this.multiSelectMode = false;

		this.pendingCount = 0;

		this.hasDetails = false;
		this.visible = true;
		this.paused = false;
	}

	private Runnable hideLettersTask = new HideLettersTask(this);
	private LettersTouchListener lettersListener = new LettersTouchListener(this);
	private Runnable refreshTask = new RefreshTask(this);
	OnClickListener detailClickListener = new DetailClickListener(this);
	private OnClickListener guideClickListener = new GuideClickListener(this);

	/**
	 * Receives the numbered status messages from the export, delete, QR and removal methods, and
	 * runs the delayed hide-letters and scroll-check tasks.
	 */
	Handler handler = new MessageHandler(this);
	/**
	 * Group restored from preferences in onCreate. setupGroupList highlights its sidebar row,
	 * falls back to -1 if a group with that id no longer exists, and then copies the value into
	 * currentGroupId.
	 */
	long savedGroupId = 0L;
	/**
	 * The highlighted sidebar row. updateHeaderState reads the group name from it when
	 * currentGroupName is still null.
	 */
	View preSelectedView = null;
	OnClickListener groupClickListener = new GroupHeaderClickListener(this);

	/**
	 * With two or more addresses a chooser dialog opens. With exactly one, a maps search URL is
	 * opened with the address escaped by Uri.encode. With null nothing happens.
	 */
	void showAddressChooser()
	{
		if ((this.addresses != null) && (this.addresses.length >= 2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_choose_address);
			builder.setItems(this.addresses, new AddressChooserListener(this));
			builder.create();
			builder.show();
		}
		else if (this.addresses != null)
		{
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(this.addresses[0]))));
		}
	}

	/**
	 * Asks for a new group name; the typed text is handed to NewGroupListener along with the
	 * EditText.
	 */
	void showNewGroupDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.title_new_group);
		View view = getLayoutInflater().inflate(LayoutIds.dialog_group_name, null);
		EditText nameEdit = (EditText) view.findViewById(ViewIds.group_name_input);
		builder.setView(view);
		builder.setPositiveButton(StringIds.ok, new NewGroupListener(this, nameEdit));
		builder.setNegativeButton(StringIds.cancel, null);
		builder.create();
		builder.show();
	}

	// Binary search over the pinyin initials of the list for the given letter
	int findLetterPosition(char[] letters, char firstLetter)
	{
		// The search window is [lowPos, highPos) and starts as the whole list. Each probe is step
		// places past basePos, and step is half the window. The slots must be in ascending order,
		// which initCardPinyinInfo guarantees by filling them back to front for descending lists.
		int highPos = this.cardCount;
		int step = (highPos + 0) / 2;
		int stepSwitcher = 0;
		int basePos = 0;
		int lowPos = 0;
		int errorCount = 0;
		int tmpPos;
		// Ends when the window is empty or the step falls to 0; lowPos is then the nearest lower
		// slot. The loop header makes tmpPos the new upper bound.
		for (; highPos > lowPos && step > 0; highPos = tmpPos)
		{
			tmpPos = basePos + step;
			try
			{
				this.logger.debug("firstLetters=" + firstLetter + " tmpPos=" + tmpPos + " highPos=" + highPos + " lowPos=" + lowPos);
				this.logger.debug(" step=" + step + " tmp letters=" + letters[tmpPos]);
				int result = letters[tmpPos] - firstLetter;
				// The first probe that matches is returned, which need not be the first slot with
				// that letter. Example: 8 slots "AABBCCDD" and target 'D': probe 4 is 'C', so
				// lowPos becomes 4 and the next step is 2; probe 6 is 'D' and 6 is returned.
				if (result == 0)
					return tmpPos;
				if (result > 0)
					stepSwitcher = 0;
				else
				{
					stepSwitcher = 1;
					lowPos = tmpPos;
					tmpPos = highPos;
				}
			}
			catch (IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				if (stepSwitcher != 0)
				{
					lowPos++;
					tmpPos = highPos;
				}
				else
				{
					tmpPos = highPos - 1;
				}
				if (++errorCount >= 5)
					return lowPos;
			}
			step = (tmpPos - lowPos) / 2;
			basePos = lowPos;
		}
		return lowPos;
	}

	/**
	 * Returns the group's card ids joined by commas and ending in "-1", e.g. ids 3 and 7 give
	 * "3,7,-1". The trailing -1 keeps an IN (...) list valid when the group is empty. A
	 * non-positive id or a null cursor returns just "-1".
	 */
	String getGroupCardIds(long groupId)
	{
		String ids = "";
		if (groupId > 0L)
		{
			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, groupId);
			Cursor cursor = getContentResolver().query(uri, new String[]
			{
				"_id"
			}, null, null, null);
			if (cursor != null)
			{
				ids = "";
				while (cursor.moveToNext())
				{
					ids = ids + cursor.getLong(0) + ",";
				}
				cursor.close();
			}
		}
		return ids + "-1";
	}

	/**
	 * Writes slot pos of cardPinyinChars and adds the uppercase initial to array when it is not
	 * there yet. A null or blank initial counts as no letter.
	 */
	final StringBuilder appendPinyinInitial(String initial, int initialPos,
			int pos, StringBuilder array)
	{
		if (initial == null)
		{
			initial = " ";
		}
		// The slot keeps the raw first character, while the index text gets the uppercased one.
		if (initial.trim().length() > 0)
		{
			this.cardPinyinChars[pos] = initial.trim().charAt(0);
			initial = initial.trim().substring(0, 1).toUpperCase();
			if (!array.toString().contains(initial))
			{
				array.append(initial);
			}
		}
		else if (initialPos > 0)
		{
			this.cardPinyinChars[pos] = this.cardPinyinChars[(this.sortOrder > 0 ? pos + 1 : pos - 1)];
		}
		else if (this.sortOrder > 0)
			this.cardPinyinChars[pos] = 254;
		else
		{
			this.cardPinyinChars[pos] = '\000';
		}
		this.cardPinyinIndexes[pos] = initialPos;
		this.logger.debug("index=" + initialPos + " cardPinyinChars[index]=" + this.cardPinyinChars[pos] + " pinyinArray[index]=" + initial);
		return array;
	}

	/**
	 * Fast scroll is on only for date sorting. The letter side bar is hidden here in every case,
	 * and initCardPinyinInfo shows it again once it has letters.
	 */
	final void updateFastScroll()
	{
		if ((this.sortType == 0) || (this.sortType == 2))
		{
			this.listView.setFastScrollEnabled(false);
		}
		else
		{
			this.listView.setFastScrollEnabled(true);
		}

		this.lettersView.setVisibility(View.GONE);
	}

	final void openCard(long cardId, boolean isEdit, int cardPosition)
	{
		// The card's recognize_state picks the screen. State 3 opens the editor with
		// edit_contact_from 6, but only when the SD card is mounted. Any other state opens the
		// editor when isEdit is set, or otherwise ViewCard with the group, position and order so
		// the viewer can move through the same list.
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.CONTENT_URI, cardId);
		Cursor c = getContentResolver().query(uri, new String[]
		{
			"recognize_state"
		}, null, null, null);
		if (c.moveToNext())
		{
			int state = c.getInt(0);
			this.logger.debug("state =" + state);
			switch (state)
			{
				case 3:
				{
					if (!CardUtils.isSdCardMounted())
					{
						Toast.makeText(this, StringIds.msg_sdcard_unavailable, Toast.LENGTH_LONG).show();
						c.close();
						return;
					}
					Intent intent = new Intent(this, EditContactActivity2.class);
					intent.putExtra("edit_contact_from", 6);
					intent.putExtra("contact_id", cardId);
					startActivity(intent);
					break;
				}
				default:
				{
					if (isEdit)
					{
						Intent intent = new Intent(this, EditContactActivity2.class);
						intent.putExtra("edit_contact_from", 1);
						intent.putExtra("contact_id", cardId);
						startActivity(intent);
					} else
					{
						Intent intent = new Intent(this, ViewCard.class);
						intent.putExtra("viewcard.categoryId", this.currentGroupId);
						intent.putExtra("viewcard.cardPosition", cardPosition);
						intent.putExtra("viewcard.card_id", cardId);
						intent.putExtra("viewcard.categoryIdOrderType", this.orderType);
						startActivity(intent);
					}
					break;
				}
			}
		}
		c.close();
	}

	private void updateListView(Cursor cursor)
	{
		this.logger.debug("updateListView");
		// Reads the ticks from the old cursor before it is swapped out, so they are not lost.
		if(this.viewMode == ViewMode.MULTI_SELECT)
			this.syncCheckedIds();

		CardListAdapter adapter = (CardListAdapter) this.listView.getInnerAdapter();

		// Search settings are passed to the adapter before changeCursor so that bindView sees them
		// for the new rows. Labels are passed only once.
		if (this.searchMode)
		{
			adapter.setSearchText(this.searchText);
			adapter.setSearchType(this.searchType);

			if (adapter.needsFieldLabels())
				adapter.setFieldLabels(this.fieldLabelStrings);
		}
		adapter.setSearchMode(this.searchMode);

		adapter.setSortType(this.sortType);
		adapter.changeCursor(cursor);
		this.listView.invalidateViews();

		if(this.viewMode == ViewMode.NORMAL)
		{
			setViewMode(ViewMode.NORMAL);
			if (!this.searchMode)
			{
				// Restores the saved row. A position at or past the end, for example 10 after the
				// last of 10 rows was deleted, falls back to the row before it (9).
				if ((lastSelectedPosition >= 0) && (lastSelectedPosition < adapter.getCount()))
				{
					this.listView.setSelection(lastSelectedPosition);
				} else{
					if(lastSelectedPosition < 0)
						this.listView.setSelection(0);
					else
						this.listView.setSelection(lastSelectedPosition - 1);
				}
			}
		}
		else if(this.viewMode == ViewMode.MULTI_SELECT)
		{
			setViewMode(ViewMode.MULTI_SELECT);
			// resultCode 6 follows deleteCards: only the saved position is selected again, because
			// the deleted ids are gone. Otherwise the remembered ids are ticked again and the
			// toggle icon shows whether every row is now ticked.
			if (this.resultCode == 6)
			{
				if (adapter.getCount() > 0)
					if ((lastSelectedPosition >= 0) && (lastSelectedPosition < adapter.getCount()))
					{
						this.listView.selectPosition(lastSelectedPosition);
					} else{
						if(lastSelectedPosition < 0)
							this.listView.selectPosition(0);
						else
							this.listView.selectPosition(lastSelectedPosition - 1);
					}
			}
			else
			{
				if (this.checkedIds != null && this.checkedIds.size() > 0)
				{
					long[] selectIds = this.getCheckedCardIds();
					this.listView.selectByIds(selectIds);

					if ((lastSelectedPosition >= 0) && (lastSelectedPosition < adapter.getCount()))
					{
						this.listView.selectPosition(lastSelectedPosition);
					} else{
						if(lastSelectedPosition < 0)
							this.listView.selectPosition(0);
						else
							this.listView.selectPosition(lastSelectedPosition - 1);
					}

					this.setToggleIcon(this.listView.getSelectedCount() == this.listView.getCount());
				}
			}
			this.logger.debug("resultCode=" + this.resultCode);
		}

		// The hint is used up by this refresh.
		this.resultCode = 0;
		// For name or company sorting, the letter data is handled by hideLettersTask after 100 ms,
		// and any earlier pending run is dropped first. Date sorting needs no letter data, so the
		// list is marked ready at once.
		if ((this.sortType == 0) || (this.sortType == 2))
		{
			this.handler.removeCallbacks(this.hideLettersTask);
			this.handler.postDelayed(this.hideLettersTask, 100L);
		}
		else
		{
			this.listReady = true;
		}
	}

	private void viewImage(Uri uri)
	{
		// A null uri, for example a rejected non-JPEG gallery pick, opens nothing.
		if (uri != null)
		{
			Intent intent = new Intent(this, ViewImageActivity.class);
			intent.setData(uri);
			intent.putExtra("group_id", this.currentGroupId);
			Log.i("CardHolderList", "Start viewImage activity by URI:" + uri);
			startActivity(intent);
		}
	}

	/**
	 * Rebuilds the letter side bar from the adapter's current cursor: column 4 (company pinyin)
	 * for company sorting, otherwise column 2 (name pinyin). onScroll ignores the list while this
	 * runs.
	 */
	void initCardPinyinInfo()
	{
		this.listReady = false;
		this.lettersView.setVisibility(View.GONE);
		StringBuilder letters = new StringBuilder();
		Cursor cursor = ((CursorAdapter) this.listView.getInnerAdapter()).getCursor();
		if (cursor != null)
		{
			if (this.cardPinyinChars != null)
				this.cardPinyinChars = null;
			if (this.cardPinyinIndexes != null)
				this.cardPinyinIndexes = null;
			int count = cursor.getCount();
			cursor.moveToFirst();
			this.logger.debug("initCardPinyinInfo pinyinArray size=" + count);
			if (count > 0)
			{
				this.cardPinyinChars = new char[count];
				this.cardPinyinIndexes = new int[count];
				int column;
				if (this.sortType == 2)
					column = 4;
				else
					column = 2;
				// For a descending list the first row goes into the last slot (last - i), so the
				// array stays ascending for the binary search in findLetterPosition.
				if (this.sortOrder > 0)
				{
					int last = count - 1;
					for (int i = 0; i < count; i++)
					{
						letters = appendPinyinInitial(cursor.getString(column), i, last - i, letters);
						cursor.moveToNext();
					}
				}
				else
				{
					for (int i = 0; i < count; i++)
					{
						letters = appendPinyinInitial(cursor.getString(column), i, i, letters);
						cursor.moveToNext();
					}
				}
			}
			// cardCount is updated only when the adapter has a cursor.
			this.cardCount = count;
		}
		this.letterIndexText = letters.toString();
		// At most 26 initials are kept. Example: 30 distinct initials are cut to the first 26, and
		// "#" makes 27 entries.
		if (this.letterIndexText.length() >= 27)
			this.letterIndexText = this.letterIndexText.substring(0, 26);
		if (this.letterIndexText.length() > 0)
		{
			// "#" stands for rows without a letter. It goes at the end for descending order and at
			// the start for ascending order, the same places where appendPinyinInitial puts those
			// rows.
			if (this.sortOrder > 0)
				this.letterIndexText = this.letterIndexText + "#";
			else
				this.letterIndexText = "#" + this.letterIndexText;
			this.lettersView.setLetters(this.letterIndexText.split(""));
			this.lettersView.setVisibility(View.VISIBLE);
		}
		this.listReady = true;
	}

	void confirmDeleteGroup(long groupId, String groupName)
	{
		new AlertDialog.Builder(this)
				.setTitle(StringIds.title_delete)
				.setMessage(getString(StringIds.msg_delete_group, groupName))
				.setNegativeButton(StringIds.button_cancel, null)
				.setPositiveButton(StringIds.button_ok, new DeleteGroupListener(this, groupId))
				.create()
				.show();
	}

	void removeFromGroup(long groupId, ArrayList cardIds)
	{
		// Removes the group links one card at a time. Each card's sync state is set to 3, and
		// message 1007 carries the running count, e.g. 1, 2, 3 for three cards. A non-positive
		// group or a null list does nothing.
		if (groupId > 0L && cardIds != null)
		{
			new ArrayList();
			ContentResolver cr = getContentResolver();
			int count = 0;
			for (Object item : cardIds)
			{
				Long cardId = (Long) item;
				count++;
				cr.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, "contact_id = " + cardId + " AND group_id = " + groupId, null);
				ProviderSyncHelper.updateSyncState(this, cardId.longValue(), 3, true);
				this.handler.obtainMessage(1007, count, 0).sendToTarget();
			}
		}
	}

	void showGroupPopup(View view)
	{
		// The arrow view is fixed at 27×48 px and pinned to the parent's right edge (rule 11 is
		// ALIGN_PARENT_RIGHT, -1 is RelativeLayout.TRUE).
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(27, 48);
		params.addRule(11, -1);
		Resources resources = getResources();
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The row's hit rect is relative to its parent, so the title bar height and the top of the
		// visible frame (below the status bar) are added to get a screen y.
		int top = resources.getDimensionPixelSize(DimenIds.title_bar_height) + rect.top;
		// If the space below the row, less popupOffset, can hold a popup of groupItemHeight, the
		// popup opens downward with the arrow at the top (rule 10). Otherwise it opens above the
		// row with the arrow at the bottom (rule 12), lifted by the arrow height.
		if (this.screenHeight - view.getBottom() - this.popupOffset >= this.groupItemHeight)
		{
			params.addRule(10, -1);
			params.setMargins(0, 10, getResources().getDimensionPixelSize(DimenIds.popup_arrow_margin), 0);
			this.groupPopupView.setLayoutParams(params);
			int x = resources.getDimensionPixelSize(DimenIds.group_popup_x);
			view.getHitRect(rect);
			int y = rect.top + top;
			this.groupPopup.setAnimationStyle(PopupAnimStyles.popup_down);
			this.groupPopup.showAtLocation(view, 0, x, y);
		}
		else
		{
			params.addRule(12, -1);
			params.setMargins(0, 0, getResources().getDimensionPixelSize(DimenIds.popup_arrow_margin), 10);
			this.groupPopupView.setLayoutParams(params);
			int x = resources.getDimensionPixelSize(DimenIds.group_popup_x);
			view.getHitRect(rect);
			int y = rect.bottom + top - resources.getDimensionPixelSize(DimenIds.group_popup_arrow_height);
			this.groupPopup.setAnimationStyle(PopupAnimStyles.popup_up);
			this.groupPopup.showAtLocation(view, 0, x, y);
		}
	}

	/**
	 * Same dialog as showNewGroupDialog, prefilled with the current name. RenameGroupListener
	 * receives the group id.
	 */
	void showRenameGroupDialog(String groupName, long groupId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(StringIds.title_rename_group);
		View view = getLayoutInflater().inflate(LayoutIds.dialog_group_name, null);
		EditText nameEdit = (EditText) view.findViewById(ViewIds.group_name_input);
		nameEdit.setText(groupName);
		builder.setView(view);
		builder.setPositiveButton(StringIds.ok, new RenameGroupListener(this, nameEdit, groupId));
		builder.setNegativeButton(StringIds.cancel, null);
		builder.create();
		builder.show();
	}

	void deleteCards(ArrayList cardIds)
	{
		// Progress rises to at most 95 over the cards and then jumps to 100. Example with 4 cards:
		// 0, 23, 47, 71, then 100. An empty list skips the loop and reports 100 at once.
		float step = 95.0F / cardIds.size();
		ContactSyncUtil.ImageSync imageStore = new ContactSyncUtil.ImageSync(getApplicationContext());
		for (int i = 0; i < cardIds.size(); i++)
		{
			this.handler.sendMessage(this.handler.obtainMessage(1004, (int) (i * step), 0));
			long cardId = (Long) cardIds.get(i);
			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
			// Rows of mimetype 12 and 13 carry a file path in data2. Each file is deleted from
			// storage and, by file name, from ImageSync's local store.
			Cursor cursor = getContentResolver().query(uri, new String[]
			{
				"data2", "contact_id"
			}, "content_mimetype=12 OR content_mimetype=13", null, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String path = cursor.getString(0);
					if (!TextUtils.isEmpty(path))
					{
						File file = new File(path);
						file.delete();
						imageStore.deleteFileLocal(file.getName());
					}
				}
				cursor.close();
			}
			// The card is given sync state 2 through ProviderSyncHelper; this method does not
			// delete the card row itself.
			ProviderSyncHelper.updateSyncState(getApplicationContext(), cardId, 2, true);
		}
		// Tells the next updateListView to reselect by position instead of by the deleted ids.
		this.resultCode = 6;
		this.handler.sendMessage(this.handler.obtainMessage(1004, 100, 0));
	}

	void exportText(ArrayList cardIds, String path)
	{
		if (cardIds != null && path != null)
		{
			int size = cardIds.size();
			StringBuilder builder = new StringBuilder();
			for (int i = 0; i < size; i++)
			{
				// Each card becomes one vCard text from ViewCard.buildVCard, followed by CRLF, and
				// the whole text is written in a single call.
				builder.append(ViewCard.buildVCard(this, ((Long) cardIds.get(i)).longValue(), false));
				builder.append("\r\n");
			}
			File file = new File(path);
			FileWriter writer = null;
			try
			{
				writer = new FileWriter(file);
				writer.write(builder.toString(), 0, builder.length());
				builder.setLength(0);
				writer.close();
				// 1000 with 100 marks the export as finished. On an I/O error the trace is printed
				// and no message is sent.
				this.handler.sendMessage(Message.obtain(this.handler, 1000, 100, 0));
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				com.pelrofen.camcard.Util.closeQuietly(writer);
			}
		}
	}

	void setViewMode(ViewMode ViewMode)
	{
		// Multi-select removes the context menu so long presses are free for ticking. It shows the
		// bulk-action bar unless intro cards are being picked.
		if(ViewMode == ViewMode.MULTI_SELECT)
		{
			this.logger.debug("setViewMode select");
			this.normalMode = false;
			this.findViewById(ViewIds.multi_select_layout).setVisibility(View.VISIBLE);
			this.listView.setOnCreateContextMenuListener(null);
			this.listView.setMode(ViewMode.MULTI_SELECT);
			this.viewMode = ViewMode.MULTI_SELECT;

			if (!this.multiSelectMode && this.selectBar.getVisibility() != View.VISIBLE)
				this.selectBar.setVisibility(View.VISIBLE);

		}
		else if(ViewMode == ViewMode.NORMAL)
		{
			// Normal mode restores the context menu and hides the multi-select layout.
			this.normalMode = true;
			this.logger.debug("setViewMode normal");
			this.listView.setOnCreateContextMenuListener(this);
			this.listView.setMode(ViewMode.NORMAL);
			this.viewMode = ViewMode.NORMAL;
			if (this.findViewById(ViewIds.multi_select_layout).getVisibility() == View.VISIBLE)
				this.findViewById(ViewIds.multi_select_layout).setVisibility(View.GONE);
		}
		this.logger.debug("setViewMode none");
	}

	private void sendSmsToContacts(String checkedIds)
	{
		// Selects the mobile numbers (mimetype 2, type 2) of the given cards. checkedIds is the
		// comma list from checkedIdsString.
		Cursor cursor = getContentResolver()
				.query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]
				{
					"data1"
				}, "content_mimetype=2 and data2=2 and contact_id in (" + checkedIds + ")", null, null);

		if ((cursor != null) && (cursor.moveToFirst()))
		{
			int size = cursor.getCount();
			String mobileNumbers = "";
			for (int i = 0; i < size; i++)
			{
				// Numbers are joined with ";" into one smsto recipient list, e.g. "111;222;".
				// Request 13 clears the selection when it returns OK.
				mobileNumbers = mobileNumbers + cursor.getString(0) + ";";
				cursor.moveToNext();
			}
			cursor.close();

			Uri smsUri = Uri.fromParts("smsto", mobileNumbers, null);
			startActivityForResult(
					Intent.createChooser(new Intent("android.intent.action.SENDTO", smsUri), getString(StringIds.title_send_sms)), 13);
		}
		else
		{
			if (cursor != null)
				cursor.close();
			Toast.makeText(this, StringIds.msg_no_mobile_number, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The Long ids are unboxed into a long[] so they fit into a Bundle. The title reads like "3
	 * cards". Request code 0 has no case in onActivityResult; only the trailing resultCode switch
	 * applies to it.
	 */
	private void addToGroup(ArrayList idList)
	{
		Bundle kvp = new Bundle();
		long[] longValues = new long[idList.size()];
		int i = 0;
		Iterator iterator = idList.iterator();
		while (iterator.hasNext()) {
			Long value = (Long) iterator.next();
			longValues[i] = value;
			i++;
		}
		this.logger.debug("IDList Length " + longValues.length);
		kvp.putLongArray("idList", longValues);
		Intent intent = new Intent(this, BcrGroupSetting.class);
		intent.putExtras(kvp);
		intent.putExtra("title", Integer.toString(idList.size()) + " " + getString(StringIds.cards));
		startActivityForResult(intent, 0);
	}

	/**
	 * Merges the list view's state into checkedIds: first the ids reported unchecked are removed,
	 * then newly selected ids are added without duplicates.
	 */
	private void updateCheckedIds(ArrayList checkedIdsArray,
			ArrayList removedIds)
	{
		try
		{
			if ((this.checkedIds != null) && (this.checkedIds.size() > 0) && (removedIds != null))
			{
				int size = removedIds.size();
				for (int i = 0; i < size; i++)
				{
					// get(i) returns an Object, so remove(Object) removes by value, not by index.
					// Because adding comes after removing, an id in both lists stays checked:
					// {5,9} with unchecked {9} and selected {9,12} becomes {5,9,12}.
					this.checkedIds.remove(removedIds.get(i));
				}
			}

			if (checkedIdsArray != null)
			{
				int size = checkedIdsArray.size();
				Long id;
				for (int i = 0; i < size; i++)
				{
					id = (Long) checkedIdsArray.get(i);
					if (!this.checkedIds.contains(id))
						this.checkedIds.add(id);
				}
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		// The count label always shows the merged total, including ids not in the current cursor.
		this.selectedCountView.setText("" + this.checkedIds.size());
	}

	private void setToggleIcon(boolean selected)
	{
		if (selected)
			this.toggleButton.setImageResource(DrawableIds.ic_select_all_on);
		else
			this.toggleButton.setImageResource(DrawableIds.ic_select_all_off);
		this.sidebarOpen = !selected;
	}

	/**
	 * normal picks the title bar or the select bar. anim is true only when picking intro cards,
	 * which shows the intro prompt and hides select-all. The count label follows viewMode, so
	 * setViewMode must run before this method, as the callers do.
	 */
	void updateHeaderState(boolean normal, boolean anim)
	{
		this.multiSelectMode = anim;

		if (!anim)
			this.toggleButton.setImageResource(DrawableIds.ic_select_all_off);

		if (normal)
		{
			this.findViewById(ViewIds.header_title_bar).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.header_select_bar).setVisibility(View.GONE);
			this.findViewById(ViewIds.intro_select_bar).setVisibility(View.GONE);

			// The group name falls back to the text of the highlighted sidebar row when none is
			// known yet.
			if (this.currentGroupName == null) {
				this.logger.debug("mCurrentGroupName is null");
				if (this.preSelectedView != null) {
					this.currentGroupName = ((TextView) this.preSelectedView.findViewById(ViewIds.group_name)).getText().toString();
				} else {
					this.logger.debug("preSelectedView is null");
				}
			}
			this.titleView.setText(this.currentGroupName);
			this.logger.debug("mCurrentGroupName is " + this.currentGroupName);

			this.logger.debug("mCurrentGroupName=" + this.currentGroupName + " visible=" + this.titleView.getVisibility());
		}
		else
		{
			this.findViewById(ViewIds.header_select_bar).setVisibility(View.VISIBLE);
			this.findViewById(ViewIds.header_title_bar).setVisibility(View.GONE);
			if (!anim)
			{
				this.toggleButton.setVisibility(View.VISIBLE);
				this.findViewById(ViewIds.intro_select_bar).setVisibility(View.GONE);

				if (this.currentGroupName == null) {
					if (this.preSelectedView != null) {
						this.currentGroupName = ((TextView) this.preSelectedView.findViewById(ViewIds.group_name)).getText().toString();
					} else {
						this.logger.debug("preSelectedView is null");
					}
				}
				this.subtitleView.setText(this.currentGroupName);
			}
			else
			{
				this.toggleButton.setVisibility(View.GONE);
				this.findViewById(ViewIds.intro_select_bar).setVisibility(View.VISIBLE);
				this.subtitleView.setText(StringIds.select_intro_cards);
			}
		}

		if(viewMode == ViewMode.MULTI_SELECT)
			this.selectedCountView.setVisibility(View.VISIBLE);
		else
		{
			this.selectedCountView.setVisibility(View.GONE);
			this.selectedCountView.setText("0");
		}
	}

	/**
	 * Adds one relationship row per card to group toId and sets each card's sync state to 3. A
	 * null array or a non-positive group does nothing. The ContentValues object is reused and
	 * cleared after each insert.
	 */
	void addContactsToGroup(long[] selectIds, long toId)
	{
		if (selectIds == null)
		{
			return;
		}

		if (toId <= 0L)
		{
			return;
		}

		ContentResolver cr = getContentResolver();
		ContentValues cv = new ContentValues();

		long[] arrayOfLong = selectIds;
		int i = arrayOfLong.length;
		for (int j = 0; j < i; j++)
		{
			long id = arrayOfLong[j];
			cv.put("contact_id", Long.valueOf(id));
			cv.put("group_id", Long.valueOf(toId));
			cr.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, cv);
			cv.clear();
			ProviderSyncHelper.updateSyncState(getBaseContext(), id, 3, true);
		}
	}

	void captureCard()
	{
		// With the "use system camera" setting on and writable storage, the photo goes to a new
		// file in IMAGE_DIR under request 9. Otherwise the app's own capture screen opens with the
		// current group. setPackage keeps that intent inside this app.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("setting_use_system_camera", false))
		{
			if (CardUtils.isSdCardWritable())
			{
				this.imageFilePath = PathConstants.IMAGE_DIR + CardUtils.createImageFileName() + ".jpg";
				BcrMainActivity.startCameraCapture(this, this.imageFilePath, 9);
			}
			else
			{
				Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
				intent.setPackage(getPackageName());
				intent.putExtra("CardHolderList.isFromCardHolder", true);
				intent.putExtra("group_id", this.currentGroupId);
				this.logger.debug("extra >>>>>>" + intent.getLongExtra("group_id", -1L));
				startActivity(intent);
			}
		}
		else
		{
			Intent intent = new Intent("com.pelrofen.bcr.CAPTURE_NEW_CONTACT");
			intent.setPackage(getPackageName());
			intent.putExtra("CardHolderList.isFromCardHolder", true);
			intent.putExtra("group_id", this.currentGroupId);
			startActivity(intent);
		}
	}

	/**
	 * Request 10; onActivityResult accepts only JPEG picks.
	 */
	void pickImage()
	{
		try
		{
			Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.INTERNAL_CONTENT_URI);
			intent.setType("image/*");
			startActivityForResult(intent, 10);
		}
		catch (ActivityNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	void importEmailSignature()
	{
		Intent intent = new Intent(this, EmailSignatureRecognizeActivity.class);
		intent.putExtra("group_id", this.currentGroupId);
		startActivity(intent);
	}

	/**
	 * edit_contact_from 5 opens the editor for a new card; openCard uses 1 for edit and 6 for
	 * recognize_state 3.
	 */
	void addCardManually()
	{
		Intent intent = new Intent(this, EditContactActivity2.class);
		intent.putExtra("edit_contact_from", 5);
		intent.putExtra("group_id", this.currentGroupId);
		startActivity(intent);
	}

	void importPhoneContacts()
	{
		Intent intent = new Intent(this, ImportPhoneContactsActivity.class);
		intent.putExtra("ImportPhoneContactsActivity.intent_default_category_id", this.currentGroupId);
		startActivity(intent);
	}

	/**
	 * Opens the export screen for selectedIds. A single card sends its name and a picture. Several
	 * cards send "N cards" and the default thumb. Request 15 clears the selection when it returns
	 * OK.
	 */
	void exportContacts()
	{
		Bitmap headBitmap = null;
		if (this.selectedIds != null)
		{
			int size = this.selectedIds.size();
			if (size > 0)
			{
				Intent intent = new Intent(this, ExportContactsActivity.class);
				intent.putExtra("ExportContactsActivity.contacts.ids", new ArrayList<Long>(this.selectedIds));
				if (size == 1)
				{
					long cardId = (Long) this.selectedIds.get(0);
					Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId);
					String[] projection = {"_id", "content_mimetype", "data1", "data4", "data6", "data5"};
					// The rows are read in mimetype order: 1 gives the name (data1), 12 an image
					// path (data5) and 15 a path (data1).
					Cursor cursor = getContentResolver()
							.query(uri, projection, "content_mimetype IN (15,1,12)", null, "content_mimetype ASC ");
					if (cursor != null)
					{
						String imagePath = null;
						String headPath = null;
						String name = null;
						while (cursor.moveToNext())
						{
							switch (cursor.getInt(1))
							{
								case 1:
									name = cursor.getString(2);
									break;
								case 12:
									imagePath = cursor.getString(5);
									break;
								case 15:
									headPath = cursor.getString(2);
									break;
								default:
									break;
							}
						}
						cursor.close();
						intent.putExtra("ExportContactsActivity.title", name);
						// A bitmap decoded from the mimetype 15 path is sent as contact_head.
						// Otherwise the mimetype 12 image, or the default card thumb if that
						// cannot be decoded, is sent as the thumb.
						if (headPath != null)
						{
							headBitmap = CardUtils.decodeFile(headPath);
						}
						if (headBitmap != null)
						{
							intent.putExtra("contact_head", headBitmap);
						}
						else
						{
							Bitmap thumb = CardUtils.decodeFile(imagePath);
							intent.putExtra("ExportContactsActivity.thumb",
									thumb == null
									? BitmapFactory.decodeResource(getResources(), DrawableIds.default_card_thumb)
									: thumb);
						}
					}
				}
				else
				{
					intent.putExtra("ExportContactsActivity.title",
							Integer.toString(size) + " " + getString(StringIds.cards));
					intent.putExtra("ExportContactsActivity.thumb",
							BitmapFactory.decodeResource(getResources(), DrawableIds.default_card_thumb));
				}
				startActivityForResult(intent, 15);
			}
		}
	}

	/**
	 * Returns 1 after the QR image is saved to path, otherwise -1. Status messages: 1001 for a
	 * non-positive id or null path, 1003 for a vCard of 500 or more bytes, 1002 when the engine
	 * fails to build or save the code, 1000 with 100 on success. A null engine is only logged.
	 */
	int createQrCode(long cardId, String path)
	{
		int result = -1;
		if (cardId > 0L && path != null)
		{
			String vcard = ViewCard.buildVCard(this, cardId, true);
			// getBytes uses the platform charset, UTF-8 on Android, so non-ASCII characters count
			// as several bytes toward the 500 limit.
			if (vcard.getBytes().length >= 500)
			{
				this.handler.sendEmptyMessage(1003);
			}
			else
			{
				QRCode_Engine engine = QRCode_Engine.getInstance();
				if (engine != null)
				{
					int created = engine.createRawQRFromVCard(vcard);
					if (created <= 0)
					{
						this.handler.sendMessage(Message.obtain(this.handler, 1002, 0, 0));
						this.logger.debug("createRawQRFromVCard result=" + created);
					}
					else
					{
						int saved = engine.saveQRImageToFile(path);
						if (saved <= 0)
						{
							this.handler.sendMessage(Message.obtain(this.handler, 1002, 0, 0));
							this.logger.debug("saveQRImageToFile result=" + saved);
						}
						else
						{
							this.handler.sendMessage(Message.obtain(this.handler, 1000, 100, 0));
							result = 1;
						}
					}
				}
				else
				{
					Log.e("CardHolderList", "getInstance() null");
				}
			}
		}
		else
		{
			this.handler.sendMessage(Message.obtain(this.handler, 1001, 0, 0));
		}
		return result;
	}

	/**
	 * Maps sortType and sortOrder to an ORDER BY clause: order 0 is ascending, any other value
	 * descending. UPPER makes pinyin sorting case-insensitive. Example: type 2 with order 1 gives
	 * " UPPER(sort_comapny_pinyin) DESC". Any other type returns null, which leaves the provider's
	 * default order.
	 */
	private String buildSortOrder()
	{
		String orderType = null;
		switch (this.sortType)
		{
			case 0:
				if (this.sortOrder == 0)
					orderType = " UPPER(sort_name_pinyin) ASC";
				else
					orderType = " UPPER(sort_name_pinyin) DESC";
				break;
			case 1:
				if (this.sortOrder == 0)
					orderType = "created_date ASC";
				else
					orderType = "created_date DESC";
				break;
			case 2:
				if (this.sortOrder == 0)
					orderType = " UPPER(sort_comapny_pinyin) ASC";
				else {
					orderType = " UPPER(sort_comapny_pinyin) DESC";
				}

				break;
		}

		return orderType;
	}

	/**
	 * Request 12; the ids picked there are added to groupId in onActivityResult.
	 */
	void selectGroupMembers(long groupId)
	{
		Intent intent = new Intent(this, SelectGroupMembers.class);
		intent.putExtra("SelectGroupMembers.cateId", groupId);
		intent.putExtra("SelectGroupMembers.orderType", this.orderType);
		startActivityForResult(intent, 12);
	}

	/**
	 * Writes one header row and then one row per card (card i in row i+1) to an Excel file.
	 * Progress goes out as 1000 with row*step, then 1000 with 100 at the end. Running out of
	 * memory while the workbook is created sends 1005 and stops.
	 */
	void exportExcel(ArrayList cardIds, String path)
	{
		if (cardIds != null && path != null)
		{
			int size = cardIds.size();
			float step = 95.0F / size;
			FileOutputStream stream = null;
			try
			{
				jxl.write.WritableWorkbook workbook;
				try
				{
					File file = new File(path);
					jxl.WorkbookSettings settings = new jxl.WorkbookSettings();
					stream = new FileOutputStream(file);
					workbook = jxl.Workbook.createWorkbook(stream, settings);
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					System.gc();
					this.handler.sendEmptyMessage(1005);
					return;
				}
				jxl.write.WritableSheet sheet = workbook.createSheet(getString(StringIds.sheet_contacts), 0);
				sheet.addCell(new jxl.write.Label(0, 0, getString(StringIds.label_name)));
				sheet.addCell(new jxl.write.Label(1, 0, getString(StringIds.label_first_name)));
				sheet.addCell(new jxl.write.Label(2, 0, getString(StringIds.label_last_name)));
				sheet.addCell(new jxl.write.Label(3, 0, getString(StringIds.label_nickname)));
				sheet.addCell(new jxl.write.Label(4, 0, getString(StringIds.label_mobile)));
				sheet.addCell(new jxl.write.Label(5, 0, getString(StringIds.label_phone)));
				sheet.addCell(new jxl.write.Label(6, 0, getString(StringIds.label_work_phone)));
				sheet.addCell(new jxl.write.Label(7, 0, getString(StringIds.label_fax)));
				sheet.addCell(new jxl.write.Label(8, 0, getString(StringIds.label_email)));
				sheet.addCell(new jxl.write.Label(9, 0, getString(StringIds.label_website)));
				sheet.addCell(new jxl.write.Label(10, 0, getString(StringIds.label_company)));
				sheet.addCell(new jxl.write.Label(11, 0, getString(StringIds.column_address)));
				sheet.addCell(new jxl.write.Label(12, 0, getString(StringIds.label_im)));
				sheet.addCell(new jxl.write.Label(13, 0, getString(StringIds.label_note)));
				sheet.addCell(new jxl.write.Label(14, 0, getString(StringIds.label_sns)));
				sheet.addCell(new jxl.write.Label(15, 0, getString(StringIds.label_event)));
				// Every data row of the card is read. Fields with several values are appended with
				// a line break and written again to the same cell, so the cell ends up holding
				// them all. Example: two mobile rows "111" and "222" leave column 4 as "111 \n222
				// \n".
				for (int row = 0; row < size; row++)
				{
					this.handler.sendMessage(Message.obtain(this.handler, 1000, (int) (row * step), 0));
					Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, (Long) cardIds.get(row));
					Cursor cursor = getContentResolver().query(uri, null, null, null, null);
					StringBuilder companyText = new StringBuilder();
					StringBuilder addressText = new StringBuilder();
					int mimetypeIndex = cursor.getColumnIndex("content_mimetype");
					int data1Index = cursor.getColumnIndex("data1");
					int data2Index = cursor.getColumnIndex("data2");
					int data3Index = cursor.getColumnIndex("data3");
					String mobileText = "";
					String phoneText = "";
					String workPhoneText = "";
					String faxText = "";
					String websiteText = "";
					String emailText = "";
					String noteText = "";
					String imText = "";
					String snsText = "";
					String eventText = "";
					String nicknameText = "";
					while (cursor.moveToNext())
					{
						int mimetype = cursor.getInt(mimetypeIndex);
						String data1 = cursor.getString(data1Index);
						int type = cursor.getInt(data2Index);
						String label = cursor.getString(data3Index);
						switch (mimetype)
						{
							// Mimetype 1 fills the name columns: data1 in column 0, data2 in
							// column 1 and data3 in column 2 under the first/last-name headers.
							case 1:
								if (!TextUtils.isEmpty(data1))
								{
									sheet.addCell(new jxl.write.Label(0, row + 1, data1));
									String firstName = cursor.getString(cursor.getColumnIndex("data2"));
									String lastName = cursor.getString(cursor.getColumnIndex("data3"));
									if (!TextUtils.isEmpty(firstName))
									{
										sheet.addCell(new jxl.write.Label(1, row + 1, firstName));
									}
									if (!TextUtils.isEmpty(lastName))
									{
										sheet.addCell(new jxl.write.Label(2, row + 1, lastName));
									}
								}
								break;
							case 2:
								if (!TextUtils.isEmpty(data1))
								{
									// Phone type selects the column: 1 phone, 2 mobile, 3 work
									// phone, 4 and 5 fax. Any other type goes to the work phone
									// column.
									switch (type)
									{
										case 1:
											phoneText = phoneText + data1 + " \n";
											sheet.addCell(new jxl.write.Label(5, row + 1, phoneText));
											break;
										case 2:
											mobileText = mobileText + data1 + " \n";
											sheet.addCell(new jxl.write.Label(4, row + 1, mobileText));
											break;
										case 3:
											workPhoneText = workPhoneText + data1 + " \n";
											sheet.addCell(new jxl.write.Label(6, row + 1, workPhoneText));
											break;
										case 4:
										case 5:
											faxText = faxText + data1 + " \n";
											sheet.addCell(new jxl.write.Label(7, row + 1, faxText));
											break;
										default:
											workPhoneText = workPhoneText + data1 + " \n";
											sheet.addCell(new jxl.write.Label(6, row + 1, workPhoneText));
											break;
									}
								}
								break;
							case 3:
							{
								String data4 = cursor.getString(cursor.getColumnIndex("data4"));
								String data5 = cursor.getString(cursor.getColumnIndex("data5"));
								String data6 = cursor.getString(cursor.getColumnIndex("data6"));
								String data7 = cursor.getString(cursor.getColumnIndex("data7"));
								String data9 = cursor.getString(cursor.getColumnIndex("data9"));
								String data8 = cursor.getString(cursor.getColumnIndex("data8"));
								// Address parts are collected and written once after the loop, in
								// the order data4, data5, data6, data7, data9, data8, each with a
								// leading space. A later address starts on a new line.
								if (addressText.length() > 1)
								{
									addressText.append("\n");
								}
								if (!TextUtils.isEmpty(data4))
								{
									addressText.append(" " + data4);
								}
								if (!TextUtils.isEmpty(data5))
								{
									addressText.append(" " + data5);
								}
								if (!TextUtils.isEmpty(data6))
								{
									addressText.append(" " + data6);
								}
								if (!TextUtils.isEmpty(data7))
								{
									addressText.append(" " + data7);
								}
								if (!TextUtils.isEmpty(data9))
								{
									addressText.append(" " + data9);
								}
								if (!TextUtils.isEmpty(data8))
								{
									addressText.append(" " + data8);
								}
								break;
							}
							case 4:
							{
								// Company parts are collected in the order data6, data5, data4 and
								// written once after the loop.
								String data4 = cursor.getString(cursor.getColumnIndex("data4"));
								String data5 = cursor.getString(cursor.getColumnIndex("data5"));
								String data6 = cursor.getString(cursor.getColumnIndex("data6"));
								if (companyText.length() > 1)
								{
									companyText.append("\n");
								}
								if (!TextUtils.isEmpty(data6))
								{
									companyText.append(data6);
								}
								if (!TextUtils.isEmpty(data5))
								{
									companyText.append(" " + data5);
								}
								if (!TextUtils.isEmpty(data4))
								{
									companyText.append(" " + data4);
								}
								break;
							}
							case 5:
								if (!TextUtils.isEmpty(data1))
								{
									emailText = emailText + data1 + " \n";
									sheet.addCell(new jxl.write.Label(8, row + 1, emailText));
								}
								break;
							case 6:
								if (!TextUtils.isEmpty(data1))
								{
									imText = imText + data1 + " \n";
									sheet.addCell(new jxl.write.Label(12, row + 1, imText));
								}
								break;
							case 7:
								if (!TextUtils.isEmpty(data1))
								{
									websiteText = websiteText + data1 + " \n";
									sheet.addCell(new jxl.write.Label(9, row + 1, websiteText));
								}
								break;
							case 8:
								if (!TextUtils.isEmpty(data1))
								{
									noteText = noteText + data1 + "\n";
									sheet.addCell(new jxl.write.Label(13, row + 1, noteText));
								}
								break;
							case 9:
								if (!TextUtils.isEmpty(data1))
								{
									nicknameText = nicknameText + data1 + "\n";
									sheet.addCell(new jxl.write.Label(3, row + 1, nicknameText));
								}
								break;
							case 10:
								if (!TextUtils.isEmpty(data1))
								{
									// For SNS and event rows (10 and 11) a non-zero type replaces
									// the custom label from data3 with the standard type label,
									// giving "Label: value".
									if (type != 0)
									{
										label = com.pelrofen.camcard.Util.getTypeLabel(getResources(), mimetype, type);
									}
									snsText = snsText + label + ": " + data1 + "\n";
									sheet.addCell(new jxl.write.Label(14, row + 1, snsText));
								}
								break;
							case 11:
								if (!TextUtils.isEmpty(data1))
								{
									if (type != 0)
									{
										label = com.pelrofen.camcard.Util.getTypeLabel(getResources(), mimetype, type);
									}
									eventText = eventText + label + ": " + data1 + " \n";
									sheet.addCell(new jxl.write.Label(15, row + 1, eventText));
								}
								break;
							default:
								break;
						}
					}
					cursor.close();
					sheet.addCell(new jxl.write.Label(11, row + 1, addressText.toString()));
					sheet.addCell(new jxl.write.Label(10, row + 1, companyText.toString()));
				}
				try
				{
					workbook.write();
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					this.handler.sendEmptyMessage(1005);
				}
				workbook.close();
				this.handler.sendMessage(Message.obtain(this.handler, 1000, 100, 0));
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (jxl.write.WriteException e)
			{
				e.printStackTrace();
			}
			finally
			{
				com.pelrofen.camcard.Util.closeQuietly(stream);
			}
		}
	}

	/**
	 * The confirmation shows how many cards will go. DeleteCardsListener receives the count and
	 * the list.
	 */
	void confirmDelete(final ArrayList cardIds)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		int size = cardIds.size();
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(StringIds.title_delete);
		builder.setMessage(getString(StringIds.msg_delete_cards, new Object[]
				{
					Integer.valueOf(size)
				}));
		builder.setPositiveButton(StringIds.button_delete, new DeleteCardsListener(this, size, cardIds));
		builder.setNegativeButton(StringIds.button_cancel_delete, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Selects the email rows (mimetype 5) of the given cards, joins them with commas and drops the
	 * last comma, so two addresses give "first,second". They are sent in one mailto URI under
	 * request 14.
	 */
	private void sendEmailToContacts(String checkedIds)
	{
		Cursor cursor = getContentResolver().query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, new String[]
				{
					"data1"
				}, "content_mimetype=5 and contact_id in (" + checkedIds + ")", null, null);

		if ((cursor != null) && (cursor.moveToFirst()))
		{
			int count = cursor.getCount();
			String emailAddresses = "";
			for (int i = 0; i < count; i++)
			{
				emailAddresses = emailAddresses + cursor.getString(0) + ",";
				cursor.moveToNext();
			}

			emailAddresses = emailAddresses.substring(0, emailAddresses.length() - 1);
			cursor.close();

			Intent i = new Intent("android.intent.action.SENDTO");
			Uri mailUri = Uri.parse("mailto:" + emailAddresses);
			i.setData(mailUri);
			startActivityForResult(Intent.createChooser(i, getString(StringIds.title_send_email)), 14);
		}
		else
		{
			if (cursor != null)
				cursor.close();
			Toast.makeText(this, StringIds.msg_no_email, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The search box is created non-focusable in onCreate so it does not grab focus at launch;
	 * focus is allowed here on demand. A blank search resets the hint and icon.
	 */
	private void showSearchInput(boolean needKeyboard)
	{
		this.searchEdit.setFocusableInTouchMode(true);

		if ((this.searchText == null) || (this.searchText.trim().length() <= 0))
		{
			this.searchEdit.setText("");
			this.searchEdit.setHint(StringIds.search_hint);
			this.searchIcon.setImageResource(DrawableIds.ic_search);
		}

		this.searchEdit.requestFocus();
		if (needKeyboard)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			imm.showSoftInput(this.searchEdit, 0, null);
		}
	}

	/**
	 * Returns true only if the group was renamed. The name is trimmed; an empty name or one longer
	 * than 80 characters shows a toast. The escaped name is checked against other groups (not this
	 * id), and a match shows "group exists" instead. Otherwise the row is updated and the group's
	 * sync state set to 3.
	 */
	boolean renameGroup(String name, long groupId)
	{
		boolean renamed = false;
		String escapedName = CardUtils.escapeSql(name != null ? name.trim() : name);
		String trimmedName;
		if (name != null)
			trimmedName = name.trim();
		else
			trimmedName = "";
		if (trimmedName.length() <= 0)
		{
			Toast.makeText(this, StringIds.msg_group_name_empty, Toast.LENGTH_LONG).show();
		}
		else if (trimmedName.length() > 80)
		{
			Toast.makeText(this, StringIds.msg_group_name_too_long, Toast.LENGTH_LONG).show();
		}
		else
		{
			Cursor cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, new String[]
			{
				"_id", "group_icon"
			}, "group_name ='" + escapedName + "' and _id <> " + groupId, null, null);
			if (cursor != null)
			{
				if (cursor.getCount() > 0)
				{
					Toast.makeText(this, StringIds.msg_group_exists, Toast.LENGTH_LONG).show();
					renamed = false;
				}
				else
				{
					ContentValues values = new ContentValues();
					values.put("group_name", trimmedName);
					getContentResolver().update(ProviderSyncHelper.GroupsColumns.CONTENT_URI, values, "_id =" + groupId, null);
					ProviderSyncHelper.updateGroupSyncState(getApplicationContext(), groupId, 3, true);
					renamed = true;
				}
				cursor.close();
			}
			else
			{
				this.logger.debug("cursor is null");
			}
		}
		return renamed;
	}

	/**
	 * Same name checks as renameGroup, but the duplicate lookup binds the name as a selection
	 * argument. A new group is inserted and an automatic sync is requested.
	 */
	void createGroup(String name)
	{
		if (name != null && name.trim().length() > 0)
		{
			String trimmedName = name.trim();
			if (trimmedName.length() > 80)
			{
				Toast.makeText(this, StringIds.msg_group_name_too_long, Toast.LENGTH_LONG).show();
			}
			else
			{
				Uri uri = ProviderSyncHelper.GroupsColumns.CONTENT_URI;
				Cursor cursor = getContentResolver().query(uri, new String[]
				{
					"_id"
				}, "group_name =?", new String[]
				{
					trimmedName
				}, null);
				if (cursor != null)
				{
					if (cursor.getCount() == 0)
					{
						ContentValues values = new ContentValues();
						values.put("group_name", trimmedName);
						getContentResolver().insert(uri, values);
						ProviderSyncHelper.requestAutoSync(getApplicationContext());
					}
					else
					{
						Toast.makeText(this, StringIds.msg_group_exists, Toast.LENGTH_LONG).show();
					}
					cursor.close();
				}
			}
		}
		else
		{
			Toast.makeText(this, StringIds.msg_group_name_empty, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Unboxes checkedIds into a long[] in the same order, for selectByIds and similar calls.
	 */
	final long[] getCheckedCardIds()
	{
		int length = this.checkedIds.size();
		long[] checkedId = new long[length];
		for (int i = 0; i < length; i++)
		{
			checkedId[i] = ((Long) this.checkedIds.get(i)).longValue();
			this.logger.debug("getCheckedCardIds index=" + i + " checkedId[index]=" + checkedId[i]);
		}

		return checkedId;
	}

	final Cursor queryCardsByGroup()
	{
		System.currentTimeMillis();
		Cursor cursor = null;
		// Each group query rebuilds orderType and leaves search mode.
		this.orderType = buildSortOrder();
		this.logger.debug("orderType= " + this.orderType);
		this.searchMode = false;
		// "All" (-1) leaves out the MyCards group when it exists. A positive id lists that group,
		// and -2 lists cards in no group.
		if (this.currentGroupId == -1)
		{
			Uri uri = null;
			if (myCardsGroupId > 0) {
				uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.OUTSIDE_GROUP_URI, myCardsGroupId);
			} else {
				uri = ProviderSyncHelper.CardsColumns.CONTENT_URI;
			}

			cursor = getContentResolver()
					.query(uri, listProjection, null, null, this.orderType);
		}
		else
		{
			Uri uri = null;
			if(this.currentGroupId > 0)
				uri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, this.currentGroupId);
			else if(this.currentGroupId == -2)
				uri = ProviderSyncHelper.CardsColumns.NOT_IN_GROUP_URI;

			cursor = getContentResolver().query(uri, listProjection, null, null, this.orderType);
		}
		return cursor;
	}

	/**
	 * Builds a LIKE '%text%' filter on the column the search type maps to, with the escaped text.
	 * Example: type 2 and "138" gives data1 like '%138%' AND content_mimetype = 2 AND data2 = 2.
	 * Postcode (9) uses data8 of address rows; company, department and title (10, 11, 12) use
	 * data6, data5 and data4 of company rows.
	 */
	final Cursor querySearchResults()
	{
		Cursor cursor = null;

		System.currentTimeMillis();
		this.orderType = buildSortOrder();
		this.logger.debug("orderType= " + this.orderType);
		int type = this.searchType;
		String key = this.searchText;
		String cond = "";
		String param = CardUtils.escapeSql(key);
		switch (type)
		{
			case 5:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 2 AND (data2 = 4 or data2 = 5)";
				break;
			case 0:
				cond = "data1 like '%" + param + "%'";
				break;
			case 2:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 2 AND data2 = 2";
				break;
			case 4:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 2 AND data2 = 1";
				break;
			case 6:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 5";
				break;
			case 1:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 1";
				break;
			case 3:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 2 AND data2 = 3";
				break;
			case 7:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 7";
				break;
			case 9:
				cond = "data8 like '%" + param + "%' AND content_mimetype = 3";
				break;
			case 8:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 3";
				break;
			case 11:
				cond = "data5 like '%" + param + "%' AND content_mimetype = 4";
				break;
			case 10:
				cond = "data6 like '%" + param + "%' AND content_mimetype = 4";
				break;
			case 12:
				cond = "data4 like '%" + param + "%' AND content_mimetype = 4";
				break;
			case 13:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 8";
				break;
			case 14:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 6";
				break;
			case 15:
				cond = "data1 like '%" + param + "%' AND content_mimetype = 9";
				break;
		}

		cond = "(" + cond + ")";
		// Searching "all" matches data1 of every row except mimetypes 12 through 17.
		if (type == 0)
		{
			cond = "(" + cond + ") AND (content_mimetype NOT IN(12,13,15,14,17,16))";
		}

		this.logger.debug("searchExpr=" + cond);
		// Marks search mode and swaps the icon to "clear" so the next icon tap empties the box.
		this.searchMode = true;
		this.searchIcon.setImageResource(DrawableIds.ic_search_clear);

		Uri uri = null;
		// The group choice uses the same scheme as queryCardsByGroup, on the search URIs.
		if (this.currentGroupId == -1)
		{
			if (myCardsGroupId > 0) {
				uri = ContentUris.withAppendedId(ProviderSyncHelper.CardSearchColumns.OUTSIDE_GROUP_URI, myCardsGroupId);
			} else {
				uri = ProviderSyncHelper.CardSearchColumns.CONTENT_URI;
			}
		} else if (this.currentGroupId == -2)
			uri = ProviderSyncHelper.CardSearchColumns.NO_GROUP_URI;
		else
		{
			uri = ContentUris.withAppendedId(ProviderSyncHelper.CardSearchColumns.GROUP_URI, this.currentGroupId);
		}

		cursor = getContentResolver().query(uri, detailProjection, cond, null, this.orderType);

		return cursor;
	}

	private void loadFieldLabels()
	{
		int size = fieldLabelIds.length;
		this.fieldLabelStrings = new String[size];
		for (int i = 0; i < size; i++){
			fieldLabelStrings[i] = getString(fieldLabelIds[i]);
		}
	}

	/**
	 * Sends the checked ids to IntroCardsActivity as an Integer list, the type
	 * putIntegerArrayListExtra needs. Request 11. With nothing checked a toast is shown instead.
	 */
	private void openIntroCards()
	{
		syncCheckedIds();

		if ((this.checkedIds != null) && (this.checkedIds.size() > 0))
		{
			Intent intent = new Intent(this, IntroCardsActivity.class);
			ArrayList looklikeCardIds = new ArrayList();
			Iterator iterator = this.checkedIds.iterator();

			while (iterator.hasNext()) {
				Long cardId = (Long) iterator.next();
				looklikeCardIds.add(Integer.valueOf((int) cardId.longValue()));
			}
			intent.putIntegerArrayListExtra("IntroCardsActivity.select_card_ids", looklikeCardIds);

			startActivityForResult(intent, 11);
		}
		else
		{
			Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Merges the list view's ticks into checkedIds. While intro cards are picked, the done button
	 * is enabled only when something is checked, and more than 20 ids brings up a limit dialog.
	 */
	final void syncCheckedIds()
	{
		this.logger.debug("setSelectedIdArray");
		this.updateCheckedIds(this.listView.getSelectedNoteIds(), this.listView.getUncheckedCardIds());

		if (this.multiSelectMode)
		{
			int size = this.checkedIds.size();
			if (size > 0)
			{
				this.addButton.setEnabled(true);
				if (size > 20)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(StringIds.title_select_limit);
					builder.setMessage(StringIds.msg_select_limit);
					builder.setNeutralButton(StringIds.button_got_it, null);
					AlertDialog dialog = builder.create();
					dialog.show();
					// Here remove(int) removes by index, dropping the last appended id. Example:
					// 20 checked plus one new tick gives 21, index 20 is removed, and the list is
					// re-ticked from the remaining 20.
					this.checkedIds.remove(size - 1);
					long[] checkedIds = this.getCheckedCardIds();

					if (checkedIds != null)
					{
						this.listView.selectByIds(checkedIds);
					}

					this.selectedCountView.setText("" + this.checkedIds.size());
				}

			}
			else
			{
				this.addButton.setEnabled(false);
			}
		}
	}

	/**
	 * Builds the sidebar list: two header rows ("All" and "Ungrouped"), one row per provider group
	 * except MyCards sorted by name, and an add-group footer. The second value of each row tag is
	 * the group id it stands for: -1 all, -2 ungrouped, -3 the footer.
	 */
	private void setupGroupList()
	{
		ListView list = (ListView) findViewById(ViewIds.group_list);
		LayoutInflater mInflater = getLayoutInflater();

		View item = mInflater.inflate(LayoutIds.group_list_header, null);
		this.selectedCountView = ((TextView) item.findViewById(ViewIds.selected_count));
		((TextView) item.findViewById(ViewIds.group_name))
				.setText(getString(StringIds.group_all));
		item.setTag(new long[]
		{
			0L, -1L
		});

		if (this.savedGroupId == -1L)
		{
			item.setBackgroundResource(DrawableIds.group_item_selected);
			this.preSelectedView = item;
			this.titleView.setText(getString(StringIds.group_all));
			this.currentGroupName = getString(StringIds.group_all);
		}

		list.addHeaderView(item);
		item.setOnClickListener(this.groupClickListener);

		View ungroupedItem = mInflater.inflate(LayoutIds.group_list_item, null);
		((TextView) ungroupedItem.findViewById(ViewIds.group_name)).setText(getString(StringIds.group_ungrouped));
		ungroupedItem.setTag(new long[]
		{
			1L, -2L
		});

		if (this.savedGroupId == -2L)
		{
			ungroupedItem.setBackgroundResource(DrawableIds.group_item_selected);
			this.preSelectedView = ungroupedItem;
			this.titleView.setText(getString(StringIds.group_ungrouped));
			this.currentGroupName = getString(StringIds.group_ungrouped);
		}

		list.addHeaderView(ungroupedItem);
		ungroupedItem.setOnClickListener(this.groupClickListener);

		Cursor cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, this.groupColumns, "sync_gid<>'MyCards'", null, "group_name ASC ");

		String[] from = new String[]
		{
			"group_name"
		};
		int[] to = new int[]
		{
			ViewIds.group_name
		};

		int selectedIndex = 0;

		// Looks for the saved group among the cursor rows to get its title and position.
		if ((this.savedGroupId > 0L) && (cursor != null))
		{
			boolean bfind = false;
			while (cursor.moveToNext())
			{
				if (cursor.getLong(0) == this.savedGroupId)
				{
					selectedIndex = cursor.getPosition();
					this.titleView.setText(cursor.getString(1));
					bfind = true;
					break;
				}
			}

			if (!bfind)
				this.savedGroupId = -1L;

			startManagingCursor(cursor);
		}
		else if (cursor != null)
			startManagingCursor(cursor);

		// currentGroupId is set from savedGroupId here, after the lookup has reset it to -1 if the
		// saved group no longer exists.
		this.currentGroupId = this.savedGroupId;
		ListAdapter adapter = new GroupCursorAdapter(this, getBaseContext(), LayoutIds.group_list_item, cursor, from, to, item);

		list.setAdapter(adapter);

		View addGroupItem = mInflater.inflate(LayoutIds.group_list_item, null);

		((TextView) addGroupItem.findViewById(ViewIds.group_name)).setBackgroundResource(DrawableIds.add_group_item);
		addGroupItem.setOnClickListener(this.groupClickListener);
		addGroupItem.setTag(new long[]
		{
			-1L, -3L
		});
		list.addFooterView(addGroupItem);

		// The two header rows come before the group rows, hence +2. The list only scrolls when the
		// saved group is beyond the sixth group row.
		if (selectedIndex > 5)
		{
			list.setSelection(selectedIndex + 2);
		}
	}

	/**
	 * Reloads the list for the current search text or group. The hint shows the card count only
	 * when not searching, e.g. 42 cards in the group.
	 */
	final void refreshCardList()
	{
		this.logger.debug("updateCardList");
		this.searchText = this.searchEdit.getText().toString();
		this.updateFastScroll();
		if (this.searchText.trim().length() > 0)
		{
			Cursor cursor = this.querySearchResults();
			this.cardCount = (cursor != null ? cursor.getCount() : 0);
			this.updateListView(cursor);
		}
		else
		{
			Cursor cursor = queryCardsByGroup();
			this.cardCount = (cursor != null ? cursor.getCount() : 0);
			this.updateListView(cursor);
			this.searchEdit.setHint(getString(StringIds.search_hint_count, new Object[]
			{
				Integer.valueOf(this.cardCount)
			}));
			this.searchEdit.clearFocus();
		}
	}

	/**
	 * Checked ids as a comma list ending in "-1", e.g. "5,9,-1", for the SQL IN clauses in
	 * sendEmailToContacts and sendSmsToContacts.
	 */
	private String checkedIdsString()
	{
		String ids = "";
		int size = this.checkedIds.size();
		for (int i = 0; i < size; i++)
		{
			ids = ids + this.checkedIds.get(i) + ",";
		}
		ids = ids + "-1";
		return ids;
	}

	final void clearSelection()
	{
		this.listView.collectUnchecked();
		this.listView.invalidateViews();

		if (this.checkedIds != null)
			this.checkedIds.clear();

		setToggleIcon(false);
	}

	/**
	 * Returns true only if external storage is both mounted and writable; otherwise a toast
	 * explains which check failed.
	 */
	private boolean checkSdCard()
	{
		boolean cardAvailable = false;
		if (CardUtils.isSdCardMounted())
		{
			if (CardUtils.isSdCardWritable())
				cardAvailable = true;
			else
			{
				Toast.makeText(this, StringIds.msg_sdcard_not_writable, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, StringIds.msg_sdcard_unavailable, Toast.LENGTH_LONG).show();
		}
		return cardAvailable;
	}

	final void hideFloatingLetter()
	{
		if (this.floatingLetterVisible)
		{
			this.floatingLetterVisible = false;
			floatingLetterView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Fills phoneNumbers and phoneLabels with the card's non-empty numbers. Each label is prefixed
	 * by its phone type, e.g. type 2 "555" becomes "Mobile: 555"; unknown types show the bare
	 * number. The call and SMS buttons are shown only when at least one number was found.
	 */
	void loadPhoneNumbers()
	{
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, this.currentContactId);
		String[] projection = {"_id", "contact_id", "content_mimetype", "data2", "data1"};
		Cursor cursor = getContentResolver().query(uri, projection, "content_mimetype = 2", null, null);
		if (cursor.getCount() != 0)
		{
			int count = cursor.getCount();
			ArrayList numbers = new ArrayList();
			ArrayList labels = new ArrayList();
			cursor.moveToFirst();
			int i = 0;
			while (i < count)
			{
				String number = cursor.getString(4);
				if (!TextUtils.isEmpty(number))
				{
					numbers.add(number);
					switch (cursor.getInt(3))
					{
						case 1:
							number = getString(StringIds.label_phone) + ": " + number;
							break;
						case 2:
							number = getString(StringIds.label_mobile) + ": " + number;
							break;
						case 3:
							number = getString(StringIds.label_work_phone) + ": " + number;
							break;
						case 4:
						case 5:
							number = getString(StringIds.label_fax) + ": " + number;
							break;
						default:
							break;
					}
					labels.add(number);
				}
				i++;
				cursor.moveToNext();
			}
			cursor.close();
			if (numbers.size() > 0)
			{
				this.phoneNumbers = new String[numbers.size()];
				this.phoneLabels = new String[numbers.size()];
				numbers.toArray(this.phoneNumbers);
				labels.toArray(this.phoneLabels);
				this.actionView.findViewById(ViewIds.action_call).setVisibility(View.VISIBLE);
				this.actionView.findViewById(ViewIds.action_sms).setVisibility(View.VISIBLE);
				this.hasDetails = true;
				return;
			}
			this.phoneNumbers = null;
			this.phoneLabels = null;
			this.actionView.findViewById(ViewIds.action_call).setVisibility(View.GONE);
			this.actionView.findViewById(ViewIds.action_sms).setVisibility(View.GONE);
			return;
		}
		this.actionView.findViewById(ViewIds.action_call).setVisibility(View.GONE);
		this.actionView.findViewById(ViewIds.action_sms).setVisibility(View.GONE);
		cursor.close();
	}

	/**
	 * Same pattern for email rows (mimetype 5): the non-empty addresses go into emails and decide
	 * whether the email button is shown.
	 */
	void loadEmails()
	{
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, this.currentContactId);
		String[] projection = {"_id", "contact_id", "content_mimetype", "data2", "data1"};
		Cursor cursor = getContentResolver().query(uri, projection, "content_mimetype = 5", null, null);
		if (cursor.getCount() != 0)
		{
			ArrayList list = new ArrayList();
			while (cursor.moveToNext())
			{
				String email = cursor.getString(4);
				if (!TextUtils.isEmpty(email))
				{
					list.add(email);
				}
			}
			cursor.close();
			if (list.size() > 0)
			{
				this.emails = new String[list.size()];
				list.toArray(this.emails);
				this.actionView.findViewById(ViewIds.action_email).setVisibility(View.VISIBLE);
				this.hasDetails = true;
				return;
			}
			this.emails = null;
			this.actionView.findViewById(ViewIds.action_email).setVisibility(View.GONE);
			return;
		}
		this.actionView.findViewById(ViewIds.action_email).setVisibility(View.GONE);
		cursor.close();
	}

	/**
	 * Same pattern for website rows (mimetype 7), filling websites and the website button.
	 */
	void loadWebsites()
	{
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, this.currentContactId);
		String[] projection = {"_id", "contact_id", "content_mimetype", "data2", "data1"};
		Cursor cursor = getContentResolver().query(uri, projection, "content_mimetype = 7", null, null);
		if (cursor.getCount() != 0)
		{
			ArrayList list = new ArrayList();
			while (cursor.moveToNext())
			{
				String website = cursor.getString(4);
				if (!TextUtils.isEmpty(website))
				{
					list.add(website);
				}
			}
			cursor.close();
			if (list.size() > 0)
			{
				this.websites = new String[list.size()];
				list.toArray(this.websites);
				this.actionView.findViewById(ViewIds.action_website).setVisibility(View.VISIBLE);
				this.hasDetails = true;
				return;
			}
			this.websites = null;
			this.actionView.findViewById(ViewIds.action_website).setVisibility(View.GONE);
			return;
		}
		this.actionView.findViewById(ViewIds.action_website).setVisibility(View.GONE);
		cursor.close();
	}

	/**
	 * Each address row becomes one line: data9, data7, data6 and data4, each followed by a space.
	 * Rows with no parts are skipped.
	 */
	void loadAddresses()
	{
		Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, this.currentContactId);
		String[] projection = {"data4", "data6", "data7", "data9"};
		Cursor cursor = getContentResolver().query(uri, projection, "content_mimetype = 3", null, null);
		if (cursor.getCount() != 0)
		{
			ArrayList list = new ArrayList();
			while (cursor.moveToNext())
			{
				String address = "";
				String data9 = cursor.getString(3);
				if (!TextUtils.isEmpty(data9))
				{
					address = "" + data9 + " ";
				}
				String data7 = cursor.getString(2);
				if (!TextUtils.isEmpty(data7))
				{
					address = address + data7 + " ";
				}
				String data6 = cursor.getString(1);
				if (!TextUtils.isEmpty(data6))
				{
					address = address + data6 + " ";
				}
				String data4 = cursor.getString(0);
				if (!TextUtils.isEmpty(data4))
				{
					address = address + data4 + " ";
				}
				if (address.trim().length() > 0)
				{
					list.add(address);
				}
			}
			cursor.close();
			int size = list.size();
			if (size > 0)
			{
				this.addresses = new String[size];
				list.toArray(this.addresses);
				this.actionView.findViewById(ViewIds.action_address).setVisibility(View.VISIBLE);
				this.hasDetails = true;
				return;
			}
			this.actionView.findViewById(ViewIds.action_address).setVisibility(View.GONE);
			this.addresses = null;
			return;
		}
		cursor.close();
		this.actionView.findViewById(ViewIds.action_address).setVisibility(View.GONE);
	}

	void callPhone()
	{
		// Several numbers open a chooser of their labels. A single number is dialled straight away
		// with ACTION_CALL; errors such as a missing call permission are only printed.
		if ((this.phoneNumbers != null) && (this.phoneNumbers.length >= 2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_choose_phone);
			builder.setItems(this.phoneLabels, new PhoneChooserListener(this));
			builder.create();
			builder.show();
		}
		else if (this.phoneNumbers != null)
		{
			String telUri = "tel:" + this.phoneNumbers[0];
			try
			{
				startActivity(new Intent("android.intent.action.CALL", Uri.parse(telUri)));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Several numbers open a chooser. A single number opens a messaging chooser with the address
	 * extra filled in.
	 */
	void sendSmsToPhone()
	{
		if ((this.phoneNumbers != null) && (this.phoneNumbers.length >= 2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_choose_phone);
			builder.setItems(this.phoneLabels, new SmsChooserListener(this));
			builder.create();
			builder.show();
		}
		else if (this.phoneNumbers != null)
		{
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("address", this.phoneNumbers[0]);
			startActivity(Intent.createChooser(intent, getString(StringIds.title_send_sms)));
		}
	}

	/**
	 * Several addresses open a chooser. A single one opens a mail chooser with a mailto URI.
	 */
	void sendEmailToAddress()
	{
		if ((this.emails != null) && (this.emails.length >= 2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_choose_email);
			builder.setItems(this.emails, new EmailChooserListener(this));
			builder.create();
			builder.show();
		}
		else if (this.emails != null)
		{
			Intent intent = new Intent("android.intent.action.SENDTO");
			new String();
			intent.setData(Uri.parse("mailto:" + this.emails[0]));
			startActivity(Intent.createChooser(intent, getString(StringIds.title_send_email)));
		}
	}

	void openWebsite()
	{
		if ((this.websites != null) && (this.websites.length >= 2))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_choose_website);
			builder.setItems(this.websites, new WebsiteChooserListener(this));
			builder.create();
			builder.show();
		}
		else if (this.websites != null)
		{
			new String();
			String website = this.websites[0];
			String lower = website.toLowerCase(Locale.ROOT);
			String url = (!lower.contains("http://") && !lower.contains("https://")) ? "http://" + website : website;
			startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		}
	}

	/**
	 * Calls the list view's clearCheckedItems when the flag is true and collectUnchecked when it
	 * is false. Afterwards checkedIds is merged and the rows are redrawn.
	 */
	private void toggleSelectAll(boolean sidebarOpen)
	{
		if (sidebarOpen)
			this.listView.clearCheckedItems();
		else {
			this.listView.collectUnchecked();
		}
		this.syncCheckedIds();
		this.listView.invalidateViews();
	}

	/**
	 * Every text change queries again. Clearing the box reloads the group list only if search
	 * results are showing, so clearing an already empty box costs no query.
	 */
	public void afterTextChanged(Editable s)
	{
		this.logger.debug("afterTextChanged isSearchMode=" + this.searchMode);
		this.searchText = this.searchEdit.getText().toString();
		if (this.searchText.trim().length() > 0)
		{
			Cursor cursor = this.querySearchResults();
			updateListView(cursor);
		}
		else
		{
			if (!this.searchMode)
				return;
			Cursor cursor = queryCardsByGroup();
			updateListView(cursor);
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	/**
	 * Handles the request codes started from this screen. On a non-OK result, request 11 restores
	 * the intro selection that IntroCardsActivity returned. The trailing switch then acts on the
	 * child's result code for any request.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		this.logger.debug("onActivityResult resultCode =" + resultCode);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode) {
				case 9:
					viewImage(Uri.parse("file://" + this.imageFilePath));
					break;
				case 10:
					// Gallery picks must be JPEG; another mime type shows a toast and passes null
					// to viewImage, which ignores it.
					if (!((BcrApplication) getApplication()).isStorageReady())
						break;
					if (data != null) {
						try {
							Uri galleryUri = data.getData();
							Cursor cursor = getContentResolver().query(galleryUri, new String[] { "mime_type" }, null, null, null);

							if (cursor != null) {
								if ((cursor.moveToFirst()) && (!"image/jpeg".equals(cursor.getString(0)))) {
									Toast.makeText(this, StringIds.msg_only_jpeg, Toast.LENGTH_SHORT).show();
									galleryUri = null;
								}

								cursor.close();
							}

							viewImage(galleryUri);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					break;
				case 11:
					viewMode = ViewMode.NORMAL;
					this.resultCode = RESULT_SAVE_OK;
					this.selectBar.setVisibility(View.GONE);
					updateHeaderState(true, false);
					break;
				case 12:
					long[] selectIds = data.getLongArrayExtra("SelectGroupMembers.selectIds");
					if (selectIds != null) {
						// An empty id array goes straight to addContactsToGroup, which adds
						// nothing. A non-empty one is handed to AddToGroupTask.
						if (selectIds.length <= 0) {
							addContactsToGroup(selectIds, this.currentGroupId);
						} else {
							new AddToGroupTask(this, selectIds, this.currentGroupId).execute(new Void[0]);
						}

					}
					break;
				case 13:
				case 14:
				case 15:
					this.resultCode = RESULT_SAVE_OK;
					this.clearSelection();
					break;
			}
		}
		else {
			if (requestCode == 11 && data != null) {
				long[] selectIds = data.getLongArrayExtra("IntroCardsActivity.select_card_ids");
				this.checkedIds.clear();

				// The returned ids become checkedIds and are ticked again. resultCode 8 stops the
				// next updateListView from reselecting by position.
				if ((selectIds != null) && (selectIds.length > 0)) {
					for (int i = 0; i < selectIds.length; i++)
					{
						this.checkedIds.add(Long.valueOf(selectIds[i]));
					}

					this.resultCode = RESULT_SAVE_CANCEL;
					this.listView.selectByIds(selectIds);
					this.logger.debug("select intro size =" + selectIds.length);
				} else {
					this.toggleSelectAll(false);
				}
			}
		}

		// Codes 3 and 5 clear the selection; 8 only records itself for the next updateListView.
		switch (resultCode) {
			case 3:
				this.resultCode = 0;
				this.clearSelection();
				break;
			case RESULT_SAVE_OK:
				this.logger.debug("onActivityResult RESULT_SAVE_OK =" + resultCode);
				this.resultCode = RESULT_SAVE_OK;
				this.clearSelection();
				break;
			case RESULT_SAVE_CANCEL:
				this.logger.debug("onActivityResult RESULT_SAVE_CANCEL =" + resultCode);
				this.resultCode = RESULT_SAVE_CANCEL;
		}
	}

	public void onBackPressed()
	{
		// Saves the current group; onCreate reads it back as savedGroupId on the next launch.
		PreferenceManager
				.getDefaultSharedPreferences(this).edit()
				.putLong("setting_select_group_id", this.currentGroupId)
				.commit();
		super.onBackPressed();
	}

	public void onClick(View view)
	{
		int id = view.getId();
		if (id == ViewIds.btn_export)
		{
			// Export only works in multi-select and offers vCard, Excel and text after a storage
			// check. ExportMenuListener works on selectedIds, which now refers to the same list as
			// checkedIds.
			if (this.viewMode == ViewMode.MULTI_SELECT)
			{
				this.syncCheckedIds();
				this.selectedIds = this.checkedIds;
				lastSelectedPosition = this.listView.getFlags();
				if ((this.selectedIds != null) && (this.selectedIds.size() > 0))
				{
					if(checkSdCard())
					{
						String[] items = new String[]
						{
								getString(StringIds.export_vcard),
								getString(StringIds.export_excel),
								getString(StringIds.export_text)
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(StringIds.title_export);
						builder.setItems(items, new ExportMenuListener(this));
						builder.create();
						builder.show();
					}
				}
				else
				{
					Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
				}
			}
		}
		else if (id == ViewIds.btn_delete)
		{
			if (this.viewMode == ViewMode.MULTI_SELECT)
			{
				this.syncCheckedIds();
				ArrayList cardIds = this.checkedIds;
				ArrayList visibleCardIds = this.listView.getSelectedNoteIds();
				this.logger.debug("group name=" + this.currentGroupName);

				// When ticked cards are in the current list, a menu offers "remove from group"
				// (only inside a real group) and "delete". If the ticks are only in checkedIds,
				// deletion is confirmed directly.
				if ((visibleCardIds != null) && (visibleCardIds.size() > 0))
				{
					// Delete or Delete form group
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					String[] items;
					if (this.currentGroupId > 0L)
					{
						items = new String[]
						{
								getString(StringIds.remove_from_group),
								getString(StringIds.delete_cards)
						};
					}
					else
					{
						items = new String[]
						{
							getString(StringIds.delete_cards)
						};
					}

					builder.setIcon(android.R.drawable.ic_dialog_alert);
					builder.setTitle(StringIds.title_delete_cards);
					builder.setItems(items, new MultiSelectMenuListener(this, items, cardIds, visibleCardIds));

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else if ((cardIds != null) && (cardIds.size() > 0))
					confirmDelete(cardIds);
				else
				{
					Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
				}

				lastSelectedPosition = this.listView.getFlags();
			}
		}
		else if (id == ViewIds.btn_add_to_group)
		{
			this.syncCheckedIds();
			lastSelectedPosition = this.listView.getFlags();

			if ((this.checkedIds != null) && (this.checkedIds.size() > 0))
				this.addToGroup(this.checkedIds);
			else
			{
				Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == ViewIds.btn_email)
		{
			this.syncCheckedIds();
			lastSelectedPosition = this.listView.getFlags();
			if ((this.checkedIds != null) && (this.checkedIds.size() > 0))
			{
				this.sendEmailToContacts(this.checkedIdsString());
			}
			else
			{
				Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == ViewIds.btn_sms)
		{
			this.syncCheckedIds();
			lastSelectedPosition = this.listView.getFlags();
			if ((this.checkedIds != null) && (this.checkedIds.size() > 0))
			{
				this
						.sendSmsToContacts(checkedIdsString());
			}
			else
			{
				Toast.makeText(this, StringIds.msg_no_card_selected, Toast.LENGTH_SHORT).show();
			}
		}
		else if (id == ViewIds.btn_search_type)
		{
			if (this.sortAdapter != null)
			{
				this.sortAdapter.setCheckedType(this.searchType);
				this.sortAdapter.notifyDataSetChanged();
			}
			showDialog(8);
		}
		else if (id == ViewIds.search_icon)
		{
			if (this.searchText.length() > 0)
				this.searchEdit.setText("");
			this.searchIcon.setImageResource(DrawableIds.ic_search);
		}
		else if (id == ViewIds.btn_select_all)
		{
			// Uses the flag twice: once to pick the list action and once to flip the icon and flag
			// for the next tap.
			this.toggleSelectAll(this.sidebarOpen);
			this.setToggleIcon(this.sidebarOpen);
		}
		else if ((id == ViewIds.btn_sidebar_left)
				|| (id == ViewIds.btn_sidebar_right))
		{
			this.sidebarDrawer.toggle();
		}
		else if (id == ViewIds.btn_add_card)
		{
			String[] items = new String[]
			{
					getString(StringIds.import_capture), getString(StringIds.import_gallery), getString(StringIds.import_email_signature), getString(StringIds.import_manual), getString(StringIds.import_phone_contacts)
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(StringIds.title_add_card);
			builder.setItems(items, new ExportImportMenuListener(this));
			builder.create();
			builder.show();
		}
		else if (id == ViewIds.btn_intro_done)
		{
			this.openIntroCards();
		}
		else if (id == ViewIds.search_edit)
		{
			showSearchInput(true);
		}

		// Any click closes the card action popup if it is open.
		if (this.actionPopup.isShowing())
			this.actionPopup.dismiss();
	}

	/**
	 * Item ids come from onCreateContextMenu. The row's id and position are recorded before
	 * acting, so the list can scroll back to the row after a refresh.
	 */
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo menuInfo = null;
		try
		{
			menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		}
		catch (ClassCastException localClassCastException)
		{
			return false;
		}
		this.contextMenuItemId = menuInfo.id;
		lastSelectedPosition = menuInfo.position;

		switch (item.getItemId())
		{
				case 7:
					openCard(menuInfo.id, true, 0);
					return true;

					// 添加到组
				case 12:
					ArrayList idList = new ArrayList();
					idList.add(Long.valueOf(menuInfo.id));

					addToGroup(idList);

					return true;

					// 删除
				case 6:
					ArrayList idList1 = new ArrayList();
					idList1.add(Long.valueOf(menuInfo.id));

					confirmDelete(idList1);

					return true;

					// 共享
				case 4:
					ViewCard.shareCard(this, menuInfo.id);
					break;

					// 导出
				case 14:
					// The single-card export menu offers a QR code as a fourth choice, which the
					// bulk export does not.
					if (checkSdCard()) {
					selectedIds = new ArrayList();
					selectedIds.add(Long.valueOf(menuInfo.id));

					String[] items = new String[]
							{
							getString(StringIds.export_vcard),
							getString(StringIds.export_excel),
							getString(StringIds.export_text),
							getString(StringIds.export_qrcode)
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(StringIds.title_export);
					builder.setItems(items, new ContextExportListener(this));
					builder.create();
					builder.show();
				}
				break;

			// 从群组中删除
			case 15:
				ArrayList selectIds = new ArrayList();
				selectIds.add(Long.valueOf(menuInfo.id));
				// Removing a card from the current group runs in RemoveFromGroupTask.
				new RemoveFromGroupTask(this, this.currentGroupId, selectIds).execute(new Void[0]);
				break;
		}

		return false;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.logger.debug("onCreate");
		// Views and listeners are wired before the preferences pick the sort, sidebar state and
		// saved group. The MyCards id is looked up and the sidebar list built at the end, before
		// onStart runs the first refreshCardList.
		setDefaultKeyMode(2);
		setContentView(LayoutIds.card_holder_list);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		this.screenHeight = metrics.heightPixels;

		this.listView = ((MulSelectListView) findViewById(ViewIds.card_list));
		this.toggleButton = ((ImageButton) findViewById(ViewIds.btn_select_all));
		this.leftSidebarButton = ((ImageButton) findViewById(ViewIds.btn_sidebar_left));
		this.rightSidebarButton = ((ImageButton) findViewById(ViewIds.btn_sidebar_right));
		this.toggleButton.setOnClickListener(this);
		this.leftSidebarButton.setOnClickListener(this);
		this.rightSidebarButton.setOnClickListener(this);

		findViewById(ViewIds.btn_add_card).setOnClickListener(this);

		this.addButton = (Button) findViewById(ViewIds.btn_intro_done);
		this.addButton.setOnClickListener(this);

		this.lettersView = ((SideBar) findViewById(ViewIds.letters_view));
		this.lettersView.setListeners(this.lettersListener, this.lettersListener);

		this.sortButton = ((ImageButton) findViewById(ViewIds.btn_search_type));
		this.sortButton.setOnClickListener(this);
		this.searchIcon = ((ImageView) findViewById(ViewIds.search_icon));
		this.searchIcon.setOnClickListener(this);
		this.searchEdit = ((EditText) findViewById(ViewIds.search_edit));
		this.searchEdit.addTextChangedListener(this);
		// Not focusable at first, so the keyboard does not open on launch; a tap goes through
		// onClick to showSearchInput.
		this.searchEdit.setFocusable(false);

		this.searchEdit.setOnClickListener(this);

		this.defaultThumb = BitmapFactory.decodeResource(getResources(), DrawableIds.default_card_thumb);

		this.titleView = ((TextView) findViewById(ViewIds.title_text));
		this.subtitleView = ((TextView) findViewById(ViewIds.subtitle_text));

		this.sidebarDrawer = ((SidebarDrawer) findViewById(ViewIds.sidebar));
		this.sidebarDrawer.setOnDrawerListener(new SidebarListener(this));

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (preferences.getBoolean("group_sidebar_visible", true))
		{
			this.sidebarDrawer.open();
		} else
		{
			this.sidebarDrawer.close();
		}

		this.currentGroupId = -1L;
		lastSelectedPosition = 0;

		this.viewMode = ViewMode.NORMAL;

		// The first-launch guide stays until a touch or any key. onKeyDown then stores the flag as
		// false so the guide is not shown again.
		if (preferences.getBoolean("setting_first_lauching_holder", true))
		{
			View guideView = findViewById(ViewIds.first_launch_guide);
			final View tmpView = guideView;
			guideView.setVisibility(View.VISIBLE);
			guideView.setOnTouchListener(new FirstLaunchTouchListener(this, tmpView));
		}

		this.sortType = preferences.getInt("setting_sort_type", 1);
		this.sortOrder = preferences.getInt("setting_sort_sequence", 1);
		this.savedGroupId = preferences.getLong("setting_select_group_id", -1L);

		this.listView.setOnCreateContextMenuListener(this);
		this.listView.setFastScrollEnabled(true);
		this.listView.setOnItemClickListener(new ItemClickListener(this));

		// The adapter starts without a cursor; onStart supplies the first one through
		// refreshCardList.
		CardListAdapter adapter =
				new CardListAdapter(this, this, LayoutIds.card_list_item, new String[]
						{
							"_id"
						}, new int[]
						{
							ViewIds.card_item
						});
		this.listView.setCursorAdapter(adapter);
		this.listView.setOnScrollListener(this);

		this.slideInAnim = AnimationUtils.loadAnimation(this, AnimIds.slide_in);
		this.fadeInAnim = AnimationUtils.loadAnimation(this, AnimIds.fade_in);
		this.slideOutAnim = AnimationUtils.loadAnimation(this, AnimIds.slide_out);
		this.fadeOutAnim = AnimationUtils.loadAnimation(this, AnimIds.fade_out);

		this.selectBar = findViewById(ViewIds.select_bar);
		this.selectBar.findViewById(ViewIds.btn_export).setOnClickListener(this);
		this.selectBar.findViewById(ViewIds.btn_delete).setOnClickListener(this);
		this.selectBar.findViewById(ViewIds.btn_add_to_group).setOnClickListener(this);
		this.selectBar.findViewById(ViewIds.btn_email).setOnClickListener(this);
		this.selectBar.findViewById(ViewIds.btn_sms).setOnClickListener(this);

		this.groupItemHeight = getResources().getDimensionPixelSize(DimenIds.group_popup_height);
		Log.e("CardHolderList", "VGA_GROUP_HEIGHT=" + groupItemHeight);

		LayoutInflater mInflater = getLayoutInflater();
		this.actionView = mInflater.inflate(LayoutIds.card_action_popup, null);
		this.actionView.setBackgroundColor(0);
		this.actionView.findViewById(ViewIds.action_call)
				.setOnClickListener(this.detailClickListener);
		this.actionView.findViewById(ViewIds.action_sms)
				.setOnClickListener(this.detailClickListener);
		this.actionView.findViewById(ViewIds.action_email)
				.setOnClickListener(this.detailClickListener);
		this.actionView.findViewById(ViewIds.action_website)
				.setOnClickListener(this.detailClickListener);
		this.actionView.findViewById(ViewIds.action_address)
				.setOnClickListener(this.detailClickListener);

		this.popupHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		this.actionPopup = new PopupWindow(this);
		Drawable background = getResources().getDrawable(DrawableIds.popup_action_bg);
		this.actionPopup.setBackgroundDrawable(background);
		this.actionPopup.setContentView(this.actionView);
		this.actionPopup.setFocusable(true);
		this.actionPopup.setTouchable(true);
		this.initialized = true;

		View guideView = mInflater.inflate(LayoutIds.group_action_popup, null);
		guideView.findViewById(ViewIds.group_popup_new).setOnClickListener(this.guideClickListener);
		guideView.findViewById(ViewIds.group_popup_rename).setOnClickListener(this.guideClickListener);
		guideView.findViewById(ViewIds.group_popup_members).setOnClickListener(this.guideClickListener);
		guideView.findViewById(ViewIds.group_popup_remove).setOnClickListener(this.guideClickListener);
		guideView.findViewById(ViewIds.group_popup_delete).setOnClickListener(this.guideClickListener);
		background = getResources().getDrawable(DrawableIds.popup_group_bg);
		this.groupPopupView = guideView.findViewById(ViewIds.group_popup_arrow);
		this.groupPopup = new PopupWindow(this);
		this.groupPopup.setBackgroundDrawable(background);
		this.groupPopup.setContentView(guideView);
		this.groupPopup.setFocusable(true);
		this.groupPopup.setTouchable(true);
		this.groupPopup.setHeight(this.groupItemHeight);
		this.groupPopup.setWidth(getResources().getDimensionPixelSize(DimenIds.group_popup_width));
		// The group guide popup is prepared only on the first run. GuideDismissListener receives
		// the preferences.
		if (preferences.getBoolean("setting_first_lauching_group_guide", true))
		{
			this.firstGuideShown = true;
			this.guidePopup = new PopupWindow(this);

			background = getResources().getDrawable(DrawableIds.popup_guide_bg);
			this.guidePopup.setBackgroundDrawable(background);

			guideView = LayoutInflater.from(this).inflate(LayoutIds.group_guide_popup, null);

			this.guidePopup.setContentView(guideView);
			this.guidePopup.setHeight(-2);
			this.guidePopup.setWidth(getResources().getDimensionPixelSize(DimenIds.guide_popup_width));
			this.guidePopup.setOutsideTouchable(true);
			this.guidePopup.setOnDismissListener(new GuideDismissListener(this, preferences));
		}

		this.popupOffset = getResources().getDimensionPixelSize(DimenIds.group_popup_offset);
		((BcrApplication) getApplication()).increaseActivities();

		// Init the floating letter view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.floatingLetterView = ((TextView) inflater.inflate(LayoutIds.floating_letter, null));
		this.floatingLetterView.setVisibility(View.INVISIBLE);

		// Posted so it runs on a later pass of the message loop, after onCreate has returned.
		this.handler.post(new PostInitTask(this));
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		{
			// Takes the first group whose sync_gid is 'MyCards', or -1 when there is none. The
			// "all" queries need this value before onStart lists anything.
			long id = (long)(-1);
			Cursor cursor = getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
					new String[]{"_id"}, "sync_gid='MyCards'", null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					id = cursor.getLong(0);
					break;
				}
				cursor.close();
				cursor = null;
			}
			myCardsGroupId = id;
		}
		
		loadFieldLabels();
		setupGroupList();
	}

	/**
	 * The menu header is the card's name (first mimetype 1 row), or the "no name" string. "Remove
	 * from group" is added only when a real group is shown, not "All" or "Ungrouped".
	 */
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		AdapterContextMenuInfo info = null;
		try
		{
			info = (AdapterContextMenuInfo) menuInfo;
		}
		catch (ClassCastException e)
		{
			return;
		}

		Cursor cursor = (Cursor) this.listView.getAdapter().getItem(
				info.position);
		if (cursor != null)
		{
			long cardId = cursor.getLong(0);
			String title = getString(StringIds.no_name);
			cursor = getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId), new String[]
					{
						"data1"
					}, "content_mimetype = 1", null, null);
			if (cursor != null)
			{
				if ((cursor != null) && (cursor.moveToFirst()))
				{
					title = cursor.getString(0);
				}

				cursor.close();
			}

			menu.setHeaderTitle(title);
		}

		menu.add(0, 4, 0, StringIds.menu_share);
		menu.add(0, 6, 0, StringIds.menu_delete);
		menu.add(0, 7, 0, StringIds.menu_edit);
		menu.add(0, 12, 0, StringIds.menu_add_to_group);
		menu.add(0, 14, 0, StringIds.menu_export);

		if ((this.currentGroupId != -1L) && (this.currentGroupId != -2L))
			menu.add(0, 15, 0, StringIds.remove_from_group);
	}

	/**
	 * Ids 3 and 15 create a spinner progress dialog (style 0), and ids 10, 13 and 14 a horizontal
	 * bar (style 1). Id 8 is the search-type chooser, and ids 11 and 12 confirm the pending card
	 * name. onPrepareDialog adjusts them before each display.
	 */
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog dialog = null;
		ProgressDialog progress;
		switch (id)
		{
			case 3:
			case 15:
				progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(StringIds.processing) + "...");
				progress.setProgressStyle(0);
				progress.setCancelable(false);
				break;
			case 10:
			case 13:
			case 14:
				progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(StringIds.exporting));
				progress.setProgressStyle(1);
				progress.setCancelable(false);
				break;
			case 2:
				dialog = new ImportDialog(this, new ImportDialogListener(this));
				break;
			case 8:
				// The adapter is kept so onClick can mark the current type before the dialog is
				// shown again.
				sortAdapter = new SearchTypeAdapter(this, LayoutIds.search_type_item, ViewIds.search_type_text, fieldLabelStrings);

				this.sortAdapter.setCheckedType(this.searchType);
				this.sortAdapter.setIcons(fieldIconIds);
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.title_search_type)
						.setSingleChoiceItems(this.sortAdapter, this.searchType, new SearchTypeListener(this))
						.create();
				break;
			case 11:
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.title_confirm)
						.setMessage(getString(StringIds.msg_confirm_name, new Object[]
								{
								"\"" + this.pendingCardName + "\""
						}))
						.setPositiveButton(StringIds.button_ok, new FirstConfirmListener(this))
						.setNegativeButton(StringIds.button_cancel, null)
						.show();
				break;
			case 12:
				dialog = new AlertDialog.Builder(this)
						.setTitle(StringIds.title_confirm)
						.setMessage(getString(StringIds.msg_confirm_name, new Object[]
								{
								"\"" + this.pendingCardName + "\""
						}))
						.setPositiveButton(StringIds.button_ok, new SecondConfirmListener(this))
						.setNegativeButton(StringIds.button_cancel, null)
						.show();
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Menu ids match the cases in onOptionsItemSelected: 2 multi-select, 9 group management, 3
	 * sort, 17 intro cards.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.logger.debug("showMenu =" + this.normalMode);

		menu.add(0, 2, 3, StringIds.menu_multi_select)
				.setShortcut('2', 'M')
				.setIcon(DrawableIds.ic_menu_multi_select);

		menu.add(0, 9, 4, StringIds.menu_manage_groups).setIcon(DrawableIds.ic_menu_manage_groups);

		menu.add(0, 3, 5, StringIds.menu_sort)
				.setShortcut('3', 'S')
				.setIcon(DrawableIds.ic_menu_sort);

		menu.add(0, 17, 9, StringIds.menu_intro_cards).setIcon(DrawableIds.ic_menu_intro_cards);

		return true;
	}

	protected void onDestroy()
	{
		super.onDestroy();
		this.windowManager.removeView(this.floatingLetterView);
		this.listReady = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While the first-launch guide is visible, any key only dismisses it and records that it
		// was seen.
		View view = findViewById(ViewIds.first_launch_guide);
		if (view.isShown())
		{
			view.setVisibility(View.GONE);

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			preferences.edit()
					.putBoolean("setting_first_lauching_holder", false)
					.commit();

			return true;
		}
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back leaves multi-select and drops all ticks instead of closing the screen.
				if (this.viewMode == ViewMode.MULTI_SELECT)
				{
					this.checkedIds.clear();
					this.setViewMode(ViewMode.NORMAL);
					this.updateHeaderState(true, false);

					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (!this.normalMode)
					return true;
				break;
			case KeyEvent.KEYCODE_SEARCH:
				showSearchInput(false);
				// The keyboard is requested 300 ms later, after the search box has taken focus.
				this.handler.postDelayed(new ShowInputTask(this), 300L);
				break;
			default:
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			// Enters multi-select with an empty selection and a zero count.
			case 2:
				this.checkedIds.clear();
				this.selectedCountView.setText("0");
				this.setViewMode(ViewMode.MULTI_SELECT);
				this.updateHeaderState(false, false);
				return true;

			case 3:
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View sortView = inflater.inflate(LayoutIds.dialog_sort, null);
				// sortOrder 1 checks the descending radio; any other value checks ascending. The
				// list uses single choice mode (1), and row positions 0, 1, 2 equal the sortType
				// values.
				if (this.sortOrder == 1)
				{
					((RadioButton) sortView.findViewById(ViewIds.sort_ascending))
							.setChecked(false);
					((RadioButton) sortView.findViewById(ViewIds.sort_descending))
							.setChecked(true);
				}
				else
				{
					((RadioButton) sortView.findViewById(ViewIds.sort_ascending))
							.setChecked(true);
					((RadioButton) sortView.findViewById(ViewIds.sort_descending))
							.setChecked(false);
				}

				ListView listView = (ListView) sortView.findViewById(ViewIds.sort_type_list);
				listView.setChoiceMode(1);
				ArrayList data = new ArrayList();
				data.add(getString(StringIds.sort_by_name));
				data.add(getString(StringIds.sort_by_date));
				data.add(getString(StringIds.sort_by_company));
				ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, data);

				listView.setAdapter(adapter);
				listView.setItemChecked(this.sortType, true);
				listView.setOnItemClickListener(new SortItemClickListener(this, sortView));

				new AlertDialog.Builder(this)
						.setTitle(StringIds.title_sort)
						.setView(sortView)
						.setPositiveButton(StringIds.ok, new SortConfirmListener(this, sortView))
						.setNegativeButton(StringIds.button_cancel, null)
						.create()
						.show();

				return true;

			case 9:
				startActivity(new Intent(this, CardCategoryManage.class));
				return true;

			// Intro-card picking hides the bulk-action bar. The done button stays disabled until
			// syncCheckedIds sees a tick. Unlike the other cases, this one falls through to super.
			case 17:
				this.checkedIds.clear();
				this.selectedCountView.setText("0");
				this.addButton.setEnabled(false);
				this.setViewMode(ViewMode.MULTI_SELECT);
				this.selectBar.setVisibility(View.GONE);
				this.updateHeaderState(false, true);
				LogAgent2.log(1083);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Closes both popups, blocks floating-letter updates and hides the letter until the screen
	 * resumes.
	 */
	protected void onPause()
	{
		super.onPause();
		if (this.actionPopup.isShowing())
		{
			this.actionPopup.dismiss();
		}

		if ((this.groupPopup != null) && (this.groupPopup.isShowing()))
		{
			this.groupPopup.dismiss();
		}

		this.logger.debug("onPause");
		this.listReady = false;
		this.paused = true;
		this.hideFloatingLetter();
	}

	/**
	 * The dialog message is set per id, and progress dialogs get a maximum of maxProgress (100),
	 * matching the 0–100 values in the progress messages. progressDialog points to the dialog
	 * being prepared, or null for other kinds.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		int messageId = 0;
		switch (id) {
			case 3:
				messageId = StringIds.please_wait; break;
			case 10:
				messageId = StringIds.generating; break;
			case 11:
			case 12:
				((AlertDialog) dialog).setMessage(getString(StringIds.msg_confirm_name, new Object[] { "\"" + pendingCardName + "\"" }));
				return;
			case 13:
				messageId = StringIds.title_delete_cards; break;
			case 14:
				messageId = StringIds.exporting; break;
			case 15:
				messageId = StringIds.processing; break;
			default:
				break;
		}

		if ((dialog instanceof ProgressDialog))
		{
			this.progressDialog = ((ProgressDialog) dialog);
			if (messageId > 0)
				this.progressDialog.setMessage(getString(messageId));
			this.progressDialog.setMax(this.maxProgress);
		}
		else {
			this.progressDialog = null;
		}
		super.onPrepareDialog(id, dialog);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Restores the camera file path and group saved by onSaveInstanceState.
		this.imageFilePath = savedInstanceState.getString("mImageFilePath");

		this.currentGroupId = savedInstanceState.getLong("mCurrentGroupId");
	}

	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (this.imageFilePath != null)
			outState.putString("mImageFilePath", this.imageFilePath);

		outState.putLong("mCurrentGroupId", this.currentGroupId);
	}

	/**
	 * Remembers the first visible row for updateListView. While the user is scrolling and the list
	 * is ready, it shows a floating label for that row: the creation date for date sorting, or the
	 * first character of the name or company pinyin.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		if (visibleItemCount != 0)
			lastSelectedPosition = firstVisibleItem;

		if ((totalItemCount > 0) && (this.listReady) && (this.scrolling))
		{
			Cursor cursor = (Cursor) this.listView.getInnerAdapter().getItem(firstVisibleItem);
			try
			{
				if (this.sortType == 1)
				{
					long date = cursor.getLong(1);
					String dateString = this.dateFormat.format(new Date(date));

					if (!this.floatingLetterVisible)
					{
						this.floatingLetterVisible = true;
						this.floatingLetterView.setVisibility(View.VISIBLE);
					}
					this.floatingLetterView.setText(dateString);
				}
				else if (this.sortType == 0)
				{
					String name = cursor.getString(2);
					if ((name != null) && (name.length() > 0))
					{
						char first = name.charAt(0);
						// The label is made visible again only when the first letter changes, so
						// scrolling within one letter leaves a hidden label hidden.
						if ((!this.floatingLetterVisible) && (first != this.lastLetter))
						{
							this.floatingLetterVisible = true;
							this.floatingLetterView.setVisibility(View.VISIBLE);
						}

						this.floatingLetterView.setText(Character.valueOf(first).toString());
						this.lastLetter = first;
					}

				}
				else if (this.sortType == 2)
				{
					String company = cursor.getString(4);
					if ((company != null) && (company.length() > 0))
					{
						char first = company.toUpperCase().charAt(0);
						if ((!this.floatingLetterVisible) && (first != this.lastLetter))
						{
							this.floatingLetterVisible = true;
							this.floatingLetterView.setVisibility(View.VISIBLE);
						}

						this.floatingLetterView.setText(Character.valueOf(first).toString());
						this.lastLetter = first;
					}
				}
			}
			catch (CursorIndexOutOfBoundsException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Last letter shown by onScroll and whether a scroll is in progress (set by
	 * onScrollStateChanged).
	 */
	char lastLetter = 0;
	boolean scrolling = false;

	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		this.logger.debug("onScrollStateChanged scrollState=" + scrollState);
		// State 1 is a touch scroll; the keyboard is closed when it starts.
		if (scrollState == 1)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Each state change reschedules scrollTask 800 ms later, so it runs only after scrolling
		// has settled.
		this.handler.removeCallbacks(this.scrollTask);
		this.handler.postDelayed(this.scrollTask, 800L);

		if (scrollState > 0)
			scrolling = true;
		else
			scrolling = false;
	}

	protected void onStart()
	{
		this.logger.debug("onStart");

		this.visible = true;
		this.paused = false;
		// The list is queried on every start because onStop drops the cursor.
		refreshCardList();
		super.onStart();
	}

	protected void onStop()
	{
		this.logger.debug("onStop");
		((CursorAdapter) this.listView.getInnerAdapter()).changeCursor(null);
		super.onStop();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	public void onWindowFocusChanged(boolean hasFocus)
	{
		this.logger.debug("onWindowFocusChanged hasFocus =" + hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	ScrollCheckTask scrollTask = new ScrollCheckTask(this);
	/**
	 * Format of the floating label for date sorting, e.g. 2021-03-04.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


	/**
	 * The card rows: each card's name and company (company first when sorted by company, sortType
	 * 2); a search result row adds the field that matched, under its label. It is nested here
	 * because IntroCardsActivity's row adapter has the package's CardListAdapter name.
	 */
	static class CardListAdapter extends SimpleCursorAdapter
	{
		private String searchText;
		private int searchType;
		private String[] fieldLabels;
		private boolean searchMode;
		private int sortType;

		CardListAdapter(Context context, CardHolderList list, int layout, String[] from, int[] to)
		{
			// Starts with no cursor and flag 0, so it does no automatic requery. The activity
			// argument is not kept.
			super(context, layout, null, from, to, 0);
		}

		void setSearchText(String searchText)
		{
			this.searchText = searchText;
		}

		void setSearchType(int searchType)
		{
			this.searchType = searchType;
		}

		boolean needsFieldLabels()
		{
			return this.fieldLabels == null;
		}

		void setFieldLabels(String[] fieldLabels)
		{
			this.fieldLabels = fieldLabels;
		}

		void setSearchMode(boolean searchMode)
		{
			this.searchMode = searchMode;
		}

		void setSortType(int sortType)
		{
			this.sortType = sortType;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			long cardId = cursor.getLong(0);
			String name = "";
			String company = "";
			// Runs one query per bound row to take the card's first non-null name (mimetype 1,
			// data1) and company (mimetype 4, data6).
			Cursor data = context.getContentResolver().query(ContentUris.withAppendedId(ProviderSyncHelper.ContactsDataColumns.PERSON_URI, cardId),
					new String[] { "content_mimetype", "data1", "data6" }, "content_mimetype IN(1,4)", null, null);
			if (data != null)
			{
				while (data.moveToNext())
				{
					if (data.getInt(0) == 1 && name.length() == 0 && data.getString(1) != null)
						name = data.getString(1);
					else if (data.getInt(0) == 4 && company.length() == 0 && data.getString(2) != null)
						company = data.getString(2);
				}
				data.close();
			}
			// Company sorting puts the company first and the name second; otherwise the name comes
			// first. An empty second line is left out.
			StringBuilder text = new StringBuilder(this.sortType == 2 ? company : name);
			String second = this.sortType == 2 ? name : company;
			if (second.length() > 0)
				text.append('\n').append(second);
			// Only search cursors have content_mimetype, and only those get the matched-field
			// line. The column follows the same mapping as querySearchResults: data8, data6, data5
			// and data4 for types 9 to 12, otherwise data1.
			if (this.searchMode && cursor.getColumnIndex("content_mimetype") >= 0)
			{
				String column = "data1";
				if (this.searchType == 9)
					column = "data8";
				else if (this.searchType == 10)
					column = "data6";
				else if (this.searchType == 11)
					column = "data5";
				else if (this.searchType == 12)
					column = "data4";
				String value = cursor.getString(cursor.getColumnIndex(column));
				String label = null;
				// A specific search type labels the line with its own name. For "all" (0) the
				// row's mimetype picks the label from CardHolderList.fieldLabels, and a mimetype
				// without a label leaves the bare value.
				if (this.searchType > 0 && this.fieldLabels != null && this.searchType < this.fieldLabels.length)
					label = this.fieldLabels[this.searchType];
				else if (CardHolderList.fieldLabels.containsKey(cursor.getInt(cursor.getColumnIndex("content_mimetype"))))
					label = context.getString((Integer) CardHolderList.fieldLabels.get(cursor.getInt(cursor.getColumnIndex("content_mimetype"))));
				if (!TextUtils.isEmpty(value))
					text.append('\n').append(label != null ? label + ": " + value : value);
			}
			((TextView) view.findViewById(ViewIds.card_item)).setText(text);
		}
	}
}
