/*
 * Lets the user pick a card style template from a paged carousel, or skips straight to the
 * matching editor. onCreate first builds an editor Intent from the current style in
 * CardEditShareState and forwards to it when the conditions allow. Otherwise it sets up the pager,
 * shows a progress dialog and runs TemplateLoadCallback on MessageCenter. The handler reacts to
 * message 111 by attaching the pager adapter over the templates array, and to 123 by showing an
 * error and finishing. The Next button opens the chosen editor, or returns it as a result. A
 * CardEditEvent whose enabled flag is true, received through EventBus, closes the screen.
 */
package com.pelrofen.cardedit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.pelrofen.camcard.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.data.cardstyle.CardStyleCurrentData;
import com.pelrofen.camcard.data.cardstyle.CardStyleListBean;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.tsapp.BaseActivity;
import com.pelrofen.view.IndicatorView;
import com.pelrofen.view.ScalePageTransformer;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ui.progress.ProgressDialog2;
import executor.MessageCenter;

public class CardStyleListActivity extends BaseActivity
{
    public static final int DEFAULT_FLAGS = 0;
    private ProgressDialog2 loader;
    private StylePagerAdapter pagerAdapter;
    private boolean fromEditNew = false;
    private TextView nextButton;
    private ViewPager pager;
    private IndicatorView indicator;
    /**
     * The array starts empty, so the pager has zero pages until it is filled.
     */
    CardStyleListBean.Template templates[] = new CardStyleListBean.Template[0];
    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, the
     * main thread, so handleMessage may touch views.
     */
    Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(@NonNull Message message)
        {
            super.handleMessage(message);
            // Messages that arrive after the activity is finishing are ignored. For live ones the
            // loader is stopped before the code is checked, including for codes other than 111 and
            // 123.
            if (!Util.isActivityFinished(CardStyleListActivity.this)) {
                loader.stop();
                int what = message.what;
                if (what != 111) {
                    if (what == 123) {
                        Toast.makeText(CardStyleListActivity.this, R.string.ocd_unknown_error, Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    // The adapter is attached only once the data has arrived, so the pager builds
                    // one page per template, e.g. 4 templates give 4 pages and a 4-dot indicator
                    // starting at 0.
                    indicator.setCount(templates.length);
                    indicator.setPosition(0);
                    pager.setAdapter(pagerAdapter);
                }
            }
        }
    };

    /**
     * 功能: 处理事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSaveComplete(CardEditEvent cardEditEvent)
    {
        // Events with enabled set, such as the one CardStyleShareDialog posts when dismissed,
        // close this list.
        if (cardEditEvent.enabled && !Util.isActivityFinished(this)) {
            finish();
        }
    }

    /**
     * 功能: 从编辑页进入时设置取消结果
     */
    @Override
    public final void onBackPressed()
    {
        super.onBackPressed();
        // When opened from new-card editing, a back press reports RESULT_CANCELED to the caller.
        if (fromEditNew) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 功能: 已有样式时直接进入编辑页，否则展示样式列表
     */
    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.ac_card_style_list);
        Intent intent;
        String u = CardEditShareState.tag;
        intent = new Intent();
        try {
            CardStyleCurrentData currentData = CardEditShareState.CurrentStyleHolder.currentData;
            // Type 1 targets CardStyleEditActivity with the user's card id, type 2 targets
            // VerticalCardEditActivity, and any other type leaves no redirect Intent.
            if (currentData.getEcard_template_type() == 1) {
                intent.putExtra("MY_CARD_ID", Util.getMyCardId(this, false));
                intent.setClass(this, CardStyleEditActivity.class);
            } else if (currentData.getEcard_template_type() == 2) {
                intent.setClass(this, VerticalCardEditActivity.class);
            } else {
                intent = null;
            }
            if (intent != null) {
                if (!TextUtils.isEmpty(currentData.getTemplate_id())) {
                    intent.putExtra("EXTRA_TEMPLATE_ID", currentData.getTemplate_id());
                }
                if (!TextUtils.isEmpty(currentData.getBg_id())) {
                    intent.putExtra("EXTRA_BG_ID",currentData.getBg_id());
                }
            }
        } catch (Exception e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("c0"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            // Any failure while reading the current style cancels the redirect.
            intent = null;
        }
        // Registration happens before the possible early finish, so onDestroy's unregister always
        // has a matching register.
        EventBus.getDefault().register(this);
        CardStyleCurrentData currentData = CardEditShareState.CurrentStyleHolder.currentData;
        int mode;
        if (currentData != null) {
            try {
                // The first visit always shows the list and stores false for the flag. Later
                // visits use mode 0 only for template type 1 or 2, e.g. a second visit with type 2
                // gives mode 0.
                if (!MMKV.defaultMMKV().decodeBool("KEY_FIRST_TIME_VIEW_CARD_STYLE_LIST", true)) {
                    if (currentData.getEcard_template_type() != 1 && currentData.getEcard_template_type() != 2) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                } else {
                    MMKV.defaultMMKV().encode("KEY_FIRST_TIME_VIEW_CARD_STYLE_LIST",false);
                    mode = 1;
                }
            } catch (Exception e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("c0"); com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                mode = 1;
            }
        } else {
            mode = 1;
        }
        // The screen forwards only in mode 0 with an Intent, and when neither EXTRA_RE_CHOOSE nor
        // EXTRA_FROM_EDIT_NEW is set. Both extras default to false.
        if (mode == 0 && intent != null && !getIntent().getBooleanExtra("EXTRA_RE_CHOOSE", false) &&
                !getIntent().getBooleanExtra("EXTRA_FROM_EDIT_NEW", false)) {
            startActivity(intent);
            finish();
            return;
        }
        LogAgent.pageView("OS_ChooseStyle");
        // fromEditNew decides whether Next returns a result or starts the editor.
        this.fromEditNew = getIntent().getBooleanExtra("EXTRA_FROM_EDIT_NEW", false);
        this.loader = new ProgressDialog2.Builder(this).build();
        this.pager = findViewById(R.id.vp_styles);
        this.indicator = findViewById(R.id.indicator);
        this.nextButton = findViewById(R.id.tv_next);
        this.pagerAdapter = new StylePagerAdapter(this);
        // The margin is 5 dp, e.g. 15 px at density 3.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0F, getResources().getDisplayMetrics()));
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public final void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public final void onPageSelected(int position)
            {
                CardStyleListActivity.this.indicator.setPosition(position);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
                // Clicks are ignored until templates have loaded.
                if (templates != null && templates.length != 0) {
                    Intent intent = new Intent();
                    // The current page index is valid for the array because the adapter's count is
                    // templates.length.
                    CardStyleListBean.Template styleTemplate = templates[pager.getCurrentItem()];
                    intent.putExtra("EXTRA_TEMPLATE_ID", styleTemplate.template_id);
                    intent.putExtra("EXTRA_BG_ID", styleTemplate.bg_id);
                    // Style type 1 opens the horizontal editor with page type 1. Every other style
                    // type opens the vertical editor with page type 0.
                    if (styleTemplate.ecard_style_type == 1) {
                        intent.putExtra("MY_CARD_ID", Util.getMyCardId(CardStyleListActivity.this, false));
                        intent.putExtra("EXTRA_PAGE_TYPE", 1);
                        intent.setClass(CardStyleListActivity.this, CardStyleEditActivity.class);
                    } else {
                        intent.putExtra("EXTRA_PAGE_TYPE", 0);
                        intent.setClass(CardStyleListActivity.this, VerticalCardEditActivity.class);
                    }
                    if (fromEditNew) {
                        // In result mode the activity finishes here. Otherwise it stays open
                        // behind the editor until a CardEditEvent closes it.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        startActivity(intent);
                    }
                    LogAgent.action("OS_ChooseStyle", "click_next",
                            LogAgent.json().add("tid", styleTemplate.template_id).add("bid", styleTemplate.bg_id).get());
                }
            }
        });
        this.pager.setPageTransformer(true, new ScalePageTransformer());
        // The loader stays visible until the handler gets message 111 or 123.
        loader.start();
        MessageCenter.getInstance().execute(new TemplateLoadCallback(this));
    }

    /**
     * 功能:销毁时机，取消eventBus注册
     */
    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    final class StylePagerAdapter extends PagerAdapter
    {
        private Context context;

        public StylePagerAdapter(Context context)
        {
            this.context = context;
        }

        /**
         * 功能: 删除视图
         */
        @Override
        public final void destroyItem(@NonNull ViewGroup viewGroup, int index, @NonNull Object obj)
        {
            // The page object is its own view, as isViewFromObject expects.
            viewGroup.removeView((View) obj);
        }

        /**
         * 功能: 获取ViewPager 个数
         */
        @Override
        public final int getCount()
        {
            return templates.length;
        }

        /**
         * 功能: 创建ViewPager 视图
         */
        @Override
        @NonNull
        public final Object instantiateItem(@NonNull ViewGroup viewGroup, int index)
        {
            // The view is inflated without a parent and added to the container below.
            View view = View.inflate(context, R.layout.view_card_style_list, (ViewGroup) null);
            ImageView image = view.findViewById(R.id.rriv_card_style);
            ImageView vip = view.findViewById(R.id.iv_vip_style);
            try
            {
                // "window" is the WINDOW_SERVICE name, which gives the display used to size the
                // image.
                WindowManager windowManager = (WindowManager) this.context.getSystemService("window");
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                int width = point.x;
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                // The image is 70% of the screen width, e.g. 1080 px gives 756 px.
                layoutParams.width = (width * 70) / 100;
                image.setLayoutParams(layoutParams);
                vip.setVisibility(templates[index].isVipOnly() ? View.VISIBLE : View.GONE);
                RequestBuilder<?> request = Glide.with(CardStyleListActivity.this).load(templates[index].image_url).centerInside();
                request.into(image);
            } catch (Exception e) {
                // On failure the page is still added, just without its sized image.
                e.printStackTrace();
            }
            viewGroup.addView(view);
            return view;
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object obj)
        {
            return view == obj;
        }
    }
}
