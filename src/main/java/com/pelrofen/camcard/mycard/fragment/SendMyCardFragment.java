/*
 * Share screen for the user's own card: four buttons (QR code, SMS, email, more) each open a
 * PreOperationDialogFragment, whose ShareResultListener receives the button id. Static helpers
 * show the QR card, share a card link or build share text for that listener. getShareUrl reuses
 * the short link cached in default preferences for each user id, or requests a new one from the
 * card service. onActivityResult forwards results to the live child fragments, where the dialog is
 * shown.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.util.AppUtils;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.channel.CardServiceApi;
import com.pelrofen.camcard.chat.image.GroupHeadUtil;
import com.pelrofen.camcard.chat.service.CCIMPolicy;
import com.pelrofen.camcard.mycard.CloudUtil;
import com.pelrofen.camcard.mycard.MyCardQrCodeActivity;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.ShareCardPreparer;
import com.pelrofen.util.SharedCardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享自己的名片
 */
public class SendMyCardFragment extends Fragment implements View.OnClickListener
{

    /**
     * Default shared preferences, set in onCreateView; showQrCodeCard reads and writes the send
     * counter through it, so it must not run before the view exists.
     */
    SharedPreferences preferences = null;
    /**
     * Local id of the user's own card, read on attach; shareCardLink shares exactly this id.
     */
    long contactId;

    private View qrCodeButton = null;
    private View emailButton = null;
    private View smsButton = null;
    private View moreButton = null;

    String cachedText = "";

    /**
     * Stays true until onResume has started the channel service once while offline.
     */
    private boolean chatShown = true;
    ContactInfo contactInfo = null;

    public SendMyCardFragment()
    {
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        contactId = Util.getMyCardId(activity.getApplicationContext());
    }

