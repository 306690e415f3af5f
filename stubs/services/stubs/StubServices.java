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
 * the time-zone service (www.earthtools.org) on 127.0.0.1:80, from the cities in stubs/cities.csv.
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
                if (f.length == 5 && !"name".equals(f[0])) {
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
            double lat = Math.toRadians(Double.parseDouble(ll[0]));
            double lng = Math.toRadians(Double.parseDouble(ll[1]));
            double best = Double.MAX_VALUE;
            for (String[] c : CITIES) {
                double cLat = Math.toRadians(Double.parseDouble(c[3]));
                double cLng = Math.toRadians(Double.parseDouble(c[4]));
                // Haversine term: grows with the great-circle distance.
                double h = Math.pow(Math.sin((cLat - lat) / 2), 2)
                        + Math.cos(lat) * Math.cos(cLat) * Math.pow(Math.sin((cLng - lng) / 2), 2);
                if (h < best) {
                    best = h;
                    city = c;
                }
            }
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

    private static String component(String name, String type) {
        String quoted = "\"" + name.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return "{\"short_name\":" + quoted + ",\"long_name\":" + quoted + ",\"types\":[\"" + type + "\",\"political\"]}";
    }

    private static void timezone(HttpExchange exchange) throws IOException {
        // Path is /timezone/LAT/LNG; the offset is the longitude's nearest whole hour.
        String[] parts = exchange.getRequestURI().getPath().split("/");
        int offset = (int) Math.round(Double.parseDouble(parts[3]) / 15);
        Date now = new Date();
        SimpleDateFormat local = new SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.ENGLISH);
        local.setTimeZone(new SimpleTimeZone(offset * 3600000, "local"));
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        send(exchange, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<timezone><offset>"
                + offset + "</offset><localtime>" + local.format(now) + "</localtime><utctime>" + utc.format(now)
                + "</utctime><dst>Unknown</dst></timezone>");
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
