/*
 * Holds a callback, code and payload so postResult can call onResult later on the handler's
 * thread, boxing the code as an Integer.
 */
package com.pelrofen.tsapp.sync;

final class CallbackRunnable implements Runnable
{
    final AccountTasks.ResultCallback callback;
    final int what;
    final Object result;

    CallbackRunnable(AccountTasks.ResultCallback callback, int what, Object result)
    {
        this.callback = callback;
        this.what = what;
        this.result = result;
    }

    @Override
    public void run()
    {
        this.callback.onResult(Integer.valueOf(this.what), this.result);
    }
}
