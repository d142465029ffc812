/*
 * Volley string request that asks for compressed responses and inflates the gzip body itself.
 * getHeaders adds Accept-Encoding on top of the parent's headers. parseNetworkResponse reads the
 * gunzipped text line by line and returns it with cache headers parsed from the response, or a
 * ParseError if reading fails.
 */
package app.download;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import com.android.volley.ParseError;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * String request that decompresses a gzip-encoded response body.
 */
public class GzipRequest extends StringRequest {

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        StringBuilder builder = new StringBuilder();

        try {

            // A body that is not gzip data makes this throw an IOException, which ends in a
            // ParseError rather than raw text.
            GZIPInputStream gZIPInputStream = new GZIPInputStream(new ByteArrayInputStream(response.data));
            // No charset is given, so the platform default charset decodes the bytes.
            InputStreamReader inputStreamReader = new InputStreamReader(gZIPInputStream);
            BufferedReader rd = new BufferedReader(inputStreamReader, 1024*16);

            String line;
            while ((line = rd.readLine()) != null) {
                // readLine drops line endings, so every line in the result, the last included,
                // ends with a single newline, and CRLF becomes LF.
                builder.append(line).append("\n");
            }

            inputStreamReader.close();
            rd.close();
            gZIPInputStream.close();

        } catch (IOException e) {
            e.printStackTrace();
            return Response.error(new ParseError());
        }

        return Response.success(builder.toString(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap<String, String>();
        // The parent's headers are copied into a fresh map before adding, so the map super returns
        // is left unchanged.
        headers.putAll(super.getHeaders());
        headers.put("Accept-Encoding", "gzip,deflate");
        return headers;
    }

    public GzipRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
