package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.FolderEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * 同步接口，实现将天枢服务下载数据写入适配器的功能。
 * 
 */
public interface SyncAdapter
{
  /**
   * 取同步根目录版本及目录信息
   * 
   * @return {@link FolderEntry}
   */
  public FolderEntry getFolder();

  /**
   * 设置同步根目录版本
   * 
   * @param r
   *          新的版本号
   */
  public void setFolderVersion(int r);

  /**
   * 返回当前目录下的文件列表
   * 
   * @param folder
   *          文件夹标志
   * @param state
   *          列表模式
   * @param version
   *          起始版本号
   */
  @SuppressWarnings("rawtypes")
  public Vector listFiles(String folder, int state, int version);

  /**
   * 应用同步项
   */
  public void applyItem(CloudFile cloudItem);

  /**
   * 插入一个文件
   * 
   * @param folderName
   *          所属文件夹
   * @param fileName
   *          文件名
   * @param version
   *          版本
   * @param is
   *          输入流
   * @param size
   *          文件大小
   * @throws IOException
   */
  public void addFileWithCleanup(String folderName, String fileName,
      int version, InputStream is, long size, long modifiedTime) throws IOException;

  /**
   * In FileSyncAdapter every entry becomes state 3 with version 0.
   */
  public void resetEntries(int rootVersion);

  /**
   * Same arguments as addFileWithCleanup, but the FileSyncAdapter version does not delete a partly
   * written file on failure.
   */
  void updateFile(String folderName, String fileName,
		      int version, InputStream is, long size, long modifiedTime) throws IOException;
  
  public void removeFile(String folderName, String fileName, int version, long modifiedTime);
  
  /**
   * allFolders selects which entry states are counted; see FileSyncAdapter.countFiles.
   */
  public int countFiles(boolean allFolders);

  /**
   * Both implementations shown here always return true.
   */
  public boolean isReady();
}
