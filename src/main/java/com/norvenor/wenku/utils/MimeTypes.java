/*
 * Holds a table from file suffix to MIME type, plus an icon id per MIME type. The table is filled
 * through put and queried by suffix, with the system MimeTypeMap tried first.
 */
package com.norvenor.wenku.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 对应mime库中的MimeTypes的缩略版
 */
public class MimeTypes {
    private Map<String, String> mMimeTypes;
    private Map<String, Integer> mIcons;

    public MimeTypes() {
        mMimeTypes = new HashMap<>();
        mIcons = new HashMap<>();
    }

    public void put(String extension, String mimeType, int icon) {
        put(extension, mimeType);

        mIcons.put(mimeType, icon);
    }

    public void put(String extension, String mimeType) {
        // Only the stored MIME type is lowercased; the icon key in the three-argument put keeps
        // the case it was given.
        mimeType = mimeType.toLowerCase();
        mMimeTypes.put(extension, mimeType);
    }

    public String getMimeType(String filename) {
        // getSuffix keeps the dot, so 'a.PDF' gives '.PDF'. The dot is stripped for the system
        // map, while the own table is searched with '.pdf', so its keys must carry the dot.
        String extension = MimeTypesTools.getSuffix(filename);
        if (extension.length() > 0) {
            MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
            String mimeType = mimeTypeMap.getMimeTypeFromExtension(extension.substring(1));
            if (null != mimeType) {
                return mimeType;
            }
        }

        extension = extension.toLowerCase();
        String mimeType = mMimeTypes.get(extension);
        if (null == mimeType) {
            return "*/*";
        } else {
            return mimeType;
        }
    }

    public int getIcon(String mimeType) {
        Integer icon = mIcons.get(mimeType);
        return null == icon ? 0 : icon;
    }
}
