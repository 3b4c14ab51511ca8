// Stand-in for the QR scanner library's screen (com.yzq zxinglibrary, not served): the camera is a device, so
// this screen scans nothing; the host answers it with the scanned text in the extra "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
