/*
 * Shows a share chooser as a dialog. onCreate reads the options and shared data from the
 * arguments, merges the configured actions with one action per device activity passed in through
 * setResolveInfos, drops excluded activities, ranks preferred apps and picks what to show first.
 * onCreateDialog then builds an alert dialog or a bottom sheet around a RecyclerView whose
 * ShareAdapter renders shareActions. setResolveInfos must run before onCreate for device
 * activities to appear, and newInstance supplies the arguments and the result listener.
 * onItemClicked swaps the shortened list for the full one in place, and onActivityResult turns the
 * launched activity's result into a callback.
 */
package com.pelrofen.isshare;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.BCRLite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialogFragment extends DialogFragment
{
  // 选中分享的 app
  ShareAction selectedAction;
  // 分享接口
  ISShare.ShareCallback listener;
  // 分享方式列表
  RecyclerView recyclerView;
  // 当前展示的分享列表
  ArrayList<ShareAction> shareActions = null;
  // 所有的分享列表
  ArrayList<ShareAction> allActions = new ArrayList<ShareAction>();
  // 底部弹框初始展示的分享方式数量
  private int visibleCount = 0;
  // 分享参数
  private ISShare.Options options;
  // 分享内容
  SharedData sharedData;
  PackageManager packageManager;
  Handler handler = new AccountLoadTask(this);
  // 保存设备可用的分享方式
  private List<ResolveInfo> resolveInfos = null;

  // 点击事件
  private View.OnClickListener clickListener = new ExportProgressCallback(this);

  /**
   * Must run after recyclerView is found in the inflated layout and after onCreate has set options
   * and shareActions. Style 2 gives a single vertical column, and any other style gives a
   * three-column grid.
   */
  private void setupRecyclerView()
  {
    // 根据分享方式的样式设置不同的展示列表方式
    LinearLayoutManager layoutManager;
    // 垂直列表
    if (options.getStyle() == 2)
    {
      layoutManager = new LinearLayoutManager(getContext());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }
    else
    {
      // 网格
      layoutManager = new GridLayoutManager(getContext(), 3);
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    }
    recyclerView.setLayoutManager(layoutManager);

    // recycleView 显示
    recyclerView.setAdapter(new ShareAdapter(this, options.getStyle(), shareActions, clickListener));
  }

  // 分享回调
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // 页面关闭
    dismiss();

    // 保存分享结果
    if (requestCode == 1001 && listener != null && selectedAction != null)
    {
      // Only results for request code 1001 that have both a listener and a selected action reach
      // here, and the dialog is dismissed first whatever the request.
      int ret;
      // Maps the result code: RESULT_OK to 1, RESULT_CANCELED to -1, and any other code to 0.
      switch (resultCode)
      {
        case Activity.RESULT_OK:
          ret = 1;
          break;
        case Activity.RESULT_CANCELED:
          ret = -1;
          break;
        default:
          ret = 0;
      }

      // 分享结果回调
      String type = "unknown";
      // The type stays "unknown" when the result has no intent or no extras.
      if (data != null && data.getExtras() != null)
      {
        try
        {
          // getString returns null when the key is absent, and the null check below then replaces
          // it with the selected action's app id.
          String value = data.getExtras().getString("extra_app_type");
          type = value;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }

      if (type == null)
      {
        type = selectedAction.getAppId();
      }


      listener.onResult(ret, type, selectedAction.title);
    }

  }

  private static final String BUNDLE_OPT = "bundle_opt";
  private static final String BUNDLE_DATA = "bundle_data";


  /**
   * 初始化分享内容
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // 设置 packageManager从上下文当中拿到 packageManager
    this.packageManager = getActivity().getPackageManager();

    // 获取分享参数
    Bundle bundle = getArguments();
    // Without arguments nothing below runs, so no list is built.
    if (bundle == null)
    {
      return;
    }

    options = (ISShare.Options)bundle.getSerializable(BUNDLE_OPT);
    // 分享内容
    sharedData = (SharedData)bundle.getSerializable(BUNDLE_DATA);

    // shareActions now refers to the list returned by the options, and it is cleared and refilled
    // further down.
    shareActions = options.getShareAction();

    String[] excludes = options.getExcludeActivities();

    // 保存支持的分享列表
    List<ShareAction> sourceActions = new ArrayList<ShareAction>();

    // The configured actions are copied into sourceActions first, so they are kept when
    // shareActions is cleared below and come before device entries in the unsorted order.
    for (ShareAction action : options.getShareAction())
    {
      sourceActions.add(action);
    }

    // resolveInfos is only filled by setResolveInfos, and if it is null or empty only the
    // configured actions are used.
    if (resolveInfos != null && resolveInfos.size() > 0)
    {
      for (ResolveInfo info : resolveInfos)
      {
        String activityName = info.activityInfo.name;
        boolean excluded = false;

        // An activity is skipped only when its class name equals one of the excluded names
        // exactly, and a null exclude array skips nothing.
        if (excludes != null)
        {
          for (String name : excludes)
          {
            if (name.equals(activityName))
            {
              excluded = true;
              break;
            }
          }
        }

        if (excluded)
        {
          continue;
        }

        // Known activity class names map to dedicated wrapper subclasses, some given a title
        // string and a drawable from resources. The others pass null and leave the defaults to the
        // wrapper.
        if ("com.tencent.mobileqq.activity.JumpActivity".equals(info.activityInfo.name))
        {
          // QQ 分享
          sourceActions.add(new ShareActionWrapper.QQShareAction(info, getString(R.string.isshare_share_to_qq), null));
        }
        else if ("cooperation.qqfav.widget.QfavJumpActivity".equals(info.activityInfo.name))
        {
          // QQ 收藏
          sourceActions.add(new ShareActionWrapper.QQCollectionShareAction(info, null, null));
        }
        else if ("com.tencent.mobileqq.activity.qfileJumpActivity".equals(info.activityInfo.name))
        {
          // QQ 电脑存储
          sourceActions.add(new ShareActionWrapper.QQComputerShareAction(info, null, null));
        }
        else if ("com.tencent.mm.ui.tools.ShareImgUI".equals(info.activityInfo.name))
        {
          // 微信
          sourceActions.add(new ShareActionWrapper.WeChatShareAction(info, getString(R.string.isshare_share_to_wechat),
              null, options.isSharedByWxMiniProgram()));
        }
        else if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(info.activityInfo.name))
        {
          // 微信朋友圈
          sourceActions.add(new ShareActionWrapper.WeChatTimeLine(info,
              getString(R.string.isshare_share_to_wechat_timeline),
              getResources().getDrawable(R.drawable.ic_wechat_timeline)));
        }
        else if ("com.tencent.mm.ui.tools.AddFavoriteUI".equals(info.activityInfo.name))
        {
          // 微信收藏
          sourceActions.add(new ShareActionWrapper.WeChatFavorite(info, null, null));
        }
        else if ("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias".equals(
            info.activityInfo.name))
        {
          sourceActions.add(new ShareActionWrapper.FaceBookShareAction(info, null, null));
        }
        else if ("com.twitter.android.composer.ComposerActivity".equals(
            info.activityInfo.name)
            || info.activityInfo.name.contains("com.twitter.android"))
        {
          // 推特
          sourceActions.add(new ShareActionWrapper.TwitterShareAction(info, null, null));
        }
        else if ("com.whatsapp.ContactPicker".equals(info.activityInfo.name))
        {
          // whatsApp
          sourceActions.add(new ShareActionWrapper.DefaultAction(info,
              getString(R.string.isshare_share_to_whatsapp),
              getResources().getDrawable(R.drawable.ic_whatsapp60x60_copy)));
        }
        else if ("com.kakao.talk.activity.SplashConnectActivity".equals(
            info.activityInfo.name)
            || info.activityInfo.name.contains("com.kakao.talk.activity.FileConnectionActivity")
            || info.activityInfo.name.contains("com.kakao.talk.activity.MemoChatConnectActivity"))
        {
          // KakaoTalk
          sourceActions.add(new ShareActionWrapper.KaKaoShareAction(info, null, null));
        }
        else
        {
          // Any activity not matched above becomes a plain DefaultAction with no title or icon
          // override.
          sourceActions.add(new ShareActionWrapper.DefaultAction(info, null, null));
        }
      }
    }

    // Counts how many preferred app ids matched an action, which later decides how many entries
    // are shown before the rest.
    int beingSorted = 0;
    String[] preferred = options.getPreferred();

    if (preferred != null && preferred.length > 0)
    {
      // Orders count down from the array length, one step per match. For preferred [a, x, c] with
      // no action for x, a gets 3 and c gets 2.
      int order = preferred.length;

      // 按偏好顺序排序
      for (String app : preferred)
      {
        // Only the first action with a matching app id gets an order, and later duplicates keep
        // theirs.
        for (ShareAction sourceAction : sourceActions)
      {
          System.out.println("xxx shareAction   " + app + " " + sourceAction.getAppId());

          if (TextUtils.equals(sourceAction.getAppId(),
              app))
          {
            sourceAction.setOrder(order);
            System.out.println("xxx bang " + sourceAction);
            beingSorted++;
            order--;
            break;
          }
        }
      }

      // Sorting uses ShareAction's own comparison, so where ranked actions land depends on how it
      // treats order.
      Collections.sort(sourceActions);
      System.out.println("xxx " + sourceActions);
    }

    // shareActions is the same list the adapter is given later, so it is refilled rather than
    // replaced.
    shareActions.clear();
    allActions.clear();
    // 所有的分享列表
    allActions.addAll(sourceActions);

    // With no preferred match every action is shown and visibleCount stays 0, which makes the
    // bottom sheet open fully expanded.
    if (beingSorted <= 0)
    {
      shareActions.addAll(sourceActions);
    }
    else
    {
      if (beingSorted == 1)
      {
        // A single match is raised to two, so at least two entries are shown or counted for the
        // peek height.
        beingSorted = 2;
      }

      // Dialog style 1 lists everything but uses beingSorted as visibleCount, so the bottom sheet
      // peeks at only the first entries. For example, 4 entries in the grid style give two rows.
      if (options.getDialogStyle() == 1)
      {
        shareActions.addAll(sourceActions);
        visibleCount = beingSorted;
      }
      else
      {
        // Other dialog styles show only the first beingSorted entries, capped at the list size,
        // and append a MoreAction when any entries were left out. For example, 10 actions with 3
        // matches show 3 entries plus the more entry.
        shareActions.addAll(sourceActions.subList(0, Math.min(beingSorted, sourceActions.size())));

        if (allActions.size() > beingSorted)
        {
          shareActions.add(new ShareActionWrapper.MoreAction(this));
        }
      }
    }

    // The loader is started only after both lists are filled, and it is given this fragment.
    new Thread(
        new ShareActionLoader(this))
        .start();

  }

  /**
   * Dialog styles 0 and 4 produce an AlertDialog, and every other style produces a
   * BottomSheetDialog that uses the layout's own title.
   */
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState)
  {

    // 加载 dialog_share.xml
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share, null);

    // recyclerView must be assigned before any of the setupRecyclerView calls below.
    recyclerView = (RecyclerView)rootView.findViewById(R.id.recycler_view);

    // 标题
    TextView title = (TextView)rootView.findViewById(R.id.dlg_title);
    if (options.getDialogStyle() == 0)
    {
      // The layout's title is hidden because the AlertDialog shows the options title instead.
      title.setVisibility(View.GONE);

      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

      setupRecyclerView();

      builder.setView(rootView);
      builder.setTitle(options.getTitle());
      return builder.create();
    }
    else if (options.getDialogStyle() == 4)
    {
      title.setVisibility(View.GONE);
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      setupRecyclerView();
      // Style 4 replaces the title with a view inflated from the layout id given in the options.
      View titleView = LayoutInflater.from(getContext()).inflate(options.getCustomTitleViewResId(), null);
      builder.setView(rootView);
      builder.setCustomTitle(titleView);
      return builder.create();
    }

    recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());

    BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), getTheme());

    setupRecyclerView();

    title.setText(options.getTitle());

    dialog.setContentView(rootView);
    // BottomSheetBehavior.from needs the sheet container, which exists as rootView's parent only
    // after setContentView.
    BottomSheetBehavior behavior = BottomSheetBehavior.from((View)rootView.getParent());

    // visibleCount is nonzero only for dialog style 1 with preferred matches, and otherwise the
    // sheet opens fully expanded.
    if (visibleCount == 0)
    {
      behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
    else
    {
      int titleHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.isshare_title_height);

      if (options.getStyle() == 2)
      {
        int listItemHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.isshare_list_item_height);
        int listItemMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.isshare_list_item_margin);
        // Each list row counts its margin on both sides, so peek = visibleCount × (height + 2 ×
        // margin) + title height.
        listItemHeight = listItemHeight + 2 * listItemMargin;

        behavior.setPeekHeight(visibleCount * listItemHeight + titleHeight);
      }
      else
      {
        int gridItemHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.isshare_grid_item_height);
        // Rows are visibleCount divided by the three grid columns, rounded up. For example, 4
        // entries give 1 full row plus 1 row for the remainder, so 2 rows.
        int rows = visibleCount / 3;

        if (visibleCount % 3 != 0)
        {
          rows = rows + 1;
        }

        behavior.setPeekHeight(rows * gridItemHeight + titleHeight);
      }
    }

    return dialog;
  }

  /**
   * Binds each action to a list row or a grid cell. It holds the fragment's shareActions list
   * itself, so changes to that list show up after a notify call.
   */
  static class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
  {
    // 分享方式
    private List<ShareAction> actions;
    private int style;
    private View.OnClickListener itemClickListener;
    Context context;

    public ShareAdapter(ShareDialogFragment dialogFragment, int style, List<ShareAction> actions, View.OnClickListener clickListener)
    {
      this.context = dialogFragment.getContext();
      itemClickListener = clickListener;
      this.actions = actions;

      this.style = style;
    }

    @Override
    public int getItemCount()
    {
      return actions.size();
    }

    @Override
    @TargetApi(16)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
      ShareViewHolder shareViewHolder = (ShareViewHolder)holder;
      ShareAction action = actions.get(position);
      shareViewHolder.nameView.setText(action.title);

      // A drawable takes precedence over an icon resource id, and with neither the icon view is
      // left unchanged.
      if (action.drawable != null)
      {
        shareViewHolder.iconView.setImageDrawable(action.drawable);
      }
      else if (action.icon != 0)
      {
        shareViewHolder.iconView.setImageResource(action.icon);
      }

      shareViewHolder.itemView.setTag(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View view;

      // Item style 3 uses the grid cell layout and every other value the list row layout,
      // regardless of the layout manager chosen in setupRecyclerView.
      if (style == 3)
      {
        view = LayoutInflater.from(context).inflate(R.layout.grid_item_view, parent, false);
      }
      else
      {
        view = LayoutInflater.from(context).inflate(R.layout.list_item_view, parent, false);
      }

      // The one shared listener receives the clicked view, whose tag holds the adapter position
      // set in onBindViewHolder.
      view.setOnClickListener(itemClickListener);

      return new ShareViewHolder(view);
    }

    class ShareViewHolder extends RecyclerView.ViewHolder
    {
      TextView nameView;
      ImageView iconView;

      public ShareViewHolder(View view)
      {
        super(view);
        nameView = view.findViewById(R.id.list_name_id);
        iconView = view.findViewById(R.id.list_icon_id);
      }
    }
  }

  // 设置支持分享的数据
  public void setResolveInfos(List<ResolveInfo> resolveInfos)
  {
    // Must be called before onCreate, since onCreate reads this list once to build the device
    // entries.
    this.resolveInfos = resolveInfos;
  }

  // 创建页面并设置参数
  public static ShareDialogFragment newInstance(SharedData sharedData, ISShare.Options options, ISShare.ShareCallback listener)
  {
    // Options and shared data travel in the arguments as Serializable values, while the listener
    // is set directly on the field.
    Bundle args = new Bundle();
    args.putSerializable(BUNDLE_OPT, options);
    args.putSerializable(BUNDLE_DATA, sharedData);
    ShareDialogFragment fragment = new ShareDialogFragment();
    fragment.listener = listener;
    fragment.setArguments(args);
    return fragment;
  }

  public boolean onItemClicked(ShareAction action)
  {
    // Shows the full list in place of the shortened one by refilling the adapter's own list
    // instance, then always returns true.
    shareActions.clear();
    shareActions.addAll(allActions);
    recyclerView.getAdapter().notifyDataSetChanged();
    return true;
  }
}
