/*
 * Keeps a row of tag chips in a FlowLayout2 and two parallel lists, tagNames and tagViews, where
 * entry i of one names the TextView at entry i of the other; setTagSelected depends on that
 * alignment. In edit mode a tap selects a chip and shows a close icon, and a second tap deletes
 * it. A trailing input chip opens a dialog whose confirm button calls addTag, and new chips stop
 * at 10. In the other mode taps toggle selection. Selection is stored as the view tag, Integer 1
 * or 0, and changes reach a TagChangeListener.
 */
package com.pelrofen.camcard.chat.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.view.FlowLayout2;

import java.util.ArrayList;
import java.util.List;

import static com.pelrofen.camcard.chat.ChatMediaUtils.logInfo;

public class TagFlowManager implements OnClickListener {
    private final static String TAG = "k";
    private FlowLayout2 flowLayout = null;
    /**
     * Fixed at construction; chooses the colour set, the tap behaviour in onClick and whether the
     * 10-tag cap and input chip apply.
     */
    private boolean editMode = false;
    /**
     * When true, addTag accepts any new name and getTags also takes the text still typed in
     * inputTag; when false, addTag accepts only names listed in initialTags.
     */
    private boolean autoAddEnabled = false;
    /**
     * Created on the first createTagView call, so methods that read it check for null first.
     */
    private List<View> tagViews;
    /**
     * Names that addTag may accept while autoAddEnabled is false; it is null until
     * appendInitialTags runs, and while it is null every new name is rejected.
     */
    private List<String> initialTags;
    Context context;
    private TagChangeListener listener;
    /**
     * Trailing input chip, created only by setupInputTag in edit mode; addTag does nothing while
     * it is null.
     */
    private AutoCompleteTextView inputTag;
    private Drawable closeIcon;
    /**
     * The disabled pair is loaded only in selection mode and stays 0 in edit mode.
     */
    private int normalTextColor, selectedTextColor, normalBgRes, selectedBgRes, disabledTextColor, disabledBgRes;
    /**
     * Kept in the same order as tagViews; addTag moves a repeated name to the end of both.
     */
    private List<String> tagNames;
    private int horizontalMargin, verticalMargin;
    
   
    public TagFlowManager(Context context, FlowLayout2 flowLayout, boolean editMode) {
        this.flowLayout = flowLayout;
        this.context = context;
        this.editMode = editMode;
        closeIcon = context.getResources().getDrawable(R.drawable.info_close);
        // setCompoundDrawables draws a drawable at the bounds it already has, so they are set once
        // here to the icon's minimum size.
        closeIcon.setBounds(0, 0, closeIcon.getMinimumWidth(), closeIcon.getMinimumHeight());
        if(editMode){
            normalTextColor = context.getResources().getColor(R.color.color_white);
            normalBgRes = R.drawable.im_group_tag_selected_bg;
            selectedTextColor = context.getResources().getColor(R.color.color_white);
            selectedBgRes = R.drawable.im_group_tag_delete_bg;
        }else{
            normalTextColor = context.getResources().getColor(R.color.color_white);
            normalBgRes = R.drawable.im_group_tag_unselected_bg;
            selectedTextColor = context.getResources().getColor(R.color.color_white);
            selectedBgRes = R.drawable.im_group_tag_selected_bg;
            disabledTextColor = context.getResources().getColor(R.color.color_white);
            disabledBgRes = R.drawable.im_group_tag_disenable_bg;
        }
        tagNames = new ArrayList<>();
        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.tag_view_margin_horizontal);
        verticalMargin = context.getResources().getDimensionPixelSize(R.dimen.tag_view_margin_vertical);
    }

    /**
     * In edit mode, shows the input chip only below 10 tags: at 10 or more it is removed and
     * onTagsCleared fires, otherwise it is attached if detached and the count goes to
     * onInputCountChanged.
     */
    private void refreshInputView() {
        if (this.editMode && inputTag != null) {
            if (tagNames != null && tagNames.size() >= 10) {
                flowLayout.removeView(inputTag);
                if (listener != null) {
                    listener.onTagsCleared();
                }
            } else {
                // With no tags the index is −1, for which getChildAt returns null, so only the
                // parent check decides. When called from createTagView the new name is already
                // counted, so adding the 10th tag takes the chip out.
                View last=flowLayout.getChildAt(tagNames.size()-1);
                if (!(last instanceof AutoCompleteTextView) && inputTag.getParent() == null) {
                    flowLayout.addView(inputTag);
                }
                if (listener != null) {
                    listener.onInputCountChanged(tagNames.size());
                }
            }
        }
    }

    /**
     * Asks for a tag of up to 20 characters; OK hands the trimmed text to addTag through
     * TagDialogConfirmListener, and Cancel only closes the dialog.
     */
    final void showAddTagDialog() {
        LeftInputEditText input = new LeftInputEditText(context);
        input.setMaxLength(20);
        input.getEditText().requestFocus();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.cc_630_group_addtag_dialog_title);
        builder.setView(input, context.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, context.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
        builder.setPositiveButton(R.string.ok_button, new TagDialogConfirmListener(this, input));
        builder.setNegativeButton(R.string.cancle_button, null);
        builder.create().show();
        // The keyboard is requested 300 ms after show() through TagInputFocusRunnable, not at
        // once.
        input.postDelayed(new TagInputFocusRunnable(this, input), 300);

    }

    /**
     * Must run before addTag has any effect, since addTag needs inputTag; it does nothing outside
     * edit mode.
     */
    public void setupInputTag() {
        if (this.editMode) {
            inputTag = (AutoCompleteTextView) LayoutInflater.from(context).inflate(R.layout.c_tag_edittext, null, true);
            // With TYPE_NULL the chip takes no typed input; a tap goes to AddTagClickListener and
            // so to showAddTagDialog.
            inputTag.setInputType(InputType.TYPE_NULL);
            MarginLayoutParams flp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
            inputTag.setLayoutParams(flp);
            inputTag.setOnClickListener(new AddTagClickListener(this));
            // Attaches the chip to the layout when fewer than 10 tags exist.
            refreshInputView();
        }
    }

    /**
     * Returns every selected chip to the normal look and tag 0, dropping the close icon and
     * restoring the right padding that setTagSelected narrowed in edit mode.
     */
    public void clearSelection() {
        if (tagViews != null && tagViews.size() > 0) {
            for (View n : tagViews) {
                if (isTagSelected(n)) {
                    n.setTag(0);
                    n.setBackgroundResource(normalBgRes);
                    if (n instanceof TextView) {
                        ((TextView) n).setTextColor(normalTextColor);
                        ((TextView) n).setCompoundDrawables(null, null, null, null);
                    }
                    n.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                            context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // In edit mode the first tap selects a chip and clears any other selection, and a second
        // tap on the same chip deletes it; in selection mode a tap toggles the chip and reports
        // the new state.
        if (editMode) {
            if (isTagSelected(v)) {
                if (tagViews != null && tagViews.size() > 0) {
                    try {
                        String name = ((TextView) v).getText().toString();
                        if (name != null && name.length() > 0) {
                            // List.remove(Object) drops only the first equal name.
                            tagNames.remove(name);
                        }
                        if (this.listener != null) {
                            this.listener.onTagRemoved(v, name);
                        }
                        tagViews.remove(v);
                        flowLayout.removeView(v);
                        // A count of 9 means it just fell from 10, where refreshInputView had
                        // removed the input chip, so the chip is put back here before
                        // refreshInputView reports the new count.
                        if (tagNames.size() == 9) {
                            flowLayout.addView(this.inputTag);
                        }
                        flowLayout.invalidate();
                        refreshInputView();
                    } catch (Exception e) {
                        logInfo(TAG, "removeTag(View view) error");
                    }
                }
            } else {
                logInfo(TAG, "prepareDelTag");
                clearSelection();
                setTagSelected(v, true);
            }
        } else {
            // Selection mode keeps the view in place and only flips the tag between 1 and 0;
            // onTagAdded means the chip became selected, and onTagRemoved means it was deselected.
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                boolean oldIsAdd = isTagSelected(v);
                setTagSelected(textView, !oldIsAdd);
                if (listener != null) {
                    String content = textView.getText().toString();
                    if (!oldIsAdd) {
                        listener.onTagAdded(v, content);
                    } else {
                        listener.onTagRemoved(v, content);
                    }
                }
                logInfo(TAG, "onClick isAdd = " + !oldIsAdd);
            }
        }
    }

    /**
     * Appends to any earlier list without removing duplicates; a null argument throws
     * NullPointerException.
     */
    public void appendInitialTags(ArrayList<String> initialTags) {
        if (this.initialTags == null) {
            this.initialTags = new ArrayList<>();
        }
        for (int i = 0; i < initialTags.size(); i++) {
            this.initialTags.add(initialTags.get(i));
        }
    }

    public void setAutoAddEnabled(boolean autoAddEnabled) {
        this.autoAddEnabled = autoAddEnabled;
    }

    public int indexOfTag(String tag) {
        int index = -1;
        if (tagNames != null) {
            index = tagNames.indexOf(tag);
        }
        return index;
    }

    /**
     * Removes every child, the input chip included, and also empties initialTags, so with
     * autoAddEnabled false addTag rejects every name until appendInitialTags runs again.
     */
    public void clearTags() {
        if (flowLayout != null) {
            flowLayout.removeAllViews();
        }
        if (tagViews != null) {
            tagViews.clear();
        }
        if (tagNames != null) {
            tagNames.clear();
        }
        if (initialTags != null) {
            initialTags.clear();
        }
    }

    /**
     * With autoAddEnabled, non-blank text left in inputTag is trimmed and added to tagNames if
     * new, with no view created; e.g. " work " becomes "work". inputTag must then be non-null. The
     * internal list itself is returned, so a caller's changes reach this manager.
     */
    public List<String> getTags() {
        int tagPosition;
        if (autoAddEnabled) {
            String name = inputTag.getText().toString().trim();
            if (!TextUtils.isEmpty(name.replaceAll("\\s", ""))) {
                if (tagNames != null) {
                    tagPosition = tagNames.indexOf(name);
                } else {
                    tagPosition = -1;
                }
                if (tagPosition == -1) {
                    tagNames.add(name);
                }
            }
        }
        return tagNames;
    }

    /**
     * Returns null in edit mode once 10 names exist; otherwise it appends the name, builds a chip
     * with tag 1 or 0 and adds it to the layout and to tagViews. Duplicate names are not checked
     * here.
     */
    private View createTagView(String name, boolean isSelect) {
        if (editMode) {
            if (!editMode) {
                return null;
            } else {
                if (tagNames != null && tagNames.size() >= 10) {
                    return null;
                }
            }
        }
        tagNames.add(name);
        TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.c_tag_textview, null);
        textView.setText(name);
        if (isSelect) {
            textView.setTag(1);
            textView.setTextColor(selectedTextColor);
            textView.setBackgroundResource(selectedBgRes);
        } else {
            textView.setTag(0);
            textView.setTextColor(normalTextColor);
            textView.setBackgroundResource(normalBgRes);
        }
        textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
        refreshInputView();

        textView.setOnClickListener(this);
        MarginLayoutParams flp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        textView.setLayoutParams(flp);
        logInfo(TAG, "addTag view ");
        if (tagViews == null) {
            tagViews = new ArrayList<>();
        }
        flowLayout.addView(textView);
        flowLayout.invalidate();
        tagViews.add(textView);

        return textView;
    }

    /**
     * Picks the first chip whose text equals name; if none matches, null reaches setTagSelected,
     * which ignores it.
     */
    public void setTagSelectedByName(String name, boolean isSelect) {
        View view = null;
        if (tagViews != null && tagViews.size() > 0) {
            try {
                for (View n : tagViews) {
                    if (((TextView) n).getText().toString().equals(name)) {
                        view = n;
                        break;
                    }
                }
                
            } catch (Exception e) {
                logInfo(TAG, "removeTag(String name) error");
            }
        }
        setTagSelected(view, isSelect);
    }
    
    public void setListener(TagChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Only an Integer tag equal to 1 counts; a null or any other tag means unselected.
     */
    public boolean isTagSelected(View tagView) {
        return tagView.getTag() instanceof Integer && 1 == (Integer) tagView.getTag() ? true
                : false;
    }

    /**
     * Does nothing until setupInputTag has created inputTag. Input that is blank once all
     * whitespace is removed is ignored. A new name becomes a chip if autoAddEnabled is true or the
     * name is in initialTags; otherwise onTagNotFound fires. A known name is moved to the end
     * instead of being added twice.
     */
    public void addTag(String tag, boolean isRequestFocus) {
        if (inputTag != null) {
            this.clearSelection();
            String name = tag.trim();
            if (!TextUtils.isEmpty(name.replaceAll("\\s", ""))) {
                int tagPosition = -1;
                if (tagNames != null) {
                    tagPosition = tagNames.indexOf(name);
                }
                logInfo(TAG, "tagPosition:" + tagPosition +" name:"+name);
                if (tagPosition == -1) {
                    if (autoAddEnabled) {
                        View view = createTagView(name, false);
                        if (listener != null) {
                            listener.onTagAdded(view, name);
                        }
                    } else {
                        int index = -1;
                        if (initialTags != null) {
                            index = initialTags.indexOf(name);
                        }
                        if (index == -1) {
                            if (listener != null) {
                                listener.onTagNotFound();
                            }
                        } else {
                            View view = createTagView(name, false);
                            if (listener != null) {
                                listener.onTagAdded(view, name);
                            }
                        }
                    }
                } else {
                    // Example: names [a, b, c] and input "a": position 0 is not the last index 2,
                    // so the names become [b, c, a] and view 0 moves to the end of tagViews; input
                    // "c" is already last and changes nothing.
                    boolean isChangePosition = false;
                    if (tagNames != null) {
                        int size = tagNames.size();
                        if (size > 1 && tagNames.indexOf(name) != size - 1) {
                            isChangePosition = true;
                            tagNames.remove(name);
                            tagNames.add(name);
                        }
                    }
                    if (isChangePosition) {
                        if (tagViews != null && tagViews.size() > 1) {
                            if (tagViews != null && tagViews.size() > 0 && tagPosition > -1
                                    && tagPosition < tagViews.size()) {
                                // tagPosition was read before tagNames was reordered, so it still
                                // names the view's old slot.
                                View refreshView = tagViews.get(tagPosition);
                                tagViews.remove(tagPosition);
                                tagViews.add(refreshView);
                            }
                            flowLayout.bringChildToFront(tagPosition);
                            flowLayout.invalidate();
                        }
                    } else {
                        inputTag.setText("");
                    }
                }
            }
            // Whatever the outcome, the input text is cleared and the chip refocused.
            if (inputTag != null) {
                inputTag.setText("");
                inputTag.requestFocus();
            }
        }
    }

    /**
     * Does not notify the listener. tagNames loses only the first equal name, but every chip with
     * that text is removed; looping over a copy lets tagViews shrink inside the loop without a
     * ConcurrentModificationException.
     */
    public void removeTag(String name) {
        tagNames.remove(name);
        View view = null;
        if (tagViews != null && tagViews.size() > 0) {
            try {
                for (View n : new ArrayList<>(tagViews)) {
                    if (((TextView)n).getText().toString().equals(name)) {
                        view = n;
                        tagViews.remove(n);
                        flowLayout.removeView(view);
                        flowLayout.invalidate();
                        // Runs once per removed chip, so the input chip can come back as soon as
                        // the count drops below 10.
                        refreshInputView();
                    }
                }
            } catch (Exception e) {
                logInfo(TAG, "removeTag(String name) error");
            }
        }
    }
    
    /**
     * Adds each name with no listener calls and no duplicate check; in edit mode names after the
     * 10th are dropped because createTagView returns null.
     */
    public void addTags(List<String> tags) {
        logInfo(TAG, "addTag List<String>");
        if (tags != null && tags.size() > 0) {
            for (String n : tags) {
                createTagView(n, false);
            }
        } else {
            logInfo(TAG, "addTag,List<String>,  tagNames=null or tagNames.size = 0;");
        }
    }

    public void addTagsWithState(List<String> tags, List<Boolean> initStates) {
        logInfo(TAG, "addTag String[]");
        // Nothing happens unless both lists are non-empty and of equal length; a null state
        // element throws when unboxed.
        if (tags != null && tags.size() > 0 && initStates != null && initStates.size() > 0
                && tags.size() == initStates.size()) {
            for (int i = 0; i < tags.size(); i++) {
                createTagView(tags.get(i), initStates.get(i));
            }
        }
    }

    /**
     * Unlike addTag, this skips the initialTags and duplicate checks; it returns null for an empty
     * or null name or when the edit-mode cap is reached.
     */
    public View addNewTag(String tag) {
        View view = null;
        if (tag != null && tag.length() > 0) {
            view = createTagView(tag, false);
            if (inputTag != null && inputTag != null) {
                inputTag.setText("");
                inputTag.requestFocus();
            }
            this.clearSelection();
        }
        return view;
    }

    /**
     * Finds each index in tagNames whose name equals the chip's text and restyles tagViews at that
     * index, so it depends on both lists staying aligned and affects every chip with that text.
     * Null or non-TextView views are ignored.
     */
    public void setTagSelected(View tagView, boolean selected) {
        if (tagView instanceof TextView) {
            String tagStr = ((TextView) tagView).getText().toString();
            List<TextView> selectTV = new ArrayList<>();
            int size = tagNames.size();
            for (int i = 0; i < size; i++) {
                String tmp = tagNames.get(i);
                if (tagStr.equals(tmp)) {
                    selectTV.add((TextView) tagViews.get(i));
                }
            }
            for (TextView textView : selectTV) {
                if (selected) {// select
                    textView.setBackgroundResource(selectedBgRes);
                    textView.setTextColor(selectedTextColor);
                    textView.setTag(1);
                    textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                            context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                    // Edit mode adds the close icon on the right and uses widget_gap_padding as
                    // the right padding.
                    if (this.editMode) {
                        textView.setCompoundDrawables(null, null, closeIcon, null);
                        textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                                context.getResources().getDimensionPixelSize(R.dimen.widget_gap_padding), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                    }
                } else {
                    textView.setBackgroundResource(normalBgRes);
                    textView.setTextColor(normalTextColor);
                    textView.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                            context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                    textView.setTag(0);
                    if (this.editMode) {
                        textView.setCompoundDrawables(null, null, null, null);
                    }
                }
            }
        }
    }

    /**
     * Enabling gives every chip the normal or selected look; disabling keeps selected chips
     * enabled with the selected look and locks the rest with the disabled look. Both paths clear
     * the compound drawables of TextView chips, so edit-mode close icons disappear.
     */
    public void setTagsEnabled(boolean enabled) {
        if (tagViews != null && tagViews.size() > 0) {
            if (enabled) {
                for (View view : tagViews) {
                    view.setEnabled(true);
                    if (isTagSelected(view)) {
                        if (view instanceof TextView) {
                            view.setBackgroundResource(selectedBgRes);
                            ((TextView) view).setTextColor(selectedTextColor);
                            ((TextView) view).setCompoundDrawables(null, null, null, null);
                        }
                    } else {
                        view.setBackgroundResource(normalBgRes);
                        ((TextView) view).setTextColor(normalTextColor);
                        ((TextView) view).setCompoundDrawables(null, null, null, null);
                    }
                    view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                            context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                }
            } else {
                for (View view : tagViews) {
                    if (isTagSelected(view)) {
                        view.setEnabled(true);
                        if (view instanceof TextView) {
                            view.setBackgroundResource(selectedBgRes);
                            ((TextView) view).setTextColor(selectedTextColor);
                            ((TextView) view).setCompoundDrawables(null, null, null, null);
                        }
                    } else {
                        // A disabled unselected chip ignores taps, so in selection mode only the
                        // chips already chosen can still be toggled off.
                        view.setEnabled(false);
                        view.setBackgroundResource(disabledBgRes);
                        ((TextView) view).setTextColor(disabledTextColor);
                        ((TextView) view).setCompoundDrawables(null, null, null, null);
                    }
                    view.setPadding(context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical),
                            context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_horizontal), context.getResources().getDimensionPixelSize(R.dimen.tag_view_padding_vertical));
                }
            }
        }
    }

    /**
     * Receives tag changes; view arguments can be null when createTagView hit the edit-mode cap.
     */
    public interface TagChangeListener {

        /**
         * Called by refreshInputView in edit mode with the tag count while it is below 10.
         */
        void onInputCountChanged(int count);
        
        /**
         * Raised by onClick: in edit mode before the chip leaves the layout, in selection mode
         * when a chip is deselected. removeTag does not raise it.
         */
        void onTagRemoved(View view, String value);

        /**
         * Raised by addTag for an accepted new name and by onClick when a chip becomes selected;
         * addTags, addTagsWithState and addNewTag do not raise it.
         */
        void onTagAdded(View view, String value);
        
        /**
         * Raised by refreshInputView when 10 or more tags exist and the input chip is taken out.
         */
        void onTagsCleared();

        /**
         * Raised by addTag when autoAddEnabled is false and the name is not in initialTags.
         */
        void onTagNotFound();
    }
}
