/*
 * Slides a CoordinatorLayout child with a RecyclerView sibling. At the RecyclerView's first
 * position the child is shifted up by its full height. It returns to place as the RecyclerView's
 * top rises to the child's height.
 */
package com.pelrofen.module_oscompanydata.ui.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

class ToolBarHideToShowBehavior(context: Context, attributeSet: AttributeSet) :
    CoordinatorLayout.Behavior<View>(context, attributeSet) {
    //标题高度
    private var headerOffset = 0f

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is RecyclerView
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        if (headerOffset == 0f) {
            headerOffset = dependency.y - child.height
        }
        val dependencyY = dependency.y - child.height
        var scrollOffset = if (dependencyY < 0) 0f else dependencyY
        // Example: child height 100 and first RecyclerView y 400 give headerOffset 300. At y 400
        // the translation is -100, at y 250 it is -50, and at y 100 or less it is 0.
        child.translationY = if (headerOffset == 0f) 0f else -scrollOffset / headerOffset * child.height
        return true
    }
}
