/*
 * Loads and binds a contact's profile for ShortCardActivity2, writing both into the holder's views
 * and into fields of that activity. fetch gets user info through InfoFlowUtil using the key as a
 * user id string, and getCacheKey names the cache after the ContactInfo class. bind fills in the
 * name, the badge, the industry and location panels, the company rows, the filtered email and
 * mobile lists and the chat button, and it creates or updates the info-flow fragment. It then
 * starts an exchange status query when the activity still holds -1, and otherwise shows the stored
 * status. Other activity code reads the fields set here, such as contactInfo, emailList and
 * mobileList.
 */
package com.pelrofen.camcard.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.InfoFlowFragment;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

class ContactInfoLoaderCallback implements InfoFlowViewHolderLoader.ViewBinder {

    final ShortCardActivity2 activity;

    ContactInfoLoaderCallback(ShortCardActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void bind(InfoFlowViewHolderLoader.ViewHolder holder, Object data, Object key) {
        // A finishing activity is left alone, so no views or fragment transactions are touched
        // after it ends.
        if (activity.isFinishing()) {
            return;
        }
        ShortCardActivity2.ShortCardViewHolder infoFlowHolder = (ShortCardActivity2.ShortCardViewHolder) holder;
        if (data != null && data instanceof ContactInfo) {
            ContactInfo contact = (ContactInfo) data;
            infoFlowHolder.nameView.setText(contact.getName());
            activity.contactInfo = contact;
            // The badge appears only under a Chinese locale and a nonzero zmxy_status; any other
            // locale hides it.
            if (ChatMediaUtils.isChineseLocale()) {
                if (activity.contactInfo.zmxy_status == 0) {
                    activity.zmxyBadge.setVisibility(View.GONE);
                } else {
                    activity.zmxyBadge.setVisibility(View.VISIBLE);
                }
            } else {
                activity.zmxyBadge.setVisibility(View.GONE);
            }
            activity.contactName = activity.contactInfo.getName();
            // An existing fragment is reused through setUid, so rebinding does not stack a second
            // fragment in the container.
            if (activity.infoFlowFragment != null) {
                activity.infoFlowFragment.setUid(activity.userId);
            } else {
                InfoFlowFragment fragment = new InfoFlowFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ARGS_UID", activity.userId);
                bundle.putInt("TYPE_FROM", 100);
                fragment.setArguments(bundle);
                activity.infoFlowFragment = fragment;
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.rl_infoflow_container, activity.infoFlowFragment, "ShortCardActivity2_short_infoflow");
                // The state-loss variant keeps a bind that arrives after the activity saved its
                // state from throwing.
                ft.commitAllowingStateLoss();
            }

            // Panels change only for contacts with a user id. If industry, province and city are
            // all empty the whole panel hides; otherwise the branches below show the industry
            // alone, the location alone, or both.
            if(!TextUtils.isEmpty(contact.getUserId())) {
                if (!TextUtils.isEmpty(contact.getIndustry())
                        || !TextUtils.isEmpty(contact.town_province)
                        || !TextUtils.isEmpty(contact.town_city)) {
                    activity.industryLocationPanel.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(contact.town_city)
                            && TextUtils.isEmpty(contact.town_province)) {
                        activity.industryPanel.setVisibility(View.VISIBLE);
                        activity.locationPanel.setVisibility(View.GONE);
                        infoFlowHolder.industryView.setText(contact.getIndustry());
                    } else {
                        if (TextUtils.isEmpty(contact.getIndustry())) {
                            activity.industryPanel.setVisibility(View.GONE);
                            activity.locationPanel.setVisibility(View.VISIBLE);
                            // The province comes first with a comma, e.g. province "Guangdong" and
                            // city "Shenzhen" give "Guangdong,Shenzhen".
                            StringBuffer sb = new StringBuffer();
                            if (!TextUtils.isEmpty(contact.town_province)) {
                                sb.append(contact.town_province);
                                sb.append(",");
                            }
                            if (!TextUtils.isEmpty(contact.town_city)) {
                                sb.append(contact.town_city);
                            }
                            infoFlowHolder.locationView.setText(sb.toString());
                        } else {
                            activity.industryPanel.setVisibility(View.VISIBLE);
                            activity.locationPanel.setVisibility(View.VISIBLE);
                            AppUtils.setTextFromBuilder(new StringBuilder()
                                    .append(TextUtils.isEmpty(contact.town_province) ? "" : contact.town_province + ","),
                                    contact.town_city, infoFlowHolder.locationView);
                            infoFlowHolder.industryView.setText(contact.industry);
                        }
                    }
                } else {
                    activity.industryLocationPanel.setVisibility(View.GONE);
                }
            }

            OrganizationData[] orgs = contact.getOrgs();
            if (orgs != null) {
                // Old rows are cleared first, so a repeat bind does not duplicate companies; a
                // null orgs array leaves the container unchanged.
                activity.companyContainer.removeAllViews();
                activity.companyContainer.setVisibility(View.VISIBLE);
                for (int i = 0; i < orgs.length; i++) {
                    LinearLayout linearLayoutItem = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.simple_company_item, null);

                    // Company rows get the click listener only when ChatHelper reports a URL for
                    // that company, and an empty department or title becomes "".
                    boolean hasCompanyUrl = ChatHelper.hasCompanyUrl(orgs[i].getCompany());
                    String department = orgs[i].getDepartment();
                    String title = orgs[i].getTitle();

                    activity.addCompanyItem(activity.companyContainer, linearLayoutItem, orgs[i].getCompany(),
                            TextUtils.isEmpty(department) ? "" : department,
                            TextUtils.isEmpty(title) ? "" : title,
                            hasCompanyUrl ? activity.companyClickListener : null,
                            hasCompanyUrl ? activity.companyClickListener : null);
                }
            }
            activity.nameText.setText(contact.getName());
            ArrayList<String> emails = contact.getEmails();
            // The list is rebuilt on each bind, so addresses from an earlier contact do not carry
            // over.
            activity.emailList = new ArrayList<String>();
            for (String email : emails) {
                boolean isValidEmail = false;
                if(email != null && email.length() <= 64 && email.length() >= 5) {
                    Pattern emailPattern = Pattern.compile("^[A-Za-z0-9!#$%&'*+\\/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+\\/=?^_`{|}~-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})$",
                            Pattern.CASE_INSENSITIVE);
                    isValidEmail = emailPattern.matcher(email).matches();
                }
                if (isValidEmail) {
                    activity.emailList.add(email);
                }
            }
            ArrayList<ContactInfo.PhoneData> mobiles = contact.getMobiles();
            activity.mobileList = new ArrayList<String>();
            for (ContactInfo.PhoneData mobile : mobiles) {
                String number = mobile.data;
                // The test uses the number without its country code, but the full original number
                // is what gets stored.
                if (ChatMediaUtils.isMobileNumber(ChatMediaUtils.stripCountryCode(number))) {
                    activity.mobileList.add(number);
                }
            }
            // The chat button is hidden for the user's own profile; the scope check below can
            // still hide it for others.
            if (!TextUtils.equals(contact.getUserId(), activity.selfUserId)){
                activity.chatButton.setVisibility(View.VISIBLE);
            } else {
                activity.chatButton.setVisibility(View.GONE);
            }
            if (activity.contactInfo != null && !activity.contactInfo.canChatScope()) {
                activity.chatButton.setVisibility(View.GONE);
            }

