package com.pelrofen.camera;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * Builds camera preferences from an XML resource: each tag names a CameraPreference class of this
 * package (or a full class name), made with its (Context, AttributeSet) constructor; the tags
 * inside a PreferenceGroup become its members.
 */
public class PreferenceInflater {
    private final Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    /** The root preference of the XML, or null when the resource holds none. */
    public CameraPreference inflate(int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        ArrayList<CameraPreference> stack = new ArrayList<CameraPreference>();
        CameraPreference root = null;
        try {
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    CameraPreference pref = newPreference(parser.getName(), attrs);
                    if (stack.isEmpty()) {
                        root = pref;
                    } else if (stack.get(stack.size() - 1) instanceof PreferenceGroup) {
                        ((PreferenceGroup) stack.get(stack.size() - 1)).addPreference(pref);
                    }
                    stack.add(pref);
                } else if (type == XmlPullParser.END_TAG) {
                    stack.remove(stack.size() - 1);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot inflate camera preferences", e);
        } finally {
            parser.close();
        }
        return root;
    }

    private CameraPreference newPreference(String tag, AttributeSet attrs) throws Exception {
        String name = tag.indexOf('.') >= 0 ? tag : getClass().getPackage().getName() + "." + tag;
        return (CameraPreference) Class.forName(name)
                .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
    }
}
