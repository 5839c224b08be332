/*
 * A detail-screen widget for one card that shows a group row, a note row and, when a note has an
 * alarm, a to-do line. bindLoaders must run first with a positive card id. It starts loaders 100
 * and 101, whose callbacks get this view and fill groupNames, noteContent, mNoteTitle and
 * mAlarmTime. saveNoteText sends a note summary through the save executor, which posts
 * showGroupAndNote to the UI thread, and that rebuilds both rows from those fields. The group row
 * opens a picker for request code 4, and saveGroups rewrites the card's group relations in the
 * provider.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment;
import com.pelrofen.camcard.note.list.NoteListFragment;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.util.NoteUtil;
import com.pelrofen.util.executor.AppExecutors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardGroupAndNoteView extends LinearLayout {
    Context context = null;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> groupLoaderCallbacks = null;
    private androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> noteLoaderCallbacks = null;
    LinearLayout groupNoteContainer = null;
    LinearLayout todoContainer = null;
    TextView todoDetailView = null;
    TextView todoTimeView = null;
    LayoutInflater inflater = null;
    /**
     * Stays -1 until bindLoaders sets it; any value of 0 or less keeps the view hidden in
     * setVisibleForCard and bindLoaders.
     */
    long cardId = -1;
    private androidx.loader.app.LoaderManager loaderManager = null;
    /**
     * nameText and titleText are read only by refreshVisibility; when both are empty, the note
     * list opens in quick-note mode.
     */
    String nameText = null;
    String titleText = null;
    /**
     * Written by readNoteText and shown as the to-do detail text in showGroupAndNote.
     */
    String noteContent = null;
    long lastId = 0;
    /** The card's group names, comma separated, set by the group loader. */
    String groupNames = null;
    /** The summary line of the newest note, set by the note loader. */
    String mNoteTitle = null;
    /** The time of the nearest to-do alarm, 0 for none. */
    long mAlarmTime = 0;
    
    OnClickListener groupClickListener = new GroupClickListener(this);
    private OnClickListener todoClickListener = new TodoClickListener(this);
    
    OnClickListener noteClickListener = new NoteClickListener(this);
    
    public CardGroupAndNoteView(Context context) {
        super(context);
        initView(context);
    }

    public CardGroupAndNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    
    public CardGroupAndNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Static forwarder so other classes can request a save through this view.
     */
    static void requestSaveNoteText(CardGroupAndNoteView view, String noteText) {
        view.saveNoteText(noteText);
    }
    
    /**
     * Runs NoteDescriptionUpdater on the shared load executor; synchronized on this view, so only
     * one caller schedules at a time.
     */
    final synchronized void reloadNotes() {
        AppExecutors.getInstance().getLoadExecutor().execute(
                new NoteDescriptionUpdater(this));
    }

    public void setVisibleForCard(boolean show) {
        // A card id of 0 or less always hides the view, whatever show says.
        if (cardId > 0) {
            if (show) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        } else {
            setVisibility(View.GONE);
        }
    }
    
    public void refreshVisibility() {
        // Opens the note list rather than changing visibility; quick-note is true only when both
        // name and title are empty.
        openNoteList(TextUtils.isEmpty(nameText) && TextUtils.isEmpty(titleText));
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Inflating with this view as parent attaches the layout, so the findViewById calls below
        // find its children.
        LayoutInflater.from(context).inflate(R.layout.ll_card_group_note_view, this);
        this.groupNoteContainer = ((LinearLayout)findViewById(R.id.field_group_note));
        this.todoDetailView = ((TextView)findViewById(R.id.tv_todo_detail));
        this.todoTimeView = ((TextView)findViewById(R.id.tv_todo_time));
        this.todoContainer = ((LinearLayout)findViewById(R.id.container_todo));
        todoContainer.setOnClickListener(todoClickListener);
    }
    
    public void restartLoaders() {
        // Destroys only the two loaders, so the next bindLoaders call builds them fresh through
        // initLoader instead of getting the last cached result.
        loaderManager.destroyLoader(100);
        loaderManager.destroyLoader(101);
    }
    
    public void bindLoaders(androidx.loader.app.LoaderManager loaderManager, long cardId) {
        this.loaderManager = loaderManager;
        this.cardId = cardId;
        
        if (this.cardId > 0) {
            // Old rows are cleared before the loaders deliver, so a rebind does not show stale
            // rows.
            this.groupNoteContainer.removeAllViews();
            // Callbacks are built once and reused on later rebinds.
            if (groupLoaderCallbacks == null) {
                groupLoaderCallbacks = new GroupLoaderCallbacks(this);
            }
            
            // initLoader reuses an existing loader with id 100 if one is alive and delivers its
            // last result again.
            loaderManager.initLoader(100, null, groupLoaderCallbacks);
            
            if (noteLoaderCallbacks == null) {
                noteLoaderCallbacks = new NoteLoaderCallbacks(this);
            }
            
            loaderManager.initLoader(101, null, noteLoaderCallbacks);
            
        } else {
            setVisibility(View.GONE);
        }
    }
    
    public void openNoteList(boolean quickNote) {
        NoteListFragment.Activity.start(context, cardId, null, quickNote, -1);
    }

    /**
     * Plain "Notes" rows keep their text in the note column; other types keep a JSON array
     * whose first object holds the text under "Content".
     */
    final void readNoteText(Cursor c, int noteIndex, int typeIndex,
            int contentIndex2) {
        // The type column decides where the note text is read from.
        String type = c.getString(typeIndex);
        boolean isNotePlainText = TextUtils.equals(type, "Notes");
        if (!isNotePlainText) {
            String content = c.getString(contentIndex2);
            // Empty JSON content returns early and keeps the previous noteContent.
            if (TextUtils.isEmpty(content)) {
                return;
            }
            
            try {
                // Only element 0 is read; an empty array or a non-object first element throws
                // JSONException, which leaves noteContent unchanged. For example,
                // [{"Content":"Call back"}] sets noteContent to "Call back".
                JSONObject jsonObj = new JSONArray(content)
                        .getJSONObject(0);
                if (jsonObj != null) {
                    content = jsonObj.optString("Content");
                }
                // optString gives "" for a missing key, and an empty value does not overwrite an
                // earlier noteContent.
                if (!TextUtils.isEmpty(content)) {
                    noteContent = content;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Plain notes take the column as it is, which may set noteContent to null.
            noteContent = c.getString(noteIndex);
        }
    }
    
    void saveNoteText(String noteContent) {
        // The string is shown as HTML in the note row once NoteTextSaver posts it to the UI
        // thread.
        AppExecutors.getInstance().getSaveExecutor().execute(new NoteTextSaver(this, noteContent));
    }

    /**
     * Inflates a row with an icon and HTML text, adds it to the group/note container and returns it.
     */
    static View addItemView(CardGroupAndNoteView view, String html, int iconRes, View.OnClickListener listener) {
        // Inflated without a parent and added to groupNoteContainer below, so the layout's own
        // root parameters are not applied.
        LinearLayout item = (LinearLayout) view.inflater.inflate(R.layout.ll_card_single_item, null);
        item.setOnClickListener(listener);
        ((ImageView) item.findViewById(R.id.img_item_icon)).setImageResource(iconRes);
        TextView detailView = (TextView) item.findViewById(R.id.tv_item_detail);
        detailView.setSingleLine(true);
        // Html.fromHtml renders markup in the text, and single-line mode cuts long text to one
        // line.
        detailView.setText(Html.fromHtml(html));
        view.groupNoteContainer.addView(item);
        return item;
    }

    public void openGroupSelector() {
        // A list of one id, so the picker works on this card only.
        ArrayList<Long> cardIds = new ArrayList<Long>();
        cardIds.add(cardId);
        Intent i = new Intent(context, GroupSelectFragment.Activity.class);
        i.putExtra("EXTRA_CARDID_LIST", cardIds);
        ((Activity)context).startActivityForResult(i, 4);
    }
    
    public String saveGroups(ArrayList<GroupData> list) {
        ContentResolver resolver = context.getContentResolver();
        // Every relation of the card is deleted first, so after the inserts the stored groups are
        // exactly the checked ones. A null list removes all of them and returns "".
        resolver.delete(ProviderSyncHelper.RelationshipColumns.CONTENT_URI,
                "contact_id=" + cardId, null);
        StringBuilder builder = new StringBuilder();
        if (list != null) {
            long id;
            ContentValues values = new ContentValues();
            for (GroupData getter : list) {
                // Checked names are joined with ", ", for example "Work, Friends". A group with id
                // below 0 adds its name but no relation row.
                if (getter.isChecked()) {
                    if(builder.length() > 0) {
                        builder.append(", ");
                    }
                    String name = getter.getName();
                    builder.append(name);
                    id = getter.getId();
                    if (id > -1) {
                        // One ContentValues is reused, so it is cleared before each insert.
                        values.clear();
                        values.put("group_id", id);
                        values.put("contact_id", cardId);
                        resolver.insert(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, values);
                    }
                }
            }
            // Observers are notified once, after all inserts.
            resolver.notifyChange(ProviderSyncHelper.RelationshipColumns.CONTENT_URI, null);
            // A list with nothing checked returns the default group label instead of "".
            if (builder.length() == 0) {
                builder.append(getResources().getString(R.string.group_name_label));
            }
        }

        ProviderSyncHelper.updateSyncState(context, cardId, 3,
                true);
        return builder.toString();
    }

    static View returnItemView(CardGroupAndNoteView view, View itemView) {
        return itemView;
    }

    /**
     * Shows the group row and the note row, and the to-do line when a note has an alarm.
     */
    final void showGroupAndNote(String noteText) {
        // Rows are rebuilt on each call, so repeated calls do not stack duplicates.
        groupNoteContainer.removeAllViews();
        String groups = TextUtils.isEmpty(groupNames)
                ? getResources().getString(R.string.group_name_label) : groupNames;
        // The group row text is the formatted label prefix followed by the names, or the default
        // label when groupNames is empty.
        addItemView(this, getResources().getString(R.string.cc_ecard_2_4_cv_label,
                getResources().getString(R.string.c_label_group)) + groups,
                R.drawable.groupset, groupClickListener);
        addItemView(this, noteText, R.drawable.cv_note, noteClickListener);
        // A positive alarm time shows the to-do line, with the time formatted as "yyyy-MM-dd
        // HH:mm"; otherwise the line is hidden.
        if (mAlarmTime > 0) {
            todoDetailView.setText(noteContent);
            todoTimeView.setText(NoteUtil.formatDateWithPattern(mAlarmTime, "yyyy-MM-dd HH:mm"));
            todoContainer.setVisibility(View.VISIBLE);
        } else {
            todoContainer.setVisibility(View.GONE);
        }
    }

    /** Opens the group picker for this card. */
    static class GroupClickListener implements OnClickListener {
        final CardGroupAndNoteView view;

        GroupClickListener(CardGroupAndNoteView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.openGroupSelector();
        }
    }

    /** Opens the card's note list, where the to-do note stands. */
    static class TodoClickListener implements OnClickListener {
        final CardGroupAndNoteView view;

        TodoClickListener(CardGroupAndNoteView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.openNoteList(false);
        }
    }

    /** Opens the note list, in quick-note mode for a card with no name and title. */
    static class NoteClickListener implements OnClickListener {
        final CardGroupAndNoteView view;

        NoteClickListener(CardGroupAndNoteView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            view.refreshVisibility();
        }
    }

    /** Hands the note summary to the UI thread, which shows the rows. */
    static class NoteTextSaver implements Runnable {
        final CardGroupAndNoteView view;
        final String noteText;

        NoteTextSaver(CardGroupAndNoteView view, String noteText) {
            this.view = view;
            this.noteText = noteText;
        }

        @Override
        public void run() {
            // view.post queues the update on the UI thread, because showGroupAndNote touches views
            // and cannot run on the executor thread.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.showGroupAndNote(noteText);
                }
            });
        }
    }
}
