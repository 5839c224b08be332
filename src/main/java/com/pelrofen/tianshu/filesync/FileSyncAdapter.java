/*
 * Tracks the files of one local folder in an in-memory table of name, version, state and time,
 * mirrored to a semicolon-separated .stat file inside that folder. The constructor loads that file
 * and registers unlisted top-level .jpg files as pending upload, and getInstance shares one
 * adapter per folder path. Downloaded items are written by writeFile, which copies an exact byte
 * count into a path that resolveFile keeps inside the folder, and their entry is then set to state
 * 0. listFiles turns entries into LocalFileItem objects for upload, while applyItem, addLocalFile
 * and setFolderVersion change entries and rewrite the stat file.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.CloudFile;
import com.pelrofen.tianshu.FolderEntry;
import com.pelrofen.tianshu.TianShuAPI;
import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 基于本地文件夹的同步适配器，文件状态记录在 .stat 文件中
 * 
 * 
 */
public class FileSyncAdapter implements SyncAdapter
{

  /**
   * Directory that files are written to and listed from; resolveFile compares paths against its
   * canonical form.
   */
  File folder;

  /**
   * Key of the folder's own version entry in getFolder, and the path argument given to every
   * LocalFileItem built by listFiles.
   */
  String tag;

  /**
   * Maps file name to StatEntry; only saveStats writes it to disk, so changes made without that
   * call stay in memory only.
   */
  Hashtable entries;

  /**
   * One line per entry in the form name;version;state;time, read by the constructor and fully
   * rewritten by saveStats.
   */
  File statFile;

