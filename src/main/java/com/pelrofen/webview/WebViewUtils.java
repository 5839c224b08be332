/*
 * Static helpers for a web view module, all reading the WebViewHost that init stores from the
 * Application, so init must run before any method that touches host. URL helpers match a host
 * against a domain-suffix pattern. They add or replace a user token query parameter, strip
 * identifying parameters and move the fragment into a hash parameter for sharing, and resolve
 * relative icon paths against the visited page. File helpers download icons, copy content URIs
 * into local files, and accept only files whose JPEG or PNG header and bounds decode succeed.
 * uploadFileForWeb downscales large images through scaleBitmap before posting them and returns the
 * response body. Shared state is the static host and a lazily compiled pattern.
 */
package com.pelrofen.webview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.pelrofen.jsjson.CallAppData;
import com.pelrofen.jsjson.CallWebCallback;
import com.pelrofen.log.Logger;
import com.pelrofen.tianshu.AppVersionFormatter;
import com.pelrofen.tianshu.TianShuAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class WebViewUtils {
    private static final String TAG = "WebViewUtils";
    /**
     * Compiled on the first isWhitelistedUrl call with a non-empty URL and reused afterwards.
     */
    private static Pattern urlPattern; // 域名白名单匹配
    /**
     * Plain substrings checked by containsInfoHost; when handleUrlWithUserToken gets noJudgeCts
     * false, a URL containing any of them gets no token.
     */
    private static final String[] infoHosts = new String[]{
            "pages.alphahost.example",
            "pages.betahost.example",
            "pagesdev.alphahost.example"
    };
    public static String cachedUrl;
    /**
     * Set only by init; methods that call through it fail with NullPointerException before init,
     * except getHostInfo, which checks for null.
     */
    public static WebViewHost host;

    /**
     * Throws IllegalArgumentException when the Application does not implement WebViewHost. host is
     * assigned first because the directory path is read from it.
     */
    public static void init(Application application) {
        if (application instanceof WebViewHost) {
            host = (WebViewHost) application;
        } else {
            throw new IllegalArgumentException("使用浏览器模块，Application必须继承 WebViewApplication 接口");
        }
        File file = new File(host.getWebDir());
        if (!file.exists()) {
            file.mkdirs();
            Logger.info(TAG, "init mkdirs " + file);
        }
    }

    static String getThumbPath(String url) {
        File file = new File(host.getWebDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        String suffix = ".jpg";
        if (url != null && url.contains(".")) {
            int index = url.lastIndexOf('.');
            suffix = url.substring(index);
            suffix = AppVersionFormatter.encode(suffix);
        }
        File thumbFile = new File(file, "thumb123" + suffix);
        return thumbFile.getAbsolutePath();
    }

    /**
     * 将用户敏感信息删除，此外加上hash
     */
    static String getSharableUrl(String url) {
        // Only whitelisted URLs with at least one query parameter are rebuilt; every other input
        // keeps its original query.
        String shareUrl = url;
        if (!TextUtils.isEmpty(url)) {
            if (isWhitelistedUrl(url)) {
                Uri uri = Uri.parse(url);
                Set<String> collection = uri.getQueryParameterNames();
                if (collection != null && collection.size() > 0) {
                    int index = url.lastIndexOf(uri.getEncodedQuery());
                    if (index < 0) {
                        index = url.lastIndexOf(uri.getQuery());
                    }
                    Uri.Builder builder = uri.buildUpon();
                    builder.clearQuery();
                    // Each distinct name is visited once and getQueryParameter gives its first
                    // value, so a repeated parameter keeps only its first value. token, device_id
                    // and user_id are dropped.
                    for (String name : collection) {
                        if (TextUtils.equals(name, "token")) {
                            continue;
                        }
                        if (TextUtils.equals(name, "device_id")) {
                            continue;
                        }
                        if (TextUtils.equals(name, "user_id")) {
                            continue;
                        }
                        String value = uri.getQueryParameter(name);
                        builder.appendQueryParameter(name, value);
                    }
                    shareUrl = builder.build().toString();
                }
            }
        }
        Logger.info(TAG, "getSharableUrl from " + url + " to " + shareUrl);
        if (shareUrl == null) {
            return null;
        }
        // Only URLs starting with one of these https prefixes get code blanking and hash
        // conversion; others are returned as rebuilt above.
        String[] array = new String[]{
                "https://pages.alphahost.example",
                "https://pages.betahost.example",
                "https://pagesdev.alphahost.example",
                "https://pages.alphahost.example",
                "https://pages.betahost.example",
                "https://pagesdev.alphahost.example"
        };
        for (String s : array) {
            if (shareUrl.startsWith(s)) {
                Uri shareUri = Uri.parse(shareUrl);
                String encCode = shareUri.getQueryParameter("code");
                // The code parameter is kept but its value is emptied, and all other names keep
                // every value in order, so "?code=abc&x=1" becomes "?code=&x=1".
                if (!TextUtils.isEmpty(encCode)) {
                    Uri.Builder codeBuilder = shareUri.buildUpon().clearQuery();
                    for (String name : shareUri.getQueryParameterNames()) {
                        for (String value : shareUri.getQueryParameters(name)) {
                            codeBuilder.appendQueryParameter(name, TextUtils.equals(name, "code") ? "" : value);
                        }
                    }
                    shareUrl = codeBuilder.build().toString();
                }
                int index = shareUrl.indexOf('#');
                if (index > 0) {
                    String motionPara = shareUrl.substring(index + 1);
                    String baseUrl = shareUrl.substring(0, index);
                    if (baseUrl.contains("?")) {
                        return baseUrl + "&hash=" + motionPara;
                    } else {
                        return baseUrl + "?hash=" + motionPara;
                    }
                }
            }
        }
        return shareUrl;
    }

    static String getUrlSource(String url) {
        String source = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL url2 = new URL(url);
                source = url2.getHost();
                if (source != null && source.startsWith("www.")) {
                    source = source.substring(4, source.length());
                }
            } catch (MalformedURLException e) {
                Logger.debug(TAG, e);
            }
        }
        Logger.info(TAG, "getUrlSource source = " + url + " to " + source);
        return source;
    }


    /** A host name of the app's own sites. */
    static boolean isCamCardUrl(String host) {
        return !TextUtils.isEmpty(host) && isWhitelistedUrl("https://" + host);
    }

    /**
     * The pattern is anchored at the end of the host and needs either the start of the host or a
     * dot before the domain. So "betahost.example" and "a.betahost.example" match, but
     * "xbetahost.example" does not. A URL that parses with no host returns false.
     */
    public static boolean isWhitelistedUrl(String url) {
        boolean res = false;
        if (!TextUtils.isEmpty(url)) {
            if (urlPattern == null) {
                urlPattern = Pattern.compile("(^|\\.)(gammahost\\.example|deltahost\\.example|betahost\\.example|alphahost\\.example)$");
            }

            String urlHost = Uri.parse(url).getHost();
            if (urlHost != null && urlPattern.matcher(urlHost).find()) {
                res = true;
            }
        }
        return res;
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixel memory is allocated. If the file
     * cannot be decoded, both dimensions come back as -1 and the product is 1.
     */
    private static int getImageArea(String url) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(url, options);
        int h = options.outHeight;
        int w = options.outWidth;
        return h * w;
    }

    /**
     * 绝对地址 直接返回, 相对地址要根据当前网址计算地址
     * 相对地址 可能是icon 也可能是图片
     *
     * @param VisitedUrl 当前网址
     */
    static String calculateIconUrl(String VisitedUrl, String relativePart) {
        String res = relativePart;
        // 为空，或者不完整
        if (TextUtils.isEmpty(relativePart) || TextUtils.isEmpty(VisitedUrl)) {
            return res;
        }
        // 绝对路径
        if (relativePart.startsWith("http")) {
            Logger.info(TAG, "calculateIconUrl: from " + relativePart + " to " + res);
            return res;
        }
        // 相对路径，需要计算
        try {
            URL url = new URL(VisitedUrl);
            if (relativePart.startsWith("/")) {
                res = url.getProtocol() + "://" + url.getHost() + relativePart;
            } else {
                res = url.getProtocol() + "://" + url.getHost() + url.getPath();
                if (!res.endsWith("/")) {
                    res = res + "/";
                }
                res = res + relativePart;
            }
        } catch (MalformedURLException e) {
            Logger.debug(TAG, e);
        }
        Logger.info(TAG, "calculateIconUrl: from " + relativePart + " to " + res);
        return res;
    }

    /**
     * Returns true only after a 2xx response body has been fully copied to path. Empty arguments,
     * non-2xx codes and any exception give false.
     */
    static boolean downLoadIcon2(String url, String path) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            Logger.debug(TAG, "illegal downLoadIcon from " + url + " to " + path);
            return false;
        }

        boolean res = false;
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            String realUrl = url;
            Logger.info(TAG, "downLoadIcon from " + url + "start");
            connection = (HttpURLConnection) new URL(realUrl).openConnection();
            // Redirects are not followed, so a 3xx response falls into the non-2xx branch and
            // returns false.
            connection.setInstanceFollowRedirects(false);
            int responseCode = connection.getResponseCode();
            if (responseCode < 200 || responseCode >= 300) {
                Logger.info(TAG, "downLoadIcon from " + url + ", responseCode=" + responseCode);
                return res;
            }
            is = connection.getInputStream();
            Logger.info(TAG, "downLoadIcon from " + url + ", responseCode=" + responseCode + ", is = " + is);

            if (is == null) {
                return res;
            }

            // The target file is opened only after the status check, so a rejected response
            // creates no file at path.
            fos = new FileOutputStream(path);
            byte[] bs = new byte[10 * 1024];
            int n;
            while ((n = is.read(bs)) != -1) {
                fos.write(bs, 0, n);
            }
            fos.close();
            is.close();
            res = true;
            Logger.info(TAG, "downLoadIcon success");
        } catch (Exception e) {
            Logger.debug(TAG, "downLoadIcon()", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return res;
    }

    /**
     * Downscales toward about 4,000,000 pixels and writes JPEG quality 80 to filePath. For a
     * 4000×3000 image, scale is 4,000,000/12,000,000 ≈ 0.333, so 1/scale is 3.0, which rounds to a
     * sample size of 3. Scale is clamped to 1, and a resulting 1 is raised to 2, so every image is
     * at least halved.
     */
    private static void scaleBitmap(String url, String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(url, options);
        File file = new File(url);

        Logger.info(TAG, "scaleBitmap " + file.length());

        int h = options.outHeight;
        int w = options.outWidth;
        int size = h * w;
        float scale = 4000000.0f / size;

        Logger.info(TAG, "scale=" + scale);

        if (scale > 1) {
            scale = 1;
        }
        Bitmap bm = null;
        int tryTime = 0;
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel instead of four, which lowers the chance of
        // OutOfMemoryError.
        options2.inPreferredConfig = Bitmap.Config.RGB_565;
        double inSamepleSize = 1 / scale;
        int temp = (int) (inSamepleSize + 0.5);
        if (temp == 1) {
            temp++;
        }
        // Up to five attempts (tryTime 0 to 4), each with the sample size one larger. Both a null
        // decode and an OutOfMemoryError retry. If every attempt fails, no file is written at
        // filePath, and uploadFileForWeb checks for that.
        do {
            try {
                options2.inSampleSize = temp + tryTime;
                bm = BitmapFactory.decodeFile(url, options2);

                if (null != bm) {
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(filePath);
                        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                    // The bitmap is recycled after writing because only the compressed file is
                    // needed.
                    bm.recycle();
                    return;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
            }
            tryTime++;
        } while (tryTime <= 4);
    }

    /**
     * 处理url, 拼接上userToken
     *
     * @param noJudgeCts 为 true 时对 info 域名也拼接 token
     */
    static String handleUrlWithUserToken(String mUrl, boolean noJudgeCts) {
        String userToken = null;
        if (!TextUtils.isEmpty(mUrl)) {
            userToken = host.getShareText();
            if (!TextUtils.isEmpty(userToken) && (mUrl.startsWith("https") || mUrl.startsWith("http"))) {
                if (WebViewUtils.isWhitelistedUrl(mUrl) && (noJudgeCts || !containsInfoHost(mUrl))) {
                    // A URL with a query either has its existing token value replaced, by
                    // rebuilding the query string, or gets a token parameter appended through
                    // Uri.Builder.
                    if (mUrl.contains("?")) {
                        Uri uri = Uri.parse(mUrl);
                        if (uri.getQueryParameter("token") != null) {
                            Set<String> collection = uri.getQueryParameterNames();
                            if (collection != null && collection.size() > 0) {
                                // The query's position in the raw URL, found by the encoded query
                                // with the decoded one as fallback, gives the prefix up to and
                                // including '?'.
                                int index = mUrl.lastIndexOf(uri.getEncodedQuery());
                                if (index < 0) {
                                    index = mUrl.lastIndexOf(uri.getQuery());
                                }
                                StringBuilder builder = new StringBuilder(mUrl.substring(0, index));
                                boolean isFirst = true;
                                for (String name : collection) {
                                    if (isFirst) {
                                        isFirst = false;
                                    } else {
                                        builder.append("&");
                                    }
                                    // The name is matched ignoring case but written back as it
                                    // was, with the raw user token as its value.
                                    if (name.equalsIgnoreCase("token")) {
                                        builder.append(name + "=" + userToken);
                                    } else {
                                        String value = AppVersionFormatter.encode(uri.getQueryParameter(name));
                                        builder.append(name + "=" + value);
                                    }
                                }
                                String fragment = uri.getFragment();
                                if (!TextUtils.isEmpty(fragment)) {
                                    builder.append("#" + fragment);
                                }
                                mUrl = builder.toString();
                            }
                        } else {
                            Uri.Builder builder = uri.buildUpon();
                            builder.appendQueryParameter("token", userToken);
                            mUrl = builder.build().toString();
                        }
                    } else {
                        int hashIndex = mUrl.indexOf('#');
                        String fragmentPart = hashIndex >= 0 ? mUrl.substring(hashIndex) : "";
                        if (hashIndex >= 0) {
                            mUrl = mUrl.substring(0, hashIndex);
                        }
                        if (mUrl.endsWith("/")) { // 去掉尾部斜杠
                            mUrl = mUrl.substring(0, mUrl.length() - 1);
                        }
                        mUrl = mUrl + "?token=" + userToken + fragmentPart;
                    }
                    // maskToken keeps the user token out of the log text.
                    Logger.info(TAG, "handleUrlWithUserToken = " + maskToken(mUrl, userToken));
                }
            }
        }
        // For an empty mUrl, userToken stays null and maskToken returns the text unchanged.
        Logger.info(TAG, "handleUrlWithUserToken: res " + maskToken(mUrl, userToken));
        return mUrl;
    }

    /**
     * Tests for each info host as a substring anywhere in the URL, including path and query, not
     * by comparing the parsed host.
     */
    private static boolean containsInfoHost(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String infoHost : infoHosts) {
                if (url.contains(infoHost)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 日志中隐藏 token
    private static String maskToken(String text, String token) {
        // Returns text unchanged for null text or an empty token; otherwise every occurrence of
        // the token is replaced by "***".
        if (text == null || TextUtils.isEmpty(token)) {
            return text;
        }
        return text.replace(token, "***");
    }

    /**
     * The token is appended with '?', so mUrl is expected to have no query. The method returns the
     * response body for HTTP 200 and null for a missing or empty file, failed scaling, other
     * status codes or any exception.
     */
    public static String uploadFileForWeb(String mUrl, String filePath) {
        String out = null;
        String token = TianShuAPI.getToken2();
        mUrl = mUrl + (TextUtils.isEmpty(token) ? "" : "?token=" + token);
        Logger.info(TAG, "uploadFileForWeb urlString=" + maskToken(mUrl, token) + " path=" + filePath);

        HttpURLConnection connection = null;
        FileInputStream fis = null;
        String fileUrl = null;
        try {
            File file = new File(filePath);
            if (!file.exists() || file.length() == 0) {
                return null;
            }
            // Files over 1 MiB (1,048,576 bytes) or over 4,000,000 pixels are downscaled first.
            // The caller's original file is deleted whether or not scaling succeeds.
            if (file.length() > 1024 * 1024 || getImageArea(filePath) > 4000000) {
                Logger.info(TAG, "file file.length=" + file.length() / 1024 + " file.size()=" + getImageArea(filePath));
                // getWebDir() is joined to the timestamp name with no separator, so the web
                // directory string must end with a separator for the file to land inside it.
                fileUrl = host.getWebDir() + System.currentTimeMillis() + ".jpg";
                scaleBitmap(filePath, fileUrl);
                file = new File(fileUrl);
                if (file.exists()) {
                    new File(filePath).delete();
                    Logger.info(TAG, "file file.length=" + file.length() / 1024 + " file.size()=" + getImageArea(fileUrl));
                } else {
                    new File(filePath).delete();
                    if (fileUrl != null) {
                        File file2 = new File(fileUrl);
                        if (file2.exists()) {
                            file2.delete();
                        }
                    }
                    return null;
                }
            }

            Logger.info(TAG, "file exist! " + file.exists());
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // Chunked mode streams the body in chunks the size of the file instead of buffering it
            // all before sending.
            connection.setChunkedStreamingMode((int) file.length());

            OutputStream output = connection.getOutputStream();
            fis = new FileInputStream(file);
            byte[] buffer = new byte[10240]; //10Kb的缓存
            int n;
            while ((n = fis.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
            output.flush();
            output.close();
            //  获取响应码，返回值为hppt状态码
            int responseCode = connection.getResponseCode();
            Logger.info(TAG, "uploadFileForWeb code=" + responseCode);
            // Only a 200 response has its body read; any other code leaves out as null.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                out = readStreamToString(connection.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
            // The temporary scaled file is removed after every upload attempt, whether it
            // succeeded or failed.
            if (fileUrl != null) {
                File file3 = new File(fileUrl);
                if (file3.exists()) {
                    file3.delete();
                }
            }
        }
        return out;
    }

    static String addHttpSchemeIfNo(String url) {
        boolean ifNormal = false;
        try {
            URL iUrl = new URL(url);
            ifNormal = iUrl.getProtocol() != null;
        } catch (MalformedURLException e) {
            Logger.info(TAG, "addHttpSchemeIfNo: " + e.getMessage());
        }

        if (!ifNormal && url != null && !url.contains(":")) {
            url = "http://" + url;
            Logger.info(TAG, "addHttpProtocolIfNotExist = " + url);
        }
        return url;
    }

    /**
     * Reads the whole stream into memory and closes it in every case.
     * ByteArrayOutputStream.toString() decodes with the platform default charset. It returns null
     * if reading fails.
     */
    static String readStreamToString(InputStream is) {

        ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String out = null;
        try {
            int n;
            while ((n = is.read(buffer)) != -1) {
                bAOutputStream.write(buffer, 0, n);
            }
            out = bAOutputStream.toString();
            bAOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.info(TAG, "xxxxxxxxxx out=" + out);
        return out;
    }

    /**
     * A missing file is false. Otherwise it is accepted only when the first two bytes are the JPEG
     * start marker or the first eight match the PNG signature, and a bounds-only decode then
     * reports both dimensions.
     */
    public static boolean isValidImage(File file) {
        String uri = file.exists() ? file.getAbsolutePath() : null;
        boolean result = false;
        if (uri != null) {
            boolean isJpg = false;
            FileInputStream fis2 = null;
            try {

                File imageFile = new File(uri);
                fis2 = new FileInputStream(imageFile);
                // 取出文件头，读取两个字节，判断是不是 jpeg 文件
                byte[] bs = new byte[2];
                // A file shorter than the header leaves the rest of the zero-filled buffer, so it
                // fails the comparison.
                fis2.read(bs);
                if (bs[0] == (byte) 0xFF) {
                    if (bs[1] == (byte) 0xD8) {
                        isJpg = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis2 != null) {
                    try {
                        fis2.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            boolean isPng = false;

            if (!isJpg) {
                FileInputStream fis = null;
                // PNG 文件头
                byte[] b = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

                try {
                    File imageFile = new File(uri);
                    fis = new FileInputStream(imageFile);
                    byte[] bs = new byte[8];
                    fis.read(bs);

                    for (int i = 0; i < 8; ++i) {
                        if (bs[i] != b[i]) {
                            // Returning from inside try still runs finally, so the stream is
                            // closed on this path too.
                            return false;
                        }
                    }
                    if (null != fis) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    isPng = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            result = isJpg || isPng;
        }
        if (result) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // A failed bounds decode leaves the width or height at -1, which rejects files that
            // have a valid header but a corrupt body.
            boolean hasDecodeBounds = !options.mCancel && options.outWidth != -1 && options.outHeight != -1;
            result = hasDecodeBounds;
        }

        return result;
    }

    /**
     * A file URI returns its path without any check. A content URI is copied to a new
     * timestamp-named ".jpg" and kept only if isValidImage accepts it, so a PNG copy also keeps
     * the .jpg name. Other schemes, and copy failures, return null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }

        String path = null;
        String scheme = uri.getScheme();
        if ("file".equals(scheme)) {
            path = uri.getPath();
        } else if ("content".equals(scheme)) {


            File file = null;
            // External storage is used only while mounted; otherwise the copy goes to the host's
            // web directory.
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                file = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
            } else {
                file = new File(host.getWebDir());
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            File newFile = new File(file, System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                if (!newFile.exists()) {
                    newFile.createNewFile();
                }

                is = context.getContentResolver().openInputStream(uri);
                fos = new FileOutputStream(newFile);
                byte[] b = new byte[1024];
                int read;
                while ((read = is.read(b)) != -1) {
                    fos.write(b, 0, read);
                }
                // check is valid file
                if (isValidImage(newFile)) {
                    path = newFile.getAbsolutePath();
                } else {
                    newFile.delete();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (null != is) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * Delegates entirely to the host; no state here is read or changed.
     */
    public static void startAppCall(Activity activity, Fragment fragment, CallAppData callData, String openPageUrl, CallWebCallback callback) {
        host.invokeAppAction(activity, fragment, callData, openPageUrl, callback);
    }

    /**
     * Scans every installed package for one fixed package name and returns true on the first
     * match.
     */
    public static boolean isWeChatInstalled(Context context) {
        List<PackageInfo> packageInfo = context.getPackageManager().getInstalledPackages(0);
        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String pn = packageInfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns "" before init has set host; otherwise it returns the host's share title.
     */
    public static String getHostInfo(){
        if(host == null)
            return "";
        return host.getShareTitle();
    }
}
