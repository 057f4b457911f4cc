/*
 * Part of the REST backend stand-in (see Backend.java): the server's image host. The app loads each picture, QR code
 * and document as its image_base_url ("https://") followed by the path the server hands out, a host and path without
 * a scheme. Here one small HTTP server on its own localhost port serves them all, as "127.0.0.1:PORT/name":
 * pictures the app uploaded, served back as uploaded; the file names in seed.json (made such paths as the seed is
 * loaded), each a plain placeholder (a grey picture in the name's format, or a blank one-page PDF); and what an area
 * makes on request (the passes' QR codes). Where the stand-in runs in the app's JVM (tests, the start command), the
 * app's https URLs to 127.0.0.1 are read over plain http; https to any other host fails, as without a network.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.imageio.ImageIO;

class Images {
    private static final Map<String, byte[]> PLACEHOLDERS = new ConcurrentHashMap<>();
    private final HttpServer server;
    /** The bytes of each uploaded or seeded file, by name. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Images() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", ex -> send(ex, files.get(ex.getRequestURI().getPath().substring(1))));
        server.start();
    }

    /** The path the app is handed for a name: host and path, no scheme. */
    String url(String name) {
        return "127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Keeps an uploaded file under the name and answers its path. */
    String upload(String name, byte[] bytes) {
        files.put(name, bytes);
        return url(name);
    }

    /** Keeps an uploaded picture under the name and answers it as the app reads a picture: each size is the upload. */
    JsonObject uploadPicture(String name, byte[] bytes) {
        String url = upload(name, bytes);
        return Backend.obj("original", url, "resized_160", url, "resized_300", url, "height", "300", "width", "300", "imageType", 1);
    }

    /** Serves GET /PREFIX... with what the maker answers for the rest of the path (404 for null). */
    void serve(String prefix, Function<String, byte[]> maker) {
        server.createContext("/" + prefix, ex -> send(ex, maker.apply(ex.getRequestURI().getPath().substring(prefix.length() + 1))));
    }

    /** Drops the uploads and makes each file name in the seed (x.jpg, docs/y.pdf) a path here, served as a placeholder. */
    void seed(JsonObject db) {
        files.clear();
        placeholders(db);
    }

    private JsonElement placeholders(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsString().matches("[\\w/-]+\\.(jpg|png|pdf)")) {
            String type = e.getAsString().substring(e.getAsString().lastIndexOf('.') + 1);
            files.put(e.getAsString(), PLACEHOLDERS.computeIfAbsent(type, t -> t.equals("pdf") ? pdf() : picture(t)));
            return new JsonPrimitive(url(e.getAsString()));
        }
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(f -> f.setValue(placeholders(f.getValue())));
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, placeholders(a.get(i)));
        }
        return e;
    }

    private static void send(HttpExchange ex, byte[] bytes) throws IOException {
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", String.valueOf(URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath())));
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] picture(String format) {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(Color.LIGHT_GRAY);
        g.fillRect(0, 0, 300, 300);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A blank A4 page. */
    private static byte[] pdf() {
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n"), xref = new StringBuilder("xref\n0 4\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 4 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Once per JVM: https URLs to 127.0.0.1 are read over plain http, others fail as without a network. */
    static void mapHttps() {
        if (System.getProperty("backend.https") != null) return;
        System.setProperty("backend.https", "http");
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!"127.0.0.1".equals(u.getHost())) throw new IOException("no network for " + u);
                return new URL("http", u.getHost(), u.getPort(), u.getFile()).openConnection();
            }
        });
    }
}
