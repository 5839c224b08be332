/*
 * A settings row for one bound email or phone account. onBindView picks the title and summary from
 * whether the entry is the main account and from its type. For the main account it can show an
 * immediate-bind marker instead of the summary. A click either asks for confirmation and hands off
 * to AccountPreferenceClickListener, or opens the bind-info screen for a result. The context must
 * be an Activity, since results are started through it.
 */
package com.pelrofen.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.entity.AccountBindEntity;
import com.pelrofen.camcard.settings.AccountBindInfoAcitivty;

import java.util.ArrayList;

public class AccountPreference extends Preference {

    AccountBindEntity bindEntity;

    /**
     * Request codes used with startActivityForResult here and in AccountPreferenceClickListener: 1
     * for the bind-info screen, 2 for binding a new account.
     */
    public static int requestBindInfo = 1;
    public static int requestBindAccount = 2;
    Context context;

    private View itemView;// 整个item的view
    ArrayList<AccountBindEntity> bindList;

    private boolean immediateBindVisible = false;// 是否显示“立即绑定”

    public AccountPreference(Context context, AccountBindEntity accountBindEntity, ArrayList<AccountBindEntity> bindList,boolean showImmediateBind) {
        super(context);
        this.context = context;
        this.bindEntity = accountBindEntity;
        this.bindList = bindList;
        this.immediateBindVisible = showImmediateBind;
    }

    public AccountPreference(Context context, int position, ArrayList<AccountBindEntity> bindList) {
        super(context);
        this.context = context;
        // position must be a valid index into bindList, or get throws IndexOutOfBoundsException.
        // This constructor never shows the immediate-bind marker.
        this.bindEntity = bindList.get(position);
        this.bindList = bindList;
        immediateBindVisible = false;
    }

    @Override
    protected void onBindView(View view) {
        Util.d("testBind","onBindView is Main -->"+bindEntity.isMain);
        if (!bindEntity.isMain) {
            Util.d("testBind","onBindView is Main --> false");
            // Type 0 is treated as email and any other value as phone.
            if (bindEntity.type == 0) {
                setTitle(R.string.cc_633_secondary_email);
            } else {
                setTitle(R.string.cc_633_secondary_phone);
            }
            setSummary(bindEntity.data);
        } else {
            Util.d("testBind","onBindView is Main --> true");
            if (bindEntity.type == 0) {
                Util.d("testBind","onBindView setTitle --> TYPE_EMAIL");
                setTitle(R.string.c_title_bind_email);
            } else {
                Util.d("testBind","onBindView setTitle --> TYPE_MOBILE");
                setTitle(R.string.c_title_bind_mobile);
            }

            View immediateView = view.findViewById(R.id.immediate_bind);

            Util.d("testBind","onBindView mIsImmediateBindVisible -->"+immediateBindVisible);
            // When the marker is visible no summary is set here, so the row keeps whatever summary
            // it already had.
            if (immediateBindVisible) {
                Util.d("testBind","onBindView mIsImmediateBindVisible --> true");
                immediateView.setVisibility(View.VISIBLE);
            } else {
                Util.d("testBind","onBindView mIsImmediateBindVisible --> false");
                immediateView.setVisibility(View.GONE);
                setSummary(bindEntity.data);
            }
        }

        // Title and summary are set before the base binding so that it writes the new values into
        // the row's views.
        super.onBindView(view);
    }

    @Override
    protected void onClick() {
        // With the marker shown, a click asks for confirmation first. The negative button has no
        // listener and only closes the dialog.
        if (immediateBindVisible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.c_text_tips);
            builder.setMessage(R.string.cc_vip_2_5_bind_phone_message);
            builder.setPositiveButton(R.string.cc_vip_2_5_bind_confirm, new AccountPreferenceClickListener(AccountPreference.this))
                    .setNegativeButton(R.string.cc_vip_2_5_bind_cancel, null).create().show();
        } else {
            Intent intent = new Intent(context, AccountBindInfoAcitivty.class);
            intent.putExtra("intent_type", bindEntity.type);
            intent.putExtra("intent_DATA", bindEntity.data);
            intent.putExtra("intent_is_main", bindEntity.isMain);
            intent.putExtra("intent_bindList", bindList);
            ((Activity) context).startActivityForResult(intent, requestBindInfo);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The base view is built but discarded. The returned row is inflated from
        // setting_preference without attaching it; parent only supplies layout parameters.
        super.onCreateView(parent);
        itemView =((LayoutInflater) context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.setting_preference, parent, false);

        return itemView;
    }

}
