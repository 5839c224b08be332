package com.pelrofen.cardedit;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pelrofen.camcard.data.cardstyle.CardStyleData;
import com.pelrofen.camcard.data.cardstyle.CardStyleTemplateData;
import com.pelrofen.tianshu.TianShuAPI;

import java.util.List;

import logging.AppLog;

/**
 * Loads the horizontal style editor's data on a worker. Without a template id it is the whole
 * list: the server's copy, or the cached one when the server reports the cached request time as
 * current or cannot be reached; the handler then picks the selection (MSG_ECARD_IMG_FAIL). With a
 * template id only that template is fetched again and replaces its entry: after a background
 * upload (reloadTemplate) the pending background is selected (MSG_STYLE_DATA_NO_UPDATE), after a
 * switch change the current one is drawn again (MSG_ECARD_IMG_NO_UPDATE). MSG_CROP_IMAGE_FAIL when
 * nothing could be loaded.
 */
final class LoadCardStyleTask implements Runnable {
    private static final String TAG = "LoadCardStyleTask";

    final long timestamp;
    final CardStyleHorizontalEditFragment fragment;
    final String templateId;
    final String switchConfig;
    final boolean reloadTemplate;

    LoadCardStyleTask(long timestamp, CardStyleHorizontalEditFragment fragment, String templateId, String switchConfig, boolean reloadTemplate) {
        this.timestamp = timestamp;
        this.fragment = fragment;
        this.templateId = templateId;
        this.switchConfig = switchConfig;
        this.reloadTemplate = reloadTemplate;
    }

    @Override
    public void run() {
        CardStyleData loaded = null;
        try {
            String reply = TianShuAPI.getCardStyleEditData(timestamp, templateId, switchConfig);
            if (!TextUtils.isEmpty(reply)) {
                JSONObject json = JSON.parseObject(reply);
                JSONObject data = json.getJSONObject("data");
                loaded = (data != null ? data : json).toJavaObject(CardStyleData.class);
            }
        } catch (Exception e) {
            AppLog.e(TAG, e.toString());
        }
        if (TextUtils.isEmpty(templateId)) {
            boolean unchanged = loaded != null && timestamp > 0 && loaded.getRequest_time() == timestamp;
            if (loaded != null && !unchanged && loaded.getTemplate() != null && !loaded.getTemplate().isEmpty()) {
                fragment.cardStyleData = loaded;
                Context context = fragment.getContext();
                if (context != null) {
                    CardEditShareState.saveStyleData(context, fragment.cacheKey, loaded);
                }
            }
            if (fragment.cardStyleData != null && !fragment.cardStyleData.getTemplate().isEmpty()) {
                fragment.handler.sendEmptyMessage(CardStyleHorizontalEditFragment.MSG_ECARD_IMG_FAIL);
                return;
            }
        } else if (loaded != null && loaded.getTemplate() != null && fragment.cardStyleData != null) {
            List<CardStyleTemplateData> templates = fragment.cardStyleData.getTemplate();
            for (CardStyleTemplateData template : loaded.getTemplate()) {
                for (int i = 0; i < templates.size(); i++) {
                    if (templateId.equals(templates.get(i).getTemplate_id()) && templateId.equals(template.getTemplate_id())) {
                        templates.set(i, template);
                        fragment.handler.sendEmptyMessage(reloadTemplate
                                ? CardStyleHorizontalEditFragment.MSG_STYLE_DATA_NO_UPDATE
                                : CardStyleHorizontalEditFragment.MSG_ECARD_IMG_NO_UPDATE);
                        return;
                    }
                }
            }
        }
        fragment.handler.sendEmptyMessage(CardStyleHorizontalEditFragment.MSG_CROP_IMAGE_FAIL);
    }
}
