/*
 * Stand-in for the music site that SourceFactory's URLs name, which can't be reached here: a small
 * HTTP server on a free loopback port that serves, from catalogue.txt beside it, the browse, search
 * and album pages with the markup the fetch tasks select, and small bodies for covers, tracks and
 * ZIPs.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class MusicSiteStandIn {

    static final int PAGE_SIZE = 6;

    static class Item {
        String kind, title, slug;
        String[] tracks, qualities;
    }

    private final List<Item> catalogue = new ArrayList<>();
    /**
     * Each request's path and query, in the order they came.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;

    /**
     * Starts the server and returns its address, such as http://127.0.0.1:40123.
     */
    public String start() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MusicSiteStandIn.class.getResourceAsStream("catalogue.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split("\t", -1);
                Item item = new Item();
                item.kind = f[0];
                item.title = f[1];
                item.slug = f[1].toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
                item.tracks = f[2].isEmpty() ? new String[0] : f[2].split("\\|");
                item.qualities = f[3].isEmpty() ? new String[0] : f[3].split("\\|");
                catalogue.add(item);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        try {
            if (path.equals("/browse/bollywood-albums") || path.equals("/browse/bollywood-singles")) {
                List<Item> items = ofKind(path.endsWith("albums") ? "album" : "single", "");
                int pages = Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
                // A page past the last serves the last again.
                int page = Math.min(Math.max(1, Integer.parseInt(param(query, "page"))), pages);
                send(exchange, 200, "text/html", archive(items.subList((page - 1) * PAGE_SIZE,
                        Math.min(items.size(), page * PAGE_SIZE))));
            } else if (path.equals("/search")) {
                String kind = "singles".equals(param(query, "type")) ? "single" : "album";
                send(exchange, 200, "text/html", archive(ofKind(kind, param(query, "q"))));
            } else if (path.startsWith("/album/") && find(path.substring(7)) != null) {
                send(exchange, 200, "text/html", albumPage(find(path.substring(7)), base));
            } else if (path.startsWith("/cover/")) {
                send(exchange, 200, "image/png", cover(path));
            } else if (path.startsWith("/files/")) {
                send(exchange, 200, "application/octet-stream", ("stand-in body of " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>");
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/html", "<html><body>" + e + "</body></html>");
        }
    }

    private List<Item> ofKind(String kind, String text) {
        List<Item> items = new ArrayList<>();
        for (Item item : catalogue) {
            if (item.kind.equals(kind) && item.title.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) {
                items.add(item);
            }
        }
        return items;
    }

    private Item find(String slug) {
        for (Item item : catalogue) {
            if (item.slug.equals(slug)) return item;
        }
        return null;
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv[0].equals(name)) {
                    try {
                        return URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8");
                    } catch (IOException e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        return "";
    }

    private static String archive(List<Item> items) {
        StringBuilder html = new StringBuilder("<html><body><div class=\"archive-body\">\n");
        for (Item item : items) {
            html.append("<div class=\"thumb-image\"><a href=\"/album/").append(item.slug).append("\">")
                    .append("<img src=\"/cover/").append(item.slug).append(".png\" alt=\"").append(item.title)
                    .append("\"></a></div>\n");
        }
        return html.append("</div></body></html>").toString();
    }

    private static String albumPage(Item item, String base) {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(item.title).append("</h1>\n")
                .append("<img class=\"thumbnail\" src=\"/cover/").append(item.slug).append(".png\">\n");
        if (item.kind.equals("album")) {
            html.append("<div class=\"page-tracklist-body\"><ul>\n");
            for (int i = 0; i < item.tracks.length; i++) {
                String file = "/files/" + item.slug + "/" + (i + 1) + ".mp3";
                html.append("<li class=\"list-group-item\"><h3><a href=\"/album/").append(item.slug).append("\">")
                        .append(item.tracks[i]).append("</a></h3><a class=\"play-buttons\" data-url=\"")
                        .append(base).append(file).append("\">Play</a> <a download href=\"").append(file)
                        .append("\">Download</a></li>\n");
            }
            html.append("</ul></div>\n");
            for (String quality : item.qualities) {
                html.append("<div class=\"page-down-btns\"><a href=\"/files/").append(item.slug).append("-")
                        .append(quality.split(" ")[0]).append(".zip\"><i class=\"fa fa-arrow-circle-down\"></i> ")
                        .append(item.title).append(" ").append(quality).append(" ZIP</a></div>\n");
            }
        } else {
            for (String quality : item.qualities) {
                html.append("<a download href=\"/files/").append(item.slug).append("-").append(quality.split(" ")[0])
                        .append(".mp3\"><i class=\"fa fa-arrow-circle-down\"></i> Download ").append(quality)
                        .append("</a>\n");
            }
        }
        return html.append("</body></html>").toString();
    }

    /**
     * A solid cover whose colour follows from its name, so covers tell albums apart.
     */
    private static byte[] cover(String path) throws IOException {
        BufferedImage image = new BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < 60; y++) {
            for (int x = 0; x < 60; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
