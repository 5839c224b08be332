/*
 * Renders a contact card's phones, emails, addresses, social and web links and employers as rows
 * of inflated item views, and folds them into a short collapsed summary behind a More/Collapse
 * toggle. Callers bind data through bindDataWithFlags or bindCompanyAndFields, which rebuild the
 * company rows only when the employer list changed and then, unless companies are hidden, call
 * bindFields. bindFields clears and refills the nine field rows and ends in updateVisibility,
 * which applies the expanded or collapsed layout and decides whether the toggle shows. The
 * expanded flag is shared by the caller setters, the toggle's click handler and updateVisibility,
 * and expandedByUser stops setExpandedIfNotUserSet from overwriting an explicit choice. Row taps
 * go to listener objects constructed with this view, and dial, SMS, email, map and URL helpers
 * start the matching activities.
 */
package com.pelrofen.camcard.cardinfo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.LinkData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.webview.WebViewActivity;

import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the expand toggle; onClick ignores every other view id.
 */
public class CardContactViewNewStyle extends LinearLayout implements android.view.View.OnClickListener {
    protected LayoutInflater inflater = null;
    /**
     * When true, the group and note view stays hidden on expand, on toggle and in
     * updateCompanyVisibility.
     */
    protected boolean compactMode = false;
    Context context = null;
    private LinearLayout fieldPhone = null;
    private LinearLayout fieldEmail = null;
    private LinearLayout fieldAddress = null;
    private LinearLayout fieldCompany = null;
    private LinearLayout fieldWechat = null;
    private LinearLayout fieldQq = null;
    private LinearLayout fieldWeibo = null;
    private LinearLayout fieldLinkedin = null;
    private LinearLayout fieldWebsite = null;
    /**
     * Receives link entries whose tag is 0 or anything other than 1 to 5, as chosen in addItem.
     */
    private LinearLayout fieldCustom = null;
    /**
     * Not part of fieldLayouts, so expand and collapse leave it alone; only showTwCompanyCode
     * fills and shows it.
     */
    private LinearLayout fieldTwCompanyCode = null;
    private CardGroupAndNoteView groupNoteView = null;
    /**
     * Order matters: indices 0 to 2 (phone, email, address) are the primary rows that
     * collapseFields and updateVisibility count one by one, and every later index is a link row,
     * of which the collapsed view shows at most one.
     */
    private LinearLayout[] fieldLayouts = null;
    /**
     * Employer list last used to build the company rows; bindCompanyAndFields compares the
     * incoming list against it to skip rebuilding when nothing changed.
     */
    private ArrayList<ECardCompanyInfo> companyInfos = new ArrayList<ECardCompanyInfo>();
    private int fieldCount = 0;
    private TextView expandText = null;
    private ImageView expandIcon = null;
    /**
     * When true, bindCompanyAndFields rebuilds only the company rows and never calls bindFields,
     * so the other rows keep whatever they held.
     */
    private boolean companyHidden;

    /**
     * Merges employer entries by company name; each distinct dept/title text becomes one detail,
     * and the details joined together become the row's label.
     */
    private class CompanyGroup {
        private String company = null;
        private ArrayList<String> details = new ArrayList<String>();

        public CompanyGroup(String company, String dept, String title) {
            this.company = company;

            String str = getInfoText(dept, title);
            if (!TextUtils.isEmpty(str)) {
                details.add(str);
            }
        }

        /**
         * With both parts present the title and dept are combined through
         * AppUtils.concatThreeStrings with a "|" between them; one part alone is returned as is;
         * neither gives an empty string, which callers skip.
         */
        private String getInfoText(String dept, String title) {
            String str = "";

            if ((TextUtils.isEmpty(dept) == false) && (TextUtils.isEmpty(title) == false)) {
                str = AppUtils.concatThreeStrings(title, "|", dept);
            } else if (TextUtils.isEmpty(dept) == false) {
                str = dept;
            } else if (TextUtils.isEmpty(title) == false) {
                str = title;
            }
            return str;
        }

