/*
 * Lets the user tick cards from a searchable multi-select list and, on Done, returns the ticked
 * ids as a long array in the result intent. Each text change and each onStart rebuilds the list: a
 * non-empty term queries detail rows by the chosen search type, while an empty one lists the cards
 * for groupId minus the members of the group whose sync_gid is MyCards. Ticks are merged into
 * selectedIds before each adapter swap and re-applied after it, so they survive requeries. When
 * the intent's sort order is name or company pinyin, each row's first letter feeds a side letter
 * index and a floating letter shown while scrolling.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrofen.camcard.CardUtils;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.view.SideBar;

import java.util.ArrayList;
import java.util.Timer;

public class SelectGroupMembers extends Activity implements
		OnClickListener, OnScrollListener, TextWatcher {

	Logger logger = LoggerFactory.getLogger("SelectGroupMembers");

	/**
	 * Index into sortLabels and the search-mode constants; it picks the where clause in
	 * refreshSearchResults and is preselected in the search-type dialog.
	 */
	int searchType = 0;
	/**
	 * Starts true, so the first tap on the select-all button clears all ticks rather than ticking
	 * all.
	 */
	private boolean allSelected = true;
	private long groupId = 0;
	/**
	 * Raw list that must hold only Long values, because getSelectedIdArray and updateSelection
	 * cast each entry; it keeps ticks across requeries.
	 */
	private ArrayList selectedIds = new ArrayList();
	/**
	 * Sort order from the intent, passed unchanged as the sortOrder of both queries; null leaves
	 * ordering to the provider.
	 */
	private String orderType;
	private String[] sortLabels;

	EditText searchEdit;
	MulSelectListView listView;
	private ImageButton selectToggleButton;
	ImageButton filterButton;
	private ImageView clearButton;
	/**
	 * Row count of the unfiltered list, or of the cursor read by initCardPinyinInfo;
	 * findLetterPosition uses it as its upper bound.
	 */
	long itemCount;
	private boolean pinyinSort = false;

    boolean paused = false;

    /**
     * 0 for name pinyin order, 2 for company pinyin order, 1 otherwise; initCardPinyinInfo reads
     * column 4 for 2 and column 2 for the others.
     */
    int sortField = 1;
    /**
     * Set only for pinyin orders: 0 when the order string contains ASC, 1 otherwise; it stays 0
     * for other orders.
     */
    int sortDescending;
    /**
     * First letter for each list position, in ascending order whatever the cursor order, with
     * pinyinIndexes giving the cursor row stored at each position.
     */
    char[] cardPinyinChars;
    int[] pinyinIndexes;
    WindowManager windowManager;
    /**
     * False while initCardPinyinInfo rebuilds the letter arrays and after onDestroy; onScroll
     * shows no letter unless it is true.
     */
    volatile boolean dataReady;
    TextView floatingLetterView;
    boolean overlayShown;
    String indexLetters;
    int spareCount;
    SideBar letterIndexView;
    /**
     * Posted 800 ms after each scroll update and removed on the next, so the floating letter hides
     * only once scrolling pauses.
     */
    HideOverlayTask overlayHideTask = new HideOverlayTask(this, (byte) 0);
    char lastLetter = '\0';
    private boolean scrolling = false;
    /**
     * Created with the activity on the main thread, so posted tasks run there after the current
     * callback returns.
     */
    Handler handler = new RefreshHandler(this);
	private Runnable refreshTask = new RefreshTask(this);
	private LetterIndexListener letterListener = new LetterIndexListener(this);

	/**
	 * Final int fields with literal values are constant expressions, which lets them serve as case
	 * labels in refreshSearchResults.
	 */
	public final int searchMode0 = 0;
	public final int searchMode1 = 1;
	public final int searchMode2 = 2;
	public final int searchMode3 = 3;
	public final int searchMode4 = 4;
	public final int searchMode5 = 5;
	public final int searchMode6 = 6;
	public final int searchMode7 = 7;
	public final int searchMode8 = 8;
	public final int searchMode9 = 9;
	public final int searchMode10 = 10;
	public final int searchMode11 = 11;
	public final int searchMode12 = 12;
	public final int searchMode13 = 13;
	public final int searchMode14 = 14;
	public final int searchMode15 = 15;

    public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_done) {
			Intent resultIntent = new Intent();

			// Ids come from the list, not from selectedIds, so only the ticks the list holds now
			// are returned.
			ArrayList<Long> allChecked = listView.getSelectedNoteIds();
			if (allChecked != null) {
				long[] values = new long[allChecked.size()];
				int i = 0;
				for(final long value : allChecked){
					values[i] = value;
					i++;
				}
				resultIntent.putExtra("SelectGroupMembers.selectIds", values);
				// RESULT_OK is set only when the list gives a non-null id list; otherwise finish
				// leaves the platform default RESULT_CANCELED.
				setResult(RESULT_OK, resultIntent);
			}
			finish();
		} else if (id == R.id.btn_select_all) {
			if (allSelected) {
				listView.clearCheckedItems();
				allSelected = false;
				selectToggleButton.setImageResource(R.drawable.icon10);
			} else {
				listView.collectUnchecked();
				allSelected = true;
				selectToggleButton.setImageResource(R.drawable.icon11);
			}
			// Redraws the visible rows so their check marks follow the new state.
			listView.invalidateViews();
		} else if (id == R.id.search_edit) {
			// The field is not focusable after onCreate, so a tap lands here and resetSearch makes
			// it editable and shows the keyboard.
			resetSearch(true);
		}else if (id == R.id.btn_search_type) {
			SearchTypeAdapter adapter = new SearchTypeAdapter(SelectGroupMembers.this,
					R.layout.dialog_listitem_single_choice2,
					R.id.text1,
					sortLabels);
			adapter.setLabels(sortLabels);
			adapter.setCheckedType(searchType);
			adapter.setIcons(CardHolderList.fieldIconIds);

			// The dialog opens with the current searchType checked; SearchTypeSelectListener
			// handles the choice.
			new AlertDialog.Builder(SelectGroupMembers.this)
				.setTitle(R.string.hw_search_method)
				.setSingleChoiceItems(adapter, searchType, new SearchTypeSelectListener(SelectGroupMembers.this))
				.create().show();
        }else if (id == R.id.btn_back) {
            finish();
        }else if (id == R.id.btn_clear) {
			if (searchEdit.getText().toString().trim().length() > 0) {
				// Emptying the text fires afterTextChanged, which reloads the full list.
				searchEdit.setText("");
				clearButton.setImageResource(R.drawable.button_common_clear_disable);
			}
		}

	}

    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cardholder_select_member);
		searchEdit = (EditText) findViewById(R.id.search_edit);
		listView = (MulSelectListView) findViewById(R.id.member_list);
		selectToggleButton = (ImageButton) findViewById(R.id.btn_select_all);
		selectToggleButton.setOnClickListener(this);
		filterButton = (ImageButton) findViewById(R.id.btn_search_type);
		filterButton.setOnClickListener(this);
		searchEdit.addTextChangedListener(this);
		// Keeps the keyboard away until the user taps the field or presses the search key.
		searchEdit.setFocusable(false);
		searchEdit.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
		

		listView.setMode(ViewMode.MULTI_SELECT);
		// Taps are left to the list's multi-select mode rather than an item listener.
		listView.setOnItemClickListener(null);
		
		letterIndexView = (SideBar) findViewById(R.id.letters_view);
		letterIndexView.setListeners(letterListener, letterListener);

		listView.setOnScrollListener(this);
		
		Intent sourceIntent = getIntent();
		groupId = sourceIntent.getLongExtra("SelectGroupMembers.cateId", 0);

		orderType = sourceIntent.getStringExtra("SelectGroupMembers.orderType");

		// Pinyin mode needs either substring in the order string; otherwise the letter side bar is
		// hidden and fast scroll takes its place.
		if (orderType == null
				|| (!orderType.contains("sort_name_pinyin") && !orderType
						.contains("sort_comapny_pinyin"))) {
			pinyinSort = false;
			letterIndexView.setVisibility(View.GONE);
			listView.setFastScrollEnabled(true);
			sortField = 1;
		} else {
			pinyinSort = true;
			if (orderType.contains("sort_name_pinyin")) {
				sortField = 0;
			} else {
				sortField = 2;
			}
			// Only an order string containing ASC counts as ascending; an order with no direction
			// keyword is handled as descending.
			if (orderType
					.contains("ASC")) {
				sortDescending = 0;
			} else {
				sortDescending = 1;
			}
			listView.setFastScrollEnabled(false);
		}

		int labelCount = CardHolderList.fieldLabelIds.length;
		sortLabels = new String[labelCount];
		for (int i = 0; i < labelCount; ++i) {
			sortLabels[i] = getString(CardHolderList.fieldLabelIds[i]);
		}

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		floatingLetterView = (TextView) inflater.inflate(R.layout.dialog_letter, null);
		floatingLetterView.setVisibility(View.INVISIBLE);

		// The task runs after onCreate returns, so windowManager below is already set when it
		// runs.
		handler.post(new InitPinyinTask(this));
		
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

    protected void onDestroy() {
        super.onDestroy();
        windowManager.removeView(floatingLetterView);
        // Stops onScroll from reading the letter data after teardown.
        dataReady = false;
    }

	public void afterTextChanged(Editable s) {
		// Every edit reruns the query; there is no debounce here.
		refreshSearchResults();
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	private void resetSearch(boolean keybard) {
		searchEdit.setFocusableInTouchMode(true);
		// Clearing the text fires afterTextChanged, so the full list is reloaded first.
		searchEdit.setText("");
		searchEdit.requestFocus();
		searchEdit.setHint(R.string.hw_search);
		clearButton.setImageResource(R.drawable.button_common_clear_disable);
		if (keybard) {
			InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Only the click path asks for the keyboard here; the search-key path passes false.
			input.showSoftInput(searchEdit, 0, null);
		}
	}

	void refreshSearchResults() {
		String searchTerm = searchEdit.getText().toString();
		ContactListAdapter adapter;
		// A term of only spaces counts as empty and lists every card.
		if (searchTerm.trim().length() > 0) {
			Uri uri = ContentUris.withAppendedId(ProviderSyncHelper.CardSearchColumns.GROUP_URI, groupId);
			String where;
			String newKeyword = CardUtils.toSearchKeyword(searchTerm);
			// The keyword is wrapped for a contains match; CardUtils.toSearchKeyword converts it
			// first.
			String[] selectionArgs = new String[] { "%" + newKeyword + "%" };
			// Each mode limits the LIKE match to one data column and content_mimetype value (and
			// for some, a data2 value); for example mode 3 gives (data1 like ? AND
			// content_mimetype = 2 AND data2 = 3).
			switch (searchType) {
			case searchMode0:
				where = "data1 like ?";
				break;
			case searchMode1:
				where = "data1 like ? AND content_mimetype = 1";
				break;
			case searchMode2:
				where = "data1 like ? AND "
						+ "content_mimetype = 2 AND data2 = 2";
				break;
			case searchMode3:
				where = "data1 like ? AND "
						+ "content_mimetype = 2 AND data2 = 3";
				break;
			case searchMode4:
				where = "data1 like ? AND "
						+ "content_mimetype = 2 AND data2 = 1";
				break;
			case searchMode5:
				where = "data1 like ? AND "
						+ "content_mimetype = 2 AND (data2 = 4 or data2 = 5)";
				break;
			case searchMode6:
				where = "data1 like ? AND content_mimetype = 5";
				break;
			case searchMode7:
				where = "data1 like ? AND content_mimetype = 7";
				break;
			case searchMode8:
				where = "data1 like ? AND content_mimetype = 3";
				break;
            case searchMode9:
                where = "data8 like ? AND content_mimetype = 3";
                break;
			case searchMode10:
				where = "data6 like ? AND content_mimetype = 4";
				break;
			case searchMode11:
				where = "data5 like ? AND content_mimetype = 4";
				break;
			case searchMode12:
				where = "data4 like ? AND content_mimetype = 4";
				break;
			case searchMode13:
				where = "data1 like ? AND content_mimetype = 8";
				break;
			case searchMode14:
				where = "data1 like ? AND content_mimetype = 6";
				break;
			case searchMode15:
				where = "data1 like ? AND content_mimetype = 9";
				break;
			default:
				where = "";
				selectionArgs = null;
				break;
			}
			where = "(" + where + ")";
			// Mode 0 matches data1 in any row whose content_mimetype is outside the listed set,
			// for example ((data1 like ?)) AND (content_mimetype NOT IN(12,13,15,14,17,16)).
			if (searchType == searchMode0) {
				where = "(" + where + ")" + " AND ("
						+ "content_mimetype NOT IN(12,13,15,14,17,16)"
						+ ")";
			}
			logger.debug("searchExpr=" + where);
			Cursor cursor = getContentResolver().query(uri, 
                    CardHolderList.detailProjection, where, selectionArgs, orderType);
			adapter = new SearchResultAdapter(this, this,
					R.layout.cardholder_item_select, cursor,
					new String[] { "_id" },
					new int[] { R.id.item_card_id });
			adapter.setKeyword(searchTerm);
			adapter.setSearchType(searchType);
			adapter.setSearchTypeLabels(sortLabels);
			adapter.setSearchResult(true);
			adapter.setSortField(sortField);
			clearButton.setImageResource(R.drawable.button_common_clear_enable);

		} else {
			long startTime = System.currentTimeMillis();
			Uri groupsUri = ContentUris.withAppendedId(ProviderSyncHelper.CardsColumns.GROUP_URI, groupId);
			Cursor cursor = getContentResolver().query(groupsUri, CardHolderList.listProjection,
			        "_id NOT IN " + getSelectedIdsString(), null, orderType);
			logger.debug("get cursor cost time is "
					+ (System.currentTimeMillis() - startTime));
			adapter = new ContactCursorAdapter(this, this, R.layout.cardholder_item_select,
					cursor, new String[] { "_id" },
					new int[] { R.id.item_card_id });
			adapter.setSearchResult(false);
			adapter.setSortField(sortField);
			itemCount = cursor.getCount();
			// The hint shows how many cards the unfiltered list holds.
			searchEdit.setHint(getString(R.string.hw_search_result, itemCount));
			clearButton.setImageResource(R.drawable.button_common_clear_disable);
		}
		// Ticks and unticks are read while the old adapter is still set, then the new adapter is
		// installed and the merged ids are ticked again.
		updateSelection(listView.getSelectedNoteIds(), listView.getUncheckedCardIds());
		listView.setCursorAdapter(adapter);
    	long[] selectedIds = getSelectedIdArray();
    	listView.selectByIds(selectedIds);

		if (pinyinSort) {
			// Removing before posting means a burst of edits leaves a single refresh 100 ms after
			// the last one.
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, 100);
		}
	}

	/**
	 * Unboxes selectedIds into the array form selectByIds takes; an empty list gives an empty
	 * array.
	 */
	private long[] getSelectedIdArray() {
	    int N = this.selectedIds.size();
	    long[] ids = new long[N];
	    for (int i = 0; i < N; i++) {
	        ids[i] = ((Long)selectedIds.get(i)).longValue();
	    }
	    return ids;
	}

	/**
	 * Removals run before additions, so an id in both lists ends up selected; for example
	 * selectedIds [5,7] with unchecked [7] and checked [7,9] becomes [5,7,9]. Null lists are
	 * skipped, and additions never duplicate an id.
	 */
	private void updateSelection(ArrayList checkedIds, ArrayList uncheckedIds) {
        if (uncheckedIds != null) {
            int N = uncheckedIds.size();
            for (int i = 0; i < N; i++) {
                Long id = (Long) uncheckedIds.get(i);
                this.selectedIds.remove(id);
            }
        }
        if (checkedIds != null) {
            int N = checkedIds.size();
            for (int i = 0; i < N; i++) {
                Long id = (Long) checkedIds.get(i);
                if (!this.selectedIds.contains(id)) {
                    this.selectedIds.add(id);
                }
            }
        }
    }

    private String getSelectedIdsString() {
        long id = -1;
        // Looks up the _id of the group whose sync_gid is MyCards; if there is none, id stays -1
        // and no members are read.
        Cursor cursor = this.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI, 
                new String[]{"_id"}, "sync_gid='MyCards'", null, null);
        if (cursor.moveToNext()) {
            id = cursor.getLong(0);
        }
        cursor.close();
        
        StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        sb.append("(");
        boolean first = true;
        if (id >= 0) {
            cursor = this.getContentResolver().query(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, 
                    new String[]{"contact_id"}, "group_id=" + id, null, null);
            while (cursor.moveToNext()) {
                if (!first) {
                    sb.append(",");
                } else {
                    first = false;
                }
                sb.append(cursor.getLong(0));
            }
            cursor.close();
        }
        sb.append(")");
        return sb.toString();
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The list is requeried every time the activity becomes visible, after onStop has dropped
		// the previous cursor.
		refreshSearchResults();
		paused = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		CursorAdapter adapter = (CursorAdapter) listView.getInnerAdapter();
		if (adapter != null) {
			// changeCursor closes the old cursor, so nothing stays open while the activity is
			// hidden.
			adapter.changeCursor(null);
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    paused = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			resetSearch(false);
			// resetSearch skips the keyboard request here; ShowInputTask runs 300 ms later.
			handler.postDelayed(new ShowInputTask(this), 300);
			break;

		default:
			break;
		}
		// The key event still reaches the default handling after the search field is reset.
		return super.onKeyDown(keyCode, event);
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	    logger.debug("onScroll firstVisibleItem=" + firstVisibleItem + " visibleItemCount=" + visibleItemCount + " totalItemCount=" + totalItemCount);
        // Letters show only while a scroll is in progress, after the pinyin data is ready and when
        // the list has rows.
        if (totalItemCount > 0 && dataReady && scrolling) {
            // CursorAdapter.getItem moves the shared cursor to that row and returns it; column 2
            // is read for the letter.
            Cursor item = (Cursor) listView.getInnerAdapter().getItem(firstVisibleItem);
            try {
                String itemString = item.getString(2);
                if (itemString != null && itemString.length() > 0) {
                    char letter = itemString.charAt(0);
                    // The overlay becomes visible only when the letter differs from the previous
                    // one; its text still updates every time.
                    if (!overlayShown && letter != lastLetter) {
                        overlayShown = true;
                        floatingLetterView.setVisibility(View.VISIBLE);
                    }
                    floatingLetterView.setText(Character.valueOf(letter).toString());
                    handler.removeCallbacks(overlayHideTask);
                    handler.postDelayed(overlayHideTask, 800L);
                    lastLetter = letter;
                }
            } catch (CursorIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// SCROLL_STATE_IDLE is 0, so both touch scrolling and flinging count as scrolling.
		if (scrollState > OnScrollListener.SCROLL_STATE_IDLE) {
			scrolling = true;
		} else {
			scrolling = false;
		}
	}

	/**
	 * Does nothing if the overlay is already hidden, so repeated calls are harmless.
	 */
	void hideOverlay() {
		if (overlayShown) {
			overlayShown = false;
			floatingLetterView.setVisibility(View.INVISIBLE);
		}
	}

	void initCardPinyinInfo() {
		// dataReady stays false and the side bar stays hidden until the arrays below are rebuilt
		// from the current cursor.
		dataReady = false;
		letterIndexView.setVisibility(View.GONE);
		StringBuilder pinyinIndexBuilder = new StringBuilder();
		Cursor cursor = ((CursorAdapter) listView.getInnerAdapter()).getCursor();
		if (cursor != null) {
			if (cardPinyinChars != null) {
				cardPinyinChars = null;
			}
			if (pinyinIndexes != null) {
				pinyinIndexes = null;
			}
			int count = cursor.getCount();
			cursor.moveToFirst();
			logger.debug("initCardPinyinInfo pinyinArray size=" + count);
			if (count > 0) {
				// Arrays are allocated only for a non-empty cursor; after an empty one they stay
				// null.
				cardPinyinChars = new char[count];
				pinyinIndexes = new int[count];
				// pinyin column depends on whether the list is sorted by company or by name
				int column;
				if (sortField == 2) {
					column = 4;
				} else {
					column = 2;
				}
				if (sortDescending > 0) {
					// Descending rows are stored from the end, so cursor row i lands at position
					// count-1-i; with 3 rows, row 0 goes to 2 and row 2 to 0, keeping the arrays
					// ascending.
					int last = count - 1;
					for (int index = 0; index < count; index++) {
						pinyinIndexBuilder = fillPinyinIndex(cursor.getString(column), index,
								last - index, pinyinIndexBuilder);
						cursor.moveToNext();
					}
				} else {
					for (int index = 0; index < count; index++) {
						pinyinIndexBuilder = fillPinyinIndex(cursor.getString(column), index,
								index, pinyinIndexBuilder);
						cursor.moveToNext();
					}
				}
			}
			// Set even for an empty cursor, so findLetterPosition then returns 0 without probing.
			itemCount = count;
		}
		indexLetters = pinyinIndexBuilder.toString();
		// Keeps at most 26 letters, so the # added below gives at most 27 entries.
		if (indexLetters.length() >= 27) {
			indexLetters = indexLetters.substring(0, 26);
		}
		if (indexLetters.length() > 0) {
			// # goes on the side with the blank-first sentinel: after the letters when descending,
			// before them when ascending; ascending rows Amy, Ann, Bo give "#AB".
			if (sortDescending > 0) {
				indexLetters = indexLetters + "#";
			} else {
				indexLetters = "#" + indexLetters;
			}
			// Splitting on the empty pattern turns the string into one-letter side-bar entries.
			letterIndexView.setLetters(indexLetters.split(""));
			letterIndexView.setVisibility(View.VISIBLE);
		}
		dataReady = true;
	}

	final StringBuilder fillPinyinIndex(String lastIndex, int index, int position,
			StringBuilder pinyinIndexBuilder) {
		// A null value is treated as a blank one.
		String firstLetter = (lastIndex == null ? " " : lastIndex);
		if (firstLetter.trim().length() > 0) {
			// The stored char keeps its original case, while the index string gets the upper-case
			// letter, added only the first time it appears.
			cardPinyinChars[position] = firstLetter.trim().charAt(0);
			firstLetter = firstLetter.trim().substring(0, 1).toUpperCase();
	        if (!pinyinIndexBuilder.toString().contains(firstLetter)) {
	            pinyinIndexBuilder.append(firstLetter);
	        }
		} else if (index > 0) {
			// A blank value copies the neighbour filled just before it: position-1 when ascending,
			// position+1 when descending, because descending fills from the end.
			cardPinyinChars[position] = cardPinyinChars[sortDescending > 0 ? position + 1 : position - 1];
		} else if (sortDescending > 0) {
			cardPinyinChars[position] = '\u00fe';
		} else {
			cardPinyinChars[position] = '\0';
		}
		pinyinIndexes[position] = index;

		logger.debug("index=" + index + " cardPinyinChars[index]="
				+ cardPinyinChars[position] + " pinyinArray[index]=" +
				firstLetter);

		return pinyinIndexBuilder;
	}

	// binary search for a first letter; gives up after five out-of-range probes
	int findLetterPosition(char[] chars, char firstLetter) {
        // The chars must be in ascending order over positions 0 to itemCount-1; any match is
        // returned, not necessarily the first, and case matters because chars are compared by raw
        // value.
        int loops = 0;
        int lowPos = 0;
        int tmpPos = 0;
        int highPos = (int) itemCount;
        // For chars "AABCC" and itemCount 5, looking for B: step 2 probes position 2, which is B,
        // so 2 is returned.
        int step = (highPos + lowPos) / 2;
        boolean movedLow = false;
        while (lowPos < highPos && step > 0) {
            tmpPos = lowPos + step;
            try {
                logger.debug(
                        "firstLetters=" + firstLetter + " tmpPos=" + tmpPos
                                + " highPos=" + highPos + " lowPos=" + lowPos + " step=" + step
                                + " tmp letters=" + chars[tmpPos]);
                int diff = chars[tmpPos] - firstLetter;
                if (diff == 0) {
                    return tmpPos;
                }
                if (diff > 0) {
                    movedLow = false;
                    highPos = tmpPos;
                } else {
                    movedLow = true;
                    lowPos = tmpPos;
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // An out-of-range probe pulls in the bound last moved: lowPos up after a move up,
                // highPos down otherwise.
                if (movedLow) {
                    lowPos++;
                } else {
                    highPos--;
                }
                if (++loops >= 5) {
                    return lowPos;
                }
            }

            step = (highPos - lowPos) / 2;
        }

        // With no match, the result is the last position found below the letter; looking for D in
        // "AABCC" walks through positions 2, 3 and 4 and returns 4.
        return lowPos;
    }
}
