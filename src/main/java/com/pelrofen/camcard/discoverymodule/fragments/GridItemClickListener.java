package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;

import com.pelrofen.camcard.discoverymodule.data.ModuleListEntity;

/**
 * A tap on one item of a discovery module opens its link; the item's id goes with the event.
 */
class GridItemClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;
    final ModuleListEntity entity;

    GridItemClickListener(DiscoveryFragment fragment, ModuleListEntity entity) {
        this.fragment = fragment;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        fragment.openLink(entity.url, entity.id);
    }
}
