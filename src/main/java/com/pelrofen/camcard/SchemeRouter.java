/*
 * Routes deep links and web-page JavaScript actions to app screens. share takes a URL and sends it
 * down one of several paths: http/https links open in the in-app web view, camcardweb links are
 * split by authority into camcard view routes, business redirect/search/category routes and group
 * links, and anything else gets a version-too-low dialog. handleCamcardRoute uses the routes table
 * to turn camcard links into the same JSON "jump" payload a web page would send. dispatchJsAction
 * then asks for login first when the payload needs it and passes the payload to handleJsAction,
 * which starts the matching screen. URLs that need a session token go through a login dialog and
 * openAfterLogin, which fetches a token and appends it before opening the page. Small callback
 * classes carry the activity and the request across these dialog and token steps.
 */
package com.pelrofen.camcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.cardexchange.activitys.FastCreateMyCardActivity;
import com.pelrofen.camcard.cardinfo.fragments.CardViewFragment;
import com.pelrofen.camcard.chat.ChatsDetailFragment;
import com.pelrofen.camcard.chat.group.ServerGroupInfoFragment;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.connections.NewCardsActivity;
import com.pelrofen.camcard.discoverymodule.activitys.ReceivedPrivateMsgListActivity;
import com.pelrofen.camcard.discoverymodule.activitys.SearchCompanyActivity;
import com.pelrofen.camcard.discoverymodule.utils.CamCardSchemeUtil;
import com.pelrofen.camcard.infoflow.InfoFlowDetailInfoActivity;
import com.pelrofen.camcard.infoflow.PreOptionCreateInfoFlowActivity;
import com.pelrofen.camcard.infoflow.RelevantCardsActivity;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.camcard.main.fragments.CardListFragment;
import com.pelrofen.camcard.main.fragments.GroupMemberFragment;
import com.pelrofen.camcard.mycard.AgentScanCardActivity;
import com.pelrofen.camcard.mycard.activities.MyAuthListActivity;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.camcard.privatemsg.SendPrivateMsgActivity;
import com.pelrofen.camcard.provider.ProviderSyncHelper;
import com.pelrofen.camcard.settings.AccountBoxActivity;
import com.pelrofen.camcard.settings.SettingActivity;
import com.pelrofen.jsjson.ActionJumpData;
import com.pelrofen.jsjson.ActionLoginData;
import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.jsjson.JumpBatchSendPrivateMsg;
import com.pelrofen.jsjson.JumpCardListData;
import com.pelrofen.jsjson.JumpCardListNewData;
import com.pelrofen.jsjson.JumpCardViewData;
import com.pelrofen.jsjson.JumpCardViewNewData;
import com.pelrofen.jsjson.JumpGroupInfoData;
import com.pelrofen.jsjson.JumpOpenNewWebviewData;
import com.pelrofen.jsjson.JumpSearchCompanyData;
import com.pelrofen.jsjson.JumpSendPrivateMsg;
import com.pelrofen.jsjson.JumpShortCardData;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.tianshu.infoflow.ContactInfo;
import com.pelrofen.webview.ShareUrls;
import com.pelrofen.webview.WebViewActivity;
import com.pelrofen.webview.WebViewUtils;

import app.capture.CaptureLauncher;
import app.cloud.ShareHandler;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ShareHandler so links can be handed to share. dispatchJsAction and handleJsAction are
 * the public entry points for action payloads that come straight from web pages.
 */
public class SchemeRouter implements ShareHandler {
    /**
     * Application used by the jump branches to map sync ids to card ids, open card views, read the
     * current account and get the home activity class. It must be set before any of those branches
     * run.
     */
    BcrApplication app;
    Route[] routes = {
            new Route("CardHolder"),
            new Route("CardList"),
            new Route("CardListNew", "vcf_id_list", 2),
            new Route("CardView", "vcf_id"),
            new Route("CardViewNew", "vcf_id", "user_id"),
            new Route("GroupInfo", "group_id"),
            new Route("ShortCard", "profile_key"),
            new Route("FindActivity"),
            new Route("MyCard"),
            new Route("EditMyCard"),
            new Route("Account"),
            new Route("SendCard", "mobile", "email"),
            new Route("Message"),
            new Route("Capture"),
            new Route("FullProfile"),
            new Route("SearchCompany", "key", "from"),
            new Route("SendPrivateMsg", "company_id", "position", "department"),
            new Route("BatchSendPrivateMsg", "list", 2),
            new Route("NewCards"),
            new Route("InfoFlowTab"),
            new Route("InfoFlowDetail", "info_id"),
            new Route("CreateInfoFlow"),
            new Route("MessageTab"),
            new Route("Chat", "user_id"),
            new Route("groupcards", "id", "name"),
            new Route("Setting"),
            new Route("MyAuthList"),
            new Route("PrivateMsgListSend"),
            new Route("PrivateMsgListReceive"),
            new Route("RelevantUsers", "user_id_list", 2),
            new Route("OpenNewWebView", "url")
    };

    /**
     * Keeps the application reference. The router holds no other state between calls besides the
     * fixed routes table.
     */
    public SchemeRouter(BcrApplication app) {
        this.app = app;
    }

    /**
     * Action that is deferred until an activity is ready. handleBusinessRoute registers one with
     * MainActivity when a business link asks to go back to the main page before the real action
     * runs.
     */
    public interface ActivityCallback {
        void onActivityReady(Activity activity);
    }

