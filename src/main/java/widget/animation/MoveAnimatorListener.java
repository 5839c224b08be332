package widget.animation;

import a.f.f.A;
import a.f.f.B;
import a.f.f.w;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for one move animation of holder; translateX and translateY are the deltas that move
 * applied.
 */
class MoveAnimatorListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerView.s holder;
    final int translateX;
    final int translateY;
    final A animator;
    final RecyclerItemAnimator owner;


    MoveAnimatorListener(RecyclerItemAnimator itemAnimator, RecyclerView.s viewHolder, int deltaX, int deltaY, A animatorCompat) {
        super();
        owner = itemAnimator;
        holder = viewHolder;
        translateX = deltaX;
        translateY = deltaY;
        animator = animatorCompat;
    }

    @Override
    public void c(View view) {
        owner.g(holder);
    }

    @Override
    public void b(View view) {
        animator.a((B) null);
        owner.b(holder);
        // The holder is untracked before the finish check, so it no longer counts as running.
        owner.moveAnimations.remove(holder);
        owner.dispatchFinishedWhenDone();
    }

    // Resets the translation that was applied for the move
    @Override
    public void a(View view) {
        // An axis with a zero delta was never shifted, so it is left alone.
        if (translateX != 0) {
            w.j(view, 0.0F);
        }
        if (translateY != 0) {
            w.k(view, 0.0F);
        }
    }
}
