/*
 * Resolves a MIME type for a file name through a MimeTypes table that is parsed once from the
 * app's mimetypes XML resource and kept in static fields. getMimeType lowercases the name, loads
 * the table on first use and hands the suffix to MimeTypes.getMimeType.
 */
package com.norvenor.wenku.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.norvenor.wenku.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class MimeTypesTools {

    private static boolean hasLoadMimeType = false;
    private static MimeTypes mimeTypes;

    public static String getMimeType(Context context, String filename) {
        // Stays null when the name is empty or the table could not be loaded.
        String mimeType = null;
        if( !TextUtils.isEmpty(filename)) {
            filename = filename.toLowerCase();

            MimeTypes mimes = getMimeTypes(context);
            if (mimes != null)
                mimeType = mimes.getMimeType(getSuffix(filename));
        }
        return mimeType;
    }

    /**
     * 获取文件后缀名
     *
     * @param filename 文件名
     * @return 文件后缀名
     */
    public static String getSuffix(String filename) {
        if (null == filename) {
            return null;
        }
        // The last dot decides: 'a.tar.gz' gives '.gz', 'readme' gives '' and a name such as
        // '.pdf' is returned whole.
        int seperator = filename.lastIndexOf(".");
        String extension;
        if (seperator >= 0) {
            extension = filename.substring(seperator);
        } else {
            extension = "";
        }
        return extension;
    }

    private static MimeTypes getMimeTypes(Context context) {
        return loadMimeTypes(context);
    }

    private static MimeTypes loadMimeTypes(Context context) {
        if (!hasLoadMimeType) {
            try {
                String mimePkg = context.getPackageName();
                MimeTypeParser mtp=new MimeTypeParser(context, mimePkg);
                XmlResourceParser in = context.getResources().getXml(R.xml.mimetypes);
                mimeTypes = mtp.fromXmlResource(in);
                // The flag is set only after a successful parse, so a failed load is retried on
                // the next call and returns null until then.
                hasLoadMimeType = true;

            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return mimeTypes;
    }
}
