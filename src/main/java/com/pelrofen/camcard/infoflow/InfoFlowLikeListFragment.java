/*
 * Shows like entries in a vertical RecyclerView. The adapter is built in onCreate over the
 * fragment's own list and attached once the view is inflated, which relies on onCreate running
 * before onCreateView.
 */
package com.pelrofen.camcard.infoflow;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrofen.BCRLite.R;
import com.pelrofen.tianshu.infoflow.InfoFlowLikeList;

import java.util.ArrayList;
import java.util.List;

public class InfoFlowLikeListFragment extends Fragment{

    /**
     * Starts empty and is passed to the adapter in onCreate, so the list shows nothing until
     * entries are added.
     */
    private List<InfoFlowLikeList.InfoFlowLikeEntity> likeEntities = new ArrayList<>();
    InfoFlowLikeListAdapter adapter;

    public InfoFlowLikeListFragment() {
        // A presenter is created with this fragment, but the fragment keeps no reference to it.
        new InfoFlowLikeListPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root view must be a RecyclerView, or this cast throws.
        RecyclerView rcv = (RecyclerView)inflater.inflate(R.layout.fg_recyclerview_list, container, false);
        rcv.setLayoutManager(new LinearLayoutManager(rcv.getContext()));
        rcv.setAdapter(adapter);
        return rcv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new InfoFlowLikeListAdapter(this, getActivity(), likeEntities);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Only defers to the superclass, so no adapter or list cleanup happens here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
