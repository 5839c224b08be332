/*
 * Builds and drives the share chooser: showShareDialog asks queryShareTargets for activities that
 * handle the send intent, minus excluded packages and plus appended targets. These are split into
 * up to six recently used targets, ordered by share history for the current share type, and the
 * rest, with recommended apps moved first. Two or more targets open a dialog with one grid per
 * group, exactly one is launched at once, and none shows a toast. launchShareTarget turns the
 * chosen activity into a share type for the caller's ShareCallback, which performs the sharing.
 * The singleton keeps the lists and share type of the latest call.
 */
package com.pelrofen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.android.volley.j;
import com.pelrofen.BCRLite.R;
import com.pelrofen.config.AppConfig;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.log.Logger;
import com.pelrofen.share.ShareResultFilter;
import com.pelrofen.utils.db.ShareHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用分享的控制类
 */
public final class SquareShareDialogControl {
    
    public static enum EnumSDKType {
        WECHAT, QQ
    }
    /**
     * Passed to ShareCallback.onShare; TIMELINE, WX_FAVORITE, QQ_COMPUTER and QQ_COLLECTION are
     * picked by the chosen activity's class name.
     */
    public static enum EnumShareType {
        WECHAT, TIMELINE, WX_FAVORITE, QQ, QQ_COMPUTER, QQ_COLLECTION, OTHER
    }
    
    private static SquareShareDialogControl instance;
    
    private SquareShareDialogControl() {
    }
    
    /**
     * Created lazily on first call; every share call goes through this one instance and its
     * fields.
     */
    public static SquareShareDialogControl getInstance() {
        if (instance == null) {
            instance = new SquareShareDialogControl();
        }
        return instance;
    }
    
    /**
     * Rebuilt at the start of each showShareDialog and filled by queryShareTargets; each target
     * ends up in at most one of the two lists.
     */
    private ArrayList<ResolveInfo> recentShareInfos;
    private ArrayList<ResolveInfo> otherShareInfos;
    
    /**
     * Must be set before queryShareTargets runs, since it selects which share_type rows of the
     * history are read.
     */
    int shareType;
    
    public final void share(Context ctx, Intent intent, 
            ShareCallback callback, boolean exclude_computer, int share_type, ArrayList<ResolveInfo> appendInfos) {
        // Ignores its own exclude_computer and share_type, always passing false and 6 along with
        // the default dialog title.
        share(ctx, ctx.getString(R.string.util_a_title_dlg_share_to), intent, 
                callback, false, 6, appendInfos);
    }
    
    public final void share(Context ctx, String title, Intent intent, 
            ShareCallback callback, boolean exclude_computer, int share_type, ArrayList<ResolveInfo> appendInfos) {
        showShareDialog(ctx, title, intent, callback, exclude_computer, share_type, appendInfos, null);
    }
    
    /**
     * Holds the last dialog built, replaced on every call that shows one.
     */
    AlertDialog shareDialog;
    
