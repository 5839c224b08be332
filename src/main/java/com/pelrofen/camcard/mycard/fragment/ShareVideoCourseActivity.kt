/*
 * Shows a video guide screen and, for users who are not upgrading, creates a digital card while a
 * spinner turns. The `upgrade` intent extra decides which branch runs. The upgrade branch shows
 * the continue button at once. The new-user branch starts a CardGenerator whose callback either
 * shows the created state and then the continue button, or returns to MainActivity. The continue
 * button opens QrCodeGuideActivity, carrying the same extra, and closes this screen; the back key
 * does nothing, so those two routes are the only ways out.
 */
package com.pelrofen.camcard.mycard.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.animation.ObjectAnimator
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.pelrofen.camcard.R
import com.pelrofen.camcard.Util
import com.pelrofen.camcard.login.guide.LoginGuideCache
import com.pelrofen.camcard.main.activitys.MainActivity
import com.pelrofen.logagent.LogAgent
import com.tencent.mmkv.MMKV
import cardgen.CardGenerator
import display.DisplayUtil
import logging.AppLog

/**
 * 功能说明：视频引导页面，非升级用户在此页面生成数字名片
 */
class ShareVideoCourseActivity :AppCompatActivity() {

    private lateinit var card_created_guide_hint: TextView
    private lateinit var upgrade_video_course_hint: LinearLayout
    private lateinit var card_creating_hint_iv: ImageView
    private lateinit var continue_tv: TextView
    private lateinit var share_video_guide_animationView: LottieAnimationView
    private lateinit var card_creating_ll: LinearLayout
    private lateinit var card_created_ll: LinearLayout
    /**
     * Read once from the intent in onCreate. It picks the layout branch, the size formula, the
     * "user_type" log value and whether a card is generated.
     */
    private var upgrade: Boolean = false
    private lateinit var card_create_group: RelativeLayout
    /**
     * Spinner on the "creating" icon. It is cancelled on success and in onDestroy, because it
     * repeats forever.
     */
    private var rotationAnimator: ObjectAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_video_course)
        card_created_guide_hint = findViewById(R.id.card_created_guide_hint)
        upgrade_video_course_hint = findViewById(R.id.upgrade_video_course_hint)
        card_creating_hint_iv = findViewById(R.id.card_creating_hint_iv)
        continue_tv = findViewById(R.id.continue_tv)
        share_video_guide_animationView = findViewById(R.id.share_video_guide_animationView)
        card_creating_ll = findViewById(R.id.card_creating_ll)
        card_created_ll = findViewById(R.id.card_created_ll)
        card_create_group = findViewById(R.id.card_create_group)

        // A missing extra counts as a new user (false).
        upgrade = intent.getBooleanExtra(SHARE_VIDEO_COURSE_UPGRADE, false)
        if (upgrade) {
            // Only the upgrade path records that this guide has been shown; the new-user path
            // writes nothing here.
            MMKV.defaultMMKV().encode("KEY_UPGRADED_VIDEO_GUIDE_SHOWED",true)
        }
        AppLog.i("initCreatingCardStatus",upgrade.toString())
        // Upgrade users get only the hint and the continue button. New users see the "creating"
        // row, and the continue button stays hidden until onCardGenerated reveals it.
        if (upgrade) {
            card_create_group.visibility = View.GONE
            upgrade_video_course_hint.visibility = View.VISIBLE
            continue_tv.visibility = View.VISIBLE
            card_created_guide_hint.visibility = View.GONE
        } else {
            card_create_group.visibility = View.VISIBLE
            card_creating_ll.visibility = View.VISIBLE
            card_created_ll.visibility = View.GONE
            continue_tv.visibility = View.GONE
            upgrade_video_course_hint.visibility = View.GONE
            card_created_guide_hint.visibility = View.VISIBLE
        }

        // Every event in this screen logs login as 0 when signed out and 1 otherwise, plus
        // user_type as "upgrade" or "new".
        LogAgent.trace("CCVideoGuideOS",
                "show_create_digital_card_being_created",
                LogAgent.json().add("login", if (Util.isNotLoggedIn(this)) 0 else 1)
                        .add("user_type", if (upgrade) UPGRADE else NEW).get())
        continue_tv.setOnClickListener {
            LogAgent.action("CCVideoGuideOS",
                    "click_new_upgrade_video_continue",
                    LogAgent.json().add("login", if (Util.isNotLoggedIn(this)) 0 else 1)
                            .add("user_type", if (upgrade) UPGRADE else NEW).get())
            // The upgrade flag is passed on, so the next guide screen follows the same branch.
            val intent = Intent(this, QrCodeGuideActivity::class.java)
                    .putExtra(SHARE_VIDEO_COURSE_UPGRADE, upgrade)
            startActivity(intent)
            finish()
        }

        // One full turn every 1000 ms, repeated until cancelled.
        rotationAnimator = ObjectAnimator.ofFloat(card_creating_hint_iv, "rotation", 0f, 360f)
        rotationAnimator!!.duration = 1000
        rotationAnimator!!.repeatCount = ObjectAnimator.INFINITE
        rotationAnimator!!.start()
        // Posted so that the hint views have been laid out and report real heights when the
        // animation is resized.
        share_video_guide_animationView.post {
            adjustGuideAnimationSize(this)
        }

        LogAgent.pageView(
                "CCVideoGuideOS",
                LogAgent.json().add(
                        "login",
                        if (Util.isNotLoggedIn(this)) 0 else 1
                ).add(
                        "user_type",
                        if (upgrade) UPGRADE else NEW
                ).get()
        )

        if (!upgrade) {
            // generate digital card
            LoginGuideCache.getInstance().generatingCard = true
            LoginGuideCache.getInstance().setDigitalGuideMode(false)
            LoginGuideCache.getInstance().encodeStep(3)
            // The callback receives an Int result; CREATE_CARD_SUCCEED (0) is success and any
            // other value is failure.
            val cardGenerator = CardGenerator(
                { result -> onCardGenerated(result, this) },
                LoginGuideCache.getInstance().getGuideInfoData(), this
            )
            cardGenerator.start()
        }

    }

    override fun onDestroy() {
        rotationAnimator?.cancel()
        super.onDestroy()
    }

    // 屏蔽返回键
    override fun onBackPressed() {
    }

    companion object {
        const val SHARE_VIDEO_COURSE_UPGRADE = "SHARE_VIDEO_COURSE_UPGRADE"
        const val UPGRADE = "upgrade"
        const val NEW = "new"
        const val CREATE_CARD_SUCCEED = 0
        /**
         * Shrinks the Lottie view only when the layout would not fit. The needed height is
         * 1.28×screen width plus the hint height plus 215dp. If that exceeds the screen height,
         * the view gets height = screen height − hint − 215dp and width = that height / 1.28,
         * which keeps the 1.28 aspect. Example: a 1080×1920 screen with a 100px hint and 215dp =
         * 645px needs 1382.4 + 100 + 645 = 2127.4 > 1920. The target height is therefore 1920 −
         * 100 − 645 = 1175, and the width is 1175 / 1.28 ≈ 917.
         */
        @JvmStatic
        private fun adjustGuideAnimationSize(activity: ShareVideoCourseActivity?) {
            val width = activity!!.resources.displayMetrics.widthPixels
            val height = activity.resources.displayMetrics.heightPixels
            val originalVideoHeight = if (activity.upgrade) 1.28f * width +
                    activity.upgrade_video_course_hint!!.height + DisplayUtil.dp2px(
                    215f) else 1.28f * width + activity.card_created_guide_hint.height + DisplayUtil.dp2px(215f)
            val targetVideoHeight = if (activity.upgrade) height -
                    activity.upgrade_video_course_hint!!.height - DisplayUtil.dp2px(215f) else height - activity.card_created_guide_hint.height - DisplayUtil.dp2px(215f)
            // When the content already fits, the view keeps its layout size.
            if (originalVideoHeight <= height) {
                return
            }
            val targetWidth = targetVideoHeight / (1.28f * width) * width
            val guideLayoutParams = activity.share_video_guide_animationView.layoutParams
            guideLayoutParams.height = targetVideoHeight.toInt()
            guideLayoutParams.width = targetWidth.toInt()
            activity.share_video_guide_animationView.layoutParams = guideLayoutParams
            activity.share_video_guide_animationView.invalidate()
        }

        /**
         * Called by CardGenerator with the generation result. It always clears the generating flag
         * first, then shows either the success state or leaves for MainActivity.
         */
        private fun onCardGenerated(result: Int, activity: ShareVideoCourseActivity) {
            // 数字化名片生成完毕，重置标志位
            LoginGuideCache.getInstance().generatingCard = false
            if (result == CREATE_CARD_SUCCEED) {
                AppLog.i("generateDigitalCard", result.toString())
                // 名片创建完成，标记需要展示登录引导分享弹框
                MMKV.defaultMMKV().encode("KEY_SHOW_GUIDE_LOGIN_SHARE_DIALOG", true)
                LogAgent.trace("CCVideoGuideOS",
                        "show_create_digital_card_successful",
                        LogAgent.json().add("login", if (Util.isNotLoggedIn(activity)) 0 else 1)
                                .add("user_type", if (activity.upgrade) UPGRADE else NEW).get())
                // The "created" row replaces the "creating" row, and the spinner stops because it
                // is no longer visible.
                activity.continue_tv.visibility = View.GONE
                activity.card_create_group.visibility = View.VISIBLE
                activity.card_created_ll.visibility = View.VISIBLE
                activity.card_creating_ll.visibility = View.GONE
                activity.rotationAnimator?.cancel()
                // The created state stays on screen for 1000 ms before the continue button
                // replaces it.
                activity.card_created_ll.postDelayed({ showContinueButton(activity) }, 1000)
            } else {
                // On failure the user sees a toast and lands on MainActivity, and this screen
                // finishes without reaching the QR guide.
                AppLog.i("generateDigitalCard", result.toString())
                DisplayUtil.showToast(
                    R.string.cc_base_6_23_create_card_failed,
                    true
                )
                // 名片生成失败，返回首页
                val intent =
                    Intent(activity, MainActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        }

        /**
         * The last step of the success path: the whole card group is hidden, and only the continue
         * button remains.
         */
        private fun showContinueButton(activity: ShareVideoCourseActivity?) {
            activity!!.card_create_group.visibility = View.GONE
            activity.card_created_ll.visibility = View.GONE
            activity.continue_tv.visibility = View.VISIBLE
        }
    }
}
