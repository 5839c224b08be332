/*
 * Parses a folder-list XML response with SAX and FolderEntry.FolderListHandler, and appends the
 * first folder found to the caller's results Vector. Each call that gets a response stream adds
 * exactly one element, which is null when parsing fails or yields no folders.
 */
package com.pelrofen.tianshu;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

final class XmlResultHandler extends TianShuAPI.ResponseHandler {
    final Vector results;

    XmlResultHandler(Vector results) {
        this.results = results;
    }

    @Override
    public void onResponse(HttpConnection conn, int respCode) {
        InputStream in;
        FolderEntry.FolderListHandler h;
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
            // Without a stream, nothing is added to results.
            return;
        }

        // a null entry is added when parsing fails
        FolderEntry f = null;
        try {
            try {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // External general and parameter entities are turned off before the parser is
                // built.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser sp = spf.newSAXParser();
                h = new FolderEntry.FolderListHandler();
                sp.parse(in, h);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                h = null;
            } catch (SAXException e) {
                e.printStackTrace();
                h = null;
            } catch (IOException e) {
                e.printStackTrace();
                h = null;
            }

            if (h != null) {
                Vector v = h.folders;
                // An empty folder list throws NoSuchElementException, which is caught below and
                // leaves f null.
                f = (FolderEntry) v.firstElement();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The entry is added before closing, so a close failure does not lose it.
            results.add(f);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