        /**
         * Groups match only on equal, non-empty company names, so entries with no company never
         * merge and each gets its own row; indexOf in bindCompanyAndFields relies on this.
         */
        public boolean equals(Object obj) {
            if (obj instanceof CompanyGroup) {
                CompanyGroup t = (CompanyGroup) obj;
                if (TextUtils.isEmpty(t.company) || TextUtils.isEmpty(company))
                    return false;
                return TextUtils.equals(t.company, company);
            }
            return false;
        }

        /**
         * Skips empty and already present details, so two postings with the same title and dept at
         * one company appear once.
         */
        public void addDetail(String dept, String title) {
            String str = getInfoText(dept, title);
            if ((TextUtils.isEmpty(str) == false) && (details.contains(str) == false)) {
                details.add(str);
            }
        }

        /**
         * Example: details "A" and "B" give "A, B"; no details give an empty string, which hides
         * the row's label.
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();
            for (String s : details) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(s);
            }
            return sb.toString();
        }
    }

    /**
     * The More/Collapse toggle row; its visibility is driven by updateVisibility,
     * updateCompanyVisibility and setExpandButtonVisibility.
     */
    protected View expandView = null;
    private boolean expanded = false;
    /**
     * Cleared for good by any setExpandButtonVisibility call; while true, updateVisibility may
     * show the toggle and bindCompanyAndFields hides freshly built company rows.
     */
    private boolean showExpandButton = true;
    /**
     * Read only by onClick: when true, collapsing through the toggle leaves the company rows as
     * they were.
     */
    private boolean keepCompanyVisible = true;
    /**
     * Set by the toggle and by setExpanded(true); once set, setExpandedIfNotUserSet no longer
     * changes the expanded state.
     */
    private boolean expandedByUser = false;

