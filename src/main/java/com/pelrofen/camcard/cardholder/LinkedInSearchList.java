/*
 * Shows people found by a name search and lets the user act on one of them. onCreate reads the
 * name, company, postcode and card contact id from intent extras, runs the helper's search on the
 * calling thread and fills the list, or closes with a toast when nothing comes back. The send
 * button messages the chosen profile, and the save button writes the result's company and full
 * name as two data rows of the card's contact through the content resolver. A search that throws
 * clears the stored auth values.
 */
package com.pelrofen.camcard.cardholder;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import log.Logger;
import com.pelrofen.log.LoggerFactory;
import com.pelrofen.camcard.LayoutIds;
import com.pelrofen.camcard.StringIds;
import com.pelrofen.camcard.ViewIds;
import com.pelrofen.camcard.provider.ProviderSyncHelper;

import java.util.List;

public class LinkedInSearchList extends Activity implements View.OnClickListener {

    Logger logger = LoggerFactory.getLogger(LinkedInSearchList.class
            .getSimpleName());
    ListView resultList;
    private List<LinkedInSearchResult> results;
    private ArrayAdapter<LinkedInSearchResult> adapter;
    /**
     * Index into results of the chosen row; -1 means nothing is chosen, and both action buttons
     * only show a toast until it changes.
     */
    int selectedIndex = -1;

    private LinkedInSearchHelper helper = new LinkedInSearchHelper();
    /**
     * Id of the card contact the data rows are attached to; -1, which is also the value when the
     * intent lacks the extra, blocks saving.
     */
    private long cardContactId = -1;

    private void showToast(String msg) {
        Toast.makeText(LinkedInSearchList.this, msg, Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.btn_send_message) {
            if (selectedIndex == -1) {
                showToast(getString(StringIds.linkedin_select_first));
            } else {
                LinkedInSearchResult result = results.get(selectedIndex);
                // The toast only reports the boolean returned by the helper; the subject and body
                // come from string resources.
                boolean ret = helper.sendMessage(result.profileUrl,
                        getString(StringIds.linkedin_message_subject),
                        getString(StringIds.linkedin_message_body));
                if (ret) {
                    showToast(getString(StringIds.linkedin_message_sent));
                } else {
                    showToast(getString(StringIds.linkedin_message_failed));
                }
            }
        } else if (id == ViewIds.btn_save_to_card) {
            if (selectedIndex == -1) {
                showToast(getString(StringIds.linkedin_select_first));
            } else {
                try {
                    // get throws IndexOutOfBoundsException when selectedIndex is past the end of
                    // results, which the catch below turns into the save-failed toast.
                    LinkedInSearchResult result = results
                            .get(selectedIndex);
                    if (cardContactId != -1) {
                        // Two rows are inserted for the same contact, company (mimetype 4, data6)
                        // and then name (mimetype 9, data1). The values are cleared between them
                        // so data6 is not carried into the name row.
                        ContentValues values = new ContentValues();

                        // save company
                        values.put("contact_id", cardContactId);// contact this data belongs to
                        // type
                        values.put("content_mimetype", 4);
                        values.put("data6", result.company);
                        getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

                        // save name
                        values.clear();
                        values.put("contact_id", cardContactId);// contact this data belongs to
                        // type
                        values.put("content_mimetype", 9);
                        // Example: firstName Ann and lastName Lee give data1 "Ann Lee"; a null
                        // part is concatenated as the text null.
                        values.put("data1", result.firstName + " "
                                + result.lastName);
                        getContentResolver().insert(ProviderSyncHelper.ContactsDataColumns.CONTENT_URI, values);

                        showToast(getString(StringIds.linkedin_save_succeeded));
                    } else {
                        showToast(getString(StringIds.linkedin_save_failed));
                    }

                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    showToast(getString(StringIds.linkedin_save_failed));
                }
            }
        } else if (id == ViewIds.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.linkedin_search_list);
        resultList = (ListView) findViewById(ViewIds.search_result_list);
        View btn1 = findViewById(ViewIds.btn_send_message);
        btn1.setOnClickListener(this);
        View btn2 = findViewById(ViewIds.btn_save_to_card);
        btn2.setOnClickListener(this);
        View btn3 = findViewById(ViewIds.btn_back);
        btn3.setOnClickListener(this);

        Intent intent = getIntent();

        String firstName = intent.getStringExtra("LinkedInSearchList.firstname");
        String lastName = intent.getStringExtra("LinkedInSearchList.lastname");
        String companyName = intent.getStringExtra("LinkedInSearchList.company");
        String postcode = intent.getStringExtra("LinkedInSearchList.postcode");
        cardContactId = intent.getLongExtra("LinkedInSearchList.cardContactId", -1L);

        // Missing extras become empty strings, so the log line and the search never see null.
        if (firstName == null)
            firstName = "";
        if (lastName == null)
            lastName = "";
        if (companyName == null)
            companyName = "";
        if (postcode == null)
            postcode = "";

        logger.debug("firstName=" + firstName + " lastName=" + lastName
                + " companyName=" + companyName + " postcode=" + postcode);

        try {
            // Only first and last name are searched; the other four arguments are empty, so
            // company and postcode only reach the log.
            results = helper.search(firstName, lastName, "", "", "", "");
            // A null or empty list closes the screen after the toast, which still appears because
            // toasts outlive the activity that shows them.
            if (results == null || results.size() <= 0) {
                showToast(getString(StringIds.linkedin_no_result));
                finish();
            } else {
                // Results stay in the results field so the buttons can look up the chosen row by
                // index.
                adapter = new LinkedInResultAdapter(this, this, LayoutIds.linkedin_search_item,
                        results);
                resultList.setAdapter(adapter);
                resultList
                        .setOnItemClickListener(new LinkedInResultClickListener(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(StringIds.linkedin_search_failed));
            // Any search exception wipes the stored security code and both auth values; putString
            // with null removes a key, and each commit writes synchronously, so the next search
            // starts without them.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            prefs.edit()
                    .putString("setting_linkedin_security_code", null)
                    .commit();
            prefs.edit()
                    .putString("authToken", null).commit();
            prefs.edit()
                    .putString("authSecret", null)
                    .commit();
        }
    }
}
