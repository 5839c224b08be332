/*
 * Transfer listener that moves a progress array shared with its creator: each completed transfer
 * adds progress[0] to progress[1], caps it at progress[2], stores it on the task and notifies the
 * observer. Start and per-chunk events are only logged.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.TianShuAPI;

/**
 * 传输进度跟踪
 * 
 * 
 */
final class ProgressTracker implements TianShuAPI.TransferListener
{

  // 0单个文件进度，1文件总进度，2进度上限
  final float[] progress;

  final SyncProgress task;

  final FolderSyncer.SyncObserver callback;

  ProgressTracker(
      float[] progress,
      SyncProgress task,
      FolderSyncer.SyncObserver callback)
  {
    this.progress = progress;
    this.task = task;
    this.callback = callback;
  }

  @Override
  public void onProgress(int desc, long nread, long total)
  {
    TianShuAPI.logError("onProgress " + desc + "(" + nread + "/" + total + ")", null);
  }

  @Override
  public void onComplete()
  {
    TianShuAPI.logError("onComplete", null);
    // With step 0.2, total 0.9 and cap 1.0, the total becomes 1.0 rather than 1.1.
    progress[1] += progress[0];
    if (progress[1] > progress[2])
    {
      progress[1] = progress[2];
    }
    task.setProgress(progress[1]);
    callback.onProgress(task);
  }

  @Override
  public void onStart()
  {
    TianShuAPI.logError("onConnect", null);
  }
}
