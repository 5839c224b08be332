/*
 * Shows the logged-in user's own card as a preview and lets them continue to MainActivity, with
 * back navigation turned off. onCreate logs a show trace and bolds the action phrase inside the
 * title. It then prepares the web view and calls loadCurrentCardStyle. That method is throttled by
 * isLoading and lastLoadTime; it reads the user's card data and runs LoadCardStyleTask with a
 * CardStyleLoadCallback. setCardImage shows either the image view, with a company card URL or a
 * card photo, or the web view, with the card's HTML written to a file. setCardImage and
 * resetLoading are static entry points into this screen's state.
 */
package com.pelrofen.camcard.mycard.fragment

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import cardstyle.LoadCardStyleTask
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.pelrofen.camcard.R
import com.pelrofen.camcard.Util
import com.pelrofen.camcard.infoflow.util.NameFormatUtil
import com.pelrofen.camcard.main.activitys.MainActivity
import com.pelrofen.cardedit.CardEditShareState
import com.pelrofen.logagent.LogAgent
import com.pelrofen.tianshu.TianShuAPI
import com.tencent.mmkv.MMKV
import com.pelrofen.util.executor.AppExecutors
import logging.AppLog
import merger.PhoneDataMerger
import transform.RotateTransformation

class PreviewCardGuideActivity : AppCompatActivity() {

    private lateinit var gotCardTv: TextView

    private lateinit var profileWebView: WebView

    private lateinit var profileImageView: ImageView

    private lateinit var previewCardTitle: TextView

    private var isUpgrade: Boolean = false

    /**
     * Guards against overlapping loads. It is set when a load is accepted and cleared on each
     * early exit or exception in loadCurrentCardStyle; once a task starts, only resetLoading
     * clears it.
     */
    private var isLoading = false

    /**
     * Time in ms of the last accepted load; starting at 0 means the first call always passes the
     * interval check.
     */
    private var lastLoadTime = 0L

