/*
 * Shows a guide screen with a QR code for the user's own card, or, when there is no card, a QR
 * code for a fixed intro page, and then moves on to the next screen. onCreate reads the
 * SHARE_VIDEO_COURSE_UPGRADE extra to choose which hints and buttons show. When cardId > 0 it
 * starts QrCodeLoadTask to build the QR bitmap and, separately, a SyncTaskManager job that looks
 * up a logo URL in the card's data rows. Both background paths change views only on the main
 * thread, after checking that the activity is still usable. Each button logs a LogAgent action,
 * starts another activity and finishes this one, passing the upgrade flag on to the guide screens.
 */
package com.pelrofen.camcard.mycard.fragment

import com.pelrofen.util.DownloadUrlUtil

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import api.ShareApi
import cache.CachePolicy
import com.pelrofen.view.RoundRectImageView
import com.pelrofen.camcard.BcrApplication
import com.pelrofen.camcard.R
import com.pelrofen.camcard.Util
import com.pelrofen.camcard.main.activitys.MainActivity
import com.pelrofen.camcard.provider.CardContract
import com.pelrofen.jcard.SharedCardUrl
import com.pelrofen.logagent.LogAgent
import com.pelrofen.nativelib.QREngine
import log.Logger
import org.json.JSONObject
import share.SharedCardHelper
import task.SyncTaskManager
import util.ViewUtil

class QrCodeGuideActivity : AppCompatActivity() {

    private lateinit var noCardView: CardView
    private lateinit var digitalCardView: CardView
    private lateinit var noCardQrView: ImageView
    private lateinit var qrCodeLogoView: RoundRectImageView
    private lateinit var upgradeUserHint: TextView
    private lateinit var newUserHintLayout: LinearLayout
    private lateinit var continueCardView: TextView
    private lateinit var scannedQrView: TextView
    private lateinit var skipTextView: TextView
    private lateinit var loaderFailedView: TextView
    private lateinit var scanCardQrView: ImageView
    /**
     * Stays -1 until onCreate reads it from Util.getMyCardId; only a value above 0 counts as an
     * existing card, here and in continueToNextGuide.
     */
    private var cardId: Long = -1
    /**
     * Read once from the intent extra; it picks the hint layout, is logged as user_type, and is
     * passed on to the next guide activity.
     */
    private var upgradeUser = false
    /**
     * Written on the SyncTaskManager thread in loadCardData and read later on the main thread by
     * loadLogoImage.
     */
    private var logoUrl: String? = null

    /**
     * Back is swallowed, so the screen can only be left through the skip, scanned or continue
     * buttons.
     */
    override fun onBackPressed() {
        // do nothing
    }

    /**
     * Binds all views before any branch, because both the upgrade and no-card branches, and the
     * async callbacks, use these lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_code_guide)

        noCardView = findViewById(R.id.no_card_cv)
        digitalCardView = findViewById(R.id.digital_card_cv)
        noCardQrView = findViewById(R.id.no_card_qr_iv)
        qrCodeLogoView = findViewById(R.id.iv_qrcode_logo)
        upgradeUserHint = findViewById(R.id.upgrade_user_hint)
        newUserHintLayout = findViewById(R.id.new_user_hint_ll)
        continueCardView = findViewById(R.id.continue_card_tv)
        scannedQrView = findViewById(R.id.scanned_qr_tv)
        skipTextView = findViewById(R.id.skip_qr_card_tv)
        loaderFailedView = findViewById(R.id.tv_qr_loader_failed)
        scanCardQrView = findViewById(R.id.scan_card_qr_iv)
        cardId = Util.getMyCardId(this, false)

        upgradeUser = intent.getBooleanExtra("SHARE_VIDEO_COURSE_UPGRADE", false)
        if (upgradeUser) {
            upgradeUserHint.visibility = View.VISIBLE
            newUserHintLayout.visibility = View.GONE
            continueCardView.visibility = View.VISIBLE
            scannedQrView.visibility = View.GONE
            skipTextView.visibility = View.GONE

            // Posting defers the blink until the view's message queue runs it after this setup;
            // onDestroy clears the infinite animation again.
            continueCardView.post { blinkView(continueCardView) }
        } else {
            upgradeUserHint.visibility = View.GONE
            newUserHintLayout.visibility = View.VISIBLE
            continueCardView.visibility = View.GONE
            scannedQrView.visibility = View.VISIBLE
            skipTextView.visibility = View.VISIBLE
        }
        skipTextView.setOnClickListener { openPreviewAndFinish() }

        scannedQrView.setOnClickListener { openMainAndFinish() }

        continueCardView.setOnClickListener { continueToNextGuide() }

        LogAgent.trace("CCVideoGuideOS", "guide_QRcode_use", LogAgent.json()
                .add("login", if (!Util.isNotLoggedIn(this)) 1 else 0)
                .add("user_type", if (upgradeUser) "upgrade" else "new")
                .get())

        // The QR task and the logo lookup run independently, so the logo may appear before or
        // after the QR bitmap, or not at all.
        if (cardId > 0) {
            QrCodeLoadTask(this).execute(cardId)
            SyncTaskManager.getInstance().execute {
                loadCardData()
            }
        } else {
            noCardView.visibility = View.VISIBLE
            digitalCardView.visibility = View.GONE
            // Picks the intro page address from the server environment value, falling back to the
            // last URL for any other value.
            val schemeUrl = when (BcrApplication.getServerEnv()) {
                1 -> "https://m-test.cardapp.example/static_page/no_card_intro"
                2 -> "https://m12013.cardapp.example/static_page/no_card_intro"
                else -> "https://m.cardapp.example/static_page/no_card_intro"
            }
            // Both sides are 114 dp, matching the size used by QrCodeLoadTask for the card QR.
            val qrBitmap = QREngine.generateBitmap(schemeUrl, ViewUtil.dp2px(114.0f), ViewUtil.dp2px(114.0f), true)
            noCardQrView.setImageBitmap(qrBitmap)
        }
    }

    override fun onDestroy() {
        // The blink is only started in the upgrade branch, where this view is VISIBLE, so the
        // visibility check limits clearing to that case.
        if (continueCardView.visibility == View.VISIBLE) {
            continueCardView.clearAnimation()
        }
        super.onDestroy()
    }

    /**
     * Pulses the view until its animation is cleared.
     */
    private fun blinkView(view: View) {
        val animation = AlphaAnimation(1.0f, 0.4f)
        // With REVERSE and INFINITE, alpha goes from 1.0 to 0.4 in 600 ms and back in another 600
        // ms, so one full pulse takes 1200 ms.
        animation.duration = 600
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        view.startAnimation(animation)
    }

