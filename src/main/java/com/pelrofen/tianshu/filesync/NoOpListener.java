/*
 * Observer whose progress and item-failure callbacks do nothing, for syncs that need no listener.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.CloudFile;

/**
 * 空的监听接口实现，在不使用监听接口时使用。
 * 
 */
final class NoOpListener implements FolderSyncer.SyncObserver
{
  @Override
  public void onProgress(SyncProgress ent)
  {
    // dummy impl
  }

  @Override
  public void onItemFailed(CloudFile cfi, int error)
  {
    // dummy impl
  }
}
