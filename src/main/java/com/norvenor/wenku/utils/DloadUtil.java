/*
 * Downloads a document over HTTP, takes the file name from the response's Content-Disposition
 * header, writes the body into the download directory and then offers to open the file or its
 * folder. DownLoad sends the request, and its success callback calls showOkDlg or showMsgDlg. The
 * two buttons of the OK dialog lead to openFile and openAssignFolder. Both dialog helpers share
 * the static mDialog field, so every new dialog replaces the previous reference.
 */
package com.norvenor.wenku.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.norvenor.wenku.comm.commMacro;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class DloadUtil {

    /**
     * Shows a toast at once, then sends a GET with empty parameters; all results arrive later in
     * the handler callbacks below.
     */
    public static void DownLoad(Context context, String path) {
        Toast.makeText(context, "正在下载", Toast.LENGTH_SHORT).show();
        ZWAsyncHttpClient.get(path, new RequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                String filename = "";
                // Every header is checked, so if several Content-Disposition headers arrive, the
                // last one decides the name.
                for (Header it : headers) {
                    if (it.getName().equals("Content-Disposition")) {
                        String contentDisposition = it.getValue();
                        String charsetName = "UTF-8";
                        try {
                            // The header text is turned back into its raw bytes with ISO-8859-1
                            // and read again as UTF-8, so a UTF-8 file name sent as raw bytes
                            // comes out as readable text.
                            String encodingName = new String(contentDisposition.getBytes("iso-8859-1"), charsetName);
                            if (encodingName.indexOf("filename=") == -1) {
                                filename = "";
                            } else {
                                // Example: 'attachment; filename="report.doc"; size=3' becomes
                                // '"report.doc"; size=3' here, then '"report.doc"' after the split
                                // on ';', then report.doc once the quotes are removed.
                                encodingName = encodingName.substring(encodingName.indexOf("filename=") + "filename=".length());
                                encodingName = encodingName.split(";")[0].replace("\"", "");
                                // getName keeps only the last path part, so a name like ../a/b.doc
                                // becomes b.doc; a bare . or .. is then cleared.
                                filename = new File(encodingName.trim()).getName();
                                if (filename.equals(".") || filename.equals("..")) {
                                    filename = "";
                                }
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // filename is still empty after this failure dialog, so the login
                            // prompt below is shown as well.
                            showMsgDlg(context,"下载失败","");
                        }

                    }
                }

                // A missing header, a header with no filename= part, or a name that reduces to .
                // or .. all leave the name empty; that case is reported as a guest who must log
                // in, and nothing is saved.
                if (TextUtils.isEmpty(filename)) {
                    showMsgDlg(context,"温馨提示","当前游客身份，请先登录");
                } else {
                    File file = new File(commMacro.DOC_DLOAD_FILES_PATH);
                    FileUtils.createDir(file);

                    // The name is appended directly, so the directory constant must end with a
                    // path separator for the file to land inside the directory just created.
                    String fileFullname = commMacro.DOC_DLOAD_FILES_PATH + filename;

                    FileUtils.bytesToFile(response, fileFullname);

                    // The full path goes to the dialog so its two buttons can open the saved file
                    // or its folder.
                    showOkDlg(context, "下载成功", "打开(" + filename + ")文件/文件位置？", fileFullname);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                showMsgDlg(context,"下载失败","");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    /**
     * Shared by both dialog helpers; the click listeners read it only when clicked, so they
     * dismiss whichever dialog was created last.
     */
    static CustomDialog mDialog;

    private static void showOkDlg(Context context, String title, String msg,String path) {

        mDialog = new CustomDialog(context, title, msg,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mDialog.dismiss();
                        openFile(context, path);
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                openAssignFolder(context, path);
            }
        }, "文件", "位置");
        mDialog.setCanotBackPress();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    private static void showMsgDlg(Context context, String title, String msg) {

        mDialog = new CustomDialog(context, title, msg, "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mDialog.dismiss();
                    }
                });
        mDialog.setCanotBackPress();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * Opens a content picker on the folder that holds the saved file; it does nothing if the file
     * is gone, and a missing handler app only prints the stack trace.
     */
    private static void openAssignFolder(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }

        File folder = new File(file.getParent());
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(FileProviderUtils.getUriForFile(context, folder), "file/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file with an app chosen by its MIME type; it returns quietly if the file does not
     * exist, and a missing handler app only prints the stack trace.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent();
        // NEW_TASK lets this start from any Context, not only from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        /* 取得MimeType*/
        String type = MimeTypesTools.getMimeType(context, file.getPath());
        // The type may be null when the path is empty or the MIME table failed to load.
        intent.setDataAndType(FileProviderUtils.getUriForFile(context, file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
