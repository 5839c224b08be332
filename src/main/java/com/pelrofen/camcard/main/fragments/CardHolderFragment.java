/*
 * Container fragment that holds a PeopleFragment and a search overlay, and passes visibility,
 * refresh and search calls on to the people list. onCreateView inflates the layout and keeps the
 * overlay view, and onActivityCreated then finds or creates the PeopleFragment. Until that happens
 * peopleFragment is null, so every forwarding method checks it and does nothing. The one exception
 * is the options-menu flag from setPeopleVisible, which is stored and applied once the child
 * exists.
 */
package com.pelrofen.camcard.main.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.cloud.AppConfig;

import com.pelrofen.BCRLite.R;

public class CardHolderFragment extends Fragment{

	private PeopleFragment peopleFragment;

	private View overlayView;

	/**
	 * Last value given to setPeopleVisible, true by default; onActivityCreated applies it, so a
	 * call made before the child exists is not lost.
	 */
	private boolean userVisible = true;

	public void setPeopleUserVisible(boolean visible){
		if(peopleFragment!=null){
			peopleFragment.setUserVisibleHint(visible);
		}
	}

	public void setPeopleVisible(boolean visible) {
		this.userVisible = visible;
		if(peopleFragment!=null){
			peopleFragment.setOptionsMenuEnabled(visible);
		}
	}

	public void reloadPeopleData(){
		if(peopleFragment!=null){
			peopleFragment.refreshCards();
		}
	}

	public PeopleFragment getPeopleFragment() {
		return peopleFragment;
	}

	public void refreshPeopleList(){
		if(peopleFragment!=null){
			peopleFragment.startCapture();
		}
	}

	public void hideOverlay(){
		if (overlayView!=null) {
			overlayView.setVisibility(View.GONE);
		}
	}

	/**
	 * False while the people list's search is expanded, and also before the PeopleFragment exists.
	 */
	public boolean isPeopleReady() {
		return peopleFragment != null && !peopleFragment.isSearchExpanded();
	}

	public void exitSearchIfActive(){
		if(peopleFragment!=null && peopleFragment.isSearchExpanded()){
			peopleFragment.quitSearchMode();
		}
	}

	public void showOverlay(){
		if (overlayView!=null) {
			overlayView.setVisibility(View.VISIBLE);
			// The international build hides the company search entry inside the overlay each time
			// the overlay is shown.
			if (AppConfig.getInstance().isInternationalVersion()) {
				View view = overlayView.findViewById(R.id.search_company);
				view.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looks the child up by tag first, so a PeopleFragment that the activity's fragment
		// manager restored after recreation is reused rather than added a second time.
		peopleFragment = (PeopleFragment) getActivity().getSupportFragmentManager().findFragmentByTag("CardHolderFragmentPeopleFragment");
		if (peopleFragment == null) {
			peopleFragment = new PeopleFragment();
			peopleFragment.setTargetFragment(this, 0);
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.fragment_people, peopleFragment, "CardHolderFragmentPeopleFragment");
			transaction.commit();
		}
		peopleFragment.setOptionsMenuEnabled(userVisible);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cardholder, container, false);
		overlayView = view.findViewById(R.id.rl_search_overlay);
		// Clickable and focusable so the overlay consumes touches instead of passing them to views
		// behind it.
		overlayView.setClickable(true);
		overlayView.setFocusable(true);
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (peopleFragment != null) {
			peopleFragment.onHiddenChanged(hidden);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	public void handleListAction(String str, int nFlag)
	{
		// Only nFlag 0 reloads the cards; every other value, including 1, is ignored.
		if (nFlag != 1 && nFlag == 0) {
			if (peopleFragment != null) {
				peopleFragment.refreshCards();
			}
		}
	}
}
