/*
 * Holds the site address and the endpoint URLs that the QQ, WeChat and Alipay sign-in code calls,
 * all built from DOMIN, plus the local folder where downloaded documents are saved.
 */
package com.norvenor.wenku.comm;

import android.os.Environment;

public class commMacro {
    // the site's address: the site stand-in (stubs/site) on this machine; change it here to use another site
    public static final String DOMIN = "http://localhost:18765";
    public static final String ADDRESS = DOMIN + "/";

    public static final String API_GET_QQ_KEY = DOMIN + "/api/qqkey";
    public static final String API_LOGIN_QQ = DOMIN + "/api/login/qq";
    public static final String API_GET_WX_KEY = DOMIN + "/api/wxkey";
    public static final String API_LOGIN_WX = DOMIN + "/api/login/wx";
    public static final String API_ALIPAY_AUTH_INFO = DOMIN + "/api/alipay/authinfo";
    public static final String API_LOGIN_ALIPAY = DOMIN + "/api/login/alipay";

    /**
     * Read once, when the class loads. It ends with a slash, so a file name can be appended
     * directly, as the download test does with paper.pdf.
     */
    public static final String DOC_DLOAD_FILES_PATH = Environment.getExternalStorageDirectory().getPath() + "/wenku/";
}
