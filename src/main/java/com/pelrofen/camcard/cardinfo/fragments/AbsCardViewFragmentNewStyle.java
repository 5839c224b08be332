/*
 * Abstract base fragment for the card detail screen. A scroll view slides content over a card
 * image panel, with a toolbar, header, contact, resume, achievement and other-info sections, and a
 * row of phone, address, note and edit actions. onCreateView inflates the layout, wires the views
 * and listeners, and calls the subclass hook initContentViews last. bindCardData later fills the
 * sections, picks one card image to load and sets the action icons, so it relies on the views set
 * in onCreateView. Scroll callbacks keep currentScrollY in step with cardImageHeight, snapping
 * either to the image edge or to the top, and static call* helpers give other classes in the
 * package access to private and package methods.
 */
package com.pelrofen.camcard.cardinfo.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.PhoneDataAdapter;
import com.pelrofen.camcard.cardinfo.PostalDataAdapter;
import com.pelrofen.camcard.cardinfo.activities.CardSlideShowActivity;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.views.BlockableScrollView;
import com.pelrofen.camcard.cardinfo.views.CardAchievementView;
import com.pelrofen.camcard.cardinfo.views.CardContactViewNewStyle;
import com.pelrofen.camcard.cardinfo.views.CardOtherInfoView;
import com.pelrofen.camcard.cardinfo.views.CardPersonResumeView;
import com.pelrofen.camcard.cardinfo.views.CardViewHeaderViewNewStyle;
import com.pelrofen.camcard.data.ECardCompanyInfo;
import com.pelrofen.camcard.main.ImageLoader2;
import com.pelrofen.camcard.mycard.fragment.MyCardViewFragment;
import com.pelrofen.camcard.mycard.fragment.ProfileDetailInfoFragment;
import com.pelrofen.jcard.PhoneData;
import com.pelrofen.jcard.PostalData;
import com.pelrofen.logagent.LogAgent;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.sync.TaskQueue;
import com.pelrofen.util.PermissionRequester;
import com.pelrofen.util.executor.AppExecutors;
import com.pelrofen.view.GroupImageTextLayout;

import app.cloud.AppConfig;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Subclasses supply isFromMyCard and initContentViews; the class itself listens for scroll
 * changes, view clicks and toolbar menu clicks.
 */
public abstract class AbsCardViewFragmentNewStyle extends Fragment implements BlockableScrollView.ScrollChangeListener, View.OnClickListener, Toolbar.OnMenuItemClickListener {
    protected View overlayView;
    protected FrameLayout cardImagePanel;
    protected ImageView cardImageView;
    protected TextView cardLoadingText;
    protected LinearLayout scrollContentPanel;
    protected View emptyInsertSpace;
    protected LinearLayout topActionPanel;
    protected GroupImageTextLayout phoneAction;
    protected GroupImageTextLayout addressAction;
    protected GroupImageTextLayout noteAction;
    protected GroupImageTextLayout editAction;
    protected LinearLayout buttonPanel;
    /**
     * When true, showCardBitmap keeps the card image hidden and onRebound never scrolls back to
     * the top.
     */
    protected boolean fromContactHint = false;
    /**
     * Cleared and set again by each bindCardData call: true once an image with a URL or a local
     * path is found.
     */
    protected boolean hasCardImage = false;
    /**
     * Forwarded to the slide show as EXTRA_IS_SHOW_ONLY; set through setShowOnly.
     */
    private boolean showOnly = false;
    private CardInfoData cardData = null;
    View scrollStubContainer = null;
    /**
     * Card image height in pixels, read from a dimension in onCreateView; scroll positions are
     * measured against it.
     */
    int cardImageHeight = 0;
    /**
     * Last settled scroll position. It starts at cardImageHeight, so the first rebound treats the
     * view as resting at the image edge.
     */
    private int currentScrollY = 0;
    private ImageLoader2 imageLoader = null;
    protected CardViewHeaderViewNewStyle headerView = null;
    protected CardContactViewNewStyle contactView = null;
    protected CardPersonResumeView resumeView = null;
    protected CardAchievementView achievementView = null;
    protected CardOtherInfoView otherInfoView = null;
    private Toolbar toolbar = null;
    /**
     * Created with the fragment, so it binds to the looper of the constructing thread;
     * ImageLoader2 is given this handler.
     */
    Handler handler = new Handler();
    /**
     * Chooses which menu onCreateOptionsMenu inflates; starts as EXPANDED.
     */
    private AbsCardViewFragmentNewStyle.State collapseState = AbsCardViewFragmentNewStyle.State.EXPANDED;
    private View.OnClickListener clickListener = new StyleClickListener(this);
    /**
     * Stays -1 when there is no local card; the image upload path and contact binding check for a
     * value above 0.
     */
    public long localCardId = -1L;
    protected long eCardId = -1L;
    protected String cardSource = null;
    protected String cardName = null;
    protected boolean fromCardHolder = false;
    protected boolean fromRader = false;
    protected ECardCompanyInfo companyInfo = null;
    protected int scrollState = 0;
    protected boolean isLoggedIn = false;
    /**
     * Read by sizeEmptyInsertSpace: when content already fills the scroll view, true shrinks the
     * empty space to 1 px.
     */
    boolean hasPendingUpdate = false;
    /**
     * Added to scrollStubContainer in onCreateView.
     */
    final View.OnLayoutChangeListener layoutChangeListener = new ScrollSettleListener(this);
    BlockableScrollView scrollView = null;
    /**
     * Decides whether images load through ImageLoader2 or from a local file, and is passed on to
     * the slide show and the header.
     */
    protected abstract boolean isFromMyCard();

