package widget.animation;

import a.f.f.A;
import a.f.f.B;
import a.f.f.w;

import android.view.View;

/**
 * Listener for the incoming view of a change; it acts on the view captured at construction.
 */
class ChangeNewListener extends RecyclerItemAnimator.AnimatorListenerBase {
    final RecyclerItemAnimator.ChangeInfo holder;
    final View view;
    final A animator;
    final RecyclerItemAnimator owner;


    ChangeNewListener(RecyclerItemAnimator itemAnimator, RecyclerItemAnimator.ChangeInfo changeinfo, A animatorCompat, View view1) {
        super();
        owner = itemAnimator;
        holder = changeinfo;
        animator = animatorCompat;
        view = view1;
    }

    @Override
    public void c(View view1) {
        owner.a(holder.newHolder, false);
    }

    @Override
    public void b(View view1) {
        // Resets the stored view rather than the callback's argument, then untracks newHolder
        // before the finish check.
        animator.a((B) null);
        w.a(view, 1.0F);
        w.j(view, 0.0F);
        w.k(view, 0.0F);
        owner.b(holder.newHolder);
        owner.changeAnimations.remove(holder.newHolder);
        owner.dispatchFinishedWhenDone();
    }
}
