/*
 * Handles each item of a remote batch: it first moves the shared progress total one step, capped
 * at maxProgress, and notifies the observer. It then writes, removes or updates the file through
 * the adapter by the item's state. Finally it records the item's version on the task and, for
 * AbstractSyncAdapter targets, as the folder version.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.TianShuAPI;

import java.io.IOException;
import java.io.InputStream;

/**
 * 处理远程流回调
 * 
 * 
 */
final class StreamCallback implements TianShuAPI.BatchItemHandler
{
  // 0 单个文件进度，1总进度
  final float[] progress;

  final float maxProgress;

  final SyncProgress task;

  final FolderSyncer.SyncObserver callback;

  final SyncAdapter target;
  
  final String folder;

  StreamCallback(
      float[] progress,
      float maxProgress,
      SyncProgress task,
      FolderSyncer.SyncObserver callback,
      SyncAdapter target,
      String folder)
  {
    this.progress = progress;
    this.maxProgress = maxProgress;
    this.task = task;
    this.callback = callback;
    this.target = target;
    this.folder = folder;
  }

  @Override
  public void onItem(String name, int version, int state, long len, long modifiedTime,
      InputStream is) throws IOException
  {
    // 更新进度，进度条向前推进一格
    progress[1] += this.progress[0];
    // For example with step 0.3, total 0.9 and cap 1.0, the total becomes 1.0 rather than 1.2.
    if (this.progress[1] > this.maxProgress)
    {
      this.progress[1] = this.maxProgress;
    }
    this.task.setProgress(this.progress[1]);
    this.callback.onProgress(this.task);

    // 按状态处理每个文件
    switch (state)
    {
    // 写入文件，失败时删除不完整的文件
    case 1:
      // State 1 adds with cleanup of partial files, state 2 removes, state 3 updates; any other
      // state only moves progress and version. An exception thrown here skips the version update
      // below.
      target.addFileWithCleanup(folder, name, version, is, len, modifiedTime);
      this.task.fileCount++;
      break;
    // 删除文件
    case 2:
      target.removeFile(folder, name, version, modifiedTime);
      this.task.totalCount++;
      break;
    // 写入文件
    case 3:
      target.updateFile(folder, name, version, is, len, modifiedTime);
      this.task.folderCount++;
      break;
    }
    // Runs after each item, so the last item processed sets the folder version.
    this.task.version = version;
    if (this.target instanceof AbstractSyncAdapter)
    {
      AbstractSyncAdapter abstractSyncAdapter = (AbstractSyncAdapter) this.target;
      abstractSyncAdapter.setVersion(version);
    }
  }

}
