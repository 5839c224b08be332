package com.pelrofen.camcard.discoverymodule.fragments;

import android.view.View;

import com.pelrofen.camcard.discoverymodule.data.ActivityModuleEntity;

/**
 * The "more" link of a discovery module opens the module's own page; the module's type goes
 * with the event.
 */
class GroupMoreClickListener implements View.OnClickListener {
    final DiscoveryFragment fragment;
    final ActivityModuleEntity module;
    final String style;

    GroupMoreClickListener(DiscoveryFragment fragment, ActivityModuleEntity module, String style) {
        this.fragment = fragment;
        this.module = module;
        this.style = style;
    }

    @Override
    public void onClick(View v) {
        fragment.openLink(module.getType_url(), module.getType_id());
    }
}
