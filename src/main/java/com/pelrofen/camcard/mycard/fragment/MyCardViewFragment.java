/*
 * Shows the user's own card using the shared card-view fragment, hosted by its own nested
 * activity. onCreate reads the local card id, finishes the activity if there is none, and starts a
 * thread that loads the card data. onActivityCreated restarts loader 100, whose callbacks pass the
 * cursor to bindCardData; that method builds the card, tags the front and back images, and binds
 * it. On resume the action panels are hidden, and the edit menu item opens the profile detail
 * editor.
 */
package com.pelrofen.camcard.mycard.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import com.pelrofen.BCRLite.R;
import com.pelrofen.camcard.BcrApplication;
import com.pelrofen.camcard.Util;
import com.pelrofen.camcard.cardinfo.data.CardImageData;
import com.pelrofen.camcard.cardinfo.data.CardInfoData;
import com.pelrofen.camcard.cardinfo.fragments.AbsCardViewFragmentNewStyle;
import com.pelrofen.log.LogAgent2;
import com.pelrofen.tsapp.sync.ECardSyncHelper;
import com.pelrofen.util.ActivityThemeHelper;

/**
 * @description card view fragment for my mycard.
 *
 */
public class MyCardViewFragment extends AbsCardViewFragmentNewStyle {

    /**
     * action bar activity
     *
     */
    public static class Activity extends AppCompatActivity {
        private MyCardViewFragment mFragment = null;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_cardinfo2);
            ActivityThemeHelper.apply(Activity.this);
            mFragment = new MyCardViewFragment();
            // The fragment goes into activity_cardinfo_layout under the tag mycardViewFragment;
            // replace removes any fragment already in that container.
            final FragmentTransaction fgTransaction = getSupportFragmentManager().beginTransaction();
            fgTransaction.replace(R.id.activity_cardinfo_layout, mFragment, "mycardViewFragment");
            fgTransaction.commit();
        }
    }

    /**
     * Created once in onActivityCreated and reused on later calls.
     */
    private LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = null;
    /**
     * Null until one of the two loads finishes; whichever write lands last is kept.
     */
    CardInfoData cardInfoData = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mLoaderCallbacks == null) {
            mLoaderCallbacks = new MyCardViewLoaderCallback(this);
        }
        if (getActivity() != null) {
            // restartLoader rather than initLoader, so a fresh query for id 100 runs each time;
            // onDestroy destroys the same id.
            LoaderManager.getInstance(MyCardViewFragment.this).restartLoader(100, null,
                    mLoaderCallbacks);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        localCardId = Util.getMyCardId(getActivity());
        // An e-card's source is its e-card id, as the card view reads it.
        cardSource = Util.getEcardId(getActivity());

        // A card id of 0 or below means there is no own card. finish only asks the activity to
        // close, so the rest of onCreate still runs with that id.
        if (localCardId <= 0) {
            getActivity().finish();
        }
        // The e-card id the card view uses is set to the local card id, not to the value read by
        // getEcardId.
        eCardId = localCardId;
        LogAgent2.onEvent(101217);
        // cardInfoData is written both here, off the UI thread, and in bindCardData.
        new Thread(new Runnable(){
            @Override
            public void run() {
                cardInfoData = ECardSyncHelper.loadCardData(getActivity(),
                        eCardId, true);
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoaderManager.getInstance(MyCardViewFragment.this).destroyLoader(100);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the edit item is handled here: it logs event 101223 and opens
		// ProfileDetailInfoFragment.Activity with the card id as contact_id.
		switch (item.getItemId()) {
		case R.id.menu_card_view_edit:
            LogAgent2.onEvent(101223);
			Intent intent = new Intent(getActivity(), ProfileDetailInfoFragment.Activity.class);
			intent.putExtra("contact_id", localCardId);
			startActivity(intent, null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Both panels are hidden on every resume, after the base class has run its own onResume.
        topActionPanel.setVisibility(View.GONE);
        buttonPanel.setVisibility(View.GONE);
    }

    /**
     * 从游标读取名片数据，标记正反面图片后显示
     */
    static void bindCardData(MyCardViewFragment fragment, Cursor cursor) {
        fragment.cardInfoData = ECardSyncHelper.buildCardFromCursor(fragment.getActivity(), cursor, false);
        CardInfoData data = fragment.cardInfoData;
        if (data != null) {
            CardImageData[] images = data.getImages();
            // Index 0 is tagged as the front and index 1 as the back, so the array must hold at
            // least two slots; null slots are skipped.
            if (images[0] != null) {
                images[0].setType(CardImageData.L_FRONT_IMAGE);
            }
            if (images[1] != null) {
                images[1].setType(CardImageData.L_BACK_IMAGE);
            }
            // Hands the built data to the base class's instance bindCardData; if building gives
            // null, nothing is bound.
            fragment.bindCardData(data);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Tells the base card view that it is showing the user's own card.
     */
    @Override
    protected boolean isFromMyCard() {
        return true;
    }

    @Override
    protected void initContentViews(View root) {
    }
}
