/*
 * Lets the user style their card either as a captured photo of the card (style_type "1") or as an
 * e-card (style_type "2"). The e-card is rendered in a WebView from the chosen template's HTML and
 * background, and the result is saved to the server. Style data is first read from the cache and
 * then refreshed by LoadCardStyleTask on the MessageCenter executor. Background work reports back
 * through message codes, and the handler turns those into adapter, selection and WebView updates
 * on the main thread. selectedTemplate and selectedBg index into cardStyleData's template list and
 * into the chosen template's background list, and the is_user_chosen flags in the data are kept in
 * step with them. Custom backgrounds pass from the picker or camera, through a UCrop crop and
 * UploadCustomBgTask, to commitStyle type 3, while saving uses commitStyle type 2.
 */
package com.pelrofen.cardedit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.camcard.CaptureImageActivity;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.ImageProcessFragment;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.ViewImageActivity;
import com.pelrofen.camcard.main.AppUrls;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.chooseimage.ChooseImageActivity;
import com.pelrofen.camcard.data.cardstyle.CardStyleCommitBean;
import com.pelrofen.camcard.data.cardstyle.CardStyleData;
import com.pelrofen.camcard.data.cardstyle.CardStyleUploadBean;
import com.pelrofen.camcard.data.cardstyle.CardStyleUploadContentBean;
import com.pelrofen.cardedit.view.CardStyleSwitchView;
import com.pelrofen.logagent.JsonBuilder;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.view.HorizontalSpaceDecoration;
import com.yalantis.ucrop.UCrop;

import app.util2.CommonUtils;
import contacts.PhoneDataMerger;
import ui.progress.ProgressDialog2;
import executor.MessageCenter;
import logging.AppLog;
import mycard.MyCardInfo;
import display.DisplayUtil;
import callback.StyleSelectListener;
import callback.SwitchListener;
import task.UpdateCardImageTask;
import com.pelrofen.util.glide.RotateTransformation;
import com.pelrofen.advancedaccount.VipAccountManager;

import java.io.File;
import java.util.Iterator;
import java.util.Map.Entry;

public class CardStyleHorizontalEditFragment extends BaseCardStyleEditFragment implements View.OnClickListener {
    private static final String TAG = "CardStyleEditActivity";
    /**
     * Request codes for startActivityForResult and UCrop; onActivityResult dispatches on these
     * values, so each must stay distinct from the others.
     */
    private static final int REQ_CROP_IMAGE = 69;
    private static final int REQ_USE_MY_CARD_PHOTO = 201;
    private static final int REQ_RECOGNITION_CROP = 203;
    private static final int REQ_RECOGNITION_CROP_RESULT = 204;
    private static final int REQ_SWITCH_CONFIG = 205;
    private static final int REQ_MATERIAL_PHOTO = 206;
    private static final int REQ_CAMERA = 207;
    /**
     * Message codes consumed by handler; the ones without private are also reachable from other
     * classes in this package.
     */
    static final int MSG_ECARD_IMG_FAIL = 1;
    private static final int MSG_ECARD_IMG_SUCCESS = 2;
    static final int MSG_CROP_IMAGE = 3;
    static final int MSG_CROP_IMAGE_FAIL = 4;
    static final int MSG_ECARD_IMG_NO_UPDATE = 5;
    private static final int MSG_STYLE_NO_UPDATE = 6;
    private static final int MSG_STYLE_SAVE_SUCCESS = 7;
    private static final int MSG_BG_UPDATE = 8;
    private static final int MSG_BG_NO_UPDATE = 9;
    static final int MSG_STYLE_DATA_NO_UPDATE = 10;
    private ImageView styleImageView;
    private WebView styleWebView;
    private TextView cardImageButton;
    private TextView informationTextView;
    private LinearLayout switchContainer;
    private LinearLayout informationDisplayLayout;
    private RecyclerView formatRecycler;
    private RecyclerView bgRecycler;
    private CardStyleAdapter formatAdapter;
    private CardStyleAdapter bgAdapter;
    /**
     * Progress dialog shown before each background task; handleMessage dismisses it for every
     * message it processes.
     */
    private ProgressDialog2 imageLoader;
    /**
     * Key for the cached style data, built in onCreate as user id, "_", ecard id; for example user
     * "u1" and ecard "e9" give "u1_e9".
     */
    String cacheKey;

    /**
     * Background position the user tapped to set a custom image, kept across the picker, crop and
     * upload so the commit result can fill in its URL and select it.
     */
    private int pendingBgIndex = -1;

    CardStyleData cardStyleData;
    /**
     * Index into cardStyleData.getTemplate(); -1 means no template, which is the state
     * useCardImage leaves behind in card-image mode.
     */
    int selectedTemplate = -1;
    int selectedBg = -1;

    /**
     * Result of PhoneDataMerger.queryCardInfo for myCardId; saveStyle closes the activity instead
     * of saving when this is null.
     */
    private MyCardInfo cardInfo;

