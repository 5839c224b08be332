/*
 * Wraps a group service's HTTP endpoints on top of BaseApi. Each public call builds a relative
 * path with query parameters and creates a handler that parses the reply into a one-element array
 * or a list it was given. It passes both to request or requestWithAuth with the same two numeric
 * arguments, then returns whatever the handler filled. The base address comes from getApiUrl,
 * which falls back to a built-in address picked by env when none was passed in. Calls that put the
 * token in the query get it from getToken, which throws BaseException(-102) while token is null.
 */
package com.pelrofen.tianshu.imhttp;

import app.util.AppUtils;

import com.pelrofen.tianshu.base.BaseApi;
import com.pelrofen.tianshu.base.BaseException;
import com.pelrofen.tianshu.imhttp.group.ExtendStoken;
import com.pelrofen.tianshu.imhttp.group.MemberHeaderInfo;
import com.pelrofen.tianshu.imhttp.group.RecommendedGroup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class GroupApi extends BaseApi {
    /**
     * Collects the stoken fetched before each upload and the one returned with the upload result;
     * a concurrent queue so several uploads may add to it at once.
     */
    ConcurrentLinkedQueue<Stoken> pendingStokens = new ConcurrentLinkedQueue<Stoken>();
    public interface ResultCallback {
        void onResult(int err);
    }
    public String baseUrl;
    private int env = 0;
    public String token;
    /**
     * Run from onStatus when state 105 arrives; while it is null that state is ignored.
     */
    Runnable completionRunnable;

    public void setCompletionRunnable(Runnable completionRunnable) {
        this.completionRunnable = completionRunnable;
    }

    @Override
    public void onStatus(int state) {
        // Only state 105 is handled; any other state does nothing here.
        switch (state) {
            case 105: {
                if (this.completionRunnable != null)
                    this.completionRunnable.run();
                break;
            }
        }
    }
    public GroupApi(String baseUrl, String token) {
        this.baseUrl = baseUrl;
        this.token = token;
    }

    /**
     * Hook that returns the URL unchanged; a subclass can override it to rewrite a URL using the
     * given stoken.
     */
    public String transformUrl(String url, Stoken st) {
        return url;
    }

    /**
     * Returns data as is, ignoring len and st; an overriding subclass receives the byte count and
     * stoken to rewrite the data.
     */
    public byte[] transformData(byte[] data, int len, Stoken st) {
        return data;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    @Override
    public String getApiUrl(int code) {
        // The code argument is not used. Once baseUrl is non-empty it is kept, so a setEnv call
        // after the first resolution does not change the address. env 0 and 2 share one default, 1
        // and 3 each have their own, and any other env leaves baseUrl null, which is then
        // returned.
        if (baseUrl == null || baseUrl.equals("")) {
            switch (env) {
                case 0:
                case 2:
                    baseUrl = "https://imrest1.service.example/ccpsn/ccim";
                    break;
                case 1:
                    baseUrl = "http://imrest1-sandbox.service.example/ccpsn/ccim";
                    break;
                case 3:
                    baseUrl = "http://imrest1-alpha.service.example/ccpsn/ccim";
                    break;
                default:
                    baseUrl = null;
                    break;
            }
        }
        return baseUrl;
    }

    @Override
    public String getToken() throws BaseException {
        if (token == null) {
            throw new BaseException(-102);
        }
        return token;
    }

    /**
     * Runs two requests in order: get_stoken fills out_stoken, then upload_file uses that stoken's
     * stoken value while UploadHandler receives the path, stoken and callback and fills iresult.
     * Returns null when the second handler leaves iresult empty.
     */
    public UploadResult uploadFile(String path, ResultCallback cb) throws BaseException {
        // get stoken
        String url = "/get_stoken?token=" + getToken();
        Stoken[] out_stoken = new Stoken[1];
        StokenHandler stkh = new StokenHandler(this, out_stoken);
        request(url, stkh, 100, 6000);
        if (out_stoken[0] != null) pendingStokens.add(out_stoken[0]);
        // upload file
        url = "/upload_file?stoken=" + out_stoken[0].stoken;
        UploadResult[] iresult = new UploadResult[1];
        UploadHandler uh = new UploadHandler(this, path, out_stoken[0], cb, iresult);
        request(url, uh, 100, 6000);
        if (iresult[0] != null) {
            pendingStokens.add(iresult[0].getStoken());
        }
        return iresult[0];
    }

    /**
     * 从服务器下载文件
     * @param filedir 存放到文件夹
     * @param filename 文件名
     * @param w 宽，大于0时才传给服务器
     * @param h 高，跟上面一样
     */
    public void downloadFile(String filedir, String filename, int type, int w, int h) throws BaseException {
        String encodedName = filename;
        // If UTF-8 encoding fails, the raw filename goes into the query.
        try {
            encodedName = URLEncoder.encode(filename, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // w and h are appended only when positive, e.g. type 1, w 200 and h 0 give
        // ...&type=1&file_name=<encoded>&w=200 with no h parameter.
        String url = "/download_file?token=" + getToken() + "&type=" + type + "&file_name=" + encodedName +
                (w > 0 ? AppUtils.concatStringInt("&w=", w) : "") +
                (h > 0 ? AppUtils.concatStringInt("&h=", h) : "");
        // The local path uses the unencoded filename.
        String filepath = AppUtils.concatTwo(filedir, filename);
        FileDownloadHandler fdh = new FileDownloadHandler(this, filepath);
        request(url, fdh, 100, 6000);
    }

    /**
     * 根据gid和uid 从服务器获取成员头像
     * @param gid 群id
     * @param uid 用户id
     * @param uid_type 请求中uid的参数名
     * @param filepath 文件路径
     */

    public void downloadMemberHeadPic(String gid, String uid, String uid_type, String filepath) throws BaseException {
        // The uid is sent under the parameter name held in uid_type, e.g. uid_type "uid" gives
        // /get_member_hpic?token=T&gid=G&uid=U.
        String url = AppUtils.buildStringThreeParts(AppUtils.newBuilderOf("/get_member_hpic?token=").append(getToken()).append("&gid=").append(gid).append("&"),uid_type,"=",uid);
        DirectFileDownloadHandler dfdh = new DirectFileDownloadHandler(this, filepath);
        request(url, dfdh, 100, 6000);
    }

    /**
     * 同步获取最多count个member的头像信息
     */
    public ArrayList<MemberHeaderInfo> getMemberHeaderInfos(String gid, int count) throws BaseException {
        // No token goes into this query; the handler fills arr, so the returned list is empty when
        // the reply yields no entries.
        String url = "/get_member_hpic2?gid=" + gid + "&count=" + count;
        ArrayList<MemberHeaderInfo> arr = new ArrayList<>();
        MemberHeaderListHandler mhlh = new MemberHeaderListHandler(this,arr);
        requestWithAuth(url, mhlh, 100, 6000,false);
        return arr;
    }

    public ExtendStoken getGroupByGid(String gid) throws BaseException {
        return requestGroupInfo(null,gid);
    }

    public ExtendStoken getGroupByGlink(String glink) throws BaseException {
        return requestGroupInfo(glink, null);
    }

    /**
     * getGroupByGid and getGroupByGlink each pass null for the other argument, so only one
     * parameter follows the '?'. Each value is URL-encoded, e.g. gid "a b" gives
     * /get_group_info_by_glink?gid=a+b; if encoding fails the raw value is used.
     */
    private ExtendStoken requestGroupInfo(String glink,String gid) throws BaseException {
        String glinkParam = "";
        if (glink != null) {
            try {
                glink = URLEncoder.encode(glink, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            glinkParam = AppUtils.newBuilderOf("glink=").append(glink).toString();
        }
        String gidParam = "";
        if (gid != null) {
            try {
                gid = URLEncoder.encode(gid, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            gidParam = AppUtils.newBuilderOf("gid=").append(gid).toString();
        }
        String url = AppUtils.newBuilderOf("/get_group_info_by_glink?")
                .append(glinkParam)
                .append(gidParam).toString();
        ExtendStoken[] stoken = new ExtendStoken[1];
        ExtendStokenHandler esth = new ExtendStokenHandler(this, stoken);
        requestWithAuth(url, esth, 100, 6000,false);
        return stoken[0];
    }

    public ArrayList<RecommendedGroup> getHotGroups(String industry_id, String region_id, int my_page_index,int my_page_size) throws BaseException {
        // A missing token is caught rather than thrown, so the call goes out without it and
        // have_token, passed on to requestWithAuth, is false. Example: page 2, size 20, no token,
        // industry "5", null region give /get_hot_group?page=2&count=20&industry=5.
        String token = null;
        try {
            token = getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean have_token = (token != null && !token.equals(""));
        StringBuilder url = new StringBuilder("/get_hot_group?").append("page=").append(my_page_index)
                .append("&count=").append(my_page_size)
                .append(have_token? AppUtils.concatTwo("&token=", token): "")
                .append(industry_id != null? AppUtils.concatTwo("&industry=", industry_id) : "")
                .append(region_id != null? AppUtils.concatTwo("&region=", region_id):"");
        ArrayList<RecommendedGroup> arr = new ArrayList<RecommendedGroup>();
        RecommendedGroupListHandler rglh = new RecommendedGroupListHandler(this, arr);
        requestWithAuth(url.toString(), rglh, 100, 6000,have_token);
        return arr;
    }
}
