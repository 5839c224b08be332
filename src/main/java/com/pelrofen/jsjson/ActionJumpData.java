/*
 * Describes a jump request: view names one of the page constants below, animation says whether to
 * animate, and needLogin maps the view to whether login is required. Every Jump subclass adds
 * page-specific fields and reuses this constructor, so each inherits the animation default of 1
 * when the key is absent or the JSON object is null. Matching against the constants is exact and
 * case-sensitive.
 */
package com.pelrofen.jsjson;

import com.pelrofen.tianshu.base.BaseJsonObj;

import org.json.JSONObject;

/**
 * 功能描述：跳转名片全能王指定页面<br>方法名：jump
 */
public class ActionJumpData extends BaseJsonObj {
    /**
     * Page names matched against view by needLogin; the incoming string must equal the value
     * exactly, because matching uses String.equals.
     */
    public static final String JUMP_VIEW_CARDHOLDER = "CardHolder"; // 我的名片夹
    public static final String JUMP_VIEW_CARDLIST = "CardList"; // 名片列表
    public static final String JUMP_VIEW_CARDLIST_NEW = "CardListNew"; // 名片列表(包含有效期)
    public static final String JUMP_VIEW_CARDVIEW = "CardView"; // 名片夹名片详情
    public static final String JUMP_VIEW_CARDVIEW_NEW = "CardViewNew"; // 名片夹名片详情(包含有效期)
    public static final String JUMP_VIEW_SHORTCARD = "ShortCard"; // "简 名片"
    public static final String JUMP_VIEW_FINDACTIVITY = "FindActivity"; // 邀请有礼
    public static final String JUMP_VIEW_MYCARD = "MyCard"; // 我的二维码名片
    public static final String JUMP_VIEW_EDITMYCARD = "EditMyCard"; // 跳转到编辑二维码名片
    public static final String JUMP_VIEW_ACCOUNT = "Account"; // 跳转到"账户页面"
    public static final String JUMP_VIEW_SENDCARD = "SendCard"; // 发名片页面
    public static final String JUMP_VIEW_MESSAGE = "Message"; // 通讯录消息页面
    public static final String JUMP_VIEW_CAPTURE = "Capture"; // 扫描Tab拍照扫描
    public static final String JUMP_VIEW_GROUPINFO = "GroupInfo"; // 跳转到群名片
    public static final String JUMP_VIEW_FEEDBACK = "Feedback"; // 意见反馈
    public static final String JUMP_VIEW_SETTING = "Setting"; // 设置
    public static final String JUMP_VIEW_SECRETARY = "Secretary"; // 业务助手
    public static final String JUMP_VIEW_FULLPROFILE = "FullProfile"; // 跳转到个人名片(其他用户)
    public static final String JUMP_VIEW_SEARCHCOMPANY = "SearchCompany"; // 进入搜索公司页面
    public static final String JUMP_VIEW_SEND_PRIVATE_MSG = "SendPrivateMsg"; // 打开私信页面
    public static final String JUMP_VIEW_BATCH_SEND_PRIVATE_MSG = "BatchSendPrivateMsg"; // 打开批量私信页面
    public static final String JUMP_VIEW_PRIVATE_MSGLIST_SEND = "PrivateMsgListSend"; // 打开私信消息记录页面（我发送的）
    public static final String JUMP_VIEW_PRIVATE_MSGLIST_RECEIVE = "PrivateMsgListReceive"; // 打开私信消息记录页面（我收到的）
    public static final String JUMP_VIEW_NEW_CARDS = "NewCards"; // 最近动态页面
    public static final String JUMP_VIEW_INFOFLOW_TAB = "InfoFlowTab"; // INFOFLOW
    // Tab
    public static final String JUMP_VIEW_INFOFLOW_DETAIL = "InfoFlowDetail"; // INFOFLOW
    // 消息详情页
    public static final String JUMP_VIEW_CREATE_INFOFLOW = "CreateInfoFlow"; // 创建INFOFLOW消息页
    public static final String JUMP_VIEW_MESSAGE_TAB = "MessageTab";
    public static final String JUMP_VIEW_CHAT = "Chat"; // 聊天页
    public static final String JUMP_VIEW_MYAUTH_LIST = "MyAuthList"; //  个人认证页面
    public static final String JUMP_VIEW_OPEN_NEW_WEBVIEW = "OpenNewWebView"; //  打开新的WebView
    /**
     * ExportToExcel, RelevantUsers and groupcards, like Feedback and Secretary, have no branch in
     * needLogin, so they fall through to false.
     */
    public static final String JUMP_VIEW_EXPORT_TO_EXCEL = "ExportToExcel"; // 导出Excel
    public static final String JUMP_VIEW_RELEVANT_CARDS = "RelevantUsers"; // 打开关联名片的名片夹
    public static final String JUMP_TO_GROUP_CARDS = "groupcards"; // 团队名片

