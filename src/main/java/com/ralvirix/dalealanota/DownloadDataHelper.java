/*
 * Fetches remote data over a plain URLConnection and keeps it on the device, either as text in
 * shared preferences or as a byte-for-byte file in app-private storage. The text path reads the
 * body through convertStreamToString and falls back, when nothing is stored yet, to a songs.json
 * asset bundled with the app. The file path copies the stream in 1024-byte chunks, counts the
 * bytes, and keeps the file only when the count equals the server's content length; otherwise the
 * file is deleted after checkIfDownloadedAlready finds it. Errors are logged and turned into null
 * or false rather than thrown.
 */
package com.ralvirix.dalealanota;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadDataHelper {

    /**
     * Reads the whole stream as UTF-8 text line by line, appending a newline after each line, so a
     * non-empty result ends in a newline and carriage returns from CRLF endings are dropped. The
     * stream is closed on every path through the finally block.
     */
    private static String convertStreamToString(java.io.InputStream is)
            throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        // A read error mid-stream is printed and thrown on, so what was read before it is not
        // returned.
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Returns the downloaded body, or null when the URL is malformed or opening or reading fails;
     * in those cases nothing is written to shared preferences.
     */
    public static String  downloadAndSaveToShared(Activity c, String urlString, String fname) {
        URL myFileUrl;
        String jsonStr = null;
        try {
            Log.d("jsonget", "getting from network");
            myFileUrl = new URL(urlString);
            URLConnection ucon = myFileUrl.openConnection();
            InputStream is = ucon.getInputStream();
            jsonStr = convertStreamToString(is);
            // The body is stored in shared preferences under fname before anything checks it; a
            // read error mid-body throws before this and keeps the saved copy.
            Utilities.saveStringToSharedPrefs(c, OperationsHelper.SHARED_KEY, fname, jsonStr);
            Log.d("jsonget", "from network="+jsonStr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Reads the bundled songs.json in one go into a buffer sized by available() and decodes it
     * with the platform default charset; returns null if the asset cannot be opened or read.
     */
    private static String getJSONFromAssets(Context c) {
        String json=null;
        AssetManager am = c.getAssets();
        try {
            InputStream is = am.open("songs.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            json = new String(buffer);

        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Returns the copy saved by downloadAndSaveToShared under fname, or the asset text when none
     * is saved; the asset is read on every call, even when the saved copy is used.
     */
    public static String getJSONFromShared(Activity c, String fname) {
        String defValue = getJSONFromAssets(c);
        return Utilities.loadStringFromSharedPrefs(c, OperationsHelper.SHARED_KEY, fname, defValue);
    }

    /**
     * Returns true only when the bytes written equal the Content-Length header; a 5000-byte
     * response declaring 5000 yields true, while a response sent without a length makes
     * getContentLength return -1, which no count matches, so the result is false and the file is
     * removed.
     */
    public static boolean  downloadAndSaveToInternal(Activity c, String urlString, String fname) {
        URL myFileUrl = null;
        boolean isDownloaded = false;
        try {
            myFileUrl = new URL(urlString);
            URLConnection ucon = myFileUrl.openConnection();
            InputStream is = ucon.getInputStream();
            int size = ucon.getContentLength();
            FileOutputStream fos = c.openFileOutput(fname, Context.MODE_PRIVATE);
            Log.d("size", "size from contentlenght="+size);
            int downloaded_size = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0; //used to store a temporary size of the buffer

            while ((bufferLength = is.read(buffer)) != -1) {
                fos.write(buffer, 0, bufferLength); //write

                downloaded_size+=bufferLength;
            }
            Log.d("sizeerror", "filename size=" + fname + ", " + downloaded_size);
            is.close();
            fos.close();
            if(downloaded_size==size)
                isDownloaded = true;
            else
                isDownloaded = false;
        } catch (IOException e) {
            Log.d("sizeerror", "exception");
            e.printStackTrace();
            if(checkIfDownloadedAlready(c, fname)) {
                Log.d("sizeerror", "deleted file");
                c.deleteFile(fname);
            }
            return isDownloaded;
        }
        // an incomplete download is removed
        if(!isDownloaded)
            if(checkIfDownloadedAlready(c, fname))
                c.deleteFile(fname);
        return isDownloaded;
    }

    /**
     * Same copy and completeness test as the method above, also driving a horizontal 0 to 100
     * progress bar from the share of bytes received; with a length of 2048, progress reads 50 once
     * 1024 bytes have arrived. The dialog is only updated here, not shown or dismissed.
     */
    public static boolean  downloadAndSaveToInternal(Activity c, ProgressDialog progressDialog, String urlString, String fname) {
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);

        URL myFileUrl = null;
        try {
            myFileUrl = new URL(urlString);
            URLConnection ucon = myFileUrl.openConnection();
            InputStream is = ucon.getInputStream();
            int size = ucon.getContentLength();
            FileOutputStream fos = c.openFileOutput(fname, Context.MODE_PRIVATE);
            Log.d("size", "size from contentlenght="+size);
            int downloaded_size = 0;
            byte[] buffer = new byte[1024];
            int bufferLength = 0; //used to store a temporary size of the buffer

            while ((bufferLength = is.read(buffer)) != -1) {
              fos.write(buffer, 0, bufferLength); //write

                downloaded_size+=bufferLength;
                float per = ((float)downloaded_size/size)*100;
                progressDialog.setProgress((int)per);
            }
            Log.d("size", "filename size=" + fname + ", " + downloaded_size);
            is.close();
            fos.close();
            if(downloaded_size==size) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if(checkIfDownloadedAlready(c, fname)) {
                Log.d("sizeerror", "deleted file");
                c.deleteFile(fname);
            }
            return false;
        }
        // an incomplete download is removed
        if(checkIfDownloadedAlready(c, fname))
            c.deleteFile(fname);
        return false;
    }


    /**
     * Resolves fname in the same private files directory that openFileOutput writes to, so this
     * reports whether a file of that name exists there, whether complete or not.
     */
    public static boolean checkIfDownloadedAlready(Activity c, String fname) {
        File file = c.getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }
}
