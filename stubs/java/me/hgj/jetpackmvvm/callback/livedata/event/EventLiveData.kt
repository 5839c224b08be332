/*
 * Stand-in for the JetpackMvvm library's event live data (the registry does not serve the
 * library), on androidx's MutableLiveData: a value is an event, handed to the observers that were
 * registered when it was set and not replayed to observers that register later. value still reads
 * the last one.
 */
package me.hgj.jetpackmvvm.callback.livedata.event

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

open class EventLiveData<T> : MutableLiveData<T>() {
    private var version = 0

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, EventObserver(observer, version))
    }

    /** Observes while the activity is started. */
    fun observeInActivity(activity: AppCompatActivity, observer: Observer<in T>) {
        observe(activity, observer)
    }

    /** Observes while the fragment is started. */
    fun observeInFragment(fragment: Fragment, observer: Observer<in T>) {
        observe(fragment, observer)
    }

    /** Hands on only the values set after the observer registered. */
    private inner class EventObserver(val observer: Observer<in T>, val since: Int) : Observer<T> {
        override fun onChanged(t: T) {
            if (version > since) {
                observer.onChanged(t)
            }
        }
    }
}
