/*
 * Shows a badge of pending connection activity and opens NewCardsActivity when tapped. Two sources
 * feed the number. A cursor loader with id 1 supplies exchangeCount, and ConnectionEntryInfo
 * objects supply newCount. Those objects come from the local cache on resume, from
 * LoadConnectionInfoTask threads, or from EventBus posts. updateCountView combines both counts and
 * toggles MainActivity's card-holder icon. The loader is started in onResume and destroyed in
 * onDestroy, and the EventBus subscription lasts only from onResume to onPause.
 */
package com.pelrofen.camcard.connections;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import app.cloud.AppConfig;
import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.chat.ConnectionUtils;
import com.pelrofen.camcard.main.activitys.MainActivity;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tianshu.connection.ConnectionEntryInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionEntryFragment extends Fragment implements View.OnClickListener {

    private TextView countView;

    /**
     * Created on the thread that constructs the fragment. LoadConnectionInfoTask posts its results
     * through it.
     */
    Handler handler = new Handler();

    private int newCount = 0;

    int exchangeCount = 0;

    private LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = null;

    /**
     * Background sync results are posted back only while this is false. onResume clears it when
     * the signed-in account has changed.
     */
    boolean needsRefresh = true;

    /**
     * Account id seen last. It stays -1 until onCreate reads the current one, so a later change
     * can be detected in onResume.
     */
    private long lastAccountId = -1;

    /**
     * The international build counts only exchange notifications; other builds add newly added
     * connections. For example, exchangeCount 3 and newCount 120 give 123, which shows as "99+". A
     * total of 0 hides the badge and clears its text.
     */
    final void updateCountView() {
        int count;
        if (AppConfig.getInstance().isInternationalVersion()) {
            count = exchangeCount;
        } else {
            count = exchangeCount
                + newCount;
        }
        Util.d("ConnectionEntryFragment", "statistics -> mExchangeCount:" + exchangeCount + ",mNewCount:" + newCount);
        MainActivity activity = (MainActivity)getActivity();
        if (count > 0) {
            countView.setVisibility(View.VISIBLE);
            activity.refreshCardHoldIcon(true);

            if (count < 100) {
                countView.setText("" + count);
            } else {
                countView.setText("99+");
            }
        } else {
            activity.refreshCardHoldIcon(false);

            countView.setVisibility(View.INVISIBLE);
            countView.setText("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // The logged value is the raw sum of both counts, even in the international build where
        // the badge shows only exchangeCount.
        LogAgent2.actionWithValue(100669,
                exchangeCount
                    + newCount);

        Intent intent = new Intent(getActivity(), NewCardsActivity.class);
        startActivity(intent);
    }

    /**
     * Delivered on the main thread, and only while the fragment is registered between onResume and
     * onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionUpdate(ConnectionEntryInfo entryInfo) {
        updateConnectionInfo(entryInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BcrApplication application = (BcrApplication) getActivity().getApplication();
        lastAccountId = application.getCurrentAccountId();

        // Only the non-international build syncs connection info from the server.
        if (!AppConfig.getInstance().isInternationalVersion()) {
            new Thread(new LoadConnectionInfoTask(this)).start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fg_connection_entry, null);

        countView = (TextView) rootView
                .findViewById(R.id.tv_connection_count);
        
        rootView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Id 1 matches the loader set up in onResume.
        getLoaderManager().destroyLoader(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // The first resume creates the loader. Later resumes restart it, so the count is queried
        // again each time the fragment comes back.
        if (loaderCallbacks == null) {
            loaderCallbacks = new ConnectionCountLoaderCallbacks(this); 
            getLoaderManager().initLoader(1, null, loaderCallbacks);
        } else {
            getLoaderManager().restartLoader(1, null, loaderCallbacks);
        }

        // The cached info fills the badge at once. With no cache, zero new connections are shown
        // until a sync or event arrives.
        ConnectionEntryInfo entryInfo
                = ConnectionUtils.loadCachedConnectionInfo(getActivity());

        if (entryInfo != null) {
            updateConnectionInfo(entryInfo);
        } else {
            updateConnectionInfo(new ConnectionEntryInfo(0, 0));
        }

        BcrApplication application = (BcrApplication) getActivity().getApplication();
        long accountId = application.getCurrentAccountId();
        // A changed account triggers a fresh sync. Clearing needsRefresh lets that sync's result
        // be posted back to this fragment.
        if (accountId != lastAccountId) {
            lastAccountId = accountId;
            needsRefresh = false;
            if (!AppConfig.getInstance().isInternationalVersion()) {
                new Thread(new LoadConnectionInfoTask(this)).start();
            }
        }

        // Registering last means events only arrive after the cached values have been applied.
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing when the fragment is detached or has no view. A null entry keeps the old
     * newCount and clears the card-holder flag. Otherwise the root view is made visible, and the
     * flag is set when there is at least one new connection.
     */
    void updateConnectionInfo(ConnectionEntryInfo entry) {
        if (!isDetached() && getView() != null) {
            boolean hasNew = false;
            if (entry != null) {
                getView().setVisibility(View.VISIBLE);

                newCount = entry.getNewAddCount();
                if (newCount > 0) {
                    hasNew = true;
                }
            }

            if (getActivity() instanceof MainActivity) {
            	((MainActivity) getActivity()).setCardHolderFlag(hasNew);
            }

            updateCountView();
        }
    }
}
