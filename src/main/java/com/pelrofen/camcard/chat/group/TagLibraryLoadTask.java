/*
 * Loads the tag library on a background thread. It takes the queried list and saves it through the
 * activity, or uses the locally saved list when the query returns null. Any tags found are
 * appended to tagLibList.
 */
package com.pelrofen.camcard.chat.group;

import com.pelrofen.camcard.chat.service.BlockedIMApi;

// 在后台加载标签库，完成后通知界面显示
class TagLibraryLoadTask implements Runnable {

    private final EditGroupInfoActivity activity;

    TagLibraryLoadTask(EditGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        String[] tagLibs = BlockedIMApi.queryStringList();
        if (tagLibs != null) {
            activity.savedTagLibs(tagLibs);
        } else {
            tagLibs = activity.loadLocalTagLibs();
        }
        if (tagLibs != null) {
            int tagLibsLength = tagLibs.length;
            for (int i = 0; i < tagLibsLength; i++) {
                String addTag = tagLibs[i];
                activity.tagLibList.add(addTag);
            }
        }
        // Sent even when both sources give null, so the activity still runs its autocomplete step.
        activity.handler.sendEmptyMessage(100);
    }
}
