/*
 * Shows one contact's notes as a list under a clickable header. It merges notes read from a cursor
 * with entries built here for the marked location, the OCR note and the card's creation.
 * onActivityCreated reads contact_id and EXTRA_SHOW_GROUP from the arguments, builds the header
 * and calls loadItems to fill extraItems; onResume starts or restarts loader 1, whose callbacks
 * pass rows to onNotesLoaded, which fills noteList. Both paths end in refreshList, which rebuilds
 * allItems, the list the adapter shows. Item clicks branch on NoteItem.type, and camera, gallery,
 * OCR-edit and group-selection results return through onActivityResult; the nested Activity hosts
 * the fragment.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrofen.BCRLite.R;
import com.pelrofen.actionbar.ActionBarActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.cardinfo.NoteManager;
import com.pelrofen.camcard.cardinfo.activities.AddImageNoteActivity;
import com.pelrofen.camcard.cardinfo.activities.AddTextNoteActivity;
import com.pelrofen.camcard.cardinfo.activities.NoteSlideShowActivity;
import com.pelrofen.camcard.entity.GroupData;
import com.pelrofen.camcard.main.fragments.GroupSelectFragment$Activity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.media.audio.AudioPlayer;
import com.pelrofen.util.CardDataCleaner;
import com.pelrofen.util.GAUtil;
import com.pelrofen.vcard.VCardEntry.TakeAddrData;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment is its own click, item-click and long-click listener, so header taps reach onClick
 * and list-row taps reach onItemClick and onItemLongClick.
 */
