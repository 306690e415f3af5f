/*
 * Serves geocoding and time-zone replies over HTTP from stubs/cities.csv, whose rows hold name,
 * country, region, latitude, longitude and zone ID. A system property marks the server as started
 * for the whole JVM, so later start calls return at once. Both handlers share CITIES and find a
 * city by name or by great-circle distance.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Stand-in, not the real services: answers like the geocoding service (maps.googleapis.com) and
 * the time-zone service (www.earthtools.org) on 127.0.0.1:80, from the cities in stubs/cities.csv
 * and the JDK's zone rules.
 */
public class StubServices {

    private static final String STARTED = "stubs.services.started";

    private static final List<String[]> CITIES = new ArrayList<String[]>();

    public static synchronized void start() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        try {
            for (String line : Files.readAllLines(Paths.get("stubs/cities.csv"))) {
                String[] f = line.split(",", -1);
                if (f.length == 6 && !"name".equals(f[0])) {
                    CITIES.add(f);
                }
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/maps/api/geocode/json", StubServices::geocode);
            server.createContext("/timezone/", StubServices::timezone);
            // Threads started from a daemon thread are daemons, so the JVM can still exit.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (BindException e) {
            // Already running, started from another class loader.
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty(STARTED, "true");
    }

    private static void geocode(HttpExchange exchange) throws IOException {
        String address = null;
        String latlng = null;
        for (String param : exchange.getRequestURI().getRawQuery().split("&")) {
            String value = URLDecoder.decode(param.substring(param.indexOf('=') + 1), StandardCharsets.UTF_8);
            if (param.startsWith("address=")) {
                // Only the text before the first comma is compared with the listed names, ignoring
                // case, and the first match wins, whereas Google geocoding reads the whole
                // address.
                address = value.split(",", -1)[0].trim();
            } else if (param.startsWith("latlng=")) {
                latlng = value;
            }
        }
        String[] city = null;
        if (address != null) {
            for (String[] c : CITIES) {
                if (city == null && c[0].equalsIgnoreCase(address)) {
                    city = c;
                }
            }
        } else {
            String[] ll = latlng.split(",");
            city = nearest(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        }
        String json = "{\"status\":\"ZERO_RESULTS\",\"results\":[]}";
        if (city != null) {
            json = "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + city[3] + ",\"lng\":"
                    + city[4] + "}},\"address_components\":[" + component(city[0], "locality")
                    + (city[2].isEmpty() ? "" : "," + component(city[2], "administrative_area_level_1")) + ","
                    + component(city[1], "country") + "]}]}";
        }
        send(exchange, "application/json; charset=UTF-8", json);
    }

    /** The listed city nearest to these coordinates. */
    private static String[] nearest(double latitude, double longitude) {
        String[] city = null;
        for (String[] c : CITIES) {
            if (city == null || kilometres(c, latitude, longitude) < kilometres(city, latitude, longitude)) {
                city = c;
            }
        }
        return city;
    }

    /** The great-circle distance from the city to these coordinates (haversine). */
    private static double kilometres(String[] city, double latitude, double longitude) {
        double lat = Math.toRadians(latitude);
        double cLat = Math.toRadians(Double.parseDouble(city[3]));
        double h = Math.pow(Math.sin((cLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(cLat)
                * Math.pow(Math.sin(Math.toRadians(Double.parseDouble(city[4]) - longitude) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static String component(String name, String type) {
        String quoted = "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        // short_name repeats long_name here, whereas Google gives, for instance, a country's
        // two-letter code as its short_name.
        return "{\"short_name\":" + quoted + ",\"long_name\":" + quoted + ",\"types\":[\"" + type + "\",\"political\"]}";
    }

    private static void timezone(HttpExchange exchange) throws IOException {
        // Path is /timezone/LAT/LNG. The zone is the nearest city's within 300 km; farther out, at
        // sea, it is the longitude's nearest whole hour.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        double latitude = Double.parseDouble(parts[2]);
        double longitude = Double.parseDouble(parts[3]);
        String[] city = nearest(latitude, longitude);
        TimeZone zone = city != null && kilometres(city, latitude, longitude) <= 300 ? TimeZone.getTimeZone(city[5])
                : new SimpleTimeZone((int) Math.round(longitude / 15) * 3600000, "sea");
        Date now = new Date();
        // The standard offset in hours, 5.5 for India, and whether summer time is in force now.
        double offset = zone.getRawOffset() / 3600000.0;
        String dst = zone.inDaylightTime(now) ? "True" : "False";
        SimpleDateFormat local = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.ENGLISH);
        local.setTimeZone(zone);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        send(exchange, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timezone><offset>"
                + (offset == Math.rint(offset) ? String.valueOf((int) offset) : String.valueOf(offset))
                + "</offset><localtime>" + local.format(now) + "</localtime><utctime>" + utc.format(now)
                + "</utctime><dst>" + dst + "</dst></timezone>");
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
