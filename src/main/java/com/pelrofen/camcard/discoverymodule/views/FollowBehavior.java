/*
 * A CoordinatorLayout behavior that keeps its child placed directly below an anchor view. The
 * anchor's resource id is read from the layout attributes when the behavior is inflated. The
 * coordinator then treats that view as a dependency and, whenever it changes, moves the child's Y
 * to the anchor's bottom edge.
 */
package com.pelrofen.camcard.discoverymodule.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.pelrofen.camcard.discoverymodule.StyleableIds;

public class FollowBehavior extends CoordinatorLayout.Behavior {
    private int anchorId;

    public FollowBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleableIds.primaryIds);
        // Only the attributes actually present are visited. If the matching one is absent,
        // anchorId keeps its default of 0.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int anchorIdIndex = typedArray.getIndex(i);
            if (typedArray.getIndex(i) == StyleableIds.defaultFlagA) {
                anchorId = typedArray.getResourceId(anchorIdIndex, -1);
            }
        }
        typedArray.recycle();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency.getId() == anchorId;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: an anchor at y=100 with height 48 puts the child at y=148. Returning true tells
        // the coordinator that the child's position changed.
        child.setY(dependency.getY() + dependency.getHeight());
        return true;
    }
}
