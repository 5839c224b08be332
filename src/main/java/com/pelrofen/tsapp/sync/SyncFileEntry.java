/*
 * Builds a cloud sync upload entry as a text record: a header line of file name and state, then
 * Time and Name lines. State 2 ends with an empty line; other states add a Size line, the content
 * bytes and two CRLF pairs. getInputStream rebuilds the bytes on each call and records their
 * length for getDataLength.
 */
package com.pelrofen.tsapp.sync;

import app.util.AppUtils;
import com.pelrofen.tianshu.CloudFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class SyncFileEntry extends CloudFile {
    String extraInfo = null;
    String content = null;
    /**
     * Stays 0 until getInputStream has run, so the stream must be built before the length is asked
     * for.
     */
    long dataLength = 0;

    public SyncFileEntry(String version, int refType, String fileName, long updateTime, int fileType, String extraInfo, String content) {
        super(version, refType, fileName, updateTime, fileType, "");
        this.extraInfo = extraInfo;
        this.content = content;
    }

    @Override // com.pelrofen.tianshu.CloudFile
    public InputStream getInputStream() {
        byte[] entryBytes;
        StringBuffer sbHead = new StringBuffer();
        sbHead.append(this.fileName + " " + typeToString(this.state));
        sbHead.append("\r\n");
        sbHead.append("Time=" + this.modifiedTime);
        sbHead.append("\r\n");
        sbHead.append("Name=" + this.fileName);
        sbHead.append("\r\n");
        if (this.state == 2) {
            sbHead.append("\r\n");
            entryBytes = sbHead.toString().getBytes();
        } else {
            // Size counts encoded bytes, not characters, since getBytes uses the platform default
            // charset; a character that needs several bytes adds several to Size.
            byte[] contentBytes = this.content.getBytes();
            sbHead.append(AppUtils.newBuilderOf("Size=").append(contentBytes.length).toString());
            sbHead.append("\r\n");
            byte[] headBytes = sbHead.toString().getBytes();
            int headLen = headBytes.length;
            // header, then content, then two CRLF pairs
            byte[] entryBuffer = new byte[headLen + contentBytes.length + 4];
            int k = 0;
            while (k < headLen) {
                entryBuffer[k] = headBytes[k];
                k++;
            }
            int j = 0;
            int i = headLen;
            while (j < contentBytes.length) {
                entryBuffer[i] = contentBytes[j];
                j++;
                i++;
            }
            // Writes CR LF CR LF after the content. With a 30-byte header and content "abc", bytes
            // 33 to 36 hold 13, 10, 13, 10 and the entry is 37 bytes long.
            int j2 = i + 1;
            entryBuffer[i] = 13;
            int i2 = j2 + 1;
            entryBuffer[j2] = 10;
            int i3 = i2 + 1;
            entryBuffer[i2] = 13;
            entryBuffer[i3] = 10;
            entryBytes = entryBuffer;
        }
        this.dataLength = entryBytes.length;
        return new ByteArrayInputStream(entryBytes);
    }

    @Override // com.pelrofen.tianshu.CloudFile
    public long getDataLength() {
        return this.dataLength;
    }

}