    /**
     * Runs on a SyncTaskManager thread, so it queries the provider directly and hands view work to
     * runOnUiThread. Rows are limited to the listed mimetypes and sorted with primary rows first.
     */
    private fun loadCardData() {
        if (cardId > 0) {
            val contactUri = ContentUris.withAppendedId(CardContract.DataUris.CONTENT_URI, cardId)
            val nameCursor = contentResolver.query(contactUri, null, "content_mimetype IN (1,4,15,2,24)", null, "is_primary DESC")
            if (nameCursor != null) {
                val mimeTypeCol = nameCursor.getColumnIndex("content_mimetype")
                val dataCol = nameCursor.getColumnIndex("data1")
                var strEmail: String?
                while (nameCursor.moveToNext()) {
                    val mimeType = nameCursor.getInt(mimeTypeCol)
                    strEmail = nameCursor.getString(dataCol)

                    // only the first row of type 15 is looked at
                    if (mimeType == 15) {
                        // A type-15 row with empty data1 still ends the loop through the break
                        // below, leaving logoUrl null.
                        if (!TextUtils.isEmpty(strEmail) && !ViewUtil.isContextInvalid(this)) {
                            // data4 holds a download id that DownloadUrlUtil turns into the URL
                            // stored in logoUrl.
                            val logoDownloadId = nameCursor.getString(nameCursor.getColumnIndex("data4"))
                            logoUrl = DownloadUrlUtil.getDownloadUrl(this, logoDownloadId)
                            // The logo is skipped when the URL is empty, logos are disabled, or
                            // the activity is finishing or destroyed.
                            if (!TextUtils.isEmpty(logoUrl) && !Util.isLogoDisabled(this) && !isFinishing && !isDestroyed) {
                                runOnUiThread { loadLogoImage() }
                            }
                        }
                        break
                    }
                }
                nameCursor.close()
            }
        }
    }

