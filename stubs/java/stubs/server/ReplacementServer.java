// Replacement server for the two APIs that the app talks to and that can't be had here: the
// reverse-geocode API (GET where-am-i, GET reverse-geocode) and the Wikidata API (GET w/api.php
// with action=wbgetentities). It answers from the small data file geodata.json beside it.
// Start it alone with: java -cp <app classpath> stubs.server.ReplacementServer [port]
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ReplacementServer {
    private static final Pattern ENTITY_ID = Pattern.compile("[QPL][1-9][0-9]*");

    private final GeoData data;
    private final HttpServer server;

    /**
     * Listens on 127.0.0.1 at the given port; 0 takes any free one.
     */
    public ReplacementServer(int port) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ReplacementServer.class.getResourceAsStream("/geodata.json"), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, GeoData.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/where-am-i", this::geocode);
        server.createContext("/reverse-geocode", this::geocode);
        server.createContext("/w/api.php", this::wikidata);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReplacementServer server = new ReplacementServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Replacement server listening on " + server.getBaseUrl());
    }

    private void geocode(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(query.get("latitude"));
            longitude = Double.parseDouble(query.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 400);
            error.addProperty("description", "latitude and longitude must be given as numbers");
            send(exchange, 400, error);
            return;
        }
        String language = query.get("localityLanguage");

        List<Area> containing = new ArrayList<>();
        for (Area area : data.areas)
            if (area.contains(latitude, longitude)) containing.add(area);
        containing.sort(Comparator.comparingInt(area -> area.order));

        JsonArray administrative = new JsonArray();
        JsonArray informative = new JsonArray();
        String countryCode = "";
        for (Area area : containing) {
            JsonObject entry = new JsonObject();
            entry.addProperty("order", area.order);
            entry.addProperty("name", inLanguage(area.names, language));
            entry.addProperty("description", inLanguage(area.descriptions, language));
            if (area.isoCode != null) entry.addProperty("isoCode", area.isoCode);
            entry.addProperty("wikidataId", area.wikidataId);
            if ("informative".equals(area.kind)) {
                informative.add(entry);
            } else {
                administrative.add(entry);
                if (area.isoCode != null && area.isoCode.length() == 2) countryCode = area.isoCode;
            }
        }
        JsonObject localityInfo = new JsonObject();
        localityInfo.add("administrative", administrative);
        localityInfo.add("informative", informative);
        JsonObject answer = new JsonObject();
        answer.addProperty("latitude", latitude);
        answer.addProperty("longitude", longitude);
        answer.addProperty("countryCode", countryCode);
        answer.add("localityInfo", localityInfo);
        send(exchange, 200, answer);
    }

    private void wikidata(HttpExchange exchange) throws IOException {
        // Only the ids parameter is read; action, props, sites and format are ignored, whereas
        // Wikidata dispatches on action and narrows each entity to the props asked for.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String ids = query.get("ids") == null ? "" : query.get("ids");
        JsonObject answer = new JsonObject();
        JsonObject entities = new JsonObject();
        for (String id : ids.split("\\|", -1)) {
            if (!ENTITY_ID.matcher(id).matches()) {
                JsonObject error = new JsonObject();
                error.addProperty("code", "no-such-entity");
                error.addProperty("info", "Invalid id: " + id);
                error.addProperty("id", id);
                answer = new JsonObject();
                answer.add("error", error);
                answer.addProperty("servedby", "replacement-server");
                send(exchange, 200, answer);
                return;
            }
            JsonObject entity = new JsonObject();
            Map<String, String> titles = data.entities.get(id);
            if (titles == null) {
                entity.addProperty("id", id);
                entity.addProperty("missing", "");
            } else {
                // Only type, id and sitelinks are sent, while Wikidata's default answer also
                // carries labels, descriptions, aliases and claims; type is item even for P and L
                // ids, which Wikidata types as property and lexeme.
                entity.addProperty("type", "item");
                entity.addProperty("id", id);
                JsonObject sitelinks = new JsonObject();
                for (Map.Entry<String, String> title : titles.entrySet()) {
                    // Each sitelink lacks the badges list that Wikidata sends with it.
                    JsonObject sitelink = new JsonObject();
                    sitelink.addProperty("site", title.getKey());
                    sitelink.addProperty("title", title.getValue());
                    // The url is always added; Wikidata gives it only when props asks for
                    // sitelinks/urls.
                    sitelink.addProperty("url", siteUrl(title.getKey(), title.getValue()));
                    sitelinks.add(title.getKey(), sitelink);
                }
                entity.add("sitelinks", sitelinks);
            }
            entities.add(id, entity);
        }
        answer.add("entities", entities);
        answer.addProperty("success", 1);
        send(exchange, 200, answer);
    }

    /**
     * "enwiki" is en.wikipedia.org, "dewikivoyage" de.wikivoyage.org, "enwikinews" en.wikinews.org.
     */
    static String siteUrl(String site, String title) throws UnsupportedEncodingException {
        String family = site.endsWith("wikivoyage") ? "wikivoyage" : site.endsWith("wikinews") ? "wikinews" : "wikipedia";
        String language = site.substring(0, site.length() - (family.equals("wikipedia") ? "wiki" : family).length());
        String path = URLEncoder.encode(title.replace(' ', '_'), "UTF-8").replace("%3A", ":");
        return "https://" + language + "." + family + ".org/wiki/" + path;
    }

    /**
     * The asked language, then its primary subtag (zh for zh-Hans), then English.
     */
    private static String inLanguage(Map<String, String> texts, String language) {
        if (language != null && texts.containsKey(language)) return texts.get(language);
        if (language != null && language.length() > 2 && texts.containsKey(language.substring(0, 2)))
            return texts.get(language.substring(0, 2));
        return texts.get("en");
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static class GeoData {
        List<Area> areas;
        Map<String, Map<String, String>> entities;
    }

    static class Area {
        String kind;
        int order;
        String isoCode;
        String wikidataId;
        Map<String, String> names;
        Map<String, String> descriptions;
        double[][] polygon;

        /**
         * Ray casting: a ray from the point eastwards crosses the ring's edges an odd number of
         * times when the point is inside.
         */
        boolean contains(double latitude, double longitude) {
            boolean inside = false;
            for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
                double latI = polygon[i][0], lonI = polygon[i][1], latJ = polygon[j][0], lonJ = polygon[j][1];
                if ((latI > latitude) != (latJ > latitude)
                        && longitude < (lonJ - lonI) * (latitude - latI) / (latJ - latI) + lonI)
                    inside = !inside;
            }
            return inside;
        }
    }
}
