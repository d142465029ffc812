/*
 * Serializable track model filled through its nested builder. fromJson reads the id, title,
 * duration, artist and preview link from a JSON object with short keys. A present id also derives
 * five link fields by embedding the id in fixed URL patterns. build copies every builder field
 * into a new Track, and getDurationText formats the stored duration as minutes and seconds.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements Serializable {

    private int    id;
    private String title;
    private int    duration;
    private int    trackNumber;
    private String artist;
    private String albumId;
    private String albumName;
    private int    releaseYear;
    private String genre;
    private int    bpm;
    private String streamUrl;
    private String downloadUrl;
    private String licenseUrl;
    private String shortUrl;
    private String webUrl;
    private String imageUrl;
    private String album;
    private String previewUrl;

    /**
     * Splits the duration into whole minutes and remaining seconds, each padded to two digits. For
     * example, 125 gives 2 and 5, so the result is "02:05", and 754 gives "12:34".
     */
    public String getDurationText() {

        int duratonMinutes = duration / 60;
        int duratonSeconds = duration % 60;
        String result      = "";

        // The zero branch and the below-ten branch both give two digits; 100 minutes or more print
        // in full, e.g. 6000 gives "100:00".
        if (duratonMinutes == 0) {
            result = "00:";
        } else if (duratonMinutes < 10) {
            result = "0" + Integer.toString(duratonMinutes) + ":";
        } else {
            result = Integer.toString(duratonMinutes) + ":";
        }

        if (duratonSeconds == 0) {
            result += "00";
        } else if (duratonSeconds < 10) {
            result += "0" + Integer.toString(duratonSeconds);
        } else {
            result += Integer.toString(duratonSeconds);
        }

        return result;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getLicenseUrl() {
        return this.licenseUrl;
    }

    public String getShortUrl() {
        return this.shortUrl;
    }

    public String getPreviewUrl() {
        return this.previewUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public String getWebUrl() {
        return this.webUrl;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public static class TrackBuilder {

        private       int    id;
        private       String title;
        private       int    duration;
        private       int    trackNumber;
        private       String artist;
        private       String albumId;
        private       String albumName;
        private       int    releaseYear;
        private       String genre;
        private       int    bpm;
        private       String streamUrl;
        private       String downloadUrl;
        private       String licenseUrl;
        private       String shortUrl;
        private       String webUrl;
        private       String imageUrl;
        private       String album;
        private       String previewUrl;

        public Track build() {

            // Every builder field is copied, so any field fromJson left unset comes out as 0 or
            // null.
            Track track = new Track();

            track.id = this.id;
            track.title = this.title;
            track.duration = this.duration;
            track.trackNumber = this.trackNumber;
            track.artist = this.artist;
            track.albumId = this.albumId;
            track.albumName = this.albumName;
            track.releaseYear = this.releaseYear;
            track.genre = this.genre;
            track.bpm = this.bpm;
            track.streamUrl = this.streamUrl;
            track.downloadUrl = this.downloadUrl;
            track.licenseUrl = this.licenseUrl;
            track.shortUrl = this.shortUrl;
            track.webUrl = this.webUrl;
            track.imageUrl = this.imageUrl;
            track.album = this.album;
            track.previewUrl = this.previewUrl;

            return track;
        }

        public Track.TrackBuilder fromJson(JSONObject json) {

            try {

                // The id is read first, and the five links are derived from it only when it is
                // present. For id 123, each link ends with or carries 123, such as the path
                // segment "/download/track/123/mp32/".
                if (json.has("id") && !json.isNull("id")) {
                    this.id = json.getInt("id");
                    this.licenseUrl = "https://mp3l.jamendo.com/?trackid=" + id + "&format=mp31&from=app-devsite";
                    this.shortUrl = "https://mp3d.jamendo.com/download/track/" + id + "/mp32/";
                    this.webUrl = "https://licensing.jamendo.com/track/" + id;
                    this.imageUrl = "http://jamen.do/t/" + id;
                    this.album = "http://www.jamendo.com/track/" + id;
                }

                if (json.has("") && !json.isNull("")) {
                    this.licenseUrl = json.getString("");
                    this.shortUrl = json.getString("");
                }

                if (json.has("n") && !json.isNull("n")) {
                    this.title = json.getString("n");
                }

                if (json.has("d") && !json.isNull("d")) {
                    // This is read as a whole number; getDurationText treats it as seconds.
                    this.duration = json.getInt("d");
                }

                if (json.has("an") && !json.isNull("an")) {
                    this.artist = json.getString("an");
                }

                // Key "i" fills previewUrl, while imageUrl is derived from the id above.
                if (json.has("i") && !json.isNull("i")) {
                    this.previewUrl = json.getString("i");
                }

            } catch (JSONException e) {
                // A value that cannot be read, such as a non-numeric "d", stops parsing here;
                // earlier fields, including the derived links, keep their values.
                e.printStackTrace();
            }

            return this;
        }

    }

}
