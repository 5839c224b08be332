/*
 * Binds contact details into a connection row for InfoFlowViewHolderLoader. fetch loads user info
 * for the row's userId, from the server when asked. bind then fills the name and shows or hides
 * two status badges on the holder. getCacheKey returns the ContactInfo class name as the key.
 */
package com.pelrofen.camcard.connections;

import android.view.View;

import com.pelrofen.camcard.connections.entity.ConnectionItem2;
import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class ContactInfoBinder implements InfoFlowViewHolderLoader.ViewBinder {
	final NewCardsActivity.ConnectionListAdapter adapter;

	ContactInfoBinder(NewCardsActivity.ConnectionListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void bind(InfoFlowViewHolderLoader.ViewHolder viewHolder, Object data, Object tag) {
		NewCardsActivity.ViewHolder holder = (NewCardsActivity.ViewHolder) viewHolder;
		// Null data or data of any other type leaves the holder untouched.
		if(data != null && data instanceof ContactInfo) {
			ContactInfo info = (ContactInfo) data;
			holder.nameText.setText(info.getName());
			// Each badge shows only when its status equals 1. Any other value hides it with GONE,
			// so it takes no layout space.
			holder.companyStatusView.setVisibility(
					info.getCompanyStatus() == 1 ? View.VISIBLE : View.GONE);
			holder.zmxyStatusView.setVisibility(
					info.getZmxyStatus() == 1 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public InfoFlowViewHolderLoader.LoadResult fetch(Object data, boolean fetchServer) {
		// The data passed to fetch must be a ConnectionItem2; the cast fails for anything else.
		ConnectionItem2 item = (ConnectionItem2) data;
		InfoFlowViewHolderLoader.LoadResult result = InfoFlowUtil.getUserInfoObjects(adapter.activity.getApplicationContext(), item.userId, fetchServer, false);
		return result;
	}

	@Override
	public String getCacheKey() {
		// Every row returns the same key, whatever its data.
		return ContactInfo.class.getName();
	}
}
