/*
 * Parses the XML response body into file entries with FileEntry.FileListHandler and appends only
 * the first entry to the results vector, or null when there is none or parsing fails. Parser
 * errors are caught inside, so the stream is still closed and results still grows by one. Only an
 * IOException from getting or closing the stream skips the add.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

final class ParseResultsTask extends TianShuAPI.ResponseHandler {

    final Vector results;

    ParseResultsTask(final Vector results) {
        this.results = results;
    }

    @Override
    public void onResponse(final HttpConnection hc, final int rspCode) {
        try {
            final InputStream in = hc.getInputStream();
            FileEntry entry = null;
            try {
                Vector files = null;
                try {
                    final SAXParserFactory spf = SAXParserFactory.newInstance();
                    spf.setNamespaceAware(true);
                    final SAXParser sp = spf.newSAXParser();
                    FileEntry.FileListHandler listHandler = new FileEntry.FileListHandler();
                    sp.parse(in, listHandler);
                    files = listHandler.files;
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                } catch (SAXException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null or empty list leaves entry null, and that null is still added below.
                if (files != null && !files.isEmpty()) {
                    entry = (FileEntry) files.firstElement();
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            in.close();
            // Vector accepts null elements, so a failed parse records a null slot rather than
            // nothing.
            results.add(entry);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
