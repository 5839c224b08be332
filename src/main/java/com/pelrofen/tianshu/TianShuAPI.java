/*
 * Static client for a remote account, card-sync and messaging HTTP service. Most public methods
 * build a path and query string, choose a ResponseHandler that fills a one-element array or a
 * buffer, and pass both to the eight-argument sendRequest. sendRequest puts the base address for
 * the uapiType (from userInfo.getAPI) in front, connects through the logger transport, and turns
 * response codes and X-IS-Error-Code headers into results or TianShuException subclasses. Sign-in
 * methods keep the account, password, client fields and token in static state. When the server
 * reports an expired token (105), sendRequest either extends the token or calls retryRequest,
 * which signs in again from that state, so a sign-in or setToken has to come before any call that
 * sends getToken2().
 */
package com.pelrofen.tianshu;

import com.pelrofen.camcard.data.BossInfo;
import com.pelrofen.camcard.data.MyReleventIndustry;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.jcard.SharedCardUrl;
import com.pelrofen.tianshu.account.AccountBindableData;
import com.pelrofen.tianshu.account.AccountInfo;
import com.pelrofen.tianshu.account.FirstBindVerifyBindData;
import com.pelrofen.tianshu.account.VerifyChangeBindData;
import com.pelrofen.tianshu.base.BaseJsonObj;
import com.pelrofen.camcard.data.cardstyle.CardStyleCommitBean;
import com.pelrofen.tianshu.base.BindThirdResult;
import com.pelrofen.tianshu.captcha.SmartSyncLink;
import com.pelrofen.tianshu.contactsync.ContactDownloadBean;
import com.pelrofen.tianshu.contactsync.ContactSyncBean;
import com.pelrofen.tianshu.imhttp.Stoken;
import com.pelrofen.tianshu.captcha.VerifyTokenData;
import com.pelrofen.tianshu.cloudsync.SalesForceExportInfo;
import com.pelrofen.tianshu.cloudsync.SalesForceSyncedIdsInfo;
import com.pelrofen.tianshu.cloudsync.ThirdPartySyncFailedInfo;
import com.pelrofen.camcard.cloudsync.entity.SyncedCardResponse;
import com.pelrofen.tianshu.enterpriseinfo.EmployeeListResult;
import com.pelrofen.tianshu.exception.AccountAleradyRegisterException;
import com.pelrofen.tianshu.exception.AccountAlreadyBoundedException;
import com.pelrofen.tianshu.exception.EurekaException;
import com.pelrofen.tianshu.exception.LogInfoInvalidException;
import com.pelrofen.tianshu.exception.SSLTSException;
import com.pelrofen.tianshu.exception.TianShuException;
import com.pelrofen.tianshu.exception.UserLimitException;
import com.pelrofen.tianshu.message.Message;
import com.pelrofen.tianshu.message.Notification;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Vector;

