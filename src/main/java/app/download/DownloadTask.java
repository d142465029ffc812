package app.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private DownloadListener listener;

    private Context       context;
    private PowerManager.WakeLock wakeLock;
    private File                  destination;

    public DownloadTask(Context context, File destination, DownloadListener listener) {
        this.context = context;
        this.destination=destination;
        this.listener=listener;
    }

    /**
     * Returns null on success and also after a cancel. Otherwise it returns an error text, either
     * the HTTP status line or the exception string.
     */
    @Override
    protected String doInBackground(String... sUrl) {

        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(destination);

            // The file is copied in 1 KB chunks. Cancellation is checked once per chunk.
            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // stop and remove the partial file when cancelled
                if (isCancelled()) {
                    input.close();
                    // Output is still open at this point. The finally block closes it after the
                    // partial file has been deleted.
                    destination.delete();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        }catch (Exception e) {
            // Any failure, including a malformed URL, ends up here. A partially written
            // destination file is left in place.
            return e.toString();
        }finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;

    }



    @Override
    protected void onPostExecute(String result) {
        // Releases the partial wake lock acquired in onPreExecute.
        wakeLock.release();
        if (result == null) {
            listener.onSuccess();
        }else {
            listener.onFailure();
        }
    }

    @Override
    protected void onCancelled(String result) {
        // After a cancel onPostExecute is not called, so the wake lock is released here.
        wakeLock.release();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        listener.onProgress(values[0]);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // keep the CPU awake during the download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock tag is the concrete class name, so subclasses get their own tag.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                getClass().getName());
        wakeLock.acquire();
    }

    public interface DownloadListener {
        void onSuccess();
        /**
         * Called only when the server reported a content length.
         */
        void onProgress(int progress /*0..100*/);
        void onFailure();
    }

}
