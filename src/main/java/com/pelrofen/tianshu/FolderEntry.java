/*
 * A FileEntry for folders, with FolderListHandler turning SAX folder elements into a Vector of
 * entries. Each folder element's attributes create a pending entry. The next non-blank text names
 * it, and only then is it added, logged through TianShuAPI.logError and cleared. create builds an
 * entry holding only a name and revision.
 */
package com.pelrofen.tianshu;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FolderEntry extends FileEntry {

    public FolderEntry() {
        super();
    }

    public static FolderEntry create(String name, int revision) {
        FolderEntry folderEntry = new FolderEntry();
        // Fields not set here keep their defaults: id, size and both times are 0.
        folderEntry.revision = revision;
        folderEntry.name = name;

        return folderEntry;
    }

    public FolderEntry(long id, int rev, long lastModify, long createTime,
            String path, long size, int fileNumber) {
        // The FileEntry constructor turns the times from seconds into milliseconds.
        super(id, rev, lastModify, createTime, path, size, null);
    }

    static class FolderListHandler extends DefaultHandler {
        Vector folders = new Vector();
        FolderEntry currentFolder;

        public FolderListHandler() {
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            // As in FileListHandler, only the first non-blank piece of split text becomes the
            // name.
            String temp = new String(ch, start, length).trim();
            if (temp.length() < 1) {
                return;
            }

            if (currentFolder != null) {
                currentFolder.name = temp;

                folders.addElement(currentFolder);

                TianShuAPI.logError(currentFolder.toString(), null);
                currentFolder = null;
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            // Only folder elements start an entry; all other elements are ignored here.
            if ("folder".equals(localName)) {
                long id = Long.parseLong(attributes.getValue("id"));
                int revision = Integer.parseInt(attributes.getValue("rev"));
                long lastModify = Long.parseLong(attributes
                        .getValue("last_modified"));
                long createTime = Long.parseLong(attributes
                        .getValue("create_time"));
                // The size and file_num attributes must be present and numeric, or
                // NumberFormatException escapes the parser.
                long size = Long.parseLong(attributes.getValue("size"));

                int fileNumber = Integer.parseInt(attributes
                        .getValue("file_num"));

                // A second folder element before any text replaces this pending entry, which is
                // then never added.
                currentFolder = new FolderEntry(id, revision, lastModify,
                        createTime, null, size, fileNumber);
            }
        }

    }
}
