/*
 * Lets code that holds only a Context start activities or intent senders for a result. It does
 * this through a shared UI-less ResultFragment tagged "GetActivityResult" in the activity's
 * support FragmentManager. The constructor posts the creation of a lazy holder to a
 * LifecycleHandler on the main looper. Each start call posts again and skips its work if that
 * holder is not yet set. Results return through ResultForwarder to whichever listener setListener
 * last stored. A context that is not a FragmentActivity leaves the handler null, and every start
 * call then does nothing.
 */
package com.pelrofen.pay.base.result;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelrofen.pay.base.lifecycle.LifecycleHandler;

public class ResultHelper {

    private LifecycleHandler        handler;
    private LazyHolder<ResultFragment> provider;
    ResultListener                  listener;

    public ResultHelper(@NonNull Context context) {
        if (context instanceof FragmentActivity) {
            FragmentActivity   activity = (FragmentActivity) context;
            FragmentManager    fm       = activity.getSupportFragmentManager();
            if (handler == null) handler = new LifecycleHandler(Looper.getMainLooper(), activity);
            handler.post(() -> provider = new LazyResultFragment(this, fm));
        }
    }

    final ResultFragment findOrCreateFragment(@NonNull FragmentManager fm) {
        // The tag must only ever hold a ResultFragment, or the cast below throws. A fragment found
        // by tag is given a listener that forwards to this helper.
        Fragment  fragment = fm.findFragmentByTag("GetActivityResult");
        boolean notExist = fragment == null;
        if (notExist) try {
            fragment = new ResultFragment();
            ((ResultFragment)fragment).setListener(new ResultForwarder(this));
            // commitNowAllowingStateLoss adds the fragment synchronously, even after the activity
            // saved its state. If it throws, the error is printed and the unattached fragment is
            // still returned, which callers reject through isAdded.
            fm.beginTransaction()
              .add(fragment, "GetActivityResult")
              .commitNowAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((ResultFragment)fragment).setListener(new ResultForwarder(this));
        return (ResultFragment)fragment;
    }

    public ResultHelper startIntentSenderForResult(PendingIntent intent, int requestCode) {
        Handler handler = this.handler;
        // With no handler, because the context was not a FragmentActivity, the call does nothing
        // but still returns this for chaining.
        if (handler == null) return this;
        handler.post(() -> {
            if (provider == null) return;
            ResultFragment fragment = ((LazyResultFragment)provider).getFragment();
            // A fragment that is not attached cannot start anything, so the request is dropped and
            // no result is ever delivered for its requestCode.
            if(fragment == null || !fragment.isAdded()) return;
            fragment.startIntentSender(intent, requestCode);
        });
        return this;
    }

    public ResultHelper startActivityForResult(Intent intent, int requestCode) {
        Handler handler = this.handler;
        if (handler == null) return this;
        handler.post(() -> {
            if (provider == null) return;
            Fragment fragment = ((LazyResultFragment)provider).getFragment();
            if(fragment == null || !fragment.isAdded()) return;
            fragment.startActivityForResult(intent, requestCode);
        });
        return this;
    }

    public ResultHelper setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    @FunctionalInterface
    public interface LazyHolder<V> {
        V getFragment();
    }
}
