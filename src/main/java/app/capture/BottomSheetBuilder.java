/*
 * Builds a bottom sheet dialog that shows either menu items or the apps that can handle a share
 * intent. The caller sets options through chained setters. build() then inflates a list, a
 * three-column grid or a two-row horizontal layout, turns the menu or the matched activities into
 * Entry rows, and gives each RecyclerView a SheetAdapter. Clicks pass through a
 * DismissingItemListener, which calls the builder's listener and then closes the dialog. build()
 * also caps the sheet's peek height at three quarters of the screen and sets top, horizontally
 * centred gravity on the sheet container.
 */
package app.capture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.BCRLite.R;

import app.capture.model.AppEntry;
import app.capture.model.Entry;
import app.capture.model.IdEntry;
import app.capture.model.MenuEntry;
import app.capture.model.TitledEntry;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetBuilder {

    /**
     * These are the values setMode accepts; the mode field stays 0, which is MODE_LIST, until
     * setMode is called.
     */
    public static final int MODE_LIST = 0;
    public static final int MODE_GRID = 1;

    /**
     * Shows two horizontal rows, filled from the menu items of topGroupId and of bottomGroupId.
     */
    public static final int MODE_HIERARCHY = 2;
    /**
     * These are the group ids of the two MODE_HIERARCHY rows; both default to 0, which matches
     * menu items declared without a group.
     */
    private int topGroupId;
    private int bottomGroupId;

    private int mode;

    private Context context;

    /**
     * Package names to skip when listing share targets; null or empty skips none.
     */
    private List<String> excludedPackages;

    /**
     * A set menu takes precedence over menuResId; when it is null, menuResId is inflated into a
     * fresh MenuBuilder each time items are built.
     */
    private Menu menu;

    /**
     * Used only when neither a menu nor a positive menuResId is given; each activity that resolves
     * it becomes an AppEntry row.
     */
    private Intent shareIntent;

    private int menuResId;

    private int themeResId;

    /**
     * Passed into every MenuEntry and AppEntry created here.
     */
    private int iconColor;

    /**
     * Read as a color resource id, not a color value, because setupRecyclerView resolves it with
     * ContextCompat.getColor; it applies only when backgroundResId is 0.
     */
    private int backgroundColor;

    private int backgroundResId;

    /**
     * Stored in each divider IdEntry; the list adapter uses it as the divider's background when it
     * is non-zero.
     */
    private int dividerBackground;

    private int titleColor;

    private int textColor;

    /**
     * When null or empty, build() hides the title view.
     */
    private String title;

    /**
     * Package-visible so that DismissingItemListener can forward selections to it.
     */
    ItemSelectListener itemListener;

    public BottomSheetBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }


    /**
     * Collects the visible items of one menu group for a MODE_HIERARCHY row. A submenu item in the
     * group adds, in order: a divider, but only when it is not the first menu item and an earlier
     * submenu has already added a visible child; then a header, if its title is non-empty; then
     * its visible children. A plain item adds itself. Returns an empty list when there is no menu
     * and menuResId is not positive.
     */
    private List<Entry> buildItems(int groupId) {
        List<Entry> resId = new ArrayList<>();
        if ((menu != null || menuResId > 0)) {
            MenuItem menuItem;
            SubMenu subMenu = null;
            Menu realMenu = menu;
            if (realMenu == null) {
                realMenu = new MenuBuilder(context);
                // The menu is inflated anew on each call, so the two hierarchy rows each work on
                // their own copy.
                new androidx.appcompat.view.SupportMenuInflater(context).inflate(menuResId, realMenu);
            }
            boolean seenGroup = false;
            for (int i = 0; i < realMenu.size(); ++i) {
                menuItem = realMenu.getItem(i);
                if (menuItem.getGroupId() != groupId) {
                    continue;
                }
                if (!menuItem.isVisible()) {
                    continue;
                }
                if (menuItem.hasSubMenu()) {
                    subMenu = menuItem.getSubMenu();
                    if ((i != 0) && seenGroup) {
                        resId.add(new IdEntry(dividerBackground));
                    }
                    CharSequence title = menuItem.getTitle();
                    if (title != null && !title.equals("")) {
                        resId.add(new TitledEntry(title.toString(), titleColor));
                    }
                    for (int j = 0; j < subMenu.size(); ++j) {
                        menuItem = subMenu.getItem(j);
                        if (!menuItem.isVisible()) {
                            continue;
                        }
                        // Only visible submenu children set this, so a submenu whose children are
                        // all hidden never causes a divider before the next one.
                        seenGroup = true;
                        resId.add(new MenuEntry(menuItem, iconColor, textColor));
                    }
                } else {
                    resId.add(new MenuEntry(menuItem, iconColor, textColor));
                }
            }
        }
        return resId;
    }

    /**
     * Rejects anything but the three MODE_ constants, so build() always finds a layout for the
     * stored mode.
     */
    public BottomSheetBuilder setMode(int mode) {
        if (mode != MODE_LIST && mode != MODE_GRID && mode != MODE_HIERARCHY) {
            throw new IllegalArgumentException(
                    "Mode must be one of BottomSheetBuilder.MODE_LIST" +
                            "or BottomSheetBuilder.MODE_GRID or BottomSheetBuilder.MODE_HIERARCHY");
        }
        this.mode = mode;
        return this;
    }

    /**
     * Each adapter also receives this listener when it is created, but build() later replaces it
     * with a DismissingItemListener that calls this one.
     */
    public BottomSheetBuilder setItemListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
        return this;
    }

    /**
     * Takes precedence over menuResId and over the share intent.
     */
    public BottomSheetBuilder setMenu(Menu menu) {
        this.menu = menu;
        return this;
    }

    public BottomSheetBuilder setBackgroundColor(int color) {
        this.backgroundColor = color;
        return this;
    }






    /**
     * Throws IllegalStateException unless at least one item source is set. The steps run in a
     * fixed order: inflate the layout for the mode, fill the RecyclerViews, create the dialog,
     * swap each adapter's listener for a dismissing one, set the content view, and only then read
     * the sheet's parent, which exists only after setContentView.
     */
    public BottomSheetDialog build() {
        if(menu == null && menuResId == 0 && shareIntent == null) {
            throw new IllegalStateException("You need to provide at least one Menu or a Menu resource id or share Intent");
        }
        LayoutInflater inflater = LayoutInflater.from(context);


        View sheetView = null;
        // Each mode has its own layout; the ids looked up below (recyclerView, or recyclerViewTop,
        // recyclerViewBottom and line_divider) must exist in the matching layout.
        if(mode == MODE_GRID) {
            sheetView = inflater.inflate(R.layout.bottomsheetbuilder_sheet_grid, null);
        } else if(mode == MODE_LIST) {
            sheetView = inflater.inflate(R.layout.bottomsheetbuilder_sheet_list, null);
        } else if(mode == MODE_HIERARCHY) {
            sheetView = inflater.inflate(R.layout.bottomsheetbuilder_sheet_slide, null);
        }


        TextView tv = (TextView) sheetView.findViewById(R.id.textView_title);
        if(TextUtils.isEmpty(title)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(title);
        }

        // List and grid modes flatten the whole menu regardless of group, unlike buildItems.
        if(mode == MODE_GRID || mode == MODE_LIST) {

            List<Entry> itemsList = new ArrayList<>();
            // A menu source wins; the share intent is queried only when there is no menu and no
            // positive menuResId.
            if(menu != null || menuResId > 0) {
                MenuItem mi;
                SubMenu subMenu = null;
                Menu realMenu = menu;
                if (realMenu == null) {
                    realMenu = new MenuBuilder(context);
                    new androidx.appcompat.view.SupportMenuInflater(context).inflate(menuResId, realMenu);
                }
                boolean seenGroup = false;
                for (int i = 0; i < realMenu.size(); ++i) {
                    mi = realMenu.getItem(i);
                    if(!mi.isVisible()) {
                        continue;
                    }
                    if (mi.hasSubMenu()) {
                        subMenu = mi.getSubMenu();
                    }
                    // subMenu is reset to null after each submenu, so a plain item that follows
                    // one is not handled as a submenu.
                    if (subMenu != null) {
                        // Example: for a menu with two titled submenus A and B, the rows are
                        // header A, A's visible children, divider, header B, B's visible children.
                        if ((i != 0) && seenGroup) {
                            itemsList.add(new IdEntry(dividerBackground));
                        }
                        CharSequence title = mi.getTitle();
                        if(title != null && !title.equals("")) {
                            itemsList.add(new TitledEntry(title.toString(), titleColor));
                        }
                        for (int j = 0; j < subMenu.size(); ++j) {
                            mi = subMenu.getItem(j);
                            if (!mi.isVisible()) {
                                continue;
                            }
                            seenGroup = true;
                            itemsList.add(new MenuEntry(mi, iconColor, textColor));
                        }
                        subMenu = null;
                    } else {
                        itemsList.add(new MenuEntry(mi, iconColor, textColor));
                    }
                }
            } else if(shareIntent != null) {
                PackageManager pm = context.getPackageManager();
                // With flags 0, the lookup is not limited to activities in the default category.
                List<ResolveInfo> shareActivates = pm.queryIntentActivities(shareIntent, 0);
                if(shareActivates != null && !shareActivates.isEmpty()) {
                    boolean hasExclude = excludedPackages != null &&!excludedPackages.isEmpty();
                    for(ResolveInfo rInfo : shareActivates) {
                        String packageName = rInfo.activityInfo.packageName;
                        // Excluded packages are matched by exact package name.
                        if(hasExclude && excludedPackages.contains(packageName)) {
                            continue;
                        }
                        String label = rInfo.loadLabel(pm).toString();
                        String className = rInfo.activityInfo.name;
                        Drawable icon = rInfo.loadIcon(pm);
                        // The AppEntry keeps the ActivityInfo, which holds the target's package
                        // and class.
                        itemsList.add(new AppEntry(label, icon, iconColor, textColor, rInfo.activityInfo));
                    }
                }
            }

            if(mode == MODE_LIST) {
                setupRecyclerView(sheetView, R.id.recyclerView, new LinearLayoutManager(context), itemsList);
            } else if(mode == MODE_GRID) {
                // Three columns; GridSpanLookup gives every item one span, so each row holds three
                // items, and LayoutWidthUpdater sets the cell widths later.
                GridLayoutManager glm = new GridLayoutManager(context, 3);
                glm.setSpanSizeLookup(new GridSpanLookup(this));
                setupRecyclerView(sheetView, R.id.recyclerView, glm, itemsList);
            }
        } else if(mode == MODE_HIERARCHY) {
            // A RecyclerView cannot share its layout manager with another one, so the bottom row
            // gets a second instance below.
            LinearLayoutManager llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);

            List<Entry> top = buildItems(topGroupId);
            setupRecyclerView(sheetView, R.id.recyclerViewTop, llm, top);

            llm = new LinearLayoutManager(context);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            List<Entry> bottom = buildItems(bottomGroupId);
            setupRecyclerView(sheetView, R.id.recyclerViewBottom, llm, bottom);

            // The line between the rows is hidden when either row is empty.
            if ((top.size() <= 0) || (bottom.size() <= 0)) {
                sheetView.findViewById(R.id.line_divider).setVisibility(View.GONE);
            }
        }

        final BottomSheetDialog dialog;
        if (themeResId == 0) {
            dialog = new BottomSheetDialog(context, 0);
        } else {
            dialog = new BottomSheetDialog(context, themeResId);
        }

        // Wraps the caller's listener, so that a pick both reaches it and dismisses this dialog.
        DismissingItemListener dismissListener = new DismissingItemListener(this, dialog);

        // attachItemListener reads the adapters set above, so it must run after setupRecyclerView.
        if(mode == MODE_HIERARCHY) {
            attachItemListener(R.id.recyclerViewTop, sheetView, dismissListener);
            attachItemListener(R.id.recyclerViewBottom, sheetView, dismissListener);
        } else {
            attachItemListener(R.id.recyclerView, sheetView, dismissListener);
        }
        dialog.setContentView(sheetView);

        // The parent is the sheet container that BottomSheetDialog created during setContentView;
        // BottomSheetBehavior.from needs it to carry a BottomSheetBehavior.
        View layout = (View) sheetView.getParent();
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from(layout);

        // Measuring with unspecified specs (0) gives the content's natural height before the view
        // is laid out on screen.
        sheetView.measure(0, 0);
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        float density = context.getResources().getDisplayMetrics().density;

        // the sheet never opens higher than three quarters of the screen
        int dialogHeight = sheetView.getMeasuredHeight();
        // Example: on a 1920 px screen the cap is 1440, so a measured height of 2000 gives a peek
        // of 1440, while 800 stays 800.
        if (dialogHeight >= (int) ((screenHeight * 3) / 4)) {
            dialogHeight = (int) ((screenHeight * 3) / 4);
            mBehavior.setPeekHeight(dialogHeight);
        } else {
            mBehavior.setPeekHeight(dialogHeight);
        }

        // The cast holds because the sheet container sits inside the dialog's CoordinatorLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(params);
        return dialog;
    }

    /**
     * Finds the RecyclerView and applies the background, using backgroundResId first and otherwise
     * backgroundColor. It then sets a SheetAdapter whose last argument marks the view: 1 for the
     * top hierarchy row, 2 for the bottom row, and 0 for list and grid.
     */
    private RecyclerView setupRecyclerView(View root, int resId, RecyclerView.LayoutManager layout, List<Entry> items) {
        RecyclerView rv = (RecyclerView) root.findViewById(resId);
        if (backgroundResId != 0) {
            rv.setBackgroundResource(backgroundResId);
        } else if (backgroundColor != 0) {
            rv.setBackgroundColor(ContextCompat.getColor(context, backgroundColor));
        }
        rv.setHasFixedSize(true);
        rv.setLayoutManager(layout);
        if(mode == MODE_HIERARCHY) {
            if (R.id.recyclerViewTop == resId) {
                rv.setAdapter(new SheetAdapter(items, mode, itemListener, 1));
            } else if (R.id.recyclerViewBottom == resId) {
                rv.setAdapter(new SheetAdapter(items, mode, itemListener, 2));
            }
        } else if(mode == MODE_LIST || mode == MODE_GRID) {
            rv.setAdapter(new SheetAdapter(items, mode, itemListener, 0));
        }
        if(mode == MODE_GRID) {
            // Grid cell width depends on the RecyclerView's width, which is known only after
            // layout, so the update is posted to run then.
            rv.post(new LayoutWidthUpdater(this, rv));
        }
        return rv;
    }


    /**
     * Replaces the listener of the adapter already set on the view, so the view must already have
     * a SheetAdapter.
     */
    private void attachItemListener(int resId, View sheetView, ItemSelectListener listener) {
        RecyclerView rv = (RecyclerView) sheetView.findViewById(resId);
        SheetAdapter adapter = (SheetAdapter) rv.getAdapter();
        adapter.setListener(listener);
    }


}
