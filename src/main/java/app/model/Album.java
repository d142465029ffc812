/*
 * Serializable album model filled through its nested builder. fromJson copies the id and the short
 * keys "n" and "i" from a JSON object into the builder, and build copies every builder field into
 * a new Album. Absent keys leave the builder defaults, 0 or null, and the builder field image
 * becomes imageUrl.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Serializable {

    private int    id;
    private String name;
    private String artistName;
    private String url;
    private String imageUrl;
    private String coverUrl;
    private String shareUrl;

    public int getId() {
        return this.id;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public static class AlbumBuilder {

        private int    id;
        private String name;
        private String artistName;
        private String url;
        private String image;
        private String coverUrl;
        private String shareUrl;

        public Album build() {

            Album album = new Album();
            album.id = this.id;
            album.name = this.name;
            album.artistName = this.artistName;
            album.url = this.url;
            album.imageUrl = this.image;
            album.coverUrl = this.coverUrl;
            album.shareUrl = this.shareUrl;
            return album;
        }

        public Album.AlbumBuilder fromJson(JSONObject json) {

            try {

                // The isNull check also skips a key whose value is JSON null, so the field keeps
                // its default instead of being read from null.
                if (json.has("id") && !json.isNull("id")) {
                    this.id = json.getInt("id");
                }

                if (json.has("n") && !json.isNull("n")) {
                    this.name = json.getString("n");
                }

                if (json.has("i") && !json.isNull("i")) {
                    this.image = json.getString("i");
                }

            } catch (JSONException e) {
                // A value that cannot be read, such as a non-numeric id, stops parsing here;
                // fields read before it keep their values, later keys are skipped, and the builder
                // is still returned.
                e.printStackTrace();
            }

            return this;
        }
    }

}
