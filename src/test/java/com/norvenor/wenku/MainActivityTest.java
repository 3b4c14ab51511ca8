/*
 * Robolectric tests of MainActivity around its WebView: the permission request at launch, the
 * settings page on denial, a deep link routed through QQResultActivity, pull to refresh, back
 * navigation and the file chooser. launch(false) is used where the test answers the permission
 * request itself.
 */
package com.norvenor.wenku;

import static com.norvenor.wenku.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.CheckPermissionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Launch, deep link, pull to refresh, back, file upload.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Prints the visible view tree depth first, two more spaces per level. Each line shows the
     * class, the resource entry name when the id is positive, and the URL for a WebView. Invisible
     * or gone views are skipped along with their children.
     */
    static void printScreen(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof WebView ? " " + ((WebView) view).getUrl() : ""));
        // The ViewGroup check comes before the cast in the loop condition, so a leaf view simply
        // ends its branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            printScreen(((ViewGroup) view).getChildAt(i), indent + "  ");
    }

    // also the README's start: prints what the screen holds
    @Test
    public void launchAsksPermissionsThenLoadsTheSite() throws Exception {
        MainActivity main = launch(false);
        // The request goes out with code 0, the code the answer below is sent back with.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        // Nothing loads before the permission answer, so the site waits for it.
        assertNull(loaded(main));
        // One result per permission. 0 is PERMISSION_GRANTED, so all three are granted.
        main.onRequestPermissionsResult(0, CheckPermissionUtils.permissions, new int[]{0, 0, 0});
        assertEquals(commMacro.ADDRESS, loaded(main));
        System.out.println(main.getLocalClassName() + " of " + main.getApplication().getClass().getSimpleName() + ":");
        // android.R.id.content is the parent of the activity's own layout, so the print starts at
        // the app's views.
        printScreen(main.findViewById(android.R.id.content), "  ");
    }

    @Test
    public void deniedPermissionOpensSettingsAndStillLoads() throws Exception {
        MainActivity main = launch(false);
        // A single denial among the three is enough to open this app's settings page, and the site
        // still loads afterwards.
        main.onRequestPermissionsResult(0, CheckPermissionUtils.permissions,
                new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(commMacro.ADDRESS, loaded(main));
    }

    @Test
    public void deepLinkOpensMainActivityWithItsUrl() throws Exception {
        String url = commMacro.DOMIN + "/view-7.html";
        // QQResultActivity receives the VIEW intent and starts MainActivity. The test builds
        // MainActivity from that started intent and expects the deep-link URL to be what it loads.
        Activity result = Robolectric.buildActivity(QQResultActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.onRequestPermissionsResult(0, CheckPermissionUtils.permissions, new int[]{0, 0, 0});
        assertEquals(url, loaded(main));
    }

    @Test
    public void pullDownReloadsTheCurrentPage() throws Exception {
        MainActivity main = launch(true);
        String page = commMacro.DOMIN + "/view-3.html";
        // Pushing a history entry makes that URL the WebView's current page, which a refresh must
        // reload.
        shadowOf(main.mWebView).pushEntryToHistory(page);
        View pull = main.findViewById(R.id.pull_refresh);
        long t = SystemClock.uptimeMillis();
        // A press at y 10 followed by a move to y 400 at the same x is a downward drag of 390
        // pixels, which the test expects to start a refresh.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        assertEquals(page, loaded(main));

        // Progress 100 must hide the progress bar. The second pull, with later event times, must
        // reload the newer current page, so refresh works more than once and always follows the
        // current URL.
        shadowOf(main.mWebView).getWebChromeClient().onProgressChanged(main.mWebView, 100);
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        shadowOf(main.mWebView).pushEntryToHistory(page + "?p=2");
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_DOWN, 50, 10, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 99, MotionEvent.ACTION_MOVE, 50, 400, 0));
        assertEquals(page + "?p=2", loaded(main));
    }

    @Test
    public void backGoesBackInTheWebView() throws Exception {
        MainActivity main = launch(true);
        shadowOf(main.mWebView).setCanGoBack(true);
        // onKeyDown must return true, so the back key is used by the WebView instead of closing
        // the activity, and goBack runs exactly once.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(main.mWebView).getGoBackInvocations());
    }

    @Test
    public void chosenFileOrCancelReachesThePage() throws Exception {
        MainActivity main = launch(true);
        // A one-element array lets the lambda store the value the page receives.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;
        Uri file = Uri.parse("content://docs/1");

        // The chooser starts an ACTION_GET_CONTENT picker, and the data Uri of its result reaches
        // the page as a one-element array.
        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, page, null);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);

        shadowOf(main.mWebView).getWebChromeClient().onShowFileChooser(main.mWebView, page, null);
        // A cancelled pick must still answer the page's callback, with null, so the page is not
        // left waiting for a file.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