    public final void showShareDialog(final Context ctx, String title, 
            final Intent intent, final ShareCallback callback, 
            boolean exclude_computer, int share_type, ArrayList<ResolveInfo> appendInfos, List<String> excludePackages) {
        recentShareInfos = new ArrayList<ResolveInfo>();
        otherShareInfos = new ArrayList<ResolveInfo>();
        shareType = share_type;
        
        // When a list is passed, the names are added to the caller's list in place, so the caller
        // sees them afterwards.
        if (AppConfig.getInstance().shouldExcludeTencentApps()) {
            if (excludePackages == null) {
                excludePackages = new ArrayList<String>();
            }
            excludePackages.add("com.tencent.mm");
            excludePackages.add("com.qzone");
            excludePackages.add("com.tencent.mobileqq");
            
            excludePackages.add(ctx.getPackageName());
        } 
        
        // The count includes appended targets and is taken before the history split, so it equals
        // the combined size of the two lists.
        int share_app_cnt = queryShareTargets(ctx, intent, exclude_computer, 
                recentShareInfos, otherShareInfos, appendInfos, null, callback, excludePackages);
        if (share_app_cnt > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title);
            
            //加载布局文件
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View dlgLayout = inflater.inflate(R.layout.util_dlg_share, null);
            
            // The separator is only shown when both groups are present.
            if (otherShareInfos.size() == 0 || recentShareInfos.size() == 0) {
                dlgLayout.findViewById(R.id.sep_recent_other).setVisibility(View.GONE);
            }
            
            // One listener serves both grids.
            ShareItemClickListener shareListener = new ShareItemClickListener(this, intent, null, callback);
            
            GridView gridView = (GridView) dlgLayout.findViewById(R.id.grid_dlgshares_recent);
            if (recentShareInfos.size() > 0) {
                gridView.setAdapter(new ShareTargetAdapter(this, ctx, recentShareInfos));
                gridView.setOnItemClickListener(shareListener);
            } else {
                gridView.setVisibility(View.GONE);
            }
            
            gridView = (GridView) dlgLayout.findViewById(R.id.grid_dlgshares_other);
            if (otherShareInfos.size() > 0) {
                gridView.setAdapter(new ShareTargetAdapter(this, ctx, otherShareInfos));
                gridView.setOnItemClickListener(shareListener);
            } else {
                gridView.setVisibility(View.GONE);
            }
            
            // Applies equal horizontal margins from dialog_margin and no vertical margin.
            builder.setView(dlgLayout, ctx.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0, 
                    ctx.getResources().getDimensionPixelOffset(R.dimen.dialog_margin), 0);
            
            shareDialog = builder.create();
            // Failures from show() are logged instead of thrown, leaving shareDialog built but not
            // shown.
            try {
                shareDialog.show();
            } catch (Exception e) {
                Logger.error("ShareControl", e);
            }
        } else if (share_app_cnt == 1) {
            ResolveInfo ri = null;
            // With a single target in total, it is in exactly one of the two lists.
            if(recentShareInfos.size() == 1) {
                ri = recentShareInfos.get(0); 
            } else {
                ri = otherShareInfos.get(0);
            }
            
            // No request is passed, so the callback path of launchShareTarget decides how the
            // share is made.
            launchShareTarget(ri.activityInfo, intent, null, callback);
        } else {
            LogAgent2.log(300016);
            Logger.error("ShareControl", "no share app");
            
            Toast.makeText(ctx, R.string.util_a_msg_no_third_share_app, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * 启动分享应用
     */
    static void launchShareTarget(ActivityInfo activityInfo, 
            Intent intent, j request, ShareCallback callback) {
        // Starts no activity itself: it only sets an explicit class on the intent or hands the
        // intent to the callback with a share type.
        String pkg = activityInfo.packageName;
        String cls = activityInfo.name;
        LogAgent2.log(110012, pkg + ":" + cls);
        Logger.info("ShareControl", "choose share app = " + pkg + ", " + cls);
        // With a request, a com.tencent.mm target under request.d() leaves the intent untouched;
        // otherwise the class is set only when request.e() is false.
        if (request != null) {
            if (request.d() && "com.tencent.mm".equals(pkg)) {
                if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(cls)) {
                }
            } else if (!request.e()) {
                intent.setClassName(pkg, cls);
            }
        } else {
            // Without a callback nothing happens. For example, choosing com.tencent.mm with class
            // ShareToTimeLineUI, on a callback supporting WECHAT, calls onShare with TIMELINE and
            // leaves the intent without an explicit class.
            if (callback != null) {
                if (callback.isSupported(EnumSDKType.WECHAT) && "com.tencent.mm".equals(pkg)) {
                    if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(cls)) {
                        callback.onShare(intent, EnumShareType.TIMELINE);
                    } else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(cls)) {
                        callback.onShare(intent, EnumShareType.WX_FAVORITE);
                    } else {
                        callback.onShare(intent, EnumShareType.WECHAT);
                    }
                } else if (callback.isSupported(EnumSDKType.QQ) && "com.tencent.mobileqq".equals(pkg)) {
                    if ("com.tencent.mobileqq.activity.qfileJumpActivity".equals(cls)) {
                        callback.onShare(intent, EnumShareType.QQ_COMPUTER);
                    } else if ("cooperation.qqfav.widget.QfavJumpActivity".equals(cls)) {
                        callback.onShare(intent, EnumShareType.QQ_COLLECTION);
                    } else {
                        callback.onShare(intent, EnumShareType.QQ);
                    }
                } else {
                    // A true result from handleShare means the callback took over and onShare is
                    // skipped; otherwise the intent is pinned to the chosen activity and reported
                    // as OTHER.
                    if (!callback.handleShare(pkg, cls)) {
                        intent.setClassName(pkg, cls);
                        callback.onShare(intent, EnumShareType.OTHER);
                    }
                }
            }
        }
    }
    
    /**
     * Walks the recommended array from last to first, moving each first match to the front, so the
     * final order follows the array. With entries A then B and list [x, B, A], B moves first
     * giving [B, x, A], then A gives [A, B, x].
     */
    private static void prioritizeRecommended(Context ctx, List<ResolveInfo> list) {
        String[] pkgs = ctx.getResources().getStringArray(R.array.util_array_share_recommend);
        if (pkgs == null || pkgs.length <= 0
                || list == null || list.size() <= 0) {
            return ;
        }
        String pkg, cls;
        for (int i = pkgs.length - 1; i >= 0; i--) {
        	// Each entry is either "package" or "package,class"; a class restricts the match to
        	// that activity.
        	String[] class_package = pkgs[i].split(",");
            pkg = null;
            if (class_package.length > 0) {
            	pkg = class_package[0];
            }
            cls = null;
            if (class_package.length > 1) {
            	cls =  class_package[1];
            }
            
            if (!TextUtils.isEmpty(pkg)) {
                for (ResolveInfo ri : list) {
                    if (ri.activityInfo.packageName.equals(pkg)) {
                        if (cls != null && !ri.activityInfo.name.equals(cls)) {
                            continue;
                        }
                        // Breaking right after the remove stops the for-each from advancing its
                        // iterator over the changed list.
                        list.remove(ri);
                        list.add(0, ri);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 加载分享的app
     * @return list size;
     */
    private int queryShareTargets(Context ctx, Intent sendIntent, boolean hasComputer, 
            ArrayList<ResolveInfo> recentShareList, 
            ArrayList<ResolveInfo> otherShareList, 
            ArrayList<ResolveInfo> appendInfos, 
            j request, ShareCallback callback, List<String> excludePackages) {
        // Returns 0 when sendIntent is null; otherwise the number of targets after exclusions and
        // appends, counted before the recent/other split.
        int size = 0;
        if (sendIntent != null) {
            List<ResolveInfo> list;
            if (hasComputer) {
                // With hasComputer the choices come from mailto ACTION_SENDTO handlers, and
                // sendIntent itself is not queried.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "123");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "456");
                list = ctx.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
            } else {
                list = ctx.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
                // ShareResultFilter.filter runs on the result when the request reports d(), or,
                // when there is no request, when the callback supports WECHAT.
                if (request != null) {
                    if (request.d()) {
                        ShareResultFilter.filter(list);
                    }
                } else {
                    if (callback != null && callback.isSupported(EnumSDKType.WECHAT)) {
                        ShareResultFilter.filter(list);
                    }
                }
                
            }

            if (list != null) {                
            	
            	
            	// Matches are gathered first and removed afterwards, because removing while
            	// iterating list would throw ConcurrentModificationException. This app's own
            	// package is always dropped, and an entry added to excludes twice is harmless for
            	// removeAll.
            	List<ResolveInfo> excludes = new ArrayList<ResolveInfo>();
            	for (ResolveInfo r : list) {
            		if (r.activityInfo != null) {
            			
            			if (excludePackages != null && excludePackages.contains(r.activityInfo.packageName)) {
            				excludes.add(r);
            			}
            			
            			if (ctx.getPackageName().equals(r.activityInfo.packageName)) {
            				excludes.add(r);
            			}
            		}
            	}
            	
            	list.removeAll(excludes);
            	
            	Cursor histroyShareCursor = null;
                if (appendInfos != null && appendInfos.size() > 0) {
                    // Appended targets go in after exclusion, so excludePackages never removes
                    // them, and they lead the list.
                    list.addAll(0, appendInfos);
                }
                size = list.size();
                // Reads the package and class columns of history rows for the current shareType,
                // newest first.
                histroyShareCursor = ShareHistoryDao.query(ctx, 
                new String[] {"package_name", "class_name"},
                "share_type=?",
                new String[] {"" + shareType},
                "last_share_time DESC");
                if (histroyShareCursor != null) {
                    // Takes rows until six recent targets are found; rows with no matching target
                    // are skipped, and each match leaves list, so a repeated history row cannot
                    // add the same target twice. For example, 8 targets with 10 matching history
                    // rows give 6 recent and 2 other, and the method returns 8.
                    while (histroyShareCursor.moveToNext() && recentShareList.size() < 6) {
                        for (ResolveInfo ri : list) {
                            if (ri.activityInfo != null && ri.activityInfo.packageName.equals(histroyShareCursor.getString(0)) && ri.activityInfo.name.equals(histroyShareCursor.getString(1))) {
                                recentShareList.add(ri);
                                list.remove(ri);
                                break;
                            }
                        }
                    }
                    histroyShareCursor.close();
                }
                otherShareList.addAll(list);
            }
            // Recommended ordering applies only to the remaining group, never to the recent one,
            // and is a no-op when that group is empty.
            prioritizeRecommended(ctx, otherShareList);
        }
        return size;
    }
}
