/*
 * Listens to one holder's move animation. It calls owner.g when the animation starts. When it
 * ends, it detaches, calls owner.b, removes the holder from moveAnimations and asks the owner to
 * report completion once idle. On cancel it undoes the translation on the axes that actually
 * moved, using the deltas given at construction.
 */
package widget.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

class MoveAnimatorListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerView.ViewHolder holder;
    final int translateX;
    final int translateY;
    final ViewPropertyAnimatorCompat animator;
    final RecyclerItemAnimator owner;


    MoveAnimatorListener(RecyclerItemAnimator itemAnimator, RecyclerView.ViewHolder viewHolder, int deltaX, int deltaY, ViewPropertyAnimatorCompat animatorCompat) {
        super();
        owner = itemAnimator;
        holder = viewHolder;
        translateX = deltaX;
        translateY = deltaY;
        animator = animatorCompat;
    }

    @Override
    public void onAnimationStart(View view) {
        owner.g(holder);
    }

    @Override
    public void onAnimationEnd(View view) {
        // Detaching first stops a reused animator from calling back into this instance.
        animator.setListener(null);
        owner.b(holder);
        owner.moveAnimations.remove(holder);
        owner.dispatchFinishedWhenDone();
    }

    // Resets the translation that was applied for the move
    @Override
    public void onAnimationCancel(View view) {
        // Only axes with a nonzero delta are touched; for example deltaX 0 and deltaY 40 resets Y
        // alone.
        if (translateX != 0) {
            ViewCompat.setTranslationX(view, 0.0F);
        }
        if (translateY != 0) {
            ViewCompat.setTranslationY(view, 0.0F);
        }
    }
}
