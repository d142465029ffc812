/*
 * Drives the track player fragment inside a launched MainActivity under Robolectric, checking
 * playback controls, audio focus handling and downloads. The helpers build a Track from JSON, add
 * the player fragment to R.id.container with the main looper idled, and register ShadowMediaPlayer
 * media info before tapping play. The activity and player fields hold the most recently opened
 * ones, and the fragment's private mediaPlayer and downloadTask fields are read from player by
 * reflection. The download tests use Robolectric's DownloadManager shadow, a refusing shadow that
 * makes the app download from a loopback HttpServer, and SDK_INT forced to 32 for storage errors.
 * Work that finishes off the main thread is awaited by polling with waitUntil.
 */
package com.example.freemusicarchive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.freedomlabs.free.music.archive.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import app.download.DownloadTask;
import app.model.Track;
import app.ui.lists.TrackPlayerFragment;
import dialog.DownloadDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends AppTestBase {

    /**
     * Body the loopback file server sends for /song.mp3; the own-download test compares the saved
     * file with it byte for byte.
     */
    private static final byte[] SONG = "ID3 not really an mp3".getBytes();

    private MainActivity activity;
    /**
     * Set by each open, so mediaPlayer() and the downloadTask lookup always read the fragment
     * opened last.
     */
    private Fragment player;

    /** A track whose download URL (and stream URL) is url when it is given. */
    private static Track track(String title, String url) throws Exception {
        // The title goes under "n" and "AC/DC" under "an"; the download tests show that value as
        // AC_DC in the file name.
        JSONObject json = new JSONObject().put("id", 7).put("n", title).put("an", "AC/DC").put("d", 255);
        // JSONObject.put returns the same object, so with a url the extra entry is added to json
        // itself before building.
        return new Track.TrackBuilder().fromJson(url == null ? json : json.put("", url)).build();
    }

    /** Opens the player as a tap on a track row does, above the list. */
    private View open(Track track) {
        activity = launch();
        // Adds the player over the list with a back-stack entry; the commit is asynchronous, so
        // the looper is idled before the lookup below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, TrackPlayerFragment.newInstance(track)).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        player = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return player.getView();
    }

    private View play(Track track) {
        return play(track, 0);
    }

    /** Taps play on a stream that takes preparation ms to prepare. */
    private View play(Track track, int preparation) {
        // A 200000 ms stream whose preparation takes the given delay; the percent and position
        // checks in playPauseResumeSeekAndProgress are worked from this duration.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(200000, preparation);
        // Keyed by the URL from getLicenseUrl, the data source the player is expected to set.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getLicenseUrl()), media);
        View view = open(track);
        view.findViewById(R.id.player_play_button).performClick();
        // Runs the preparation and start scheduled by the tap; with a delay above 0, preparation
        // ends only when the looper is idled that far ahead.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private MediaPlayer mediaPlayer() {
        // Reads the private field, so it gives null once the fragment has released its player.
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private AudioManager.OnAudioFocusChangeListener focus() {
        // The listener of the latest audio focus request, the one made when playback started.
        return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void tapOnATrackRowOpensThePlayer() throws InterruptedException {
        activity = launch();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows arrive asynchronously, so the test polls until a first child exists before tapping
        // it.
        assertTrue(waitUntil(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Meadow Run", text(view, R.id.player_track_title));
        assertEquals("The Night Owls", text(view, R.id.player_track_artist));
        // Duration is shown as minutes and seconds: 280 seconds reads 04:40.
        assertEquals("04:40", text(view, R.id.player_track_duration));
        assertTrue(view.isShown());

        // Recreating the activity checks that the restored fragment still shows the same track.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        view = controller.get().getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertEquals("Meadow Run", text(view, R.id.player_track_title));
    }

    @Test
    public void playPauseResumeSeekAndProgress() throws Exception {
        Track track = track("Back in Black", null);
        View view = play(track);
        View button = view.findViewById(R.id.player_play_button);
        SeekBar seekBar = view.findViewById(R.id.player_seek_bar);
        MediaPlayer mediaPlayer = mediaPlayer();
        // With no url in the JSON, the stream address is built from the track id 7.
        assertEquals(DataSource.toDataSource("https://mp3l.jamendo.com/?trackid=7&format=mp31&from=app-devsite"), shadowOf(mediaPlayer).getDataSource());
        assertEquals("Buffering…", ShadowToast.getTextOfLatestToast());
        assertTrue(button.isSelected());
        assertTrue(mediaPlayer.isPlaying());
        assertTrue(seekBar.isEnabled());

        // After 3200 ms of 200000 ms the played time shows whole seconds, 00:03, and the bar shows
        // the percent rounded down: 1.6 gives 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals("00:03", text(view, R.id.player_track_played));
        assertEquals(1, seekBar.getProgress());

        // A user move to 50 seeks to 50 percent of 200000 ms, which is 100000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100000, mediaPlayer.getCurrentPosition());

        // A tap pauses and disables the seek bar; the next tap resumes at once, with no looper
        // idle needed.
        button.performClick();
        assertFalse(button.isSelected());
        assertFalse(mediaPlayer.isPlaying());
        assertFalse(seekBar.isEnabled());
        button.performClick();
        assertTrue(button.isSelected());
        assertTrue(mediaPlayer.isPlaying());
    }

    @Test
    public void completionAndPlaybackErrorResetTheControls() throws Exception {
        View view = play(track("Back in Black", null));
        View button = view.findViewById(R.id.player_play_button);
        SeekBar seekBar = view.findViewById(R.id.player_seek_bar);
        // Completion resets button, seek bar and progress, and a later focus gain must not restart
        // the finished track.
        shadowOf(mediaPlayer()).invokeCompletionListener();
        assertFalse(button.isSelected());
        assertFalse(seekBar.isEnabled());
        assertEquals(0, seekBar.getProgress());
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse("a finished track stays stopped", mediaPlayer().isPlaying());

        button.performClick();
        assertTrue(button.isSelected());
        // An error shows a toast and resets the button; the next tap is followed by an idle so its
        // scheduled start runs before the check.
        shadowOf(mediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals("Could not play this track", ShadowToast.getTextOfLatestToast());
        assertFalse(button.isSelected());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a tap after an error plays again", mediaPlayer().isPlaying());
    }

    @Test
    public void audioFocusLossDuckAndGain() throws Exception {
        View view = play(track("Back in Black", null));
        MediaPlayer mediaPlayer = mediaPlayer();
        AudioManager.OnAudioFocusChangeListener focus = focus();

        // Ducking lowers the volume to 0.1, a transient loss pauses, and the following gain
        // restores full volume and resumes.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(mediaPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0.001f);
        assertTrue(mediaPlayer.isPlaying());

        view.findViewById(R.id.player_play_button).performClick();
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse("a pause the user asked for stays", mediaPlayer.isPlaying());

        // A permanent loss releases the player: the field becomes null, while the local reference
        // shows the released player in the END state.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertNull(mediaPlayer());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertFalse(view.findViewById(R.id.player_seek_bar).isEnabled());

        // The focus gain below arrives while this 1000 ms preparation is still running.
        view = play(track("Slow stream", null), 1000);
        // With EMULATE, a call the player rejects in its current state is reported as a real
        // player would rather than ignored, so a start or volume change made too early would show
        // up in the check.
        shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue("focus regained while preparing leaves the stream to start",
                view.findViewById(R.id.player_play_button).isSelected() && mediaPlayer().isPlaying());
    }

    @Test
    public void downloadGoesToTheSystemDownloadManager() throws Exception {
        // The title holds a slash and a backslash; both become underscores in the file name, as
        // the slash in AC/DC does.
        View view = open(track("Back/In\\Black", null));
        view.findViewById(R.id.player_download_button).performClick();
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("https://mp3d.jamendo.com/download/track/7/mp32/", shadowOf(request).getUri().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Music/Free Music Downloader/AC_DC - Back_In_Black.mp3"));
        assertEquals("audio/mp3", shadowOf(request).getMimeType());
    }

    /** A device whose DownloadManager refuses every request. */
    @Implements(DownloadManager.class)
    public static class RefusingDownloadManager {
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            throw new IllegalArgumentException("no download manager");
        }
    }

    @Test
    @Config(shadows = RefusingDownloadManager.class)
    public void ownDownloadWhenTheDownloadManagerRefuses() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address; the chosen port goes
        // into the URLs below.
        HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/song.mp3", exchange -> {
            // Any query, as in song.mp3?slow, delays the answer by a second so the download is
            // still running when it is cancelled.
            if (exchange.getRequestURI().getQuery() != null) {
                sleep(1000);
            }
            exchange.sendResponseHeaders(200, SONG.length);
            exchange.getResponseBody().write(SONG);
            exchange.close();
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort();
        try {
            View view = open(track("Good", url + "/song.mp3"));
            view.findViewById(R.id.player_download_button).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The own download shows a DownloadDialog and runs in the background, so the test
            // polls for the completion toast; the dialog is closed by then.
            assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
            assertTrue(waitUntil(() -> "Download complete".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(dialog.isShowing());
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            assertArrayEquals(SONG, Files.readAllBytes(new File(music, "Free Music Downloader/AC_DC - Good.mp3").toPath()));

            // No context matches /missing.mp3, so the JDK server answers 404 and the download must
            // end with the failure toast and a closed dialog.
            view = open(track("Missing", url + "/missing.mp3"));
            view.findViewById(R.id.player_download_button).performClick();
            assertTrue(waitUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            view = open(track("Slow", url + "/song.mp3?slow"));
            view.findViewById(R.id.player_download_button).performClick();
            ((DownloadDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DownloadTask task = ReflectionHelpers.getField(player, "downloadTask");
            assertTrue(task.isCancelled());
            File slow = new File(music, "Free Music Downloader/AC_DC - Slow.mp3");
            // The partly written file is removed and the download's wake lock released off the
            // main thread, so both are polled for.
            assertTrue(waitUntil(() -> !slow.exists()));
            assertTrue(waitUntil(() -> !ShadowPowerManager.getLatestWakeLock().isHeld()));
            // Cancelling shows no toast of its own, so the latest one is still the one shown when
            // this download began.
            assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            files.stop(0);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException clears.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void storageErrorsBelowApi33() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the code paths for SDK levels below 33; the finally block puts the real value
        // back so later tests in the same process see it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            View view = open(track("Back in Black", null));
            // With storage reported as removed, the download stops before any folder is made.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            view.findViewById(R.id.player_download_button).performClick();
            assertEquals("External storage is not mounted", ShadowToast.getTextOfLatestToast());

            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // the folder's name taken by a link into a plain file, where no folder can be made
            File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
            // createSymbolicLink does not need its target to exist, so the link can point below a
            // regular file.
            File blocker = File.createTempFile("blocker", null);
            Files.createSymbolicLink(new File(music, "Free Music Downloader").toPath(), new File(blocker, "sub").toPath());
            view.findViewById(R.id.player_download_button).performClick();
            assertEquals("Could not create the download folder", ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
