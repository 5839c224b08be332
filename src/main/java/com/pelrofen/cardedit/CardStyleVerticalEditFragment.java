package com.pelrofen.cardedit;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.pelrofen.advancedaccount.VipAccountManager;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.data.cardstyle.CardStyleCommitBean;
import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.camcard.data.cardstyle.CardStyleUploadBean;
import com.pelrofen.camcard.data.cardstyle.CardStyleUploadContentBean;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.webview.WebViewActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import executor.MessageCenter;
import logging.AppLog;

/**
 * Edits the own card's vertical style (card_style 2): shows the template chosen in the style list
 * (EXTRA_TEMPLATE_ID with its background EXTRA_BG_ID) and saves it as the card's style. The save's
 * outcome is told through SaveResultToastTask.
 */
public class CardStyleVerticalEditFragment extends BaseCardStyleEditFragment {
    private static final String TAG = "CardStyleVerticalEditFragment";

    /** Told when a save has finished, before its result is shown. */
    public interface SaveCallback {
        void onSaveFinished();
    }

    SaveCallback saveCallback;
    private String templateId;
    private String bgId;
    /** The chosen template as the style list offers it; null until the list is loaded. */
    private CardStyleListBean.Template template;
    private ImageView styleImageView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        templateId = args != null ? args.getString("EXTRA_TEMPLATE_ID", "") : "";
        bgId = args != null ? args.getString("EXTRA_BG_ID", "") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_style_vertical_edit, container, false);
        styleImageView = view.findViewById(R.id.iv_style_edit);
        loadTemplate();
        return view;
    }

    /** Finds the chosen template in the offered list and shows its picture. */
    private void loadTemplate() {
        MessageCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CardStyleListBean list = JSON.parseObject(TianShuAPI.getCardStyleTemplates(), CardStyleListBean.class);
                    if (list == null || list.templates == null) {
                        return;
                    }
                    for (CardStyleListBean.Template t : list.templates) {
                        if (t != null && TextUtils.equals(t.template_id, templateId)) {
                            template = t;
                            break;
                        }
                    }
                    final Activity activity = getActivity();
                    if (template != null && !Util.isActivityFinished(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded() && !TextUtils.isEmpty(template.image_url)) {
                                    Glide.with(CardStyleVerticalEditFragment.this).load(template.image_url).into(styleImageView);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    AppLog.e(TAG, e.toString());
                }
            }
        });
    }

    /** Which template and background the card shows, for the editor's save log. */
    public final String getDisplayInfo() {
        if (TextUtils.isEmpty(templateId)) {
            return null;
        }
        Map<String, String> info = new LinkedHashMap<>();
        info.put("template_id", templateId);
        info.put("bg_id", bgId);
        return JSON.toJSONString(info);
    }

    /**
     * Saves the chosen template as the card's style; a premium template needs a premium member
     * (others are shown the premium page).
     * The callback gets true once the server took it.
     */
    final void saveStyle(final ToggleListener callback) {
        final Activity activity = getActivity();
        if (template != null && template.isVipOnly() && !VipAccountManager.getInstance(activity).isVip()) {
            WebViewActivity.start(activity, AppUrls.getUpgradeVipUrl(activity, ""));
            callback.onToggle(false);
            return;
        }
        final CardStyleUploadBean bean = new CardStyleUploadBean();
        bean.setType(2);
        if (TextUtils.isEmpty(Util.getEcardId(activity))) {
            bean.setIs_add_profile(1);
        } else {
            bean.setIs_add_profile(0);
            bean.setEcard_id(Util.getEcardId(activity));
        }
        CardStyleUploadContentBean content = new CardStyleUploadContentBean();
        content.setTemplate_id(templateId);
        content.setBg_key(bgId);
        content.setCard_style(2);
        bean.setContent(content);
        MessageCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CardStyleCommitBean reply = TianShuAPI.commitCardStyle(JSON.toJSONString(bean));
                int code = reply == null ? 3 : (reply.ret != 0 ? 2 : 0);
                callback.onToggle(code == 0);
                if (!Util.isActivityFinished(activity)) {
                    activity.runOnUiThread(new SaveResultToastTask(CardStyleVerticalEditFragment.this, code));
                }
            }
        });
    }
}
