/*
 * Base adapter whose sync start and end callbacks do nothing, which always reports ready, and
 * whose setVersion forwards to setFolderVersion.
 */
package com.pelrofen.tianshu.filesync;

/**
 * 抽象适配器，实现SyncListener接口，提供缺省的空实现。
 * 
 */
public abstract class AbstractSyncAdapter implements SyncAdapter, SyncListener
{

  @Override
  public void onSyncStart()
  {
    // dummy
  }

  @Override
  public void onSyncEnd()
  {
    // dummy
  }

  @Override
  public boolean isReady()
  {
    return true;
  }

  public void setVersion(int version)
  {
    setFolderVersion(version);
  }

}