    /**
     * Static bridge so other classes in the package can open the slide show, which is private.
     */
    static void callShowCardImageSlideShow(AbsCardViewFragmentNewStyle style) {
        style.showCardImageSlideShow();
    }

    // Stops the scroll view from grabbing focus and touch events.
    static void releaseScrollView(AbsCardViewFragmentNewStyle style) {
        // The scroll view takes focus only if no child wants it. This reverses the mode set in
        // onCreateView.
        style.scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        style.scrollView.setFocusable(false);
        style.scrollView.setFocusableInTouchMode(false);
        style.scrollView.setOnTouchListener(null);
    }

    // Sizes the empty space below the content so short content can still scroll over the card image.
    static void sizeEmptyInsertSpace(AbsCardViewFragmentNewStyle style) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) style.emptyInsertSpace.getLayoutParams();
        int height = layoutParams.height;
        int newHeight;
        if (style.scrollContentPanel.getHeight() < style.scrollView.getHeight()) {
            // When the fragment is detached, dip2px has no activity to use, so the space is left
            // as it is.
            if (style.getActivity() == null) {
                return;
            }
            int scrollHeight = style.scrollView.getHeight();
            int contentHeight = style.scrollContentPanel.getHeight();
            // Fills the gap minus an 8 dp margin. Example: a 1000 px scroll view, 600 px of
            // content and 8 dp = 16 px at density 2 give 1000 - (16 + 600) = 384 px.
            newHeight = scrollHeight - (Util.dip2px(style.getActivity(), 8.0F) + contentHeight);
        } else if (style.hasPendingUpdate) {
            newHeight = 1;
        } else {
            newHeight = height;
        }
        // Layout params are reapplied only on a change, so an unchanged height requests no new
        // layout.
        if (height != newHeight) {
            layoutParams.height = newHeight;
            style.emptyInsertSpace.setLayoutParams(layoutParams);
        }
    }

    /**
     * Gathers the card's non-null images and opens CardSlideShowActivity with them and the card's
     * ids and name. The first event is logged even when there are no images.
     */
    private void showCardImageSlideShow() {
        LogAgent2.onEvent(101230);
        CardImageData[] imageArray = this.cardData.getImages();
        ArrayList imageList = new ArrayList();
        if(imageArray == null) {
            return;
        } else {
            LogAgent.action("OS_CV", "image_tap", null);
            CardImageData[] images = imageArray;
            int count = imageArray.length;

            for(int index = 0; index < count; ++index) {
                CardImageData image = images[index];
                if(image != null) {
                    imageList.add(image);
                }
            }

            // An array holding only null entries yields an empty list and opens nothing.
            if(imageList.size() > 0) {
                Intent intent = new Intent(this.getActivity(), CardSlideShowActivity.class);
                intent.putExtra("CARD_NAME", this.cardName);
                intent.putExtra("E_CARD_ID", this.eCardId);
                intent.putExtra("LOCAL_CARD_ID", this.localCardId);
                intent.putExtra("FROM_MY_CARD", this.isFromMyCard());
                intent.putExtra("CARD_IMAGE_LIST", imageList);
                intent.putExtra("EXTRA_IS_SHOW_ONLY", this.showOnly);
                this.getActivity().startActivity(intent);
            }

        }
    }

    /**
     * Runs after onCreateView, so toolbar is already set. The navigation icon is replaced and its
     * clicks go to BackPressClickListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.getResources().getDimensionPixelSize(R.dimen.cardview_navigation_height);
        this.toolbar.setNavigationIcon(R.drawable.back_white);
        this.toolbar.setNavigationOnClickListener(new BackPressClickListener(this));
        AppUtils.reportWithTimestamp(1000L, this.getActivity(), 110007, null);
    }

    /**
     * Handles only the address and phone actions; clicks on other views registered here do nothing
     * unless a subclass overrides this method. Both paths skip a finished activity and check the
     * data again at tap time.
     */
    @Override
    public void onClick(View v) {
        ArrayList postalList;
        if(v == this.addressAction) {
            if(!Util.isActivityFinished(this.getActivity())) {
                if(this.cardData != null) {
                    this.cardData.getPostals();
                }
                // Null data or no postal addresses shows a tip toast instead.
                if(this.cardData == null || this.cardData.getPostals().size() <= 0) {
                    Util.showToast(this.getActivity(), R.string.cc_base_3_8_cv_header_empty_address_tip, true);
                } else {
                    postalList = this.cardData.getPostals();
                    // A single address opens on a map at once; several open a picker dialog whose
                    // choice goes to PostalAddressPickListener.
                    if(postalList.size() == 1) {
                        PermissionRequester.showAddressOnMap(this.getActivity(), Util.getPostalDetail(this.getActivity(), (PostalData)postalList.get(0)), null);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                        builder.setAdapter(new PostalDataAdapter(this.getActivity(), R.layout.ll_card_contact_single_item, postalList), new PostalAddressPickListener(this, postalList));
                        builder.create().show();
                    }
                }
            }
        } else if(v == this.phoneAction && !Util.isActivityFinished(this.getActivity())) {
            if(this.cardData != null) {
                this.cardData.getPhones();
            }
            if(this.cardData == null || this.cardData.getPhones().size() <= 0) {
                Util.showToast(this.getActivity(), R.string.cc_base_3_8_none_phone_tip, true);
            } else {
                // postalList here holds the phone list.
                postalList = this.cardData.getPhones();
                // A single number goes straight to dialPhone; several open a picker handled by
                // PhoneNumberPickListener.
                if(postalList.size() == 1) {
                    this.dialPhone(((PhoneData)postalList.get(0)).getValue());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                    builder.setAdapter(new PhoneDataAdapter(this.getActivity(), R.layout.ll_card_contact_single_item, postalList), new PhoneNumberPickListener(this, postalList));
                    builder.create().show();
                }
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isLoggedIn takes the international-version flag; when it is false, bindCardData also
        // binds the header's auth state.
        this.isLoggedIn = AppConfig.getInstance().isInternationalVersion();
        Bundle args = this.getArguments();
        // Without arguments, both origin flags stay false.
        if(args != null) {
            this.fromCardHolder = args.getBoolean("EXTRA_FROM_CH", false);
            this.fromRader = args.getBoolean("EXTRA_FROM_RADER", false);
        }

    }

    /**
     * The menu depends on the host activity type and collapseState. COLLAPSED and EXPANDED each
     * pick their own menu, IDLE inflates none, and any other host gets no items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(this.getActivity() instanceof com.pelrofen.camcard.cardinfo.fragments.CardViewFragment.Activity) {
            if(this.collapseState == AbsCardViewFragmentNewStyle.State.COLLAPSED) {
                inflater.inflate(R.menu.menu_more_black, menu);
            } else if(this.collapseState == AbsCardViewFragmentNewStyle.State.EXPANDED) {
                inflater.inflate(R.menu.menu_more_list, menu);
            }
        } else if(this.getActivity() instanceof com.pelrofen.camcard.mycard.fragment.MyCardViewFragment.Activity) {
            if(this.collapseState == AbsCardViewFragmentNewStyle.State.COLLAPSED) {
                inflater.inflate(R.menu.card_info_menu_mycard_edit_black, menu);
            } else if(this.collapseState == AbsCardViewFragmentNewStyle.State.EXPANDED) {
                inflater.inflate(R.menu.card_info_menu_mycard, menu);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fg_cardview_newstyle, container, false);
        RelativeLayout rl = (RelativeLayout)viewLayout.findViewById(R.id.rl_root);
        this.toolbar = (Toolbar)viewLayout.findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.cc_615_0105a);
        // The host must be an AppCompatActivity, or this cast throws.
        AppCompatActivity activity = (AppCompatActivity)this.getActivity();
        if(activity != null) {
            ActionBar ab = activity.getSupportActionBar();
            // The toolbar becomes the support action bar unless one exists and is showing.
            // setSupportActionBar throws when the window already supplies an action bar; the
            // exception is printed and view setup continues.
            if(ab == null || !ab.isShowing()) {
                try {
                    activity.setSupportActionBar(this.toolbar);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        this.overlayView = viewLayout.findViewById(R.id.over_image_transparent_view);
        this.cardImagePanel = (FrameLayout)viewLayout.findViewById(R.id.cv_card_image_panel);
        this.cardImageView = (ImageView)viewLayout.findViewById(R.id.cv_card_image);
        this.cardLoadingText = (TextView)viewLayout.findViewById(R.id.cv_header_loading_image);
        // Taps on the overlay and the header go to StyleClickListener, while the four top actions
        // come to onClick.
        this.overlayView.setOnClickListener(this.clickListener);
        this.scrollContentPanel = (LinearLayout)viewLayout.findViewById(R.id.cv_scroll_real_content_panel);
        this.emptyInsertSpace = viewLayout.findViewById(R.id.cv_empty_insert_space);
        this.headerView = (CardViewHeaderViewNewStyle)viewLayout.findViewById(R.id.card_view_header_view);
        this.headerView.setOnClickListener(this.clickListener);
        this.imageLoader = ImageLoader2.getInstance(this.handler);
        this.buttonPanel = (LinearLayout)viewLayout.findViewById(R.id.panel_btn);
        this.topActionPanel = (LinearLayout)viewLayout.findViewById(R.id.cv_top_action_panel);
        this.phoneAction = (GroupImageTextLayout)viewLayout.findViewById(R.id.cv_action_phone);
        this.phoneAction.setOnClickListener(this);
        this.addressAction = (GroupImageTextLayout)viewLayout.findViewById(R.id.cv_action_address);
        this.addressAction.setOnClickListener(this);
        this.noteAction = (GroupImageTextLayout)viewLayout.findViewById(R.id.cv_action_note);
        this.noteAction.setOnClickListener(this);
        this.editAction = (GroupImageTextLayout)viewLayout.findViewById(R.id.cv_action_edit);
        this.editAction.setOnClickListener(this);
        this.contactView = (CardContactViewNewStyle)viewLayout.findViewById(R.id.card_contact_view);
        this.contactView.setExpandListener(new ScrollChangeListener(this));
        this.resumeView = (CardPersonResumeView)viewLayout.findViewById(R.id.card_person_resume_view);
        this.achievementView = (CardAchievementView)viewLayout.findViewById(R.id.card_achievement_view);
        this.otherInfoView = (CardOtherInfoView)viewLayout.findViewById(R.id.card_other_info_view);
        this.cardImageHeight = this.getResources().getDimensionPixelSize(R.dimen.cardview_card_image_height);
        this.currentScrollY = this.cardImageHeight;
        this.scrollStubContainer = viewLayout.findViewById(R.id.scrollview_stub_container);
        this.scrollView = (BlockableScrollView)viewLayout.findViewById(R.id.scrollview_container);
        // No edge effect is drawn at either end.
        this.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.scrollView.setScrollListener(this);
        // While this mode is set, the scroll view takes focus ahead of its children.
        this.scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        this.scrollView.setFocusable(true);
        this.scrollView.setFocusableInTouchMode(true);
        // While this focus mode is in place, touches go through FocusTouchListener;
        // releaseScrollView removes both again.
        this.scrollView.setOnTouchListener(new FocusTouchListener(this));
        // Two tasks are queued on the scroll view: ResetViewTask after 800 ms and ManualScrollTask
        // on the next pass of the UI thread.
        this.scrollView.postDelayed(new ResetViewTask(this), 800L);
        this.scrollView.post(new ManualScrollTask(this));
        // Layout changes of the stub container reach ScrollSettleListener.
        this.scrollStubContainer.addOnLayoutChangeListener(this.layoutChangeListener);
        // Called last, so the subclass finds every view field above already set.
        this.initContentViews(viewLayout);
        return viewLayout;
    }

    /**
     * Hook for subclasses to set up their own views from the inflated root.
     */
    protected abstract void initContentViews(View view);

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Toolbar menu clicks are not consumed here.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item opens the profile detail screen with localCardId as contact_id. Other
        // items return false and stay unhandled here.
        if(item.getItemId() == R.id.menu_card_view_edit) {
            LogAgent2.onEvent(101223);
            Intent intent = new Intent(this.getActivity(), ProfileDetailInfoFragment.Activity.class);
            intent.putExtra("contact_id", this.localCardId);
            this.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogAgent.pageView("OS_CV", null);
    }

    /**
     * Scrolling up out of the content stops at the image edge. When currentScrollY is past the
     * edge and y reaches it, the view snaps back there once and currentScrollY records that
     * position. In every other case, the title follows y.
     */
    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // When the fragment is detached from its activity, the event is only logged.
        if(this.getActivity() == null) {
            Util.error("AbsCardViewFragment", "onScrollChanged CardInfoFragment is detached from activity");
        } else if(this.currentScrollY > this.cardImageHeight && y <= this.cardImageHeight) {
            this.scrollView.scrollTo(0, this.cardImageHeight);
            this.scrollView.smoothScrollTo(0, this.cardImageHeight);
            this.cardImagePanel.setPadding(0, 0, 0, 0);
            this.currentScrollY = this.cardImageHeight;
        } else {
            // The picture's panel stands below the toolbar, so it takes no top padding for it.
            this.cardImagePanel.setPadding(0, 0, 0, 0);

            // The title switches once the header has scrolled past. Example: a 600 px image and a
            // 200 px header give 800, so y = 799 keeps the default title and y = 800 shows the
            // card name; without a header the threshold is 1200.
            int threshold = this.cardImageHeight * 2;
            if(this.headerView != null) {
                threshold = this.cardImageHeight + this.headerView.getHeight();
            }

            if(y < threshold) {
                this.toolbar.setTitle(R.string.cc_615_0105a);
            } else {
                // An empty card name gives an empty title.
                this.toolbar.setTitle(!TextUtils.isEmpty(this.cardName)?this.cardName:"");
            }

        }
    }

    /**
     * ACTION_DIAL only fills in the dialer, and the chooser lets the user pick the app; a finished
     * activity gets nothing.
     */
    private void dialPhone(String target) {
        if(!Util.isActivityFinished(this.getActivity())) {
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + target));
            this.getActivity().startActivity(Intent.createChooser(intent, this.getString(R.string.whichApplication)));
        }

    }

    /**
     * Settles the scroll after a rebound. With a 600 px image: top 700 is kept as it is; top 350
     * snaps to 600; top 200 from a resting 600 goes back to 0; top 100 from a resting 0 snaps to
     * 600; top 0 goes to 0. When fromContactHint is set or there is no image, any top below 600
     * snaps to 600.
     */
    @Override
    public void onRebound(int top) {
        if(top >= this.cardImageHeight) {
            this.currentScrollY = top;
        } else if((this.currentScrollY < this.cardImageHeight || top >= this.cardImageHeight / 2) && top != 0 || this.fromContactHint || !this.hasCardImage) {
            this.scrollView.smoothScrollTo(0, this.cardImageHeight);
            this.currentScrollY = this.cardImageHeight;
        } else {
            this.scrollView.smoothScrollTo(0, 0);
            this.currentScrollY = 0;
        }

    }

    /**
     * Static bridges like this one let other classes in the package dial, show a bitmap or upload
     * an image.
     */
    static void callDialPhone(AbsCardViewFragmentNewStyle style, String target) {
        style.dialPhone(target);
    }

    static void callShowCardBitmap(AbsCardViewFragmentNewStyle style, Bitmap bitmap) {
        style.showCardBitmap(bitmap);
    }

    static void callUploadCardImage(AbsCardViewFragmentNewStyle style, CardImageData imageData, int type) {
        style.uploadCardImage(imageData, type);
    }

    protected void setShowOnly(boolean showOnly) {
        this.showOnly = showOnly;
    }

    /**
     * On someone else's card, image types 2 and above are read from the local file. An existing
     * file is decoded by CardImageLoadTask on the app executor, a missing one is uploaded when a
     * local card exists, and an empty path does nothing. Other images, and every image of my card,
     * go through ImageLoader2 with the path, URL and rotation angle and report to
     * AvatarLoadListener. A finished activity skips all of this.
     */
    private void loadCardImage(final CardImageData imageData, final int type) {
        if(!Util.isActivityFinished(this.getActivity())) {
            String path;
            if(type >= 2 && !this.isFromMyCard()) {
                if(TextUtils.isEmpty(imageData.getPath())) {
                    return;
                }

                path = imageData.getPath();
                final File file = new File(path);
                if(file.exists()) {
                    AppExecutors.getInstance().getExecutor().execute(new CardImageLoadTask(this, imageData, file, type));
                } else if(this.localCardId > 0L) {
                    this.uploadCardImage(imageData, type);
                }
            } else {
                path = imageData.getPath();
                this.imageLoader.loadImage(path, imageData.getUrl(), null, this.cardImageView, new AvatarLoadListener(this), false, null, null, imageData.getAngle(), null, 1, false);
            }

        }
    }

    /**
     * Queues a CardImageUploadTask on the shared TaskQueue with the file name from the image path,
     * its angle and whether it is the back image; BitmapLoadCallback is passed as its callback.
     */
    void uploadCardImage(CardImageData imageData, final int type) {
        boolean isBack = type == CardImageData.L_BACK_IMAGE;
        String path = Util.getFileName(imageData.getPath());
        TaskQueue.getInstance().enqueue(new TaskQueue.CardImageUploadTask(this.getActivity(), this.localCardId, path, imageData.getAngle(), isBack, new BitmapLoadCallback(this)));
    }

    /**
     * The image shows only when the card has an image, no contact hint is set and the bitmap is
     * non-null; the loading text is hidden in every branch.
     */
    void showCardBitmap(Bitmap bitmap) {
        if(this.fromContactHint || !this.hasCardImage) {
            this.cardImageView.setVisibility(View.GONE);
            this.cardLoadingText.setVisibility(View.GONE);
        } else if(bitmap != null) {
            this.cardImageView.setImageBitmap(bitmap);
            this.cardImageView.setVisibility(View.VISIBLE);
            this.cardLoadingText.setVisibility(View.GONE);
        } else {
            this.cardImageView.setVisibility(View.GONE);
            this.cardLoadingText.setVisibility(View.GONE);
        }

    }

    /**
     * Requires onCreateView to have run and a non-null cardInfo. The header's bind returns the
     * name kept in cardName, which is used for the toolbar title and the slide show.
     */
    public void bindCardData(CardInfoData cardInfo) {
        this.cardData = cardInfo;
        this.companyInfo = cardInfo.getPrimaryCompany();
        FragmentManager fragmentManager = this.getFragmentManager();
        String fullName = cardInfo.getFullName();
        ECardCompanyInfo primaryCompany = cardInfo.getPrimaryCompany();
        this.cardName = this.headerView.bind(fragmentManager, this.localCardId, this.eCardId, this.fromContactHint, fullName, primaryCompany != null?primaryCompany.company:"", cardInfo.getIndustry(), cardInfo.getTitleAndDepartment(), cardInfo.getAccount(), cardInfo.getPhotos(), cardInfo.getImages(), cardInfo.getPhones(), cardInfo.getPostals(), this.cardSource, this.isFromMyCard());
        CardImageData[] imageArray = cardInfo.getImages();
        this.cardImagePanel.setOnClickListener(this.clickListener);
        // Cleared first, so rebinding a card that has no images hides the old picture.
        this.hasCardImage = false;
        if(imageArray != null) {
            int count = imageArray.length;

            // Stops at the first usable image, visiting slots in the order 0, 2, 1, 3 and so on.
            // Example: if slots 1 and 2 both hold an image with a URL, slot 2 is loaded.
            for(int index = 0; index < count && !this.hasCardImage; ++index) {
                // Slots 1 and 2 are checked in swapped order.
                int imageSelectIndex = index;
                if(index == 1) {
                    imageSelectIndex = 2;
                } else if(index == 2) {
                    imageSelectIndex = 1;
                }

                CardImageData image = imageArray[imageSelectIndex];
                // An image counts as usable when it has either a URL or a local path.
                if(image != null && (!TextUtils.isEmpty(image.getUrl()) || !TextUtils.isEmpty(image.getPath()))) {
                    this.hasCardImage = true;
                    this.loadCardImage(image, image.getType());
                }
            }
        }

        // With no usable image, showCardBitmap(null) hides the image and the loading text.
        if(!this.hasCardImage) {
            this.showCardBitmap((Bitmap)null);
        }

        if(!this.isLoggedIn) {
            this.headerView.bindAuthState(cardInfo, this.cardSource);
        }

        // The contact section is bound only when it has content or a local card exists.
        if(this.contactView.hasContent(cardInfo) || this.localCardId > 0L) {
            this.contactView.setExpandedIfNotUserSet(false);
            this.contactView.bindDataWithFlags(cardInfo.getCardId(), this.cardSource, cardInfo.getPhones(), cardInfo.getEmails(), cardInfo.getPostals(), cardInfo.getWorks(), cardInfo.getLinks(), false, this.fromContactHint);
        }

        this.resumeView.setResumeData(cardInfo.getCompanies(), cardInfo.getEducations());
        this.achievementView.setAchievements(cardInfo.getAchievements());
        this.otherInfoView.setInfo(cardInfo.getNickname(), cardInfo.getBirthday(), cardInfo.getHometown(), cardInfo.getEvents());
        // The action icons show whether phones and addresses exist; onClick checks the data again
        // when tapped.
        if(this.phoneAction != null) {
            cardInfo.getPhones();
            if(cardInfo.getPhones().size() > 0) {
                this.phoneAction.getImageView().setImageResource(R.drawable.icon_cv_phone);
            } else {
                this.phoneAction.getImageView().setImageResource(R.drawable.icon_cv_empty_phone);
            }
        }

        if(this.addressAction != null) {
            cardInfo.getPostals();
            if(cardInfo.getPostals().size() > 0) {
                this.addressAction.getImageView().setImageResource(R.drawable.icon_cv_position);
            } else {
                this.addressAction.getImageView().setImageResource(R.drawable.icon_cv_empty_position);
            }
        }

    }

    /**
     * EXPANDED and COLLAPSED each select a menu in onCreateOptionsMenu; IDLE selects none.
     */
    protected enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
}
