/*
 * Downloads one URL on a background thread into the public Downloads directory. Back on the main
 * thread, it opens the file with a view intent or shows a toast when the download failed.
 * doInBackground returns the saved File, or null on any failure, and onPostExecute branches on
 * that value. The file name comes from the URL's last path segment and the MIME type from the file
 * extension.
 */
package cn.norrovia.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到公共下载目录,完成后打开
 */
public class ULDownloaderTask extends AsyncTask<String, Integer, File> {
    private static final String TAG = "ULDownloaderTask";
    /**
     * Used only in onPostExecute, for toasts and to start the viewer.
     */
    private final Activity mActivity;

    public ULDownloaderTask(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected File doInBackground(String... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            // No URL gives null, which onPostExecute reports as a failed download.
            return null;
        }
        String url = params[0];
        String fileName = getFileName(url);
        HttpURLConnection conn = null;
        File file = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                // The mkdirs result is not checked; a directory that cannot be made surfaces when
                // the output stream opens and is caught below.
                dir.mkdirs();
            }
            // A file of the same name already in Downloads is overwritten once the output stream
            // opens.
            file = new File(dir, fileName);
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read; a timeout throws and lands in the catch below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any status outside 200–299 fails: 404 / 100 = 4. No file has been opened yet at this
            // point, so nothing is left behind.
            if (conn.getResponseCode() / 100 != 2) {
                ULLog.e(TAG, "doInBackground:下载失败,code=" + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            ULLog.i(TAG, "doInBackground:下载完成 " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            ULLog.e(TAG, "doInBackground:下载失败 " + e);
            // A partly written file is removed so no truncated download remains.
            if (file != null && file.exists()) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on success, failure and early return alike.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // 打开下载好的文件
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } catch (Exception e) {
            ULLog.e(TAG, "onPostExecute:无法打开文件 " + e);
            Toast.makeText(mActivity, "无法打开文件:" + file.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    // 文件名取URL最后一段路径
    private static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL with no usable last segment, such as one ending in "/", gets the name download_
        // followed by the current milliseconds.
        if (name == null || "".equals(name)) {
            name = "download_" + System.currentTimeMillis();
        }
        return name;
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot == -1 ? "" : fileName.substring(dot + 1);
        String mime = null;
        if (!"".equals(ext)) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        return mime == null ? "*/*" : mime;
    }
}
