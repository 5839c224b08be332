/*
 * Binds rows of a card-list cursor to list-row views and supplies section indexing for a
 * fast-scroll alphabet. swapCursor rebinds column indices and, for sort types 0 and 2, builds a
 * PinyinSectionIndexer whose letters come from a SortTextProvider or the built-in getAlphabet
 * table; the SectionIndexer methods delegate to that indexer. bindView creates or reuses a
 * ViewHolder, fillViewHolder fills search-match or failure text and starts thumbnail loading,
 * setNameDrawable marks the name, and getSectionText decides whether a section header shows.
 * setSearchText and setShowSearchTag must be set before binding for search highlighting to apply,
 * and indexMode decides which of these branches run.
 */
package com.pelrofen.camcard.main.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ChatMediaUtils;
import com.pelrofen.camcard.chat.image.IndustryCache;
import com.pelrofen.camcard.main.CardThumbLoader;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.main.views.CheckablePanel2;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tsapp.sync.ContactSyncUtil;
import pinyin.PinyinUtil;
import com.pelrofen.view.RoundRectImageView;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Static maps from the numeric type decoded from a search field to the string resource shown
     * as its label; type 8 is also read directly for the note label in fillViewHolder.
     * phoneLabelResByType covers phone label types 1 to 4, which matches the 1..4 range check made
     * before it is read.
     */
    public static final HashMap<Integer, Integer> labelResByType = new HashMap<Integer, Integer>();
    public static final HashMap<Integer, Integer> phoneLabelResByType = new HashMap<Integer, Integer>();
    /**
     * When true, fillViewHolder in Normal, AddMember and IM modes shows a search label and
     * highlighted matched text; when false those views are left as they are.
     */
    boolean showSearchTag = false;

    /**
     * Fixed at construction. It decides row height, which avatar view is used, whether headers can
     * appear (not in IM) and whether the search or the failure branch of fillViewHolder runs;
     * Search mode takes neither branch.
     */
    protected IndexMode indexMode = IndexMode.Normal;

    static {
        labelResByType.put(1, R.string.name);
        labelResByType.put(46, R.string.name);
        labelResByType.put(47, R.string.name);
        labelResByType.put(9, R.string.othername);
        labelResByType.put(2, R.string.hometel);
        labelResByType.put(10, R.string.label_sns);
        labelResByType.put(11, R.string.cc_62_edit_anniversary);
        labelResByType.put(5, R.string.email);
        labelResByType.put(8, R.string.label_note);
        labelResByType.put(6, R.string.label_im);
        labelResByType.put(7, R.string.web);
        labelResByType.put(3, R.string.address);
        labelResByType.put(4, R.string.company);
        labelResByType.put(23, R.string.cc_625_take_address);
        labelResByType.put(25, R.string.c_fivedinfo_education);
        labelResByType.put(26, R.string.cc_ecard_11_label_personal_achievement);

        phoneLabelResByType.put(1, R.string.hometel);
        phoneLabelResByType.put(2, R.string.mobile);
        phoneLabelResByType.put(3, R.string.worktel);
        phoneLabelResByType.put(4, R.string.fax);
    }

    /**
     * sortType 0 and 2 get section headers and an indexer, and any other value gets neither.
     * sortOrder 0 is ascending in PinyinSectionIndexer.compare and getAlphabet, and any other
     * value is descending.
     */
    protected int sortType = 1;
    protected int sortOrder = 0;

    /**
     * These defaults are replaced by bindColumns. getColumnIndex yields -1 for a missing column,
     * and fillViewHolder checks for -1 only on the note, visit log and visit result columns.
     */
    protected int idColumn = 0;
    protected int sortTimeColumn = 1;
    protected int recognizeStateColumn = 3;
    protected int companyPinyinColumn = 4;
    protected int syncCidColumn = 6;
    protected int cloudTaskColumn = 7;
    protected int lastModifiedColumn = 8;
    public int searchColumn = 9;
    protected int noteColumn = 10;
    protected int ecardIdColumn = 11;
    protected int cardTypeColumn = 12;
    protected int visitLogColumn = 13;
    protected int visitResultColumn = 14;
    protected int familyNamePinyinColumn = 15;
    protected int givenNamePinyinColumn = 16;

    /**
     * Forms of the search keyword produced by setSearchText. A converted form is null when it adds
     * nothing beyond normalizedKeyword, so the null checks in fillViewHolder decide which forms
     * are tried.
     */
    private String normalizedKeyword = null;
    private String traditionalKeyword = null;
    private String simplifiedKeyword = null;
    /**
     * While false, bindView unchecks every Checkable row, so a recycled view does not carry a
     * checked state into a list that is not selecting.
     */
    boolean choiceMode = false;
    private Drawable blueCircleDrawable;
    protected Context context = null;
    /**
     * Null when the current sort type has no sections; the three SectionIndexer methods then
     * return -1, -1 and an empty array.
     */
    protected CursorAlphabetIndexer sectionIndexer = null;

    private ImageLoader2 imageLoader = null;
    private CardThumbLoader cardThumbLoader = null;
    String searchKeyword;
    private SortTextProvider sortTextProvider;


    /**
     * The constructor binds the cursor's columns but builds no section indexer; only swapCursor
     * builds one. Both image loaders are obtained through getInstance with the given handler.
     */
    public IndexAdapter(Context context, int layout, Cursor c, String[] from, int[] sto,
            Handler handler, IndexMode indexMode, SortTextProvider provider) {
        super(context, layout, c, from, sto, FLAG_REGISTER_CONTENT_OBSERVER);

        bindColumns(c);

        this.context = context;
        blueCircleDrawable = context.getResources().getDrawable(R.drawable.card_circle_blue);
        imageLoader = ImageLoader2.getInstance(handler);
        cardThumbLoader = CardThumbLoader.getInstance(context.getApplicationContext(), handler);
        this.indexMode = indexMode;
        this.sortTextProvider = provider;
    }

    /**
     * Only stores the values. Headers follow them on the next bind because bindView reads sortType
     * directly, but the section indexer and alphabet change only on the next swapCursor.
     */
    public void setSortMode(int type, int order) {
        this.sortType = type;
        this.sortOrder = order;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Delegates to the indexer; -1 tells the caller that no sections exist.
     */
    @Override
    public int getPositionForSection(int section) {
        if (sectionIndexer != null) {
            return sectionIndexer.getPositionForSection(section);
        }
        return -1;
    }

    /**
     * A position past the last cursor row is clamped to that row before delegating. For example,
     * with 10 rows, position 12 is looked up as 9.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (sectionIndexer != null) {
            int realPos = position;
            if (getCursor() != null && position >= getCursor().getCount()) {
                realPos = getCursor().getCount() - 1;
            }
            return sectionIndexer.getSectionForPosition(realPos);
        }
        return -1;
    }

    /**
     * If the given literal character is at either end of the section array, it is shown as a
     * blank. An indexer with no sections yields an empty array rather than null.
     */
    @Override
    public Object[] getSections() {
        if (sectionIndexer != null) {
            Object[] arr = sectionIndexer.getSections();
            if (arr != null && arr.length > 0) {
                if (arr[0].equals("ㅏ")) {
                    arr[0] = " ";
                }

                if (arr[arr.length - 1].equals("ㅏ")) {
                    arr[arr.length - 1] = " ";
                }
                return arr;
            }
        }
        return new String[] {};
    }

    /**
     * @説明 取section的key
     */
    public static String getIndexKey(String name) {
        // Computes the section key. A null, empty or all-blank name gives "#", and so does a first
        // character below 'A' in char order (digits and most punctuation). A first character that
        // needs pinyin gives its pinyin initial; any other is upper-cased. For example, " wang"
        // trims to "wang" and yields "W", "3M" yields "#", and "_x" yields "_" because '_' comes
        // after 'A'.
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        name = name.trim();
        if (TextUtils.isEmpty(name)) {
            return "#";
        }

        char firstChar = name.charAt(0);

        if (firstChar >= 'A') {
            if (PinyinUtil.needsPinyin(firstChar) == true) {
                return AppUtils.newBuilderOf("").append(PinyinUtil.getPinyinInitial(firstChar)).toString();
            } else {
                return AppUtils.newBuilderOf("").append(Character.toUpperCase(firstChar)).toString();
            }
        } else {
            return "#";
        }
    }

    /**
     * Looks up each column by name on the given cursor. A null cursor keeps the previous indices,
     * and a missing column yields -1.
     */
    void bindColumns(Cursor c) {
        if (c != null) {
            idColumn = c.getColumnIndex("_id");
            sortTimeColumn = c.getColumnIndex("sort_time");
            c.getColumnIndex("sort_name_pinyin");
            recognizeStateColumn = c.getColumnIndex("recognize_state");
            companyPinyinColumn = c.getColumnIndex("sort_comapny_pinyin");
            c.getColumnIndex("sync_state");
            syncCidColumn = c.getColumnIndex("sync_cid");
            cloudTaskColumn = c.getColumnIndex("cloud_task_display");
            lastModifiedColumn = c.getColumnIndex("last_modified_time");
            searchColumn = c.getColumnIndex("search");
            noteColumn = c.getColumnIndex("note");
            ecardIdColumn = c.getColumnIndex("ecardid");
            cardTypeColumn = c.getColumnIndex("cardtype");
            visitLogColumn = c.getColumnIndex("visit_log");
            visitResultColumn = c.getColumnIndex("visit_result");
            familyNamePinyinColumn = c.getColumnIndex("sort_family_name_pinyin");
            givenNamePinyinColumn = c.getColumnIndex("sort_given_name_pinyin");

        }
    }

    /**
     * Parses the text as epoch milliseconds and formats it in the default time zone, either as a
     * date alone or with hours and minutes. Unparseable or null text is logged and treated as 0,
     * so the epoch instant is printed instead of an exception being thrown.
     */
    public static String formatTime(String lastModifyTime, boolean withTime) {
        long lastModifyTimeLong = 0;
        try {
            lastModifyTimeLong = Long.parseLong(lastModifyTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        SimpleDateFormat format;
        if (withTime) {
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd");
        }
        return format.format(new Date(lastModifyTimeLong));
    }

    /**
     * Types 0 and 2 reduce the value to its section key, and every other type treats it as a
     * timestamp reduced to its day. bindView passes sortType here and calls getSectionText only
     * for types 0 and 2.
     */
    String formatField(String value, int type) {
        switch (type) {
            case 0:
            case 2:
                return getIndexKey(value);
            default:
                return formatTime(value, false);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // These reads assume the cursor sits on this row and that the id, recognize state and
        // cloud task columns are bound. Both fillViewHolder and setNameDrawable use the values.
        long cardId = cursor.getLong(idColumn);
        int recognizeState = cursor.getInt(recognizeStateColumn);
        int newCloudTask = cursor.getInt(cloudTaskColumn);
        view.setBackgroundColor(this.context.getResources().getColor(R.color.color_transparent));
        // The holder is stored on the view under the row id key, so it survives view recycling. A
        // first bind looks up the child views once, while the else branch resets images left over
        // from the previous row.
        ViewHolder holder = (ViewHolder) view.getTag(R.id.people_list_row);
        if (holder == null) {
            holder = new ViewHolder();
            holder.itemView = view;
            holder.headerText = (TextView) view.findViewById(R.id.header);
            holder.nameText = (TextView) view.findViewById(R.id.nameText);
            holder.tagText = (TextView) view.findViewById(R.id.tagContentTextView);
            holder.createdTimeText = (TextView) view.findViewById(R.id.createdTimeText);
            holder.searchTagText = (TextView) view.findViewById(R.id.searchTagTextView);
            holder.cardImage = (ImageView) view.findViewById(R.id.cardImageView);
            holder.avatarImage = (ImageView) view.findViewById(R.id.cardImageView_avatar);
            holder.avatarImImage = (ImageView) view.findViewById(R.id.cardImageView_avatar_im);

            holder.headerLayout = view.findViewById(R.id.header_layout);
            holder.itemLine = view.findViewById(R.id.v_item_line);
            holder.popupCallButton = (ImageView) view.findViewById(R.id.popupCallImageButton);
            if (holder.popupCallButton != null) {
                holder.popupCallButton.setVisibility(View.GONE);
            }
            holder.cardPanel = (CheckablePanel2) view.findViewById(R.id.cardlistview);
            ViewGroup.LayoutParams params = holder.cardPanel.getLayoutParams();
            // Row height becomes a fixed dp value times screen density; for example, 80 × 2.0 =
            // 160 px in Fail mode. Other modes keep the layout's height. This runs only on first
            // bind because the height stays on the recycled view.
            if (indexMode == IndexMode.Fail) {
                params.height = (int) (80 * context.getResources().getDisplayMetrics().density);
                holder.cardPanel.setLayoutParams(params);
            }
            if (indexMode == IndexMode.AddMember) {
                params.height = (int) (76 * context.getResources().getDisplayMetrics().density);
                holder.cardPanel.setLayoutParams(params);
            }

            view.findViewById(R.id.ll_name_panel);
            holder.titlePanel = view.findViewById(R.id.ll_title_panel);
            holder.companyPanel = view.findViewById(R.id.ll_company_panel);

            // Each mode uses one of the two avatar views: IM rows use avatarImImage and all other
            // modes use avatarImage.
            if (indexMode == IndexMode.IM) {
                holder.avatarImage.setVisibility(View.GONE);
            } else {
                holder.avatarImImage.setVisibility(View.GONE);
            }
            view.setTag(R.id.people_list_row, holder);
        } else {
            // On reuse, the avatars are hidden or reset to a default image and, outside IM, the
            // card image is restored, so the previous row's pictures are replaced before the new
            // load starts.
            holder.avatarImage.setVisibility(View.GONE);
            if (indexMode == IndexMode.IM) {
                holder.avatarImImage.setVisibility(View.VISIBLE);
                holder.avatarImImage.setImageDrawable(context.getResources().getDrawable(R.drawable.noavatar));
            } else {
                holder.avatarImImage.setVisibility(View.GONE);
                holder.avatarImage.setImageBitmap(null);
                holder.cardImage.setImageResource(R.drawable.default_card);
                holder.cardImage.setVisibility(View.VISIBLE);
            }
        }
        // In Fail mode the divider line is hidden on the first row only.
        if (indexMode == IndexMode.Fail) {
            if (cursor.getPosition() == 0) {
                holder.itemLine.setVisibility(View.GONE);
            } else {
                holder.itemLine.setVisibility(View.VISIBLE);
            }

        }

        if (choiceMode == false && view instanceof Checkable) {
            ((Checkable) view).setChecked(false);
        }

        // Text and image loading come before the header step, which reads the neighbouring row
        // through getSectionText and then returns the cursor to this row.
        fillViewHolder(cardId, recognizeState, holder, cursor);
        setNameDrawable(cardId, recognizeState, newCloudTask, holder);
        // column index the section header is read from
        int sortField = 1;

        // For sort type 0, the user's name-order setting picks the column: the default and
        // fallback use fixed index 2, and the last-first and first-last settings look up the
        // family-name or given-name pinyin column by name. Type 2 reads fixed index 4 and type 1
        // reads index 1.
        if (sortType == 0) {
            if (Util.isDefaultNameSort(context)) {
                sortField = 2;
            } else if (Util.isSortLastFirst(context)) {
                sortField = cursor.getColumnIndex("sort_family_name_pinyin");
            } else if (Util.isSortFirstLast(context)) {
                sortField = cursor.getColumnIndex("sort_given_name_pinyin");
            } else {
                sortField = 2;
            }
        } else if (sortType == 2) {
            sortField = 4;
        } else if (sortType == 1) {
            sortField = 1;
        } else {
            sortField = 2;
        }
        // A header shows only on the first row of each run of equal keys, because getSectionText
        // returns null when the previous row has the same key. IM lists and other sort types hide
        // it.
        if ((sortType == 0 || sortType == 2) && indexMode != IndexMode.IM) {
            String section = getSectionText(cursor, sortField);
            TextView headTextView = holder.headerText;
            if (section != null) {
                holder.headerLayout.setVisibility(View.VISIBLE);
                headTextView.setText(section);
            } else {
                holder.headerLayout.setVisibility(View.GONE);
            }
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }
        // The panel backgrounds are set on every bind, so the checked and unchecked looks come
        // from these resources whatever the previous row set.
        holder.cardPanel.setBackgroundResource(R.drawable.white_item_background);
        holder.cardPanel.setCheckedResId(R.color.color_1da9ff_10);
        holder.cardPanel.setUncheckedResId(R.drawable.white_item_background);
    }

    /**
     * Extends the base holder type from CardThumbLoader, so a holder can be handed straight to
     * cardThumbLoader.loadThumb.
     */
    public static class ViewHolder extends CardThumbLoader.ViewHolderBase {
        // 名片图片
        public ImageView cardImage;
        // 头像图片
        public ImageView avatarImage;
        public ImageView avatarImImage;
        // 名字
        public TextView nameText;
        public TextView tagText;
        public TextView createdTimeText;
        // 搜索信息
        public TextView searchTagText;
        // section header
        public View headerLayout;
        public TextView headerText;
        public ImageView popupCallButton;

        public View titlePanel;
        public View companyPanel;

        public CheckablePanel2 cardPanel;
        public View itemLine;
    }

    /**
     * If both conversions return the same text, only normalizedKeyword is kept; if one conversion
     * equals normalizedKeyword, that form is dropped as redundant. Empty or null text clears all
     * three forms, and then the search branch of fillViewHolder must not run, because it reads
     * normalizedKeyword.
     */
    public void setSearchText(String searchText) {
        this.searchKeyword = searchText;
        // 繁简转换，归一化
        if (TextUtils.isEmpty(searchKeyword)) {
            this.normalizedKeyword = null;
            this.traditionalKeyword = null;
            this.simplifiedKeyword = null;
        } else {
            normalizedKeyword = Util.normalizeSearchText(searchKeyword);
            // The result with flag true is kept as traditionalKeyword and the one with false as
            // simplifiedKeyword. Both must be non-null for the equals calls below.
            traditionalKeyword = BCREngine.chineseConverChsCht(normalizedKeyword, true);
            simplifiedKeyword = BCREngine.chineseConverChsCht(normalizedKeyword, false);
            if (traditionalKeyword.equals(simplifiedKeyword)) { // 没有繁简转换的char
                traditionalKeyword = null;
                simplifiedKeyword = null;
            } else {
                if (normalizedKeyword.equals(traditionalKeyword)) {
                    // 如果前面的归一化后相等，则后面就不必再次比较
                    traditionalKeyword = null;
                }
                if (normalizedKeyword.equals(simplifiedKeyword)) {
                    // 如果前面的归一化后相等，则后面就不必再次比较
                    simplifiedKeyword = null;
                }
            }
        }
    }

    /**
     * Returns the key of the current row, or null when the previous row has the same key; row 0
     * always gets its key. The cursor is stepped back and then forward, so it ends on the row it
     * started on. For example, rows keyed W, W, Z give "W", null, "Z".
     */
    protected String getSectionText(Cursor cursor, int sortField) {
        int position = cursor.getPosition();
        String section = formatField(cursor.getString(sortField), sortType);
        if (position > 0) {
            cursor.moveToPrevious();
            String prev = formatField(cursor.getString(sortField), sortType);
            if (prev.equals(section)) {
                section = null;
            }
            cursor.moveToNext();
        }
        return section;
    }

    /**
     * Chooses between an avatar and the card image. In IM mode, or when showCardImage is true, the
     * card image hides and an avatar loads into avatarImImage (IM, no target size) or into
     * avatarImView (default card first, list-item size). Otherwise the card image shows: it loads
     * by values[1] when values[3] and values[4] are both empty, and as a thumbnail from values[3]
     * and values[4] otherwise.
     */
    void loadAvatars(String[] values, ImageView cardImage, ImageView avatarImView,
            ImageView avatarImImage, boolean showCardImage, String name, String pinyin, int defaultCardImg) {
        boolean canShowAvatar = false;
        if (indexMode == IndexMode.IM || showCardImage) {
            cardImage.setVisibility(View.GONE);
            int[] size = new int[2];
            if (indexMode == IndexMode.IM) {
                avatarImView = avatarImImage;
            } else {
                avatarImView.setImageResource(R.drawable.default_card);
                size = new int[] {
                        context.getResources().getDimensionPixelSize(R.dimen.list_item_img_width),
                        context.getResources().getDimensionPixelSize(R.dimen.list_item_img_height)
                };
                canShowAvatar = true;
            }
            avatarImView.setVisibility(View.VISIBLE);
            // Loading is skipped only when values[0] and values[2] are empty and the row is IM or
            // has no name; IM rows then draw a text avatar from the name. A non-IM row with a name
            // still calls loadAvatar with the name's index key. The IM branch requires the view to
            // be a RoundRectImageView.
            if (TextUtils.isEmpty(values[0]) && TextUtils.isEmpty(values[2]) && (TextUtils.isEmpty(name) || !canShowAvatar)) {
                if (indexMode == IndexMode.IM) {
                    RoundRectImageView rrav = (RoundRectImageView) avatarImView;
                    rrav.setTextAvatar(ChatMediaUtils.getNameIndexKey(name), name);
                }
            } else {
                imageLoader.loadAvatar(values[0], values[2], pinyin, avatarImView,
                        new AvatarLoadCallback(this),
                        canShowAvatar, size, null, 0,
                        ChatMediaUtils.getNameIndexKey(name), 2);
            }
        } else {
            cardImage.setVisibility(View.VISIBLE);
            avatarImView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(values[3]) && TextUtils.isEmpty(values[4])) {
                imageLoader.loadCardImage(values[1], cardImage, defaultCardImg,
                        0, new CardImageBinder(this));
            } else {
                imageLoader.loadCardThumb(values[3], values[4], null, cardImage, new DefaultCardImageSetter(this),
                        false, null, null, defaultCardImg, 2);
            }
        }
    }

    /**
     * Fills the row's text for its mode, then starts thumbnail loading. Only indices 5 and 6 of
     * values are set here, and the same array object is handed to ThumbLoadCallback; loadAvatars
     * reads indices 0 to 4 of such an array.
     */
    protected void fillViewHolder(long cardId, int recognizeState, ViewHolder holder, Cursor cursor) {
        String[] values = new String[8];
        // 5 -> sort_time, 6 -> last_modified_time
        if (cursor != null) {
            values[5] = cursor.getString(sortTimeColumn);
            values[6] = cursor.getString(lastModifiedColumn);
        }

        // Rows whose recognize state is 3004 or 4 are flagged with a Boolean tag on the row view,
        // replacing any earlier plain tag.
        boolean hasBg = recognizeState == 3004 || recognizeState == 4;
        holder.itemView.setTag(Boolean.valueOf(hasBg));
        if (indexMode == IndexMode.Normal || indexMode == IndexMode.AddMember || indexMode == IndexMode.IM) {
            // Search branch: find the first packed search entry that contains the keyword, pick
            // the text to show and its label, then highlight the keyword. The time view is cleared
            // first, so a row with no match shows no stale text.
            if (showSearchTag) {
                holder.searchTagText.setVisibility(View.VISIBLE);
                holder.createdTimeText.setText("");
                TextView searchTag = holder.searchTagText;
                TextView time = holder.createdTimeText;

                // 初始化keyword
                String searchkeyword = searchKeyword;
                String companyPinyin = cursor.getString(companyPinyinColumn);
                String familyNamePinyin = cursor.getString(familyNamePinyinColumn);
                String givenNamePinyin = cursor.getString(givenNamePinyinColumn);
                String search = cursor.getString(searchColumn);
                String noteStr = null;
                if (noteColumn != -1) {
                    noteStr = cursor.getString(noteColumn);
                }
                String visitLog = null;
                if (visitLogColumn != -1) {
                    visitLog = cursor.getString(visitLogColumn);
                }
                String visitResult = null;
                if (visitResultColumn != -1) {
                    visitResult = cursor.getString(visitResultColumn);
                }
                // 首先对search内的数据进行关键字匹配 -- 是否有符合搜索的项
                boolean hasMathedValue = false;
                String value = null;
                String matched = null; // 匹配到的原始文本
                String matchedName = null;
                String matchedNameEn = null;
                if (!TextUtils.isEmpty(search)) {
                    String fields[] = search.split(String.valueOf('\u2710'));
                    if (fields != null) {
                        // 首先遍历一遍查search字段,获取显示名和英文名
                        for (String field : fields) {
                            String fieldArr[] = field.split(String.valueOf('\u2711'));
                            if (fieldArr != null && fieldArr.length == 4 && fieldArr[3] != null) {
                                // This first pass only records the type 46 and type 47 texts, and
                                // stops once both are found. They are used later to swap a matched
                                // name for its counterpart.
                                int dataType = fieldArr[1].charAt(0) - 10002;
                                if (dataType == 46) {
                                    matchedName = fieldArr[3];
                                } else if (dataType == 47) {
                                    matchedNameEn = fieldArr[3];
                                }
                                if (!TextUtils.isEmpty(matchedNameEn) && !TextUtils.isEmpty(matchedName)) {
                                    break;
                                }
                            }
                        }

                        // 遍历查search字段
                        for (String field : fields) {
                            String fieldArr[] = field.split(String.valueOf('\u2711'));
                            if (fieldArr != null && fieldArr.length == 4 && fieldArr[3] != null) {
                                String attr = fieldArr[3];
                                // Matching lowercases both sides and tests containment.
                                // simplifiedKeyword is tried before normalizedKeyword, and
                                // traditionalKeyword is not tried here. searchkeyword records
                                // which form matched, so that form is the one highlighted.
                                if (simplifiedKeyword != null) {
                                    // 繁简转换
                                    if (attr.toLowerCase().contains(simplifiedKeyword.toLowerCase())) {
                                        hasMathedValue = true;
                                        searchkeyword = simplifiedKeyword;
                                    } else if (attr.toLowerCase().contains(normalizedKeyword.toLowerCase())) {
                                        hasMathedValue = true;
                                        searchkeyword = normalizedKeyword;
                                    }
                                } else {
                                    if (attr.toLowerCase().contains(normalizedKeyword.toLowerCase())) { // lowercase兼容大小写
                                        hasMathedValue = true;
                                        searchkeyword = normalizedKeyword;
                                    }
                                }
                                if (hasMathedValue) { // 是否有符合搜索的项
                                    matched = fieldArr[3];
                                    value = fieldArr[3];
                                    int dataType = fieldArr[1].charAt(0) - 10002;
                                    // For types outside this list, the shown value comes from the
                                    // contact data row with the decoded id instead of the packed
                                    // text. Type 24 uses an industry name from data2 for label 1
                                    // or data3 and data4 joined by a space for label 2, and other
                                    // types use data1. An id of 0 or less, no row, or an empty
                                    // result keeps the packed text.
                                    if (dataType != 2
                                            && dataType != 5
                                            && dataType != 7
                                            && dataType != 11
                                            && dataType != 27
                                            && dataType != 25
                                            && dataType != 26
                                            && dataType != 46
                                            && dataType != 47) {
                                        int labelType = fieldArr[2].charAt(0) - 10002;
                                        long contactId = ContactSyncUtil.decodeId(fieldArr[0]);
                                        if (contactId > 0) {
                                            Cursor contactCursor = context.getContentResolver()
                                                    .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                            new String[] {
                                                                    "data1", "data2",
                                                                    "data3", "data4"
                                                            }
                                                            ,
                                                            AppUtils.concatStringLong("_id=", contactId), null, null);
                                            if (contactCursor != null) {
                                                if (contactCursor.moveToFirst()) {
                                                    if (dataType == 24) {
                                                        if (labelType == 1) {
                                                            value = IndustryCache.getInstance()
                                                                    .getIndustryName(contactCursor
                                                                            .getString(1));
                                                        } else if (labelType == 2) {
                                                            value = contactCursor.getString(2) + " "
                                                                    + contactCursor.getString(3);
                                                        }
                                                    } else {
                                                        value = contactCursor.getString(0);
                                                    }
                                                }
                                                contactCursor.close();
                                            }
                                        }
                                        if (TextUtils.isEmpty(value)) {
                                            value = fieldArr[3];
                                        }
                                    }
                                    // 搜索标签
                                    if (dataType == 2) {
                                        int labelType = fieldArr[2].charAt(0) - 10002;
                                        if (labelType <= 4 && labelType > 0) {
                                            searchTag.setText(context.getString(phoneLabelResByType
                                                    .get(labelType)) + ": ");
                                        } else
                                            searchTag.setText(context.getString(R.string.label_phone) + ": ");
                                        value = matched;
                                    } else if (dataType == 24) {
                                        int labelType = fieldArr[2].charAt(0) - 10002;

                                        if (labelType == 1) {
                                            searchTag.setText(context.getString(R.string.cc_615_0104e) + ": ");
                                        } else if (labelType == 2) {
                                            searchTag.setText(context.getString(R.string.cc_659_location) + ": ");
                                        } else {
                                            searchTag.setText("");
                                        }

                                    } else if (dataType == 27) {
                                        int labelType = fieldArr[2].charAt(0) - 10002;
                                        if (labelType == 0) {
                                            long contactId = ContactSyncUtil.decodeId(fieldArr[0]);
                                            String relation = null;
                                            if (contactId > 0) {
                                                Cursor tempCursor = context.getContentResolver()
                                                        .query(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI,
                                                                new String[] {
                                                                    "data3"
                                                                },
                                                                AppUtils.concatStringLong("_id=", contactId), null, null);
                                                if (tempCursor != null) {
                                                    if (tempCursor.moveToFirst()) {
                                                        relation = tempCursor.getString(0);
                                                    }
                                                    tempCursor.close();
                                                }
                                            }
                                            searchTag.setText(relation + ": ");
                                        } else {
                                            searchTag.setText(Util.getTypeLabel(context.getResources(), 27,
                                                    labelType) + ": ");
                                        }
                                    } else if (labelResByType.containsKey(dataType)) {
                                        searchTag.setText(context.getString(labelResByType.get(dataType)) + ": ");
                                    } else {
                                        searchTag.setText("");
                                    }
                                    break; // 取第一个符合搜索的项
                                }
                            }
                        }
                    }
                }
                if (!hasMathedValue) { // 如果search字段没有匹配搜索成功，则对公司/姓名/笔记进行匹配
                    // The keyword is tested against given-name, family-name and company pinyin, in
                    // that order. A name hit shows whichever name part the display-order setting
                    // puts first, which may not be the part that matched. Labels are cleared for
                    // these hits.
                    if (!TextUtils.isEmpty(givenNamePinyin) && givenNamePinyin.toLowerCase().contains(searchkeyword.toLowerCase())) {
                        if (Util.isDisplayFirstLast(context)) {
                            value = givenNamePinyin;
                        } else {
                            value = familyNamePinyin;
                        }
                        searchTag.setText("");
                    } else if (!TextUtils.isEmpty(familyNamePinyin) && familyNamePinyin.toLowerCase().contains(searchkeyword.toLowerCase())) {
                        if (Util.isDisplayLastFirst(context)) {
                            value = familyNamePinyin;
                        } else {
                            value = givenNamePinyin;
                        }
                        searchTag.setText("");
                    } else if (!TextUtils.isEmpty(companyPinyin) && companyPinyin.toLowerCase().contains(searchkeyword.toLowerCase())) {
                        value = companyPinyin;
                        searchTag.setText("");
                    } else if (!TextUtils.isEmpty(noteStr) || !TextUtils.isEmpty(visitLog) || !TextUtils.isEmpty(visitResult)) {
                        if (!TextUtils.isEmpty(noteStr)) {
                            try {
                                JSONArray array = new JSONArray(noteStr);
                                if (array.length() > 0) {
                                    JSONObject note = array.getJSONObject(0);
                                    if (note != null) {
                                        noteStr = note.optString("Content");
                                    }
                                } else if (!TextUtils.isEmpty(visitLog)) {
                                    if (visitLog.contains(normalizedKeyword)) {
                                        noteStr = visitLog;
                                    } else {
                                        noteStr = visitResult;
                                    }
                                } else {
                                    noteStr = visitResult;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(visitLog)) {
                            if (visitLog.contains(normalizedKeyword)) {
                                noteStr = visitLog;
                            } else {
                                noteStr = visitResult;
                            }
                        } else {
                            noteStr = visitResult;
                        }
                        if (!TextUtils.isEmpty(noteStr)) {
                            value = noteStr;
                        }
                        // The note label is set even when every candidate text is empty; value
                        // then keeps whatever earlier matching left, possibly null. The highlight
                        // form is the first of the normalized, simplified and traditional forms
                        // found in the shown text, using a case-sensitive contains check, unlike
                        // the lowercase matching above.
                        searchTag.setText(context.getString(labelResByType.get(8)) + ": ");
                        if (!TextUtils.isEmpty(noteStr)) {
                            if (noteStr.contains(normalizedKeyword)) {
                                searchkeyword = normalizedKeyword;
                            } else if (simplifiedKeyword != null && noteStr.contains(simplifiedKeyword)) {
                                searchkeyword = simplifiedKeyword;
                            } else if (traditionalKeyword != null && noteStr.contains(traditionalKeyword)) {
                                searchkeyword = traditionalKeyword;
                            }
                        }
                    }
                    // If nothing matched, matched stays null and the time view keeps the empty
                    // text set earlier.
                    matched = value;
                }
                boolean ret = false;
                if (matched != null) {
                    // text 为查找关键字的文本，keyword 为高亮的关键字
                    String text;
                    String keyword;
                    // When the display order is first-last and the matched text is the type 46
                    // text, the type 47 text is shown instead and highlighted in full; the reverse
                    // applies for last-first. Otherwise the keyword form found above is
                    // highlighted inside the matched text.
                    if (Util.isDisplayFirstLast(context) && TextUtils.equals(matched, matchedName)
                            && !TextUtils.isEmpty(matchedNameEn)) {
                        text = matchedNameEn;
                        keyword = matchedNameEn;
                        value = matchedNameEn;
                    } else if (Util.isDisplayLastFirst(context) && TextUtils.equals(matched, matchedNameEn)
                            && !TextUtils.isEmpty(matchedName)) {
                        text = matchedName;
                        keyword = matchedName;
                        value = matchedName;
                    } else {
                        text = matched;
                        keyword = searchkeyword;
                    }
                    SpannableStringBuilder textSpan = new SpannableStringBuilder(value);
                    // The span covers keyword.length() characters from the found index; for
                    // example, index 4 with keyword "wei" colours characters 4 to 7. The index is
                    // searched in text while the span is set on value. A span that does not fit
                    // value throws, is logged, and the row still shows the uncoloured value.
                    int valueIndex = Util.indexOfKeyword(text, keyword);
                    if (valueIndex >= 0) {

                        try {
                            textSpan.setSpan(
                                    new ForegroundColorSpan(context.getResources().getColor(
                                            R.color.color_1da9ff)), valueIndex,
                                    valueIndex + keyword.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        time.setText(textSpan);
                        ret = true;
                    } else {
                        // A negative index means no highlight: the plain text is shown instead.
                        ret = false;
                        time.setText(text);
                    }
                }
                Util.d("IndexAdapter", "fillData ret=" + ret);
            }
        } else if (indexMode == IndexMode.Fail) {
            // Fail rows show the sort time with hours and minutes. The title is a generic failure
            // text, replaced by a specific message for four recognize states.
            String timeText = formatTime(values[5], true);
            int messageRes = -1;
            switch (recognizeState) {
                case 2012:
                    messageRes = R.string.c_cardview_message_2012;
                    break;
                case 2022:
                    messageRes = R.string.c_cardview_message_2022;
                    break;
                case 2032:
                    messageRes = R.string.c_cardview_message_2032;
                    break;
                case 2033:
                    messageRes = R.string.c_cardview_message_2033;
                    break;
            }
            holder.nameText.setText(R.string.c_title_fail_card);
            holder.tagText.setText(timeText);
            if (messageRes != -1) {
                String msg = context.getString(messageRes);
                holder.nameText.setText(msg);
            }
        }
        String cloudId = cursor.getString(syncCidColumn);
        int groupType = cursor.getInt(cardTypeColumn);
        String ecardId = cursor.getString(ecardIdColumn);

        // The load id joins the card id and its last-modified time; for example, card 42 with
        // value 1234 gives "42_1234", so a new modified time gives a new id. IM rows derive a
        // separate id with "im" and skip the e-card avatar.
        String avatarLoadId = cardId + "_" + values[6];
        boolean needLoadEcardAvatar = true;
        if (indexMode == IndexMode.IM) {
            avatarLoadId = AppUtils.concatTwo(avatarLoadId, "im");
            needLoadEcardAvatar = false;
        }
        cardThumbLoader.loadThumb(cardId, holder, avatarLoadId, cloudId,
                groupType, needLoadEcardAvatar, new ThumbLoadCallback(this, recognizeState,
                        values, ecardId));
        // Runs last because panel visibility depends on the search tag and text views filled
        // above.
        updateVisibility(holder);
    }

    /**
     * Puts the blue circle at the right of the name for states 1, 2 and 3, for states 1002 and
     * 1003 when the cloud task is 1, and for every state from 2000 to 2999 (integer division by
     * 1000 gives 2; 2033 falls in this range too). All other states clear it. Fail, IM and Search
     * rows are left untouched.
     */
    void setNameDrawable(long id, int state, int cloudTask, ViewHolder holder) {
        if (indexMode != IndexMode.Normal && indexMode != IndexMode.AddMember) {
            return;
        }
        TextView nameTV = holder.nameText;
        if (state == 1 || state == 2 || state == 3 || state == 2033) {
            nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, blueCircleDrawable, null);
        } else if (state == 1002 || state == 1003) {
            if (cloudTask == 1) {
                nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, blueCircleDrawable, null);
            } else {
                nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else if (state / 1000 == 2) {
            nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, blueCircleDrawable, null);
        } else {
            nameTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    public void setShowSearchTag(boolean showSearchTag) {
        this.showSearchTag = showSearchTag;
    }

    /**
     * Returns the built-in section letters for sort types 0 and 2, and null for any other type.
     * Order 0 starts with a space, '#' and 'A' to 'Z', followed by further escaped characters; any
     * other order lists the same characters reversed. Type 2's table holds more characters than
     * type 0's.
     */
    public static CharSequence getAlphabet(int sortType, int sortOder) {
        CharSequence alphabet = null;
        if (sortType == 0) {
            if (sortOder == 0) {
                alphabet = " #ABCDEFGHIJKLMNOPQRSTUVWXYZ\u3042\u3044\u3046\u3048\u304a\u304b\u304c\u304d\u304e\u304f\u3050\u3051\u3052\u3053\u3054\u3055\u3056\u3057\u3058\u3059\u305a\u305b\u305c\u305d\u305e\u305f"
                        + "\u3060\u3061\u3062\u3064\u3065\u3066\u3067\u3068\u3069\u306a\u306b\u306c\u306d\u306e\u306f\u3070\u3071\u3072\u3073\u3074\u3075\u3076\u3077\u3078\u3079"
                        + "\u307a\u307b\u307c\u307d\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f\u3092\u3131\u3132\u3134"
                        + "\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e\u314f";
            } else {
                alphabet = "\u314f\u314e\u314d\u314c\u314b\u314a\u3149\u3148\u3147\u3146\u3145\u3143\u3142\u3141\u3139\u3138\u3137\u3134\u3132\u3131\u3092\u308f\u308d\u308c\u308b"
                        + "\u308a\u3089\u3088\u3086\u3084\u3082\u3081\u3080\u307f\u307e\u307d\u307c\u307b\u307a\u3079\u3078\u3077\u3076\u3075\u3074\u3073\u3072\u3071\u3070"
                        + "\u306f\u306e\u306d\u306c\u306b\u306a\u3069\u3068\u3067\u3066\u3065\u3064\u3062\u3061\u3060\u305f\u305e\u305d\u305c\u305b\u305a\u3059\u3058\u3057"
                        + "\u3056\u3055\u3054\u3053\u3052\u3051\u3050\u304f\u304e\u304d\u304c\u304b\u304a\u3048\u3046\u3044\u3042ZYXWVUTSRQPONMLKJIHGFEDCBA# ";
            }
        } else if (sortType == 2) {
            if (sortOder == 0) {
                alphabet = " #ABCDEFGHIJKLMNOPQRSTUVWXYZ\u3042\u3044\u3046\u3048\u304a\u304b\u304c\u304d\u304e\u304f\u3050\u3051\u3052\u3053\u3054\u3055\u3056\u3057\u3058"
                        + "\u3059\u305a\u305b\u305c\u305d\u305e\u305f\u3060\u3061\u3062\u3064\u3065\u3066\u3067\u3068\u3069\u306a\u306b\u306c\u306d\u306e\u306f\u3070\u3071\u3072"
                        + "\u3073\u3074\u3075\u3076\u3077\u3078\u3079\u307a\u307b\u307c\u307d\u307e\u307f\u3080\u3081\u3082\u3084\u3086\u3088\u3089\u308a\u308b\u308c\u308d\u308f"
                        + "\u3092\u30a2\u30a4\u30a6\u30a8\u30aa\u30ab\u30ac\u30ad\u30ae\u30af\u30b0\u30b1\u30b2\u30b3\u30b4\u30b5\u30b6\u30b7\u30b8\u30b9\u30ba\u30bb\u30bc\u30bd"
                        + "\u30be\u30bf\u30c0\u30c1\u30c2\u30c4\u30c5\u30c6\u30c7\u30c8\u30c9\u30ca\u30cb\u30cc\u30cd\u30ce\u30cf\u30d0\u30d1\u30d2\u30d3\u30d4\u30d5\u30d6"
                        + "\u30d7\u30d8\u30d9\u30da\u30db\u30dc\u30dd\u30de\u30df\u30e0\u30e1\u30e2\u30e4\u30e6\u30e8\u30e9\u30ea\u30eb\u30ec\u30ed\u30ef\u30f2\u3131\u3132"
                        + "\u3134\u3137\u3138\u3139\u3141\u3142\u3143\u3145\u3146\u3147\u3148\u3149\u314a\u314b\u314c\u314d\u314e\u314f";
            } else {
                alphabet = "\u314f\u314e\u314d\u314c\u314b\u314a\u3149\u3148\u3147\u3146\u3145\u3143\u3142\u3141\u3139\u3138\u3137\u3134\u3132\u3131\u30f2\u30ef\u30ed\u30ec"
                        + "\u30eb\u30ea\u30e9\u30e8\u30e6\u30e4\u30e2\u30e1\u30e0\u30df\u30de\u30dd\u30dc\u30db\u30da\u30d9\u30d8\u30d7\u30d6\u30d5\u30d4\u30d3\u30d2\u30d1"
                        + "\u30d0\u30cf\u30ce\u30cd\u30cc\u30cb\u30ca\u30c9\u30c8\u30c7\u30c6\u30c5\u30c4\u30c2\u30c1\u30c0\u30bf\u30be\u30bd\u30bc\u30bb\u30ba\u30b9\u30b8"
                        + "\u30b7\u30b6\u30b5\u30b4\u30b3\u30b2\u30b1\u30b0\u30af\u30ae\u30ad\u30ac\u30ab\u30aa\u30a8\u30a6\u30a4\u30a2\u3092\u308f\u308d\u308c\u308b\u308a"
                        + "\u3089\u3088\u3086\u3084\u3082\u3081\u3080\u307f\u307e\u307d\u307c\u307b\u307a\u3079\u3078\u3077\u3076\u3075\u3074\u3073\u3072\u3071\u3070\u306f"
                        + "\u306e\u306d\u306c\u306b\u306a\u3069\u3068\u3067\u3066\u3065\u3064\u3062\u3061\u3060\u305f\u305e\u305d\u305c\u305b\u305a\u3059\u3058\u3057\u3056"
                        + "\u3055\u3054\u3053\u3052\u3051\u3050\u304f\u304e\u304d\u304c\u304b\u304a\u3048\u3046\u3044\u3042ZYXWVUTSRQPONMLKJIHGFEDCBA# ";
            }
        }

        return alphabet;
    }


    public interface ItemClickListener extends View.OnClickListener {

    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
    }

    /**
     * When given to the constructor, supplies the section letters that swapCursor uses instead of
     * getAlphabet.
     */
    public interface SortTextProvider {
        public CharSequence getAlphabet();
    }

    /** A provider that hands the section letters in as text. */
    public interface SectionTextSource extends SortTextProvider {
        CharSequence getText();

        /**
         * getAlphabet defaults to getText, so an implementer only has to supply getText.
         */
        @Override
        default CharSequence getAlphabet() {
            return getText();
        }
    }

    /**
     * Search mode skips both text branches of fillViewHolder, so only thumbnail loading and panel
     * visibility run for it.
     */
    public enum IndexMode {
        Normal, Fail, AddMember, IM, Search
    }

    /**
     * Orders words against alphabet letters by their first characters only, reducing the word
     * through getIndexKey; the difference is negated for descending order. For example, ascending
     * "wang" against "Z" gives 'W' − 'Z' = −3. sortOrder is read from the adapter at each call,
     * not when the indexer is built.
     */
    private class PinyinSectionIndexer extends CursorAlphabetIndexer {
        public PinyinSectionIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
            super(cursor, sortedColumnIndex, alphabet);
        }

        @Override
        protected int compare(String word, String letter) {
            String skey = getIndexKey(word);
            if (sortOrder == 0) {
                return skey.charAt(0) - letter.charAt(0);
            } else {
                return letter.charAt(0) - skey.charAt(0);
            }
        }
    }

    /**
     * Builds the part of the alphabet that actually occurs in the cursor's pinyin column, in
     * alphabet order, or returns null when no letter occurs or sortBy is neither 0 nor 2. It walks
     * the cursor from its current position to the end and leaves it past the last row, so the
     * caller must reposition it.
     */
    public static CharSequence filterAlphabet(Cursor c, int sortBy, int sortOrder) {
        if (sortBy == 0 || sortBy == 2) {
            int column;
            if (sortBy == 0) {
                column = c.getColumnIndex("sort_name_pinyin");
            } else {
                column = c.getColumnIndex("sort_comapny_pinyin");
            }
            CharSequence allAlphabets = getAlphabet(sortBy, sortOrder);
            long st = System.currentTimeMillis();
            StringBuilder sb = new StringBuilder();
            if (c != null && !TextUtils.isEmpty(allAlphabets)) {
                char word = allAlphabets.charAt(0);
                int i = 0;
                char compareWord = 0;
                // One alphabet pointer only moves forward, so rows must be sorted in the
                // alphabet's order; a key missing from the table runs the pointer to the end, and
                // no later letter is added. Example: keys A, A, C over " #ABC…" give "AC", with
                // each letter appended once.
                while (c.moveToNext()) {
                    String key = getIndexKey(c.getString(column));
                    int max = allAlphabets.length();
                    while (i < max) {
                        if (key.charAt(0) == word) {
                            if (compareWord != word) {
                                sb.append(word);
                                compareWord = word;
                            }
                            break;
                        }
                        i++;
                        if (i < allAlphabets.length())
                            word = allAlphabets.charAt(i);
                    }
                }
                Util.d("IndexAdapter", "filterAlphabet consume " + (System.currentTimeMillis() - st) + " count " + c.getCount());
            }
            Util.d("IndexAdapter", "filterAlphabet " + sb);
            if (sb.length() != 0)
                return sb;
        }
        return null;
    }

    @Override
    public Cursor swapCursor(Cursor c) {
        AppUtils.logBuilderInt(AppUtils.newBuilderOf("ddebug sorttype swapCursor "), sortType, "IndexAdapter");

        // Columns are rebound before the indexer is built, so both use the new cursor.
        bindColumns(c);
        // A non-null cursor with sort type 0 or 2 gets a new PinyinSectionIndexer on the name or
        // company pinyin column. Both sort orders build it the same way because compare applies
        // the direction. A null alphabet leaves the previous indexer in place; all other cases
        // clear it.
        if (c != null && (sortType == 0 || sortType == 2)) {
            CharSequence alphabet;
            if (sortTextProvider == null) {
                alphabet = getAlphabet(sortType, sortOrder);
            }else {
                alphabet = sortTextProvider.getAlphabet();
            }
            if (alphabet != null) {
                if (sortOrder == 0) {
                    if (sortType == 0) {
                        sectionIndexer = new PinyinSectionIndexer(c, c.getColumnIndex("sort_name_pinyin"), alphabet);
                    } else {
                        sectionIndexer = new PinyinSectionIndexer(c,
                                c.getColumnIndex("sort_comapny_pinyin"), alphabet);
                    }
                } else {
                    if (sortType == 0) {
                        sectionIndexer = new PinyinSectionIndexer(c, c.getColumnIndex("sort_name_pinyin"), alphabet);
                    } else {
                        sectionIndexer = new PinyinSectionIndexer(c,
                                c.getColumnIndex("sort_comapny_pinyin"), alphabet);
                    }
                }
            }
        } else {
            sectionIndexer = null;
        }
        return super.swapCursor(c);
    }

    // 标题栏和公司栏只在有内容时显示
    void updateVisibility(ViewHolder holder) {
        // companyPanel is only touched when titlePanel exists, so a layout needs both or neither.
        // The title panel shows when the search tag view is not GONE or the time view has text,
        // and Fail rows hide it. The company panel shows only when tagText has text.
        if (holder.titlePanel != null) {
            if (indexMode == IndexMode.Fail) {
                holder.titlePanel.setVisibility(View.GONE);
            } else {
                if (holder.searchTagText.getVisibility() != View.GONE
                        || !TextUtils.isEmpty(holder.createdTimeText.getText())) {
                    holder.titlePanel.setVisibility(View.VISIBLE);
                } else {
                    holder.titlePanel.setVisibility(View.GONE);
                }
            }
            if (!TextUtils.isEmpty(holder.tagText.getText())) {
                holder.companyPanel.setVisibility(View.VISIBLE);
            } else {
                holder.companyPanel.setVisibility(View.GONE);
            }
        }
    }
}
