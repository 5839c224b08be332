/*
 * Picks the child edit page from the current style in CardEditShareState. Template type 1 gives
 * page type 1 and a horizontal child fragment, type 2 gives page type 0 and a vertical child, and
 * anything else gives page type 2 with no child. onCreateView packs these choices into Intent
 * extras and passes the Bundle to initPage, which stores it and commits the child into
 * fl_container. dispatchCallback then forwards a save request to that child, or reports success at
 * once for page type 2. onResume sets bit 4 in the host activity's editState.
 */
package com.pelrofen.cardedit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;
import com.pelrofen.logagent.LogAgent;

public class CardStyleEditFragment extends BaseCardStyleEditFragment
{
    private Bundle arguments;
    public CardStyleHorizontalEditFragment horizontalFragment;
    private int pageType = 2;
    private String templateId = "";
    public CardStyleVerticalEditFragment verticalFragment;

    /**
     * 功能: 处理页面切换
     */
    public final void initPage(Bundle bundle)
    {
        this.arguments = bundle;
        // getInt returns 0 when the key is missing, so a Bundle without EXTRA_PAGE_TYPE creates
        // the vertical child.
        this.pageType = bundle.getInt("EXTRA_PAGE_TYPE");
        this.templateId = this.arguments.getString("EXTRA_TEMPLATE_ID", "");
        try {
            if (this.pageType != 0) {
                if (this.pageType == 1) {
                    this.horizontalFragment = new CardStyleHorizontalEditFragment();
                    this.horizontalFragment.setArguments(this.arguments);
                    // The listener is handed over before the commit, so the child already has it
                    // when it starts.
                    this.horizontalFragment.listener = listener;
                    // replace drops any earlier child in fl_container. commit runs the change
                    // asynchronously.
                    getChildFragmentManager().beginTransaction().replace(R.id.fl_container, this.horizontalFragment).commit();
                }
            } else {
                this.verticalFragment = new CardStyleVerticalEditFragment();
                this.verticalFragment.setArguments(this.arguments);
                this.verticalFragment.listener = listener;
                getChildFragmentManager().beginTransaction().replace(R.id.fl_container, this.verticalFragment).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 功能: 获取pageType
     */
    public final int getPageType()
    {
        return pageType;
    }

    /**
     * 功能: 获取模板唯一id
     */
    public final String getTemplateId()
    {
        return templateId;
    }

    /**
     * 功能: 调用子Fragment的保存数据方法
     */
    final void dispatchCallback(ToggleListener toggleListener)
    {
        // Page type 2 has no child and reports true at once. Types 1 and 0 rely on initPage having
        // created the matching child, or the field used here is still null.
        if (this.pageType != 0) {
            if (this.pageType != 1) {
                toggleListener.onToggle(true);
                return;
            }
            this.horizontalFragment.saveStyle(toggleListener);
            return;
        }
        this.verticalFragment.saveStyle(toggleListener);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = layoutInflater.inflate(R.layout.fragment_card_style_edit, viewGroup, false);
        ((TextView)view.findViewById(R.id.tv_more_options)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                LogAgent.action("CCMyCardEditOS", "click_more_options", null);
                ((CardEditActivity)CardStyleEditFragment.this.getActivity()).openStyleList(true);
            }
        });
        Intent intent;
        FragmentActivity getActivity;
        getActivity = getActivity();
        String u = CardEditShareState.tag;
        intent = new Intent();

        try {
            CardStyleCurrentData currentData = CardEditShareState.CurrentStyleHolder.currentData;
            // Mapping from template type to page type: 1 gives 1 (horizontal, with the card id), 2
            // gives 0 (vertical), and any other value gives 2.
            if (currentData.getEcard_template_type() == 1) {
                intent.putExtra("MY_CARD_ID", Util.getMyCardId(getActivity, false));
                intent.putExtra("EXTRA_PAGE_TYPE", 1);
            } else if (currentData.getEcard_template_type() == 2) {
                intent.putExtra("EXTRA_PAGE_TYPE", 0);
            } else {
                intent.putExtra("EXTRA_PAGE_TYPE", 2);
            }
            if (!TextUtils.isEmpty(currentData.getTemplate_id())) {
                intent.putExtra("EXTRA_TEMPLATE_ID", currentData.getTemplate_id());
            }
            if (!TextUtils.isEmpty(currentData.getBg_id())) {
                intent.putExtra("EXTRA_BG_ID", currentData.getBg_id());
            }
        } catch (Exception e) {
            // On any failure, such as a null currentData, page type 2 is used, so no child is
            // shown.
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("c0"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            intent.putExtra("EXTRA_PAGE_TYPE", 2);
        }
        // getExtras is non-null here because EXTRA_PAGE_TYPE is always put before this call.
        initPage(intent.getExtras());
        return view;
    }

    /**
     * 功能: 在Activity的标志位中记录样式页(值4)
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        CardEditActivity activity = (CardEditActivity) getActivity();
        int flags = activity.editState;
        // Bit 4 is added only when it is clear, e.g. 3 becomes 7 while 7 stays 7. The zero check
        // is already covered by the bit test.
        if (flags == 0 || (flags & 4) != 4) {
            activity.editState = flags + 4;
        }
    }
}
