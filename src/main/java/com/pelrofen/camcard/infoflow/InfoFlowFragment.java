/*
 * Shows one info-flow entry for a user id on the short card. onCreate takes the uid from saved
 * state or the arguments and gets the shared image and view-holder loaders bound to this
 * fragment's handler. onCreateView builds a holder around the inflated content layout, hides the
 * root and starts a LoadEntryRunnable on a new thread. showEntry then fills the holder with one of
 * three layouts picked by the entity's view type, or hides the root. setUid restarts loading when
 * the uid changes, and onDestroy drops queued handler work and clears the loader.
 */
package com.pelrofen.camcard.infoflow;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.chat.image.ChatHelper;
import com.pelrofen.camcard.chat.image.LocalImageLoader;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.camcard.infoflow.view.DetailTextView;
import com.pelrofen.camcard.infoflow.view.InfoFlowListImageView;
import com.pelrofen.tianshu.infoflow.InfoFlowList;

/**
 * Info flow fragment shown on the short card.
 */
public class InfoFlowFragment extends Fragment {

    String userId;
    String currentUid;

    LinearLayout infoFlowLayout;

    InfoFlowViewHolderLoader dataManager;

    InfoFlowContentHolder holder;
    /**
     * Created on the thread that constructs the fragment. Both loaders, and the
     * removeCallbacksAndMessages calls in setUid and onDestroy, use this same handler.
     */
    Handler handler = new Handler();
    private LocalImageLoader imageLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUid = ChatHelper.getUserId();

        // Saved state wins over the arguments, so a uid set later through setUid survives
        // recreation, because onSaveInstanceState writes the current userId under the same key.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("ARGS_UID");
        } else {
            // On first creation the arguments must be present, since getString is called on them
            // without a null check.
            Bundle bundle = getArguments();
            userId = bundle.getString("ARGS_UID");
            bundle.getInt("TYPE_FROM");
        }

        imageLoader = LocalImageLoader.getInstance(handler);
        dataManager = InfoFlowViewHolderLoader.getInstance(handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shortcard_infoflow, container, false);

        infoFlowLayout = (LinearLayout) rootView.findViewById(R.id.rl_shortcard_infoflow);
        rootView.setOnClickListener(new NotificationBinder(this));
        // The holder is built around a new empty View. Its view and contentLayout fields are then
        // pointed at the inflated layouts, which are what showEntry fills.
        holder = new InfoFlowContentHolder(new View(getActivity()));
        holder.view = infoFlowLayout;
        holder.contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        // hidden until an entry is shown
        rootView.setVisibility(View.GONE);

        // load the entry on a worker thread
        new Thread(new LoadEntryRunnable(this)).start();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every callback still queued on the handler, so no entry posted for this fragment
        // runs after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (dataManager != null)
            dataManager.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("ARGS_UID", userId);
    }

    void showEntry(InfoFlowList.InfoFlowEntity entity) {

        // Entries can arrive after the fragment has left its activity or lost its view. In that
        // case getView and the activity context are not used.
        if (isDetached() || getActivity() == null || getActivity().isFinishing() || getView() == null) {
            return;
        }

        // The application context is used for inflating, so the activity context is not kept by
        // the new views.
        Context context = getActivity().getApplicationContext();
        // null entity hides the view
        if (entity != null) {
            getView().setVisibility(View.VISIBLE);
        } else {
            getView().setVisibility(View.GONE);
            return;
        }
        // clear the previous content
        holder.contentLayout.removeAllViewsInLayout();

        // View.inflate with a non-null root attaches the layout to contentLayout and returns that
        // root. The findViewById calls below therefore search the whole content layout.
        View contextRoot = null;
        int viewType = entity.getViewType();
        // Type 1 is text only, 2 has photos, 3 and 5 share the web-link layout, and any other
        // value hides the root and adds nothing.
        switch (viewType) {
        case 1:
            contextRoot = View.inflate(context, R.layout.infoflow_only_text_content, holder.contentLayout);
            break;
        case 2: {
            contextRoot = View.inflate(context, R.layout.infoflow_have_photo_content, holder.contentLayout);

            holder.photosView = (InfoFlowListImageView) contextRoot.findViewById(R.id.photos);
            holder.photosView.setClickEnabled(false);
            holder.photosView.bindEntity(entity, 200);
            break;
        }
        case 3:
        case 5:
            contextRoot = View.inflate(context, R.layout.infoflow_have_weblink_content, holder.contentLayout);
            holder.weblinkImage = (ImageView) contextRoot.findViewById(R.id.iv_weblink);

            String weblinkImageUrl = entity.getWeblinkImageUrl();
            // The entity supplies a path that is appended to Const.imThumbDir, where the thumbnail loader keeps it.
            imageLoader.load(Const.imThumbDir + weblinkImageUrl, 1,
                    holder.weblinkImage, false, new WeblinkImageListener(this));

            holder.weblinkText = (TextView) contextRoot.findViewById(R.id.tv_weblink);
            holder.weblinkText.setText(entity.getWeblinkContent());
            break;
        default:
            getView().setVisibility(View.GONE);
            return;
        }

        // Every one of the three layouts must contain a DetailTextView with id tv_content, because
        // this lookup runs for all of them.
        holder.detailText = (DetailTextView) contextRoot.findViewById(R.id.tv_content);
        String title = entity.getTypeDesc();
        // When the entity gives no type description, the title falls back to a name derived from
        // its content type.
        if (TextUtils.isEmpty(title)) {
            title = InfoFlowUtil.getInfoTypeName(getContext(), entity.getContentType());
        }

        holder.detailText.setDetail(title, entity.getContent());
    }

    /**
     * Sets the uid and reloads the entry when it changed.
     * 
     * @param uid
     */
    public void setUid(String uid) {
        // TextUtils.equals treats two nulls as equal, so setting the same uid, or null twice, does
        // not reload.
        if (TextUtils.equals(uid, userId)) {
            return;
        }
        userId = uid;
        // Drops callbacks queued for the previous uid before loading starts for the new one.
        handler.removeCallbacksAndMessages(null);
        // reload
        new Thread(new LoadEntryRunnable(this)).start();
    }

    class InfoFlowContentHolder extends InfoFlowViewHolderLoader.ViewHolder {

        LinearLayout contentLayout;

        InfoFlowListImageView photosView;

        DetailTextView detailText;

        ImageView weblinkImage;
        TextView weblinkText;

        public InfoFlowContentHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Carries one entity to showEntry when run. A null entity makes showEntry hide the root.
     */
    class EntryRunnable implements Runnable {

        InfoFlowList.InfoFlowEntity entity = null;

        public EntryRunnable(InfoFlowList.InfoFlowEntity entity) {
            this.entity = entity;
        }

        @Override
        public void run() {
            showEntry(entity);
        }

    }
}