	@Override
    public void onResume() {
        super.onResume();
        // The channel service is started at most once per fragment instance, and only if chat is
        // offline at resume time.
        if (!CCIMPolicy.isOnline() && chatShown) {
            GroupHeadUtil.startChannelService(getActivity());
            chatShown = false;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(
                R.layout.fragment_send_mycard_me, container, false);

        qrCodeButton = root.findViewById(R.id.iv_share_qrcode);
        qrCodeButton.setOnClickListener(this);

        smsButton = root.findViewById(R.id.iv_share_sms);
        smsButton.setOnClickListener(this);

        emailButton = root.findViewById(R.id.iv_share_email);
        emailButton.setOnClickListener(this);

        moreButton = root.findViewById(R.id.iv_share_more);
        moreButton.setOnClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return root;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Util.d("SendMyCardFragment", "xxxxxx onActivityResult");
		// 将onActivityResult转发给所有子Fragment
		FragmentManager fragmentManager = getChildFragmentManager();
		if (fragmentManager != null) {
			List<Fragment> allFragment = fragmentManager.getFragments();
			// With no child fragments there is nothing to forward.
			if (allFragment == null || allFragment.size() == 0)
			{
				return;
			}
			for (Fragment fragment : allFragment) {
				if (fragment != null) {
					// Fragments that are detached or being removed are skipped, so only those
					// still in place get the result.
					if (!fragment.isDetached() && !fragment.isRemoving()) {
						fragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}

    /**
     * 显示我的二维码名片，并记录发送次数
     */
    static void showQrCodeCard(SendMyCardFragment fragment) {
        // The counter starts at 0, so the first send stores 1; the last-from tag is written by a
        // separate edit and commit.
        int times = fragment.preferences.getInt("key_send_card_times", 0);
        fragment.preferences.edit().putInt("key_send_card_times", times + 1).commit();
        fragment.preferences.edit().putString("key_send_card_last_from", "send_mycard_me").commit();
        LogAgent2.onEventWithTag(110012, "share.mycard:qrcard");
        fragment.startActivity(new Intent(fragment.getActivity(), MyCardQrCodeActivity.class), null);
    }

    /**
     * 用分享链接分享自己的名片
     */
    static void shareCardLink(SendMyCardFragment fragment) {
        SharedCardUrl url = fragment.getShareUrl();
        // A null URL means no link could be obtained, and nothing is shared.
        if (url != null) {
            ArrayList<Long> ids = new ArrayList<>(1);
            // The list holds only the own card id; it is shared with code 1003 and the link.
            ids.add(Long.valueOf(fragment.contactId));
            ShareCardPreparer.shareCards(fragment.getActivity(), ids, 1003, url, null);
        }
    }

    /**
     * 取得联系人分享URL
     */
    final SharedCardUrl getShareUrl()
    {
        final Context context = getActivity();
        String userId = ((BcrApplication)context.getApplicationContext())
                .getCurrentAccount().getUid();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Cache key per account: uid 42 gives KEY_MYCARD_SHARE_URL_42.
        final String shareUrlSP = "KEY_MYCARD_SHARE_URL_" + userId;
        String cacheShareUrl = null;
        SharedCardUrl url;
        // 先从SP中取短链，没取到，就向服务器取，并放到SP中
        cacheShareUrl = prefs.getString(shareUrlSP, null);
        // A true result takes the fetch branch; otherwise the cached link is used.
        if (AppUtils.logAndCheckEmpty("sp中的分享名片短链：", cacheShareUrl, "SendMyCardFragment", cacheShareUrl)) {
            url = CardServiceApi.createSharedCardUrl(null, null, null);
            AppUtils.logObject("更新sp中的分享名片短链：", url, "SendMyCardFragment");
            // The server reply is returned even when ret is not 0, but only a reply with ret 0 has
            // its short_url passed to CloudUtil.saveShareUrl.
            if (url != null && url.ret == 0) {
                String statsShareUrl = url.short_url;
                CloudUtil.saveShareUrl(getActivity(), statsShareUrl);
            }
        } else {
            // The cached short link is rewritten by SharedCardUtil for share type OTHER, and the
            // result is paired with the cached link in a new SharedCardUrl.
            String shareurlShortText = SharedCardUtil.getShareUrl(cacheShareUrl, SharedCardUtil.SHARE_TYPE.OTHER, true);
            url = new SharedCardUrl(shareurlShortText, cacheShareUrl);
            AppUtils.logObject("拼接统计数据的分享名片短链：", url, "SendMyCardFragment");
        }
        return url;
    }

    @Override
    public void onClick(View v) {
        // 判断网络
        if (!Util.isNetworkAvailable(getActivity())) {
            // When offline, a click only shows a toast and returns, with no dialog.
            AppUtils.showFragmentToast(this, R.string.c_global_toast_network_error, Toast.LENGTH_SHORT);
            return;
        }
        final int id = v.getId();
        // The listener receives the clicked view id, so it knows which share action was chosen
        // after the dialog.
        PreOperationDialogFragment fragment = PreOperationDialogFragment
                .newInstance(new ShareResultListener(this, id));
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
        // From type 9 and the view id are set on the dialog before it is shown.
        fragment.setFromType(9);
        fragment.setActionId(id);
        // If show throws, the exception is printed and the click ends without a dialog.
        try {
            fragment.show(getChildFragmentManager(),
                    "SendMyCardFragment_PreOperationDialogFragment");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static entry to the private buildShareText, for callers outside the instance.
     */
    static String composeShareText(SendMyCardFragment fragment, Context context, long contactId) {
        return fragment.buildShareText(context, contactId);
    }

    /**
     * 组合文本内容
     */
    private String buildShareText(Context context, long contactId) {
        StringBuilder b = new StringBuilder();
        CardInfoData info = ECardSyncHelper.loadCardData(context, contactId, true);
        // The card content comes first, followed by a newline; a null card leaves only the footer.
        if (info != null) {
            b.append(ShareCardPreparer.buildCardContent(context, info));
            b.append("\n");
        }
        // getShareUrl may call the card service when no link is cached; the footer uses share_url,
        // and with no URL and no card the result is an empty string.
        SharedCardUrl url = getShareUrl();
        if(url != null) {
            String text = context.getString(R.string.os_share_contact_footer, url.share_url);
            b.append(text);
        }
        return b.toString();
    }
    
    /**
     * 复制内容到剪切板并提醒.
     */
    public static void copyToClipboard(Context context, String string) {
        // Uses the android.text clipboard class; setText replaces the current clipboard text.
        ClipboardManager mrg = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (mrg != null) {
            mrg.setText(string);
        }
        // The success toast is shown even when no clipboard manager was returned.
        Toast.makeText(context.getApplicationContext(), R.string.c_msg_copy_sucess, Toast.LENGTH_SHORT)
                .show();
    }

}
