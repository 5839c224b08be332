/*
 * Shows recommended cards in a vertical list, each row with its own save button, plus a save-all
 * button and an ignore link. Loading starts on a background thread once the host activity exists.
 * Save-all first shows a login-only PreOperationDialogFragment. The saving itself is started by
 * onBundle, which the nested Activity forwards, and runs on worker threads. saveRecommendCard
 * turns one recommendation into a local card, downloading its images as needed. The nested
 * Activity hosts the fragment in a dimmed, dialog-sized window computed by adjustDialogWindow.
 */
package com.pelrofen.camcard.connections;

import com.pelrofen.util.DownloadUrlUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.callback.BundleListener;
import ui.progress.ProgressDialog2;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.PathConstants;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.capture.PreOperationDialogFragment;
import com.pelrofen.camcard.chat.Const;
import com.pelrofen.camcard.infoflow.cache.ImageLoader2;
import com.pelrofen.camera.DownloadUtil;
import com.pelrofen.jcard.JCardInfo;
import com.pelrofen.jcard.SharedCardInfo;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.IdGenerator;
import com.pelrofen.tianshu.TianShuAPI;
import com.pelrofen.tsapp.sync.CardSyncHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SysContactsRecommendFragment extends Fragment implements View.OnClickListener {

    /**
     * Backing data for RecommendAdapter; adapter positions index straight into this list.
     */
    List<RecommendItem> recommendList = new ArrayList<RecommendItem>();

    private ImageLoader2 imageLoader;
    RecommendAdapter adapter;
    RecyclerView recyclerView;
    Button saveAllButton;

    ProgressDialog2 helper;

    /**
     * Set when a save-all starts. While it is true, further taps on the save-all button are
     * ignored.
     */
    boolean saving = false;

    /**
     * Receives progress messages such as 101, which onBundle sends when save-all starts. Pending
     * messages are dropped in onDestroy.
     */
    Handler handler = new SaveContactsHandler(this);

    /**
     * One listener shared by every row's save button. Each button carries its row position as its
     * tag.
     */
    View.OnClickListener itemClickListener = new PreOperationClickListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Recommendations are loaded on a separate thread, started only after the host activity
        // has been created.
        new Thread(new LoadRecommendRunnable(this)).start();
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();

        if (vid == R.id.btn_save_all_card) {
            // Prevents a second save-all from starting while one is running.
            if (saving) {
                return;
            }
            // Configured for login only: action id -1, and the user's own card is not loaded.
            PreOperationDialogFragment loginDlg = new PreOperationDialogFragment();
            loginDlg.setFromType(9);
            Bundle args = new Bundle();
            args.putInt("EXTRA_ACTION_ID", -1);
            args.putBoolean("EXTRA_ACTION_ONLY_LOGIN",
                    true);
            loginDlg.setArguments(args);
            loginDlg.setAutoLoadMyCard(false);
            loginDlg.setOnlyNeedLogin(true);
            loginDlg.show(getFragmentManager(),
                    "SysContactsRecommendFragment_PreOperationDialogFragment");

            LogAgent2.action(101173);

        } else if (vid == R.id.tv_ignore) {
            LogAgent2.action(101174);
            // Ignoring closes the whole host activity, not just this fragment.
            getActivity().finish();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The image loader gets a Handler bound to the thread calling onCreate.
        imageLoader = ImageLoader2.getInstance(new Handler());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sys_contacts_recommend,
                container, false);
        recyclerView = (RecyclerView) view
                .findViewById(R.id.rv_recommend_syscontacts);

        // Tells RecyclerView that its own size does not change with adapter contents, so it can
        // skip a full relayout on item changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new RecommendAdapter();
        recyclerView.setAdapter(adapter);

        saveAllButton = (Button) view.findViewById(R.id.btn_save_all_card);
        saveAllButton.setOnClickListener(this);
        view.findViewById(R.id.tv_ignore).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending message and callback, so none of them run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A cardPhoto starting with "http" is treated as remote and resolved to a download URL;
     * anything else is used as a local path. position is passed to RecommendImageCallback so the
     * loaded image can be tied to its row.
     */
    private void loadImage(Context context, String cardPhoto, ImageView imageView,
            int position, int photoOri) {

        String cardPhotoUrl;
        String path = null;
        if (cardPhoto.startsWith("http")) {
            cardPhotoUrl = DownloadUrlUtil.getDownloadUrl(context, cardPhoto);
        } else {
            path = cardPhoto;
            cardPhotoUrl = null;
        }

        // Only the remote case can stop here, when logAndCheckEmpty flags the resolved URL.
        if (path == null && AppUtils.logAndCheckEmpty("XXXXXX cardPhotoUrl: ", cardPhotoUrl, "SysContactsRecommendFragment",
                cardPhotoUrl)) {
            return;
        }
        imageLoader.load(cardPhotoUrl, path, null //
                , imageView, false, //
                new RecommendImageCallback(this, position), //
                photoOri);
    }

    /**
     * Converts one recommendation into a local card and returns the value from
     * CardSyncHelper.saveCard. Images not already on disk are downloaded first, so this does
     * network work and must not run on the main thread.
     */
    long saveRecommendCard(RecommendItem recommend) {
        Context context = getActivity().getApplicationContext();
        JCardInfo jCardInfo = CardSyncHelper
                .fromSharedCard(recommend.cardInfo);

        String cardFile = jCardInfo.getCardPhoto();
        // A front photo that already exists as a file is kept as it is, and an empty one stays
        // empty.
        if (!TextUtils.isEmpty(cardFile)
                && !AppUtils.fileExists(cardFile)) {
            if (cardFile.startsWith("file://")) {
                cardFile = cardFile.replace("file://", "");
            } else {
                String cardPhotoUrl = DownloadUrlUtil.getDownloadUrl(context,
                        jCardInfo.getCardPhoto());

                // Each download gets a fresh file name in Const.imOriginalDir, so saves never
                // overwrite each other's images.
                String localFilePath = Const.imOriginalDir
                        + IdGenerator.newId();
                // The download result is only logged. cardFile points at the target path whether
                // or not the download succeeded.
                AppUtils.logBoolean("XXXXXX downloadOperatioImage cardphoto success: ",
                        DownloadUtil.saveUrlToFile(cardPhotoUrl, localFilePath), "SysContactsRecommendFragment");
                cardFile = localFilePath;
            }
        }
        // cardphoto holds the path at index 0 and the rotation angle at index 1. An existing array
        // keeps its angle, and a new one takes the angle from getCardPhotoAngle.
        if (jCardInfo.cardphoto != null) {
            jCardInfo.cardphoto[0] = cardFile;
        } else {
            jCardInfo.cardphoto = new String[] { cardFile, "" + jCardInfo.getCardPhotoAngle() };
        }

        if (!TextUtils.isEmpty(jCardInfo.getCardBackPhoto())) {
            String cardBackFile = jCardInfo.getCardBackPhoto();
            if (!TextUtils.isEmpty(cardBackFile)
                    && !AppUtils.fileExists(cardBackFile)) {
                String cardPhotoUrl = DownloadUrlUtil.getDownloadUrl(context,
                        jCardInfo.getCardBackPhoto());

                String localFilePath = Const.imOriginalDir
                        + IdGenerator.newId();
                DownloadUtil.saveUrlToFile(cardPhotoUrl, localFilePath);
                cardBackFile = localFilePath;
            }

            if (jCardInfo.backphoto != null) {
                jCardInfo.backphoto[0] = cardBackFile;
            } else {
                jCardInfo.backphoto = new String[] { cardBackFile, "" + jCardInfo.getCardBackPhotoAngle() };
            }
        }

        // The avatar is saved under thumbnailDir using the file name from its original reference,
        // and that path is recorded as the card's photo. An empty download URL skips this step.
        String photo = DownloadUrlUtil.getDownloadUrl(context, jCardInfo.getAvatar());
        if (!TextUtils.isEmpty(photo)) {
            String name = TianShuAPI.getFileName(jCardInfo.getAvatar());
            final String thumbnailPath = PathConstants.thumbnailDir + name;
            DownloadUtil.saveUrlToFile(photo, thumbnailPath);
            jCardInfo.photo = thumbnailPath;
        }

        // A fresh card id is assigned so the saved copy does not reuse the recommended card's id.
        jCardInfo.cid = IdGenerator.newId();
        return CardSyncHelper.saveCard(context, -1, jCardInfo, 0);
    }

    /**
     * A non-negative EXTRA_ACTION_ID starts SaveCardRunnable with that id. A missing or negative
     * id starts save-all instead: the saving flag is set, message 101 goes to the handler, and
     * SysContactsRecommendRunnable runs on a new thread. The type argument is not used.
     */
    public void onBundle(int type, Bundle extras) {
        int actionId = extras.getInt("EXTRA_ACTION_ID",
                -1);
        if (actionId > -1) {
            new Thread(new SaveCardRunnable(this, actionId)).start();
        } else {
            saving = true;
            handler.sendEmptyMessage(101);
            new Thread(new SysContactsRecommendRunnable(this)).start();
        }
    }

    /**
     * Host activity for the fragment. It forwards onBundle calls, marks itself as the
     * application's current activity while resumed, slides out to the bottom on finish, and
     * ignores the back key.
     */
    public static class Activity extends FragmentActivity implements BundleListener {

        SysContactsRecommendFragment fragment;

        @Override
        public void onBundle(int type, Bundle extras) {
            if (fragment != null) {
                fragment.onBundle(type, extras);
            }
        }

        @Override
        public void finish() {
            super.finish();
            overridePendingTransition(0, R.anim.slide_out_to_bottom);
        }

        /**
         * Reads the platform's navigation_bar_height dimension by reflection on the internal
         * resource class. On any failure it prints the exception and returns 0, so callers then
         * use the full display height.
         */
        private int getNavigationBarHeight() {
            int navigationBarHeight = 0;
            try {
                Class c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("navigation_bar_height");
                int heightResId = Integer.parseInt(field.get(obj).toString());
                navigationBarHeight = getResources().getDimensionPixelSize(heightResId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return navigationBarHeight;
        }
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            // The window is resized again only if adjustDialogWindow has already run, so a
            // rotation recomputes the size for the new orientation.
            if (windowSizeSet) {
                adjustDialogWindow(getWindow());
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.new5d_layout);

            fragment = new SysContactsRecommendFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The fragment field is assigned before this commit, so onBundle can forward to it
            // even before the transaction has run.
            transaction.replace(R.id.content, fragment, "SysContactsRecommendFragment_sysContactsRecommendFragment");
            transaction.commit();

            LogAgent2.action(101170);
        }

        /**
         * Clears the application's current-activity reference while paused; onResume sets it back
         * to this activity.
         */
        @Override
        protected void onPause() {
            super.onPause();
            ((BcrApplication)getApplication()).mCurrentActivity = null;
        }

        @Override
        protected void onResume() {
            super.onResume();
            ((BcrApplication)getApplication()).mCurrentActivity = this;
        }

        /**
         * Set by the first adjustDialogWindow call. From then on, configuration changes resize the
         * window again.
         */
        boolean windowSizeSet = false;

        /**
         * Landscape: the width is half the display width and the height is the display height
         * minus the navigation bar; for example, 1920 x 1080 with a 120 px bar gives 960 x 960.
         * Portrait: h is the display height minus the bar, the width is h/2 and the height is
         * width * 1.2; for example, 1920 - 120 = 1800 gives 900 x 1080.
         */
        public void adjustDialogWindow(Window ddw) {
            windowSizeSet = true;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int width = ddw.getWindowManager().getDefaultDisplay().getWidth()/2;
                WindowManager.LayoutParams attr = ddw.getAttributes();
                attr.width = width;
                attr.alpha = 1.0f; // 设置本身透明度
                attr.dimAmount = 0.5f; // 设置黑暗度
                int sdkInt = Build.VERSION.SDK_INT;
                attr.height = ddw.getWindowManager().getDefaultDisplay().getHeight() - getNavigationBarHeight();
                ddw.setAttributes(attr);
            } else {
                int sdkInt = Build.VERSION.SDK_INT;
                int height = ddw.getWindowManager().getDefaultDisplay().getHeight() - getNavigationBarHeight();
                WindowManager.LayoutParams attr = ddw.getAttributes();
                attr.width = height/2;
                attr.alpha = 1.0f; // 设置本身透明度
                attr.dimAmount = 0.5f; // 设置黑暗度
                attr.height = (int) (attr.width*1.2f);
                ddw.setAttributes(attr);
            }
        }

        @Override
        public void onTimeout(int type) {
        }

        @Override
        public void onBackPressed() {
            // The back key is ignored on this screen.
        }

    }

    /**
     * Caches the card image, name and save button views of one row so binding does not look them
     * up again.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        ImageView cardImage;
        TextView nameView;
        TextView saveButton;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            cardImage = (ImageView) itemView.findViewById(R.id.iv_card);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            saveButton = (TextView) itemView.findViewById(R.id.tv_save);
        }

    }

    /**
     * The saved flag decides whether the row's button is disabled with a success label or enabled
     * as a save button.
     */
    class RecommendItem {
        public SharedCardInfo.CardInfoData cardInfo;
        public boolean saved = false;
    }

    class RecommendAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;

        /**
         * Reads the activity's inflater, so the fragment must be attached; onCreateView creates
         * it.
         */
        public RecommendAdapter() {
            this.inflater = getActivity().getLayoutInflater();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_recommend_syscontacts,
                    parent, false);
            RecommendViewHolder holder = new RecommendViewHolder(
                    view);
            // The listener is attached once per holder. The row it acts on comes from the tag set
            // in onBindViewHolder.
            holder.saveButton.setOnClickListener(itemClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            RecommendViewHolder holder = (RecommendViewHolder) baseHolder;
            RecommendItem ecardItem = recommendList.get(position);
            SharedCardInfo.CardInfoData ecard = ecardItem.cardInfo;
            boolean saved = ecardItem.saved;
            // Shows the formatted form of the first name entry, so name must hold at least one
            // element.
            holder.nameView.setText(ecard.name[0].getForamtedName());

            // The position is set again on every bind, so a recycled button always points at its
            // current row.
            holder.saveButton.setTag(Integer.valueOf(position));

            if (saved) {
                holder.saveButton.setEnabled(false);
                holder.saveButton
                        .setText(R.string.cc_ecard_save_card_successful);
            } else {
                holder.saveButton.setEnabled(true);
                holder.saveButton.setText(R.string.button_save);
            }

            // cardphoto[0] is the image source and cardphoto[1] its rotation angle as a decimal
            // string. Integer.valueOf turns that string into the orientation passed to loadImage,
            // so it must hold an integer.
            loadImage(getActivity(), //
                    ecard.cardphoto[0], //
                    holder.cardImage, position, //
                    Integer.valueOf(ecard.cardphoto[1]));

        }

        @Override
        public int getItemCount() {
            return recommendList.size();
        }
    }
}
