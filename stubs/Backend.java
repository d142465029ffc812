/*
 * Stand-in for the app's backend (ApiConfig's baseUrl) and the music catalogue behind it, which
 * can't be had here. It speaks the two-step protocol of JamendoApi.request on 127.0.0.1 and
 * answers from the catalogue file beside it (stubs/catalogue.tsv). JDK classes only.
 *
 * Run alone:   java stubs/Backend.java PORT [catalogue.tsv]
 * In a test:   new Backend(0, Paths.get("stubs/catalogue.tsv")).url()
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Backend {

    /** The same key values as ApiConfig's charset and secret. */
    static final String CHARSET = "!#$%&()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ^_`abcdefghijklmnopqrstuvwxyz{|}~";
    static final String SECRET = "SECRET_PLACEHOLDER";

    /** The keys each kind of item answers with, besides "i". */
    private static final Map<String, List<String>> KEYS = Map.of(
            "tracks", List.of("id", "n", "an", "d"),
            "albums", List.of("id", "n"),
            "artists", List.of("id", "n", "an"));
    /** Order values that name another catalogue column. */
    private static final Map<String, String> COLUMNS = Map.of("name", "n", "artist_name", "an");

    private final HttpServer server;
    private final List<Map<String, String>> rows = new ArrayList<>();
    private final List<String> columns;

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.tsv"));
        System.out.println("Backend stub listening on " + backend.url());
    }

    public Backend(int port, Path catalogue) throws IOException {
        List<String> lines = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        columns = List.of(header);
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/newhash", this::hash);
        server.createContext("/newjamvitek", this::query);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Step one: the server time in ms times 33, XOR-ed with the charset key, in Base64. */
    private void hash(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] time = String.valueOf(System.currentTimeMillis() * 33).getBytes(StandardCharsets.US_ASCII);
        send(exchange, 200, Base64.getEncoder().encode(xor(time, CHARSET)), false);
    }

    /** Step two: checks the signature of the gzip body and answers the API URL it carries. */
    private void query(HttpExchange exchange) throws IOException {
        String body = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
        List<String> values = new ArrayList<>();
        for (String pair : body.split("&")) {
            values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
        }
        if (values.size() != 7) {
            send(exchange, 400, new byte[0], false);
            return;
        }
        String serverTime = new String(xor(Base64.getMimeDecoder().decode(values.get(4)), SECRET), StandardCharsets.US_ASCII);
        if (!md5Hex(CHARSET + values.get(1) + values.get(2) + serverTime).equals(values.get(3))) {
            send(exchange, 403, new byte[0], false);
            return;
        }
        URI api = URI.create(new String(Base64.getMimeDecoder().decode(values.get(0)), StandardCharsets.UTF_8));
        String[] path = api.getPath().split("/");
        String kind = path[path.length - 1];
        Map<String, String> params = new HashMap<>();
        for (String pair : api.getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + kind + "/";
        send(exchange, 200, answer(kind, params, images).getBytes(StandardCharsets.UTF_8), true);
    }

    /** {"r":[...]}: the items of one kind that pass the filters, in order, from offset to limit. */
    protected String answer(String kind, Map<String, String> params, String images) {
        List<Map<String, String>> items = new ArrayList<>();
        String search = params.getOrDefault("namesearch", "").toLowerCase();
        for (Map<String, String> row : rows) {
            if (row.get("kind").equals(kind)
                    && (!"true".equals(params.get("featured")) || "true".equals(row.get("featured")))
                    && (!params.containsKey("album_id") || params.get("album_id").equals(row.get("album_id")))
                    && (!params.containsKey("artist_id") || params.get("artist_id").equals(row.get("artist_id")))
                    && row.get("n").toLowerCase().contains(search)) {
                items.add(row);
            }
        }
        String order = params.get("order");
        String column = order == null ? null : COLUMNS.getOrDefault(order, order);
        if (column != null && columns.contains(column)) {
            Comparator<Map<String, String>> comparator = Comparator.comparing(row -> row.get(column), Backend::compareCells);
            // Counts and popularity come highest first; names, dates and numbers ascending.
            items.sort(order.matches("(listens|downloads|popularity).*") ? comparator.reversed() : comparator);
        }
        int offset = Math.min(Integer.parseInt(params.getOrDefault("offset", "0")), items.size());
        int limit = Integer.parseInt(params.getOrDefault("limit", String.valueOf(items.size())));
        StringBuilder json = new StringBuilder("{\"r\":[");
        for (Map<String, String> row : items.subList(offset, Math.min(items.size(), offset + limit))) {
            Map<String, String> item = new LinkedHashMap<>();
            for (String key : KEYS.get(kind)) {
                item.put(key, row.get(key));
            }
            item.put("i", images + row.get("id") + ".jpg");
            json.append(json.charAt(json.length() - 1) == '[' ? "{" : ",{");
            String separator = "";
            for (Map.Entry<String, String> entry : item.entrySet()) {
                String value = entry.getValue();
                json.append(separator).append('"').append(entry.getKey()).append("\":")
                        .append(value.matches("\\d+") ? value : '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"');
                separator = ",";
            }
            json.append('}');
        }
        return json.append("]}").toString();
    }

    private static int compareCells(String a, String b) {
        if (a.matches("\\d+") && b.matches("\\d+")) {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        }
        return a.compareToIgnoreCase(b);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.US_ASCII);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, boolean gzip) throws IOException {
        if (gzip) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
                out.write(body);
            }
            body = bytes.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
