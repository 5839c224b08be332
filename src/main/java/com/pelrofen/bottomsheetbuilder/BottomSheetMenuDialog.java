/*
 * Bottom sheet dialog that wraps the given content view in a coordinator container inflated from a
 * layout and attaches a bottom sheet behavior to it. It also becomes the selection listener of the
 * content's item adapter. A selection first acts on the behavior, when one is set, and then
 * forwards the item to an outside listener.
 */
package com.pelrofen.bottomsheetbuilder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pelrofen.BCRLite.R;
import com.pelrofen.bottomsheetbuilder.model.ActionItem;

public class BottomSheetMenuDialog extends BottomSheetDialog
        implements SelectionListener<ActionItem> {

    /**
     * Set in setContentView and null before it, which is why onStart and onSelected check it.
     */
    private BottomSheetBehavior behavior;
    private BottomSheetBehavior.a_2 behaviorCallback;
    private SelectionListener itemClickListener;

    @Override
    protected void onStart() {
        super.onStart();
        if (behavior != null) {
            // expanded
            behavior.c(3);
        }
    }

    @Override
    public void setContentView(View contentView) {

        AppCompatDelegate delegate = getDelegate();
        // A new container is inflated on every call, and the content is added to it before the
        // delegate receives the container.
        CoordinatorLayout containerView = (CoordinatorLayout)
                View.inflate(getContext(), R.layout.bottomsheetbuilder_dialog, null);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setBehavior(new BottomSheetBehavior());
        containerView.addView(contentView, layoutParams);

        behavior = BottomSheetBehavior.b(contentView);
        behavior.a(behaviorCallback);
        behavior.b(true);
        // The value passed is the screen height minus the top margin dimension: a 2000px screen
        // with a 120px margin gives 1880.
        float px = getContext().getResources().getDisplayMetrics().heightPixels;
        behavior.b(
                (int) (px - getContext().getResources().getDimensionPixelOffset(
                         // 底部dialog顶部需要留出一部分间隙空间
                        R.dimen.bottomsheet_top_margin)));


        // The content must hold this RecyclerView with a BottomSheetItemAdapter attached, or the
        // cast below fails; clicks then route through onSelected.
        final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        ((BottomSheetItemAdapter) recyclerView.getAdapter()).setItemClickListener(this);

        TypedValue tv = new TypedValue();
        boolean closeOnTouchOutside = false;
        // The touch-outside view gets a CancelClickListener only when the theme resolves
        // windowCloseOnTouchOutside to a non-zero value; an unresolved attribute counts as off.
        if (getContext().getTheme().resolveAttribute(android.R.attr.windowCloseOnTouchOutside, tv,
                                                     true)) {
            if (tv.data != 0) {

                closeOnTouchOutside = true;
            }
        }
        if (closeOnTouchOutside) {
            View viewById = containerView.findViewById(R.id.touch_outside);
            viewById.setOnClickListener(new CancelClickListener(this));
        }

        delegate.setContentView(containerView);
    }

    @Override
    public void onSelected(ActionItem item) {
        if (behavior != null) {
            // hidden
            behavior.c(5);
        }
        if (itemClickListener != null) {
            itemClickListener.onSelected(item);
        }
    }

    public void setItemClickListener(SelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected BottomSheetMenuDialog(Context context) {
        super(context, 0);
    }
}
