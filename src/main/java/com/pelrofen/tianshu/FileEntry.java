/*
 * Holds one file's metadata, and FileListHandler builds a Vector of such entries from SAX events.
 * A file element's attributes create a pending entry. The next non-blank text becomes its name,
 * and only then is the entry added and the pending slot cleared. Times arrive in seconds and are
 * kept in milliseconds.
 */
package com.pelrofen.tianshu;

import app.util.AppUtils;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FileEntry {
    protected long id;
    /**
     * Entries from the no-argument constructor keep -1 as their revision.
     */
    protected int revision = -1;
    protected String name;
    protected long lastModified;
    protected long createTime;
    protected long size;

    public FileEntry() {

    }

    public String getName() {
        return name;
    }

    public int getRevision() {
        return revision;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = AppUtils.newBuilderOf("name(")
                .append(name).append(")\treversion(").append(revision)
                .append(")\tlastmodified(").append(lastModified)
                .append(")\tcreateTime(").append(createTime).append(")\tsize(")
                .append(size).append(")\tid(");
        return AppUtils.appendLongString(buffer, this.id, ")");
    }

    public FileEntry(long id, int rev, long lastModify, long createTime,
            String path, long size, String md5) {
        this.id = id;
        this.revision = rev;
        // Seconds become milliseconds: 1500 is stored as 1500000.
        this.lastModified = lastModify * 1000;
        this.name = path;
        this.createTime = createTime * 1000;
        this.size = size;
    }

    static class FileListHandler extends DefaultHandler {
        /**
         * Completed entries, in document order.
         */
        Vector files = new Vector();

        FileEntry currentFile;

        public FileListHandler() {
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // SAX may split one text node over several calls; only the first non-blank piece
            // becomes the name, since currentFile is cleared right after it.
            String temp = new String(ch, start, length).trim();

            // Whitespace between elements is skipped here.
            if (temp.length() < 1) {
                return;
            }

            if (currentFile != null) {
                currentFile.name = temp;

                files.addElement(currentFile);

                // A file element with no text is never added; the next file element replaces it.
                currentFile = null;
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            // localName is filled in only by a namespace-aware parser; with a parser that is not
            // namespace-aware it may be empty and no entry is built.
            if ("file".equals(localName)) {
                // A missing or non-numeric attribute throws NumberFormatException out of the
                // parser. file_size must fit in a long.
                long id = Long.parseLong(attributes.getValue("id"));
                int revision = Integer.parseInt(attributes.getValue("rev"));
                long lastModify = Long.parseLong(attributes
                        .getValue("last_modified"));
                long createTime = Long.parseLong(attributes
                        .getValue("create_time"));
                long size = Long.parseLong(attributes.getValue("file_size"));
                String md5 = attributes.getValue("MD5");

                currentFile = new FileEntry(id, revision, lastModify,
                        createTime, null, size, md5);
            }
        }
    }
}
