/*
 * Builds a MimeTypes lookup from an XML pull parser. The constructor only checks that the named
 * package is installed. fromXmlResource walks the parser's events once and stores the two
 * attributes of each type tag.
 */
package com.norvenor.wenku.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取 res/xml/mimetypes.xml：每个 type 一个扩展名（带点）和它的 MIME 类型
 */
public class MimeTypeParser {

    public MimeTypeParser(Context context, String packageName) throws PackageManager.NameNotFoundException {
        // the types come from that package's resources: it must be installed
        context.getPackageManager().getPackageInfo(packageName, 0);
    }

    public MimeTypes fromXmlResource(XmlResourceParser in) throws XmlPullParserException, IOException {
        MimeTypes mimeTypes = new MimeTypes();
        // The loop starts at the parser's current event, so tags before it are never seen. It runs
        // to END_DOCUMENT and leaves the parser used up.
        for (int event = in.getEventType(); event != XmlPullParser.END_DOCUMENT; event = in.next()) {
            if (event == XmlPullParser.START_TAG && "type".equals(in.getName())) {
                // A missing attribute passes null as that key or value. What a repeated extension
                // does depends on MimeTypes.put.
                mimeTypes.put(in.getAttributeValue(null, "extension"), in.getAttributeValue(null, "mimetype"));
            }
        }
        return mimeTypes;
    }
}
