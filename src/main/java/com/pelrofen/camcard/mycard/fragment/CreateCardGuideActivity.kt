/*
 * A guide screen that invites the user to create a card, with back navigation turned off. Once the
 * create-card container is laid out, it pulses forever. On open, the screen logs a show trace with
 * the login state and whether it was opened as an upgrade. Create hands off to
 * HomeShareFragment.startCreateCard. Skip opens MainActivity, sometimes with a card-holder extra,
 * and finishes this screen. The isUpgrade flag from the launching intent is shared by the trace
 * and both click handlers.
 */
package com.pelrofen.camcard.mycard.fragment

import android.content.Intent
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pelrofen.camcard.R
import com.pelrofen.camcard.Util
import com.pelrofen.camcard.main.activitys.MainActivity
import com.pelrofen.logagent.LogAgent
import com.tencent.mmkv.MMKV

class CreateCardGuideActivity : AppCompatActivity() {

    /**
     * Read once in onCreate and false when the extra is missing; it picks "upgrade" or "new" for
     * user_type in every log entry and gates the card-holder extra on skip.
     */
    private var isUpgrade: Boolean = false
    private lateinit var createCardRl: RelativeLayout
    private lateinit var skipCreateCardTv: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_card_guide)
        val createCardTv = findViewById<TextView>(R.id.create_card_tv)
        createCardRl = findViewById(R.id.create_card_rl)
        skipCreateCardTv = findViewById(R.id.skip_create_card_tv)
        // Posting defers the animation until the view is attached. The scale pivots on the view's
        // centre and grows by 5% over 800 ms, then reverses, so one grow-and-shrink cycle lasts
        // 1600 ms.
        createCardRl.post {
            // pulsing scale animation on the create button, cleared in onDestroy
            val animation = ScaleAnimation(1f, 1.05f, 1f, 1.05f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
            animation.duration = 800
            animation.repeatCount = Animation.INFINITE
            animation.repeatMode = Animation.REVERSE
            createCardRl.startAnimation(animation)
        }

        isUpgrade = intent.getBooleanExtra("SHARE_VIDEO_COURSE_UPGRADE", false)
        Util.getMyCardId(this, false)
        val logMap = LogAgent.json().add("login", if (Util.isNotLoggedIn(this)) 0 else 1).add("user_type", if (isUpgrade) "upgrade" else "new").get()
        LogAgent.trace("CCVideoGuideOS", "show_no_ecardid", logMap)
        skipCreateCardTv.setOnClickListener { onSkipClicked(this) }

        createCardRl.setOnClickListener { onCreateCardClicked(this) }
    }

    override fun onBackPressed() {
        // back navigation is disabled on this guide screen
    }

    override fun onDestroy() {
        // The animation repeats without end, so it has to be cleared explicitly; createCardRl is
        // always initialized here because onCreate assigns it before anything else.
        createCardRl.clearAnimation()
        super.onDestroy()
    }

    companion object {
        private fun onCreateCardClicked(activity: CreateCardGuideActivity) {
            val logMap = LogAgent.json().add("login", if (Util.isNotLoggedIn(activity)) 0 else 1)
                .add("user_type", if (activity.isUpgrade) "upgrade" else "new").get()
            LogAgent.action("CCVideoGuideOS", "click_create_a_card", logMap)
            HomeShareFragment.startCreateCard(activity)
        }

        private fun onSkipClicked(activity: CreateCardGuideActivity) {
            val logMap = LogAgent.json().add("login", if (Util.isNotLoggedIn(activity)) 0 else 1)
                .add("user_type", if (activity.isUpgrade) "upgrade" else "new").get()
            LogAgent.action("CCVideoGuideOS", "click_guide_create_card_skip", logMap)
            val intent = Intent(activity, MainActivity::class.java)
            // The extra is added only for upgrade users whose MMKV flag is not yet true; a missing
            // key reads as false, so it counts as not shown.
            if (activity.isUpgrade && !MMKV.defaultMMKV().decodeBool("KEY_UPGRADED_CH_ANCHOR_SHOWED", false)) {
                intent.putExtra("EXTRA_SHOW_CARD_HOLDER_MOVE", true)
            }
            activity.startActivity(intent)
            // Finishing removes the guide from the stack, so it can't be returned to from
            // MainActivity.
            activity.finish()
        }
    }

}
