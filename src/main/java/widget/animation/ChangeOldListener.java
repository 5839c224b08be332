package widget.animation;

import a.f.f.A;
import a.f.f.B;
import a.f.f.w;

import android.view.View;

/**
 * Listener for the outgoing view of a change; holder is the ChangeInfo, not a view holder.
 */
class ChangeOldListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerItemAnimator.ChangeInfo holder;
    final A animator;
    final RecyclerItemAnimator owner;


    ChangeOldListener(RecyclerItemAnimator itemAnimator, RecyclerItemAnimator.ChangeInfo changeinfo, A animatorCompat) {
        super();
        owner = itemAnimator;
        holder = changeinfo;
        animator = animatorCompat;
    }

    @Override
    public void c(View view) {
        owner.a(holder.oldHolder, true);
    }

    @Override
    public void b(View view) {
        animator.a((B) null);
        // The view is restored before oldHolder is untracked and the finish check runs.
        w.a(view, 1.0F);
        w.j(view, 0.0F);
        w.k(view, 0.0F);
        owner.b(holder.oldHolder);
        owner.changeAnimations.remove(holder.oldHolder);
        owner.dispatchFinishedWhenDone();
    }
}
