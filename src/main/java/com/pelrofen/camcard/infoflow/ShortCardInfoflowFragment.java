/*
 * Shows a compact preview card for one info-flow entry that belongs to the current uid. Loading
 * starts when the view is created and again whenever setUid receives a different uid, each time on
 * a new background thread running ShortCardLoadTask. showEntity renders a delivered entity into
 * the content area of contentHolder, choosing a layout by view type. The fragment, the image
 * loader and the data manager share one Handler, so onDestroy can drop all pending posts together
 * before releasing the manager.
 */
package com.pelrofen.camcard.infoflow;

import com.pelrofen.camcard.chat.data.ChatCallbackHolder;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.infoflow.util.InfoFlowDataManager;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.view.DetailTextView;
import com.pelrofen.camcard.infoflow.view.InfoFlowListImageView;
import com.pelrofen.tianshu.infoflow.InfoFlowList$InfoFlowEntity;

public class ShortCardInfoflowFragment extends Fragment {

    private LinearLayout rootLayout;
    String uid;//uid
    String sessionKey;
    /**
     * Only rootLayout and contentLayout are set when the view is created; the photo, web-link and
     * text fields are filled again for each rendered entity.
     */
    private ShortCardViewHolder contentHolder;
    /**
     * Bound to the looper of the thread that constructs the fragment, and shared with imageLoader
     * and infoFlowManager.
     */
    Handler handler = new Handler();
    private InfoFlowDataManager infoFlowManager;

    public static ShortCardInfoflowFragment newInstance(String uid, int typeFrom) {
        ShortCardInfoflowFragment fragment = new ShortCardInfoflowFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_UID",uid);
        bundle.putInt("TYPE_FROM",100);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session id is read fresh from the global callback holder on every creation and is
        // not saved.
        sessionKey = ChatCallbackHolder.getInstance().getCallbacks().getSessionId();
        // Saved state takes priority over arguments, because onSaveInstanceState writes the
        // current uid, which setUid may have changed since creation.
        if (savedInstanceState != null) {
            uid=savedInstanceState.getString("ARGS_UID");
        }else {
            Bundle bundle=getArguments();
            uid=bundle.getString("ARGS_UID");
            int typeFrom=bundle.getInt("TYPE_FROM");
        }
        imageLoader = ChatHelper.create(handler);
        infoFlowManager=InfoFlowDataManager.create(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.shortcard_infoflow, container, false);
        rootLayout= (LinearLayout) view.findViewById(R.id.rl_shortcard_infoflow);
        view.setOnClickListener(new ShortCardClickListener(this));
        contentHolder=new ShortCardViewHolder(this,new View(getActivity()));
        contentHolder.rootLayout=rootLayout;
        contentHolder.contentLayout=(LinearLayout)view.findViewById(R.id.ll_content);
        // The card stays hidden until showEntity receives an entity with a known view type.
        view.setVisibility(View.GONE);
        loadData();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ARGS_UID",uid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending posts are cleared before release so queued work cannot reach a destroyed
        // fragment.
        this.handler.removeCallbacksAndMessages(null);
        if (infoFlowManager != null) {
            infoFlowManager.release();
        }
    }
    private ChatHelper imageLoader = null;

    private void loadData() {
        // Each call starts a separate thread, so a uid change while a load is running leaves two
        // loads in flight.
        new Thread(new ShortCardLoadTask(this)).start();
    }

    final void showEntity(InfoFlowList$InfoFlowEntity infoFlowEntity) {
        // Rendering is skipped if the fragment is detached, the activity is gone or finishing, or
        // no view exists, because every later step touches getView().
        if (!isDetached() && getActivity() != null && !getActivity().isFinishing() && getView() != null) {
            Context context = getActivity().getApplicationContext();
            if (infoFlowEntity != null) {
                getView().setVisibility(View.VISIBLE);
                // Old content is removed first. Inflating with contentLayout as root attaches the
                // new layout and returns contentLayout itself, so fCV.findViewById searches the
                // freshly added children.
                contentHolder.contentLayout.removeAllViewsInLayout();
                View fCV = null;
                switch (infoFlowEntity.getViewType()) {
                    // View types map as follows: 1 is text only, 2 is a photo grid, 3 and 5 are a
                    // web link with a thumbnail, and any other value hides the card and returns
                    // before the shared text step.
                    case 1:
                        fCV = View.inflate(context, R.layout.infoflow_only_text_content,
                                contentHolder.contentLayout);
                        break;
                    case 2:
                        fCV = View.inflate(context, R.layout.infoflow_have_photo_content,
                                contentHolder.contentLayout);
                        contentHolder.photosView = (InfoFlowListImageView) fCV.findViewById(R.id.photos);
                        contentHolder.photosView.setInteractive(false);
                        contentHolder.photosView.bindEntity(infoFlowEntity, 200);
                        break;
                    case 3:
                    case 5:
                        fCV = View.inflate(context, R.layout.infoflow_have_weblink_content,
                                contentHolder.contentLayout);
                        contentHolder.weblinkImage = (ImageView) fCV.findViewById(R.id.iv_weblink);
                        // The thumbnail URL is the constant prefix followed by the entity's image
                        // path, and the load outcome goes to ImageLoadCallback.
                        imageLoader.loadImage(Const.IMAGE_URL_PREFIX
                                        + infoFlowEntity.getWeblinkImageUrl(),
                                1, contentHolder.weblinkImage,
                                false, new ImageLoadCallback(this));
                        contentHolder.weblinkText = (TextView) fCV.findViewById(R.id.tv_weblink);
                        contentHolder.weblinkText.setText(infoFlowEntity
                                .getWeblinkContent());
                        break;
                    default:
                        getView().setVisibility(View.GONE);
                        return;
                }
                // Every inflated layout must contain tv_content, because this lookup runs for all
                // three handled types.
                contentHolder.contentText = (DetailTextView) fCV
                        .findViewById(R.id.tv_content);
                String typeDesc = infoFlowEntity.getTypeDesc();
                // The type description supplied with the entity is preferred; when it is null or
                // empty, a name is derived from the content type.
                if (TextUtils.isEmpty(typeDesc)) {
                    typeDesc = InfoFlowUtil.getInfoTypeName(getContext(), infoFlowEntity.getContentType());
                }
                contentHolder.contentText.setContent(typeDesc, infoFlowEntity.getContent());
            } else {
                getView().setVisibility(View.GONE);
            }
        }
    }

    public final void setUid(String uid) {
        // TextUtils.equals treats two nulls as equal, so passing the same uid, including null
        // after null, does nothing. Otherwise pending handler posts are dropped and a new load
        // starts.
        if (!TextUtils.equals(uid,this.uid))
        {
            this.uid = uid;
            handler.removeCallbacksAndMessages(null);
            loadData();
        }
    }
}