    /**
     * Only swaps the toggle's text and arrow; it does not show or hide any rows.
     */
    private void updateExpandState(boolean isExpand) {
        if (isExpand) {
            expandText.setText(context.getString(R.string.cc_670_collapsible_text_collapse));
            expandIcon.setBackgroundResource(R.drawable.grey2_arrowup);
        } else {
            expandText.setText(context.getString(R.string.c_card_holder_menu_more));
            expandIcon.setBackgroundResource(R.drawable.grey2_arrowdown);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_expand:
                expandedByUser = true;
                // Rows are rearranged from the old state before the flag flips, so an expanded
                // view collapses and a collapsed one expands; the listener then receives the new
                // state.
                if (expanded) {
                    collapseFields();
                } else {
                    showAllFields();
                }
                expanded = !expanded;

                updateExpandState(expanded);
                notifyExpandListener(expanded);
                if (compactMode == false) {
                    if (expanded) {
                        groupNoteView.setVisibleForCard(true);
                    } else {
                        groupNoteView.setVisibleForCard(false);
                    }
                }

                // Expanding shows the company rows; collapsing hides them unless the caller asked
                // to keep them visible.
                if (expanded || keepCompanyVisible == false) {
                    fieldCompany.setVisibility(expanded ? View.VISIBLE : View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every constructor calls this after super, so the layout chosen by inflateLayout must contain
     * all the ids looked up here; a missing id leaves a null field that later calls dereference.
     */
    protected void initViews(Context cxt) {
        context = cxt;
        inflater = LayoutInflater.from(context);
        inflateLayout(context);
        fieldPhone = (LinearLayout) this.findViewById(R.id.field_phone);
        fieldEmail = (LinearLayout) this.findViewById(R.id.field_email);
        fieldAddress = (LinearLayout) this.findViewById(R.id.field_address);
        fieldWechat = (LinearLayout) this.findViewById(R.id.field_wechat);
        fieldCompany = (LinearLayout) this.findViewById(R.id.field_company);
        fieldQq = (LinearLayout) this.findViewById(R.id.field_qq);
        fieldWeibo = (LinearLayout) this.findViewById(R.id.field_weibo);
        fieldLinkedin = (LinearLayout) this.findViewById(R.id.field_linkedin);
        fieldWebsite = (LinearLayout) this.findViewById(R.id.field_website);
        fieldCustom = (LinearLayout) this.findViewById(R.id.field_custom);
        fieldLayouts = new LinearLayout[]{
                fieldPhone,
                fieldEmail,
                fieldAddress,
                fieldWechat,
                fieldQq,
                fieldWeibo,
                fieldLinkedin,
                fieldWebsite,
                fieldCustom
        };
        // Loop bound for collapseFields and the link-row loop in updateVisibility; it must match
        // fieldLayouts.
        fieldCount = fieldLayouts.length;
        groupNoteView = (CardGroupAndNoteView) findViewById(R.id.card_contact_group_note_view);

        expandView = findViewById(R.id.ll_expand);
        expandView.setOnClickListener(this);
        expandText = (TextView) findViewById(R.id.tv_expand);
        expandIcon = (ImageView) findViewById(R.id.iv_expand);

        fieldTwCompanyCode = (LinearLayout) findViewById(R.id.card_tw_company_code_view);
    }

    /**
     * Only records the state; rows change on the next updateVisibility, normally reached through
     * bindFields. Passing false does not clear expandedByUser.
     */
    public void setExpanded(boolean expand) {
        if (expand) {
            expandedByUser = true;
        }
        expanded = expand;
    }

    /**
     * Protected so a subclass can inflate another layout; the inflated views are attached to this
     * LinearLayout.
     */
    protected void inflateLayout(Context cxt) {
        LinearLayout.inflate(cxt, R.layout.ll_card_contact_view_new, this);
    }

    public CardContactViewNewStyle(Context context) {
        super(context);
        initViews(context);
    }

    public CardContactViewNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardContactViewNewStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Makes every field row visible, including rows with no entries, shows the first entry's label
     * again (collapseFields hides only that one) and shows all entries.
     */
    private void showAllFields() {
        View v = null;
        for (LinearLayout l : fieldLayouts) {
            if (l.getVisibility() != View.VISIBLE) {
                l.setVisibility(View.VISIBLE);
            }
            int count = l.getChildCount();
            if (count > 0) {
                v = l.getChildAt(0);
                v.findViewById(R.id.tv_label).setVisibility(View.VISIBLE);
                for (int i = 0; i < count; i++) {
                    l.getChildAt(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Forces the expanded layout and hides the toggle; through setExpandButtonVisibility this also
     * clears showExpandButton, so later binds neither reshow the toggle nor hide the company rows.
     */
    public void expand() {
        this.setExpanded(true);
        setExpandButtonVisibility(View.GONE);
        showAllFields();
        updateExpandState(true);
        if (!compactMode) {
            groupNoteView.setVisibleForCard(true);
        }
        fieldCompany.setVisibility(View.VISIBLE);
    }

    /**
     * Shows at most three filled rows, each cut to its first entry without label; a filled link
     * row jumps the count to the limit, so at most one link row shows and it comes last. Example:
     * two phones, no email, one address, one WeChat and one QQ entry give phone (first number),
     * address and WeChat, while QQ is set GONE.
     */
    private void collapseFields() {
        LinearLayout l = null;
        int count = 0;
        int visibleFieldCount = 0;
        for (int index = 0; index < fieldCount; index++) {
            l = fieldLayouts[index];

            // Once the limit is reached every remaining row is hidden, empty or not; empty rows
            // before it are left untouched.
            if (visibleFieldCount > 2) {
                l.setVisibility(View.GONE);
                continue;
            }

            if (l.getChildCount() > 0) {
                if (l.getVisibility() != View.VISIBLE) {
                    l.setVisibility(View.VISIBLE);
                }
                if (index > 2) {
                    visibleFieldCount = 3;
                } else {
                    visibleFieldCount++;
                }
                count = l.getChildCount();
                if (count > 0) {
                    // Entry 0 keeps its visibility and only loses its label; entries 1 onward are
                    // hidden.
                    l.getChildAt(0).findViewById(R.id.tv_label).setVisibility(View.GONE);
                    for (int i = 1; i < count; i++) {
                        l.getChildAt(i).setVisibility(View.GONE);
                    }
                }
            }


        }
    }


    /**
     * TYPE_PHONE and TYPE_EMAIL equal the category numbers bindFields passes to Util.getTypeLabel;
     * TYPE_WEBSITE is used only for label lookup and never passed to addItem.
     */
    private final static int TYPE_PHONE = 2;
    private final static int TYPE_EMAIL = 5;
    private final static int TYPE_WEBSITE = 7;
    private final static int TYPE_LINK = 27;

    /**
     * Normalizes the link with ChatHelper.normalizeUrl before opening it in WebViewActivity.
     */
    void openUrl(String url) {
        url = ChatHelper.normalizeUrl(url);
        WebViewActivity.start(context, url);
    }

    /**
     * Sets a default state without overriding a choice made through the toggle or
     * setExpanded(true); like setExpanded, it takes effect only on the next updateVisibility.
     */
    public void setExpandedIfNotUserSet(boolean expand) {
        if (expandedByUser == false) {
            expanded = expand;
        }
    }

    /**
     * True when the card has at least one phone, email, postal address, work entry or link; a null
     * card gives false. Each count is only 0 or 1, so only emptiness matters.
     */
    public boolean hasContent(CardInfoData card) {
        int phoneCount = 0;
        int emailCount = 0;
        int addressCount = 0;
        int companyCount = 0;
        int linkCount = 0;
        if (card == null) {
            return false;
        }

        card.getPhones();
        phoneCount = card.getPhones().size() > 0 ? 1 : 0;
        card.getEmails();
        emailCount = card.getEmails().size() > 0 ? 1 : 0;
        card.getPostals();
        addressCount = card.getPostals().size() > 0 ? 1 : 0;

        card.getWorks();
        companyCount = card.getWorks().size() > 0 ? 1 : 0;

        card.getLinks();
        linkCount = card.getLinks().size() > 0 ? 1 : 0;

        return phoneCount == 1 || emailCount == 1 || addressCount == 1 || companyCount == 1 || linkCount == 1;
    }

    /**
     * Builds an smsto: URI around the number and lets the user pick the messaging app from a
     * chooser titled with a string resource.
     */
    void sendSms(String sms) {
        Uri uri = Uri.fromParts("smsto", sms, null);
        Intent intent = new Intent("android.intent.action.SENDTO", uri);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.card_category_sendsms_padding_str)));
    }

    /**
     * Passes the text to PermissionRequester.showAddressOnMap with a null third argument.
     */
    void openValue(String value) {
        PermissionRequester.showAddressOnMap(context, value, null);
    }

    public void bindDataWithFlags(String displayName, String contactId,
                                  ArrayList<PhoneData> phones, ArrayList<EmailData> emails,
                                  ArrayList<PostalData> postals,
                                  ArrayList<ECardCompanyInfo> compaines, ArrayList<LinkData> links, boolean keepCompanyVisible, boolean companyHidden) {
        // Both flags are stored before binding, since bindCompanyAndFields reads companyHidden now
        // and onClick reads keepCompanyVisible later.
        this.keepCompanyVisible = keepCompanyVisible;
        this.companyHidden = companyHidden;
        bindCompanyAndFields(displayName, contactId, phones, emails, postals, compaines, links);

    }

    /**
     * Each listener is created once per view, receives this view, and is shared by every row of
     * its kind.
     */
    private OnClickListener smsListener = new ContactActionClickListener(this);

    private OnClickListener smsActionListener = new ContactValueClickListener(this);

    private OnClickListener emailListener = new ContactFieldClickListener(this);

    private OnClickListener addressListener = new ContactTagClickListener(this);

    private OnClickListener linkListener = new ContactGroupClickListener(this);

    private OnClickListener companyListener = new ContactWebSearchClickListener(this);

    /**
     * Picks the row, click listener, arrow listener and action for one entry; a type other than
     * phone, email or link leaves parent null and adds nothing. Only phone entries get an arrow
     * listener, and link entries get a click listener only when Util.isUrl accepts the value.
     */
    private void addItem(int type, int tag, String label, String value) {
        OnClickListener l = null;
        OnClickListener secondaryAction = null;
        ItemAction action = ItemAction.Null;
        LinearLayout parent = null;

        if (type == TYPE_PHONE) {
            l = smsListener;
            secondaryAction = smsActionListener;
            parent = fieldPhone;
            action = ItemAction.SMS;
        } else if (type == TYPE_EMAIL) {
            l = emailListener;
            parent = fieldEmail;
            action = ItemAction.Email;
        } else if (type == TYPE_LINK) {
            parent = null;
            action = ItemAction.Link;
            boolean isLink = Util.isUrl(value);
            if (isLink) {
                l = linkListener;
            } else {
                l = null;
            }
            // Link tags pick the row: 1 wechat, 2 qq, 3 linkedin, 4 weibo, 5 website; 0 custom
            // and any other tag (6 Facebook, 7 Twitter) go to the custom row under their label.
            if (tag == 1) {
                parent = fieldWechat;
            } else if (tag == 2) {
                parent = fieldQq;
            } else if (tag == 4) {
                parent = fieldWeibo;
            } else if (tag == 3) {
                parent = fieldLinkedin;
            } else if (tag == 5) {
                parent = fieldWebsite;
            } else {
                parent = fieldCustom;
            }

        }
        if (parent != null) {
            // Inflated with no parent, so fillItemView attaches it to the chosen row.
            RelativeLayout contactItem = (RelativeLayout) inflater.inflate(R.layout.ll_card_contact_single_item_new_style, null);
            fillItemView(parent, contactItem, label, value, action, l, secondaryAction, tag);
        }
    }

    protected void notifyExpandListener(boolean expanded) {
        if (expandListener != null) {
            expandListener.onExpandChanged(expanded);
        }
    }

    /**
     * Applies the current expanded state, then decides whether the toggle is needed and whether
     * any non-company field has content, and hands both to updateCompanyVisibility. Example: one
     * phone, email, address and WeChat entry make visibleCount 4, so showMore is true; one phone
     * plus WeChat and QQ entries make the link total 2, which also sets showMore.
     */
    protected void updateVisibility() {
        if (expanded) {
            showAllFields();
        } else {
            collapseFields();
        }
        updateExpandState(expanded);
        boolean showMore = false;
        boolean showCompany = false;
        LinearLayout l = null;
        int count = 0;
        int visibleCount = 0;
        // "More" is needed once more than three fields are filled or a field holds several entries
        for (int index = 0; index < 3; index++) {
            l = fieldLayouts[index];
            if (l.getChildCount() > 0) {
                visibleCount++;
                if (visibleCount > 3) {
                    showMore = true;
                    break;
                }
                showCompany = true;
            }
            if (l.getChildCount() > 1) {
                showMore = true;
                break;
            }
        }
        if (showMore == false) {
            count = 0;
            // All link rows count together as a single field, matching collapseFields, which shows
            // at most one of them.
            for (int i = 3; i < fieldCount; i++) {
                l = fieldLayouts[i];
                count = l.getChildCount() + count;
            }
            if (count > 0) {
                visibleCount++;
                if (visibleCount > 3) {
                    showMore = true;
                }
                showCompany = true;
                if (count > 1) {
                    showMore = true;
                }
            }

        }
        // Undoes the GONE set at the start of bindFields, so the view shows even when every row is
        // empty.
        this.setVisibility(View.VISIBLE);
        if (showMore) {
            if (showExpandButton) {
                expandView.setVisibility(View.VISIBLE);
            }
        } else {
            // Hidden here even though updateCompanyVisibility below may show it again, so this
            // order must be kept.
            expandView.setVisibility(View.GONE);
        }
        updateCompanyVisibility(showCompany, showMore);
    }

    /**
     * Rebuilds the nine field rows from scratch: the whole view is hidden, rows are emptied and
     * hidden, entries are added in list order, and updateVisibility shows the view again. Company
     * rows are not touched here.
     */
    public void bindFields(String displayName, String contactId,
                           ArrayList<PhoneData> phones, ArrayList<EmailData> emails,
                           ArrayList<PostalData> postals, ArrayList<LinkData> links) {

        this.setVisibility(View.GONE);

        for (LinearLayout l : fieldLayouts) {
            l.removeAllViews();
            l.setVisibility(View.GONE);
        }

        for (PhoneData pd : phones) {
            int tagId = pd.getSubType();
            String label = pd.getCustomLabel();
            // A nonzero subtype replaces the custom label with the built-in label for that phone
            // type; subtype 0 keeps the custom label. Emails below follow the same rule.
            if (tagId != 0) {
                label = pd.isECard() ? Util.getTypeLabel(getResources(), 2, pd.getSubType()) : Util.getTypeLabel(getResources(), 2, pd.getSubType());
            }
            addItem(TYPE_PHONE, pd.getSubType(), label, pd.getValue());
        }

        for (EmailData ed : emails) {
            int tagId = ed.getSubType();
            String label = ed.getCustomLabel();
            if (tagId != 0) {
                label = ed.isECard() ? Util.getTypeLabel(getResources(), 5, ed.getSubType()) : Util.getTypeLabel(getResources(), 5, ed.getSubType());
            }
            addItem(TYPE_EMAIL, ed.getSubType(), label, ed.getValue());
        }

        // Addresses bypass addItem and fillItemView: they use their own item layout with no icon
        // or arrow handling, but still carry the value as tag and the label under the item's id.
        for (PostalData pd : postals) {
            String fieldName = Util.getPostalLabel(context, pd);
            String value = Util.getPostalDetail(context, pd);
            RelativeLayout contactItem = (RelativeLayout) inflater.inflate(R.layout.ll_card_address_item, null);
            TextView label = (TextView) contactItem.findViewById(R.id.tv_label);
            label.setText(fieldName);
            TextView tv = (TextView) contactItem.findViewById(R.id.tv_detail);

            tv.setText(value);
            tv.setTag(value);
            contactItem.setClickable(true);
            contactItem.setTag(value);
            contactItem.setTag(contactItem.getId(), fieldName);
            contactItem.setOnClickListener(addressListener);
            contactItem.setOnLongClickListener(new ContactLongClickListener(this, value));
            fieldAddress.addView(contactItem);
        }

        for (LinkData linkData : links) {
            int type = linkData.getSubType();
            String label = linkData.getCustomLabel();
            // Websites with a nonzero website type take the built-in website label and go to the
            // custom row as type 0, except website type 4, which keeps the link's subtype for row
            // and icon; websites with type 0 use their own label and also land in the custom row.
            if (linkData.isWebSite()) {
                if (linkData.getWebSiteType() != 0) {
                    if (linkData.getWebSiteType() != 4) {
                        type = 0;
                    }
                    label = Util.getTypeLabel(
                            getResources(), TYPE_WEBSITE, linkData.getWebSiteType());
                } else {
                    label = linkData.getWebSiteLabel();
                    type = 0;
                }
            } else if (type != 0) {
                label = Util.getTypeLabel(getResources(), TYPE_LINK, type);
            }

            addItem(TYPE_LINK, type, label, linkData.getValue());

        }

        updateVisibility();
    }

    void sendEmail(String email) {
        // Opens a chooser for apps handling a mailto: URI, with the address appended as given.
        Intent itt = new Intent(android.content.Intent.ACTION_SENDTO);
        itt.setData(Uri.parse("mailto:" + email));
        context.startActivity(Intent.createChooser(itt, context.getString(R.string.card_category_sendmail_padding_str)));
    }

    /**
     * Chooses the type icon in fillItemView and, for SMS, phone-number formatting and the message
     * arrow.
     */
    public static enum ItemAction {
        Null, SMS, Email, Map, Link, Org
    }

    /**
     * Fills one inflated item and appends it to parent. The raw value is the root's tag and the
     * field label is stored under the root's own id as key, so click handlers can read both; only
     * phone numbers are reformatted for display.
     */
    protected void fillItemView(LinearLayout parent, View rootView, String fieldName, String value, ItemAction action,
                                OnClickListener l1, OnClickListener l2, int tag) {
        TextView label = (TextView) rootView.findViewById(R.id.tv_label);
        label.setText(fieldName);
        TextView tv = (TextView) rootView.findViewById(R.id.tv_detail);
        rootView.setTag(value);
        rootView.setTag(rootView.getId(), fieldName);
        String displayValue = value;
        if (action == ItemAction.SMS) {
            displayValue = Util.formatPhoneNumber(value);
        }
        tv.setText(displayValue);
        tv.setTag(value);
        rootView.setClickable(true);
        rootView.setOnClickListener(l1);
        rootView.setOnLongClickListener(new ContactLongPressListener(this, value));
        ImageView typeIcon = (ImageView) rootView.findViewById(R.id.img_item_icon);
        int iconId = -1;

        if (action == ItemAction.Email) {
            iconId = R.drawable.cv_email;
        } else if (action == ItemAction.Map) {
            iconId = R.drawable.cv_location;
        } else if (action == ItemAction.SMS) {
            iconId = R.drawable.cv_telephone;
        } else if (action == ItemAction.Link) {
            if (tag == 1) {
                iconId = R.drawable.cv_wechat;
            } else if (tag == 2) {
                iconId = R.drawable.cv_qq;
            } else if (tag == 4) {
                iconId = R.drawable.cv_weibo;
            } else if (tag == 3) {
                iconId = R.drawable.cv_linkedin;
            } else if (tag == 5) {
                iconId = R.drawable.cv_website;
            } else {
                iconId = R.drawable.cv_info;
            }
        } else if (action == ItemAction.Org) {
            iconId = R.drawable.ic_my_business;
        }

        if (iconId != -1) {
            typeIcon.setImageResource(iconId);

            // Must run before parent.addView below: only a row's first item shows its icon, and
            // later ones keep the space with INVISIBLE so their texts stay aligned.
            if (parent.getChildCount() > 0) {
                typeIcon.setVisibility(View.INVISIBLE);
            } else {
                typeIcon.setVisibility(View.VISIBLE);
            }
        }

        ImageView arrow = (ImageView) rootView.findViewById(R.id.img_action);
        if (l2 != null) {
            arrow.setClickable(true);
            arrow.setOnClickListener(l2);
            arrow.setVisibility(View.VISIBLE);
            arrow.setTag(value);


            // A secondary listener alone does not show the arrow: phones need a mobile or
            // work-mobile subtype in tag for the message arrow, Org rows get the shape arrow, and
            // anything else hides it.
            if (action == ItemAction.SMS
                    && (tag == Phone.TYPE_MOBILE || tag == Phone.TYPE_WORK_MOBILE)) {
                arrow.setImageResource(R.drawable.cv_message);
            } else if (action == ItemAction.Org) {
                arrow.setImageResource(R.drawable.ic_my_shape);
            } else {
                arrow.setVisibility(View.GONE);
            }
        } else {
            arrow.setVisibility(View.GONE);
        }
        parent.addView(rootView);
    }

    /**
     * Uses the DIAL action through a chooser, which opens a dialer with the number filled in
     * rather than placing the call.
     */
    void dial(String phoneNumber) {

        Intent itt = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + phoneNumber));
        context.startActivity(Intent.createChooser(itt, context.getString(R.string.whichApplication)));


    }

    /**
     * Any call, whatever the visibility passed, sets showExpandButton to false for the life of the
     * view; when expandView is null nothing changes.
     */
    public void setExpandButtonVisibility(int visibility) {
        if (expandView != null) {
            showExpandButton = false;
            expandView.setVisibility(visibility);
        }
    }

    /**
     * Acts on the toggle and company rows only when company rows exist. With no other field
     * content the view and company rows are shown at once; with content but no need for More, the
     * toggle is still shown, while allowed, so the hidden company rows can be reached. The group
     * and note view follows compactMode regardless.
     */
    public void updateCompanyVisibility(boolean showCompany, boolean showMore) {
        if (fieldCompany.getChildCount() > 0) {
            if (!showCompany) {
                this.setVisibility(View.VISIBLE);
                fieldCompany.setVisibility(View.VISIBLE);
            } else if (!showMore) {
                if (showExpandButton) {
                    expandView.setVisibility(View.VISIBLE);
                }
            }
        }
        groupNoteView.setVisibleForCard(!compactMode);
    }

    /**
     * Rebuilds company rows only when the new list differs from companyInfos in size or holds an
     * entry that companyInfos does not contain by equals; otherwise the existing rows stay.
     * Example: Acme with Sales/Manager and Acme with R&D/Manager merge into one Acme row whose
     * label joins both details with ", ".
     */
    public void bindCompanyAndFields(String displayName, String contactId,
                                     ArrayList<PhoneData> phones, ArrayList<EmailData> emails,
                                     ArrayList<PostalData> postals,
                                     ArrayList<ECardCompanyInfo> compaines, ArrayList<LinkData> links) {
        boolean companyMatched = true;
        if (compaines.size() == companyInfos.size()) {
            for (ECardCompanyInfo info : compaines) {
                if (companyInfos.contains(info) == false) {
                    companyMatched = false;
                    break;
                }
            }
        } else {
            companyMatched = false;
        }
        if (companyMatched == false) {
            companyInfos.clear();
            companyInfos.addAll(compaines);
            fieldCompany.removeAllViews();
            ArrayList<CompanyGroup> groups = new ArrayList<CompanyGroup>();
            for (ECardCompanyInfo info : compaines) {
                CompanyGroup cg = new CompanyGroup(info.company, info.department, info.title);
                int index = groups.indexOf(cg);
                if (index < 0) {
                    groups.add(cg);
                } else {
                    CompanyGroup g = groups.get(index);
                    g.addDetail(info.department, info.title);
                }
            }

            for (CompanyGroup g : groups) {
                RelativeLayout jobItem = (RelativeLayout) inflater.inflate(
                        R.layout.ll_card_contact_single_item_new_style, null);
                TextView label = (TextView) jobItem.findViewById(R.id.tv_label);

                if (TextUtils.isEmpty(g.getSummary())) {
                    label.setVisibility(View.GONE);
                } else {
                    label.setVisibility(View.VISIBLE);
                }
                // Only names accepted by Util.isValidCompanyName get companyListener for both tap
                // and arrow; others get no listeners and therefore no arrow.
                if (!TextUtils.isEmpty(g.company) && Util.isValidCompanyName(g.company)) {
                    fillItemView(fieldCompany, jobItem, g.getSummary(), g.company,
                            ItemAction.Org, companyListener, companyListener, 0);
                } else {
                    fillItemView(fieldCompany, jobItem, g.getSummary(), g.company,
                            ItemAction.Org, null, null, 0);
                }

            }
            // Fresh company rows start hidden while the toggle is in use; they appear on expand or
            // through updateCompanyVisibility.
            if (showExpandButton) {
                fieldCompany.setVisibility(View.GONE);
            }
        }

        if (companyHidden == false) {
            bindFields(displayName, contactId, phones, emails, postals, links);
        }
    }

    /**
     * Called from the toggle with the new state; expand() and the setters do not call it.
     */
    public static interface ExpandListener {
        public void onExpandChanged(boolean expanded);
    }

    private ExpandListener expandListener = null;

    public void setExpandListener(ExpandListener l) {
        expandListener = l;
    }

    /**
     * Does nothing for an empty code, leaving the row as it was; otherwise replaces the row's
     * content with one item. The icon is set and then made INVISIBLE so the text lines up with
     * other rows, and expand and collapse never touch this row.
     */
    public void showTwCompanyCode(Activity activity, String twCompanCode) {

        if (TextUtils.isEmpty(twCompanCode)) {
            return;
        }
        fieldTwCompanyCode.removeAllViews();
        fieldTwCompanyCode.setVisibility(VISIBLE);
        RelativeLayout jobItem = (RelativeLayout) inflater.inflate(
                R.layout.ll_card_contact_single_item_new_style, null);
        jobItem.findViewById(R.id.img_action).setVisibility(GONE);
        ((ImageView)jobItem.findViewById(R.id.img_item_icon)).setImageResource(R.drawable.ic_my_business);
        jobItem.findViewById(R.id.img_item_icon).setVisibility(INVISIBLE);
        ((TextView)jobItem.findViewById(R.id.tv_detail)).setText(twCompanCode);
        ((TextView)jobItem.findViewById(R.id.tv_label)).setText(R.string.label_tw_company_code);
        fieldTwCompanyCode.addView(jobItem);
    }
}
