/*
 * Parses the XML response body with a namespace-aware SAX parser and hands this task to a
 * FolderListHandler. The handler appends one entry to the folders vector for each folder or
 * data_check element. Any exception is printed, and entries added before it stay in the vector.
 */
package com.pelrofen.tianshu;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

final class ParseFolderListTask extends TianShuAPI.ResponseHandler {

    final Vector folders;

    ParseFolderListTask(final Vector folders) {
        this.folders = folders;
    }

    @Override
    public void onResponse(final HttpConnection hc, final int rspCode) {

        try {
            InputStream is = hc.getInputStream();
            FolderListHandler dh = new FolderListHandler(this);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser saxParser = factory.newSAXParser();
            saxParser.parse(is, dh);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
