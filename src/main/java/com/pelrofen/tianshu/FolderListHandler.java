/*
 * SAX handler that turns a folder list into TransferInfo entries appended to the owning task's
 * folders vector. startElement clears the text buffer and, for a folder element, parses its rev,
 * add_num, del_num and size attributes into fields. characters accumulates text. endElement uses
 * that text either as the folder name, paired with the remembered numbers, or as a boolean for
 * data_check.
 */
package com.pelrofen.tianshu;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class FolderListHandler extends DefaultHandler {

    int revision = -1;
    int addNum = 0;
    int deleteNum = 0;
    int size = 0;
    final ParseFolderListTask owner;
    String currentElement;
    final StringBuilder text = new StringBuilder();

    FolderListHandler(final ParseFolderListTask owner) {
        this.owner = owner;
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName == null) {
            localName = qName;
        }

        String s = text.toString();
        if ("data_check".equals(localName)) {

            // Only the exact text "true" counts as true; anything else, including surrounding
            // whitespace, gives false.
            owner.folders.addElement(new TransferInfo("data_check", "true".equals(s)));
        } else if ("folder".equals(localName)) {
            owner.folders.addElement(new TransferInfo(s, revision, addNum, deleteNum, size));
        }
        text.setLength(0);
    }

    @Override
    public void startElement(String uri, String localName, String qName, final Attributes attributes) {
        if (localName == null) {
            localName = qName;
        }

        currentElement = localName;
        text.setLength(0);
        if (localName.equals("folder")) {
            // Integer.parseInt throws NumberFormatException if any of these attributes is missing
            // or non-numeric, and that exception propagates out of the parse.
            revision = Integer.parseInt(attributes.getValue("rev"));
            addNum = Integer.parseInt(attributes.getValue("add_num"));
            deleteNum = Integer.parseInt(attributes.getValue("del_num"));
            size = Integer.parseInt(attributes.getValue("size"));
        }
    }
}
