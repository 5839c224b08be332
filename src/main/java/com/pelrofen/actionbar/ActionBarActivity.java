/*
 * Base activity whose setContentView always inflates one of three toolbar layouts, puts the
 * caller's view into that layout's ll_content frame and makes the toolbar the support action bar.
 * Lifecycle callbacks report numeric event codes to the application when it implements
 * ActivityEventListener. In onPostCreate the content (the view with contentViewId, or else the
 * decor view's first child) is moved into drawerLayout beside inflated left and right drawer
 * layouts, but only when a drawer layout id is set. Once sizeWindow is called, the window keeps a
 * fixed size that is recomputed on every configuration change.
 */
package com.pelrofen.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pelrofen.BCRLite.R;

import org.xmlpull.v1.XmlPullParser;

import java.lang.reflect.Field;

/**
 * Base activity that wraps the content layout with a toolbar layout and can wrap
 * the content or the decor view in a DrawerLayout with left and right drawers.
 */
@SuppressLint("NewApi")
public class ActionBarActivity extends AppCompatActivity {

    /**
     * Replaced on every setContentView call by the toolbar of the newly inflated layout; it is
     * null until the first call, and onKeyUp dereferences it without a check.
     */
    protected Toolbar toolbar;
    /**
     * Becomes the new root in both wrap methods, so it must be non-null by onPostCreate whenever a
     * drawer layout id is set, since views are added to it without a check.
     */
    DrawerLayout drawerLayout;

    /**
     * Checked before fitSystemWindows when the layout is chosen, so when both are true the overlay
     * layout is used, though the status bar padding is still applied to its toolbar.
     */
    private boolean toolbarOverlay = false;
    private boolean fitSystemWindows = false;

    // the wrapper content layout to use. When set, the drawer layout will wrap the content layout

    int contentViewId;
    /**
     * When false the home item no longer finishes the activity, but the selection is still passed
     * to the superclass.
     */
    protected boolean homeEnabled = true;
    /**
     * Set by sizeWindow so that onConfigurationChanged recomputes the size for the new
     * orientation.
     */
    boolean windowSized = false;
    // the drawer layout ids
    int leftDrawerLayoutId = -1;
    /**
     * -1 means no drawer on that side; with both at -1 setupDrawer leaves the view hierarchy
     * untouched.
     */
    int rightDrawerLayoutId = -1;

    /**
     * Reads the platform's internal dimen resource id for the status bar height by reflection and
     * resolves it to pixels with this activity's resources; any failure is logged and yields 0.
     */
    private int getStatusBarHeight() {

        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Same lookup as getStatusBarHeight but for the navigation bar height, also 0 on failure.
     */
    private int getNavBarHeight() {

        int navBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("navigation_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            navBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return navBarHeight;
    }

    /**
     * In landscape the window gets half the display width and the display height minus the
     * navigation bar; in portrait the width is half of (display height minus navigation bar) and
     * the height is 1.2 times that width. Example: portrait with display height 1920 and
     * navigation bar 144 gives width 888 and height (int) 1065.6 = 1065; landscape 1920x1080 with
     * the same bar gives 960 by 936.
     */
    public void sizeWindow(Window W) {
        windowSized = true;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = W.getWindowManager().getDefaultDisplay().getWidth() / 2;
            WindowManager.LayoutParams params = W.getAttributes();
            params.width = width;
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            int sdkVersion = Build.VERSION.SDK_INT;
            int height = W.getWindowManager().getDefaultDisplay().getHeight();
            params.height = height - getNavBarHeight();
            W.setAttributes(params);
        } else {
            int sdkVersion = Build.VERSION.SDK_INT;
            int height = W.getWindowManager().getDefaultDisplay().getHeight();
            WindowManager.LayoutParams params = W.getAttributes();
            params.width = (int) (height - getNavBarHeight()) / 2;
            params.alpha = 1.0f;
            params.dimAmount = 0.5f;
            params.height = (int) (params.width * 1.2f);
            W.setAttributes(params);
        }
    }

    /**
     * Takes effect on the next setContentView call.
     */
    public void setFitSystemWindows(boolean fitSystemWindows) {
        this.fitSystemWindows = fitSystemWindows;
    }

    public void setHomeEnabled(boolean enabled) {
        this.homeEnabled = enabled;
    }

    /**
     * Returns a menu inflater that also applies the showAsAction and actionLayout attributes of the menu xml
     *
     * @return the menu inflater
     */
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, bound to this activity as its context.
        return new ActionBarMenuInflater(this, getDelegate().getMenuInflater());
    }

