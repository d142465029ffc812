/*
 * Asks the system media scanner to index one file. The constructor connects at once, the connected
 * callback scans the file's absolute path with no MIME type, so the extension decides it, and the
 * completion callback disconnects.
 */
package app.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private File                   file;

    public MediaScanner(Context context, File file) {
        this.file = file;
        scanner   = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        scanner.disconnect();
    }
}
