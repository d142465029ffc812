/*
 * Fetches pages of tracks, albums and artists, 20 items at a caller-given offset, and returns them
 * as model objects through ResultCallback. Each public query builds an api.jamendo.com URL and
 * hands it to request, which never calls that URL itself. Instead it first POSTs to the configured
 * base URL's /newhash endpoint to learn the server time. It then derives time, locale and hash
 * tokens from that time and POSTs them, with the Base64 form of the URL, gzip-compressed to
 * /newjamvitek. The raw reply text reaches a RequestCallback, and each query parses its "r" array
 * with the matching model builder; all of this runs asynchronously on the application's Volley
 * queue.
 */
package api;

import android.util.Base64;
import android.util.Log;

import com.example.freemusicarchive.Application;

import app.download.ApiConfig;
import app.download.GzipRequest;
import app.model.Album;
import app.model.Artist;
import app.model.Track;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JamendoApi {

    /**
     * Returns the MD5 of text as exactly 32 lowercase hex digits; a missing MD5 provider is
     * rethrown unchecked.
     */
    private static String md5Hex(String text){
        byte[] digest;
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
            String result = new BigInteger(1, digest).toString(16);
            // BigInteger drops leading zero bytes, so a digest starting with 0x0a yields only 31
            // hex digits; the loop restores the zeros.
            while(result.length() < 32) { //40 for SHA-1
                result = "0" + result;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a fresh 10-character string of lowercase letters, used as throwaway parameter names
     * in the request body.
     */
    private static String randomLetters(){
        Random r = new Random();
        StringBuilder sb = new StringBuilder(10);
        for(int i = 0; i < 10; ++i) {
            // nextFloat is in [0,1), so the product truncates to 0..25 and the character stays
            // within 'a'..'z'.
            sb.append((char)('a' + (int)(r.nextFloat() * 26)));
        }
        return sb.toString();
    }

    /**
     * Two chained POSTs: the /newhash reply supplies the server time, and only inside its listener
     * is the real request to /newjamvitek built and queued. Any Volley error in either step ends
     * in callback.onError(); success passes the second reply's text to callback.onSuccess().
     */
    private static void request(final String url,final RequestCallback callback){
        // The single config instance is captured by the listener, so the charset key, secret,
        // separator and base URL used to decode the reply match those used to build the second
        // request.
        final ApiConfig config=new ApiConfig(1);
        Response.Listener<String> hashListener= new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // the server time comes Base64 encoded and XOR-ed with the config key
                byte[]xor_hash= Base64.decode(response,Base64.DEFAULT);
                byte[]key=config.getCharset().getBytes();
                byte[]result=new byte[xor_hash.length];
                // The key repeats cyclically through i % key.length, so a 3-byte key is applied as
                // bytes 0,1,2,0,1,2…; XOR-ing with the same key again restores the original bytes.
                for(int i=0;i<xor_hash.length;i++) result[i]=(byte) (xor_hash[i]^key[i%(key.length)]);
                String current_hash=new String(result);
                // The decoded text must be a decimal long; dividing by 33 turns it into the server
                // time in milliseconds used for everything below.
                long server_time=Long.parseLong(current_hash)/33; // ms

                // the current system time, shifted by the local time zone
                long local_time=System.currentTimeMillis();
                // Adds the default zone's offset at this instant, and it is this shifted value,
                // not the raw epoch time, that is compared and sent.
                long local_time_l=local_time+ TimeZone.getDefault().getOffset(local_time);
                long local_time_diff=Math.abs((local_time_l-server_time)); // ms
                // The gap is rounded to whole hours: 5,400,000 ms gives 1.5, which rounds to 2,
                // while 1,799,999 ms gives 0.
                final long local_time_diff_h=Math.round(local_time_diff/3600000.0f); // convert it to hours

                // each value is XOR-ed with the config key and Base64 encoded
                byte[]t= String.valueOf(local_time_l*47).getBytes();
                key=config.getCharset().getBytes();
                result=new byte[t.length];
                for(int i=0;i<t.length;i++) result[i]=(byte) (t[i]^key[i%(key.length)]);
                // The decimal text of local_time_l×47 is XOR-ed with the charset key;
                // Base64.DEFAULT ends the output with a newline, which stays in the value fed to
                // the MD5 below and becomes %0A once URL-encoded in the body.
                final String local_time_h=new String(Base64.encode(result,Base64.DEFAULT));
                t=String.valueOf(local_time_diff_h).getBytes();
                key=config.getCharset().getBytes();
                result=new byte[t.length];
                for(int i=0;i<t.length;i++) result[i]=(byte) (t[i]^key[i%(key.length)]);
                // The hour gap is XOR-ed and encoded the same way as local_time_h.
                final String local_time_diff_h_h = new String(Base64.encode(result, Base64.DEFAULT));
                // f is the server time's decimal digits from index 8 onward, e.g. 1700000000123
                // gives "00123" and f = 123; the time therefore needs at least nine digits.
                int f=Integer.valueOf(String.valueOf(server_time).substring(8));
                StringBuilder device=new StringBuilder("");
                byte[]locale=Locale.getDefault().getLanguage().getBytes();
                int i=0;
                for(byte b:locale){
                    i++;
                    // Each language-code byte yields the pair "byte×f, random(0..252)×f", and
                    // pairs are joined by the separator: for "en" and f = 123 this is 12423,
                    // r1×123, 13530, r2×123.
                    device.append(b*f).append(config.getSeparator()).append((new Random()).nextInt(253)*f);
                    if(i!=locale.length) device.append(config.getSeparator());
                }
                // device_id is the Base64 of that separator-joined text.
                final String device_id=Base64.encodeToString(device.toString().getBytes(),Base64.DEFAULT);
                // The builder is emptied so it can be reused for extraToken.
                device.setLength(0);
                // extraToken holds four separator-joined numbers, the third being f×32 (3936 for f
                // = 123) and the others random multiples of f.
                final String extraToken=Base64.encodeToString(device.append((new Random()).nextInt(253)*f).append(config.getSeparator())
                        .append((new Random()).nextInt(253)*f).append(config.getSeparator())
                        .append(f*32).append(config.getSeparator())
                        .append((new Random()).nextInt(253)*f).toString().getBytes(),Base64.DEFAULT);

                t=String.valueOf(server_time).getBytes();
                // The server time is XOR-ed with the secret, not the charset key used for the
                // other values.
                key=config.getSecret().getBytes();
                result=new byte[t.length];
                for(i=0;i<t.length;i++) result[i]=(byte) (t[i]^key[i%(key.length)]);
                final String time=new String(Base64.encode(result,Base64.DEFAULT));

                //request Callback
                Response.Listener<String> stringListener=new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply text is passed on unparsed; each query does its own JSON
                        // handling.
                        callback.onSuccess(response);
                    }
                };
                // Failures of the second request reach the same caller onError as failures of the
                // hash request.
                Response.ErrorListener errorListener=new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError();
                    }
                };
                // UTF-8 is a charset every Java platform must support, so the empty catch below is
                // not reached in practice.
                try {
                    // Seven pairs, each with a fresh random name: the Base64 URL, local_time_h,
                    // the hour gap, an MD5 over charset key + local_time_h + hour gap + server
                    // time (hex only, so left unencoded), time, extraToken and device_id. The MD5
                    // covers the unencoded strings, trailing newlines included.
                    final String text=randomLetters()+"="+ URLEncoder.encode(Base64.encodeToString(url.getBytes(),Base64.DEFAULT),"UTF-8")+"&"
                            +randomLetters()+"="+URLEncoder.encode(local_time_h,"UTF-8")+"&"
                            +randomLetters()+"="+URLEncoder.encode(local_time_diff_h_h,"UTF-8")+"&"
                            +randomLetters()+"="+md5Hex(config.getCharset()+local_time_h+local_time_diff_h_h+server_time)+"&"
                            +randomLetters()+"="+URLEncoder.encode(time,"UTF-8")+"&"
                            +randomLetters()+"="+URLEncoder.encode(extraToken,"UTF-8")+"&"
                            +randomLetters()+"="+URLEncoder.encode(device_id,"UTF-8");
                    // The form text built above is what this POST carries as its body, replacing
                    // Volley's default parameter encoding.
                    GzipRequest request=new GzipRequest(Request.Method.POST,config.getBaseUrl()+"/newjamvitek",stringListener,errorListener) {
                        // the request body is sent gzip-compressed
                        @Override
                        public byte[] getBody() {
                            try {
                                // The text length is only a starting capacity; the buffer grows as
                                // needed.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream(text.length());
                                GZIPOutputStream gos = new GZIPOutputStream(bos);
                                gos.write(text.getBytes());
                                // Closing the gzip stream first writes the remaining deflate data
                                // and the gzip trailer; reading bos before this would give a
                                // truncated stream.
                                gos.close();
                                byte[] compressed = bos.toByteArray();
                                bos.close();
                                return compressed;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // If compression fails the request is sent with a null body.
                            return null;
                        }
                    };
                    Application.getRequestQueue().add(request);
                } catch (UnsupportedEncodingException e) {}
            }
        };
        // Handles a failed /newhash call; the second request is then never built.
        Response.ErrorListener errorListener_h=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError();
            }
        };
        // The hash request has no body; queuing it starts the whole chain.
        StringRequest hashRequest=new StringRequest(Request.Method.POST,config.getBaseUrl()+"/newhash",hashListener,errorListener_h);
        Application.getRequestQueue().add(hashRequest);
    }

    /**
     * Receives the raw result of request: either the reply text or a bare error signal, without
     * details.
     */
    interface RequestCallback{
        void onSuccess(String response);
        void onError();
    }

    public static class TrackRequests{
        /**
         * Each constant's value is sent verbatim as the order query parameter.
         */
        public enum TrackOrder{
            RELEVANCE("relevance"),
            BUZZRATE("buzzrate"),
            DOWNLOADS_WEEK("downloads_week"),
            DOWNLOADS_MONTH("downloads_month"),
            DOWNLOADS_TOTAL("downloads_total"),
            LISTENS_WEEK("listens_week"),
            LISTENS_MONTH("listens_month"),
            POPULARITY_WEEK("popularity_week"),
            POPULARITY_MONTH("popularity_month"),
            POPULARITY_TOTAL("popularity_total"),
            NAME("name"),
            ALBUM_NAME("album_name"),
            ARTIST_NAME("artist_name"),
            RELEASEDATE("releasedate"),
            DURATION("duration"),
            ID("id");

            private String value;

            TrackOrder(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Fetches one page of tracks sorted by order, starting at offset.
         */
        public static void getTracks(TrackOrder order,int offset,final ResultCallback<Track> callback){
            JamendoApi.request("https://api.jamendo.com/v3.0/tracks/?client_id="+new ApiConfig(117).getClientId()+"&format=json&limit=20&fullcount=true&order="+order.getValue()+"&offset="+offset+"&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    // Logs the full reply text under the "Jamendo" tag.
                    Log.d("Jamendo", response);
                    try {
                        List<Track> items = new ArrayList<>();
                        // The reply must be a JSON object with an "r" array; a missing key or
                        // malformed JSON throws JSONException, which is reported through onError.
                        // An empty array yields an empty list passed to onLoaded.
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Track.TrackBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        // No Pagination is built; the header argument is always null here.
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }

        /**
         * Fetches one page of tracks from the given album; no order parameter is sent, so ordering
         * is whatever the service defaults to.
         */
        public static void getAlbumTracks(Album album,int offset,final ResultCallback<Track> callback){
            JamendoApi.request("https://api.jamendo.com/v3.0/tracks/?client_id="+new ApiConfig(8).getClientId()+"&format=json&limit=20&fullcount=true&offset="+offset+"&album_id="+album.getId()+"&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Track> items = new ArrayList<>();
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Track.TrackBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }

        public static void getArtistTracks(Artist artist,int offset,final ResultCallback<Track> callback){
            // Orders the artist's tracks by the AlbumOrder constant, whose value
            // "popularity_total" matches TrackOrder.POPULARITY_TOTAL.
            JamendoApi.request("https://api.jamendo.com/v3.0/tracks/?client_id="+new ApiConfig(6311).getClientId()+"&format=json&limit=20&fullcount=true&order="+AlbumRequests.AlbumOrder.POPULARITY_TOTAL.getValue()+"&offset="+offset+"&artist_id="+artist.getId()+"&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Track> items = new ArrayList<>();
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Track.TrackBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }

        public static void getFeaturedTracks(TrackOrder order,int offset,final ResultCallback<Track> callback){
            JamendoApi.request("https://api.jamendo.com/v3.0/tracks/?client_id="+new ApiConfig(16).getClientId()+"&format=json&limit=20&fullcount=true&order="+order.getValue()+"&offset="+offset+"&featured=true&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Track> items = new ArrayList<>();
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Track.TrackBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }

        /**
         * Searches track names by relevance; the search text is URL-encoded as UTF-8 before being
         * placed in the query.
         */
        public static void searchTracks(String search,int offset,final ResultCallback<Track> callback){
            String url=null;
            try {
                url="https://api.jamendo.com/v3.0/tracks/?client_id="+new ApiConfig(34).getClientId()+"&format=json&limit=20&fullcount=true&offset="+offset+"&namesearch="+ URLEncoder.encode(search,"UTF-8")+"&order="+TrackRequests.TrackOrder.RELEVANCE.getValue()+"&vitek=true";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                callback.onError();
                // Returning here guarantees that only onError fires and no request is queued.
                return;
            }
            JamendoApi.request(url,new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        List<Track> items = new ArrayList<>();
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Track.TrackBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }

    public static class AlbumRequests{
        public enum AlbumOrder{
            NAME("name"),
            ID("id"),
            /**
             * Despite the constant's spelling, it sends "releasedate".
             */
            REALESEDATE("releasedate"),
            ARTIST_ID("artist_id"),
            ARTIST_NAME("artist_name"),
            POPULARITY_TOTAL("popularity_total"),
            POPULARITY_MONTH("popularity_month"),
            POPULARITY_WEEK("popularity_week");

            private String value;

            AlbumOrder(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Fetches one page of albums sorted by order, parsing each "r" entry with AlbumBuilder;
         * parse errors go to onError, and the header is null.
         */
        public static void getAlbums(AlbumOrder order,int offset,final ResultCallback<Album> callback){
            JamendoApi.request("https://api.jamendo.com/v3.0/albums/?client_id="+new ApiConfig(100).getClientId()+"&format=json&limit=20&fullcount=true&order="+order.getValue()+"&offset="+offset+"&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    List<Album> items = new ArrayList<>();
                    try {
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Album.AlbumBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }
    }

    public static class ArtistRequests{
        public enum ArtistOrder{
            NAME("name"),
            ID("id"),
            JOINDATE("joindate"),
            POPULARITY_TOTAL("popularity_total"),
            POPULARITY_MONTH("popularity_month"),
            POPULARITY_WEEK("popularity_week");

            private String value;

            ArtistOrder(String value) {
                this.value = value;
            }

            public String getValue() {
                return value;
            }
        }

        /**
         * Fetches one page of artists sorted by order, parsing each "r" entry with ArtistBuilder;
         * parse errors go to onError, and the header is null.
         */
        public static void getArtists(ArtistOrder order,int offset,final ResultCallback<Artist> callback){
            JamendoApi.request("https://api.jamendo.com/v3.0/artists/?client_id="+new ApiConfig(942).getClientId()+"&format=json&limit=20&fullcount=true&order="+order.getValue()+"&offset="+offset+"&vitek=true",new RequestCallback() {
                @Override
                public void onSuccess(String response) {
                    List<Artist> items = new ArrayList<>();
                    try {
                        JSONArray array = new JSONObject(response).getJSONArray("r");
                        for (int i = 0; i < array.length(); i++) {
                            items.add(new Artist.ArtistBuilder().fromJson(array.getJSONObject(i)).build());
                        }
                        callback.onLoaded(items, null);
                    }catch (JSONException e) {
                        e.printStackTrace();
                        callback.onError();
                    }
                }

                @Override
                public void onError() {
                    callback.onError();
                }
            });
        }


    }

    /**
     * Delivers either a parsed page or an error; every method here passes null as the header.
     */
    public interface ResultCallback<T>{
        void onLoaded(List<T> items,Pagination header);
        void onError();
    }
}