    public void setToolbarOverlay(boolean overlay) {
        this.toolbarOverlay = overlay;
    }

    /**
     * Reapplied because landscape and portrait use different size formulas in sizeWindow.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (windowSized) {
            sizeWindow(getWindow());
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        try {

            // Sets the permanent-menu-key flag of this ViewConfiguration to false through
            // reflection before super.onCreate, so the configuration reports no hardware menu key;
            // a missing field or an access failure is only logged.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception alwaysTryReallyHard) {
            alwaysTryReallyHard.printStackTrace();
        }

        super.onCreate(savedInstanceState);
        // Orientation is requested before any content is set, for every activity built on this
        // class.
        TabletOrientationHelper.applyTabletOrientation(this);
        try {
            // The support action bar may still be null here because the toolbar is installed only
            // in setContentViewInternal; any exception from this call is ignored.
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
        }
        // Event codes sent by this class: 0 from onCreate, 2 from onResume, 3 from onPause, 4 from
        // onStart and onStop, 5 from onDestroy, each sent after the superclass call.
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 0);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 5);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key toggles the toolbar's overflow menu and is consumed; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (toolbar.isOverflowMenuShowing()) {
                toolbar.hideOverflowMenu();
            } else {
                toolbar.showOverflowMenu();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // home button is clicked
        if (item.getItemId() == android.R.id.home && homeEnabled) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        super.onPause();
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 3);
        }
    }

    /**
     * Drawer wrapping waits for onPostCreate, after onCreate has normally set the content, so the
     * views it moves already exist.
     */
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupDrawer();
    }

    protected void onResume() {
        super.onResume();
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 2);
        }
    }

    protected void onStart() {
        super.onStart();
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 4);
        }
    }

    protected void onStop() {
        super.onStop();
        if (getApplication() instanceof ActivityEventListener) {
            ((ActivityEventListener) getApplication()).onActivityEvent(this, 4);
        }
    }

    @Override
    public void setContentView(View view) {
        // A null view is ignored here rather than passed on.
        if (view == null)
            return;
        setContentViewInternal(view, -1, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The support action bar is the toolbar once setContentView has run; before that it may be
        // null, hence the check.
        super.setTitle(title);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Called from onPostCreate
     * Setup the drawerLayout if a leftDrawerLayoutId or rightDrawerLayoutId is set or they are wrapping the entire view
     */
    void setupDrawer() {
        // A positive contentViewId wraps just that view; the default 0 wraps the decor view's
        // content.
        if (contentViewId > 0) {
            wrapContentInDrawer();
        } else {
            wrapDecorViewInDrawer();
        }
    }

    /**
     * Moves the view with contentViewId out of its parent into drawerLayout, adds the drawers
     * after it, then appends drawerLayout to the end of the former parent's children rather than
     * at the content's old index.
     */
    void wrapContentInDrawer() {
        // no layout set, don't do anything
        if (leftDrawerLayoutId == -1 && rightDrawerLayoutId == -1) {
            return;
        }
        // contentViewId must name a view in the current hierarchy whose parent is a ViewGroup, or
        // this throws.
        View contentView = findViewById(contentViewId);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.removeView(contentView); // detach origin layout from its parent view
        ViewGroup newRoot = drawerLayout;
        // The content becomes the drawer layout's first child; the drawers added after it are the
        // children that carry a gravity.
        newRoot.addView(contentView); // attach origin to new root
        // add navigation
        if (leftDrawerLayoutId != -1) {
            View leftLayout = View.inflate(this, leftDrawerLayoutId, null);
            // -1 by -1 is MATCH_PARENT in both directions; the gravity marks the view as a drawer
            // for DrawerLayout.
            DrawerLayout.LayoutParams leftLp = new DrawerLayout.LayoutParams(-1, -1);
            leftLp.gravity = (Gravity.LEFT);
            leftLayout.setLayoutParams(leftLp);
            newRoot.addView(leftLayout);
        }
        if (rightDrawerLayoutId != -1) {
            View rightLayout = View.inflate(this, rightDrawerLayoutId, null);
            DrawerLayout.LayoutParams rightLp = new DrawerLayout.LayoutParams(-1, -1);
            rightLp.gravity = (Gravity.RIGHT);
            rightLayout.setLayoutParams(rightLp);
            newRoot.addView(rightLayout);
        }
        // add root to parent view
        parent.addView(newRoot);
    }

    /**
     * Moves the decor view's first child into drawerLayout, adding any drawers before it.
     */
    void wrapDecorViewInDrawer() {
        // no layout set, don't do anything
        if (leftDrawerLayoutId == -1 && rightDrawerLayoutId == -1) {
            return;
        }
        ViewGroup decorView = ((ViewGroup) getWindow().getDecorView());
        // the first child of the decor view is taken as the original content
        View rootContent = decorView.getChildAt(0);
        decorView.removeView(rootContent); // detach origin from decorview

        ViewGroup newRoot = drawerLayout;
        // attaches the drawer layouts if resources was set
        if (leftDrawerLayoutId != -1) {
            View leftLayout = View.inflate(this, leftDrawerLayoutId, null);
            DrawerLayout.LayoutParams leftLp = new DrawerLayout.LayoutParams(-1, -1);
            leftLp.gravity = (Gravity.LEFT);
            int statusBarHeight = getStatusBarHeight();
            int navBarHeight = getNavBarHeight();

            // When the two bar heights differ, the drawer's top margin grows by the status bar
            // height; when they are equal, it shrinks by it. Example: status 72 and navigation 144
            // give topMargin 72; both at 72 give -72; if both lookups fail they are both 0, so the
            // margin stays 0.
            if (statusBarHeight != navBarHeight) {
                int sdkVersion = Build.VERSION.SDK_INT;
                leftLp.topMargin = leftLp.topMargin + statusBarHeight;
            } else {
                leftLp.topMargin = leftLp.topMargin - statusBarHeight;
            }

            leftLayout.setLayoutParams(leftLp);
            newRoot.addView(leftLayout);
        }
        if (rightDrawerLayoutId != -1) {
            View rightLayout = View.inflate(this, rightDrawerLayoutId, null);
            DrawerLayout.LayoutParams rightLp = new DrawerLayout.LayoutParams(-1, -1);
            rightLp.gravity = (Gravity.RIGHT);
            int statusBarHeight = getStatusBarHeight();
            int navBarHeight = getNavBarHeight();

            // Same margin rule as for the left drawer.
            if (statusBarHeight != navBarHeight) {
                int sdkVersion = Build.VERSION.SDK_INT;
                rightLp.topMargin = rightLp.topMargin + statusBarHeight;
            } else {
                rightLp.topMargin = rightLp.topMargin - statusBarHeight;
            }

            rightLayout.setLayoutParams(rightLp);
            newRoot.addView(rightLayout);
        }
        // Here the original content is added after the drawers, unlike wrapContentInDrawer, which
        // adds it first.
        newRoot.addView(rootContent); // attach origin to new root
        // Appended after any decor children that remain.
        decorView.addView(newRoot); // add new root
    }

    /**
     * DrawerLayout that logs and swallows exceptions from touch interception, returning false so
     * the touch is not intercepted, and that measures with exact sizes.
     */
    public static class HackyDrawerLayout extends DrawerLayout {
        public HackyDrawerLayout(Context context, AttributeSet attrs) {
            super(context, attrs, 0);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Both specs are rebuilt as EXACTLY with their size part, so an AT_MOST or UNSPECIFIED
            // spec from the parent is measured as a fixed size.
            super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
        }

        public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }
    }

    /**
     * Menu inflater that also applies the showAsAction and actionLayout attributes
     * read from the menu xml to the inflated items
     */
    @SuppressLint("NewApi")
    class ActionBarMenuInflater extends MenuInflater {

        public ActionBarMenuInflater(Context context, MenuInflater menuInflater) {
            super(context);
        }

        /**
         * Inflates normally first, then parses the same menu resource again and, for each item tag
         * with an android:id, copies showAsAction onto the menu item with that id and sets its
         * action view from actionLayout.
         */
        public void inflate(int menuRes, Menu menu) {
            super.inflate(menuRes, menu);

            XmlResourceParser parser = null;
            try {
                // Inflate menu for parsing
                parser = getResources().getXml(menuRes);

                // The loop tests each event before advancing, so the starting document event is
                // checked too; it stops at END_DOCUMENT, and on a parse error the items already
                // handled keep their changes.
                int eventType = parser.getEventType();
                boolean done = false;

                // This loop reads the xml file for item tags
                while (!done) {
                    String tagName = parser.getName();
                    if (eventType != XmlPullParser.END_DOCUMENT) {
                        if (eventType == XmlPullParser.START_TAG && tagName.equals("item")) {
                            // Items without an android:id resolve to 0 and are skipped, since
                            // findItem needs the id.
                            int itemId = parser.getAttributeResourceValue(
                                    "http://schemas.android.com/apk/res/android",
                                    "id", 0);
                            if (itemId != 0) {
                                // Find menu status
                                int itemStatus = parser.getAttributeIntValue(
                                        "http://schemas.android.com/apk/res/android",
                                        "showAsAction", -1);

                                MenuItem item = menu.findItem(itemId);
                                if (item != null) {
                                    // set menu showAsAction
                                    try {
                                        // -1 is passed when the item has no showAsAction
                                        // attribute; an exception from setShowAsAction is ignored.
                                        item.setShowAsAction(itemStatus);
                                    } catch (Exception e) {
                                    }
                                }
                                int actionLayoutId = parser.getAttributeResourceValue(
                                        "http://schemas.android.com/apk/res/android",
                                        "actionLayout", -1);
                                if (actionLayoutId != -1) {
                                    item.setActionView(actionLayoutId);
                                }
                            }
                        }
                    } else {
                        done = true;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The parser is closed even when parsing throws.
                if (parser != null) {
                    parser.close();
                }
            }
        }
    }

    /**
     * Returns the support action bar.
     */
    public ActionBar getActionBarCompat() {
        return getSupportActionBar();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Check if activity is finishing or destroyed in a compatible way
     *
     * @return true if the activity is finishing or destroyed
     */
    public boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17, so on older versions only isFinishing counts.
        if (isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= 17 && isDestroyed();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view is null, so setContentViewInternal inflates this layout id.
        setContentViewInternal(null, layoutResID, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentViewInternal(view, -1, params);
    }

    /**
     * Rebuilds the whole window content on every call: inflates a fresh toolbar layout, replaces
     * toolbar, adds the child to ll_content and hands the root to the AppCompat delegate.
     */
    private void setContentViewInternal(View view, int layoutResID, ViewGroup.LayoutParams params) {
        View root;
        if (toolbarOverlay) {
            root = this.getLayoutInflater().inflate(R.layout.toolbar_overlay_layout, null);
        } else if (fitSystemWindows) {
            root = this.getLayoutInflater().inflate(R.layout.have_toolbar_layout_fitsystemwindows, null);
        } else {
            root = this.getLayoutInflater().inflate(R.layout.have_toolbar_layout, null);
        }
        FrameLayout ll_content = (FrameLayout) root.findViewById(R.id.ll_content);
        toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (fitSystemWindows) {
            int statusBarHeight = getStatusBarHeight();
            // Below API 19 the toolbar gets no top padding; from 19 on it is padded by the status
            // bar height and made that much taller. Example: a toolbar_height of 168px and a
            // status bar of 72px give top padding 72 and height 240.
            int topPadding = Build.VERSION.SDK_INT < 19 ? 0 : statusBarHeight;

            // The left, right and bottom paddings are kept; only the top padding is replaced.
            int talR = toolbar.getPaddingRight();
            int talT = toolbar.getPaddingBottom();
            int talL = toolbar.getPaddingLeft();
            toolbar.setPadding(talL, topPadding, talR, talT);

            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            lp.height = this.getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + topPadding;
            toolbar.setLayoutParams(lp);
        }
        this.setSupportActionBar(toolbar);
        // The toolbar is the action bar only from here on, so the up arrow that onCreate turns on
        // for every screen (the screens without one turn it off) is turned on here.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View child;
        if (view == null) {
            // Inflating with a null parent drops the layout's own root layout parameters, so the
            // child gets FrameLayout's default parameters when added to ll_content.
            child = this.getLayoutInflater().inflate(layoutResID, null);
        } else {
            child = view;
        }
        ll_content.addView(child);
        // The delegate is called directly, not this class's setContentView, which would re-enter
        // this method and wrap the root again.
        if (params != null) {
            this.getDelegate().setContentView(root, params);
        } else {
            this.getDelegate().setContentView(root);
        }

        // enable hardware acceleration for the window
        if (android.os.Build.VERSION.SDK_INT > 21) {
            // Runs only on API 22 and above, as the test is greater than 21.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        }
    }
}
