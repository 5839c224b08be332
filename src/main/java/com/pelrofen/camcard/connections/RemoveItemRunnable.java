package com.pelrofen.camcard.connections;

/**
 * Runs after the 100 ms delay posted for message 103. The position must still be in range then, or
 * remove throws.
 */
class RemoveItemRunnable implements Runnable {
    final SaveContactsHandler owner;
    final int position;

    RemoveItemRunnable(SaveContactsHandler ownerAdapter, int position) {
        this.owner = ownerAdapter;
        this.position = position;
    }

    @Override
    public void run() {
        SysContactsRecommendFragment.RecommendAdapter adapter = owner.fragment.adapter;
        int pos = position;
        owner.fragment.recommendList.remove(pos);
        adapter.notifyItemRemoved(pos);
        // Rebinds the rows from pos to the end so their positions match the shifted list.
        adapter.notifyItemRangeChanged(pos, owner.fragment.recommendList.size());
    }
}
