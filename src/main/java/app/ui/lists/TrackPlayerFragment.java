/*
 * Plays one track streamed through a MediaPlayer and downloads it to the public Music folder.
 * onCreate reads the track from the fragment arguments and requests audio focus; onCreateView
 * binds the views, and the play button chooses among starting, pausing and resuming. The paused
 * and prepared flags, together with the play button's selected state, are shared by the button
 * handlers, the player callbacks and the focus listener. A runnable posted to a handler moves the
 * seek bar and the elapsed time once a second while the player exists. Downloads are handed to the
 * system DownloadManager, and if that fails, an app-side task with a progress dialog does the
 * download instead.
 */
package app.ui.lists;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.example.freemusicarchive.Application;
import com.freedomlabs.free.music.archive.R;
import com.squareup.picasso.Picasso;

import dialog.DialogAction;
import dialog.DownloadDialog;
import dialog.DownloadDialog.DownloadDialogBuilder;
import dialog.DownloadDialog.DownloadDialogCancelListener;
import app.download.DownloadTask;
import app.download.MediaScanner;
import app.download.StorageUtils;
import app.model.Track;

import java.io.File;
import java.io.IOException;

public class TrackPlayerFragment extends Fragment
        implements SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        AudioManager.OnAudioFocusChangeListener {
    /**
     * Read from the arguments in onCreate; onCreateView dereferences it, so the arguments must
     * hold a track.
     */
    private Track track;
    /**
     * Null before the first start and again after an error, a permanent focus loss or onDestroy;
     * the play button uses null to choose between opening a new stream and resuming.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Records a user pause so that onPrepared and focus gain do not start playback against it;
     * resume, error and permanent focus loss clear it.
     */
    private boolean paused = false;
    /**
     * Set in onPrepared and cleared on error and permanent focus loss; start and pause are only
     * called on the player while it is set.
     */
    private boolean prepared = false;
    /**
     * Runs the progress updater on the thread that created the fragment; onDestroy and a touch on
     * the seek bar remove its pending callbacks.
     */
    private Handler handler = new Handler();
    private AudioManager audioManager;
    private TextView playedText;
    private SeekBar seekBar;
    private ImageView playButton;
    private DownloadDialog downloadDialog;
    private DownloadTask downloadTask;
    /**
     * Each run posts itself again one second later for as long as seekBar and mediaPlayer are both
     * non-null.
     */
    private Runnable progressUpdater = new Runnable() {
        // Formats whole seconds as mm:ss with both parts padded to two digits and no wrap of the
        // minutes, so 65 gives 01:05 and 3725 gives 62:05.
        private String formatTime(int seconds) {
            int minutes = seconds / 60;
            int secondsOfMinute = seconds % 60;
            String text = "";
            if (minutes == 0) {
                text = text + "00:";
            } else if (minutes < 10) {
                text = text + "0" + minutes + ":";
            } else {
                text = text + minutes + ":";
            }
            if (secondsOfMinute == 0) {
                return text + "00";
            } else if (secondsOfMinute < 10) {
                return text + "0" + secondsOfMinute;
            } else {
                return text + secondsOfMinute;
            }
        }

        @Override
        public void run() {
            if (TrackPlayerFragment.this.seekBar != null && TrackPlayerFragment.this.mediaPlayer != null) {
                // Progress is a percentage to match the seek bar maximum of 100; 45000 ms of
                // 180000 ms gives 25.
                TrackPlayerFragment.this.seekBar.setProgress((int) (TrackPlayerFragment.this.mediaPlayer.getCurrentPosition() * 100.0d / TrackPlayerFragment.this.mediaPlayer.getDuration()));
                TrackPlayerFragment.this.playedText.setText(formatTime(TrackPlayerFragment.this.mediaPlayer.getCurrentPosition() / 1000));
                TrackPlayerFragment.this.handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Callers use newInstance, which puts the track into the arguments; the fragment manager uses
     * this constructor to re-create the fragment with its saved arguments.
     */
    public TrackPlayerFragment() {
    }

    /**
     * Creates the player and registers this fragment for the prepared, completion, error and
     * buffering callbacks; startPlayback calls it before setDataSource.
     */
    private void initPlayer() {
        this.mediaPlayer = new MediaPlayer();
        // The same stream is used for the audio focus request.
        this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mediaPlayer.setOnPreparedListener(this);
        this.mediaPlayer.setOnCompletionListener(this);
        this.mediaPlayer.setOnErrorListener(this);
        this.mediaPlayer.setOnBufferingUpdateListener(this);
    }

    /**
     * The track is stored as a serializable argument, so it is still there when the fragment
     * manager re-creates the fragment.
     */
    public static Fragment newInstance(Track track) {
        Fragment fragment = new TrackPlayerFragment();
        Bundle bundle = new Bundle();
        // This key must match the one read back in onCreate.
        bundle.putSerializable("selected_tack", track);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ducking lowers the volume to a tenth, a transient loss pauses playback, a permanent loss
     * releases the player and resets the controls, and a gain restores full volume.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (focusChange != AudioManager.AUDIOFOCUS_LOSS) {
                    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (this.mediaPlayer != null) {
                            this.mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        // A user pause is kept when focus returns. Only a pause caused by focus
                        // loss is undone here; a stream still preparing starts in onPrepared, and a
                        // finished track (button deselected) stays stopped.
                        if (this.mediaPlayer != null && this.prepared && this.playButton.isSelected() && !this.mediaPlayer.isPlaying() && !this.paused) {
                            this.mediaPlayer.start();
                            scheduleProgressUpdate();
                        }
                    }
                } else {
                    // The flags are reset even without a player, so a later tap starts a new
                    // stream through startPlayback.
                    this.prepared = false;
                    this.paused = false;
                    if (this.mediaPlayer != null) {
                        this.mediaPlayer.release();
                        this.mediaPlayer = null;
                        this.seekBar.setProgress(0);
                        this.seekBar.setSecondaryProgress(0);
                        this.seekBar.setEnabled(false);
                        this.playButton.setSelected(false);
                    }
                }
            } else {
                // paused stays false here, which is how a focus gain tells this pause apart from a
                // pause by the user.
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying() && !this.paused) {
                    this.mediaPlayer.pause();
                }
            }
        } else if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(0.1f, 0.1f);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is kept and prepared stays true, so the next tap reaches resumePlayback and
        // starts the finished track again from the beginning.
        this.seekBar.setEnabled(false);
        this.seekBar.setProgress(0);
        this.playButton.setSelected(false);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Toast.makeText(getContext(), R.string.playback_error, Toast.LENGTH_LONG).show();
        // The failed player is released, so the next tap on play starts a new stream.
        this.prepared = false;
        this.paused = false;
        mediaPlayer.release();
        this.mediaPlayer = null;
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // If the user paused while the stream was still preparing, playback waits until
        // resumePlayback sees prepared and starts it.
        this.prepared = true;
        if (!this.paused) {
            this.mediaPlayer.start();
            this.seekBar.setEnabled(true);
            scheduleProgressUpdate();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        // The percent covers the whole stream and fits the seek bar's range of 0 to 100.
        this.seekBar.setSecondaryProgress(percent);
    }

    /**
     * The button is selected before preparing, so a second tap during buffering goes to
     * pausePlayback instead of opening another stream; prepareAsync returns at once, and then
     * onPrepared or onError follows.
     */
    private void startPlayback() {
        Toast.makeText(Application.getAppContext(), R.string.buffering, Toast.LENGTH_LONG).show();
        this.playButton.setSelected(true);
        if (this.mediaPlayer == null) {
            initPlayer();
        }
        try {
            this.mediaPlayer.setDataSource(this.track.getLicenseUrl());
            this.mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // If the data source fails, the player is dropped and the button is cleared, so the
            // next tap starts again from the beginning.
            this.playButton.setSelected(false);
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * While the stream is still preparing, only the flag and the controls change, and onPrepared
     * then holds playback back.
     */
    private void pausePlayback() {
        this.paused = true;
        this.seekBar.setEnabled(false);
        this.playButton.setSelected(false);
        if (this.prepared && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    /**
     * Before preparation only the flag and the button change; onPrepared starts playback once the
     * player is ready.
     */
    private void resumePlayback() {
        this.paused = false;
        this.playButton.setSelected(true);
        if (this.prepared) {
            this.mediaPlayer.start();
            this.seekBar.setEnabled(true);
            scheduleProgressUpdate();
        }
    }

    /**
     * Below API 33 it first checks that external storage is mounted and creates the Music
     * subfolder, stopping with a toast if either fails; from API 33 on it goes straight to the
     * request.
     */
    public void downloadTrack(final Context context) {
        File file;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (!StorageUtils.isExternalStorageMounted()) {
                Toast.makeText(context, R.string.unmount_sd_card, Toast.LENGTH_LONG).show();
                return;
            }
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Free Music Downloader");
            if (!(file.exists() || file.mkdirs())) {
                Toast.makeText(context, R.string.creating_folder_error, Toast.LENGTH_LONG).show();
                return;
            }
        }
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Slashes and backslashes become underscores, which keeps the name to one path segment;
        // artist A/B with title C gives A_B - C.mp3.
        String fileName = (this.track.getArtist() + " - " + this.track.getTitle()).replace('/', '_').replace('\\', '_') + ".mp3";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(this.track.getShortUrl()));
        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);
        // The notification shows during and after the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "Free Music Downloader" + File.separator + fileName);
        request.setMimeType("audio/mp3");
        Toast.makeText(context, R.string.download_started, Toast.LENGTH_LONG).show();
        try {
            downloadManager.enqueue(request);
        } catch (IllegalArgumentException | NullPointerException e) {
            // The system download manager is unavailable, so the track is downloaded by the app itself
            e.printStackTrace();
            // The dialog is reset to zero and shown before the task starts, and its Cancel button
            // cancels downloadTask.
            this.downloadDialog.setProgress(0);
            this.downloadDialog.show();
            // The folder is made here as well, because from API 33 on the earlier branch never
            // created it.
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Free Music Downloader");
            if (!file.exists()) {
                file.mkdirs();
            }
            try {
                final File trackFile = new File(file, fileName);
                if (!trackFile.exists()) {
                    trackFile.createNewFile();
                }
                // Both outcomes dismiss the dialog; on success the file is also passed to
                // MediaScanner. onProgress forwards each value to the dialog.
                this.downloadTask = new DownloadTask(getContext(), trackFile, new DownloadTask.DownloadListener() {
                    @Override
                    public void onSuccess() {
                        new MediaScanner(context, trackFile);
                        TrackPlayerFragment.this.downloadDialog.dismiss();
                        Toast.makeText(context, R.string.download_successful, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure() {
                        TrackPlayerFragment.this.downloadDialog.dismiss();
                        Toast.makeText(context, R.string.download_error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onProgress(int progress) {
                        TrackPlayerFragment.this.downloadDialog.setProgress(progress);
                    }
                });
                this.downloadTask.execute(this.track.getShortUrl());
            } catch (IOException e2) {
                // Reached when the target file cannot be created, so no task runs and the dialog
                // is closed at once.
                e2.printStackTrace();
                this.downloadDialog.dismiss();
                Toast.makeText(context, R.string.download_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.track = (Track) bundle.getSerializable("selected_tack");
        }
        this.audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once for each fragment, before any playback, and onDestroy gives it
        // up.
        this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.selected_track_fragment, container, false);
        ImageView coverImage = view.findViewById(R.id.player_album_cover);
        TextView trackTitle = view.findViewById(R.id.player_track_title);
        TextView trackArtist = view.findViewById(R.id.player_track_artist);
        TextView trackDuration = view.findViewById(R.id.player_track_duration);
        this.playedText = view.findViewById(R.id.player_track_played);
        this.seekBar = view.findViewById(R.id.player_seek_bar);
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(this);
        // The cover is only loaded for a non-empty URL, and a failed load shows the no-cover
        // drawable.
        if (this.track.getImageUrl() != null && !this.track.getImageUrl().isEmpty()) {
            Picasso.get().load(this.track.getImageUrl()).placeholder(R.drawable.album_no_cover).error(R.drawable.album_no_cover).into(coverImage);
        }
        trackTitle.setText(this.track.getTitle());
        trackArtist.setText(this.track.getArtist());
        trackDuration.setText(this.track.getDurationText());
        this.seekBar.setMax(100);
        this.seekBar.setProgress(0);
        this.seekBar.setSecondaryProgress(0);
        // The seek bar stays disabled until onPrepared or resumePlayback enables it.
        this.seekBar.setEnabled(false);
        this.playButton = view.findViewById(R.id.player_play_button);
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected button means the track is playing or preparing, so this state is
                // tested first; otherwise a null player means there is no stream yet.
                if (TrackPlayerFragment.this.playButton.isSelected()) {
                    TrackPlayerFragment.this.pausePlayback();
                } else if (TrackPlayerFragment.this.mediaPlayer == null) {
                    TrackPlayerFragment.this.startPlayback();
                } else {
                    TrackPlayerFragment.this.resumePlayback();
                }
            }
        });
        view.findViewById(R.id.player_download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackPlayerFragment.this.downloadTrack(view.getContext());
            }
        });
        // Built once for each view and only shown on the fallback download path; Cancel cancels
        // downloadTask when one exists.
        this.downloadDialog = new DownloadDialogBuilder(getContext()).title(R.string.download_dialog_title).content(R.string.download_dialog_content).progress(false, 100, true).cancelable(false).negativeText(R.string.cancel).onNegative(new DownloadDialogCancelListener() {
            @Override
            public void onClick(DownloadDialog downloadDialog, DialogAction action) {
                if (TrackPlayerFragment.this.downloadTask != null) {
                    TrackPlayerFragment.this.downloadTask.cancel(true);
                }
            }
        }).build();
        return view;
    }

    @Override
    public void onDestroy() {
        // Stops the updater, gives up focus, cancels the app's own download with its dialog and
        // releases the player, so no callback runs against a released player or a dead fragment.
        this.handler.removeCallbacks(this.progressUpdater);
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
        }
        if (this.downloadDialog != null) {
            this.downloadDialog.dismiss();
        }
        this.audioManager.abandonAudioFocus(this);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seeks only while playing, mapping the position from 0 to 100 onto the duration; 30 on a
        // 200000 ms track seeks to 60000 ms.
        if (fromUser && this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.seekTo((this.mediaPlayer.getDuration() * progress) / 100);
            // The updater is posted again because onStartTrackingTouch removed it when the drag
            // began.
            scheduleProgressUpdate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the updater while the user drags, so it does not move the thumb under the finger.
        this.handler.removeCallbacks(this.progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The first update comes after 100 ms, and each run after that repeats once a second.
     */
    public void scheduleProgressUpdate() {
        this.handler.postDelayed(this.progressUpdater, 100);
    }
}