  public FileSyncAdapter(String folderName, String tag) throws Exception
  {
    folder = new File(folderName);
    if (folder.exists() == false)
    {
      folder.mkdirs();
    }
    this.tag = tag;
    // If the folder is still missing after the first mkdirs, a second attempt decides whether
    // construction fails; getInstance then logs the error and returns null.
    File eraseFile = new File(folderName);
    if (eraseFile.exists() == false)
    {
      if (eraseFile.mkdirs() == false)
      {
        throw new Exception(AppUtils.concatThreeStrings("Folder ", folderName, " can not be created"));
      }
    }

    entries = new Hashtable();
    statFile = new File(folderName, ".stat");

    // 读取统计文件
    try
    {
      // A missing stat file raises FileNotFoundException, which is ignored, so a new folder starts
      // with an empty table.
      FileInputStream is = new FileInputStream(statFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      try
      {
      String line = null;
      while ((line = br.readLine()) != null)
      {
        try
        {
          // For example "a.jpg;5;1;120" gives name a.jpg, version 5, state 1, time 120; a line
          // with fewer than four fields or a non-numeric field is printed and skipped, and a
          // repeated name replaces the earlier entry.
          String[] attrs = line.split(";");
          String fileName = attrs[0];
          int version = Integer.parseInt(attrs[1]);
          int state = Integer.parseInt(attrs[2]);
          long time = Long.parseLong(attrs[3]);
          
          entries.put(fileName, new StatEntry(fileName, version, state, time));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      }
      finally
      {
        br.close();
      }
    }
    catch (FileNotFoundException e)
    {
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    // 补充未登记的顶层JPG文件
    File dataFolder = new File(folderName);
    // Only .jpg names without an entry pass, so files loaded from the stat file keep their
    // recorded state.
    UncachedJpgFilter filter = new UncachedJpgFilter(this);
    String[] files = dataFolder.list(filter);
    if (files != null && files.length > 0)
    {
      long curTime = System.currentTimeMillis() / 1000;
      for (String fileName : files)
      {
        // Version 0 and state 1, the pending-upload state; the time is in seconds, as everywhere
        // in this table.
        StatEntry ent = new StatEntry(fileName, 0, 1, curTime);
        entries.put(fileName, ent);
      }
      // The stat file is rewritten only when new files were added.
      saveStats();
    }
  }

  /**
   * Keyed by folder path ending in "/", so "a/b" and "a/b/" share one adapter; a cached adapter is
   * returned whatever tag a later call passes.
   */
  static Hashtable cache = new Hashtable();

  public static synchronized FileSyncAdapter getInstance(String folderName,
      String tag)
  {
    if (folderName.endsWith("/") == false)
    {
      folderName += "/";
    }
    FileSyncAdapter fsa = (FileSyncAdapter) cache.get(folderName);
    // A failed construction caches nothing and returns null, so the next call for the same folder
    // tries again.
    if (fsa == null)
    {
      try {
        fsa = new FileSyncAdapter(folderName, tag);
        cache.put(folderName, fsa);
      }
      catch (Exception e) {
        e.printStackTrace();
        TianShuAPI.logError("FileSyncAdapter.get(" + folderName + ") " + e, null);
      }
    }
    return fsa;
  }

  static class StatEntry
  {
    // 文件名
    String name;

    // 文件版本
    int version;

    // 文件状态：0 已同步，1 待上传，3 待重新同步
    int state;

    // 修改时间
    long time;

    /**
     * Stamps the entry with the current time in seconds.
     */
    public StatEntry(String name, int version, int state)
    {
      this.name = name;
      this.version = version;
      this.state = state;
      this.time = System.currentTimeMillis() / 1000;
    }

    public StatEntry(String name, int version, int state, long time)
    {
      this.name = name;
      this.version = version;
      this.state = state;
      this.time = time;
    }

  }

  /**
   * Overwrites the whole stat file from the table, in hashtable enumeration order; write errors
   * are only printed, so the file can then lag behind memory. Its line format is the one the
   * constructor parses, and getBytes with the default charset matches the default-charset reader
   * there.
   */
  private synchronized void saveStats()
  {
    FileOutputStream os = null;
    Enumeration keyEnum = entries.keys();
    try {
      os = new FileOutputStream(statFile);
      TianShuAPI.logError("FileSyncAdapter >>>", null);
      while (keyEnum.hasMoreElements())
      {
        StatEntry ent = (StatEntry) entries.get(keyEnum.nextElement());
        String line = ent.name + ";" + ent.version + ";" + ent.state
            + ";" + ent.time + "\n";
        os.write(line.getBytes());
      }
      TianShuAPI.logError("FileSyncAdapter <<<", null);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    catch (IOException e) {
      e.printStackTrace();
    }
    finally {
      if (os != null) {
        try
        {
          os.close();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    
  }

  /**
   * Registers or replaces the entry as pending upload (state 1, version 0) and saves at once; tag
   * is used only in the log line.
   */
  public synchronized void addLocalFile(String tag, String fileName)
  {
    long curTime = System.currentTimeMillis() / 1000;
    StatEntry ent = new StatEntry(fileName, 0, 1, curTime);
    entries.put(fileName, ent);
    TianShuAPI.logError("^^^^^^^^^^^^^^^^^ add file local " + tag + ":" + fileName, null);
    saveStats();
  }

  @Override
  public String toString()
  {
    return AppUtils.newBuilderOf("[FileSyncAdapter]")
        .append(folder)
        .append("\n")
        .append(tag)
        .toString();
  }

  /**
   * The entry becomes state 0 only after the whole write succeeds and is not saved here, so it
   * reaches the stat file at the next saveStats. A failed write leaves the old entry and any
   * partial file in place.
   */
  @Override
  public void updateFile(String tag, String fileName, int version,
      InputStream is, long size, long time) throws IOException
  {
    try {
      writeFile(tag, fileName, version, is, size, time);
      TianShuAPI.logError("<<\u6dfb\u52a0\u6587\u4ef6", null);
      StatEntry ent = new StatEntry(fileName, version, 0, time);
      entries.put(fileName, ent);
      TianShuAPI.logError("<<>>\u66f4\u65b0\u6587\u4ef6\u72b6\u6001", null);
    }
    catch (FileNotFoundException e) {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * A FileNotFoundException from writeFile, such as when the output file cannot be opened, is
   * rethrown inside the inner try and caught by its handler, so the method logs and returns
   * normally without an entry; other IOExceptions such as EOFException delete the partial file and
   * propagate.
   */
  @Override
  public void addFileWithCleanup(String tag, String fileName, int version,
      InputStream is, long size, long time) throws IOException
  {
    try {
      writeFile(tag, fileName, version, is, size, time);
    }
    catch (IOException e) {
      try
      {
        File f = resolveFile(fileName);
        if (f.exists())
        {
          f.delete();
        }
        e.printStackTrace();
        throw e;
      }
      catch (FileNotFoundException e2)
      {
        e2.printStackTrace();
        TianShuAPI.logError("FileSyncAdapter addFile(is) ", e2);
        return;
      }
    }
    TianShuAPI.logError("<<\u6dfb\u52a0\u6587\u4ef6", null);
    StatEntry ent = new StatEntry(fileName, version, 0, time);
    entries.put(fileName, ent);
    TianShuAPI.logError("<<>>\u66f4\u65b0\u6587\u4ef6\u72b6\u6001", null);
  }

  @Override
  public void removeFile(String tag, String fileName, int version, long time)
  {
    File f;
    try
    {
      // A name resolving outside the folder is logged and its entry is kept.
      f = resolveFile(fileName);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      TianShuAPI.logError("FileSyncAdapter removeFile " + e, null);
      return;
    }
    if (f.exists())
    {
      f.delete();
    }
    // Removed from memory only; not saved here.
    entries.remove(fileName);
  }

  @Override
  public void applyItem(CloudFile cfi)
  {
    // Existing entry: set to state 0 with the cloud version, or dropped when cfi.state is 2. No
    // entry: a new state-0 entry stamped with the current time, unless cfi.state is 2, which adds
    // nothing. The table is saved in every case.
    StatEntry ent = (StatEntry) entries.get(cfi.fileName);
    if (ent != null)
    {
      ent.state = 0;
      ent.version = cfi.version;
      if (cfi.state == 2)
      {
        entries.remove(cfi.fileName);
      }
    }
    else if (cfi.state != 2)
    {
      ent = new StatEntry(cfi.fileName, cfi.version, 0);
      entries.put(cfi.fileName, ent);
    }
    saveStats();
  }

  void writeFile(String tag, String fileName, int version, InputStream is,
      long size, long time) throws IOException
  {
    TianShuAPI.logError(">>\u6dfb\u52a0\u6587\u4ef6", null);
    // Opening the output stream truncates any existing file of that name.
    File file = resolveFile(fileName);
    byte[] buf = new byte[10240];
    // 循环读取，直到读满指定长度
    int count = (int) size;
    FileOutputStream fos = new FileOutputStream(file);
    try
    {
    do
    {
      int len = is.read(buf, 0, count > buf.length ? buf.length : count);
      if (len == -1)
      {
        // A stream that ends early leaves a partial file behind; addFileWithCleanup deletes it.
        throw new EOFException("Server close stream!");
      }
      fos.write(buf, 0, len);
      count -= len;
    } while (count > 0);
    }
    finally
    {
      fos.close();
    }
  }

  private File resolveFile(String fileName) throws IOException
  {
    File file = new File(folder, fileName);
    String base = folder.getCanonicalPath();
    // Appending the separator stops a sibling such as "data2" from passing as inside "data"; it
    // also rejects "" (the folder itself) and names such as "../x".
    if (!base.endsWith(File.separator))
    {
      base += File.separator;
    }
    if (!file.getCanonicalPath().startsWith(base))
    {
      throw new IOException("File " + fileName + " is outside of " + folder);
    }
    return file;
  }

  @Override
  public void resetEntries(int version)
  {
    // Sets every entry to version 0 and state 3 in memory only; the stat file is not rewritten.
    Enumeration ents = entries.elements();
    while (ents.hasMoreElements())
    {
      StatEntry ent = (StatEntry) ents.nextElement();
      ent.version = 0;
      ent.state = 3;
    }
  }

  @Override
  public int countFiles(boolean global)
  {
    // Only names that are both in the folder and in the table count: state 2 when global is set,
    // otherwise state 1 or 3. A listing that fails gives 0.
    String[] fileNames = folder.list();
    if (fileNames == null)
    {
      return 0;
    }
    int fileCount = 0;
    for (String fileName : fileNames)
    {
      StatEntry ent = (StatEntry) entries.get(fileName);
      if (ent == null)
      {
        continue;
      }
      if (global)
      {
        if (ent.state != 2)
        {
          continue;
        }
      }
      else
      {
        if (ent.state != 1
            && ent.state != 3)
        {
          continue;
        }
      }
      ++fileCount;
    }
    return fileCount;
  }

  @Override
  public Vector listFiles(String folderName, int uploadMode, int baseVersion)
  {
    StatEntry parent = (StatEntry) entries.get(folderName);
    TianShuAPI.logError("listFiles\t baseVersion " + baseVersion + " " + uploadMode, null);
    Vector items = new Vector();
    // Modes other than 0 and 7 return an empty vector.
    switch (uploadMode)
    {
    // 列出目录中已登记的所有文件
    case 0:
      String[] fileNames = folder.list();
      for (String fileName : fileNames)
      {
        StatEntry ent = (StatEntry) entries.get(fileName);
        // 未登记或版本无效的文件，忽略。
        if (ent == null || ent.version == -1)
        {
          continue;
        }
        try
        {
          // Items get consecutive versions from baseVersion and state 1; a missing, directory or
          // empty file makes LocalFileItem throw, and the decrement undoes the skipped number, so
          // with baseVersion 10 and an empty second file of three, the items get 10 and 11.
          items.add(new LocalFileItem(fileName, baseVersion++, tag, ent.time, 1, folder.getAbsolutePath() + "/" + fileName));
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
          TianShuAPI.logError("listFiles not found : " + e, null);
          --baseVersion;
        }
      }
      break;
    // 列出所有未同步的文件
    case 7:
      int pinVersion = parent != null ? parent.version : 0;
      Enumeration ents = entries.keys();
      while (ents.hasMoreElements())
      {
        StatEntry ent = (StatEntry) entries.get(ents.nextElement());
        if (ent == null || ent.state == 0)
        {
          continue;
        }
        try
        {
          // Every entry with a nonzero state is listed, including ones whose file is not in the
          // folder; for state 2 LocalFileItem does not check the file.
          items.add(new LocalFileItem(ent.name, baseVersion++, tag, ent.time, ent.state, folder.getAbsolutePath() + "/" + ent.name));
        }
        catch (FileNotFoundException e)
        {
          e.printStackTrace();
          --baseVersion;
        }
      }
      break;
    }
    return items;
  }

  @Override
  public FolderEntry getFolder()
  {
    StatEntry ent = (StatEntry) entries.get(tag);
    // Version 0 when no entry is keyed by tag.
    int folderVersion = ent != null ? ent.version : 0;
    return FolderEntry.create(tag, folderVersion);
  }

  @Override
  public void setFolderVersion(int r)
  {
    StatEntry ent = (StatEntry) entries.get(tag);
    int folderVersion = ent != null ? ent.version : 0;
    com.pelrofen.tianshu.FileEntry fileEnt = FolderEntry.create(tag,
        folderVersion);

    // The key is the name of the FolderEntry built for tag; a missing entry is created with state
    // 0, and the table is saved.
    ent = (StatEntry) entries.get(fileEnt.getName());
    if (ent != null)
    {
      ent.version = r;
    }
    else
    {
      ent = new StatEntry(fileEnt.getName(), r, 0);
      entries.put(fileEnt.getName(), ent);
    }
    saveStats();
  }

  @Override
  public boolean isReady()
  {
    return true;
  }

}