    // minimum interval in ms between two card style loads
    private val loadInterval = 500

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and runs
     * the delayed web view refresh there.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview_card_guide)
        profileWebView = findViewById(R.id.wb_profile_card)
        gotCardTv = findViewById(R.id.got_card_tv)
        previewCardTitle = findViewById(R.id.preview_card_title)
        profileImageView = findViewById(R.id.iv_profile_card)

        isUpgrade = intent.getBooleanExtra("SHARE_VIDEO_COURSE_UPGRADE", false)
        val logMap = LogAgent.json().add("login", if (Util.isNotLoggedIn(this)) 0 else 1)
            .add("user_type", if (isUpgrade) "upgrade" else "new").get()
        LogAgent.trace("CCVideoGuideOS", "show_now_preview_your_card", logMap)
        gotCardTv.setOnClickListener { onGotIdClicked(this) }

        val boldSpan = StyleSpan(Typeface.BOLD)
        var textString: String = getString(R.string.cc_base_6_23_preview_my_card_now)
        val actionString: String = getString(R.string.cc_base_6_23_perview_action)
        // If the title lacks the action phrase, spanIndex is -1 and the title keeps its layout
        // text. Example: a phrase of length 6 found at index 4 is bolded over characters 4 to 9,
        // since the end index 10 is exclusive.
        val spanIndex = textString.indexOf(actionString, 0)
        if (spanIndex != -1) {
            val spannableStringBuilder = SpannableStringBuilder(textString)
            spannableStringBuilder.setSpan(
                    boldSpan, spanIndex, spanIndex + actionString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            previewCardTitle.text = spannableStringBuilder
        }

        // Initialized before the load starts, because a load can end in loadEcardHtml on this same
        // web view.
        CardEditShareState.initWebView(profileWebView)
        loadCurrentCardStyle(this)
    }

    override fun onBackPressed() {
        // back navigation is disabled on this guide screen
    }

    private fun loadEcardHtml(mWebView: WebView) {
        CardEditShareState.deleteOldHtml(CardEditShareState.htmlDir, TianShuAPI.getUserInfo().getUserID())
        var html = "${CardEditShareState.getCardInfo().getRequest_time()}.html"
        // The path is htmlDir + user id + "_" + request time + ".html". For example, user 42 with
        // request time 1700 gives htmlDir followed by "42_1700.html".
        val extra = CardEditShareState.htmlDir + TianShuAPI.getUserInfo().getUserID() + "_" + html
        // extra写入文件
        CardEditShareState.writeToFile(CardEditShareState.getCardInfo().getEcard_html(), extra)
        CardEditShareState.loadHtml(mWebView, "file://$extra") { isPortrait ->
            postRenderWebView(this, mWebView, isPortrait)
        }
    }

    companion object {

        const val DEFAULT_VALUE = 0

        // 太快了设置ecard_html，webview也没有渲染完
        private fun postRenderWebView(activity: PreviewCardGuideActivity, mWebView: WebView, isPortrait: Boolean) {
            // Posted to the activity's handler, so the re-layout and redraw run one second after
            // the load callback.
            activity.handler.postDelayed({
                mWebView.requestLayout()
                mWebView.invalidate()
            }, 1000)
        }

        @JvmStatic
        fun setCardImage(activity: PreviewCardGuideActivity) {
            try {
                if (CardEditShareState.getCardInfo() != null) {
                    if (CardEditShareState.isCompanyCard()) { // 设置企业名片照片
                        AppLog.i("PreviewCardGuideActivity", "setCardImage use qiye photo")
                        activity.profileImageView.visibility = View.VISIBLE
                        activity.profileWebView.visibility = View.GONE
                        val qiyeCardUrl = CardEditShareState.getCardInfo().qiye_card_url
                        Glide.with(activity).load(qiyeCardUrl).into(activity.profileImageView)
                        CardEditShareState.cacheCardImage(activity, qiyeCardUrl)
                    } else if ("" == CardEditShareState.getCardInfo().type) { // 照片版名片
                        AppLog.i("PreviewCardGuideActivity", "setCardImage use card photo")
                        activity.profileImageView.visibility = View.VISIBLE
                        activity.profileWebView.visibility = View.GONE
                        // An empty photo leaves the image view visible but with no image loaded
                        // into it.
                        if (!TextUtils.isEmpty(CardEditShareState.getCardInfo().cardPhoto)) {
                            val picUrl = NameFormatUtil.formatPicUrl(CardEditShareState.getCardInfo().cardPhoto)
                            // The photo is loaded with a RotateTransformation built from
                            // cardPhotoRotate, and the same URL is then cached.
                            Glide.with(activity).load(picUrl).a0(RotateTransformation(CardEditShareState.getCardInfo().cardPhotoRotate)).into(activity.profileImageView)
                            CardEditShareState.cacheCardImage(activity, picUrl)
                        }
                    } else if ("" == CardEditShareState.getCardInfo().type) { // 设置版名片
                        AppLog.i("PreviewCardGuideActivity", "setCardImage use ecard style")
                        activity.profileImageView.visibility = View.GONE
                        activity.profileWebView.visibility = View.VISIBLE
                        activity.loadEcardHtml(activity.profileWebView)
                    } else if (CardEditShareState.getCardInfo().ecard_html != null) { // 设置版名片从ECARD STYLE转过来到
                        AppLog.i("PreviewCardGuideActivity", "setCardImage use ecard_html")
                        activity.profileImageView.visibility = View.GONE
                        activity.profileWebView.visibility = View.VISIBLE
                        activity.loadEcardHtml(activity.profileWebView)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                AppLog.e("PreviewCardGuideActivity", e.toString())
            }
        }

        private fun loadCurrentCardStyle(activity: PreviewCardGuideActivity) {
            try {
                // Example: with lastLoadTime 10000, a call at 10300 is rejected because 300 < 500,
                // while a call at 10500 passes if no load is running. Rejected calls do nothing at
                // all.
                if (System.currentTimeMillis() - activity.lastLoadTime >= activity.loadInterval && !activity.isLoading) {
                    activity.isLoading = true
                    // The stamp is taken before the attempt, so even a failed or logged-out
                    // attempt starts a new 500 ms window.
                    activity.lastLoadTime = System.currentTimeMillis()
                    if (!Util.isNotLoggedIn(activity)) {
                        val cardData = PhoneDataMerger.getMyCardData(activity, Util.getMyCardId(activity, false))
                        if (cardData != null) {
                            val homeVersion = cardData.getHomeVersion()
                            val source: String = cardData.getSource()
                            val version = cardData.getVersion()
                            AppLog.i("PreviewCardGuideActivity", "cardData:${Gson().toJson(cardData)}")
                            // The task runs on the AppExecutors executor. isLoading stays true
                            // after this method returns, and resetLoading is the way to clear it.
                            LoadCardStyleTask(activity, homeVersion, source, version, CardStyleLoadCallback(activity)).executeOnExecutor(AppExecutors.getExecutor())
                        } else {
                            AppLog.i("PreviewCardGuideActivity", "loadCurrentCardStyle cardData is null")
                            activity.isLoading = false
                        }

                    } else {
                        AppLog.i("PreviewCardGuideActivity", "loadCurrentCardStyle logout")
                        activity.isLoading = false
                    }
                }
            } catch (e: Exception) {
                // Every exception clears isLoading, so a later call is not blocked by a failed
                // attempt.
                AppLog.i("PreviewCardGuideActivity", "loadCurrentCardStyle e:$e")
                activity.isLoading = false
                e.printStackTrace()
                AppLog.e("PreviewCardGuideActivity", e.toString())
            }
        }

        @JvmStatic
        fun resetLoading(activity: PreviewCardGuideActivity) {
            // Only clears the in-flight flag; lastLoadTime is untouched, so the 500 ms interval
            // still applies to the next load.
            activity.isLoading = false
        }

        private fun onGotIdClicked(activity: PreviewCardGuideActivity) {
            val logMap = LogAgent.json().add("login", if (Util.isNotLoggedIn(activity)) 0 else 1)
                .add("user_type", if (activity.isUpgrade) "upgrade" else "new").get()
            LogAgent.action("CCVideoGuideOS", "click_got_id", logMap)
            val intent = Intent(activity, MainActivity::class.java)
            // Same rule as the create guide's skip: the extra is added only for upgrade users
            // whose MMKV flag is false or missing.
            if (activity.isUpgrade && !MMKV.defaultMMKV().decodeBool("KEY_UPGRADED_CH_ANCHOR_SHOWED", false)) {
                intent.putExtra("EXTRA_SHOW_CARD_HOLDER_MOVE", true)
            }
            activity.startActivity(intent)
            activity.finish()
        }

    }

}