public class NoteFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult checks REQUEST_EDIT_OCR_NOTE
     * before its general RESULT_OK branch.
     */
    final static int REQUEST_IMAGE_CAPTURE = 1;
    final static int REQUEST_IMAGE_SELECT = 2;
    final static int REQUEST_EDIT_OCR_NOTE = 3;
    final static int REQUEST_GROUP_SELECT = 4;
    // Output path of the photo taken with the camera
    private String imagePath = null;

    private NoteAdapter noteAdapter = null;

    /**
     * The row whose voice note was last started. onItemClick compares the tapped row with it to
     * stop audio that belongs to another row.
     */
    private View playingView = null;
    /**
     * Created in onCreateView and released in onDestroyView, so each use must fall between those
     * two calls; deletes run it on a background thread.
     */
    NoteManager noteManager = null;

    /**
     * Whether the notes were changed; reported to the hosting activity as RESULT_OK.
     */
    boolean changed = false;
    /**
     * Header text that shows the group names returned by saveGroups.
     */
    TextView groupTextView = null;

    /**
     * Read from the arguments. Long.MAX_VALUE makes loadItems take the location from
     * EXTRA_TAKE_ADDRESS and skip the OCR and creation entries.
     */
    long contactId;
    private boolean showGroup = false;
    /**
     * Rows from the note cursor. Each load replaces them all, and deletes remove them one at a
     * time.
     */
    ArrayList<NoteItem> noteList = new ArrayList<NoteItem>();
    private ArrayList<NoteItem> extraItems = new ArrayList<NoteItem>();// location, OCR note, card-creation entry
    /**
     * noteList followed by extraItems. The adapter holds this same instance, so refreshList
     * changes it in place rather than replacing it.
     */
    private ArrayList<NoteItem> allItems = new ArrayList<NoteItem>();
    /**
     * Null until the first onResume. While it is null, setContactId ignores its call.
     */
    private NoteLoaderCallbacks loaderCallbacks;
    private View verticalLine;

    public NoteFragment() {
        // Required empty public constructor
    }

    /**
     * Static entry point for other classes; it forwards to the private setter.
     */
    static void updateContactId(NoteFragment fragment, long contactId) {
        fragment.setContactId(contactId);
    }

    // Replaces the loaded notes with the rows of the cursor and refreshes the list
    static void onNotesLoaded(NoteFragment fragment, Cursor cursor) {
        fragment.noteList.clear();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column order read here: 0 id, 1 type, 2 create time, 3 update time, 4 content, 5
                // extra data.
                NoteItem note = new NoteItem(fragment, (byte) 0);
                note.type = cursor.getInt(1);
                note.id = cursor.getInt(0);
                note.createTime = cursor.getLong(2);
                note.updateTime = cursor.getLong(3);
                note.content = cursor.getString(4);
                note.extraData = cursor.getString(5);
                fragment.noteList.add(note);
            }
        }
        // Rebuilds allItems so the new notes appear ahead of the extra items.
        fragment.refreshList();
    }

    // Shows a length in seconds as mm:ss
    static void showSoundLength(NoteFragment fragment, TextView view, int seconds) {
        // Worked example: 125 seconds gives minutes 2 and rest 5, shown as "02:05".
        int minutes = seconds / 60;
        int rest = seconds % 60;
        view.setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(rest)));
    }

    /**
     * Marks the notes as changed so the host activity reports RESULT_OK; returns true.
     */
    static boolean setChanged(NoteFragment fragment, boolean changed) {
        fragment.changed = true;
        return true;
    }

    /**
     * Stores the id and rebuilds the extra items only after onResume has created the loader
     * callbacks. Before that, even the id is not stored.
     */
    private void setContactId(long contactId) {
        if (loaderCallbacks != null) {
            this.contactId = contactId;
            loadItems(this.contactId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_note, container, false);
        // A new NoteManager is made for each view and paired with the release in onDestroyView.
        noteManager = new NoteManager(getActivity());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // add_note_item opens the same add-note dialog as the header's note row.
        inflater.inflate(R.menu.note_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_note_item) {
            showAddNoteDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read by the nested Activity when the user leaves with Back or Up.
     */
    public final boolean isChanged() {
        return changed;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the manager created for this view in onCreateView.
        noteManager.release();
    }

    @Override
    public void onClick(View v) {
        // Handles header rows only. field_group opens group selection for this one card, passing a
        // one-element id list under EXTRA_CARDID_LIST; the answer returns as REQUEST_GROUP_SELECT.
        switch (v.getId()) {
            case R.id.field_group:
                LogAgent2.logAction(101232);
                ArrayList<Long> selectedCardIds = new ArrayList<Long>();
                selectedCardIds.add(contactId);
                Intent intent = new Intent(getActivity(), GroupSelectFragment$Activity.class);
                intent.putExtra("EXTRA_CARDID_LIST", selectedCardIds);
                startActivityForResult(intent, REQUEST_GROUP_SELECT);
                break;
            case R.id.field_note:
                showAddNoteDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arg = getArguments();
        this.contactId = arg.getLong("contact_id");
        showGroup = arg.getBoolean("EXTRA_SHOW_GROUP", false);

        // A non-positive id finishes the host activity, but the rest of the setup in this call
        // still runs.
        if (contactId <= 0) {
            getActivity().finish();
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View listviewHeaderView = inflater.inflate(R.layout.item_listview_note_header, null);
        listviewHeaderView.setOnClickListener(this);
        // Consumes long presses on the header so they trigger no other long-click action.
        listviewHeaderView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // With showGroup set, the group row is shown and wired to onClick, and the title changes
        // to match.
        if (showGroup) {
            setActionBarTitle(R.string.cc_ecard_11_no_group_note_hint);
            View groupLine = listviewHeaderView.findViewById(R.id.field_group);
            groupLine.setVisibility(View.VISIBLE);
            groupLine.setOnClickListener(this);
        } else {
            setActionBarTitle(R.string.label_note);
        }
        // Kept so refreshList can show it once the adapter has items.
        verticalLine = listviewHeaderView.findViewById(R.id.vertical_line);
        View fieldNote = listviewHeaderView.findViewById(R.id.field_note);
        fieldNote.setOnClickListener(NoteFragment.this);

        groupTextView = (TextView) listviewHeaderView.findViewById(R.id.tv_select_group);
        // The header is added before setAdapter because older ListView versions require that
        // order.
        getListView().addHeaderView(listviewHeaderView);

        // The adapter wraps allItems, so the list shows whatever refreshList last placed there.
        this.noteAdapter = new NoteAdapter(this, getActivity(), allItems);
        getListView().setAdapter(noteAdapter);
        getListView().setOnItemLongClickListener(this);
        getListView().setOnItemClickListener(this);

        // Builds the extra entries now; cursor notes arrive only after onResume starts the loader.
        loadItems(contactId);

        new Thread(new LoadGroupsRunnable(this)).start();
    }

    private void setActionBarTitle(int resid) {
        // Assumes the host is an ActionBarActivity; any other host makes this cast throw.
        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(resid));
    }

    /**
     * Rebuilds extraItems in this order: the location entry (type -1) if an address name exists,
     * then, for real ids, the OCR note (type 6) if non-empty and the creation entry (type 5).
     * refreshList places them after the loaded notes.
     */
    private void loadItems(long contactId) {
        extraItems.clear();

        VCardEntry.TakeAddrData takeAddrData = null;
        // For the Long.MAX_VALUE id the address comes from the arguments instead of stored card
        // data.
        if (contactId == Long.MAX_VALUE) {
            takeAddrData = (VCardEntry.TakeAddrData) getArguments().getSerializable("EXTRA_TAKE_ADDRESS");
        } else {
            takeAddrData = CardDataCleaner.getTakeAddrData(getActivity(), contactId);
        }
        if (takeAddrData != null && !TextUtils.isEmpty(takeAddrData.addressName)) {
            NoteItem item = new NoteItem(this, (byte) 0);// location
            item.content = getString(R.string.cc_625_mark_location_title, takeAddrData.addressName);
            long create_at = CardDataCleaner.getCreateTime(getActivity(), contactId);
            // A creation time of zero or less falls back to the current time, so 0 becomes now.
            if (create_at <= 0) {
                create_at = System.currentTimeMillis();
            }
            item.createTime = create_at;
            item.type = -1;
            item.addressData = takeAddrData;
            extraItems.add(item);
        }
        if (contactId != Long.MAX_VALUE) {

            // Reads this.contactId, which both callers shown set to the parameter's value first.
            long create_at = CardDataCleaner.getCreateTime(getActivity(), this.contactId);// create time
            String ocrString = CardDataCleaner.getOcrNote(getActivity(), this.contactId);
            if (!TextUtils.isEmpty(ocrString)) {
                NoteItem item = new NoteItem(this, (byte) 0);// ocr note
                item.content = ocrString;
                item.createTime = create_at;
                item.type = 6;
                extraItems.add(item);
            }

            // The creation entry is added for every real id; onItemLongClick refuses to delete
            // types 5 and -1.
            NoteItem item = new NoteItem(this, (byte) 0);// create
            item.content = getString(R.string.c_note_card_create);
            item.createTime = create_at;
            item.type = 5;
            extraItems.add(item);
        }

        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume creates the callbacks and loader 1. Later resumes restart it to query
        // again, for example after returning from a note editor.
        if (loaderCallbacks == null) {
            loaderCallbacks = new NoteLoaderCallbacks(NoteFragment.this, contactId);
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops voice-note playback when the fragment leaves the foreground.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys loader id 1, the same id passed to initLoader and restartLoader.
        getLoaderManager().destroyLoader(1);
    }

    /**
     * Clears allItems and refills it with notes first, then extra items, and notifies the adapter.
     * This method only shows the vertical line and never hides it.
     */
    final synchronized void refreshList() {
        allItems.clear();
        allItems.addAll(noteList);
        allItems.addAll(extraItems);
        noteAdapter.notifyDataSetChanged();

        if (noteAdapter.getCount() > 0 && verticalLine != null) {
            verticalLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Stops playback before offering the delete dialog.
        if (AudioPlayer.getInstance().isPlaying()) {
            AudioPlayer.getInstance().stop();
        }
        // ListView positions count the header. With one header, position 1 maps to adapter index
        // 0, and the header itself gives -1 and is ignored.
        position = position - getListView().getHeaderViewsCount();
        if (position >= 0) {
            final NoteItem item = (NoteItem) noteAdapter.getItem(position);
            // Location (-1) and creation (5) entries cannot be deleted; other types, including the
            // OCR note, get the confirm dialog.
            if (item != null && item.type != 5 && item.type != -1) {
                new AlertDialog.Builder(getActivity()).setTitle(R.string.confirm_delete_title).setMessage(R.string.c_note_delete).setPositiveButton(R.string.card_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete runs off the main thread; onPostExecute then updates the
                        // lists on the main thread.
                        new AsyncTask<Object, Object, Object>() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                noteManager.deleteNote(item);
                                return item;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                changed = true;
                                super.onPostExecute(result);

                                // Finds the note by id and removes it, then breaks at once, so the
                                // for-each loop never continues over a list it has just changed.
                                int i = 0;
                                for (NoteItem item : noteList) {
                                    if (item.id == ((NoteItem) result).id) {
                                        noteList.remove(i);
                                        refreshList();
                                        break;
                                    }
                                    i++;
                                }
                            }
                        }.execute();
                    }
                }).setNegativeButton(R.string.button_cancel, null).create().show();
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After an OCR edit, setContactId rebuilds the extra items so the new OCR text shows.
        if (requestCode == REQUEST_EDIT_OCR_NOTE && resultCode == Activity.RESULT_OK) {
            setContactId(contactId);
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_IMAGE_SELECT) {
                Intent intent = new Intent(getActivity(), AddImageNoteActivity.class);
                intent.putExtra("contact_id", contactId);
                // image_type tells AddImageNoteActivity the source: 1 for camera capture, 2 for
                // gallery.
                int type = 0;// null
                String filePath = null;
                if (requestCode == REQUEST_IMAGE_CAPTURE) {
                    type = 1;// capture
                    // imagePath was chosen before the camera started, in
                    // onRequestPermissionsResult; the field keeps it until this result arrives.
                    filePath = imagePath;
                } else if (requestCode == REQUEST_IMAGE_SELECT) {
                    type = 2;// select from gallery
                    // The gallery returns a content URI, which is turned into a file path here.
                    filePath = CardDataCleaner.getImagePath(getActivity(), data.getData());
                }
                // A null path shows the load-error toast instead of opening the image-note screen.
                if (filePath != null && com.google.android.gms.common.internal.o.d(filePath)) {
                    intent.putExtra("image_type", type);
                    intent.putExtra("image_path", filePath);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.c_msg_file_load_error), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_GROUP_SELECT) {
                // The selection screen returns GroupData under EXTRA_BACK_GROUPS. saveGroups
                // stores it and returns the label for the header.
                @SuppressWarnings("unchecked")
                ArrayList<GroupData> checkedGroups = (ArrayList<GroupData>) data.getSerializableExtra("EXTRA_BACK_GROUPS");
                String groupName = saveGroups(checkedGroups);
                groupTextView.setText(groupName);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts the header count, as in onItemLongClick, and ignores the header.
        position = position - getListView().getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        NoteItem item = (NoteItem) noteAdapter.getItem(position);
        if (item == null) {
            return;
        }
        // Branches on type: 0 text, 6 OCR, 1 image, 2 voice, -1 location. Type 5, the creation
        // entry, does nothing.
        if (item.type == 0) {
            GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "view_text_note", 0L);
            LogAgent2.logAction(5025);
            Intent intent = new Intent(getActivity(), AddTextNoteActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("noteId", item.id);
            intent.putExtra("contact_id", contactId);
            startActivity(intent);

        } else if (item.type == 6) {
            // ocr_note
            GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "view_text_note", 0L);
            LogAgent2.logAction(5025);
            Intent intent = new Intent(getActivity(), AddTextNoteActivity.class);
            intent.putExtra("type", 6);
            // The old OCR text is read from the row's R.id.note_old tag, and the result returns as
            // REQUEST_EDIT_OCR_NOTE.
            intent.putExtra("oldNote", (String) view.getTag(R.id.note_old));
            intent.putExtra("contact_id", contactId);
            startActivityForResult(intent, REQUEST_EDIT_OCR_NOTE);

        } else if (item.type == 1) {
            GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "view_image_note", 0L);
            LogAgent2.logAction(5026);
            Intent intent = new Intent(getActivity(), NoteSlideShowActivity.class);
            intent.putExtra("noteId", item.id);
            startActivity(intent);

        } else if (item.type == 2) {
            // Toggle logic: tapping another row while audio plays stops it, so the check below
            // finds nothing playing and starts the new note. Tapping the same row while it plays
            // only stops it.
            if (!view.equals(playingView)) {
                if (AudioPlayer.getInstance().isPlaying()) {
                    GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "stop_voice_note", 0L);
                    LogAgent2.logAction(5027);
                    AudioPlayer.getInstance().stop();
                }
            }
            playingView = view;
            if (AudioPlayer.getInstance().isPlaying()) {
                GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "stop_voice_note", 0L);
                LogAgent2.logAction(5027);
                AudioPlayer.getInstance().stop();
            } else {
                GAUtil.sendEvent(getActivity(), "NoteFragment", "view_note", "play_voice_note", 0L);
                LogAgent2.logAction(5028);
                String path = CardDataCleaner.getVoiceNotePath(getActivity(), item.id);
                ImageView ivPlay = (ImageView) view.findViewById(R.id.note_item_play);
                TextView tvTime = (TextView) view.findViewById(R.id.note_item_text);
                // The length is read from the row's tag and passed to VoicePlayListener with the
                // play icon and time text.
                int soundLength = (Integer) view.getTag(R.id.note_soundLength);
                AudioPlayer.getInstance().play(getActivity(), path, new VoicePlayListener(this, ivPlay, tvTime, soundLength));
            }
        } else if (item.type == -1) {
            // open the map at the marked location
            if (item.addressData != null) {
                LogAgent2.logAction(100572);
                // Passes the address name and a "latitude,longitude" string; latitude 31.2 and
                // longitude 121.5 give "31.2,121.5".
                com.baidu.location.f.a.b.c(getActivity(), item.addressData.addressName, item.addressData.latitude + "," + item.addressData.longtitude);
            }

        }
    }

    private void showAddNoteDialog() {
        // The order of these labels fixes the index each choice passes to
        // AddNoteItemClickListener: 0 text, 1 capture, 2 pick.
        String[] addNoteItems = new String[] { getString(R.string.c_note_title_add_text), getString(R.string.label_capture_photo), getString(R.string.label_pick_photo) };
        new AlertDialog.Builder(getActivity())
                .setItems(addNoteItems, new AddNoteItemClickListener(this)).create().show();
    }

    /**
     * Deletes every group row for this contact, then inserts one row per checked group and joins
     * their names. Checked groups "A" and "B" give "A, B". With none checked the label falls back
     * to group_name_label, and a null list returns an empty string after the rows are deleted.
     */
    private String saveGroups(ArrayList<GroupData> checkedGroups) {
        ContentResolver resolver = getActivity().getContentResolver();
        resolver.delete(ProviderSyncHelper.CardsColumns.CONTENT_URI, "contact_id=" + contactId, null);
        StringBuilder sBuilder = new StringBuilder();
        if (checkedGroups != null) {
            long groupId;
            ContentValues groupCv = new ContentValues();
            for (GroupData group : checkedGroups) {
                if (group.isChecked()) {
                    if (sBuilder.length() > 0) {
                        sBuilder.append(", ");
                    }
                    sBuilder.append(group.getName());

                    groupId = group.getId();
                    // Groups with an id of -1 or lower are named in the label but get no row.
                    if (groupId > -1) {
                        groupCv.clear();
                        groupCv.put("group_id", groupId);
                        groupCv.put("contact_id", contactId);
                        resolver.insert(ProviderSyncHelper.CardsColumns.CONTENT_URI, groupCv);
                    }
                }
            }
            // Notifies observers of the URI so they query again after the rewrite.
            resolver.notifyChange(ProviderSyncHelper.CardsColumns.CONTENT_URI, null);

            if (sBuilder.length() == 0) {
                sBuilder.append(getString(R.string.group_name_label));
            }
        }

        // The sync state is updated even when the list is null.
        ProviderSyncHelper.updateSyncState(getActivity(), contactId, 3, true);
        return sBuilder.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only code 123 is handled here. When CAMERA is in the list and now granted, a path
            // IMAGE_DIR + current millis + ".jpg" is chosen and the camera is asked to write to
            // it.
            case 123:
                if (grantResults.length > 0) {
                    for (int idx = 0; idx < permissions.length; idx++) {
                        if (TextUtils.equals(permissions[idx], Manifest.permission.CAMERA) && PermissionChecker.checkSelfPermission(getActivity(), permissions[idx]) == PermissionChecker.PERMISSION_GRANTED) {
                            imagePath = PathConstants.IMAGE_DIR + System.currentTimeMillis() + ".jpg";
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
                            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
                            // Leaves the loop after the first launch so the camera starts only
                            // once.
                            break;
                        }
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Hosts NoteFragment and reports RESULT_OK to its caller when notes changed.
     */
    public static class Activity extends com.pelrofen.actionbar.ActionBarActivity {
        private NoteFragment noteFragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notelist);

            noteFragment = new NoteFragment();
            // The intent extras become the fragment's arguments, so contact_id and the other keys
            // must be set by whoever starts this activity.
            noteFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_notelist_layout, noteFragment).commit();
        }

        @Override
        public void onBackPressed() {
            // Sets RESULT_OK only when notes changed; otherwise the default result stays.
            if (noteFragment != null && noteFragment.isChanged()) {
                setResult(RESULT_OK);
            }
            super.onBackPressed();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // The Up button reports the result the same way as Back.
            if (item.getItemId() == android.R.id.home) {
                if (noteFragment != null && noteFragment.isChanged()) {
                    setResult(RESULT_OK);
                }
            }
            return super.onOptionsItemSelected(item);
        }

    }
}
