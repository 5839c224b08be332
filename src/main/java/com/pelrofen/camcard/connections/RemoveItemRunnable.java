package com.pelrofen.camcard.connections;

/**
 * Runs after the 100 ms delay posted for message 103. The item is looked up again then, since earlier
 * removals may have shifted the list.
 */
class RemoveItemRunnable implements Runnable {
    final SaveContactsHandler owner;
    final int position;
    private final Object item;

    RemoveItemRunnable(SaveContactsHandler ownerAdapter, int position) {
        this.owner = ownerAdapter;
        this.position = position;
        this.item = ownerAdapter.fragment.recommendList.get(position);
    }

    @Override
    public void run() {
        SysContactsRecommendFragment.RecommendAdapter adapter = owner.fragment.adapter;
        int pos = owner.fragment.recommendList.indexOf(item);
        if (pos < 0) {
            return;
        }
        owner.fragment.recommendList.remove(pos);
        adapter.notifyItemRemoved(pos);
        // Rebinds the rows from pos to the end so their positions match the shifted list.
        adapter.notifyItemRangeChanged(pos, owner.fragment.recommendList.size());
    }
}
