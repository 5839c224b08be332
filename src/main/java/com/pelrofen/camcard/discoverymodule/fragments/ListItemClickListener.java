package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;

import com.pelrofen.camcard.discoverymodule.data.ModuleListEntity;

/**
 * A tap on a row of a list module (picture on the left or on the right) opens its link; the
 * row's id goes with the event.
 */
class ListItemClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;
    final ModuleListEntity entity;
    final boolean right;

    ListItemClickListener(DiscoveryFragment fragment, ModuleListEntity entity, boolean right) {
        this.fragment = fragment;
        this.entity = entity;
        this.right = right;
    }

    @Override
    public void onClick(View v) {
        fragment.openLink(entity.url, entity.id);
    }
}
