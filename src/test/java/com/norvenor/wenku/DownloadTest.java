/*
 * Robolectric tests for document download links: a signed-in download saved under
 * DOC_DLOAD_FILES_PATH and opened in a viewer, a file no app can open, a guest asked to log in, a
 * stopped site, and the start-page link saving the session. Each test finds its outcome through
 * the title of the newest CustomDialog and waits for it with await.
 */
package com.norvenor.wenku;

import static com.norvenor.wenku.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.norvenor.wenku.comm.commMacro;
import com.norvenor.wenku.utils.SharedPreferenceUtils;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSON;

// Download a document, keep the session.
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * The id parameter names the file, which is expected to be saved as paper.pdf and opened as
     * application/pdf.
     */
    static final String DOC = commMacro.DOMIN + "/down.doc?id=paper.pdf";

    /**
     * Waits until the newest dialog's title view shows the given text, so an earlier dialog with
     * another title is never taken for the outcome.
     */
    static Dialog dialogTitled(String title) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() != null
                && title.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signedInDownloadSavesAndOpensTheFile() throws Exception {
        MainActivity main = launch(true);
        signIn();
        new PersistentCookieStore(main).clear(); // the session stays with the pages only
        link(main, DOC);
        dialogTitled("下载成功").findViewById(R.id.ok).performClick();
        assertTrue(new File(commMacro.DOC_DLOAD_FILES_PATH + "paper.pdf").isFile());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // A content scheme shows that FileProviderUtils took its provider branch, not the plain
        // file Uri.
        assertEquals("content", open.getData().getScheme());
    }

    @Test
    public void fileThatNoAppOpensLeavesTheAppRunning() throws Exception {
        MainActivity main = launch(true);
        signIn();
        link(main, DOC);
        // With checkActivities(true), startActivity throws when no activity resolves the intent.
        // The test passes only if that exception does not escape the click and the activity keeps
        // running.
        shadowOf(main.getApplication()).checkActivities(true);
        dialogTitled("下载成功").findViewById(R.id.ok).performClick();
        assertFalse(main.isFinishing());
    }

    @Test
    public void guestDownloadAsksToLogIn() throws Exception {
        link(launch(true), DOC);
        dialogTitled("温馨提示");
    }

    @Test
    public void downloadWithTheSiteDownFails() throws Exception {
        MainActivity main = launch(true);
        // The site is restarted in finally, so later tests find it running even if this one fails.
        site.stop();
        try {
            link(main, DOC);
            dialogTitled("下载失败");
        } finally {
            site.start();
        }
    }

    @Test
    public void startPageLinkSavesTheSession() throws Exception {
        MainActivity main = launch(true);
        signIn();
        // Both copies of the session are wiped first, so whatever is saved afterwards can only
        // come from following the start-page link.
        SharedPreferenceUtils.setParam(main, SharedPreferenceUtils.COOKIE, "");
        CookieManager.getInstance().removeAllCookie();
        link(main, commMacro.ADDRESS);
        Map<?, ?> saved = JSON.parseObject(SharedPreferenceUtils.getParam(main, SharedPreferenceUtils.COOKIE), Map.class);
        // Three cookies are expected, and the saved sid value must also appear in the WebView's
        // cookies.
        assertEquals(3, saved.size());
        assertTrue(CookieManager.getInstance().getCookie(commMacro.DOMIN).contains("sid=" + saved.get("sid")));
    }
}
