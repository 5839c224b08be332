/*
 * Counterpart of ChangeNewListener for the old holder of a change. It calls owner.a with true on
 * start, and on end it detaches, resets the callback view's alpha and translation, calls owner.b,
 * removes the holder from changeAnimations and asks the owner to report completion when idle.
 */
package widget.animation;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

class ChangeOldListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerItemAnimator.ChangeInfo holder;
    final ViewPropertyAnimatorCompat animator;
    final RecyclerItemAnimator owner;


    ChangeOldListener(RecyclerItemAnimator itemAnimator, RecyclerItemAnimator.ChangeInfo changeinfo, ViewPropertyAnimatorCompat animatorCompat) {
        super();
        owner = itemAnimator;
        holder = changeinfo;
        animator = animatorCompat;
    }

    @Override
    public void onAnimationStart(View view) {
        owner.a(holder.oldHolder, true);
    }

    @Override
    public void onAnimationEnd(View view) {
        // Clearing the listener keeps a reused animator from firing this end logic again.
        animator.setListener(null);
        ViewCompat.setAlpha(view, 1.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setTranslationY(view, 0.0F);
        owner.b(holder.oldHolder);
        owner.changeAnimations.remove(holder.oldHolder);
        owner.dispatchFinishedWhenDone();
    }
}
