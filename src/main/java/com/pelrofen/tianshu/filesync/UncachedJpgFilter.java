/*
 * Filename filter that accepts only names ending in lowercase ".jpg" which have no entry yet in
 * the owning adapter's table.
 */
package com.pelrofen.tianshu.filesync;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 过滤未登记的JPG文件。
 * 
 */
class UncachedJpgFilter implements FilenameFilter
{
  UncachedJpgFilter(FileSyncAdapter fsa)
  {
    owner = fsa;
  }

  final FileSyncAdapter owner;

  @Override
  public boolean accept(File dir, String name)
  {
    if (name.endsWith(".jpg") == false)
    {
      return false;
    }
    return owner.entries.get(name) == null;
  }

}