    /**
     * 1 需要动画
     * 0 不需要动画
     */
    public int animation;

    /**
     * Sets animation to 1 when the JSON object is null or has no animation key; otherwise
     * animation keeps whatever value it holds after super(jsonObject), including 0. The field has
     * no initializer on purpose: field initializers run after super returns and would overwrite
     * that value.
     */
    public ActionJumpData(JSONObject jsonObject) {
        super(jsonObject);

        // The null check must come first, because calling has() on a null reference would throw.
        if (jsonObject != null) {
            if (!jsonObject.has("animation")) {
                animation = 1;
            }
        } else {
            animation = 1;
        }
    }

    /**
     * True only for exactly 1; 0 or any other number, for example 2 or -1, means no animation.
     */
    public boolean isNeedAnimation() {
        return animation == 1;
    }

    /**
     * jump_view
     */
    public String view;

    /**
     * Tests the page names in order and returns the flag of the first match. A null view, or any
     * name without a branch, returns false. For example, view "Chat" returns true, while "chat"
     * matches nothing and also returns false.
     */
    public boolean needLogin() {

        // Because equals is called on the constant, a null view fails every test instead of
        // throwing.
        if (JUMP_VIEW_CARDHOLDER.equals(view)) {
            return false;
        } else if (JUMP_VIEW_CARDLIST.equals(view)) {
            return false;
        } else if (JUMP_VIEW_CARDLIST_NEW.equals(view)) {
            return false;
        } else if (JUMP_VIEW_CARDVIEW.equals(view)) { // 名片夹名片详情
            return false;
        } else if (JUMP_VIEW_CARDVIEW_NEW.equals(view)) { // 名片夹名片详情，包含有效期
            return false;
        } else if (JUMP_VIEW_GROUPINFO.equals(view)) { // 跳转到群名片
            return true;
        } else if (JUMP_VIEW_SHORTCARD.equals(view)) { // "简 名片"
            return true;
        } else if (JUMP_VIEW_FINDACTIVITY.equals(view)) { // 邀请有礼
            return false;
        } else if (JUMP_VIEW_MYCARD.equals(view)) { // 我的二维码名片
            return false;
        } else if (JUMP_VIEW_EDITMYCARD.equals(view)) { // 跳转到编辑二维码名片
            return true;
        } else if (JUMP_VIEW_ACCOUNT.equals(view)) { // 跳转到"账户页面"
            return true;
        } else if (JUMP_VIEW_SENDCARD.equals(view)) { // 发名片
            return true;
        } else if (JUMP_VIEW_MESSAGE.equals(view)) { // 通讯录消息页面
            return false;
        } else if (JUMP_VIEW_CAPTURE.equals(view)) { // 名片扫描页面
            return false;
        } else if (JUMP_VIEW_FULLPROFILE.equals(view)) {
            return true;
        } else if (JUMP_VIEW_SEARCHCOMPANY.equals(view)) {
            return false;
        } else if (JUMP_VIEW_SEND_PRIVATE_MSG.equals(view)) {
            return true;
        } else if (JUMP_VIEW_BATCH_SEND_PRIVATE_MSG.equals(view)) {
            return true;
        } else if (JUMP_VIEW_PRIVATE_MSGLIST_SEND.equals(view)) {
            return true;
        } else if (JUMP_VIEW_PRIVATE_MSGLIST_RECEIVE.equals(view)) {
            return true;
        } else if (JUMP_VIEW_NEW_CARDS.equals(view)) {
            return false;
        } else if (JUMP_VIEW_INFOFLOW_TAB.equals(view)) {
            return true;
        } else if (JUMP_VIEW_INFOFLOW_DETAIL.equals(view)) {
            return true;
        } else if (JUMP_VIEW_CREATE_INFOFLOW.equals(view)) {
            return true;
        } else if (JUMP_VIEW_MESSAGE_TAB.equals(view)) {
            return false;
        } else if (JUMP_VIEW_CHAT.equals(view)) {
            return true;
        } else if (JUMP_VIEW_SETTING.equals(view)) {
            return false;
        } else if (JUMP_VIEW_MYAUTH_LIST.equals(view)) {
            return true;
        } else if (JUMP_VIEW_OPEN_NEW_WEBVIEW.equals(view)) {
            // OpenNewWebView returns false, the same as the fallback below, so dropping this
            // branch would not change the result.
            return false;
        }
        return false;
    }
}