    final void openCompanySearch(Activity activity, Uri rawUri) {
        CamCardSchemeUtil.JumpCompanySearchParam param = null;
        String url = rawUri.toString();
        if (!TextUtils.isEmpty(url) && url.startsWith("camcardweb://business/search")) {
            param = new CamCardSchemeUtil.JumpCompanySearchParam();
            Uri uri = Uri.parse(url);
            param.keywords = uri.getQueryParameter("keywords");
            param.industry = uri.getQueryParameter("industry");
            param.industry_code = uri.getQueryParameter("industry_code");
            param.province_code = uri.getQueryParameter("province_code");
            param.city_code = uri.getQueryParameter("city_code");
            // auth_entry and backpage are optional numbers. Text that is not a valid integer is
            // printed and skipped, so the field keeps its default and the screen still opens.
            String temp = uri.getQueryParameter("auth_entry");
            if (!TextUtils.isEmpty(temp)) {
                try {
                    param.auth_entry = Integer.valueOf(temp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            param.region = uri.getQueryParameter("region");
            param.filter = uri.getQueryParameter("filter");
            String backpage = uri.getQueryParameter("backpage");
            if (!TextUtils.isEmpty(backpage)) {
                try {
                    param.backpage = Integer.valueOf(backpage);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // from is copied as plain text. Every string field stays null when its parameter is
            // missing.
            param.from = uri.getQueryParameter("from");
        }
        Intent intent = new Intent(activity, SearchCompanyActivity.class);
        // The extra key must match what SearchCompanyActivity reads. param may be null here, as
        // noted above.
        intent.putExtra("jump_company_search_param", param);
        activity.startActivity(intent);
    }

    /**
     * Login-dialog listener for openWebUrl. After the user confirms, it opens the stored URL with
     * a fresh token.
     */
    private static class ConfirmCallback implements PreOperationDialogFragment.ResultListener {
        Activity activity;
        String url;
        SchemeRouter schemeRouter;

        private ConfirmCallback(SchemeRouter schemeRouter, Activity activity, String url) {
            this.schemeRouter = schemeRouter;
            this.activity = activity;
            this.url = url;
        }

        @Override
        public void onConfirm() {
            // The dialog result can arrive after the user has left the page, so the activity is
            // checked for finishing or destroyed before another screen is started from it. The web
            // activity is never closed on this path (finish is false).
            if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                this.schemeRouter.openAfterLogin(this.activity, this.url, false);
            }
        }

        /**
         * Cancel is a no-op, so declining login just leaves the current page as it is.
         */
        @Override
        public void onCancel() {

        }
    }
    
    /**
     * Handles business/redirect links. The target is the "url" query parameter after
     * ChatHelper.resolveUrl. An empty result shows the version-too-low dialog.
     */
    final void openWebUrl(Activity activity, Uri rawUri) {
        String url = rawUri.getQueryParameter("url");
        url = ChatHelper.resolveUrl(url);
        if (!TextUtils.isEmpty(url)) {
            // A URL with a %token% marker that also passes the whitelist needs a session token. A
            // login dialog comes first, and ConfirmCallback then goes through openAfterLogin. Any
            // other URL opens directly, without a token.
            if (url.contains("%token%") && WebViewUtils.isWhitelistedUrl(url)) {
                PreOperationDialogFragment fragment = PreOperationDialogFragment.newInstance(new ConfirmCallback(this, activity, url));
                fragment.setFromType(9);
                // The cast assumes the caller is a FragmentActivity. Any other activity throws
                // here, and when called from share the exception is caught and printed there.
                fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "ActivityAgentIml_PreOperationDialogFragment");
            } else {
                // The event is logged with the raw URL before the web view opens.
                // WebViewActivity.startWithMoreMenu receives true as its last flag.
                LogAgent2.logEventWithData(201218, url);
                WebViewActivity.startWithMoreMenu(activity, url, true);
            }
        } else {
            showVersionTooLowDialog(activity);
        }
    }

    /**
     * Handles openglink links. The group id is parsed from the resolved glink. Always returns
     * true, so share never falls back to the version dialog for this authority, even if the id is
     * empty.
     */
    private boolean openGroupLink(Activity activity, Uri intent) {
        String glink = intent.getQueryParameter("glink");
        glink = ChatHelper.resolveUrl(glink);
        String gid = ChatHelper.parseId(glink);

        // A group already stored locally opens its chat page directly. Otherwise the server-side
        // group info screen is shown with the original link, from-type 2 and an apply button, so
        // the user can ask to join.
        if (ChatHelper.hasLocalGroup(activity, gid)) {
            ChatHelper.openChatPageWithFlags(activity, gid, 2, true, true);
        } else {
            Intent intent2 = AppUtils.intentWithStringExtra(activity, ServerGroupInfoFragment.Activity.class,
                    "EXTRA_GROUP_LINK", glink);
            intent2.putExtra("EXTRA_FROM_TYPE", 2);
            intent2.putExtra("EXTRA_SHOW_APPLY_BTN", true);
            activity.startActivity(intent2);
        }
        return true;
    }

    /**
     * Entry point for links. It branches on the scheme and, for camcardweb, on the authority and
     * path. Every branch that cannot handle the link shows the version-too-low dialog. Any
     * exception is printed and dropped, so a failure here shows nothing.
     */
    @Override
    public void share(Activity activity, String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            // getScheme returns null for a URL with no scheme. The equals call then throws and the
            // catch below handles it.
            if (scheme.equals("http") || scheme.equals("https")) {
                WebViewActivity.start(activity, url);
            } else if (scheme.equals("camcardweb")) {
                boolean success = false;
                String authority = uri.getAuthority();
                final boolean equals = TextUtils.equals(authority, "camcard");
                if (equals) {
                    success = handleCamcardRoute(activity, uri);
                } else if (TextUtils.equals(authority, "business")) {
                    String path = uri.getPath();
                    // The business path is compared exactly, so "/redirect/" or "/Search" matches
                    // none of these branches. success then stays false and the dialog is shown.
                    if (TextUtils.equals(path, "/redirect")) {
                        success = true;
                        handleBusinessRoute(activity, uri, 1);
                    } else if (TextUtils.equals(path, "/search")) {
                        success = true;
                        handleBusinessRoute(activity, uri, 2);
                    } else if (TextUtils.equals(path, "/categorysearch")) {
                        success = true;
                        handleBusinessRoute(activity, uri, 3);
                    }
                } else if (TextUtils.equals(authority, "openglink")) {
                    success = openGroupLink(activity, uri);
                }
                // success is false for unknown authorities, unknown business paths, and camcard
                // links that no route matched.
                if (!success) {
                    showVersionTooLowDialog(activity);
                }
            } else {
                showVersionTooLowDialog(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one web action. For type "jump" it reads data.view and starts the matching screen. For
     * type "login" it makes sure a session exists before opening back_url with a token. Any other
     * type does nothing. It does not check login itself; dispatchJsAction does that first for jump
     * payloads that require it.
     */
    public void handleJsAction(Activity activity, Fragment fragment, CallAppData callAppData, String type, CallWebCallback callback) {
        if (callAppData == null) {
            return;
        }
        // The whole jump branch sits inside one try. A malformed payload or a failing screen
        // launch is printed and ignored, and the close check below still runs.
        if ("jump".equals(type)) {
            try {
                JSONObject actionJson = callAppData.data.getObj();
                ActionJumpData data = new ActionJumpData(actionJson);
                // Debug trace of the raw payload, the action and the view name.
                System.out.println("jsApiActionJump " + callAppData.data + " " + callAppData.action + "  " + data.view);
                String view = data.view;
                // When animation is not wanted, most branches add FLAG_ACTIVITY_NO_ANIMATION. A
                // few branches ignore the flag.
                boolean hasAnimation = data.isNeedAnimation();
                if (TextUtils.equals("CardHolder", view)) {
                    ImIntents.openCardHolder(activity, hasAnimation);
                } else if (TextUtils.equals("CardList", view)) {
                    // Only a non-empty list of vcf ids starts the list screen. An empty or missing
                    // list does nothing.
                    JumpCardListData listData = new JumpCardListData(actionJson);
                    String[] temp = listData.vcf_id_list;
                    if (temp != null && temp.length > 0) {
                        Intent intent = new Intent(activity, CardListFragment.Activity.class);
                        intent.putExtra("EXTRA_CARD_VCF_ID_LIST", temp);
                        if (!hasAnimation) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("CardListNew", view)) {
                    // Each entry may carry a vcf_id or a user_id. A non-empty vcf_id wins. A
                    // user_id is used only when vcf_id is empty, and entries with neither are
                    // dropped.
                    JumpCardListNewData listNewData = new JumpCardListNewData(actionJson);
                    JumpCardListNewData.Data[] dataSet = listNewData.vcf_id_list;
                    if (dataSet != null && dataSet.length > 0) {
                        int count = dataSet.length;
                        ArrayList<String> strArrayList = new ArrayList<>();
                        ArrayList<String> strArrayList2 = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            JumpCardListNewData.Data data2 = dataSet[i];
                            String vcf_id = data2.vcf_id;
                            if (!TextUtils.isEmpty(vcf_id)) {
                                strArrayList.add(vcf_id);
                            } else {
                                String userId = data2.user_id;
                                if (!TextUtils.isEmpty(userId)) {
                                    strArrayList2.add(userId);
                                }
                            }
                        }
                        // A user id is kept only when ChatHelper maps it to a contact id of 0 or
                        // more; a negative id means no match. Example: entries
                        // [{vcf_id:"a.vcf"},{user_id:"u1"},{}] with u1 mapping to 42 give a vcf
                        // list ["a.vcf"] and an id list [42].
                        ArrayList<Long> arrayList3 = new ArrayList<>();
                        for (String userId : strArrayList2) {
                            long externalId = ChatHelper.getContactIdByUserId(activity, userId);
                            if (externalId >= 0L) {
                                arrayList3.add(externalId);
                            }
                        }
                        String[] temp = strArrayList.toArray(new String[strArrayList.size()]);
                        long[] longContactIds = new long[arrayList3.size()];
                        for (int i = 0; i < arrayList3.size(); i++) {
                            longContactIds[i] = arrayList3.get(i);
                        }
                        // Both extras are always set, even when one of the arrays is empty. So the
                        // list screen may get only ids, only vcf ids, or neither, if no user id
                        // resolved.
                        Intent intent = new Intent(activity, CardListFragment.Activity.class);
                        intent.putExtra("EXTRA_CARD_VCF_ID_LIST", temp);
                        intent.putExtra("EXTRA_CARD_ID_LIST", longContactIds);
                        if (!hasAnimation) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("CardView", view)) {
                    JumpCardViewData cardViewData = new JumpCardViewData(actionJson);
                    String vcfId = cardViewData.vcf_id;
                    if (!TextUtils.isEmpty(vcfId)) {
                        // The part after the last dot is removed to get the sync cid. For example,
                        // "abc123.vcf" has its dot at 6 and gives "abc123". The id is then mapped
                        // to a local card id. The -1 passed to startCardView is the same in both
                        // card-view branches.
                        int suffixDotPos = vcfId.lastIndexOf(".");
                        String syncCid = vcfId.substring(0, suffixDotPos);
                        long contactId = app.getCardIdBySyncCid(activity, syncCid);
                        app.startCardView(contactId, hasAnimation, -1);
                    }
                } else if (TextUtils.equals("CardViewNew", view)) {
                    JumpCardViewNewData cardViewData = new JumpCardViewNewData(actionJson);
                    String vcfId = cardViewData.vcf_id;
                    if (!TextUtils.isEmpty(vcfId)) {
                        int suffixDotPos = vcfId.lastIndexOf(".");
                        String syncCid = vcfId.substring(0, suffixDotPos);
                        long contactId = app.getCardIdBySyncCid(activity, syncCid);
                        app.startCardView(contactId, hasAnimation, -1);
                    } else {
                        String userId = cardViewData.user_id;
                        if (!TextUtils.isEmpty(userId)) {
                            Intent intent = new Intent(activity, CardViewFragment.Activity.class);
                            intent.putExtra("EXTRA_IS_SHORTCARD_TYPE", true);
                            intent.putExtra("EXTRA_USER_ID", userId);
                            activity.startActivity(intent);
                        }
                    }
                } else if (TextUtils.equals("GroupInfo", view)) {
                    JumpGroupInfoData groupInfoData = new JumpGroupInfoData(actionJson);
                    String groupId = groupInfoData.group_id;
                    if (!TextUtils.isEmpty(groupId)) {
                        // Group info opens the group chat page with 5 as its type flag and passes
                        // hasAnimation through.
                        ChatHelper.openChatPageWithFlags(activity, groupId, 5, true, hasAnimation);
                    }
                } else if (TextUtils.equals("ShortCard", view)) {
                    JumpShortCardData cardData = new JumpShortCardData(actionJson);
                    String userId = cardData.profile_key;
                    // Network is checked before the key, so offline users see the network toast
                    // even when profile_key is empty. The key is passed to UserIdFetchTask as a
                    // user id.
                    if (!Util.isNetworkAvailable(activity.getApplication())) {
                        Toast.makeText(activity, activity.getString(R.string.c_msg_ccheck_need_network), Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(userId)) {
                        new BcrCaptureActivity.UserIdFetchTask(activity, hasAnimation).execute(userId);
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.cc_ecard_get_info_failed), Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.equals("FindActivity", view)) {
                    // Goes back to the home activity with CLEAR_TOP and the explore-tab action.
                    // The current activity is closed only when it is not the home activity itself,
                    // since finishing the home activity would close the screen just brought
                    // forward.
                    Intent intent = new Intent(activity, app.getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("com.pelrofen.camcard.ACTION_EXPLORE_TAB");
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                    if (!TextUtils.equals(activity.getClass().getName(), app.getHomeActivityClass().getName())) {
                        activity.finish();
                    }
                } else if (TextUtils.equals("MyCard", view)) {
                    // Same return-to-home pattern as FindActivity. EXTRA_GO_2_ME asks the home
                    // screen to switch to the user's own page.
                    Intent intent = new Intent(activity, app.getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXTRA_GO_2_ME", true);
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                    if (!TextUtils.equals(activity.getClass().getName(), app.getHomeActivityClass().getName())) {
                        activity.finish();
                    }
                } else if (TextUtils.equals("EditMyCard", view)) {
                    // A card id above 0 means the user already has their own card, so its detail
                    // editor opens. Zero or a negative id starts the quick-create flow instead.
                    long mContactId = Util.getMyCardId(activity);
                    if (mContactId > 0L) {
                        Intent intent = new Intent(activity, ProfileDetailInfoFragment.Activity.class);
                        intent.putExtra("contact_id", mContactId);
                        if (!hasAnimation) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, FastCreateMyCardActivity.class);
                        if (!hasAnimation) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("Account", view)) {
                    Intent mIntent = new Intent(activity, AccountBoxActivity.class);
                    // The email is passed only when an account exists. With no current account,
                    // the account screen opens without it.
                    BcrApplication.AccountState currentAccount = app.getCurrentAccount();
                    if (currentAccount != null) {
                        mIntent.putExtra("account", currentAccount.getEmail());
                    }
                    if (!hasAnimation) {
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(mIntent);
                } else if (TextUtils.equals("SendCard", view)) {
                    // DO NOTHING
                } else if (TextUtils.equals("Message", view)) {
                    // Return-to-home pattern again, this time with the IM notification action, so
                    // the home screen can show messages.
                    Intent intent = new Intent(activity, app.getHomeActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("com.pelrofen.im.notification");
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                    if (!TextUtils.equals(activity.getClass().getName(), app.getHomeActivityClass().getName())) {
                        activity.finish();
                    }
                } else if (TextUtils.equals("Capture", view)) {
                    CaptureLauncher.startCardHolderCapture(activity);
                } else if (TextUtils.equals("FullProfile", view)) {
                    // Opens quick-create only when the user's card fails Util.isMyCardComplete. A
                    // card that is already complete makes this action do nothing.
                    long mContactId = Util.getMyCardId(app);
                    if (!Util.isMyCardComplete(app, mContactId, true, false)) {
                        // 个人名片
                        Intent intent = new Intent(activity, FastCreateMyCardActivity.class);
                        if (!hasAnimation) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        }
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("SearchCompany", view)) {
                    JumpSearchCompanyData companyData = new JumpSearchCompanyData(actionJson);
                    // 查询公司列表
                    Intent intent = new Intent(activity, SearchCompanyActivity.class);
                    // Keyword and source come from the payload. The third extra tells the search
                    // screen it was opened from a web action.
                    intent.putExtra("EXTRA_KEYWORD_SEARCH", companyData.key);
                    intent.putExtra("EXTAR_SEARCH_COMPANY_FROM", companyData.from);
                    intent.putExtra("EXTAR_JUMP_FROM_JS_API", true);
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                } else if (TextUtils.equals("SendPrivateMsg", view)) {
                    JumpSendPrivateMsg jumpSendPrivateMsg = new JumpSendPrivateMsg(actionJson);
                    // The web callback and request id are registered before the screen starts, so
                    // SendPrivateMsgActivity can report its result back to the page that asked.
                    // The batch branch below does the same in batch mode.
                    SendPrivateMsgActivity.setResultCallback(callback, callAppData.id);
                    Intent intent = new Intent(activity, SendPrivateMsgActivity.class);
                    intent.putExtra("EXTRA_JUMP_SEND_PRIVATE_MSG", jumpSendPrivateMsg);
                    intent.putExtra("EXTRA_IS_BATCH_MODE", false);
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                } else if (TextUtils.equals("NewCards", view)) {
                    Intent intent = new Intent(activity, NewCardsActivity.class);
                    activity.startActivity(intent);
                } else if (TextUtils.equals("InfoFlowTab", view)) {
                    // InfoFlowTab, MessageTab and ExportToExcel target MainActivity directly, not
                    // the home activity class. They use CLEAR_TOP but ignore hasAnimation and do
                    // not finish the caller.
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("com.pelrofen.im.notification_infoflow_tab");
                    activity.startActivity(intent);
                } else if (TextUtils.equals("InfoFlowDetail", view)) {
                    // info_id is read straight from the JSON. optString gives an empty string when
                    // the key is missing, and the check below skips the launch in that case.
                    String infoId = actionJson.optString("info_id");
                    if (!TextUtils.isEmpty(infoId)) {
                        Intent intent = new Intent(activity, InfoFlowDetailInfoActivity.class);
                        intent.putExtra("EXTRA_INFO_ID", infoId);
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("CreateInfoFlow", view)) {
                    Intent intent = new Intent(activity, PreOptionCreateInfoFlowActivity.class);
                    activity.startActivity(intent);
                } else if (TextUtils.equals("MessageTab", view)) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("com.pelrofen.im.notification.message_tab");
                    activity.startActivity(intent);
                } else if (TextUtils.equals("Chat", view)) {
                    String userId = actionJson.optString("user_id");
                    if (!TextUtils.isEmpty(userId)) {
                        Intent intent = new Intent(activity, ChatsDetailFragment.Activity.class);
                        // Opens a new chat with a user: a session id of -1 and type 0, plus a
                        // ContactInfo holding only the user id.
                        intent.putExtra("EXTRA_SESSION_ID", -1);
                        ContactInfo cardInfo = new ContactInfo(null);
                        cardInfo.setUserId(userId);
                        intent.putExtra("EXTRA_CARD_INFO", cardInfo);
                        intent.putExtra("EXTRA_SESSION_TYPE", 0);
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("Setting", view)) {
                    Intent intent = new Intent(activity, SettingActivity.class);
                    activity.startActivity(intent);
                } else if (TextUtils.equals("MyAuthList", view)) {
                    Intent intent = new Intent(activity, MyAuthListActivity.class);
                    activity.startActivity(intent);
                } else if (TextUtils.equals("BatchSendPrivateMsg", view)) {
                    JumpBatchSendPrivateMsg jumpBatchSend = new JumpBatchSendPrivateMsg(actionJson);
                    SendPrivateMsgActivity.setResultCallback(callback, callAppData.id);
                    Intent intent = new Intent(activity, SendPrivateMsgActivity.class);
                    intent.putExtra("EXTRA_JUMP_BATCH_SEND_PRIVATE_MSG", jumpBatchSend);
                    intent.putExtra("EXTRA_IS_BATCH_MODE", true);
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                } else if (TextUtils.equals("PrivateMsgListSend", view)) {
                    // Sent messages are shown as a web page from ShareUrls. Received messages use
                    // a native list screen.
                    String sUrl = ShareUrls.getMsgListUrl();
                    WebViewActivity.startWithMenuAndFlags(activity, sUrl, true, hasAnimation);
                } else if (TextUtils.equals("PrivateMsgListReceive", view)) {
                    Intent intent = new Intent(activity, ReceivedPrivateMsgListActivity.class);
                    if (!hasAnimation) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    }
                    activity.startActivity(intent);
                } else if (TextUtils.equals("groupcards", view)) {
                    String gid = actionJson.optString("id");
                    String groupName = actionJson.optString("name");
                    // The group is looked up by its sync id. The local _id is needed to open the
                    // member list, and the stored name is preferred over the name in the payload.
                    Util.d("ActivityAgentIml", "go to GroupMemberActivity : gid = " + gid + ", groupName = " + groupName);
                    String[] projection = {"_id", "group_name"};
                    final Cursor cursor = activity.getContentResolver().query(ProviderSyncHelper.GroupsColumns.CONTENT_URI,
                            projection, "sync_gid=?", new String[]{gid}, null);
                    // A null cursor skips the action entirely. A cursor with no row falls back to
                    // the card holder. The cursor is closed in both branches before the next
                    // screen starts.
                    if (cursor != null) {
                        if (cursor.moveToNext()) {
                            long id = cursor.getLong(0);
                            String name = cursor.getString(1);
                            cursor.close();
                            Intent intent = new Intent(activity, GroupMemberFragment.GroupMemberActivity.class);
                            intent.putExtra("extra_group_id", id);
                            if (name != null) {
                                intent.putExtra("extra_group_name", name);
                            } else {
                                intent.putExtra("extra_group_name", groupName);
                            }
                            activity.startActivity(intent);
                        } else {
                            ImIntents.openCardHolder(activity, hasAnimation);
                            cursor.close();
                        }
                    }
                } else if (TextUtils.equals("RelevantUsers", view)) {
                    // Only a non-empty user_id_list opens the related-cards screen. getString
                    // throws when an element cannot be read as a string, and the outer catch
                    // handles that.
                    JSONArray jsonArray = actionJson.optJSONArray("user_id_list");
                    int len = jsonArray == null ? 0 : jsonArray.length();
                    if (len > 0) {
                        String[] userIds = new String[jsonArray.length()];
                        for (int i = 0; i < len; i++) {
                            userIds[i] = jsonArray.getString(i);
                        }
                        Intent intent = new Intent(activity, RelevantCardsActivity.class);
                        intent.putExtra("reference_cards", userIds);
                        activity.startActivity(intent);
                    }
                } else if (TextUtils.equals("OpenNewWebView", view)) {
                    JumpOpenNewWebviewData webviewData = new JumpOpenNewWebviewData(actionJson);
                    // Opens the payload's url in a new web view, with nothing checked first.
                    WebViewActivity.startWithMoreMenu(activity, webviewData.url, true);
                } else if (TextUtils.equals("Secretary", view)) {
                    Intent mIntent = new Intent(activity, AgentScanCardActivity.class);
                    activity.startActivity(mIntent);
                } else if (TextUtils.equals("Feedback", view)) {
                    Intent mIntent = new Intent(activity, ReportLogActivity.class);
                    activity.startActivity(mIntent);
                } else if (TextUtils.equals("ExportToExcel", view)) {
                    Intent mIntent = new Intent(activity, MainActivity.class);
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.setAction("ACTION_GO_TO_EXPORT_CARD");
                    activity.startActivity(mIntent);
                } else if (activity == null) {
                    showVersionTooLowDialog(fragment.getActivity());
                } else {
                    showVersionTooLowDialog(activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The close request is honoured even when the view was unknown or its branch threw.
            // This lets the calling web page close after handing off.
            if (activity != null) {
                if (callAppData.isShouldCloseWebActivity()) {
                    activity.finish();
                }
            }
        } else if ("login".equals(type)) {
            try {
                ActionLoginData data = new ActionLoginData(callAppData.data.getObj());
                // A logged-out user in a FragmentActivity gets the login dialog.
                // ActionLoginCallback then continues to back_url. A logged-out user in any other
                // kind of activity gets no response.
                if (Util.isNotLoggedIn(activity)) {
                    if (activity instanceof FragmentActivity) {
                        PreOperationDialogFragment dialogFragment = PreOperationDialogFragment.newInstance(new ActionLoginCallback(this, activity, data, callAppData));
                        dialogFragment.setFromType(9);
                        dialogFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), "CCApplication_PreOperationDialogFragment");
                    }
                } else {
                    // An existing session goes straight to token fetch and opens back_url, closing
                    // the web activity if the payload asked for it.
                    openAfterLogin(activity, data.back_url, callAppData.isShouldCloseWebActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean handleCamcardRoute(Activity activity, Uri uri) {
        String path = uri.getPath();
        // Two legacy paths are rewritten to their route names before the lookup, so "/sendmsglist"
        // reaches PrivateMsgListSend.
        if (TextUtils.equals(path, "/sendmsglist")) {
            uri = Uri.parse("camcardweb://camcard/privatemsglistsend");
        } else if (TextUtils.equals(path, "/receivemsglist")) {
            uri = Uri.parse("camcardweb://camcard/privatemsglistreceive");
        }
        CallAppData data;
        try {
            data = new CallAppData(null);
            data.action = "jump";
            // For a path like "/cardview", split gives ["", "cardview"], so index 1 is the first
            // segment. Anything after a second slash is ignored.
            String routeName = uri.getPath().split("/")[1];
            for (Route route : routes) {
                // The first route whose name matches, ignoring case, wins. The payload's view is
                // then set to the route's exact spelling, which is what handleJsAction compares
                // against.
                if (!route.view.equalsIgnoreCase(routeName)) {
                    continue;
                }
                // Build the js action payload from the matching route's query parameters
                JSONObject object = new JSONObject();
                object.put("view", route.view);
                Param[] params = route.params;
                if (params != null) {
                    for (Param param : params) {
                        String value = uri.getQueryParameter(param.key);
                        if (!TextUtils.isEmpty(value)) {
                            // Array parameters must be valid JSON text in the query, for example
                            // vcf_id_list=["a.vcf","b.vcf"]. Empty values are left out, so the
                            // jump branch sees them as missing.
                            if (param.isJsonArray) {
                                object.put(param.key, new JSONArray(value));
                            } else if (param.isJsonObject) {
                                object.put(param.key, new JSONObject(value));
                            } else {
                                object.put(param.key, value);
                            }
                        }
                    }
                }
                data.data = new BaseJsonObj(object);
                break;
            }
            // If no route matched, data.data keeps whatever CallAppData(null) set, and a null
            // value here means the link could not be routed.
            if (data.data == null) {
                data = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        if (data != null) {
            // Goes through dispatchJsAction rather than handleJsAction, so routes that need login
            // still get the login check. No callback is passed, so result-reporting screens have
            // nothing to reply to.
            this.dispatchJsAction(activity, null, data, "jump", null);
            return true;
        }
        return false;
    }

    /**
     * Handles business links. jumpType 1 is a redirect URL, 2 a company search and 3 a category
     * search. With backpage=1 the action is postponed until the main page is shown; otherwise it
     * runs at once on the current activity.
     */
    private void handleBusinessRoute(Activity activity, Uri uri, int jumpType) {
        boolean backPage = false;
        String temp = uri.getQueryParameter("backpage");
        if (!TextUtils.isEmpty(temp)) {
            try {
                // Only the exact value 1 turns on back-page mode. Other numbers, such as 0 or 2,
                // and non-numeric text all run the action directly.
                int val = Integer.valueOf(temp);
                if (val == 1) {
                    backPage = true;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!backPage) {
            if (jumpType == 1) {
                openWebUrl(activity, uri);
            } else if (jumpType == 2) {
                openCompanySearch(activity, uri);
            } else if (jumpType == 3) {
                SchemeJumpHelper.handleSchemeUri(activity, uri);
            }
        } else {
            // The callback is registered before MainActivity starts so it is in place when
            // MainActivity reports it is ready. ActivityActionCallback then repeats the same
            // three-way choice on that activity.
            MainActivity.setActionCallback(new ActivityActionCallback(jumpType, uri));
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("com.pelrofen.camcard.ACTION_EXPLORE_TAB");
            activity.startActivity(intent);
            // The caller is closed unless it is MainActivity itself, so the user ends up on the
            // main page, with the deferred action opened from there.
            if (!TextUtils.equals(activity.getClass().getName(), MainActivity.class.getName())) {
                activity.finish();
            }
        }
    }

    /**
     * Login gate for web actions. Only "jump" payloads whose needLogin is true are held back.
     * Everything else, including "login" payloads, goes straight to handleJsAction with the given
     * type. callAppData and its data must be non-null for jump actions, because they are read
     * before any check.
     */
    public void dispatchJsAction(Activity activity, Fragment fragment, CallAppData callAppData, String type, CallWebCallback callback) {
        boolean needLogin = false;
        if (callAppData.action.equals("jump")) {
            JSONObject actionJson = callAppData.data.getObj();
            ActionJumpData data = new ActionJumpData(actionJson);
            if (data.needLogin()) {
                needLogin = true;
            }
        }
        if (needLogin) {
            // The dialog is created in login-only mode with interception by the listener.
            // JumpCallback then replays the same payload through handleJsAction after a successful
            // login.
            PreOperationDialogFragment fragment2 = PreOperationDialogFragment.newInstance(new JumpCallback(this, activity, fragment, callAppData, callback));
            fragment2.setFromType(9);
            Bundle bundle = new Bundle();
            bundle.putBoolean("EXTRA_ACTION_INTERCEPT_BY_LISTENER", true);
            bundle.putBoolean("EXTRA_ACTION_ONLY_LOGIN", true);
            fragment2.setArguments(bundle);
            // Prefers the activity's fragment manager and falls back to the fragment's own
            // manager. When neither is available, the dialog is never shown and the action is
            // dropped.
            if (activity != null && activity instanceof FragmentActivity) {
                fragment2.show(((FragmentActivity) activity).getSupportFragmentManager(), "ActivityAgentIml_PreOperationDialogFragment");
            } else if (fragment != null) {
                fragment2.show(fragment.getFragmentManager(), "ActivityAgentIml_PreOperationDialogFragment");
            }
        } else {
            handleJsAction(activity, fragment, callAppData, type, callback);
        }
    }

    /**
     * Carries a held-back jump payload across the login dialog so it can run after the user
     * confirms.
     */
    private static class JumpCallback implements PreOperationDialogFragment.ResultListener {
        Activity activity;
        Fragment fragment;
        CallAppData callAppData;
        SchemeRouter schemeRouter;
        CallWebCallback callback;

        private JumpCallback(SchemeRouter schemeRouter, Activity activity, Fragment fragment, CallAppData callAppData, CallWebCallback callback) {
            this.schemeRouter = schemeRouter;
            this.activity = activity;
            this.fragment = fragment;
            this.callAppData = callAppData;
            this.callback = callback;
        }

        @Override
        public void onConfirm() {
            // Skips a payload whose activity is already finishing. With a null activity it still
            // runs, and handleJsAction uses the fragment for its fallback dialog.
            if (this.activity != null && this.activity.isFinishing()) {
                return;
            }
            // Replays with the payload's own action as the type. For payloads built by
            // handleCamcardRoute that is "jump".
            this.schemeRouter.handleJsAction(activity, fragment, callAppData, callAppData.action, callback);
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Fetches a session token and then opens url with the token appended. The callback also closes
     * the activity when finish is true. Util.fetchTokenAndRun decides when WebUrlCallback runs.
     */
    private void openAfterLogin(final Activity activity, String url, boolean finish) {
        Util.fetchTokenAndRun(activity, new SchemeRouter.WebUrlCallback(this, activity, url, finish));
    }

    String appendToken(String originUrl, String token) {
        Uri callUri = Uri.parse(originUrl);
        Set<String> nameSet = callUri.getQueryParameterNames();
        if (nameSet == null || nameSet.size() == 0) {
            originUrl = AppUtils.concatThreeStrings(originUrl, "?token=", token);
        } else {
            boolean hasToken = false;
            for (String key : nameSet) {
                if (TextUtils.equals(key, "token")) {
                    hasToken = true;
                    break;
                }
            }
            if (!hasToken) {
                originUrl = AppUtils.concatThreeStrings(originUrl, "&token=", token);
            }
        }
        return originUrl;
    }

    /**
     * Logs the event and shows a dialog that cannot be cancelled, saying this app version cannot
     * handle the link. It is the shared fallback for every link or view that cannot be routed. It
     * needs a non-null activity to build the dialog.
     */
    private void showVersionTooLowDialog(Activity activity) {
        LogAgent2.logEvent(201219);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dlg_title);
        builder.setMessage(R.string.c_tips_version_low);
        // Because the dialog cannot be cancelled, pressing the positive button is the only way to
        // dismiss it.
        builder.setCancelable(false);
        AppUtils.showDialogPositive(builder, R.string.ok_button, new DownloadClickListener(this, activity));
    }

    /**
     * Login-dialog listener for "login" payloads. It keeps the login data and request so back_url
     * can be opened after the user confirms.
     */
    private class ActionLoginCallback implements PreOperationDialogFragment.ResultListener {
        Activity activity;
        ActionLoginData loginData;
        CallAppData callAppData;
        SchemeRouter schemeRouter;

        private ActionLoginCallback(SchemeRouter schemeRouter, Activity activity, ActionLoginData loginData, CallAppData callAppData) {
            this.schemeRouter = schemeRouter;
            this.activity = activity;
            this.loginData = loginData;
            this.callAppData = callAppData;
        }

        @Override
        public void onConfirm() {
            // Opens back_url after login and passes along whether the calling web activity should
            // close. Cancel leaves the page as it is.
            if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                this.schemeRouter.openAfterLogin(this.activity, this.loginData.back_url, this.callAppData.isShouldCloseWebActivity());
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Click listener for the version dialog's OK button. It holds the router and activity, but its
     * onClick body is empty as written.
     */
    private class DownloadClickListener implements DialogInterface.OnClickListener {
        Activity activity;
        SchemeRouter schemeRouter;

        public DownloadClickListener(SchemeRouter schemeRouter, Activity activity) {
            this.schemeRouter = schemeRouter;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    /**
     * Receives the result of a token fetch and opens the stored URL with that token.
     */
    private class WebUrlCallback implements Util.ResultCallback {
        Activity activity;
        String url = null;
        boolean shouldFinish;
        SchemeRouter schemeRouter;

        private WebUrlCallback(SchemeRouter schemeRouter, Activity activity, String url, boolean shouldFinish) {
            this.schemeRouter = schemeRouter;
            this.activity = activity;
            this.url = url;
            this.shouldFinish = shouldFinish;
        }

        @Override
        public void onResult(String token) {
            // An empty token means the fetch failed. The user sees a network toast, and the page
            // is not opened or closed.
            if (TextUtils.isEmpty(token)) {
                Toast.makeText(this.activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
            } else {
                // The event logs the URL without the token, while the web view is started with the
                // tokenized URL.
                String newUrl = this.schemeRouter.appendToken(this.url, token);
                LogAgent2.logEventWithData(201218, this.url);
                WebViewActivity.start(this.activity, newUrl);
                // Closing the caller comes after the new page starts. Otherwise the user would
                // briefly see the screen underneath.
                if (this.shouldFinish) {
                    this.activity.finish();
                }
            }
        }
    }

    /**
     * Deferred business action that MainActivity runs once it is ready. It uses the same jumpType
     * codes as handleBusinessRoute: 1 redirect, 2 company search, 3 category search.
     */
    private class ActivityActionCallback implements ActivityCallback {
        int action;
        Uri uri;

        public ActivityActionCallback(int action, Uri uri) {
            this.action = action;
            this.uri = uri;
        }

        @Override
        public void onActivityReady(Activity activity) {
            // Runs on the activity given at ready time rather than the one that received the link.
            // By then the original activity may already have been closed by handleBusinessRoute.
            if (this.action == 1) {
                openWebUrl(activity, uri);
            } else if (this.action == 2) {
                openCompanySearch(activity, uri);
            } else if (this.action == 3) {
                SchemeJumpHelper.handleSchemeUri(activity, uri);
            }
        }
    }

    /**
     * One entry in the routes table: the view name sent as "view" in the jump payload, and the
     * query keys to copy. params is null for routes with no keys, and handleCamcardRoute checks
     * for that.
     */
    static class Route {
        String view;
        Param[] params;

        /**
         * A route with no parameters; handleCamcardRoute sends only the view name.
         */
        public Route(String view) {
            this.view = view;
        }

        /**
         * The one-, two- and three-key constructors create plain text parameters in the given
         * order.
         */
        public Route(String view, String key) {
            this.view = view;
            params = new Param[1];
            params[0] = new Param(key);
        }

        public Route(String view, String key, String key2) {
            this.view = view;
            params = new Param[2];
            params[0] = new Param(key);
            params[1] = new Param(key2);
        }

        public Route(String view, String key, String key2, String key3) {
            this.view = view;
            params = new Param[3];
            params[0] = new Param(key);
            params[1] = new Param(key2);
            params[2] = new Param(key3);
        }

        /**
         * A single parameter with an explicit value type. 1 parses the query value as a JSON
         * object, 2 as a JSON array, and any other number keeps it as text.
         */
        public Route(String view, String key, int valueType) {
            this.view = view;
            params = new Param[1];
            params[0] = new Param(key, valueType);
        }
    }

    /**
     * A query key to copy into the jump payload, and whether its value is parsed as JSON text
     * first.
     */
    static class Param {
        String key;
        boolean isJsonObject;
        boolean isJsonArray;

        public Param(String key) {
            this.key = key;
            this.isJsonObject = false;
            this.isJsonArray = false;
        }

        public Param(String key, int valueType) {
            this.key = key;
            // At most one of these flags can be true, since valueType is a single number.
            // handleCamcardRoute checks the array flag before the object flag.
            this.isJsonObject = 1 == valueType;
            this.isJsonArray = 2 == valueType;
        }
    }
}
