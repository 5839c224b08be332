/*
 * Listens to the animation of the new holder in a change. On start it calls owner.a with false; on
 * end it detaches itself, restores the stored view's alpha and translation, calls owner.b, drops
 * the holder from changeAnimations and lets the owner report completion once nothing is running.
 */
package widget.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

class ChangeNewListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerItemAnimator.ChangeInfo holder;
    final View view;
    final ViewPropertyAnimatorCompat animator;
    final RecyclerItemAnimator owner;


    ChangeNewListener(RecyclerItemAnimator itemAnimator, RecyclerItemAnimator.ChangeInfo changeinfo, ViewPropertyAnimatorCompat animatorCompat, View view1) {
        super();
        owner = itemAnimator;
        holder = changeinfo;
        animator = animatorCompat;
        view = view1;
    }

    @Override
    public void onAnimationStart(View view1) {
        owner.a(holder.newHolder, false);
    }

    @Override
    public void onAnimationEnd(View view1) {
        // The listener is cleared first so this animator, if reused, does not call back into this
        // instance.
        animator.setListener(null);
        // Resets the view captured at construction rather than the callback argument, so a
        // recycled view starts opaque and unshifted.
        ViewCompat.setAlpha(view, 1.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setTranslationY(view, 0.0F);
        owner.b(holder.newHolder);
        owner.changeAnimations.remove(holder.newHolder);
        owner.dispatchFinishedWhenDone();
    }
}
