/*
 * Fills a recommendation row's avatar, title and subtitle views from a loaded result; AvatarLoader
 * and BindRunnable call bindView.
 */
package com.pelrofen.camcard.message.fragment;

class AvatarBinder implements AvatarLoader.Callback{

    AvatarBinder(CardRecommendListFragment.AdapterHolder holder) {
    }

    public void bindView(CardRecommendListFragment.ItemViewHolder holder, AvatarLoader.AvatarResult result) {
        holder.avatarView.setImageBitmap(result.avatar);
        holder.subtitleView.setText(result.subtitle);
        holder.titleView.setText(result.title);
    }
}
