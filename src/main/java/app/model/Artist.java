/*
 * Serializable artist model filled through its nested builder. fromJson reads "id", "n", "an" and
 * "i" from a JSON object into the builder, skipping keys that are absent or JSON null. build
 * copies the builder's fields into a new Artist, so whatever fromJson did not set stays 0 or null.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Artist implements Serializable {

    private int    id;
    private String name;
    private String slug;
    private int    trackCount;
    private String artistName;
    private String image;
    private String url;
    private String website;
    private String bio;

    /**
     * This is filled from the "an" key, separate from getName, which comes from "n".
     */
    public String getArtistName() {
        return this.artistName;
    }

    public int getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public static class ArtistBuilder {

        private       int    id;
        private       String name;
        private       String slug;
        private       int    trackCount;
        private       String artistName;
        private       String image;
        private       String url;
        private       String website;
        private       String bio;

        /**
         * All nine fields are copied, so slug, url, website, bio and trackCount come out null or 0
         * unless set another way.
         */
        public Artist build() {

            Artist artist = new Artist();
            artist.id = this.id;
            artist.name = this.name;
            artist.slug = this.slug;
            artist.trackCount = this.trackCount;
            artist.artistName = this.artistName;
            artist.image = this.image;
            artist.url = this.url;
            artist.website = this.website;
            artist.bio = this.bio;

            return artist;
        }

        public Artist.ArtistBuilder fromJson(JSONObject json) {

            try {

                if (json.has("id") && !json.isNull("id")) {
                    this.id = json.getInt("id");
                }

                if (json.has("n") && !json.isNull("n")) {
                    this.name = json.getString("n");
                }

                if (json.has("an") && !json.isNull("an")) {
                    this.artistName = json.getString("an");
                }

                if (json.has("i") && !json.isNull("i")) {
                    this.image = json.getString("i");
                }

            } catch (JSONException e) {
                // A value that cannot be read, such as a non-numeric "id", ends parsing here;
                // fields already read keep their values and later keys are skipped.
                e.printStackTrace();
            }

            // Returning the builder lets calls chain, as in new
            // ArtistBuilder().fromJson(json).build().
            return this;
        }
    }

}
