/*
 * Shows or hides an operation card whose title, text, picture, promotion icon and link come from
 * BusinessInfoManager.getBusinessTypeInfo(2). A sticky UpdateEvent on the main thread triggers the
 * drawing. If the event comes before the view exists, it sets pendingShow and onCreateView draws
 * the card later. After the user closes the card, cardClosed stops both paths from showing it
 * again in this fragment. The fragment registers with the default EventBus in onCreate and
 * unregisters in onDestroy.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrofen.camcard.R;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tianshu.connection.BusinessInfo;
import com.pelrofen.vcard.TextUtils;
import com.pelrofen.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.pelrofen.camcard.BusinessInfoManager;
import common.CachedImage;
import imageloader.ImageLoader;
import imageloader.ImageRequest;
import prefs.PreferenceStore;

public class BusinessInfoCardFragment extends Fragment implements View.OnClickListener {
    private BusinessInfoManager cardManager;
    private View rootView;
    /**
     * Set once the layout is inflated; events that arrive earlier only set pendingShow.
     */
    private boolean viewCreated = false;
    private boolean pendingShow = false;
    /**
     * Set when the user dismisses the card, so later events and later view creation leave it
     * hidden.
     */
    private boolean cardClosed = false;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardManager = BusinessInfoManager.getInstance();
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_business_info_card, container, false);
        viewCreated = true;
        // Replays an event that arrived before the view existed, unless the card was closed
        // meanwhile.
        if (pendingShow && !cardClosed) {
            showBusinessCard(rootView);
        }
        return rootView;
    }

    public final void showBusinessCard(final View rootView) {
        final LinearLayout inf = (LinearLayout) rootView.findViewById(R.id.business_info_card_style);
        final BusinessInfo.BusinessTypeInfo businessInfo = BusinessInfoManager.getBusinessTypeInfo(2);
        // The card shows only if info exists and shouldShow allows it for the
        // my_card_item_business_info key; otherwise the container is hidden.
        if (businessInfo != null && BusinessInfoManager.shouldShow(businessInfo, "my_card_item_business_info", false)) {
            LogAgent.trace("CCCardHolder", "show_operationcard", LogAgent.json()
                    .add("operationID", businessInfo.id)
                    .get());
            inf.setVisibility(View.VISIBLE);
            // Captured for the close handler, where display values 3 and 4 make a close get
            // stored.
            final int display = businessInfo.display;
            ((TextView) rootView.findViewById(R.id.ch_card_business_title)).setText(businessInfo.title);
            ((TextView) rootView.findViewById(R.id.ch_card_business_content)).setText(businessInfo.desc);
            rootView.findViewById(R.id.ic_promotion).setVisibility(businessInfo.isShowPromotionIcon() ? View.VISIBLE : View.GONE);

            ImageView mIvBusinessImage = (ImageView) rootView.findViewById(R.id.ch_card_business_card_img);
            ImageRequest loader = ImageLoader.newRequest();
            getActivity();
            // The picture URL is paired with a fixed file path in MainActivity's cache directory.
            CachedImage ads = new CachedImage(businessInfo.picture, MainActivity.cacheDirPath + "my_card_item_business_in_img.jpg");
            loader.load(ads);
            loader.into(mIvBusinessImage);
            rootView.findViewById(
                    R.id.ch_card_business_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            LogAgent.action("CCCardHolder", "click_operationcard",
                                    LogAgent.json()
                                            .add("operationID", businessInfo.id)
                                            .get());
                            // A tap with an empty url is still logged but opens nothing.
                            if (!TextUtils.isEmpty(businessInfo.url)) {
                                WebViewActivity.startWebView(getActivity(),
                                        businessInfo.url);
                            }
                        }
                    }
            );
            rootView.findViewById(
                    R.id.ch_business_card_cancel).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            LogAgent.action("CCCardHolder", "close_operationcard",
                                    LogAgent.json()
                                            .add("operationID", businessInfo.id)
                                            .get());
                            // cardClosed is set only when the card was actually visible at the
                            // tap.
                            if (inf.getVisibility() == View.VISIBLE) {
                                inf.setVisibility(View.GONE);
                                cardClosed = true;
                            }
                            // For display 3 or 4 a close record is stored under the same key
                            // passed to shouldShow; for other values the close lasts only as long
                            // as this fragment's cardClosed flag.
                            if (display == 3 || display == 4) {
                                PreferenceStore.getInstance().put("my_card_item_business_info",
                                        BusinessInfoManager.getCloseRecord());
                            }
                        }
                    }
            );
        } else {
            inf.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onClick(View v) {

    }

    /**
     * Because the subscription is sticky, the last posted UpdateEvent is delivered right at
     * registration in onCreate, before any view exists, which is why pendingShow is needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getMessage(BusinessInfoManager.UpdateEvent operation) {
        // Draws at once when the view is ready; otherwise the event is remembered for
        // onCreateView.
        if (viewCreated && !cardClosed) {
            showBusinessCard(rootView);
        } else {
            pendingShow = true;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