    // for crop origin image
    private File imageFile;
    /**
     * Template and background indices flagged is_default "1", recomputed by initSelection and used
     * when nothing is flagged as user-chosen.
     */
    private int defaultTemplate = -1;
    private int defaultBg = -1;
    /**
     * Read from the MY_CARD_ID argument in onCreate, -1 when the argument is absent.
     */
    protected long myCardId = -1;

    public static final int NO_VALUE = 0;

    /**
     * The two choices offered when a custom background is tapped; BgOptionClickListener acts on
     * the picked item.
     */
    private String[] bgDialogItems = null;

    // 消息处理
    Handler handler = new Handler() {
        // Runs on the main thread for results posted by background tasks and commitStyle; nothing
        // happens once the activity is finished, because views and the dialog would no longer be
        // usable.
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (!Util.isActivityFinished(getActivity())) {
                imageLoader.dismiss();
                AppLog.i(TAG, "handle message:" + msg.what);
                switch (msg.what) {
                    case MSG_ECARD_IMG_FAIL:
                        // On failure the selection is re-derived from the is_user_chosen flags for
                        // the current template, and then the views and the style mode are
                        // restored.
                        initSelection(CardStyleHorizontalEditFragment.this, selectedTemplate);
                        refreshViews();
                        checkStyleType();
                        break;
                    case MSG_ECARD_IMG_SUCCESS: {
                        break;
                    }
                    case MSG_CROP_IMAGE:
                        // msg.obj carries the uploaded image URL, which commitStyle type 3 sends
                        // as self_bg; the empty callback ignores the outcome.
                        commitStyle(3, (String) msg.obj, new EmptyStyleCallback());
                        break;
                    case MSG_CROP_IMAGE_FAIL: {
                        Util.showToast(getActivity(), R.string.server_error, Toast.LENGTH_LONG);
                        break;
                    }
                    case MSG_ECARD_IMG_NO_UPDATE:
                        refreshViews();
                        selectBgIndex(selectedBg);
                        useEcardView();
                        break;
                    case MSG_STYLE_NO_UPDATE:
                        // The server reported the background as transferred, so the template is
                        // fetched again by its id.
                        loadTemplate(cardStyleData.getTemplate().get(selectedTemplate).getTemplate_id());
                        break;
                    case MSG_STYLE_SAVE_SUCCESS:
                        Util.showToast(getActivity(), R.string.cc_base_6_1_style_save_success, Toast.LENGTH_LONG);
                        // 弹出分享
                        showShareDialog();
                        break;
                    case MSG_BG_UPDATE: {
                        refreshViews();
                        // First upload for that custom slot: select the pending background now
                        // that it has a URL, without reloading the background list.
                        selectBackground(CardStyleHorizontalEditFragment.this, pendingBgIndex, false);
                        useEcardView();
                        break;
                    }
                    case MSG_BG_NO_UPDATE: {
                        refreshViews();
                        useEcardView();
                        break;
                    }
                    case MSG_STYLE_DATA_NO_UPDATE: {
                        refreshViews();
                        // Data came back unchanged: keep the pending background selected and
                        // re-render the e-card.
                        selectBgIndex(pendingBgIndex);
                        useEcardView();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 加载名片样式信息
     */
    private void loadCardStyle() {
        // 尝试读取缓存数据
        cardStyleData = CardEditShareState.loadStyleData(getActivity(), cacheKey);
        // The cached request_time is passed to LoadCardStyleTask, or 0 when no cache exists,
        // together with an empty template id and an empty JSON config.
        long timestamp = cardStyleData != null ? cardStyleData.getRequest_time() : 0L;
        imageLoader.show();
        MessageCenter.getInstance().execute(new LoadCardStyleTask(timestamp, this, "", "{}", false));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogAgent.pageView("OS_Card_style");
        // Built once here, because every load, upload and commit path calls show() on it.
        imageLoader = new ProgressDialog2.Builder(getActivity()).build();
        cacheKey = TianShuAPI.getUserInfo().getUserID() + "_" + Util.getEcardId(getActivity());
        myCardId = getArguments().getLong("MY_CARD_ID", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only these four views get this fragment as click listener; onClick dispatches by view
        // id.
        View view = inflater.inflate(R.layout.fragment_card_style_honrizontal_edit, container, false);
        styleImageView = view.findViewById(R.id.iv_style_edit);
        styleWebView = view.findViewById(R.id.wb_style_edit);
        cardImageButton = view.findViewById(R.id.tv_card_style_card_image);
        informationTextView = view.findViewById(R.id.tv_style_edit_information);
        LinearLayout customLayout = view.findViewById(R.id.ll_style_edit_custom);
        formatRecycler = view.findViewById(R.id.rv_style_edit_format);
        switchContainer = view.findViewById(R.id.ll_card_style_switch);
        bgRecycler = view.findViewById(R.id.rv_style_edit_bg);
        informationDisplayLayout = view.findViewById(R.id.rl_style_edit_information_display);
        ImageView profileRightVip = view.findViewById(R.id.iv_profile_vip_label);

        View[] views = {styleImageView, cardImageButton, informationTextView, informationDisplayLayout};
        for (View view2 : views) {
            view2.setOnClickListener(this);
        }

        // One adapter lists template formats and the other lists the current template's
        // backgrounds, and each reports taps to its own listener.
        formatAdapter = new CardStyleAdapter(getActivity(), 1, formatSelectListener);
        bgAdapter = new CardStyleAdapter(getActivity(), 2, bgSelectListener);

        formatRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        formatRecycler.addItemDecoration(new HorizontalSpaceDecoration(15));
        formatRecycler.setAdapter(formatAdapter);

        bgRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        bgRecycler.addItemDecoration(new HorizontalSpaceDecoration(15));
        bgRecycler.setAdapter(bgAdapter);
        CardEditShareState.setupWebView(styleWebView);

        loadCardInfo();

        loadCardStyle();

        // Built here rather than in a field initializer because getString needs the fragment
        // attached to its context.
        bgDialogItems = new String[] {getString(R.string.cc_62_0106a), getString(R.string.cc_62_0106b)};
        return view;
    }

    /**
     * Which information the chosen template shows (its switch_config as JSON), for the editor's
     * save log; null in card-image mode or before the styles are loaded.
     */
    public final String getDisplayInfo() {
        // The bounds check also covers the -1 that card-image mode leaves in selectedTemplate.
        if (cardStyleData == null || selectedTemplate < 0 || selectedTemplate >= cardStyleData.getTemplate().size()) {
            return null;
        }
        return CardEditShareState.toJsonString(cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config());
    }

    public final void loadCardInfo() {
        cardInfo = PhoneDataMerger.queryCardInfo(getActivity(), myCardId);
    }

    /**
     * 刷新全部界面可见
     */
    private void refreshViews() {
        // Needs a valid selectedTemplate: the background list is copied from that template before
        // the -1 check further down.
        formatAdapter.setTemplates(cardStyleData.getTemplate());
        bgAdapter.getBackgrounds().clear();
        bgAdapter.getBackgrounds().addAll(cardStyleData.getTemplate().get(selectedTemplate).getBg());
        updateSwitchViews();
        if (selectedTemplate != -1) {
            cardStyleData.getTemplate().get(selectedTemplate).setIs_user_chosen("1");
            if (selectedBg != -1) {
                // 只保留一个选中项
                for (int i = 0; i < cardStyleData.getTemplate().get(selectedTemplate).getBg().size(); ++i) {
                    if (i != selectedBg) {
                        cardStyleData.getTemplate().get(selectedTemplate).getBg().get(i).setIs_user_chosen("0");
                    } else {
                        cardStyleData.getTemplate().get(selectedTemplate).getBg().get(i).setIs_user_chosen("1");
                    }
                }
            }
        }

        formatAdapter.notifyDataSetChanged();
        bgAdapter.notifyDataSetChanged();
    }

    private void checkStyleType() {
        // Card-image mode needs a first card image; without one, the style falls back to "2" so
        // the next check renders the e-card instead.
        if ("1".equals(cardStyleData.getStyle_type())) {
            if (cardInfo == null || cardInfo.getCardImages() == null || cardInfo.getCardImages().length <= 0 || cardInfo.getCardImages()[0] == null) {
                cardStyleData.setStyle_type("2");
            } else {
                styleImageView.setVisibility(View.VISIBLE);
                styleWebView.setVisibility(View.GONE);
                useCardImage();
            }
        }
        if ("2".equals(cardStyleData.getStyle_type())) {
            useEcardView();
        }
    }

    private void cropImage(Uri uri) {
        try {
            // Target size comes from the template's bg_width and bg_height, with 960 and 400
            // passed to parseSize as defaults.
            int size_width = CardEditShareState.parseSize(960, cardStyleData.getTemplate().get(selectedTemplate).getBg_width());
            int size_height = CardEditShareState.parseSize(400, cardStyleData.getTemplate().get(selectedTemplate).getBg_height());
            // Dividing both sides by their gcd gives the crop aspect ratio; 960 x 400 has gcd 80,
            // so the crop is 12:5 with a maximum size of 960 x 400.
            int gcd = CardEditShareState.gcd(size_width, size_height);
            int ratio_x = size_width / gcd;
            int ratio_y = size_height / gcd;

            File outPutFile = new File(CardEditShareState.cropImagePath);
            UCrop uCrop = UCrop.of(uri, Uri.fromFile(outPutFile));
            uCrop.withAspectRatio(ratio_x, ratio_y);
            uCrop.withMaxResultSize(size_width, size_height);
            // The cropped file at cropImagePath comes back in onActivityResult under
            // REQ_CROP_IMAGE; any exception is only logged and no crop starts.
            uCrop.start(getActivity(), this, REQ_CROP_IMAGE);
        } catch (Exception e) {
            AppLog.e(TAG, e.toString());
        }
    }

    /**
     * When the template changes, the old template's flag is cleared and the new one is set, the
     * switch rows are rebuilt, and then initSelection picks the background from that template's
     * flags, its default, or index 0.
     */
    private StyleSelectListener formatSelectListener = new StyleSelectListener() {
        @Override
        public void onSelected(int position) {
            AppLog.i(TAG, "selectedTemplate:" + selectedTemplate + " position:" + position);
            try {
                if (selectedTemplate != position) {
                    if (selectedTemplate != -1) {
                        cardStyleData.getTemplate().get(selectedTemplate).setIs_user_chosen("0");
                    }
                    selectedTemplate = position;
                    cardStyleData.getTemplate().get(selectedTemplate).setIs_user_chosen("1");
                    formatAdapter.notifyDataSetChanged();
                    updateSwitchViews();

                    initSelection(CardStyleHorizontalEditFragment.this, selectedTemplate);
                    // fromTemplateChange true reloads the background list for the new template and
                    // selects selectedBg without opening the custom-image dialog.
                    selectBackground(CardStyleHorizontalEditFragment.this, selectedBg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.e(TAG, e.toString());
            }
        }
    };
    /**
     * Background taps are ignored in card-image mode, where selectedTemplate is -1.
     */
    private StyleSelectListener bgSelectListener = new StyleSelectListener() {
        @Override
        public void onSelected(int position) {
            if (selectedTemplate != -1) {
                selectBackground(CardStyleHorizontalEditFragment.this, position, false);
            }
        }
    };

    private void updateSwitchViews() {
        // The information section is hidden when the template has no display names or an empty
        // switch_config.
        if (TextUtils.isEmpty(CardEditShareState.toJsonString(cardStyleData.getTemplate().get(selectedTemplate).getSwitch_display_name())) || cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config() == null || cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config().size() == 0) {
            informationDisplayLayout.setVisibility(View.GONE);
        } else {
            informationDisplayLayout.setVisibility(View.VISIBLE);
            // Existing switch rows are removed first, since this runs again on every template
            // change and refresh.
            switchContainer.removeAllViews();

            Iterator<Entry<String, Integer>> iterator = cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config().entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, Integer> entry = iterator.next();
                String name = cardStyleData.getTemplate().get(selectedTemplate).getSwitch_display_name().get(entry.getKey());
                // Only config keys that have a display name get a switch, so hidden keys keep
                // their stored value untouched.
                if (!TextUtils.isEmpty(name)) {
                    CardStyleSwitchView switchView = new CardStyleSwitchView(getActivity(), entry.getKey(), name, entry.getValue(), switchChangeListener);
                    switchContainer.addView(switchView);
                }
            }
        }
    }

    private SwitchListener switchChangeListener = new SwitchListener() {
        @Override
        public void onSwitchChanged(int state, String key) {
            // Toggles write straight into the template's switch_config, which is the map
            // commitStyle sends and logs.
            cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config().put(key, state);
        }
    };

    /**
     * type 2 saves the whole chosen style and type 3 registers an uploaded custom background URL.
     * callback gets false on validation or server failure and true only when a type 2 save
     * succeeds. The result is handled off the main thread, and UI work is posted through handler.
     */
    private void commitStyle(final int type, final String selfBgResUrl, final ToggleListener callback) {
        // In e-card mode, a selected custom slot without an uploaded image cannot be saved, so the
        // commit stops before any dialog or request.
        if ("2".equals(cardStyleData.getStyle_type()) && "self_bg".equals(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getBg_key()) && TextUtils.isEmpty(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getBg_url())) {
            Toast.makeText(getActivity(), R.string.cc_base_6_1_style_please_upload_custom_image, Toast.LENGTH_LONG).show();
            callback.onToggle(false);
            return;
        }
        imageLoader.show();
        final CardStyleUploadBean bean = new CardStyleUploadBean();
        bean.setType(type);
        // With no ecard id the request asks to add a profile (is_add_profile 1); otherwise it
        // targets the existing ecard id.
        if (TextUtils.isEmpty(Util.getEcardId(getActivity()))) {
            bean.setIs_add_profile(1);
        } else {
            bean.setIs_add_profile(0);
            bean.setEcard_id(Util.getEcardId(getActivity()));
        }
        CardStyleUploadContentBean contentBean = new CardStyleUploadContentBean();
        // In card-image mode a type 2 save sends no template, background or config, only
        // card_style.
        if (type == 2) {
            if (!"1".equals(cardStyleData.getStyle_type())) {
                contentBean.setTemplate_id(cardStyleData.getTemplate().get(selectedTemplate).getTemplate_id());
                contentBean.setBg_key(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getBg_key());
                contentBean.setSwitch_config(cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config());
            }
        } else if (type == 3) {
            contentBean.setTemplate_id(cardStyleData.getTemplate().get(selectedTemplate).getTemplate_id());
            contentBean.setSelf_bg(selfBgResUrl);
        }
        // card_style is style_type as a number, 1 for card image and 2 for e-card.
        contentBean.setCard_style(Integer.parseInt(cardStyleData.getStyle_type()));
        bean.setContent(contentBean);
        if (type == 2) {
            try {
                JsonBuilder jsonBuilder = LogAgent.json();
                if ("1".equals(cardStyleData.getStyle_type())) {
                    jsonBuilder.add("type", "0");
                } else {
                    jsonBuilder.add("type", "1");
                    jsonBuilder.add("tid", cardStyleData.getTemplate().get(selectedTemplate).getTemplate_id());
                    jsonBuilder.add("bid", cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getBg_key());
                    jsonBuilder.add("format", "1".equals(cardStyleData.getTemplate().get(selectedTemplate).getIs_default()) ? "1" : "0");
                    jsonBuilder.add("background", "1".equals(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getIs_default()) ? "1" : "0");
                    jsonBuilder.add("config", cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config());
                }
                // Analytics failures are recorded to Crashlytics so that they cannot block the
                // save.
                LogAgent.action("OS_Card_style", "click_save", jsonBuilder.get());
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log(TAG); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        MessageCenter.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CardStyleCommitBean styleCommitBean = TianShuAPI.commitCardStyle(JSON.toJSONString(bean));
                // A null response or a nonzero ret counts as failure and shows the server-error
                // toast.
                if (styleCommitBean == null || styleCommitBean.ret != 0) {
                    callback.onToggle(false);
                    handler.sendEmptyMessage(MSG_CROP_IMAGE_FAIL);
                } else {
                    if (type == 2) {
                        callback.onToggle(true);
                        handler.sendEmptyMessage(MSG_STYLE_SAVE_SUCCESS);
                    } else if ("1".equals(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getIs_server_transfer())) {
                        handler.sendEmptyMessage(MSG_STYLE_NO_UPDATE);
                    } else if (!TextUtils.isEmpty(styleCommitBean.data.self_bg)) {
                        // The message is chosen before the URL is stored: an empty URL means a
                        // first upload (MSG_BG_UPDATE, which selects the slot), and an existing
                        // one means a replacement (MSG_BG_NO_UPDATE).
                        int msgId = TextUtils.isEmpty(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(pendingBgIndex).getBg_url()) ? MSG_BG_UPDATE : MSG_BG_NO_UPDATE;
                        if (pendingBgIndex != -1) {
                            cardStyleData.getTemplate().get(selectedTemplate).getBg().get(pendingBgIndex).setBg_url(styleCommitBean.data.self_bg);
                        }
                        handler.sendEmptyMessage(msgId);
                    } else {
                        handler.sendEmptyMessage(MSG_CROP_IMAGE_FAIL);
                    }
                }
            }
        });
    }

    /**
     * Passing -1 makes it search the templates: the last one flagged is_user_chosen "1" wins, then
     * the is_default one, then index 0. For example, no flags and a default at 2 select 2. The
     * background is then chosen the same way within that template, and a fallback pick is flagged
     * "1".
     */
    static void initSelection(CardStyleHorizontalEditFragment fragment, int selectedTemplate) {
        if (selectedTemplate == -1) {
            fragment.defaultTemplate = -1;
            fragment.selectedTemplate = -1;
            for (int i = 0; i < fragment.cardStyleData.getTemplate().size(); ++i) {
                if ("1".equals(fragment.cardStyleData.getTemplate().get(i).getIs_user_chosen())) {
                    fragment.selectedTemplate = i;
                }
                if ("1".equals(fragment.cardStyleData.getTemplate().get(i).getIs_default())) {
                    fragment.defaultTemplate = i;
                }
            }
            if (fragment.selectedTemplate == -1) {
                if (fragment.defaultTemplate == -1) {
                    fragment.selectedTemplate = 0;
                } else {
                    fragment.selectedTemplate = fragment.defaultTemplate;
                }
            }
            fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).setIs_user_chosen("1");
        }

        fragment.defaultBg = -1;
        fragment.selectedBg = -1;
        for (int j = 0; j < fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().size(); ++j) {
            if ("1".equals(fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(j).getIs_user_chosen())) {
                fragment.selectedBg = j;
            }
            if ("1".equals(fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(j).getIs_default())) {
                fragment.defaultBg = j;
            }
        }

        if (fragment.selectedBg == -1) {
            if (fragment.defaultBg == -1) {
                fragment.selectedBg = 0;
            } else {
                fragment.selectedBg = fragment.defaultBg;
            }
            fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(fragment.selectedBg).setIs_user_chosen("1");
        }
    }

    /**
     * fromTemplateChange reloads the adapter list and selects position directly. Otherwise a
     * "self_bg" slot that already has an image is selected if it is not the current one, while an
     * empty or already-selected custom slot opens the image-source dialog. Any other background
     * clears the old flag and is selected.
     */
    static void selectBackground(CardStyleHorizontalEditFragment fragment, int position, boolean fromTemplateChange) {
        if (fromTemplateChange) {
            fragment.bgAdapter.getBackgrounds().clear();
            fragment.bgAdapter.getBackgrounds().addAll(fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg());
            fragment.selectBgIndex(position);
            return;
        }
        if ("self_bg".equals(fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(position).getBg_key())) {
            if (!TextUtils.isEmpty(fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(position).getBg_url())) {
                if (position != fragment.selectedBg) {
                    if (fragment.selectedBg != -1) {
                        fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(fragment.selectedBg).setIs_user_chosen("0");
                    }
                    fragment.selectBgIndex(position);
                    return;
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            builder.setItems(fragment.bgDialogItems, new BgOptionClickListener(fragment));
            builder.create().show();
            // The tapped slot is remembered so the commit after upload can store the URL on it and
            // select it.
            fragment.pendingBgIndex = position;
            return;
        }
        if (fragment.selectedBg != -1) {
            fragment.cardStyleData.getTemplate().get(fragment.selectedTemplate).getBg().get(fragment.selectedBg).setIs_user_chosen("0");
        }
        fragment.selectBgIndex(position);
    }

    /**
     * Sets the new flag but does not clear the previous one, so callers clear it first, and then
     * the e-card is re-rendered with this background.
     */
    private void selectBgIndex(int index) {
        this.selectedBg = index;
        this.cardStyleData.getTemplate().get(this.selectedTemplate).getBg().get(this.selectedBg).setIs_user_chosen("1");
        this.bgAdapter.notifyDataSetChanged();
        useEcardView();
    }

    /**
     * With no card info the screen is closed. Otherwise a VIP-only template or background in
     * e-card mode sends a user who is neither VIP nor on trial to the upgrade page with callback
     * false, and anything else is committed as type 2.
     */
    final void saveStyle(ToggleListener callback) {
        if (cardInfo == null) {
            getActivity().finish();
            return;
        }
        if ("2".equals(cardStyleData.getStyle_type()) && ("1".equals(cardStyleData.getTemplate().get(selectedTemplate).getIs_vip_only()) || "1".equals(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getIs_vip_only())) && !VipAccountManager.getInstance(getActivity().getApplication()).isVip() && !VipAccountManager.getInstance(getActivity().getApplication()).isVipTrial()) {
            WebViewActivity.start(getActivity(), AppUrls.getUpgradeVipUrl(getActivity(), ""));
            callback.onToggle(false);
        } else {
            commitStyle(2, "", callback);
        }
    }

    /**
     * 使用名片图片
     */
    public void useCardImage() {
        // Enters card-image mode: the chosen flags are cleared, both indices become -1 and the
        // information section is hidden, so later code sees -1 as "no e-card selection".
        try {
            LogAgent.action("OS_Card_style", "click_use_my_card_image", null);
            cardStyleData.setStyle_type("1");
            cardStyleData.getTemplate().get(selectedTemplate).setIs_user_chosen("0");
            cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).setIs_user_chosen("0");
            informationDisplayLayout.setVisibility(View.GONE);
            selectedBg = -1;
            selectedTemplate = -1;
            bgAdapter.notifyDataSetChanged();
            formatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CardImageData[] imageDatas = cardInfo.getCardImages();
        // Shows the first card image, rotated by its stored angle, and relabels the button for
        // changing the card.
        if (imageDatas != null && imageDatas.length > 0 && imageDatas[0] != null) {
            String cardImagePath = imageDatas[0].getUrl();
            if (!TextUtils.isEmpty(cardImagePath)) {
                styleImageView.setVisibility(View.VISIBLE);
                styleWebView.setVisibility(View.GONE);
                ((RequestBuilder) Glide.with(this).load(cardImagePath).transform(new RotateTransformation(imageDatas[0].getAngle()))).into(styleImageView);
                cardImageButton.setText(getString(R.string.cc_base_6_1_style_edit_change_card));
            }
        }
    }

    /**
     * 使用我的电子名片
     */
    private void useEcardView() {
        cardStyleData.setStyle_type("2");
        cardImageButton.setText(getString(R.string.cc_base_6_1_style_edit_use_card));
        LogAgent.action("OS_Card_style", "click_use_my_ecard", null);
        styleImageView.setVisibility(View.GONE);
        styleWebView.setVisibility(View.VISIBLE);
        String html = cardStyleData.getTemplate().get(selectedTemplate).getEcard_html().get(cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getStyle_key());
        if (!TextUtils.isEmpty(html)) {
            String newHtmlContent = html.replace(cardStyleData.getTemplate().get(selectedTemplate).getBg_placeholder(), cardStyleData.getTemplate().get(selectedTemplate).getBg().get(selectedBg).getBg_url());
            CardEditShareState.writeHtmlFile(newHtmlContent, CardEditShareState.htmlPath);
            styleWebView.loadUrl("file://" + CardEditShareState.htmlPath);
        } else {
            AppLog.e(TAG, "fatal error can not find related key");
        }
    }

    /**
     * Fetches a single template by id with timestamp -1 and an empty config, with the last flag
     * set to true.
     */
    private void loadTemplate(String template_id) {
        imageLoader.show();
        MessageCenter.getInstance().execute(new LoadCardStyleTask(-1, this, template_id, "{}", true));
    }

    private void showShareDialog() {
        new CardStyleShareDialog(getActivity(), this.cardInfo.getShareData()).show();
    }

    @Override
    public final void onActivityResult(int reqCode, int resCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // A result code of 96 shows the crop-error toast; after that, any result other than
        // RESULT_OK ends handling.
        if (resCode == 96) {
            Util.showToastMessage(getActivity(), Toast.LENGTH_LONG, getString(R.string.cc_base_6_1_style_crop_image_error));
        }
        if (resCode != Activity.RESULT_OK)
            return;

        switch (reqCode) {
            case REQ_CROP_IMAGE:
                // UCrop returns the cropped file's Uri under this extra; the file path is uploaded
                // by UploadCustomBgTask.
                Uri resultUri = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");
                if (resultUri != null) {
                    String path = resultUri.getPath();

                    imageLoader.show();
                    MessageCenter.getInstance().execute(new UploadCustomBgTask(this, path));
                } else {
                    Util.showToastMessage(getActivity(), Toast.LENGTH_LONG, getString(R.string.cc_base_6_1_style_crop_image_error));
                }
                break;
            // Only file-scheme results continue: the photo goes to ViewImageActivity, with gallery
            // and camera sources marked by different extras, and returns under
            // REQ_RECOGNITION_CROP.
            case REQ_USE_MY_CARD_PHOTO:
                if (data != null) {
                    Uri takePhotosOBJ = data.getData();
                    int imageAngle = data.getIntExtra("image_degree", 0);
                    if (TextUtils.equals(takePhotosOBJ.getScheme(), "file")) {
                        boolean fromGallery = data.getBooleanExtra("EXTRA_SELECT_IMAGE_FROM_GALLERY", false);
                        imageFile = new File(takePhotosOBJ.getPath());
                        String imagePath = imageFile.getAbsolutePath();
                        Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                        if (fromGallery) {
                            intent.putExtra("addCardsImgPath", imagePath);
                        } else {
                            intent.putExtra("image_path", imagePath);
                            intent.putExtra("EXTRA_IS_FROM_TAKE_PHOTO", true);
                        }
                        intent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                        startActivityForResult(intent, REQ_RECOGNITION_CROP);
                    }
                }
                break;
            case REQ_RECOGNITION_CROP: {
                BCREngine.ResultCard resultCard = null;
                if (data != null) {
                    resultCard = (BCREngine.ResultCard) data.getSerializableExtra("result_card_object");
                }
                // Without a returned Uri the imageFile from the previous step is reused;
                // recognition data is passed on when present.
                Uri uriSrcImage = data.getData();
                if (uriSrcImage != null) {
                    imageFile = new File(uriSrcImage.getPath());
                }
                String sourceFilePath = imageFile.getAbsolutePath();
                Intent recogIntent = new Intent(getActivity(), ImageProcessFragment.Activity.class);
                recogIntent.setData(Uri.parse("file://" + sourceFilePath));
                recogIntent.putExtra("image_path", sourceFilePath);
                recogIntent.putExtra("edit_contact_from", 3);
                recogIntent.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                recogIntent.putExtra("result_card_object", resultCard);
                startActivityForResult(recogIntent, REQ_RECOGNITION_CROP_RESULT);
                break;
            }
            // Both image paths are needed; after UpdateCardImageTask succeeds, the card info is
            // re-read so useCardImage shows the new image.
            case REQ_RECOGNITION_CROP_RESULT:
                if (data != null) {
                    String darkPath = data.getStringExtra("image_path");
                    String lightPath = data.getStringExtra("trimed_image_path");
                    if (darkPath == null || lightPath == null)
                        break;
                    new UpdateCardImageTask(getActivity(), myCardId, this.cardInfo.getCardKey(), new UpdateCardImageTask.Callback() {
                        @Override
                        public final void onSuccess() {
                            loadCardInfo();
                            CardStyleHorizontalEditFragment.this.useCardImage();
                        }
                    }).execute(darkPath, lightPath);
                }
                break;
            case REQ_SWITCH_CONFIG: {
                // Takes the edited style data from CardStyleSwitchActivity and reloads the
                // template with its switch_config wrapped as {"switch_config":{...}}.
                CardStyleData styleData = (CardStyleData) data.getSerializableExtra("KEY_CARD_STYLE_DATA");
                cardStyleData = styleData;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("switch_config", cardStyleData.getTemplate().get(selectedTemplate).getSwitch_config());
                String template_id = cardStyleData.getTemplate().get(selectedTemplate).getTemplate_id();
                String switch_config = jsonObject.toJSONString();
                imageLoader.show();
                MessageCenter.getInstance().execute(new LoadCardStyleTask(-1, this, template_id, switch_config, false));
                break;
            }
            case REQ_MATERIAL_PHOTO:
                Uri usePhotoUri = data.getData();
                if (usePhotoUri != null) {
                    cropImage(usePhotoUri);
                }
                break;
            case REQ_CAMERA:
                // imageFile was created by the camera branch of onRequestPermissionsResult before
                // the capture intent started.
                cropImage(Uri.fromFile(imageFile));
                break;
            default:
                break;
        }
    }

    /**
     * Builds {title: state} from the switch rows that are currently shown, skipping entries that
     * fail and returning null if the walk itself fails.
     */
    public final JSONObject getSwitchConfigJson() {
        try {
            AppLog.i(TAG, String.valueOf(isVisible()));
            JSONObject jsonConfig = new JSONObject();
            for (int i = 0; i < switchContainer.getChildCount(); ++i) {
                View view = switchContainer.getChildAt(i);
                if (view instanceof CardStyleSwitchView) {
                    CardStyleSwitchView switchView = (CardStyleSwitchView) view;
                    try {
                        jsonConfig.put(switchView.title, switchView.switchState);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return jsonConfig;
        } catch (Exception e) {
            AppLog.e(TAG, e.toString());
            return null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 123 is handled as the camera request, code 9999 as the image-read request, and any
        // other code goes to the superclass.
        if (requestCode != 123) {
            if (requestCode != 9999) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                if (grantResults.length > 0 && !DisplayUtil.isPermissionDenied(this)) {
                    // On media-permission systems, either full image access or user-selected
                    // access opens the picker; otherwise each listed permission that is granted
                    // starts it.
                    if (PermissionRequester.useMediaPermissions()) {
                        int readMediaImages = PermissionChecker.checkSelfPermission(getActivity(), PermissionRequester.getImagePermission());
                        int readMediaVisualImages = PermissionChecker.checkSelfPermission(getActivity(), "android.permission.READ_MEDIA_VISUAL_USER_SELECTED");
                        // Either full image access or access to user-selected images is enough
                        // to open the picker.
                        if (readMediaImages == PermissionChecker.PERMISSION_GRANTED || readMediaVisualImages == PermissionChecker.PERMISSION_GRANTED) {
                            ChooseImageActivity.startForResult(REQ_MATERIAL_PHOTO, this);
                        }
                    } else {
                        for (int i = 0; i < permissions.length; ++i) {
                            if (PermissionChecker.checkSelfPermission(getActivity(), permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                                ChooseImageActivity.startForResult(REQ_MATERIAL_PHOTO, this);
                            }
                        }
                    }
                }
            }
        } else if (grantResults.length > 0) {
            // The first granted CAMERA entry creates the image directory and a uniquely named
            // .jpg, attaches its Uri to the capture intent and returns.
            for (int j = 0; j < permissions.length; ++j) {
                if (TextUtils.equals(permissions[j], Manifest.permission.CAMERA) && PermissionChecker.checkSelfPermission(getActivity(), permissions[j]) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
                        File imageDir = new File(PathConstants.IMAGE_DIR);
                        imageDir.mkdirs();
                        imageFile = new File(imageDir, Util.generateFileName() + ".jpg");
                        CommonUtils.attachFileUri(getActivity(), this.imageFile, intent);
                        startActivityForResult(intent, REQ_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onClick(View view) {
        // The card-image button enters card-image mode when a card image exists, and otherwise
        // offers to add a card. When already in card-image mode it captures a new photo to replace
        // the image.
        int id = view.getId();
        if (id == R.id.tv_card_style_card_image) {
            LogAgent.action("CCMyCardEditOS", "click_use_my_card_image", null);
            if ("2".equals(cardStyleData.getStyle_type())) {
                if (cardInfo == null || cardInfo.getCardImages() == null || cardInfo.getCardImages().length <= 0 || cardInfo.getCardImages()[0] == null) {
                    LogAgent.trace("OS_Card_style", "non_card_image_tips", null);
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.cc_base_6_1_style_need_capture)
                            .setPositiveButton(R.string.add_btn, new AddCardClickListener(this))
                            .setNegativeButton(R.string.cancel, new CancelClickListener())
                            .create().show();
                } else {
                    useCardImage();
                }
            } else {
                Intent intent1 = new Intent(getActivity(), CaptureImageActivity.class);
                intent1.putExtra("EXTRA_FRONT_IMAGE_ONLY_TRIM", true);
                intent1.putExtra("is_return_image", true);
                startActivityForResult(intent1, REQ_USE_MY_CARD_PHOTO);
            }
        }
        // Both information views open CardStyleSwitchActivity with the full style data and the
        // template index; edits return under REQ_SWITCH_CONFIG.
        if (id == R.id.rl_style_edit_information_display || id == R.id.tv_style_edit_information) {
            Intent intent2 = new Intent(getActivity(), CardStyleSwitchActivity.class);
            intent2.putExtra("KEY_CARD_STYLE_DATA", cardStyleData);
            intent2.putExtra("KEY_SELECTED_TEMPLATE", selectedTemplate);
            startActivityForResult(intent2, REQ_SWITCH_CONFIG);
        }
    }
}
