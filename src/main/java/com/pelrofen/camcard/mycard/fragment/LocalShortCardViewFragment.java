/*
 * Shows a card received as JSON in a read-only card view whose only action is a save button. The
 * nested Activity passes its intent extras as the fragment's arguments. onCreate parses
 * EXTRA_CARD_INFO into a CardInfoData, converts it with convertToCardData and takes the title from
 * the formatted name, and onActivityCreated then binds the converted data. The save click opens a
 * PreOperationDialogFragment set up to require only login, with a listener holding this fragment
 * and the parsed card. A JSON parse failure or a message id of -1 finishes the hosting activity.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardAuthInfo;
import com.pelrofen.camcard.cardinfo.fragments.AbsCardViewFragment;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.jcard.EmailData;
import com.pelrofen.jcard.EventData;
import com.pelrofen.jcard.OrganizationData;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.jcard.SnsData;
import com.pelrofen.jcard.WebSiteData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalShortCardViewFragment extends AbsCardViewFragment implements View.OnClickListener{
    /**
     * Built once in onCreate from cardInfo and stays null if parsing fails, in which case
     * onActivityCreated skips binding.
     */
    private CardAuthInfo cardData = null;
    private SharedCardInfo.CardInfoData cardInfo = null;
    /**
     * Starts at -1 and is read from the arguments in onCreate; if it is still -1 afterwards, the
     * activity is finished.
     */
    long msgDbId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments there is no card to show, so the host is closed and parsing is
        // skipped.
        if (args == null) {
            getActivity().finish();
            return;
        }
        Util.debug("LocalShortCardViewFragment","onCreate");
        String jsonStr = args.getString("EXTRA_CARD_INFO");
        msgDbId = args.getLong("EXTRA_MSG_DB_ID");
        try {
            // Malformed JSON throws JSONException, which leaves cardData null so the check below
            // closes the activity.
            cardInfo = new SharedCardInfo.CardInfoData(new JSONObject(jsonStr));
            cardData = convertToCardData(cardInfo);
            if (cardInfo.getName() != null) {
                title = cardInfo.getName().getForamtedName();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (cardData == null || msgDbId == -1) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null check is still needed because calling finish() in onCreate does not stop the
        // fragment lifecycle at once.
        if (cardData != null) {
            bindCardData(cardData);
        } else {
            Util.debug("LocalShortCardViewFragment","mCardData is null");
        }
    }

    @Override
    protected final void setupActionButtons(View rootView) {
        final View bottomPanel = rootView.findViewById(R.id.panel_btn);
        bottomPanel.setVisibility(View.VISIBLE);
        View actionButton = rootView.findViewById(R.id.btn_accept);
        actionButton.setVisibility(View.GONE);
        actionButton = rootView.findViewById(R.id.btn_exchange);
        actionButton.setVisibility(View.GONE);
        final Button butSave = (Button) rootView.findViewById(R.id.btn_send_msg);
        butSave.setText(R.string.cc_62_save_card);
        butSave.setVisibility(View.VISIBLE);
        butSave.setOnClickListener(this);
    }

    @Override
    protected final boolean isMyCard() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three button ids take the same path, though setupActionButtons only shows and
        // listens on btn_send_msg.
        if (id == R.id.btn_send_msg || id == R.id.btn_accept || id == R.id.btn_exchange) {
            Util.debug("LocalShortCardViewFragment","id = " + id);
            SharedCardInfo.CardInfoData ci = cardInfo;
            PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(new CustomPreOperationListener(this, ci));
            fragment.setImActionId(3);
            fragment.setFromType(9);
            Bundle args = new Bundle();
            // This bundle is the dialog's whole argument set; together with
            // setOnlyNeedLogin(true), it marks the dialog as login only.
            args.putBoolean("EXTRA_ACTION_ONLY_LOGIN", true);
            fragment.setArguments(args);
            fragment.setAutoLoadMyCard(false);
            fragment.setOnlyNeedLogin(true);
            // When show throws, for example because the fragment manager's state has already been
            // saved, the trace is printed and no dialog appears.
            try {
                fragment.show(getFragmentManager(), "LocalShortCardViewFragment_preoperation");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Builds the card view data from the shared card info.
    private static CardAuthInfo convertToCardData(SharedCardInfo.CardInfoData jcard) {
        // Each list field is copied element by element into a new ArrayList before it is set, and
        // fields that come back null are left unset on the new CardAuthInfo.
        CardAuthInfo cardData = new CardAuthInfo(null);
        if (jcard.getName() != null) {
            cardData.setName(jcard.getName().getForamtedName());
        }

        if (jcard.getAddress() != null) {
            ArrayList<PostalData> addrs = new ArrayList<PostalData>();
            for (PostalData addr : jcard.getAddress()) {
                addrs.add(addr);
            }
            cardData.setAddresses(addrs);
            addrs.clear();
        }

        if (jcard.getBirthday() != null) {
            // Only the first birthday entry is used.
            cardData.setBirthday(jcard.getBirthday()[0].getValue());
        }

        if (jcard.getEmails() != null) {
            ArrayList<EmailData> emails = new ArrayList<EmailData>();
            for (EmailData email : jcard.getEmails()) {
                emails.add(email);
            }
            cardData.setEmails(emails);
            emails.clear();
        }

        if (jcard.getEvents() != null) {
            ArrayList<EventData> event = new ArrayList<EventData>();
            for (EventData data : jcard.getEvents()) {
                event.add(data);
            }
            jcard.getCompanies();
            cardData.setEvents(event);
            event.clear();
        }

        if (jcard.getWebSites() != null) {
            for (WebSiteData website : jcard.getWebSites()) {
                // Each website becomes a link of type 5, with the custom label passed as both the
                // third and fifth arguments and the last flag set to true.
                cardData.addLink(website.getValue(), 5,
                        website.getCustomLabel(), website.getSubType(), website.getCustomLabel(), true);
            }
        }

        if (jcard.getSns() != null) {
            for (SnsData sns : jcard.getSns()) {
                // Maps the subtype to the addSns type as 3→3, 23→1, 15→4, 1→6 and 2→7, with any
                // other subtype going to 0; for example, an entry with subtype 23 is added with
                // type 1.
                int subtype = sns.getSubType();
                if (subtype == 3) {
                    cardData.addSns(sns.getValue(), 3, sns.getCustomLabel());
                } else if (subtype == 23) {
                    cardData.addSns(sns.getValue(), 1, sns.getCustomLabel());
                } else if (subtype == 15) {
                    cardData.addSns(sns.getValue(), 4, sns.getCustomLabel());
                } else if (subtype == 1) {
                    cardData.addSns(sns.getValue(), 6, sns.getCustomLabel());
                } else if (subtype == 2) {
                    cardData.addSns(sns.getValue(), 7, sns.getCustomLabel());
                } else {
                    cardData.addSns(sns.getValue(), 0, sns.getCustomLabel());
                }
            }
        }

        if (jcard.getCompanies() != null) {
            for (OrganizationData org : jcard.getCompanies()) {
                // Only company, department and title are taken; the remaining arguments are passed
                // as null, -1 or -1L.
                cardData.addOrganization(null, null, org.getCompany(), org.getDepartment(),
                        org.getTitle(), null, -1, null, null, -1L);
            }
        }

        if (jcard.getPhones() != null) {
            ArrayList<PhoneData> phones = new ArrayList<PhoneData>();
            for (PhoneData phone : jcard.getPhones()) {
                phones.add(phone);
            }
            cardData.setPhones(phones);
            phones.clear();
        }
        return cardData;
    }

    /**
     * Hosts the fragment and forwards its intent extras unchanged, so the starting intent must
     * carry EXTRA_CARD_INFO and EXTRA_MSG_DB_ID.
     */
    public static class Activity extends AppCompatActivity {

        private LocalShortCardViewFragment fragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cardinfo2);
            Intent intent = getIntent();
            fragment = new LocalShortCardViewFragment();
            fragment.setArguments(intent.getExtras());
            // Each onCreate replaces the content of activity_cardinfo_layout with a new fragment
            // tagged mycardViewFragment.
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_cardinfo_layout, fragment, "mycardViewFragment").commit();
        }
    }
}