import javax.net.ssl.SSLException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TianShuAPI
{
	/**
	 * Account of the last login or updateTokenByPwd call. retryRequest signs in with it again, and
	 * extendTokenLifetimeFor refuses to run once it and password are both null.
	 */
	static String account;
	/**
	 * Plain password of the last login. retryRequest uses a non-empty value to choose a password
	 * sign-in over updateTokenByPwd, and login compares against it for its 30-second shortcut.
	 */
	private static String password;
	/**
	 * Site and access token of the last loginOauth2 call, sent as site and access_token. They are
	 * kept for retryRequest in OAuth mode and for loginOauth2's repeat check; clearSession drops
	 * only the access token.
	 */
	private static String email;
	private static String emailPassword;
	/**
	 * Refresh token handed to the last loginOauth2. getCachedRefreshToken returns it, retryRequest
	 * passes it back in OAuth mode, and clearSession drops it.
	 */
	private static String refreshToken;
	/**
	 * Client identity, set by setClientInfo, login, loginOauth2, updateTokenByPwd and
	 * loginByVerifyToken. It is reused by retryRequest, loginThird and the first-bind code
	 * senders, and clientApp is appended to every request whose query lacks client_app.
	 */
	private static String client;
	private static String clientId;
	private static String clientApp;
	/**
	 * Salt of the login password hash, stored by login so that retryRequest can repeat an account
	 * sign-in with the same hash.
	 */
	private static String accountKind;
	/**
	 * Told about error 206 by sendRequest, unless the call asked for native error codes.
	 */
	static ErrorListener errorListener;
	private static String deviceId;
	/**
	 * Notified with source 1 after a token extension (refreshUserInfo, extendToken) and with
	 * source 2 after retryRequest has signed in again.
	 */
	static UserInfoListener userInfoListener;
	/**
	 * Transport as well as log sink: it opens every HTTP connection, ranks server addresses in
	 * parseConfig and supplies a fresh OAuth token in retryRequest. init replaces it.
	 */
	static Logger logger = new DefaultTransport();
	/**
	 * Shared session state: the token and its expiry, the user id, and the base address that
	 * getAPI returns for each uapiType. The reference never changes; clearSession only empties it.
	 */
	static final UserInfo userInfo = new UserInfo();
	/**
	 * Password token saved by updateTokenByPwd. retryRequest passes it back when no plain password
	 * is stored.
	 */
	private static String tokenPassword = null;
	public static String apiVersion = "1.0";
	public static int defaultMode = 0;
	/**
	 * Receives the SAX events of the configuration XML that parseConfig parses.
	 */
	static DefaultHandler saxHandler = new UserInfoXmlHandler();
	/**
	 * Chooses how retryRequest signs in again: 0 by account, 1 by device, 2 by OAuth. loginOauth2
	 * sets it to 2.
	 */
	private static int loginMode = 0;
	/**
	 * Time of the last login in milliseconds. login reads it: a repeat call for the same account
	 * less than 30000 ms later returns without a request.
	 */
	static long lastLoginTime = 0L;
	/**
	 * Monitor held by both login and extendTokenLifetimeFor, so a sign-in and a token extension
	 * that use it cannot run at the same time.
	 */
	static Object lock = new Object();
	/**
	 * Stop flag. readBatchUpdateStream checks it before each item, the sign-in methods clear it,
	 * and setCancelled sets it.
	 */
	static boolean cancelled = false;
	/**
	 * Running number that tags the log lines of each request in sendRequest.
	 */
	static int requestCount = 0;

	/**
	 * loginMode value for OAuth sign-in; retryRequest checks for it as 2.
	 */
	private final static int LOGIN_BY_EMAIL = 2;

	/**
	 * Stores the plain password that retryRequest and login's repeat check use, and returns it
	 * unchanged.
	 */
	static String setPassword(String password)
	{
		TianShuAPI.password = password;
		return password;
	}

	public static UserInfo getUserInfo()
	{
		return userInfo;
	}

	public static boolean isNeedGetDataFromServer()
	{
		return userInfo.isNeedGetDataFromServer();
	}

	public static boolean isNeedShowGDPR()
	{
		UserInfo info = userInfo;
		if (info == null)
		{
			return false;
		}
		return info.isNeedShowGDPR();
	}

	/**
	 * Finishes a sign-in by code: the verify token from the code check is exchanged for a session
	 * while a password is set, sent as md5Hex16 of the password plus _Acme. The client fields are
	 * stored first. With updateToken false, an expired-token reply goes to retryRequest instead of
	 * a token extension.
	 */
	public static VerifyTokenData loginByVerifyToken(String verifyToken, String password, String client,
			String clientId, String clientApp) throws TianShuException
	{
		// The handler writes its result into slot 0. The slot stays null when the request ends
		// without a result, for example after a thread interrupt, which sendRequest swallows.
		VerifyTokenData[] resultSet = new VerifyTokenData[1];
		TianShuAPI.client = client;
		TianShuAPI.clientId = clientId;
		TianShuAPI.clientApp = clientApp;
		String url = "/use_verify_token?type=" + "login_via_vcode" + "&verify_token="
				+ (verifyToken != null ? AppVersionFormatter.encode(verifyToken) : "")
				+ "&password=" + md5Hex16(password + "_Acme")
				+ "&client=" + (client != null ? AppVersionFormatter.encode(client) : "")
				+ "&client_id=" + clientId
				+ (clientApp != null ? "&client_app=" + clientApp : "");
		sendRequest(url, new VerifyTokenRequest(resultSet), 0, false, 60000);
		return resultSet[0];
	}

	/**
	 * GetSmsTokenTask fills slot 0 from the reply. All four values are encoded, unlike
	 * sendSmsVcode, which leaves language unencoded.
	 */
	public static String verifySmsVcode(String areaCode, String mobile, String reason, String vcode) throws TianShuException
	{
		String url = "/verify_sms_vcode?area_code=" + AppVersionFormatter.encode(areaCode)
				+ "&mobile=" + AppVersionFormatter.encode(mobile)
				+ "&reason=" + AppVersionFormatter.encode(reason)
				+ "&vcode=" + AppVersionFormatter.encode(vcode);
		String[] resultSet = new String[1];
		sendRequest(url, new GetSmsTokenTask(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * Returns the reply body parsed as JSON. A missing body or text that is not JSON gives null
	 * after a printed stack trace, not an exception.
	 */
	public static JSONObject querySms(String mobile, String reason) throws TianShuException
	{
		String url = "/query_sms?mobile=" + mobile + "&reason=" + reason;
		String[] resultSet = new String[1];
		sendRequest(url, new GetBodyStringTask(resultSet), 0);
		try
		{
			return new JSONObject(resultSet[0]);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Generic account lookup: type is the query key and the value is encoded, with a null value
	 * sent as empty. Returns the reply text gathered by TextAppendRequest, which is empty when the
	 * body was empty.
	 */
	public static String queryField(String type, String value) throws TianShuException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/query?");
		sb.append(type + "=");
		sb.append(value != null ? AppVersionFormatter.encode(value) : "");
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(sb.toString(), new TextAppendRequest(resultSet), 0);
		return resultSet.toString();
	}

	/**
	 * The confirmation state of mail addresses: {"emails": {"<mail>": {"state": n}}}, a state of 2
	 * or more once the mail's link was opened; null when the answer is no JSON.
	 */
	public static JSONObject queryEmailStates(String[] emails, String token) throws TianShuException
	{
		StringBuilder sb = new StringBuilder("/query_email_state?emails=");
		// Joins the encoded addresses with commas. The separator is written only from the second
		// item on, so two mails give emails=A,B (each encoded) with no leading comma.
		for (int i = 0; i < emails.length; i++)
		{
			sb.append(i > 0 ? "," : "").append(AppVersionFormatter.encode(emails[i]));
		}
		if (token != null)
		{
			sb.append("&token=").append(token);
		}
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(sb.toString(), new TextAppendRequest(resultSet), 0);
		try
		{
			return new JSONObject(resultSet.toString());
		} catch (JSONException e)
		{
			return null;
		}
	}

	/**
	 * Sends the same query as queryField, but AccountStateRequest reads the answer into a
	 * QueryKeyResult. queryUserByKey hands that result's revision on as the account's state.
	 */
	public static QueryKeyResult queryFolderByField(String type, String value) throws TianShuException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/query?");
		sb.append(type + "=");
		sb.append(value != null ? AppVersionFormatter.encode(value) : "");
		QueryKeyResult queryKeyResult = new QueryKeyResult(type, value);
		sendRequest(sb.toString(), new AccountStateRequest(queryKeyResult), 0);
		return queryKeyResult;
	}

	/**
	 * logInfo and logDetail both write at level 3, the level logDebug also uses.
	 */
	public static void logInfo(String msg)
	{
		logDebug(msg, null);
	}

	public static void logDetail(String msg)
	{
		logDebug(msg, null);
	}

	/**
	 * Level 2, the same level logWarn uses. Nothing is written while logger is null.
	 */
	public static void logVerbose(String msg)
	{
		Logger current = logger;
		if (current != null)
		{
			current.log(2, msg, null);
		}
	}

	/**
	 * The new password leaves only as md5Hex16 of it plus _Acme, the same hash that registration
	 * and resetPassword use.
	 */
	public static void setPasswordBySms(String smsToken, String newPass) throws TianShuException
	{
		final String url = "/set_password?sms_token=" + smsToken + "&new_pass=" + md5Hex16(newPass + "_Acme");
		sendRequest(url, null, 0);
	}

	/**
	 * Ties this device to a sign-in account on the server. clientApp comes from the static client
	 * fields, so setClientInfo or a sign-in must have run first.
	 */
	public static void uploadLinkedAccount(String deviceId, String account) throws TianShuException
	{
		final String url = "/upload_linked_account?token=" + userInfo.getToken() + "&device_id=" + deviceId
				+ "&login_account=" + account + "&client_app=" + clientApp;
		sendRequest(url, new ErrorCheckCallback(), 0);
	}

	/**
	 * XmlResultHandler collects parsed entries in the vector. A folder is returned only when
	 * exactly one entry came back; zero or several entries give null.
	 */
	public static FolderEntry queryFolder(String folderName) throws TianShuException
	{
		String url = "/query_folder?token=" + getToken2() + "&folder_name=" + AppVersionFormatter.encode(folderName);
		Vector resultSet = new Vector<>(1);
		sendRequest(url, new XmlResultHandler(resultSet), 1);
		if (resultSet.size() == 1)
		{
			return (FolderEntry) resultSet.get(0);
		}
		return null;
	}

	/**
	 * The server's state of each folder named in clientFolders ("CamCard:12,CamCard_Note:7"): one
	 * TransferInfo per folder with its path, revision (code) and added and deleted counts, plus a
	 * "data_check" entry when the server asks for one.
	 */
	public static Vector<TransferInfo> queryFolderUpdate(String clientFolders) throws TianShuException
	{
		String url = "/query_folder_update?token=" + getToken2() + "&client_folders="
				+ AppVersionFormatter.encode(clientFolders);
		Vector<TransferInfo> resultSet = new Vector<>(3);
		sendRequest(url, new ParseFolderListTask(resultSet), 1);
		return resultSet;
	}

	/**
	 * Same lookup as queryField with the key fixed to email, but the reply is gathered by
	 * StringBufferAppendRequest.
	 */
	public static String queryEmail(String value) throws TianShuException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/query?");
		sb.append("email=");
		sb.append(value != null ? AppVersionFormatter.encode(value) : "");
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(sb.toString(), new StringBufferAppendRequest(resultSet), 0);
		return resultSet.toString();
	}

	/**
	 * Hex MD5 of the UTF-8 bytes: the 16 digest bytes become 32 lowercase hex digits through
	 * toHex. If the digest or encoding fails, the input comes back unchanged, so a failure is only
	 * visible in the printed stack trace.
	 */
	public static String md5Hex(String s)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("utf-8"));
			byte[] bs = digest.digest();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < 16; i++)
			{
				buf.append(toHex(bs[i]));
			}
			return buf.toString();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Same as md5Hex but keeps the first 16 hex digits, which are the first 8 digest bytes. Every
	 * password sent by this class is built from it, often nested: md5Hex16(md5Hex16(password +
	 * "_Acme") + "_" + salt).
	 */
	public static String md5Hex16(String s)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes("utf-8"));
			byte[] bs = digest.digest();
			StringBuilder buf = new StringBuilder();
			for (int i = 0; i < 16; i++)
			{
				buf.append(toHex(bs[i]));
			}
			return buf.toString().substring(0, 16);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * The signature the pay server checks for a posted body: the MD5 of the body and the client's
	 * sign secret, e.g. for the Google Play purchase report.
	 */
	public static String signBody(String body)
	{
		return md5Hex((body == null ? "" : body) + "YOUR_PAY_SIGN_SECRET");
	}

	/**
	 * The local cache name of a downloaded picture: the last path segment of its URL without the
	 * query, or the MD5 of the URL when the URL ends in a slash. Null gives null.
	 */
	public static String getFileName(String url)
	{
		if (url == null)
		{
			return null;
		}
		// For "/img/a.jpg?w=10" the query is cut off to leave "/img/a.jpg", and the text after the
		// last slash, "a.jpg", is the name. "/img/" leaves an empty name, so the MD5 of the whole
		// URL, query included, is used instead. Text with no slash keeps its whole path, because
		// lastIndexOf gives -1 and +1 makes 0.
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0)
		{
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? md5Hex(url) : name;
	}

	/**
	 * Posts a JPEG read from the stream to the image store and returns the key the server gives it
	 * (the "key" member of the reply, else its "url"). The stream is read to its end, not closed.
	 */
	public static String uploadImage(InputStream in) throws TianShuException
	{
		String url = "/upload_image?token=" + getToken2() + "&jpg=share";
		String[] resultSet = new String[1];
		sendRequest(url, new UploadImageStreamTask(in, resultSet), 1);
		return resultSet[0];
	}

	/**
	 * Card and head uploads differ only in the jpg parameter. UploadFileTask reads the file at
	 * imagePath and fills slot 0.
	 */
	public static String uploadCardImage(String imagePath) throws TianShuException
	{
		String url = "/upload_image?token=" + getToken2() + "&jpg=card";
		String[] resultSet = new String[1];
		sendRequest(url, new UploadFileTask(imagePath, resultSet), 1);
		return resultSet[0];
	}

	public static String uploadHeadImage(String imagePath) throws TianShuException
	{
		String url = "/upload_image?token=" + getToken2() + "&jpg=head";
		String[] resultSet = new String[1];
		sendRequest(url, new UploadFileTask(imagePath, resultSet), 1);
		return resultSet[0];
	}

	/**
	 * Only null and "" count as empty. A string of spaces does not, unlike the trim-based checks
	 * in several callers.
	 */
	static boolean isEmpty(String s)
	{
		if (s == null || s.equals(""))
		{
			return true;
		}
		return false;
	}

	/**
	 * Clears the token data in userInfo and forgets the account, plain password, OAuth access
	 * token and refresh token. The OAuth site, client fields, tokenPassword and loginMode stay.
	 * With account and password both null, extendTokenLifetimeFor then throws -400 instead of
	 * sending anything.
	 */
	public synchronized static void clearSession()
	{
		userInfo.clear();
		account = null;
		password = null;
		emailPassword = null;
		refreshToken = null;
	}

	/**
	 * Current session token from userInfo. Callers concatenate it straight into their URLs, and
	 * sendRequest's replaceToken swaps it there after an extension.
	 */
	public static String getToken2()
	{
		return userInfo.getToken();
	}

	/**
	 * The email goes along only when it is non-empty and contains @. Otherwise only sms_token and
	 * the hashed new password are sent.
	 */
	public static void resetPassword(String smsToken, String newPass, String email) throws TianShuException
	{
		String url = "/set_password?sms_token=" + smsToken;
		if (email != null && email.length() > 0 && email.contains("@"))
		{
			url += "&email=" + email;
		}
		newPass = md5Hex16(newPass + "_Acme");
		url += "&new_pass=" + newPass;
		sendRequest(url, null, 0);
	}

	/**
	 * Price list for a product property, fetched from the base address of type 7. Only propertyId
	 * is encoded; the handler puts the reply text in slot 0.
	 */
	public static String queryProducts(String propertyId, String appLang, String currency, String release) throws TianShuException
	{
		String url = "/query_products?property_id=" + AppVersionFormatter.encode(propertyId) + "&language=" + appLang
				+ "&currency=" + currency + "&token=" + getToken2() + "&release=" + release;
		final String[] resultSet = new String[1];
		sendRequest(url, new StringResultCallback(resultSet), 7);
		return resultSet[0];
	}

	/**
	 * Swaps the value after the first "token=" for newToken; sendRequest uses it after a token
	 * extension. The search also matches inside longer names such as sms_token=. Example:
	 * "/x?token=AB&y=1" with "CD" gives "/x?token=CD&y=1", and "/x?token=&y=1" gives the same.
	 * Nothing changes when there is no token=, or when newToken is null or equals the old value.
	 */
	static String replaceToken(String args, String newToken)
	{
		int idx0 = args.indexOf("token=");
		if (idx0 != -1)
		{
			int idx1 = args.indexOf("&", idx0);
			String oldToken;
			if (idx1 == -1)
			{
				oldToken = args.substring(idx0 + 6);
			} else
			{
				oldToken = args.substring(idx0 + 6, idx1);
			}

			if (newToken != null && !newToken.equals(oldToken))
			{
				// 如果原来的字串有token=xxx，替换掉
				if (oldToken.length() > 0)
				{
					args = args.replace(oldToken, newToken);
				}
				// 如果原来的字串有token=，直接接上去
				else
				{
					args = args.replace("token=", "token=" + newToken);
				}
			}
		}

		return args;
	}

	/**
	 * EmailPortalRequest fills slot 0 from the reply. The language parameter is left out when
	 * null.
	 */
	public static String resetPasswordByEmail(String email, String language) throws TianShuException
	{
		String url = "/reset_password?email=" + (email != null ? AppVersionFormatter.encode(email) : "")
				+ (language != null ? "&language=" + language : "");
		String[] resultSet = new String[1];
		sendRequest(url, new EmailPortalRequest(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * Both passwords get the same salted two-step hash, md5Hex16(md5Hex16(pass + "_Acme") + "_" +
	 * salt), which is the form login uses with accountKind as the salt.
	 */
	public static void modifyPassword(String oldPass, String newPass, String salt) throws TianShuException
	{
		oldPass = md5Hex16(md5Hex16(oldPass + "_Acme") + "_" + salt);
		newPass = md5Hex16(md5Hex16(newPass + "_Acme") + "_" + salt);
		final String url = "/modify_password2?old_pass=" + oldPass + "&new_pass=" + newPass + "&token=" + getToken2();
		sendRequest(url, null, 0);
	}

	/** The client id set by setClientInfo, sent with sign-in and binding requests. */
	public static String getClientId()
	{
		return clientId;
	}

	/**
	 * Only stores the identity that later requests and retryRequest reuse; nothing is sent.
	 */
	public static void setClientInfo(String client, String clientId, String clientApp)
	{
		TianShuAPI.client = client;
		TianShuAPI.clientId = clientId;
		TianShuAPI.clientApp = clientApp;
	}

	/**
	 * Asks for one more day (86400 seconds) on the current token, then tells the listener with
	 * source 1. The current token is passed as oldToken, so the extension is sent unless account
	 * and password are both null, in which case -400 is thrown before the listener runs.
	 */
	public static void refreshUserInfo() throws TianShuException
	{
		extendTokenLifetime(86400);
		UserInfoListener listener = userInfoListener;
		if (listener != null)
		{
			listener.onUserInfoChanged(userInfo, 1);
		}
	}

	static boolean isCancelled()
	{
		return cancelled;
	}

	/**
	 * Sets http.keepAlive to false for the whole JVM so connections are not reused, and installs
	 * the transport that sendRequest connects through. apiVersion stays "1.0" when ver is null.
	 */
	public static void init(Logger transport, String ver)
	{
		System.setProperty("http.keepAlive", "false");
		logger = transport;
		if (ver != null)
		{
			apiVersion = ver;
		}
	}

	/**
	 * An account containing @ is queried as email, any other as mobile, and detail=1 is added in
	 * both cases. A missing body or text that is not JSON gives null.
	 */
	public static JSONObject queryUserDetail(String account) throws TianShuException
	{
		String url = account.contains("@")
				? "/query?" + "email=" + AppVersionFormatter.encode(account) + "&detail=1"
				: "/query?" + "mobile=" + AppVersionFormatter.encode(account) + "&detail=1";
		final String[] resultSet = new String[1];
		sendRequest(url, new ResponseBodyRequest(resultSet), 0);
		try
		{
			return new JSONObject(resultSet[0]);
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The token is given by the caller rather than read from the session, and it goes to the
	 * type-1 base. ExceptionSafeDecodeRequest fills slot 0.
	 */
	public static String queryBindingStatus(String token) throws TianShuException
	{
		StringBuffer sb = new StringBuffer().append("/query_binding_status?token=").append(token);
		final String[] resultSet = new String[1];
		ExceptionSafeDecodeRequest request = new ExceptionSafeDecodeRequest(resultSet);
		sendRequest(sb.toString(), request, 1);
		return resultSet[0];
	}

	/**
	 * The caller passes a complete address, and it is paired with uapiType -1 as in the other
	 * methods that take their own base. The timeout is 60 s, and with updateToken false a 105
	 * reply goes to retryRequest.
	 */
	public static Notification fetchNotification(String url) throws TianShuException
	{
		final Notification[] ret = { null };
		sendRequest(url, new NotificationResponse(ret), -1, false, 60000);
		return ret[0];
	}

	/**
	 * Asks for a sign-in code for a mobile account; the type and account_type are fixed.
	 * VcodeHandler fills the result object, which starts with null token and hint.
	 */
	public static SendVcodeResult sendEmailSmsVerify(String account, String areaCode, String language, String clientApp)
			throws TianShuException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("/send_emailsms_with_verify?");
		sb.append("type=" + AppVersionFormatter.encode("login_via_vcode"));
		sb.append("&account=" + AppVersionFormatter.encode(account));
		sb.append("&account_type=" + AppVersionFormatter.encode("mobile"));
		sb.append("&language=" + language);
		sb.append("&area_code=" + AppVersionFormatter.encode(areaCode));
		sb.append("&client_app=" + clientApp);
		SendVcodeResult sendVcodeResult = new SendVcodeResult(null, null);
		sendRequest(sb.toString(), new VcodeHandler(sendVcodeResult), 0);
		return sendVcodeResult;
	}

	/**
	 * Signs in with a stored password token instead of a password. The account type is email when
	 * the account contains @, mobile otherwise. Account, client fields and token password are
	 * stored before the request, so retryRequest can repeat this sign-in even if the request
	 * fails.
	 */
	public static synchronized ResponseFromUpdateTokenPwd updateTokenByPwd(String account, String tokenPwd, String client,
			String clientId, String clientApp) throws TianShuException
	{
		TianShuAPI.account = account;
		TianShuAPI.client = client;
		TianShuAPI.clientId = clientId;
		TianShuAPI.clientApp = clientApp;
		TianShuAPI.tokenPassword = tokenPwd;
		ResponseFromUpdateTokenPwd[] response = new ResponseFromUpdateTokenPwd[1];
		String url = "/update_token_by_tokenpwd?account=" + account + "&account_type="
				+ (TianShuAPI.account.contains("@") ? "email" : "mobile") + "&token_pwd=" + tokenPwd + "&client="
				+ AppVersionFormatter.encode(client) + "&client_id=" + clientId + "&client_app=" + clientApp;
		sendRequest(url, new LoginTokenHandler(response), 0, false);
		return response[0];
	}

	/**
	 * Needs report text and at least one of deviceId or userId, or it throws -1. The & goes before
	 * user_id only when device_id came first, so only userId "u1" gives "?user_id=u1". The report
	 * text is the body handed to TextPostRequest.
	 */
	public static void uploadExceptionMessage(String deviceId, String userId, String exceptionApiInfo) throws TianShuException
	{
		if (exceptionApiInfo == null || exceptionApiInfo.trim().length() <= 0)
		{
			throw new TianShuException(-1, "exceptionApiInfo is null");
		}

		if ((deviceId == null || deviceId.trim().length() <= 0) && (userId == null || userId.trim().length() <= 0))
		{
			throw new TianShuException(-1, "userid or deviceid is null");
		}

		StringBuilder sb = new StringBuilder();
		sb.append("/cc/upload_exception_dps_message?");
		boolean hasPara = false;
		if (deviceId != null && deviceId.trim().length() > 0)
		{
			hasPara = true;
			sb.append("device_id=");
			sb.append(deviceId);
		}

		if (userId != null && userId.trim().length() > 0)
		{
			if (hasPara)
			{
				sb.append("&user_id=");
				sb.append(userId);
			}
			else
			{
				sb.append("user_id=");
				sb.append(userId);
			}
		}

		TextPostRequest textPostRequest = new TextPostRequest(exceptionApiInfo);
		sendRequest(sb.toString(), textPostRequest, 0);
	}

	/**
	 * The address is encoded, the language is not. EmailPortalHeaderRequest fills slot 0.
	 */
	public static String sendBindEmail(String email, String language) throws TianShuException
	{
		String url = "/send_bind_email?token=" + getToken2() + "&email=" + AppVersionFormatter.encode(email)
				+ "&language=" + language;
		String[] resultSet = new String[1];
		sendRequest(url, new EmailPortalHeaderRequest(resultSet), 0);
		return resultSet[0];
	}

	public static void setErrorListener(ErrorListener listener)
	{
		errorListener = listener;
	}

	/**
	 * Returns the value after the first "token=", up to the next & or the end of the text; null
	 * when there is none. sendRequest passes it to extendToken as the token that expired, so an
	 * extension another thread already made is not repeated.
	 */
	static String extractToken(String args)
	{
		String oldToken = null;
		int idx0 = args.indexOf("token=");
		if (idx0 != -1)
		{
			int idx1 = args.indexOf("&", idx0);
			if (idx1 == -1)
			{
				oldToken = args.substring(idx0 + 6);
			} else
			{
				oldToken = args.substring(idx0 + 6, idx1);
			}
		}
		return oldToken;
	}

	/**
	 * Sends a chat message to a peer who is reached by email or mobile: the message JSON
	 * ({"email","mobile","msg","vcf_id"}), then the card data, then the card's front image file
	 * (none when null), in one body split by the X-IS-*-Position headers.
	 */
	public static void uploadCardForMessage(String messageJson, String vcf, String imagePath) throws TianShuException
	{
		String url = "/upload_card_for_message?token=" + getToken2();
		// A null vcf is sent as "", so the card part of the body is empty rather than missing.
		sendRequest(url, new UploadMessageTask(messageJson, vcf == null ? "" : vcf, imagePath), 1);
	}

	/**
	 * Signs in again from the stored state after the server rejected the token. Without a plain
	 * password it calls updateTokenByPwd with the saved password token: ret 0 reloads user info
	 * through refreshToken, 101 or 115 throws with that code, and any other ret falls through.
	 * With a password it repeats the sign-in that loginMode names.
	 */
	public static void retryRequest() throws TianShuException
	{
		String currentPassword = password;
		// 如果是第三方登录的不需要自动重试
		if (currentPassword == null || currentPassword.equals(""))
		{
			ResponseFromUpdateTokenPwd responseFromUpdateTokenPwd = updateTokenByPwd(account, tokenPassword, client, clientId, clientApp);
			if (responseFromUpdateTokenPwd != null)
			{
				int ret = responseFromUpdateTokenPwd.ret;
				if (ret == 0)
				{
					refreshToken();
				}
				else if (ret == 101 || ret == 115)
				{
					throw new TianShuException(responseFromUpdateTokenPwd.ret, null);
				}
			}
		}
		else
		{
			if (loginMode == 1)
			{
				loginByAccount(account, password, client, clientId, clientApp, "device", deviceId);
			}
			//用户名登录
			else if (loginMode == 0)
			{
				// Mode 0 derives the account type from the stored account: mobile unless it
				// contains @.
				String accountType = !account.contains("@") ? "mobile" : "email";
				loginByAccount(account, password, client, clientId, clientApp, accountType, accountKind);
			}
			else if (loginMode == 2)
			{
				try
				{
					loginOauth2(email, emailPassword, client, clientId, clientApp, refreshToken);
				}
				catch (LogInfoInvalidException e)
				{
					// In OAuth mode an invalid-sign-in error makes it ask the transport for a
					// fresh token and sign in once more without a refresh token. When the
					// transport returns none, nothing more is tried.
					TokenResult tokenResult = logger.queryOauthToken(email, account, password);
					if (tokenResult != null)
					{
						loginOauth2(email, tokenResult.token, client, clientId, clientApp);
					}
				}
			}
		}

		// The listener hears source 2 on every path that did not throw, including ret codes other
		// than 0, 101 and 115.
		UserInfoListener listener = userInfoListener;
		if (listener != null)
		{
			listener.onUserInfoChanged(userInfo, 2);
		}
	}

	/**
	 * Level 1 is the only level used for errors; logErrorWithThrowable just forwards here.
	 */
	public static void logError(String msg, Throwable th)
	{
		Logger current = logger;
		if (current != null)
		{
			current.log(1, msg, th);
		}
	}

	public static void logErrorWithThrowable(String msg, Throwable th)
	{
		logError(msg, th);
	}

	public static void logWarn(String msg)
	{
		Logger current = logger;
		if (current != null)
		{
			current.log(2, msg, null);
		}
	}

	/**
	 * The body of query_updates3: the client's description as JSON, encrypted by the caller.
	 */
	static String assembleQueryUpdates3(String appId, String appVersion, String deviceId, String channel,
			String language, String osVersion, String model, String imei, String mac, String sign, String timestamp,
			String packageName, int versionCode, String accountName, String token, String signature)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("app_id", appId);
			json.put("app_version", appVersion);
			json.put("device_id", deviceId);
			json.put("channel", channel);
			json.put("language", language);
			json.put("os_version", osVersion);
			json.put("model", model);
			json.put("imei", imei);
			json.put("mac", mac);
			json.put("sign", sign);
			json.put("timestamp", timestamp);
			json.put("package_name", packageName);
			json.put("version_code", versionCode);
			json.put("account", accountName);
			json.put("token", token);
			json.put("signature", signature);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Level 3 is the level logInfo and logDetail also write at. The throwable goes to the
	 * transport as given.
	 */
	public static void logDebug(String msg, Throwable th)
	{
		Logger current = logger;
		if (current != null)
		{
			current.log(3, msg, th);
		}
	}

	/**
	 * Registers with the SMS token of a verified mobile number and the hashed password. Each
	 * optional field is added only when it is not null.
	 */
	public static void registerByMobile(String smsToken, String pwd, String firstName, String lastName, String language,
			String email, String invitationCode, String appName, String campaignCode) throws TianShuException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("/reg_mobile?");
		sb.append("sms_token=" + smsToken);
		sb.append("&password=" + md5Hex16(pwd + "_Acme"));
		sb.append(firstName == null ? "" : "&first_name=" + firstName);
		sb.append(lastName == null ? "" : "&last_name=" + lastName);
		sb.append(language == null ? "" : "&language=" + language);
		sb.append(email == null ? "" : "&email=" + email);
		sb.append(invitationCode == null ? "" : "&invitation=" + invitationCode);
		sb.append(appName == null ? "" : "&app_name=" + appName);
		sb.append(campaignCode != null ? "&promote=" + campaignCode : "");
		sendRequest(sb.toString(), null, 0);
	}

	/**
	 * The provider credential goes into a JSON body built here. Google sends it as id_token with
	 * an empty access_token, Facebook as access_token, and LinkedIn as an authorization code; any
	 * other provider gets only auth_id. cancelled is cleared first. BindThirdCallback receives the
	 * body and fills results[0].
	 */
	public static BindThirdResult loginThird(String third, String token, String language, String deviceId, String authId)
			throws TianShuException
	{
		cancelled = false;
		String url = "/oauth/login?third=" + AppVersionFormatter.encode(third) + "&language="
				+ AppVersionFormatter.encode(language) + "&client=" + AppVersionFormatter.encode(client)
				+ "&client_app=" + AppVersionFormatter.encode(clientApp) + "&client_id="
				+ AppVersionFormatter.encode(clientId) + "&device_id=" + AppVersionFormatter.encode(deviceId);
		JSONObject data = new JSONObject();
		JSONObject authInfo = new JSONObject();
		BindThirdResult[] results = new BindThirdResult[1];
		try
		{
			data.put("auth_id", AppVersionFormatter.encode(authId));
			if (third.equals("google"))
			{
				data.put("auth_type", "access_token");
				authInfo.put("access_token", "");
				authInfo.put("id_token", token);
				data.put("auth_info", authInfo);
			}
			else if (third.equals("facebook"))
			{
				data.put("auth_type", "access_token");
				authInfo.put("access_token", token);
				data.put("auth_info", authInfo);
			}
			else if (third.equals("linkedIn"))
			{
				data.put("auth_type", "authorization_code");
				authInfo.put("code", token);
				data.put("auth_info", authInfo);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		sendRequest(url, new BindThirdCallback(data, results), 0);
		return results[0];
	}

	/**
	 * No request is made when email or vcode is empty; the method then returns null.
	 */
	public static String verifyEmailVcode(String email, String vcode) throws TianShuException
	{
		String[] resultSet = new String[1];
		if (email != null && email.length() > 0 && vcode != null && vcode.length() > 0)
		{
			String url = "/verify_email_vcode?email=" + AppVersionFormatter.encode(email) + "&vcode=" + vcode
					+ "&reason=register";
			sendRequest(url, new GetEmailTokenTask(resultSet), 0);
		}
		return resultSet[0];
	}

	public static void logout() throws TianShuException
	{
		// ignoreTokenError makes an expired token throw 105, instead of extending it or signing in
		// again just to sign out.
		sendRequest("/logout?token=" + getToken2(), null, 0, false, 60000, false, true, false);
	}

	public static JSONObject querySmsNumber() throws TianShuException
	{
		final String[] resultSet = new String[1];
		// The path carries no token or parameters except the client_app that sendRequest appends.
		// A reply that is not JSON gives null.
		sendRequest("/query_sms_number", new ResponseTextRequest(resultSet), 0);
		try
		{
			return new JSONObject(resultSet[0]);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends nothing while no token is held. EuVerifyCallback handles the reply.
	 */
	public static void queryEuAuth() throws TianShuException
	{
		String token = userInfo.getToken();
		if (token != null && token.length() != 0)
		{
			String url = "/query_eu_auth?token=" + token;
			sendRequest(url, new EuVerifyCallback(), 0);
		}
	}

	public static synchronized void setToken(String token, long time)
	{
		userInfo.setToken(token, time);
	}

	/**
	 * A null or blank gcmId asks for removal (remove_gcm); anything else asks to set it. sig is
	 * md5Hex of userId, deviceId and gcmId with a fixed suffix, so a null id enters it as the text
	 * null. The id itself travels in the body through NonEmptyTextPostRequest.
	 */
	public static void setGcmId(String userId, String deviceId, String gcmId) throws TianShuException
	{
		if (userId == null || userId.trim().length() <= 0)
		{
			throw new TianShuException(-1, "user id is null");
		}

		String type = gcmId != null && gcmId.trim().length() > 0 ? "set_gcm" : "remove_gcm";

		String sig = null;
		try
		{
			MessageDigest.getInstance("MD5");
			sig = md5Hex(userId + deviceId + gcmId + "YOUR_GCM_SIGN_SECRET");
			logDebug("  setGCMId   sig=" + sig + " userId=" + userId, null);
		}
		catch (NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("/gcm?method=");
		sb.append(type);
		sb.append("&user_id=" + userId + "&product=camcard");
		sb.append("&device_id=" + deviceId);
		sb.append("&sig=" + sig);

		NonEmptyTextPostRequest textPostRequest = new NonEmptyTextPostRequest(gcmId);
		sendRequest(sb.toString(), textPostRequest, 0);
	}

	/**
	 * One page of the cards that the third-party sync (syncSource, e.g. "salesforce") failed to
	 * export, filtered by keyword when it is not empty.
	 */
	public static ThirdPartySyncFailedInfo getSyncFailedInfo(String syncSource, int page, int pageSize,
			String keyword) throws TianShuException
	{
		String url = "/thirdparty/sync_failed_list?token=" + getToken2() + "&source=" + syncSource + "&page=" + page
				+ "&page_size=" + pageSize + (isEmpty(keyword) ? "" : "&keyword=" + AppVersionFormatter.encode(keyword));
		final ThirdPartySyncFailedInfo[] resultSet = new ThirdPartySyncFailedInfo[1];
		// The anonymous Builder turns the reply JSON into the result type stored in slot 0. The
		// same pattern serves every PostJsonBeanResponse call here, with the second argument
		// carrying a body, null for none.
		sendRequest(url, new PostJsonBeanResponse<ThirdPartySyncFailedInfo>(resultSet, null,
				new PostJsonBeanResponse.Builder<ThirdPartySyncFailedInfo>() {
					public ThirdPartySyncFailedInfo build(JSONObject json) {
						return new ThirdPartySyncFailedInfo(json);
					}
				}), 1);
		return resultSet[0];
	}

	/**
	 * Backs up the phone's contacts: the vCards as Base64 in the body, with their count. The reply
	 * holds the new backup version.
	 */
	public static ContactSyncBean uploadContactSync(String base64Vcards, int contactCount) throws TianShuException
	{
		String url = "/contact_sync/upload?token=" + getToken2() + "&count=" + contactCount;
		final ContactSyncBean[] resultSet = new ContactSyncBean[1];
		sendRequest(url, new PostJsonBeanResponse<ContactSyncBean>(resultSet, base64Vcards,
				new PostJsonBeanResponse.Builder<ContactSyncBean>() {
					public ContactSyncBean build(JSONObject json) {
						return new ContactSyncBean(json);
					}
				}), 1);
		return resultSet[0];
	}

	/** The contacts of one backup version; null when the request fails (the failure is logged). */
	public static ContactDownloadBean downloadContactSync(int version)
	{
		String url = "/contact_sync/download?token=" + getToken2() + "&version=" + version;
		final ContactDownloadBean[] resultSet = new ContactDownloadBean[1];
		try
		{
			sendRequest(url, new PostJsonBeanResponse<ContactDownloadBean>(resultSet, null,
					new PostJsonBeanResponse.Builder<ContactDownloadBean>() {
						public ContactDownloadBean build(JSONObject json) {
							return new ContactDownloadBean(json);
						}
					}), 1);
		} catch (TianShuException e)
		{
			logErrorWithThrowable("downloadContactSync", e);
			return null;
		}
		return resultSet[0];
	}

	/** Deletes one backup version; the reply's ret is 0 when it is gone. */
	public static Stoken deleteContactSync(int version) throws TianShuException
	{
		String url = "/contact_sync/delete?token=" + getToken2() + "&version=" + version;
		final Stoken[] resultSet = new Stoken[1];
		sendRequest(url, new PostJsonBeanResponse<Stoken>(resultSet, null,
				new PostJsonBeanResponse.Builder<Stoken>() {
					public Stoken build(JSONObject json) {
						return new Stoken(json);
					}
				}), 1);
		return resultSet[0];
	}

	/**
	 * The backup history as JSON text ({"ret":0,"data":{"total":..,"history_list":[..],..}}), from
	 * the version given on ("" for all).
	 */
	public static String queryContactHistory(String fromVersion) throws TianShuException
	{
		String url = "/contact_sync/history?token=" + getToken2()
				+ (isEmpty(fromVersion) ? "" : "&version=" + AppVersionFormatter.encode(fromVersion));
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString();
	}

	/** Reports the first start of the app with its AppsFlyer id; the reply's JSON text. */
	public static String reportInstall(boolean withToken, String deviceId, String appsFlyerUid, String packageName,
			String clientId) throws TianShuException
	{
		return reportAppsFlyerEvent("install", withToken, deviceId, appsFlyerUid, packageName, clientId);
	}

	/** Reports that the user's account was just created; the reply's JSON text. */
	public static String reportAccountCreated(boolean withToken, String deviceId, String appsFlyerUid,
			String packageName, String clientId) throws TianShuException
	{
		return reportAppsFlyerEvent("account_created", withToken, deviceId, appsFlyerUid, packageName, clientId);
	}

	/** Ties the device's AppsFlyer id to the device (and the user when withToken); the reply's JSON text. */
	public static String uploadAppsFlyerUid(boolean withToken, String deviceId, String appsFlyerUid,
			String packageName, String clientId) throws TianShuException
	{
		return reportAppsFlyerEvent("upload_uid", withToken, deviceId, appsFlyerUid, packageName, clientId);
	}

	/**
	 * Shared by the three AppsFlyer reports. Null values become "" before encoding, so every key
	 * is always present. The token is added only when withToken is set and a session token exists.
	 */
	private static String reportAppsFlyerEvent(String event, boolean withToken, String deviceId, String appsFlyerUid,
			String packageName, String clientId) throws TianShuException
	{
		StringBuilder url = new StringBuilder("/appsflyer/report?event=").append(event)
				.append("&device_id=").append(AppVersionFormatter.encode(deviceId == null ? "" : deviceId))
				.append("&appsflyer_id=").append(AppVersionFormatter.encode(appsFlyerUid == null ? "" : appsFlyerUid))
				.append("&package=").append(AppVersionFormatter.encode(packageName == null ? "" : packageName))
				.append("&client_id=").append(AppVersionFormatter.encode(clientId == null ? "" : clientId));
		if (withToken && getToken2() != null)
		{
			url.append("&token=").append(getToken2());
		}
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url.toString(), new TextAppendRequest(resultSet), 1);
		return resultSet.toString();
	}

	/**
	 * Reports the user's answer to the GDPR consent dialog: whether the country is in the EU, the
	 * consent type ("1" agreed) and the country code; token null means the signed-in user's.
	 */
	public static String reportGdprAuth(boolean isEu, String authType, String countryIso, String token)
			throws TianShuException
	{
		// An explicit token wins over the session's. With neither, no token parameter is sent at
		// all.
		String auth = token != null ? token : getToken2();
		String url = "/gdpr/report_auth?is_eu=" + (isEu ? 1 : 0) + "&auth_type=" + authType + "&country="
				+ AppVersionFormatter.encode(countryIso == null ? "" : countryIso) + (auth == null ? "" : "&token=" + auth);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString();
	}

	/** The refresh token kept from the last OAuth sign-in, or null. */
	public static String getCachedRefreshToken()
	{
		return refreshToken;
	}

	/** Binds this device to the account, so the account's cards reach it. */
	public static void bindDevice(String account, String deviceId) throws TianShuException
	{
		// The reply text is gathered but discarded; only an error thrown by sendRequest tells the
		// caller that binding failed.
		String url = "/bind_device?token=" + getToken2() + "&account=" + AppVersionFormatter.encode(account)
				+ "&device_id=" + AppVersionFormatter.encode(deviceId);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
	}

	/**
	 * Whether an account (type "mobile" or "email") is registered: the server answers error 201 for
	 * no such account; status is the account's state, as queryFolderByField reads it.
	 */
	public static QueryResult queryUserByKey(String type, String value) throws TianShuException
	{
		return new QueryResult(queryFolderByField(type, value).getRevision());
	}

	/**
	 * A short-lived id token for the account and password, used to learn the account's user id
	 * before signing in.
	 */
	public static String requestIdToken(String account, String password) throws TianShuException
	{
		// The password is hashed like every other sign-in password. The reply text is trimmed, so
		// a trailing newline does not end up in the id token.
		String url = "/request_id_token?account=" + AppVersionFormatter.encode(account) + "&password="
				+ md5Hex16(password + "_Acme");
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
		return resultSet.toString().trim();
	}

	/** Checks an id token; the reply's JSON text holds the account's "user_id". */
	public static String verifyIdToken(String account, String idToken, String appKey, String deviceId)
			throws TianShuException
	{
		String url = "/verify_id_token?account=" + AppVersionFormatter.encode(account) + "&id_token="
				+ AppVersionFormatter.encode(idToken) + "&app_key=" + AppVersionFormatter.encode(appKey)
				+ "&device_id=" + AppVersionFormatter.encode(deviceId);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
		return resultSet.toString();
	}

	/** The card style templates on offer, as the server's JSON ({"templates":[...]}). */
	public static String getCardStyleTemplates() throws TianShuException
	{
		String url = "/card_style/template_list?token=" + getToken2();
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString().trim();
	}

	/**
	 * The style editor's data (style_type, request_time and the templates with their backgrounds), as
	 * JSON. requestTime is the cached copy's (the reply then says whether it changed); templateId and
	 * switchConfig ask for that one template with those fields shown.
	 */
	public static String getCardStyleEditData(long requestTime, String templateId, String switchConfig) throws TianShuException
	{
		String url = "/card_style/edit_data?token=" + getToken2() + "&request_time=" + requestTime + "&template_id="
				+ AppVersionFormatter.encode(templateId) + "&switch_config=" + AppVersionFormatter.encode(switchConfig);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString().trim();
	}

	/** The own card's current style (how it shows, its template, background and colour), as JSON. */
	public static String getCurrentCardStyle() throws TianShuException
	{
		String url = "/card_style/current?token=" + getToken2();
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString().trim();
	}

	/** Removes the attachment (a PDF) stored under key from the e-card ecardId; the server's JSON reply. */
	public static String deleteEcardAttachment(String ecardId, String key) throws TianShuException
	{
		String url = "/ecard/delete_attachment?token=" + getToken2() + "&ecard_id="
				+ AppVersionFormatter.encode(ecardId) + "&key=" + AppVersionFormatter.encode(key);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString().trim();
	}

	/**
	 * Saves the own card's style (the request as JSON: type, the e-card or is_add_profile, and the
	 * chosen content); null when the request failed.
	 */
	public static CardStyleCommitBean commitCardStyle(String json)
	{
		final CardStyleCommitBean[] resultSet = new CardStyleCommitBean[1];
		try
		{
			String url = "/card_style/commit?token=" + getToken2();
			sendRequest(url, new PostJsonBeanResponse<CardStyleCommitBean>(resultSet, json,
					new PostJsonBeanResponse.Builder<CardStyleCommitBean>() {
						public CardStyleCommitBean build(JSONObject reply) {
							return new CardStyleCommitBean(reply);
						}
					}), 1);
		} catch (TianShuException e)
		{
			return null;
		}
		return resultSet[0];
	}

	/**
	 * Posts an attachment (a PDF) read from the stream to the e-card ecardId under its file name;
	 * gives the key the server stores it under. The stream is read to its end, not closed.
	 */
	public static String uploadEcardAttachment(String token, String ecardId, String fileName, InputStream in)
			throws TianShuException
	{
		String url = "/ecard/upload_attachment?token=" + token + "&ecard_id=" + AppVersionFormatter.encode(ecardId)
				+ "&file_name=" + AppVersionFormatter.encode(fileName);
		String[] resultSet = new String[1];
		sendRequest(url, new UploadImageStreamTask(in, resultSet), 1);
		return resultSet[0];
	}

	/** The address of the QR code picture that opens the user's card style page. */
	public static String getQrImage() throws TianShuException
	{
		String url = "/card_style/qr_image?token=" + getToken2();
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		String reply = resultSet.toString().trim();
		try
		{
			JSONObject json = new JSONObject(reply);
			// optString with a fallback: the top-level url when present, else data.url.
			// {"data":{"url":"u"}} gives "u", a data object without url gives "", and a reply with
			// neither gives null.
			return json.optString("url", json.optJSONObject("data") != null
					? json.optJSONObject("data").optString("url") : null);
		} catch (JSONException e)
		{
			// A reply that is not JSON is taken to be the address itself and returned trimmed.
			return reply;
		}
	}

	/**
	 * Binds another account (bindType "mobile" or "email") to the signed-in user with the verify
	 * token of its code check; reason names the flow, e.g. "bind_account".
	 */
	public static void bindAccount(String verifyToken, String account, String reason, String sessionKey,
			String bindType) throws TianShuException
	{
		// session_key is added only when it is not empty. The reason and bindType go unencoded.
		String url = "/bind_account?token=" + getToken2() + "&verify_token=" + AppVersionFormatter.encode(verifyToken)
				+ "&account=" + AppVersionFormatter.encode(account) + "&reason=" + reason
				+ (isEmpty(sessionKey) ? "" : "&session_key=" + AppVersionFormatter.encode(sessionKey))
				+ "&account_type=" + bindType;
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
	}

	/**
	 * The accounts that signed in on this device before, as JSON array text; email and mobile, when
	 * given, narrow the list.
	 */
	public static String queryLoginAccounts(String deviceId, String email, String mobile, String androidId)
			throws TianShuException
	{
		// Every optional filter is added only when it is not empty, so a null deviceId still sends
		// device_id with an empty value.
		String url = "/get_login_accounts?device_id=" + AppVersionFormatter.encode(deviceId == null ? "" : deviceId)
				+ (isEmpty(email) ? "" : "&email=" + AppVersionFormatter.encode(email))
				+ (isEmpty(mobile) ? "" : "&mobile=" + mobile)
				+ (isEmpty(androidId) ? "" : "&android_id=" + AppVersionFormatter.encode(androidId));
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
		return resultSet.toString();
	}

	/**
	 * The discovery page's activity list from the server at baseUrl, as JSON text
	 * ({"code":0,"data":{"version":..,...}}); version is the list version the client holds, and
	 * appKey is sent only for signed-out users (token null).
	 */
	public static String getFindActivity(String baseUrl, String appVersion, String language, String country,
			String userType, String source, String token, String deviceType, String platform, String product,
			int version, String appKey) throws TianShuException
	{
		// The request type follows baseUrl: an empty baseUrl means a path under the type-1 base,
		// otherwise baseUrl is already in front of the path and type -1 is used.
		StringBuilder url = new StringBuilder(baseUrl == null ? "" : baseUrl).append("/find_activity?app_version=")
				.append(AppVersionFormatter.encode(appVersion == null ? "" : appVersion))
				.append("&language=").append(language).append("&country=").append(country)
				.append("&user_type=").append(userType).append("&source=").append(source)
				.append("&device_type=").append(deviceType).append("&platform=").append(platform)
				.append("&product=").append(product).append("&version=").append(version);
		if (!isEmpty(token))
		{
			url.append("&token=").append(token);
		}
		if (!isEmpty(appKey))
		{
			url.append("&app_key=").append(AppVersionFormatter.encode(appKey));
		}
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url.toString(), new TextAppendRequest(resultSet), isEmpty(baseUrl) ? 1 : -1);
		return resultSet.toString();
	}

	/**
	 * Signs in with the code sent to the account (areaCode for a mobile number, vcodeToken from
	 * the send step). On success the token and user id are set on the user info, and the result
	 * holds the refresh token and the password token; a reply that is no JSON gives null.
	 */
	public static ResetResult verifyCodeLogin(String account, String areaCode, String vcode, String vcodeToken,
			String deviceModel, String appKey, String appSecret, String extra) throws TianShuException
	{
		StringBuilder url = new StringBuilder("/verify_vcode_login?account=").append(AppVersionFormatter.encode(account))
				.append("&vcode=").append(AppVersionFormatter.encode(vcode));
		// area_code and vcode_token are added only when not empty, so an email sign-in leaves both
		// out.
		if (!isEmpty(areaCode))
		{
			url.append("&area_code=").append(areaCode);
		}
		if (!isEmpty(vcodeToken))
		{
			url.append("&vcode_token=").append(vcodeToken);
		}
		url.append("&device_model=").append(AppVersionFormatter.encode(deviceModel == null ? "" : deviceModel))
				.append("&client_id=").append(AppVersionFormatter.encode(appKey == null ? "" : appKey))
				.append("&client_app=").append(AppVersionFormatter.encode(appSecret == null ? "" : appSecret));
		if (!isEmpty(extra))
		{
			url.append("&extra=").append(AppVersionFormatter.encode(extra));
		}
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url.toString(), new TextAppendRequest(resultSet), 0);
		JSONObject json;
		try
		{
			json = new JSONObject(resultSet.toString());
		} catch (JSONException e)
		{
			return null;
		}
		ResetResult result = new ResetResult();
		// A missing ret counts as 0, so a reply that has no ret but carries a token is taken as
		// success.
		result.errorCode = json.optInt("ret", 0);
		result.status = json.optString("status", null);
		result.refreshToken = json.optString("refresh_token", null);
		result.refreshExpire = json.optLong("refresh_expire", 0L);
		result.tokenPwd = json.optString("token_pwd", null);
		String token = json.optString("token", null);
		// The session changes only on success with a token: setToken stores it with its expire (0
		// when absent), and the user id is set when present. On failure userInfo is left
		// untouched, but the result still carries the reply's fields.
		if (result.errorCode == 0 && token != null)
		{
			setToken(token, json.optLong("expire", 0L));
			String userId = json.optString("user_id", null);
			if (userId != null)
			{
				userInfo.setUserID(userId);
			}
		}
		return result;
	}

	/**
	 * Starts a third-party first sign-in that creates an email account: checks the address and
	 * mails it a code. Returns the code token of the reply ("vcode_token" of its JSON, else its
	 * text).
	 */
	public static String sendThirdPartBindEmail(String email, String password, String third, String authId,
			String clientId, String nonce) throws TianShuException
	{
		String url = "/oauth/send_bind_email?email=" + AppVersionFormatter.encode(email) + "&password="
				+ md5Hex16(password + "_Acme") + "&third=" + third + "&auth_id=" + AppVersionFormatter.encode(authId)
				+ "&client_id=" + AppVersionFormatter.encode(clientId == null ? "" : clientId)
				+ (isEmpty(nonce) ? "" : "&nonce=" + AppVersionFormatter.encode(nonce));
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 0);
		String reply = resultSet.toString().trim();
		try
		{
			// A JSON reply without vcode_token gives null. A reply that is not JSON is returned as
			// trimmed text.
			return new JSONObject(reply).optString("vcode_token", null);
		} catch (JSONException e)
		{
			return reply;
		}
	}

	/**
	 * Sends the user's card (vcard id and its image key) to the company contact cid as an
	 * exchange request.
	 */
	public static void exchangeByVcard(String cid, String vcardId, String image) throws TianShuException
	{
		String url = "/exchange_by_vcard?token=" + getToken2() + "&cid=" + AppVersionFormatter.encode(cid)
				+ "&vcard_id=" + AppVersionFormatter.encode(vcardId) + "&image=" + AppVersionFormatter.encode(image);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
	}

	/** The pages where the user links Outlook, Google Contacts or Salesforce to smart sync. */
	public static SmartSyncLink getSmartSyncLink() throws TianShuException
	{
		String url = "/thirdparty/smart_sync_link?token=" + getToken2();
		final SmartSyncLink[] resultSet = new SmartSyncLink[1];
		sendRequest(url, new PostJsonBeanResponse<SmartSyncLink>(resultSet, null,
				new PostJsonBeanResponse.Builder<SmartSyncLink>() {
					public SmartSyncLink build(JSONObject json) {
						return new SmartSyncLink(json);
					}
				}), 1);
		return resultSet[0];
	}

	/** Exports the cards named in the JSON body ({"data":[export ids]}) to the third-party sync. */
	public static SalesForceExportInfo exportCards(String jsonBody, String syncSource) throws TianShuException
	{
		String url = "/thirdparty/export?token=" + getToken2() + "&source=" + syncSource;
		final SalesForceExportInfo[] resultSet = new SalesForceExportInfo[1];
		sendRequest(url, new PostJsonBeanResponse<SalesForceExportInfo>(resultSet, jsonBody,
				new PostJsonBeanResponse.Builder<SalesForceExportInfo>() {
					public SalesForceExportInfo build(JSONObject json) {
						return new SalesForceExportInfo(json);
					}
				}), 1);
		return resultSet[0];
	}

	/** The export ids already exported to, and being exported to, the third-party sync. */
	public static SalesForceSyncedIdsInfo getSyncedIds(String syncSource) throws TianShuException
	{
		String url = "/thirdparty/synced_ids?token=" + getToken2() + "&source=" + syncSource;
		final SalesForceSyncedIdsInfo[] resultSet = new SalesForceSyncedIdsInfo[1];
		sendRequest(url, new PostJsonBeanResponse<SalesForceSyncedIdsInfo>(resultSet, null,
				new PostJsonBeanResponse.Builder<SalesForceSyncedIdsInfo>() {
					public SalesForceSyncedIdsInfo build(JSONObject json) {
						return new SalesForceSyncedIdsInfo(json);
					}
				}), 1);
		return resultSet[0];
	}

	/** One page of the cards synced to the third-party service, filtered by name when not empty. */
	public static SyncedCardResponse getSyncedCards(String syncSource, int page, int pageSize, String name)
			throws TianShuException
	{
		String url = "/thirdparty/synced_cards?token=" + getToken2() + "&source=" + syncSource + "&page=" + page
				+ "&page_size=" + pageSize + (isEmpty(name) ? "" : "&name=" + AppVersionFormatter.encode(name));
		final SyncedCardResponse[] resultSet = new SyncedCardResponse[1];
		sendRequest(url, new PostJsonBeanResponse<SyncedCardResponse>(resultSet, null,
				new PostJsonBeanResponse.Builder<SyncedCardResponse>() {
					public SyncedCardResponse build(JSONObject json) {
						return new SyncedCardResponse(json);
					}
				}), 1);
		return resultSet[0];
	}

	/** Deletes a card (by vcf id or user id) from the third-party sync; the reply text, or "" on none. */
	public static String deleteSyncedCard(String syncSource, String vcfIdOrUid) throws TianShuException
	{
		String url = "/thirdparty/delete_card?token=" + getToken2() + "&source=" + syncSource + "&id="
				+ AppVersionFormatter.encode(vcfIdOrUid);
		final StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new TextAppendRequest(resultSet), 1);
		return resultSet.toString();
	}

	/** The synced cards with these export ids as JSON ({"ret":..,"data":[jcards]}); null on no reply. */
	public static JSONObject querySyncedCards(String[] cardIds, String syncSource) throws TianShuException
	{
		// Joins the ids with commas before encoding the whole list once. An empty array sends ids
		// as an empty value.
		StringBuilder ids = new StringBuilder();
		for (String id : cardIds)
		{
			if (ids.length() > 0)
			{
				ids.append(',');
			}
			ids.append(id);
		}
		String url = "/thirdparty/get_cards?token=" + getToken2() + "&source=" + syncSource + "&ids="
				+ AppVersionFormatter.encode(ids.toString());
		final JSONObject[] resultSet = new JSONObject[1];
		sendRequest(url, new PostJsonBeanResponse<JSONObject>(resultSet, null,
				new PostJsonBeanResponse.Builder<JSONObject>() {
					public JSONObject build(JSONObject json) {
						return json;
					}
				}), 1);
		return resultSet[0];
	}

	public static AccountInfo queryAccountInfo() throws TianShuException
	{
		// AccountInfoResponse fills slot 0 from the reply to the type-1 base.
		String url = "/query_account_info?token=" + getToken2();
		final AccountInfo[] resultSet = new AccountInfo[1];
		sendRequest(url, new AccountInfoResponse(resultSet), 1);
		return resultSet[0];
	}

	/**
	 * Reloads user info through fetchUserInfo without Facebook data, show_info or a client_app
	 * override. retryRequest calls it after a password-token sign-in with ret 0.
	 */
	public static void refreshToken() throws TianShuException
	{
		fetchUserInfo(false, null, null);
	}

	/**
	 * Errors are printed and swallowed, so the result is null whenever the request failed or the
	 * handler set nothing.
	 */
	public static QueriedUserInfo queryUserInfo(String method)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/get_user_info?method=");
		sb.append(method);
		sb.append("&token=");
		sb.append(getToken2());
		final QueriedUserInfo[] resultSet = new QueriedUserInfo[1];
		try
		{
			sendRequest(sb.toString(), new QueryUserInfoRequest(resultSet), 0);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return resultSet[0];
	}

	/**
	 * Email, first and last name are encoded; the optional fields are added only when not null.
	 * EmailPortalLookupRequest fills slot 0.
	 */
	public static String registerByEmail(String email, String pwd, String firstName, String lastName, String language,
			String mobile, String invitationCode, String appName, String campaignCode) throws TianShuException
	{
		String url = "/reg_email?email=" + (email != null ? AppVersionFormatter.encode(email) : "")
				+ "&password=" + md5Hex16(pwd + "_Acme")
				+ "&first_name=" + AppVersionFormatter.encode(firstName)
				+ "&last_name=" + AppVersionFormatter.encode(lastName)
				+ (language != null ? "&language=" + language : "")
				+ (mobile != null ? "&mobile=" + mobile : "")
				+ (invitationCode != null ? "&invitation=" + invitationCode : "")
				+ (appName != null ? "&app_name=" + appName : "")
				+ (campaignCode != null ? "&promote=" + campaignCode : "");
		String[] resultSet = new String[1];
		sendRequest(url, new EmailPortalLookupRequest(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * fast_login=1 and a fixed reason are always sent. vcode_token and area_code are added only
	 * when not null, and the client fields come from the arguments, not the static ones.
	 */
	public static VcodeVerifyResult verifyLoginVcode(String account, String areaCode, String vcode, String vcodeToken,
			String client, String clientId, String clientApp, String apnToken) throws TianShuException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("/verify_emailsms_vcode?reason=");
		sb.append(AppVersionFormatter.encode("login_via_vcode_mobile"));
		sb.append("&account=");
		sb.append(AppVersionFormatter.encode(account));
		sb.append("&vcode=");
		sb.append(AppVersionFormatter.encode(vcode));
		sb.append(vcodeToken != null ? "&vcode_token=" + vcodeToken : "");
		sb.append(areaCode != null ? "&area_code=" + areaCode : "");
		sb.append("&fast_login=1");
		sb.append("&client=" + client);
		sb.append("&client_id=" + clientId);
		sb.append("&client_app=" + clientApp);
		sb.append("&apn_token=" + apnToken);
		VcodeVerifyResult verifyResult = new VcodeVerifyResult();
		sendRequest(sb.toString(), new TokenResponseHandler(verifyResult), 0);
		return verifyResult;
	}

	/**
	 * GetRegStatusTask stores an int status in slot 0, which stays 0 when the handler sets
	 * nothing.
	 */
	public static int sendSmsVcode(String areaCode, String mobile, String reason, String language, String appName)
			throws TianShuException
	{
		String url = "/send_sms_vcode?area_code=" + AppVersionFormatter.encode(areaCode)
				+ "&mobile=" + AppVersionFormatter.encode(mobile)
				+ "&reason=" + AppVersionFormatter.encode(reason)
				+ "&language=" + language
				+ (appName == null ? "" : "&app_name=" + appName);
		int[] resultSet = new int[1];
		sendRequest(url, new GetRegStatusTask(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * The token is sent only for the referer "trial", and the signature only when it is not empty.
	 * params becomes the body handled by BodyPostCallback on the type-7 base.
	 */
	public static void updateSimpleDbProperty(final String referer, String signature, final String params) throws TianShuException
	{
		String url = "/update_simple_db_property?refer=" + referer;

		if ("trial".equals(referer))
		{
			url += "&token=" + getToken2();
		}

		if (!isEmpty(signature))
		{
			url += "&signature=" + signature;
		}

		sendRequest(url, new BodyPostCallback(params), 7);
	}

	/**
	 * Needs a message body and a host, or it throws -1. host becomes the start of the address, so
	 * type -1 is used and the message is posted by StringPostRequest.
	 */
	public static void uploadUnregistered(String deviceId, String message, String host) throws TianShuException
	{
		if (message == null || message.trim().length() <= 0)
		{
			throw new TianShuException(-1, "msgIds body is null");
		}

		if (host == null || host.length() <= 0)
		{
			throw new TianShuException(-1, "domainName is null");
		}
		final String url = host + "/upload_unregistered_vcf?device_id=" + deviceId;
		sendRequest(url, new StringPostRequest(message), -1);
	}

	public static String verifyEmailSmsVcode(String account, String reason, String vcode, String vcodeToken)
			throws TianShuException
	{
		// Only the account is encoded; reason, vcode and vcodeToken go in as given.
		// ResponseStringRequest fills slot 0.
		String url = "/verify_emailsms_vcode?reason=" + reason + "&account=" + AppVersionFormatter.encode(account)
				+ "&vcode=" + vcode + "&vcode_token=" + vcodeToken;
		String[] resultSet = new String[1];
		sendRequest(url, new ResponseStringRequest(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * A password, when given, is salted with the signed-in user id: md5Hex16(md5Hex16(pwd +
	 * "_Acme") + "_" + userId). throwNativeErrorCode passes server errors up unchanged, so a 206
	 * here neither notifies errorListener nor becomes LogInfoInvalidException.
	 */
	public static void unbindAccount(String userId, String account, String type, String pwd) throws TianShuException
	{
		String url = "/unbind_account?token=" + getToken2() + "&user_id=" + userId + "&account="
				+ AppVersionFormatter.encode(account) + "&type=" + type
				+ (pwd != null && pwd.length() > 0
						? "&password=" + md5Hex16(md5Hex16(pwd + "_Acme") + "_" + userInfo.getUserID())
						: "");
		sendRequest(url, new IgnoredResponseRequest(), 0, true, 60000, false, false, true);
	}

	/** Sends a QR-code login action (1 scanned, 2 cancelled, 3 confirmed) for a web page's QR id. */
	public static void qrLogin(String qrId, int action, String token) throws TianShuException
	{
		// The query starts with ? and has no path, so the whole address in front of it comes from
		// the API_QRL base. The caller's token wins over the session's.
		String query = "?token=" + (token != null ? token : getToken2()) + "&qr_id="
				+ AppVersionFormatter.encode(qrId) + "&action=" + action;
		sendRequest(query, new IgnoredResponseRequest(), UserInfo.API_QRL);
	}

	public static FileEntry queryFileInfo(String folderName, String fileName) throws TianShuException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("/query_file?");
		sb.append("token=");
		sb.append(getToken2());
		sb.append("&");
		sb.append("folder_name=" + AppVersionFormatter.encode(folderName));
		sb.append("&");
		sb.append("file_name=" + AppVersionFormatter.encode(fileName));
		final Vector resultSet = new Vector<>(1);
		// Same single-entry rule as queryFolder: exactly one parsed entry gives the FileEntry,
		// anything else gives null.
		sendRequest(sb.toString(), new ParseResultsTask(resultSet), 1);
		if (resultSet.size() == 1)
		{
			return (FileEntry) resultSet.get(0);
		}
		return null;
	}

	public static String activateByToken(String email, String token, String appName, String campaignCode)
			throws TianShuException
	{
		String[] resultSet = new String[1];
		// All of email, token and appName must be non-empty, or no request is made and null is
		// returned.
		if (email != null && email.length() > 0 && token != null && token.length() > 0 && appName != null
				&& appName.length() > 0)
		{
			String url = "/reg_activate_by_token?email=" + AppVersionFormatter.encode(email) + "&token=" + token
					+ "&app_name=" + appName + (campaignCode == null ? "" : "&promote=" + campaignCode);
			sendRequest(url, new DecodeStringRequest(resultSet), 0);
		}
		return resultSet[0];
	}

	/**
	 * Reads the configuration XML from an already opened connection into saxHandler. When uapiList
	 * or sapiList then holds more than one address, the transport picks the fastest with a limit
	 * of 3000, and that index is stored as preferred. Parse and I/O errors are only printed, and
	 * the connection is disconnected in every case.
	 */
	static synchronized void parseConfig(HttpConnection connection)
	{
		try
		{
			InputStream is = connection.getInputStream();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try
			{
				// External entities are switched off where the parser supports it, so the XML
				// cannot make the parser fetch other documents.
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e)
			{
				// 部分平台的解析器不支持这些特性
			}
			spf.newSAXParser().parse(is, saxHandler);
			is.close();

			if (userInfo.uapiList != null && userInfo.uapiList.size() > 1)
			{
				int idx = logger.selectFastest(userInfo.uapiList, 3000);
				userInfo.setPreferUAPI(idx);
			}

			if (userInfo.sapiList != null && userInfo.sapiList.size() > 1)
			{
				int idx = logger.selectFastest(userInfo.sapiList, 3000);
				userInfo.setPreferSAPI(idx);
			}
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException se)
		{
			se.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			connection.disconnect();
		}
	}

	public static String readLines(InputStream in) throws IOException
	{
		// Decodes with the platform charset and ends every line with \n: "a\r\nb" becomes
		// "a\nb\n", so a trailing newline appears even when the input had none. The stream is not
		// closed.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = null;
		StringBuffer buf = new StringBuffer();
		while ((line = reader.readLine()) != null)
		{
			buf.append(line).append("\n");
		}
		return buf.toString();
	}

	public static String inheritVip(String deviceId) throws TianShuException
	{
		// Type-7 request; ExceptionSafeStringRequest fills slot 0, which stays null if the handler
		// stores nothing.
		String url = "/cc/inherit_vip?token=" + getToken2() + "&device_id=" + deviceId;
		final String[] val = new String[1];
		sendRequest(url, new ExceptionSafeStringRequest(val), 7);
		return val[0];
	}

	/**
	 * Extends oldToken by a day unless another thread has already replaced it. The listener is
	 * then told with source 1, even when nothing was extended.
	 */
	public static void extendToken(String oldToken) throws TianShuException
	{
		extendTokenLifetimeFor(86400, oldToken);
		UserInfoListener listener = userInfoListener;
		if (listener != null)
		{
			listener.onUserInfoChanged(userInfo, 1);
		}
	}

	/**
	 * 登录接口，encryptedPassword为空时用password和accountKind计算登录密码
	 */
	public static synchronized void login(String account, String password, String client, String clientId,
			String clientApp, String type, String accountKind, String showInfo, int needCaptcha, String captcha,
			String captchaToken, String encryptedPassword) throws TianShuException
	{
		synchronized (lock)
		{
			// Both checks run before any state is stored, so a rejected call leaves the previous
			// session untouched. Both throw code 206.
			if (account == null || account.trim().length() < 1)
			{
				throw new TianShuException(206, "deviceid is empty");
			}
			if (isEmpty(password) && isEmpty(encryptedPassword))
			{
				throw new TianShuException(206, "password is empty");
			}
			long now = System.currentTimeMillis();
			// Repeat shortcut: the same account, the same non-empty password, a token held, and a
			// last login between 1 and 29999 ms ago (e.g. 12000) return at once. A clock that went
			// back (a difference of 0 or less) forces a new sign-in.
			if (account.equals(TianShuAPI.account) && !isEmpty(password) && password.equals(TianShuAPI.password))
			{
				logDebug(getToken2() + "(" + userInfo.isTokenAvailable() + ")", null);
				long tmp = now - lastLoginTime;
				logDebug("getToken()=" + getToken2() + " tmp=" + tmp, null);
				if (getToken2() != null && tmp < 30000L && tmp > 0L)
				{
					// 30秒以内调用登录，返回已有结果
					return;
				}
			}
			// From here on, this call is the session that retryRequest will repeat, even if the
			// request below fails.
			TianShuAPI.cancelled = false;
			TianShuAPI.account = account;
			TianShuAPI.password = password;
			TianShuAPI.client = client;
			TianShuAPI.clientId = clientId;
			TianShuAPI.clientApp = clientApp;
			TianShuAPI.accountKind = accountKind;
			String loginPassword;
			// A non-empty encryptedPassword is sent as is. Otherwise the plain password is hashed
			// with accountKind as salt: md5Hex16(md5Hex16(password + "_Acme") + "_" +
			// accountKind).
			if (isEmpty(encryptedPassword) && !isEmpty(password))
			{
				loginPassword = md5Hex16(md5Hex16(password + "_Acme") + "_" + accountKind);
				logDebug("\u767b\u5f55\u5bc6\u7801:from encrypt", null);
			}
			else
			{
				logDebug("\u767b\u5f55\u5bc6\u7801:from crypto2Password", null);
				loginPassword = encryptedPassword;
			}

			String url = "/login2?user=" + AppVersionFormatter.encode(account)
					+ "&password=" + loginPassword
					+ "&client=" + (client != null ? AppVersionFormatter.encode(client) : "")
					+ "&client_id=" + clientId
					+ (clientApp == null ? "" : "&client_app=" + AppVersionFormatter.encode(clientApp))
					+ "&type=" + type;
			if (showInfo != null && showInfo.trim().length() > 0)
			{
				url = url + "&show_info=" + showInfo;
			}
			// Captcha data goes out only when needCaptcha is 1, and the answer only together with
			// its token. loginByAccount passes -1, so it never sends captcha data.
			if (needCaptcha == 1)
			{
				url = url + "&need_captcha=" + needCaptcha;
				if (captchaToken != null && captchaToken.trim().length() > 0)
				{
					url = url + "&captcha_token=" + captchaToken;
					if (captcha != null && captcha.trim().length() > 0)
					{
						url = url + "&captcha=" + captcha;
					}
				}
			}
			// SessionTokenRequest receives the start time of this attempt. updateToken false sends
			// a 105 reply to retryRequest.
			sendRequest(url, new SessionTokenRequest(now), 0, false);
		}
	}

	/**
	 * Both content and refer must be non-blank, or it throws -1. The token argument is sent as the
	 * signature, and the content is posted as the body to the type-7 base.
	 */
	public static void updateProperty(String content, final String refer, String token, String userId, String sandbox) throws TianShuException
	{
		if (content == null || content.trim().length() <= 0)
		{
			throw new TianShuException(-1, "propertyInfo is null");
		}

		if (refer == null || refer.trim().length() <= 0)
		{
			throw new TianShuException(-1, "refer is null");
		}
		String url = "/update_property?referer=" + refer;
		if (token != null)
		{
			url += "&signature=" + token;
		}
		if (userId != null)
		{
			url += "&user_id=" + userId;
		}
		if (sandbox != null)
		{
			url += "&sandbox=" + sandbox;
		}
		TextBodyPostRequest textPostRequest = new TextBodyPostRequest(content);
		sendRequest(url, textPostRequest, 7);
	}

	public static String queryUidByToken(final String token) throws TianShuException
	{
		String url = "/get_uid_by_token?token=" + token;
		final String[] resultSet = new String[1];
		// ignoreTokenError: if the caller's token has expired, 105 is thrown instead of the
		// session's token being extended or replaced.
		sendRequest(url, new GetUserIdTask(resultSet), 0, false, 60000, false, true, false);
		return resultSet[0];
	}

	public static void createFolder(String folderName) throws TianShuException
	{
		sendRequest("/create_folder?token=" + getToken2() + "&folder_name=" + AppVersionFormatter.encode(folderName),
				null, 1);
	}

	/**
	 * Without a base address no request is made and null is returned. The qrcode goes unencoded
	 * after the given base, with type -1.
	 */
	public static BossInfo queryBossInfo(String qrcode, String baseUrl) throws TianShuException
	{
		final BossInfo[] result = new BossInfo[1];
		if (baseUrl != null && baseUrl.length() > 0)
		{
			sendRequest(baseUrl + "/query_boss_info?qrcode=" + qrcode, new BossInfoResponse(result), -1);
		}
		return result[0];
	}

	public static MyReleventIndustry queryRelevantIndustry() throws TianShuException
	{
		MyReleventIndustry[] industries = new MyReleventIndustry[1];
		sendRequest("/get_relevant_popular_industry?token=" + getToken2(), new RelevantIndustryResponse(industries), 1);
		return industries[0];
	}

	public static void uploadCardForExchange(String vcf, String mobile, String email) throws TianShuException
	{
		String url = "/upload_card_for_exchange?token=" + getToken2();
		String card = vcf == null ? "" : vcf;
		// A null vcf becomes "". The same upload task as for messages gets the card, mobile and
		// email here.
		sendRequest(url, new UploadMessageTask(card, mobile, email), 1);
	}

	/**
	 * With a base address, the request goes to that host through DownloadSharedCardInfoTask and
	 * type -1. Otherwise it goes to the type-1 base through FetchSharedCardsTask.
	 */
	public static SharedCardInfo downloadSharedCard(String tarKey, String baseUrl) throws TianShuException
	{
		if (baseUrl != null && baseUrl.length() > 0)
		{
			String url = baseUrl + "/download_http_shared_vcf?tarkey=" + tarKey;
			SharedCardInfo[] infos = new SharedCardInfo[1];
			sendRequest(url, new DownloadSharedCardInfoTask(infos), -1);
			return infos[0];
		}
		String url = "/download_http_shared_vcf?tarkey=" + tarKey;
		SharedCardInfo[] infos = new SharedCardInfo[1];
		sendRequest(url, new FetchSharedCardsTask(infos), 1);
		return infos[0];
	}

	/**
	 * Uses a 20-second timeout. Any TianShuException turns into a result that carries its error
	 * code, so the caller gets an object instead of an exception.
	 */
	public static EmployeeListResult queryEmployeeList(String lang, String companyId)
	{
		String url = lang == null
				? "/get_employee_list?token=" + getToken2() + "&company_id=" + companyId
				: "/get_employee_list?token=" + getToken2() + "&lang=" + lang + "&company_id=" + companyId;
		EmployeeListResult[] results = new EmployeeListResult[1];
		QueryEmployeeListTask handler = new QueryEmployeeListTask(results);
		try
		{
			sendRequest(url, handler, 1, true, 20000, false, false, false);
		} catch (TianShuException e)
		{
			e.printStackTrace();
			results[0] = new EmployeeListResult(e.getErrorCode());
		}
		return results[0];
	}

	public static String queryExchangeServer(String location, String operators) throws TianShuException
	{
		// location is added when not null, operators only when non-empty. GetAddressTask fills
		// slot 0.
		String url = "/get_exchange_server?token=" + userInfo.getToken()
				+ (location != null ? "&location=" + location : "")
				+ (operators != null && operators.length() > 0 ? "&operators=" + operators : "");
		String[] resultSet = new String[1];
		sendRequest(url, new GetAddressTask(resultSet), 1);
		return resultSet[0];
	}

	public static ArrayList<String> queryLinkedAccounts(String deviceId) throws TianShuException
	{
		// JsonArrayCallback adds the returned accounts to the list, which is empty when the reply
		// holds none.
		final String url = "/get_linked_account?device_id=" + deviceId + "&client_app=" + clientApp;
		ArrayList<String> accounts = new ArrayList<>();
		sendRequest(url, new JsonArrayCallback(accounts), 0);
		return accounts;
	}

	/**
	 * Sets OAuth mode before validating, so even a rejected call makes retryRequest use OAuth next
	 * time. A repeat with the same site and access token while the token is still available
	 * returns without a request. Otherwise the values are stored for retryRequest, and
	 * refreshToken, which is left out of the query when null, replaces the cached one.
	 */
	public static synchronized void loginOauth2(String email, String emailPassword, String client, String clientId,
			String clientApp, String refreshToken) throws TianShuException
	{
		loginMode = LOGIN_BY_EMAIL;
		if (email == null || email.trim().length() < 1)
		{
			throw new TianShuException(206, "email is empty");
		}
		if (emailPassword == null || emailPassword.trim().length() < 1)
		{
			throw new TianShuException(206, "password is empty");
		}
		if (email.equals(TianShuAPI.email) && emailPassword.equals(TianShuAPI.emailPassword))
		{
			logDebug(getToken2() + "(" + userInfo.isTokenAvailable() + ")", null);
			if (userInfo.isTokenAvailable())
			{
				return;
			}
		}

		TianShuAPI.cancelled = false;
		TianShuAPI.email = email;
		TianShuAPI.emailPassword = emailPassword;
		TianShuAPI.refreshToken = refreshToken;
		TianShuAPI.client = client;
		TianShuAPI.clientId = clientId;
		TianShuAPI.clientApp = clientApp;

		String url =
			"/login_oauth2?"
				+ "site=" + AppVersionFormatter.encode(email)
				+ "&access_token=" + AppVersionFormatter.encode(emailPassword)
				+ "&client=" + AppVersionFormatter.encode(client)
				+ "&client_id=" + clientId
				+ (clientApp == null ? "" : ("&client_app=" + AppVersionFormatter.encode(clientApp)))
				+ (refreshToken == null ? "" : ("&refresh_token=" + AppVersionFormatter.encode(refreshToken)));

		sendRequest(url, new TokenStoreRequest(), 0, false);
	}

	/**
	 * Returns null without any request while no token is held. ImageKeyResponse receives the
	 * stream and fills slot 0.
	 */
	public static String queryImageKey(InputStream in) throws TianShuException
	{
		if (getToken2() == null)
		{
			logDebug("queryImageKey error: token is null\uff01\uff01\uff01", null);
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append("/get_image_key?");
		sb.append("token=");
		sb.append(getToken2());
		final String[] resultSet = new String[1];
		sendRequest(sb.toString(), new ImageKeyResponse(in, resultSet), 1);
		return resultSet[0];
	}

	public static VerifyChangeBindData verifyChangeAccount(String verifyToken, String account, String oldAccount,
			String accountType) throws TianShuException
	{
		String url = "/use_verify_token?type=change_account&verify_token=" + verifyToken + "&account="
				+ AppVersionFormatter.encode(account) + "&old_account=" + AppVersionFormatter.encode(oldAccount)
				+ "&account_type=" + accountType;
		final VerifyChangeBindData[] resultSet = new VerifyChangeBindData[1];
		sendRequest(url, new VerifyChangeBindCallback(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * mobile and email are each added only when not empty; the token is always added.
	 */
	public static AccountBindableData checkBindable(String mobile, String email) throws TianShuException
	{
		StringBuffer urlSb = new StringBuffer();
		urlSb.append("/check_is_bindable?");
		urlSb.append(isEmpty(mobile) ? "" : "mobile=" + mobile);
		urlSb.append(isEmpty(email) ? "" : "&email=" + AppVersionFormatter.encode(email));
		urlSb.append("&token=" + getToken2());
		AccountBindableData[] resultSet = new AccountBindableData[1];
		sendRequest(urlSb.toString(), new AccountBindableCallback(resultSet), 0);

		return resultSet[0];
	}

	/**
	 * Same as the six-argument form with no refresh token, which also clears the cached refresh
	 * token.
	 */
	public static synchronized void loginOauth2(String email, String emailPassword, String client, String clientId,
			String clientApp) throws TianShuException
	{
		loginOauth2(email, emailPassword, client, clientId, clientApp, null);
	}

	/**
	 * Reads the whole stream into a string in the platform charset and always closes the input. A
	 * read error is printed and gives null.
	 */
	static String readStreamToString(InputStream in)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] b = new byte[1024];
			int len = 0;
			while ((len = in.read(b)) != -1)
			{
				out.write(b, 0, len);
			}
			String result = out.toString();
			out.close();
			return result;
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			try
			{
				in.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Passes the current token as oldToken, so the check that a different token is now held can
	 * never stop it.
	 */
	@Deprecated
	public synchronized static void extendTokenLifetime(int lifeTimeInSeconds) throws TianShuException
	{
		extendTokenLifetimeFor(lifeTimeInSeconds, getToken2());
	}

	/**
	 * 当前token与传入的token不一致时（已被其他线程更新）不再更新
	 */
	public synchronized static void extendTokenLifetimeFor(int lifeTimeInSeconds, String oldToken) throws TianShuException
	{
		// The lock keeps this from running while login does.
		synchronized (lock)
		{
			// A different current token means another thread has already renewed it, so nothing is
			// sent; a null current token goes on. setToken with time 0 then resets the stored
			// expiry before the request.
			String token = getToken2();
			//如果已经更换了token，那么不再需要这个操作了.
			if (token != null && !token.equals(oldToken))
			{
				return;
			}
			setToken(token, 0L);

			String url = "/update_token?token=" + getToken2() + "&life_time=" + lifeTimeInSeconds;

			// Throws -400 after clearSession (account and password both null), since the message
			// marks that as a user logout.
			if (TianShuAPI.account == null && password == null)
			{
				throw new TianShuException(-400, "user cancel operation(logout)");
			}

			// updateToken false: if this request itself gets 105, sendRequest signs in again
			// through retryRequest instead of calling back into this method, which would repeat
			// without end.
			sendRequest(url, new TokenUpdateHandler(), 0, false);
		}
	}

	public static int downloadOriginal(String folderName, String fileName, OutputStream os, TransferListener listener,
			int revision) throws TianShuException
	{
		// Same as downloadFile, with the type "ori" added to the query.
		return downloadFileRange(folderName, fileName, os, listener, -1L, -1L, revision, "ori");
	}

	public static void loginByAccount(String account, String password, String client, String clientId,
			String clientApp, String accountType, String accountKind) throws TianShuException
	{
		// Plain sign-in: no show_info, captcha or pre-computed password.
		login(account, password, client, clientId, clientApp, accountType, accountKind, null, -1, null, null, null);
	}

	public static void bindMobile(String verifyToken, String mobile) throws TianShuException
	{
		String url = "/bind_mobile?token=" + getToken2() + "&sms_token=" + verifyToken + "&mobile="
				+ AppVersionFormatter.encode(mobile);
		sendRequest(url, new NoOpRequest(), 0);
	}

	/**
	 * updateToken false: a 105 here leads to retryRequest. The Facebook flag is always sent as 0
	 * or 1, and show_info and client_app only when not null.
	 */
	public synchronized static void fetchUserInfo(boolean facebook, String showInfo, String clientApp) throws TianShuException
	{
		String url = "/user_info?";
		url += "token=" + getToken2();
		url += "&facebook=" + (facebook ? "1" : "0");
		url += showInfo != null ? "&show_info=" + showInfo : "";
		url += clientApp != null ? "&client_app=" + clientApp : "";

		sendRequest(url, new TokenRefreshRequest(), 0, false);
	}

	public static VerifyChangeBindData checkAccountReplaced(String vcodeToken, String account, String oldAccount,
			String accountType) throws TianShuException
	{
		String url = "/check_account_is_replaced?vcode_token=" + vcodeToken + "&account="
				+ AppVersionFormatter.encode(account) + "&old_account=" + AppVersionFormatter.encode(oldAccount)
				+ "&account_type=" + accountType;
		final VerifyChangeBindData[] resultSet = new VerifyChangeBindData[1];
		sendRequest(url, new VerifyChangeBindCallback(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * ContactsRequest receives the two lists and fills slot 0. null comes back when there was no
	 * text or it is not JSON.
	 */
	public static JSONObject queryBatch(String[] emails, String[] mobiles) throws TianShuException
	{
		final String[] resultSet = new String[1];
		sendRequest("/batch_query", new ContactsRequest(resultSet, emails, mobiles), 0);
		try
		{
			if (resultSet[0] != null)
			{
				return new JSONObject(resultSet[0]);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static FirstBindVerifyBindData verifyFirstBind(String verifyToken, String account, String accountType)
			throws TianShuException
	{
		String url = "/use_verify_token?type=thirdpart_first_bind&verify_token=" + verifyToken + "&account="
				+ AppVersionFormatter.encode(account) + "&account_type=" + accountType;
		FirstBindVerifyBindData[] resultSet = new FirstBindVerifyBindData[1];
		sendRequest(url, new FirstBindVerifyCallback(resultSet, accountType), 0);
		return resultSet[0];
	}

	/**
	 * result starts at clientRevision, so the caller's own revision comes back when the handler
	 * records nothing. target_revision is added only when positive, and the timeout is 120 s.
	 * listener.onComplete runs after the request returns, but not when it throws.
	 */
	public static int batchUpdate(String folderName, int clientRevision, BatchItemHandler itemHandler,
			int targetRevision, boolean onlyList, TransferListener listener) throws TianShuException
	{
		String url = "/batch_update?token=" + getToken2() + "&folder_name=" + AppVersionFormatter.encode(folderName)
				+ "&client_revision=" + clientRevision + "&only_list=" + (onlyList ? "1" : "0");
		String args = targetRevision > 0 ? url + "&target_revision=" + targetRevision : url;
		int[] result = { clientRevision };
		sendRequest(args, new ContentLengthHandler(listener, itemHandler, result), 1, true, 120000);
		if (listener != null)
		{
			listener.onComplete();
		}
		return result[0];
	}

	/**
	 * 解析batch_update返回的数据流：首行为头，每一项依次为"版本号 操作"、时间、文件名，
	 * 添加和修改还有文件长度与文件内容，各行以\r\n结束。返回最后处理完的版本号。
	 */
	static int readBatchUpdateStream(InputStream in, int totalSize, BatchItemHandler itemHandler, TransferListener listener)
	{
		int result = -1;
		ByteArrayOutputStream line;
		int readBytes;
		int next;
		int lastRevision;
		try
		{
			line = new ByteArrayOutputStream(32);
			// An empty stream returns -1 at once. The header line is read up to CR, and the LF
			// after it is skipped unread.
			int ch = in.read();
			if (ch == -1)
			{
				return result;
			}
			for (; ch != 13; ch = in.read())
			{
				if (ch == -1)
				{
					throw new EOFException();
				}
				line.write(ch);
			}
			in.read();
			String header = line.toString();
			logDebug("download>> " + header, null);
			// readBytes counts each line plus its CR LF for the progress callback; the header text
			// is only logged.
			readBytes = header.length() + 2;
			next = in.read();
			lastRevision = -1;
		} catch (IOException e)
		{
			e.printStackTrace();
			return result;
		}
		while (true)
		{
			try
			{
				// Normal end: no more data, or cancelled, returns the revision of the last fully
				// handled item, or -1 if none was.
				if (next == -1 || isCancelled())
				{
					result = lastRevision;
					break;
				}
				line.reset();
				for (; next != 13; next = in.read())
				{
					if (next == -1)
					{
						throw new EOFException();
					}
					line.write(next);
				}
				in.read();
				String itemLine = line.toString();
				readBytes += itemLine.length() + 2;
				logDebug("download>> " + itemLine, null);
				int space = itemLine.indexOf(' ');
				// The item line is "revision action": "15 Modify" gives revision 15 and operation
				// 3. An unknown action gives -1 and, like AddCon (5), has its time and name read
				// but hands nothing to itemHandler.
				int revision = Integer.parseInt(itemLine.substring(0, space));
				String action = itemLine.substring(space + 1);
				int operation;
				if ("Add".equals(action))
				{
					operation = 1;
				} else if ("Remove".equals(action))
				{
					operation = 2;
				} else if ("Modify".equals(action))
				{
					operation = 3;
				} else if ("Null".equals(action))
				{
					operation = 4;
				} else if ("AddCon".equals(action))
				{
					operation = 5;
				} else
				{
					operation = -1;
				}
				// Null ends the stream: the handler gets a null name with this revision, which
				// becomes the result.
				if ("Null".equals(action))
				{
					itemHandler.onItem(null, revision, operation, 0L, 0L, null);
					result = revision;
					break;
				}
				line.reset();
				while (true)
				{
					int ch = in.read();
					if (ch == 13)
					{
						break;
					}
					if (ch == -1)
					{
						throw new EOFException();
					}
					line.write(ch);
				}
				in.read();
				String timeLine = line.toString();
				readBytes += timeLine.length() + 2;
				// The time and name lines are key=value, and only the text after the first = is
				// used, so "T=123" gives 123.
				long time = Long.parseLong(timeLine.substring(timeLine.indexOf('=') + 1));
				logDebug("download>>Time=" + time, null);
				line.reset();
				while (true)
				{
					int ch = in.read();
					if (ch == 13)
					{
						break;
					}
					if (ch == -1)
					{
						throw new EOFException();
					}
					line.write(ch);
				}
				in.read();
				String nameLine = line.toString();
				readBytes += nameLine.length() + 2;
				String name = nameLine.substring(nameLine.indexOf('=') + 1);
				logDebug("download>>name=" + name, null);
				// Add and Modify carry a size line, then exactly size content bytes that
				// itemHandler reads from in itself; the CR LF after the content is then skipped.
				// Parsing goes on from wherever the handler left the stream, so it must stop right
				// after the content.
				if (operation == 1 || operation == 3)
				{
					line.reset();
					while (true)
					{
						int ch = in.read();
						if (ch == 13)
						{
							break;
						}
						if (ch == -1)
						{
							throw new EOFException();
						}
						line.write(ch);
					}
					in.read();
					readBytes += 2;
					String sizeLine = line.toString();
					logDebug("download>>" + sizeLine, null);
					int size = Integer.parseInt(sizeLine.substring(sizeLine.indexOf('=') + 1));
					itemHandler.onItem(name, revision, operation, size, time, in);
					readBytes += size;
					in.read();
					in.read();
				} else if (operation == 2)
				{
					itemHandler.onItem(name, revision, operation, 0L, time, null);
				}
				// Each item ends with one more CR LF, after which the first byte of the next item
				// is read ahead into next.
				in.read();
				in.read();
				try
				{
					next = in.read();
				} catch (EOFException e)
				{
					e.printStackTrace();
					result = lastRevision;
					break;
				}
				readBytes += 2;
				if (listener != null)
				{
					listener.onProgress(1, readBytes, totalSize);
				}
				// lastRevision advances only after an item is complete. With items 14 and 15 done
				// and 16 broken by an I/O error, 15 is returned.
				lastRevision = revision;
			} catch (IOException e)
			{
				e.printStackTrace();
				return lastRevision;
			}
		}
		try
		{
			// Both the Null item and the normal end get here: progress is reported once more and
			// the stream is closed.
			if (listener != null)
			{
				listener.onProgress(1, readBytes, totalSize);
			}
			in.close();
			return result;
		} catch (IOException e)
		{
			e.printStackTrace();
			return result;
		}
	}

	public static void setCancelled(boolean cancelled)
	{
		TianShuAPI.cancelled = cancelled;
	}

	public static String batchCommit(String folderName, int clientRevision, long dataSize) throws TianShuException
	{
		// UploadTokenHandler gathers the reply text on the type-1 base, and it is returned as is.
		String url = "/batch_commit?token=" + getToken2() + "&folder_name=" + AppVersionFormatter.encode(folderName)
				+ "&client_revision=" + clientRevision + "&data_size=" + dataSize;
		StringBuffer resultSet = new StringBuffer();
		sendRequest(url, new UploadTokenHandler(resultSet), 1);
		return resultSet.toString();
	}

	public static UploadResult2 uploadFile(String uploadToken, Vector files, int totalSize, TransferListener listener)
			throws TianShuException
	{
		// The upload always starts at position 0 with a 120-second timeout. FileUploadRequest
		// sends the files, reports progress to listener and fills the result.
		String url = "/upload_file?upload_token=" + uploadToken + "&start_pos=0";
		UploadResult2 result = new UploadResult2(uploadToken);
		sendRequest(url, new FileUploadRequest(totalSize, files, result, listener), 1, true, 120000);
		return result;
	}

	public static int downloadFile(String folderName, String fileName, OutputStream os, TransferListener listener,
			int revision) throws TianShuException
	{
		return downloadFileRange(folderName, fileName, os, listener, -1L, -1L, revision, null);
	}

	/**
	 * The range is sent only when both startPos and size are positive, so startPos 0 with a size
	 * downloads the whole file. revision is added only when positive, and downloadType only when
	 * not null. DownloadFileTask writes to os and stores its int result.
	 */
	public static int downloadFileRange(String folderName, String fileName, OutputStream os, TransferListener listener,
			long startPos, long size, int revision, String downloadType) throws TianShuException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("/download_file?token=" + getToken2() + "&folder_name="
				+ AppVersionFormatter.encode(folderName) + "&file_name="
				+ AppVersionFormatter.encode(fileName));
		if (startPos > 0L && size > 0L)
		{
			buf.append("&start_pos=" + startPos + "&size=" + size);
		}
		if (revision > 0)
		{
			buf.append("&file_rev=" + revision);
		}
		if (downloadType != null)
		{
			buf.append("&type=" + AppVersionFormatter.encode(downloadType));
		}
		int[] result = new int[1];
		sendRequest(buf.toString(), new DownloadFileTask(os, listener, result), 1);
		if (listener != null)
		{
			listener.onComplete();
		}
		return result[0];
	}

	public static void downloadCardImage(String fileName, int width, int height, OutputStream out) throws TianShuException
	{
		// Folder name CamCard_Image is fixed; the width and height are sent as w and h, and
		// CopyToStreamTask writes the reply into out.
		String url = "/download_card_img?token=" + getToken2() + "&folder_name=CamCard_Image&file_name=" + fileName
				+ "&w=" + width + "&h=" + height;
		sendRequest(url, new CopyToStreamTask(out), 1);
	}

	public static void downloadResizedImage(String fileName, OutputStream out) throws TianShuException
	{
		String url = "/download_resizejpg?token=" + getToken2() + "&folder_name=CamCard_Image" + "&file_name=" + fileName;
		sendRequest(url, new WriteResponseTask(out), 1);
	}

	public static void uploadFeedback(String email, String phone, String content, String title, String product,
			String version, InputStream inZipFile, boolean isZip, boolean fromSandbox, boolean userFeedback)
			throws TianShuException
	{
		String args = (fromSandbox ? "/upload_feedback_test" : "/upload_feedback") + "?title="
				+ AppVersionFormatter.encode(title) + "&product=" + product + "&version="
				+ version + "&platform=Android" + (fromSandbox ? "&from=sandbox" : "");
		String pid;
		String link;
		if (inZipFile != null)
		{
			if ("CamCard".equals(product))
			{
				// For CamCard the id takes the first five characters of version with the dots
				// removed: "7.12.3" gives "7.12." and then "712", so the id is feedan712cc
				// followed by the time in ms. version must have at least five characters here.
				// Other known products get fixed prefixes, and unknown ones an empty id.
				pid = "feedan" + version.substring(0, 5).replace(".", "") + "cc" + System.currentTimeMillis();
			} else if ("CamScanner".equals(product))
			{
				pid = "feedandrocs" + System.currentTimeMillis();
			} else if ("CamCard_Business".equals(product))
			{
				pid = "feedandrccb" + System.currentTimeMillis();
			} else
			{
				pid = "";
			}
			link = "https://bugs.example/sync/download_bug?id=" + pid;
		} else
		{
			pid = "";
			link = "";
		}

		// The content parameter is the download link (with &type=zip for zips), a blank line, then
		// the user's text, encoded by URLEncoder's platform-charset overload.
		link = isZip ? link + "&type=zip" : link;
		args = args + "&content=" + URLEncoder.encode(link + "\n\n" + content) + "&id=" + pid;

		// An email wins over a phone; only one of the two is sent.
		if (email != null && !"".equals(email))
		{
			args = args + "&email=" + email;
		} else if (phone != null && !"".equals(phone))
		{
			args = args + "&phone=" + phone;
		}
		if (!userFeedback)
		{
			args = args + "&userfeedback=0";
		} else if (userFeedback)
		{
			args = args + "&userfeedback=1";
		}

		UserInfo info = userInfo;
		if (info != null)
		{
			String userid = info.getUserID();
			if (userid != null && userid.length() > 0)
			{
				args = args + "&ccid=" + userid;
			}
		}

		System.out.println("feedback url=" + args);
		// UploadStreamTask posts the zip stream to the type-11 base with a 15-second timeout.
		sendRequest(args, new UploadStreamTask(inZipFile), 11, true, 15000);
	}

	public static UpdateInfo queryUpdatesV3(String id, String device, String product, String platform, String language,
			String productVersion, String model, String edition, String network, String location, String operator,
			String imei, InputStream postIn, int lastNoticeNumber, String serialNumber, String gcmId, String androidId)
			throws TianShuException
	{
		UpdateInfo updateInfo = new UpdateInfo();
		// Only the path goes in the URL. QueryUpdatesTask gets every field and the post stream,
		// and fills updateInfo from the reply on the type-2 base.
		sendRequest("/query_updates3", new QueryUpdatesTask(id, device, product, platform, language, productVersion,
				model, edition, network, location, operator, imei, lastNoticeNumber, serialNumber, gcmId, androidId,
				postIn, updateInfo), 2);
		return updateInfo;
	}

	/**
	 * Query string for the update check, without a path. It has the same keys as queryUpdatesV2,
	 * except the serial number goes as AndrSN and the Android id as AndrID. USERID is added only
	 * while a user id is set, and LNN is always present.
	 */
	static String buildQueryUpdatesParams(String id, String device, String product, String platform, String language,
			String productVersion, String model, String edition, String network, String location, String operator,
			String imei, int lastNoticeNumber, String serialNumber, String gcmId, String androidId)
	{
		StringBuffer buf = new StringBuffer();
		String userID = userInfo.getUserID();
		buf.append("ID=" + id + "&D=" + device + "&P=" + AppVersionFormatter.encode(product) + "&PL="
				+ AppVersionFormatter.encode(platform) + "&PV=" + AppVersionFormatter.encode(productVersion)
				+ "&LANG=" + language + (userID == null ? "" : "&USERID=" + userID));
		if (edition != null)
		{
			buf.append("&VE=" + AppVersionFormatter.encode(edition));
		}
		if (model != null)
		{
			buf.append("&M=" + AppVersionFormatter.encode(model));
		}
		if (network != null)
		{
			buf.append("&N=" + network);
		}
		if (operator != null)
		{
			buf.append("&OP=" + operator);
		}
		if (location != null)
		{
			buf.append("&L=" + location);
		}
		if (imei != null)
		{
			buf.append("&IMEI=" + imei);
		}
		buf.append("&LNN=" + lastNoticeNumber);
		if (serialNumber != null)
		{
			buf.append("&AndrSN=" + serialNumber);
		}
		if (gcmId != null)
		{
			buf.append("&GCM=" + gcmId);
		}
		if (androidId != null)
		{
			buf.append("&AndrID=" + androidId);
		}
		return buf.toString();
	}

	/**
	 * Builds the whole query in the URL, sending the serial number as sn. The post stream goes to
	 * QueryUpdatesV2Response, which fills updateInfo from the reply on the type-2 base.
	 */
	public static UpdateInfo queryUpdatesV2(String id, String device, String product, String platform, String language,
			String productVersion, String model, String edition, String network, String location, String operator,
			String imei, InputStream postIn, int lastNoticeNumber, String serialNumber, String gcmId)
			throws TianShuException
	{
		StringBuffer buf = new StringBuffer();
		String userID = userInfo.getUserID();
		buf.append("/query_updates2?" + "ID=" + id + "&D=" + device + "&P=" + AppVersionFormatter.encode(product)
				+ "&PL=" + AppVersionFormatter.encode(platform) + "&PV=" + AppVersionFormatter.encode(productVersion)
				+ "&LANG=" + language + (userID == null ? "" : "&USERID=" + userID));
		if (edition != null)
		{
			buf.append("&VE=" + AppVersionFormatter.encode(edition));
		}
		if (model != null)
		{
			buf.append("&M=" + AppVersionFormatter.encode(model));
		}
		if (network != null)
		{
			buf.append("&N=" + network);
		}
		if (operator != null)
		{
			buf.append("&OP=" + operator);
		}
		if (location != null)
		{
			buf.append("&L=" + location);
		}
		if (imei != null)
		{
			buf.append("&IMEI=" + imei);
		}
		buf.append("&LNN=" + lastNoticeNumber);
		if (serialNumber != null)
		{
			buf.append("&sn=" + serialNumber);
		}
		if (gcmId != null)
		{
			buf.append("&GCM=" + gcmId);
		}

		UpdateInfo updateInfo = new UpdateInfo();
		QueryUpdatesV2Response response = new QueryUpdatesV2Response(postIn, updateInfo);
		sendRequest(buf.toString(), response, 2);
		return updateInfo;
	}

	public static void uploadBugReport(String product, String platform, String productVersion, String model,
			String clientId, String title, String email, String language, String network, InputStream inZip)
			throws TianShuException
	{
		// Product, platform and version are always sent; the other fields only when not null. The
		// zip stream goes to BugReportResponse on the type-6 base.
		StringBuffer buf = new StringBuffer();
		buf.append("/bug_report?" + "P=" + product + "&PL=" + AppVersionFormatter.encode(platform) + "&PV="
				+ AppVersionFormatter.encode(productVersion));
		if (language != null)
		{
			buf.append("&LANG=" + language);
		}
		if (model != null)
		{
			buf.append("&M=" + AppVersionFormatter.encode(model));
		}
		if (network != null)
		{
			buf.append("&N=" + network);
		}
		if (email != null)
		{
			buf.append("&E=" + email);
		}
		if (title != null)
		{
			buf.append("&T=" + title);
		}
		if (clientId != null)
		{
			buf.append("&CID=" + clientId);
		}
		BugReportResponse rs = new BugReportResponse(inZip);
		sendRequest(buf.toString(), rs, 6);
	}

	/**
	 * Returns the result only when FeatureQueryTask set status to 1; otherwise null, even after a
	 * request that succeeded. useFeature2 picks the endpoint, and data and options go to the task.
	 */
	public static FeatureResult queryFeature(String clientId, String clientApp, String account, String key, byte[] data,
			boolean useFeature2, String userId, String vcfId, String options) throws TianShuException
	{
		String url = (useFeature2 ? "/BCR_Feature2" : "/BCR_Feature1") + "?account=" + account + "&client_id=" + clientId
				+ "&key=" + key + "&client_app=" + clientApp
				+ (userId == null ? "" : "&user_id=" + userId)
				+ (vcfId != null ? "&vcf_id=" + vcfId : "");
		FeatureResult result = new FeatureResult();
		int[] status = { 0 };
		sendRequest(url, new FeatureQueryTask(result, status, options, data), 3);
		if (status[0] == 1)
		{
			return result;
		}
		return null;
	}

	public static String sendMessage(final String userId, final Message message) throws TianShuException
	{
		StringBuffer buf = new StringBuffer();
		buf.append("/send_msg?");
		buf.append("token=");
		buf.append(getToken2());
		buf.append("&channel=");
		buf.append(message.getChannel());
		buf.append("&user_id=");
		buf.append(userId);

		final StringBuffer result = new StringBuffer();
		// MessagePostCallback sends the message and appends the reply to result on the type-4
		// base; the channel is read from the message itself.
		sendRequest(buf.toString(), new MessagePostCallback(result, message), 4);
		return result.toString();
	}

	private static void sendRequest(String loginOrQuery, ResponseHandler responseHandler, int uapiType) throws TianShuException
	{
		// Defaults: updateToken true and a 60-second timeout.
		sendRequest(loginOrQuery, responseHandler, uapiType, true, 60000);
	}

	private static void sendRequest(String loginOrQuery, ResponseHandler responseHandler, int uapiType, boolean updateToken)
			throws TianShuException
	{
		sendRequest(loginOrQuery, responseHandler, uapiType, updateToken, 60000);
	}

	private static void sendRequest(String loginOrQuery, ResponseHandler responseHandler, int uapiType,
			boolean updateToken, int timeout) throws TianShuException
	{
		// No plain-http rewrite, token errors handled, and error 206 reported to errorListener.
		sendRequest(loginOrQuery, responseHandler, uapiType, updateToken, timeout, false, false, false);
	}

	/**
	 * 发送请求，token失效(105)时延长token或重新登录后重试，最多请求4次；
	 * 网络异常转换为对应错误码的TianShuException
	 */
	private static void sendRequest(String loginOrQuery, ResponseHandler responseHandler, int uapiType,
			boolean updateToken, int timeout, boolean useHTTP, boolean ignoreTokenError,
			boolean throwNativeErrorCode) throws TianShuException
	{
		int reqId = requestCount;
		requestCount = reqId + 1;
		int retryTimes = 0;
		String url = null;
		String location = null;
		HttpConnection httpConnection = null;
		try
		{
			while (true)
			{
				// Runs on every attempt, but once client_app is in loginOrQuery it is not added
				// again. The separator is ? when there is no query yet, & otherwise.
				if (!loginOrQuery.contains("client_app="))
				{
					loginOrQuery = (loginOrQuery.contains("?") ? loginOrQuery + "&" : loginOrQuery + "?")
							+ "client_app=" + AppVersionFormatter.encode(clientApp);
				}
				// After a 302 the next attempt goes straight to Location. Otherwise the base for
				// uapiType is put in front of the path on each attempt, so a base address changed
				// in the meantime is picked up.
				url = location != null ? location : userInfo.getAPI(uapiType) + loginOrQuery;
				// At most four attempts: retryTimes reaches 5 on the fifth pass, which throws -304
				// with the URL. Redirects and token extensions both use up attempts.
				retryTimes++;
				if (retryTimes > 4)
				{
					throw new TianShuException(-304, url);
				}
				if (useHTTP && url.startsWith("https"))
				{
					url = url.replaceFirst("https", "http");
				}
				long now = System.currentTimeMillis();
				logInfo(reqId + " url\t" + url);
				logDetail(reqId + " url\t" + url);

				// onConnected runs before getResponseCode, which is the only point where a handler
				// can act on the connection before the response is read.
				httpConnection = logger.openConnection(url, timeout, uapiType);
				if (responseHandler != null)
				{
					responseHandler.onConnected(httpConnection);
				}

				int responseCode = httpConnection.getResponseCode();
				logInfo(reqId + " \tResponseCode " + responseCode + " consume " + (System.currentTimeMillis() - now));
				boolean retry = false;
				if (responseCode == 200)
				{
					if (responseHandler != null)
					{
						responseHandler.onResponse(httpConnection, 200);
					}
				} else if (responseCode == 202)
				{
					if (responseHandler != null)
					{
						responseHandler.onResponse(httpConnection, 202);
					}
				} else if (responseCode == 302)
				{
					// The redirect target is stored and the connection closed; the loop then goes
					// round again with Location as the full address.
					location = httpConnection.getHeaderField("Location");
					logInfo(reqId + " \tnew Location: " + location);
					httpConnection.disconnect();
					retry = true;
				} else if (responseCode == 406)
				{
					int errorCode = httpConnection.getHeaderFieldInt("X-IS-Error-Code", 0);
					String errorMessage = httpConnection.getHeaderField("X-IS-Error-Msg");
					logInfo(reqId + " \tX-IS-Error-Msg: " + errorMessage);
					logInfo(reqId + " \tX-IS-Error-Code: " + errorCode);
					// Expired token. With ignoreTokenError the 105 is thrown. With updateToken
					// false, retryRequest signs in again and the loop ends without sending this
					// request again, so the handler never sees a response. Otherwise the token in
					// the query is extended, swapped for the new one, and the request repeats.
					if (errorCode == 105)
					{
						logInfo(reqId + " \tupdateToken: " + updateToken + "  ignoreTokenError=" + ignoreTokenError);
						if (ignoreTokenError)
						{
							throw new TianShuException(errorCode, errorMessage);
						}
						if (!updateToken)
						{
							// 使用登录后重试
							retryRequest();
							break;
						}
						String oldToken = extractToken(loginOrQuery);
						logInfo(reqId + " oldToken " + oldToken);
						extendToken(oldToken);
						logInfo(reqId + " newToken " + getToken2());
						loginOrQuery = replaceToken(loginOrQuery, getToken2());
						logInfo(reqId + " newArgs   " + loginOrQuery);
						httpConnection.disconnect();
						retry = true;
					}
					else if (errorCode == 206)
					{
						if (throwNativeErrorCode)
						{
							throw new TianShuException(errorCode, url + " \t" + errorMessage);
						}
						if (errorListener != null)
						{
							errorListener.onError(206);
						}
						throw new LogInfoInvalidException(errorCode, url + " \t" + errorMessage);
					}
					else if (errorCode == 202)
					{
						// 202 means the account already exists. The bound account header is read
						// only when the email state is 1, and is null otherwise.
						String products = httpConnection.getHeaderField("X-IS-Products");
						int emailState = httpConnection.getHeaderFieldInt("X-IS-Email-State", 0);
						String boundAccount = emailState == 1 ? httpConnection.getHeaderField("X-IS-Bound-Account") : null;
						throw new AccountAleradyRegisterException(emailState, url + " \t" + errorMessage, products, boundAccount);
					}
					else if (errorCode == 257)
					{
						String mobile = null;
						try
						{
							// 格式为 区号;手机号，只取第一段
							mobile = httpConnection.getHeaderField("X-IS-Mobile");
							if (mobile != null && mobile.contains(";"))
							{
								String[] mobiles = mobile.split(";");
								if (mobiles != null)
								{
									mobile = mobiles[0];
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						throw new AccountAlreadyBoundedException(url + " \t" + errorMessage, mobile);
					}
					else if (errorCode == 509)
					{
						// 509 carries the allowed count from X-IS-Co-Limit, or 0 when the header
						// is missing.
						throw new UserLimitException(errorCode, "", httpConnection.getHeaderFieldInt("X-IS-Co-Limit", 0));
					}
					else if (errorCode == 735 || errorCode == 732)
					{
						if (responseHandler != null)
						{
							responseHandler.onResponse(httpConnection, responseCode);
						}
					}
					else
					{
						throw new TianShuException(errorCode, url + " \t" + errorMessage);
					}
				} else if (responseCode == 400 || responseCode == 500)
				{
					// 400 and 500 throw with the HTTP status as the error code.
					throw new TianShuException(responseCode, url);
				} else if (responseCode == 503)
				{
					// 503 puts the server's X-IS-Time-Left value, in seconds as logged, into the
					// message.
					String message = httpConnection.getHeaderField("X-IS-Time-Left");
					logDetail(reqId + " Server will be available after " + message + " seconds.");
					throw new TianShuException(responseCode, url + " \t" + message);
				} else if (responseCode != -1)
				{
					throw new TianShuException(-111, "responseCode(" + responseCode + ")" + url);
				} else
				{
					// -1 means no valid status line: the error body, if any, is logged, and
					// EurekaException is thrown with the URL.
					InputStream inputStream = httpConnection.getErrorStream();
					if (inputStream != null)
					{
						byte[] bys = new byte[1024];
						ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
						int len = 0;
						while ((len = inputStream.read(bys)) > 0)
						{
							arrayOutputStream.write(bys, 0, len);
						}
						logDetail(reqId + " responseCode(-1):" + arrayOutputStream.toString());
						inputStream.close();
					}
					logDetail(reqId + " throw EurekaException");
					throw new EurekaException(url);
				}
				if (!retry)
				{
					break;
				}
			}
		} catch (SSLException e)
		{
			e.printStackTrace();
			throw new SSLTSException(url, e);
		} catch (SocketTimeoutException e)
		{
			e.printStackTrace();
			throw new TianShuException(-102, url, e);
		} catch (ConnectException e)
		{
			e.printStackTrace();
			throw new TianShuException(-101, url, e);
		} catch (UnknownHostException e)
		{
			e.printStackTrace();
			throw new TianShuException(-103, url, e);
		} catch (ClosedByInterruptException e)
		{
			// An interrupt restores the thread's flag and returns normally, so the caller gets
			// whatever its handler had filled, often nothing.
			Thread.currentThread().interrupt();
			return;
		} catch (EOFException e)
		{
			throw new TianShuException(-106, url, e);
		} catch (IOException e)
		{
			e.printStackTrace();
			throw new TianShuException(-100, url, e);
		} catch (TianShuException e)
		{
			// With native codes the exception passes up as is. Otherwise 206 tells errorListener
			// before it is rethrown.
			if (throwNativeErrorCode)
			{
				throw e;
			}
			if (e.getErrorCode() == 206 && errorListener != null)
			{
				errorListener.onError(206);
			}
			throw e;
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new TianShuException(-111, url, e);
		} finally
		{
			// Every path, including retries that already disconnected, ends by disconnecting the
			// last connection.
			if (httpConnection != null)
			{
				httpConnection.disconnect();
			}
		}
	}

	/**
	 * Two lowercase hex digits for one byte. The & 0x0f drops the sign bits that >>> leaves after
	 * widening to int: byte 0xA7 (-89) gives 'a' from the high half and '7' from the low one, so
	 * "a7".
	 */
	public static String toHex(byte bytes)
	{
		char[] hexDigits =
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		char[] buff = new char[2];
		char c = hexDigits[(bytes >>> 4) & 0x0f];
		buff[0] = c;
		c = hexDigits[bytes & 0x0f];
		buff[1] = c;
		return new String(buff);
	}

	/**
	 * Null in gives null out. Otherwise it reads until read returns 0 or less, closes both
	 * streams, and returns the text in the platform charset. An IOException is rethrown unchanged
	 * through sneakyThrow without being declared.
	 */
	static String readAndCloseStream(InputStream in)
	{
		try
		{
			String result;
			if (in != null)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try
				{
					byte[] buffer = new byte[1024];
					while (true)
					{
						int read = in.read(buffer);
						if (read <= 0)
						{
							break;
						}
						out.write(buffer, 0, read);
					}
					result = out.toString();
				} finally
				{
					out.close();
					in.close();
				}
			} else
			{
				result = null;
			}
			return result;
		} catch (IOException e)
		{
			throw sneakyThrow(e);
		}
	}

	public static String queryStartPic(String language, String resolution, String product, String platform,
			String version, String country, String clientType, String clientVersion,
			String accountType, String accountStatus, String uid, String vendor) throws TianShuException
	{
		// Each parameter is added only when not null, and StreamToStringRequest fills slot 0 from
		// the type-10 base.
		StringBuilder sb = new StringBuilder(64);
		sb.append("/mobile/startpic?");
		sb.append(language != null ? "language=" + language : "");
		sb.append(resolution != null ? "&resolution=" + resolution : "");
		sb.append(product != null ? "&product=" + product : "");
		sb.append(platform != null ? "&platform=" + platform : "");
		sb.append(version != null ? "&version=" + version : "");
		sb.append(country != null ? "&country=" + country : "");
		sb.append(clientType != null ? "&client_type=" + clientType : "");
		sb.append(clientVersion != null ? "&client_version=" + clientVersion : "");
		sb.append(accountType != null ? "&account_type=" + accountType : "");
		sb.append(accountStatus != null ? "&account_status=" + accountStatus : "");
		sb.append(vendor != null ? "&vendor=" + vendor : "");
		sb.append(uid != null ? "&uid=" + uid : "");

		final String[] resultSet = new String[1];
		StreamToStringRequest startPicRequest = new StreamToStringRequest(resultSet);
		sendRequest(sb.toString(), startPicRequest, 10);
		return resultSet[0];
	}

	public static void loginByEncryptedPassword(String account, String password, String client, String clientId,
			String clientApp, String accountType, String accountKind, String encryptedPassword) throws TianShuException
	{
		// Same as loginByAccount, but a non-empty encryptedPassword is sent in place of the hash
		// of password.
		login(account, password, client, clientId, clientApp, accountType, accountKind, null, -1, null, null,
				encryptedPassword);
	}

	public static String payByGooglePlay(String seqId, String sign, String purchaseData) throws TianShuException
	{
		// TimedPostRequest posts purchaseData as the body to the type-7 base and fills slot 0.
		String url = "/pay/googleplay?sign=" + sign + "&seqid=" + seqId;
		String[] resultSet = new String[1];
		sendRequest(url, new TimedPostRequest(resultSet, purchaseData), 7);
		return resultSet[0];
	}

	public static String queryProperty(String userId, String propertyId, OutputStream out, String clientApp)
			throws TianShuException
	{
		// StreamCopyRequest copies the reply into out and also fills slot 0.
		String url = "/query_property?user_id=" + userId + "&property_id=" + propertyId + "&client_app=" + clientApp;
		String[] resultSet = new String[1];
		sendRequest(url, new StreamCopyRequest(resultSet, out), 7);
		return resultSet[0];
	}

	public static void bindEmail(String email, String verifyToken) throws TianShuException
	{
		// The verify token travels as vcode together with type=2. NoOpHandler ignores the reply,
		// so only an exception signals failure.
		String url = "/bind_email?token=" + getToken2() + "&email=" + AppVersionFormatter.encode(email) + "&vcode="
				+ verifyToken + "&type=2";
		sendRequest(url, new NoOpHandler(), 0);
	}

	public static String sendFirstBindMobileVcode(String mobile, String areaCode, String language, String third,
			String thirdAccount, String iconUrl, String thirdInfo) throws TianShuException
	{
		String[] resultSet = { null };
		// Uses the static client fields, so setClientInfo or a sign-in must have set them.
		// ThirdLoginRequest gets the third-party details and fills slot 0.
		String url = "/send_emailsms_with_verify?type=thirdpart_first_bind&account_type=mobile&account=" + mobile
				+ "&area_code=" + areaCode + "&language=" + language + "&client_app="
				+ AppVersionFormatter.encode(clientApp) + "&client_id=" + AppVersionFormatter.encode(clientId)
				+ "&client=" + client;
		sendRequest(url, new ThirdLoginRequest(third, thirdAccount, iconUrl, thirdInfo, resultSet), 0);
		return resultSet[0];
	}

	public static String sendFirstBindEmailVcode(String email, String language, String third, String thirdAccount,
			String iconUrl, String thirdInfo) throws TianShuException
	{
		String[] resultSet = { null };
		// Same as the mobile form, with the email encoded and no area code; ThirdLoginDebugRequest
		// handles the reply.
		String url = "/send_emailsms_with_verify?type=thirdpart_first_bind&account_type=email&account="
				+ AppVersionFormatter.encode(email) + "&language=" + language + "&client_app="
				+ AppVersionFormatter.encode(clientApp) + "&client_id=" + AppVersionFormatter.encode(clientId)
				+ "&client=" + client;
		sendRequest(url, new ThirdLoginDebugRequest(third, thirdAccount, iconUrl, thirdInfo, resultSet), 0);
		return resultSet[0];
	}

	public static void downloadPersonData(String personId, String fileName, String type, String folderName,
			OutputStream out) throws TianShuException
	{
		downloadPersonData(null, personId, fileName, type, folderName, out, null);
	}

	/**
	 * A non-empty baseUrl is put in front of the path and type -1 is used; otherwise the type-1
	 * base is used. DownloadHandler writes to out and may store the total length in
	 * fileTotalLenRes.
	 */
	public static void downloadPersonData(String baseUrl, String personId, String fileName, String type,
			String folderName, OutputStream out, int[] fileTotalLenRes) throws TianShuException
	{
		String url = "/download_person_data?person_id=" + personId + "&file_name=" + fileName + "&type=" + type
				+ "&folder_name=" + folderName;
		int apiType;
		if (baseUrl != null && !"".equals(baseUrl))
		{
			url = baseUrl + url;
			apiType = -1;
		} else
		{
			apiType = 1;
		}
		sendRequest(url, new DownloadHandler(fileName, fileTotalLenRes, out), apiType);
	}

	public static void setUserInfoListener(UserInfoListener listener)
	{
		userInfoListener = listener;
	}

	/**
	 * An email wins. A mobile needs its area code, and with neither no request is made and null is
	 * returned.
	 */
	public static String exchangeUnregister(String appLang, String account, String mobile, String area_code, String id, int type_id, String email_invitor_info, String email_invitee_info) throws TianShuException
	{
		String url = "/exchange_unregister?" + "token=" + getToken2() + "&lang=" + appLang + "&type=" + type_id + "&vcf_id=" + AppVersionFormatter.encode(id) + "&email_invitor_info=" + AppVersionFormatter.encode(email_invitor_info) + "&email_invitee_info=" + AppVersionFormatter.encode(email_invitee_info);
		if (account != null)
		{
			url += "&email=" + account;
		} else if (mobile != null && area_code != null)
		{
			url += "&mobile=" + mobile + "&area_code=" + area_code;
		} else
		{
			return null;
		}
		final String[] resultSet = new String[1];
		sendRequest(url, new ExchangeTokenHandler(resultSet), 1);
		return resultSet[0];
	}

	/**
	 * baseUrl is followed directly by client_version=, so it has to end in ? or &, e.g. a base
	 * ending "/config?". The request uses type -1.
	 */
	public static String queryClientConfig(String baseUrl, String clientVersion, String language, String country,
			String accountType, String accountStatus, String clientType, String device, String platform,
			String product, int version, String uid) throws TianShuException
	{
		StringBuilder sb = new StringBuilder();
		sb.append(baseUrl);
		sb.append("client_version=" + clientVersion);
		sb.append("&language=" + language);
		sb.append("&account_type=" + accountType);
		sb.append("&account_status=" + accountStatus);
		sb.append("&client_type=" + clientType);
		sb.append("&device=" + device);
		sb.append("&platform=" + platform);
		sb.append("&country=" + country);
		sb.append("&product=" + product);
		sb.append("&version=" + version);
		sb.append(uid == null ? "" : "&uid=" + uid);
		String[] resultSet = new String[1];
		sendRequest(sb.toString(), new GetBodyTask(resultSet), -1);
		return resultSet[0];
	}

	/**
	 * jsonsize is the byte length in the platform charset, not the character count: "é" is one
	 * character but 2 bytes in UTF-8. An empty json returns null without a request.
	 */
	public static SharedCardUrl uploadSharedVcf(String json, ArrayList<String> images, String baseUrl) throws TianShuException
	{
		if (isEmpty(json))
		{
			return null;
		}
		SharedCardUrl[] urls = new SharedCardUrl[1];
		int length = json.getBytes().length;
		UploadSharedCardsTask task = new UploadSharedCardsTask(urls, json, images);
		if (baseUrl != null && baseUrl.length() > 0)
		{
			sendRequest(baseUrl + "/upload_unfinished_shared_vcf?jsonsize=" + length, task, -1);
		} else
		{
			sendRequest("/upload_unfinished_shared_vcf?token=" + getToken2() + "&jsonsize=" + length, task, 1);
		}
		return urls[0];
	}

	/**
	 * Same upload as uploadSharedVcf on the type-1 base; the returned address is discarded.
	 */
	public static void uploadBossCard(String json, ArrayList<String> images) throws TianShuException
	{
		if (isEmpty(json))
		{
			return;
		}
		int length = json.getBytes().length;
		UploadSharedCardsTask task = new UploadSharedCardsTask(new SharedCardUrl[1], json, images);
		sendRequest("/upload_boss_card?token=" + getToken2() + "&jsonsize=" + length, task, 1);
	}

	/**
	 * 检查第三方登录是否可以绑定到该账号
	 * @param email account为邮箱
	 * @param mobile account为手机
	 */
	public static void checkFirstBindable(String email, String mobile, String third, String authId) throws TianShuException
	{
		// With no email, the mobile number is sent as bind_account instead.
		if (isEmpty(email))
		{
			email = mobile;
		}
		String url = "/oauth/check_first_bindable?";
		url += "bind_account=" + AppVersionFormatter.encode(email);
		url += "&third=" + third;
		url += "&auth_id=" + authId;
		url += "&client_app=" + AppVersionFormatter.encode(clientApp);
		url += "&token=" + getToken2();

		sendRequest(url, new NoopCallback(), 0);
	}

	public static String sendChangeAccountVcode(String account, String language, String oldAccount, String accountType,
			String areaCode) throws TianShuException
	{
		// area_code is added only when not null. VcodeTokenCallback fills slot 0.
		String url = "/send_emailsms_with_verify?type=change_account&account=" + AppVersionFormatter.encode(account)
				+ "&account_type=" + accountType + "&language=" + language
				+ (areaCode == null ? "" : "&area_code=" + areaCode) + "&old_account="
				+ AppVersionFormatter.encode(oldAccount) + "&token=" + getToken2();
		final String[] resultSet = new String[1];
		sendRequest(url, new VcodeTokenCallback(resultSet), 0);
		return resultSet[0];
	}

	/**
	 * eu_auth is 1 when authFlag is set and 2 otherwise; the policy, country and language are
	 * added only when not empty.
	 */
	public static void uploadEuAuth(boolean authFlag, String privacyPolicy, String country, String language) throws TianShuException
	{
		String url = "/upload_eu_auth?" + "token=" + userInfo.getToken();
		if (authFlag)
		{
			url += "&eu_auth=1";
		}
		else
		{
			url += "&eu_auth=2";
		}

		if (!isEmpty(privacyPolicy))
		{
			url += "&privacy_policy=" + privacyPolicy;
		}

		if (!isEmpty(country))
		{
			url += "&country=" + country;
		}
		if (!isEmpty(language))
		{
			url += "&language=" + language;
		}

		sendRequest(url, new PrintContentCallback(), 0);
	}

	/**
	 * Builds the same auth_info shapes as loginThird. With useTaskToken, a task token is sent
	 * instead, whatever the provider.
	 */
	public static BindThirdResult bindThird(String third, String thirdToken, String token, String account, boolean noBind,
			boolean store, String authId, boolean useTaskToken, String taskToken) throws TianShuException
	{
		String url = "/oauth/bind_third?third=" + AppVersionFormatter.encode(third) + "&token="
				+ AppVersionFormatter.encode(token) + "&login_account=" + AppVersionFormatter.encode(account)
				+ (noBind ? "&no_bind=1" : "") + (store ? "&store=1" : "");
		JSONObject data = new JSONObject();
		JSONObject authInfo = new JSONObject();
		BindThirdResult[] results = new BindThirdResult[1];
		try
		{
			data.put("auth_id", AppVersionFormatter.encode(authId));
			if (!useTaskToken)
			{
				if (third.equals("google"))
				{
					data.put("auth_type", "access_token");
					authInfo.put("access_token", "");
					authInfo.put("id_token", thirdToken);
					data.put("auth_info", authInfo);
				}
				else if (third.equals("facebook"))
				{
					data.put("auth_type", "access_token");
					authInfo.put("access_token", thirdToken);
					data.put("auth_info", authInfo);
				}
				else if (third.equals("linkedIn"))
				{
					data.put("auth_type", "authorization_code");
					authInfo.put("code", thirdToken);
					data.put("auth_info", authInfo);
				}
			}
			else
			{
				data.put("auth_type", "task_token");
				authInfo.put("task_token", taskToken);
				data.put("auth_info", authInfo);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		sendRequest(url, new BindThirdRequest(data, results), 0);
		return results[0];
	}

	public static JSONArray queryThirdBind(String token, JSONArray thirds) throws TianShuException
	{
		String url = "/oauth/query_third_bind?token=" + token;
		JSONArray[] results = new JSONArray[1];
		// The providers to check go to JsonArrayRequest together with the result slot.
		sendRequest(url, new JsonArrayRequest(thirds, results), 0);
		return results[0];
	}

	public static boolean unbindThird(String token, String third, String authId, boolean store) throws TianShuException
	{
		String url = "/oauth/unbind?token=" + AppVersionFormatter.encode(token) + "&third="
				+ AppVersionFormatter.encode(third) + "&auth_id=" + AppVersionFormatter.encode(authId)
				+ (store ? "&store=1" : "");
		boolean[] results = new boolean[1];
		// BooleanResultRequest stores the outcome; it stays false when the handler sets nothing.
		sendRequest(url, new BooleanResultRequest(results), 0);
		return results[0];
	}

	/**
	 * params must hold at least 10 entries in a fixed order: client_version, language,
	 * account_status, account_type, client_type, platform, country, version, device, uid. Only uid
	 * (index 9) may be null, which leaves it out.
	 */
	public static String queryAdvert(String[] params) throws TianShuException
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("/operating/get_advert?");
		buffer.append("client_version=");
		buffer.append(params[0]);
		buffer.append("&language=");
		buffer.append(params[1]);
		buffer.append("&account_status=");
		buffer.append(params[2]);
		buffer.append("&account_type=");
		buffer.append(params[3]);
		buffer.append("&client_type=");
		buffer.append(params[4]);
		buffer.append("&platform=");
		buffer.append(params[5]);
		buffer.append("&country=");
		buffer.append(params[6]);
		buffer.append("&version=");
		buffer.append(params[7]);
		buffer.append("&device=");
		buffer.append(params[8]);
		if (params[9] != null)
		{
			buffer.append("&uid=");
			buffer.append(params[9]);
		}
		String[] resultSet = new String[1];
		GetBodyTask response = new GetBodyTask(resultSet);
		sendRequest(buffer.toString(), response, 0);
		return resultSet[0];
	}

	/**
	 * Rethrows any Throwable, checked ones included, without declaring it: the cast to T is
	 * erased, so the compiler has nothing to check. It never returns; the RuntimeException return
	 * type lets callers write throw sneakyThrow(e), so the compiler knows the path ends there.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	/**
	 * Source 1 follows a token extension and source 2 a new sign-in by retryRequest.
	 */
	public interface UserInfoListener
	{
		void onUserInfoChanged(UserInfo userInfo, int source);
	}

	/**
	 * readBatchUpdateStream reports progress with action 1 and byte counts. batchUpdate and
	 * downloadFileRange call onComplete after a request that did not throw.
	 */
	public interface TransferListener
	{
		void onStart();

		void onProgress(int action, long current, long size);

		void onComplete();
	}

	/**
	 * Called by readBatchUpdateStream with operation 1 Add, 2 Remove, 3 Modify or 4 Null. For 1
	 * and 3, in is positioned at the content and exactly fileSize bytes must be read, since
	 * parsing goes on right after them; for 2 and 4, in is null.
	 */
	public interface BatchItemHandler
	{
		/**
		 * 解析出来每一个结果都会回调这个接口
		 */
		void onItem(String file, int fileRevision, int operation, long fileSize, long lastModifyTime, InputStream in)
				throws IOException;
	}

	/**
	 * Base of every handler that sendRequest drives. onConnected is optional, and onResponse
	 * receives the open connection with its status.
	 */
	abstract static class ResponseHandler
	{
		/**
		 * http请求刚刚连接成功，在获取response code前调用。
		 */
		void onConnected(HttpConnection httpConnection) throws IOException
		{
		}

		/**
		 * Gets 200, 202, or 406 for the error codes 735 and 732; it may throw TianShuException to
		 * fail the request.
		 */
		abstract void onResponse(HttpConnection httpConnection, int responseCode) throws TianShuException;
	}

	/**
	 * Result of queryFeature. build fills hcid and buildByUserId fills hcUserId; the other fields
	 * are the same in both.
	 */
	public static class FeatureResult implements Serializable
	{
		private static final long serialVersionUID = 1L;
		String vcf;
		String hcUserId;
		String hcid;
		long timestamp;
		String themeid;
		String template;
		String hcdata;

		public static FeatureResult build(String vcf, String hcid, long timestamp, String themeid, String template,
				String hcdata)
		{
			FeatureResult result = new FeatureResult();
			result.vcf = vcf;
			result.hcid = hcid;
			result.timestamp = timestamp;
			result.themeid = themeid;
			result.template = template;
			result.hcdata = hcdata;
			return result;
		}

		public static FeatureResult buildByUserId(String vcf, String hcUserId, long timestamp, String themeid,
				String template, String hcdata)
		{
			FeatureResult result = new FeatureResult();
			result.vcf = vcf;
			result.hcUserId = hcUserId;
			result.timestamp = timestamp;
			result.themeid = themeid;
			result.template = template;
			result.hcdata = hcdata;
			return result;
		}

		public String getHcUserId()
		{
			return hcUserId;
		}

		public String getHcdata()
		{
			return hcdata;
		}

		public String getHcid()
		{
			return hcid;
		}

		public String getTemplate()
		{
			return template;
		}

		public String getThemeid()
		{
			return themeid;
		}

		public long getTimestamp()
		{
			return timestamp;
		}

		public String getVcf()
		{
			return vcf;
		}

		/**
		 * Shows only the vcf length, so logging a result does not print the whole card.
		 */
		@Override
		public String toString()
		{
			String currentVcf = vcf;
			return "FeatureResult [vcf_size=" + (currentVcf != null ? (Object) Integer.valueOf(currentVcf.length()) : "null")
					+ ", hcUserid=" + hcUserId + ", timestamp=" + timestamp + ", themeid=" + themeid
					+ ", template=" + template + ", hcdata=" + hcdata + "]";
		}
	}

	/**
	 * Holds the number that queryUserByKey returns as the account state; the constructor ignores
	 * its arguments.
	 */
	public static class QueryKeyResult
	{
		int revision;
		int mobileState;

		public QueryKeyResult(String type, String value)
		{
		}

		public int getRevision()
		{
			return revision;
		}

		public void setRevision(int revision)
		{
			this.revision = revision;
		}

		public void setFolderName(String folderName)
		{
		}

		public void setFolderId(String folderId)
		{
		}

		public void setFolderPath(String folderPath)
		{
		}
	}

	public static class QueriedUserInfo extends BaseJsonObj
	{
		public String[] emails;
		public String main_email;
		public String main_mobile;
		public String[] mobiles;
		public String user_id;

		public QueriedUserInfo(JSONObject jobj)
		{
			super(jobj);
		}
	}

	/** The state of a queried account. */
	public static class QueryResult implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final int status;

		public QueryResult(int status)
		{
			this.status = status;
		}

		public int getStatus()
		{
			return status;
		}
	}

	/**
	 * The outcome of a sign-in with a verification code: errorCode 0 and status "1" when the
	 * user is signed in, with the refresh token and the password token kept for later sign-ins.
	 */
	public static class ResetResult implements Serializable
	{
		private static final long serialVersionUID = 1L;

		public int errorCode;
		public String status;
		public String refreshToken;
		public long refreshExpire;
		public String tokenPwd;

		public String getTokenPwd()
		{
			return tokenPwd;
		}
	}

	/**
	 * Created with null token and hint by sendEmailSmsVerify, then filled by VcodeHandler.
	 */
	public static class SendVcodeResult
	{
		public int expireSeconds;
		public String verifyToken;
		public String vcodeHint;

		public SendVcodeResult(String verifyToken, String vcodeHint)
		{
			this.verifyToken = verifyToken;
			this.vcodeHint = vcodeHint;
		}
	}

	/**
	 * Filled by TokenResponseHandler in verifyLoginVcode; getToken3 returns the token field.
	 */
	public static class VcodeVerifyResult
	{
		public int status;
		public String accountName;
		public String token;
		public String vcodeToken;

		public String getToken3()
		{
			return token;
		}

		public void setStatus(int status)
		{
		}
	}

	/**
	 * sendRequest calls it with 206 when sign-in data was rejected.
	 */
	public interface ErrorListener
	{
		void onError(int errorCode);
	}
}
