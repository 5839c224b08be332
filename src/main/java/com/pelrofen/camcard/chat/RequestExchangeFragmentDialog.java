/*
 * Shows a dialog that asks the user to confirm a card-exchange request, with an editable message.
 * Static factories pack the target's details into an arguments Bundle. onCreateDialog reads them
 * back in one of three branches chosen by EXTRA_SOURCE_TYPE: 1 is group-member JSON, 4 is lists of
 * emails and phones, and anything else is single values plus optional connection JSON.
 * show(FragmentManager, String) then stacks a pre-operation dialog targeted at this fragment,
 * whose result arrives in onActivityResult. When the show flag is false, onResume sends the
 * default message at once and dismisses.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.chat.image.ChatHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.data.ChatCallbackHolder;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.connection.BaseContactItem;
import com.pelrofen.tianshu.imhttp.group.GMember;
import com.pelrofen.tianshu.infoflow.ContactInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestExchangeFragmentDialog extends DialogFragment {
    /**
     * Selects the branch in onCreateDialog. Zero, the Bundle default, falls through to the
     * single-value branch.
     */
    int sourceType = 0;
    private GMember member = null;
    private String sourceData = null;


    String userId = null;
    String cardSyncId = null;
    String name = null;
    long contactId = -1l;
    String vcfContent = null;
    String frontImage = null;
    BaseContactItem connectionItem = null;
    /**
     * Stays true unless the arguments carry EXTRA_SHOW_DIALOG false. When it is false, onResume
     * sends without waiting for the buttons.
     */
    private Boolean showDialog = true;
    ContactInfo contactInfo = null;

    String uid = null;
    String phone = null;
    String email = null;

    int fromType = 0;
    String companyId = null;
    ArrayList<String> emails = null;
    ArrayList<String> phones = null;


    private boolean sendCard = false;
    ExchangeListener listener = null;
    /**
     * Kept by show(FragmentManager, String) so that onActivityResult can show the dialog again
     * with the same manager and tag.
     */
    private FragmentManager fragmentManager = null;
    private String tag = null;

    public RequestExchangeFragmentDialog() {
        super();
    }

    public final void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a one-button alert with no click handler, so the button only closes it.
     */
    private static void showAlert(Context context, int titleResId, int msgResId, int buttonId) {
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(msgResId)
                .setPositiveButton(buttonId, null)
                .create()
                .show();
    }

    /**
     * Goes through createWithFlags to createFull with bRepeat false. EXTRA_SHOW_DIALOG is
     * therefore false, and onResume sends the default message without user input.
     */
    public static RequestExchangeFragmentDialog createForContact(String value, String phone,
                                                                 String email, String userId, String cardSyncId, String name, String icon, long contactId, int fromType) {
        RequestExchangeFragmentDialog requestExchangeFragmentDialog = RequestExchangeFragmentDialog.createWithFlags(value, phone, email, userId, cardSyncId, name, icon, contactId, false, null, fromType);
        return requestExchangeFragmentDialog;
    }

    public static RequestExchangeFragmentDialog createForContactWithItem(String value, String phone, String email, String userId,
                                                                         String cardSyncId, String name, String icon, long contactId, String connectionItem, int fromType) {
        RequestExchangeFragmentDialog dialog = RequestExchangeFragmentDialog.createWithFlags(value, phone, email, userId, cardSyncId, name, icon, contactId, false, connectionItem, fromType);
        return dialog;
    }

    private static RequestExchangeFragmentDialog createWithFlags(String value, String phone, String email, String userId,
                                                             String cardSyncId, String name, String icon, long contactId, boolean sendCard, String connectionItem, int fromType) {
        // Passes a null company id and bRepeat false. bRepeat is the value stored as the
        // show-dialog flag.
        return RequestExchangeFragmentDialog.createFull(value, phone, email, userId, cardSyncId, name, icon, contactId, sendCard, connectionItem, false, fromType, null);

    }

    /**
     * Always stores source type 1 and show-dialog false. onCreateDialog parses the data as GMember
     * JSON, and onResume sends immediately.
     */
    public static RequestExchangeFragmentDialog createFromSource(int sourceType, String sourceData, String icon, boolean bRepeat) {
        RequestExchangeFragmentDialog dialog = new RequestExchangeFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_SOURCE_TYPE", 1);
        args.putString("EXTRA_SOURCE_DATA", sourceData);
        args.putString("EXTRA_ICON", icon);
        args.putBoolean("EXTRA_SHOW_DIALOG", false);
        dialog.setArguments(args);
        return dialog;

    }

    /**
     * bRepeat becomes EXTRA_SHOW_DIALOG. Phone and email go in as single strings under the same
     * keys that createForCards fills with lists.
     */
    public static RequestExchangeFragmentDialog createFull(String value, String phone, String email, String userId, String cardSyncId,
                                                           String name, String icon, long contactId, boolean sendCard, String connectionItem, boolean bRepeat, int fromType, String companyId) {
        RequestExchangeFragmentDialog dialog = new RequestExchangeFragmentDialog();
        Bundle args = new Bundle();
        args.putString("EXTRA_VALUE_USER_ID", value);
        args.putString("EXTRA_VALUE_PHONE", phone);
        args.putString("EXTRA_VALUE_EMAIL", email);
        args.putString("EXTRA_USER_ID", userId);
        args.putString("EXTRA_CARD_SYNC_ID", cardSyncId);

        args.putString("EXTRA_NAME", name);
        args.putString("EXTRA_ICON", icon);

        args.putLong("contact_id", contactId);
        args.putBoolean("EXTRA_SEND_CARD", sendCard);
        args.putString("EXTRA_CONNECTION_ITEM", connectionItem);
        args.putBoolean("EXTRA_SHOW_DIALOG", bRepeat);
        args.putInt("EXTRA_FROM_TYPE", fromType);
        args.putString("EXTRA_COMPANY_ID", companyId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Type 4 never sets EXTRA_SHOW_DIALOG, and its branch never reads it, so showDialog stays true
     * and the user must press a button.
     */
    public static RequestExchangeFragmentDialog createForCards(String name, ArrayList<String> email, ArrayList<String> phone, String cardSyncId, int fromType,
                                                               boolean sendCard) {
        RequestExchangeFragmentDialog dialog = new RequestExchangeFragmentDialog();
        Bundle args = new Bundle();
        args.putInt("EXTRA_SOURCE_TYPE", 4);
        args.putString("EXTRA_NAME", name);

        args.putStringArrayList("EXTRA_VALUE_PHONE", phone);
        args.putStringArrayList("EXTRA_VALUE_EMAIL", email);

        args.putString("EXTRA_CARD_SYNC_ID", cardSyncId);
        args.putInt("EXTRA_FROM_TYPE", fromType);
        args.putBoolean("EXTRA_SEND_CARD", sendCard);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getActivity();

        contactInfo = ChatHelper.getMyContactInfo();
        Bundle args = getArguments();
        sourceType = args.getInt("EXTRA_SOURCE_TYPE", 0);

        if (sourceType == 1) {
            try {
                sourceData = args.getString("EXTRA_SOURCE_DATA");
                // If parsing throws here, the rest of the block is skipped. member and name stay
                // null, showDialog stays true, and the title falls back to an empty name.
                member = new GMember(new JSONObject(sourceData));

                args.getString("EXTRA_ICON");
                showDialog = args.getBoolean("EXTRA_SHOW_DIALOG", true);
                uid = member.uid;
                email = member.email;
                phone = member.mobile;
                name = member.name;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (sourceType == 4) {

            name = args.getString("EXTRA_NAME");
            emails = args.getStringArrayList("EXTRA_VALUE_EMAIL");
            phones = args.getStringArrayList("EXTRA_VALUE_PHONE");
            cardSyncId = args.getString("EXTRA_CARD_SYNC_ID");
            fromType = args.getInt("EXTRA_FROM_TYPE", 0);
            sendCard = args.getBoolean("EXTRA_SEND_CARD", false);

        } else {
            uid = args.getString("EXTRA_VALUE_USER_ID");
            phone = args.getString("EXTRA_VALUE_PHONE");
            email = args.getString("EXTRA_VALUE_EMAIL");
            userId = args.getString("EXTRA_USER_ID");
            cardSyncId = args.getString("EXTRA_CARD_SYNC_ID");
            name = args.getString("EXTRA_NAME");
            args.getString("EXTRA_ICON");
            contactId = args.getLong("contact_id", -1l);
            vcfContent = args.getString("EXTRA_VCF_CONTENT");
            frontImage = args.getString("EXTRA_FRONT_IMAGE");
            sendCard = args.getBoolean("EXTRA_SEND_CARD", false);
            showDialog = args.getBoolean("EXTRA_SHOW_DIALOG", true);
            fromType = args.getInt("EXTRA_FROM_TYPE", 0);
            String connectionItemJson = args.getString("EXTRA_CONNECTION_ITEM");

            companyId = args.getString("EXTRA_COMPANY_ID");
            VCardTextUtil.logDebug("RequestExchangeFragmentDialog", "mCompanyId="+companyId);

            // A parse failure is swallowed and connectionItem stays null. The name fallback below
            // runs only after a successful parse.
            if (!TextUtils.isEmpty(connectionItemJson)) {
                try {
                    connectionItem = new BaseContactItem(new JSONObject(connectionItemJson));
                    VCardTextUtil.logInfo("RequestExchangeFragmentDialog", "mConnectionItem="+connectionItemJson);

                    if (TextUtils.isEmpty(name)) { // 没有名字时，使用连接中的名字
                        name = connectionItem.name;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            VCardTextUtil.logInfo("RequestExchangeFragmentDialog", "xxx mConnectionItem="+connectionItem);

        }
        // onResume acts on the EXTRA_SHOW_DIALOG value read above.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.exchange_write_back, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.edt_exchagne_write_back);
        // Replaces a null name with "" so the title format does not print "null".
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        String message = ChatHelper.getDefaultExchangeMessage(getActivity());
        editText.setText(message);
        // Puts the cursor after the default text. For a 12-character message, the selection is 12.
        editText.setSelection(editText.length());
        editText.requestFocus();
        String title = getString(R.string.c_im_chat_exchange_card_dialog_title, name);
        // Both listeners get this fragment and the edit text. Send also gets the original default
        // message, so it can be compared with what the user typed.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title)
                .setPositiveButton(R.string.send_btn, new SendCardClickListener(this, editText, message))
                .setNegativeButton(R.string.cancle_button, new CancelClickListener(this, editText)).create();
        // Sending a card replaces the title with the send-card text.
        if (sendCard) {
            alertDialog.setTitle(R.string.c_im_btn_send_card);
        }
        // Insets the custom view by dialog_margin on the left and right only, with zero at the top
        // and bottom.
        alertDialog.setView(dialogView, getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0,
                getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);

        return alertDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The sender only gets uid, phone and email, which stay null in the
        // type 4 branch.
        if (!showDialog) {
            String message = ChatHelper.getDefaultExchangeMessage(getActivity());

            ExchangeSender sender = new ExchangeSender(this, getActivity(), message, uid, phone, email);
            sender.send();
            // Closes the dialog built in onCreateDialog right after sending, so the user never
            // interacts with it.
            getDialog().dismiss();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK dismisses a visible dialog, whatever the request code.
        // RESULT_OK is acted on only for code 100, the code set in show.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                com.baidu.location.f.a.b.a(getActivity(), "RequestExchagneFragmentDialog", "show_exchange_dialog", "", 0L, 5804);
                if (isHidden()) {
                    // Calls super.show rather than this.show, because the override would stack
                    // another pre-operation dialog and loop.
                    super.show(fragmentManager, tag);
                }
            }
        } else {
            if (!isHidden()) {
                this.dismiss();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The dialog is shown before the pre-operation step, and the manager and tag are stored
        // afterwards for the re-show in onActivityResult.
        super.show(manager, tag);
        LogAgent2.logAction(5804);

        fragmentManager = manager;
        this.tag = tag;

        // Reuses a pre-operation dialog already attached under this tag, so repeated calls do not
        // create duplicates. Otherwise a new one comes from the registered callbacks.
        DialogFragment preOpFragmentDialog = (DialogFragment) fragmentManager.findFragmentByTag("RequestExchangeFragmentDialog_PreOperationDialogFragment");
        if (preOpFragmentDialog == null) {
            preOpFragmentDialog = (DialogFragment) ChatCallbackHolder.getInstance().getCallbacks().createFragment(1, 3);
        }
        // Targeting this fragment with request code 100 routes the pre-operation result into
        // onActivityResult.
        preOpFragmentDialog.setTargetFragment(this, 100);
        preOpFragmentDialog.show(fragmentManager, "RequestExchangeFragmentDialog_PreOperationDialogFragment");
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }
}
