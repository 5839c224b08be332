/*
 * Supplies and applies the peer's contact details for the chat detail fragment through
 * InfoFlowViewHolderLoader. fetch loads user info for a key that must be a String. bind takes the
 * fetched object and, when it is a ContactInfo, merges it into the fragment's peerInfo, redraws
 * the peer header and posts message 304 to the UI handler. Both steps do nothing once the host
 * activity is gone or finishing. Cached results are filed under the ContactInfo class name.
 */
package com.pelrofen.camcard.chat;

import com.pelrofen.camcard.infoflow.cache.InfoFlowUtil;
import com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader;
import com.pelrofen.tianshu.infoflow.ContactInfo;

class ChatsDetailContactCallback implements InfoFlowViewHolderLoader.ViewBinder {

	final ChatsDetailFragment chatsFragment;

	ChatsDetailContactCallback(ChatsDetailFragment chatsFragment) {
		this.chatsFragment = chatsFragment;
	}
	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewBinder#bind(com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewHolder, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void bind(InfoFlowViewHolderLoader.ViewHolder viewholder, Object paramObject1, Object paramObject2) {
		if (this.chatsFragment.getActivity() == null 
				|| this.chatsFragment.getActivity().isFinishing()) {
			return;
		}
		// Any other result type, or null, is ignored, so peerInfo changes only for real contact
		// data.
		if (paramObject1 != null && paramObject1 instanceof ContactInfo) {
			ContactInfo localContactInfo = (ContactInfo) paramObject1;
			InfoFlowUtil.mergeContactInfo(this.chatsFragment.peerInfo, localContactInfo);
			this.chatsFragment.loadPeerHeader();
			// The merge comes first, so the header and the 304 handler both see the merged
			// peerInfo. arg1 carries the fragment's current exchangeStatus.
			this.chatsFragment.uiHandler.sendMessage(this.chatsFragment.uiHandler.obtainMessage(
					304, this.chatsFragment.exchangeStatus, 0));
		}
	}

	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewBinder#fetch(java.lang.Object, boolean)
	 */
	@Override
	public InfoFlowViewHolderLoader.LoadResult fetch(Object paramObject, boolean paramBoolean) {
		if (this.chatsFragment.getActivity() == null 
				|| this.chatsFragment.getActivity().isFinishing()) {
			return null;
		}
		return InfoFlowUtil.getUserInfoObjects(this.chatsFragment.getActivity(), 
				(String)paramObject, paramBoolean, false);
	}

	/* (non-Javadoc)
	 * @see com.pelrofen.camcard.infoflow.cache.InfoFlowViewHolderLoader.ViewBinder#getCacheKey()
	 */
	@Override
	public String getCacheKey() {
		return ContactInfo.class.getName();
	}

}
