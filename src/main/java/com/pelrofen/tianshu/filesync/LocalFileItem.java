/*
 * Cloud file item backed by a file on local disk. Unless its state is 2, the constructor insists
 * that the path exists, is a regular file and is not empty, and listFiles relies on that exception
 * to skip such files. openStream builds a text header of CRLF-terminated lines (version and state,
 * Time, Name, and Size for files being sent). For state 2 the header alone is returned, ending in
 * a blank line. Otherwise HeaderedFileStream supplies the header, then the file bytes, then a CRLF
 * CRLF trailer.
 */
package com.pelrofen.tianshu.filesync;

import com.pelrofen.tianshu.CloudFile;
import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地文件实现的文件项
 * 
 */
public class LocalFileItem extends CloudFile
{

  public LocalFileItem(String name, int version, String path,
      long modifiedTime, int state, String extra) throws FileNotFoundException
  {
    super(name, version, path, modifiedTime, state, extra);
    // filePath comes from the CloudFile constructor; listFiles passes the absolute file path as
    // the last argument.
    File file = new File(this.filePath);
    if (state != 2)
    {
      if (file.exists() == false)
      {
        throw new FileNotFoundException(this.filePath);
      }
      if (file.isDirectory())
      {
        throw new FileNotFoundException(AppUtils.concatStrings(new StringBuilder(),
            this.filePath, " is direcotry"));
      }
      if (file.length() <= 0)
      {
        throw new FileNotFoundException(AppUtils.concatStrings(new StringBuilder(),
            this.filePath, " file size is zero"));
      }
    }
  }

  /**
   * Chains the header stream, the file and the trailer into one InputStream; read(byte[], int,
   * int) is not overridden, so the InputStream default built on read() serves it.
   */
  class HeaderedFileStream extends InputStream
  {

    ByteArrayInputStream header;

    FileInputStream fileStream;

    /**
     * Stays true until the header returns -1; from then on reads go to the file.
     */
    boolean headerPending = true;

    /**
     * CR LF CR LF followed by -1, which single-byte read returns one element at a time once the
     * file ends.
     */
    int[] trailer =
    { 0x0d, 0x0a, 0x0d, 0x0a, -1 };

    int trailerPos = 0;

    public HeaderedFileStream(ByteArrayInputStream header, String fileName)
        throws FileNotFoundException
    {
      this.header = header;
      this.fileStream = new FileInputStream(fileName);
    }

    @Override
    public void close() throws IOException
    {
      if (fileStream != null)
      {
        fileStream.close();
      }
      if (header != null)
      {
        header.close();
      }
    }

    /**
     * After the file ends, successive calls return 13, 10, 13, 10 and -1, then -1 because
     * trailerPos has passed the array.
     */
    @Override
    public int read() throws IOException
    {
      int ret = -1;
      if (headerPending)
      {
        ret = header.read();
        if (ret == -1)
        {
          headerPending = false;
        }
        else
        {
          return ret;
        }
      }
      if (headerPending == false)
      {
        ret = fileStream.read();
        if (ret == -1)
        {
          if (trailerPos < trailer.length)
          {
            return trailer[trailerPos++];
          }
        }
        else
        {
          return ret;
        }
      }
      return -1;
    }

    /**
     * One call never mixes sources: it returns header bytes, file bytes or the whole trailer. The
     * buffer needs at least four bytes for the trailer, else ArrayIndexOutOfBoundsException.
     * Setting trailerPos to the end means no trailer bytes follow even if read() is used next.
     */
    @Override
    public int read(byte[] buf) throws IOException
    {
      int ret = -1;
      if (headerPending)
      {
        ret = header.read(buf);
        if (ret == -1)
        {
          headerPending = false;
        }
        else
        {
          return ret;
        }
      }
      if (headerPending == false)
      {
        ret = fileStream.read(buf);
        if (ret == -1)
        {
          if (trailerPos < trailer.length)
          {
            buf[0] = 0x0d;
            buf[1] = 0x0a;
            buf[2] = 0x0d;
            buf[3] = 0x0a;
            trailerPos = trailer.length;
            return 4;
          }
        }
        else
        {
          return ret;
        }
      }
      return -1;
    }

  }

  @Override
  public InputStream openStream()
  {
    File f = new File(this.filePath);
    StringBuffer headerBytes = new StringBuffer();
    // With version 4 the first line is "4 " plus the state text; Size is the file length when the
    // stream is opened.
    headerBytes.append(this.version + " " + stateMessage(this.state));
    headerBytes.append("\r\n");
    headerBytes.append("Time=" + this.modifiedTime);
    headerBytes.append("\r\n");
    headerBytes.append("Name=" + this.fileName);
    headerBytes.append("\r\n");
    if (this.state == 2)
    {
      // The extra CRLF ends the header of a state 2 item with a blank line, since it has no body.
      headerBytes.append("\r\n");
    }
    else
    {
      headerBytes.append("Size=" + f.length());
      headerBytes.append("\r\n");
    }

    // 文件头
    ByteArrayInputStream bais = new ByteArrayInputStream(headerBytes
        .toString().getBytes());
    if (this.state == 2)
    {
      return bais;
    }

    try
    {
      HeaderedFileStream is = new HeaderedFileStream(bais, this.filePath);
      return is;
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }

    // Returns null if the file can no longer be opened.
    return null;
  }

}