            activity.refreshContactViews();

        } else {
            activity.industryLocationPanel.setVisibility(View.GONE);
        }

        // Only the value -1 starts an async query through ExchangeStatusCallback2; any other value
        // is shown directly.
        if (activity.exchangeStatus == -1) {
            if (!TextUtils.isEmpty(activity.userId)) {
                ChatHelper.queryExchangeStatus(activity, activity.userId, new ExchangeStatusCallback2(this));
            }
        } else {
            activity.showExchangeStatus(activity.exchangeStatus, true);
        }
        // Checked again after the exchange step, so within this method the chat scope rule decides
        // last whether the chat button shows.
        if (activity.contactInfo != null && !activity.contactInfo.canChatScope()) {
            activity.chatButton.setVisibility(View.GONE);
        }
    }

    @Override
    public InfoFlowViewHolderLoader. LoadResult fetch(Object key, boolean update) {
        // Returning null skips loading once the activity is finishing.
        if (activity.isFinishing()) {
            return null;
        }
        // The key is cast to String, so callers must key loads by user id strings or this throws
        // ClassCastException.
        return InfoFlowUtil.getUserInfoObjects(activity, (String) key, update, true);
    }

    @Override
    public String getCacheKey() {
        return ContactInfo.class.getName();
    }
}