    /**
     * 展示二维码和logo图片
     */
    private inner class QrCodeLoadTask(private val context: Context) : AsyncTask<Long, Any, Int>() {
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute on the
         * main thread after doInBackground returns.
         */
        private var qrBitmap: Bitmap? = null
        /**
         * Returns DEFAULT_INT (0) when a bitmap was built. It returns -1 for a null or -1 id, and
         * also when no QR bitmap could be made.
         */
        override fun doInBackground(vararg params: Long?): Int {
            if (params[0] == null) {
                return -1
            }
            val cardId = params[0]!!

            if (cardId == -1L) {
                return -1
            }
            var status = DEFAULT_INT
            var qrUrl: String? = null
            val app = context.applicationContext as BcrApplication
            val user_id = app.getAccount().getUserId()
            SharedCardHelper.init(context)
            var sharedCardUrl: SharedCardUrl? = null
            // A failing ShareApi call is printed and leaves sharedCardUrl null.
            try {
                val jsonObject = JSONObject()
                jsonObject.put("user_id", user_id)
                sharedCardUrl = ShareApi.getSharedCardUrl(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (sharedCardUrl != null && !com.pelrofen.vcard.TextUtils.isEmpty(sharedCardUrl.tarkey)) {
                val tarkey: String = sharedCardUrl.tarkey
            }
            var createdDate = 0L
            val contactUri = ContentUris.withAppendedId(CardContract.Contacts.CONTENT_URI, cardId)
            val nameCursor = context.contentResolver.query(contactUri, arrayOf("created_date"), null, null, null)
            if (nameCursor != null) {
                if (nameCursor.moveToFirst()) {
                    createdDate = nameCursor.getLong(0)
                }
                nameCursor.close()
            }
            try {
                // A null sharedCardUrl throws here and is caught, leaving qrUrl null, so no bitmap
                // is built and status becomes -1.
                qrUrl = sharedCardUrl!!.short_url
                if (!TextUtils.isEmpty(qrUrl)) {
                    // A short URL without '?' gets "?from=qrcode" appended; one already holding
                    // "?id=1" gets "&from=qrcode" instead, keeping the query string valid.
                    var urlAppend = "&from=qrcode"
                    if (!qrUrl!!.contains("?")) {
                        urlAppend = "?from=qrcode"
                    }
                    qrUrl += urlAppend
                }
                Logger.i("QrCodeGuideActivity", "qr content=$qrUrl")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (qrUrl != null) {
                qrBitmap = QREngine.generateBitmap(qrUrl, ViewUtil.dp2px(114.0f), ViewUtil.dp2px(114.0f), true)
            }
            if (qrBitmap == null) {
                status = -1
            }
            return status
        }

        /**
         * Only 0 and -1 come back from doInBackground, so the else branch does nothing. The
         * validity check stops view updates after the activity is gone.
         */
        override fun onPostExecute(status: Int) {
            if (ViewUtil.isContextInvalid(this@QrCodeGuideActivity)) {
                return
            }
            when (status) {
                0 -> {
                    loaderFailedView.visibility = View.GONE
                    qrCodeLogoView.visibility = View.VISIBLE
                    // The failure text is hidden and the logo view shown; the logo image itself
                    // comes from loadLogoImage.
                    scanCardQrView.setImageBitmap(qrBitmap)
                }
                -1 -> {
                    Logger.d("QrCodeGuideActivity", "uploadSharedVcf failed!!!")
                    loaderFailedView.visibility = View.VISIBLE
                    qrCodeLogoView.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * Skip goes straight to the preview guide, whether or not a card exists.
     */
    private fun openPreviewAndFinish() {
        LogAgent.action("CCVideoGuideOS", "click_skip", LogAgent.json().add("login", if (!Util.isNotLoggedIn(this)) 1 else 0)
                .add("user_type", if (upgradeUser) "upgrade" else "new")
                .get())
        val previewIntent = Intent(this, PreviewCardGuideActivity::class.java).putExtra("SHARE_VIDEO_COURSE_UPGRADE", upgradeUser)
        startActivity(previewIntent)
        finish()
    }

    /**
     * A failure to start MainActivity is only logged; this screen is finished in either case.
     */
    private fun openMainAndFinish() {
        LogAgent.action("CCVideoGuideOS", "click_someone_scanned_qr", LogAgent.json()
                .add("login", if (!Util.isNotLoggedIn(this)) 1 else 0)
                .add("user_type", if (upgradeUser) "upgrade" else "new")
                .get())
        try {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        } catch (e: Exception) {
            Logger.e("QrCodeGuideActivity", e.toString())
        }
        finish()
    }

    /**
     * Called only through runOnUiThread from loadCardData, after logoUrl has been checked as
     * non-empty.
     */
    private fun loadLogoImage() {
        com.bumptech.glide.b.q(this).p(logoUrl)
                .g(CachePolicy.DEFAULT)
                .i0(qrCodeLogoView)
    }

    private fun continueToNextGuide() {
        LogAgent.action("CCVideoGuideOS", "click_new_upgrade_qr_continue", LogAgent.json()
                .add("login", if (!Util.isNotLoggedIn(this)) 1 else 0)
                .add("user_type", if (upgradeUser) "upgrade" else "new")
                .get())
        // Users with a card go to the preview guide; users without one go to the card creation
        // guide.
        if (cardId > 0) {
            val previewIntent = Intent(this, PreviewCardGuideActivity::class.java).putExtra("SHARE_VIDEO_COURSE_UPGRADE", upgradeUser)
            startActivity(previewIntent)
            finish()
        } else {
            val createIntent = Intent(this, CreateCardGuideActivity::class.java).putExtra("SHARE_VIDEO_COURSE_UPGRADE", upgradeUser)
            startActivity(createIntent)
            finish()
        }
    }

    companion object {
        /**
         * Status code that doInBackground returns for success and onPostExecute matches as 0.
         */
        const val DEFAULT_INT = 0
    }
}
