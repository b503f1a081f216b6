/*
 * Stand-in for the offer server: api.offerhub.example over HTTPS (127.0.0.1:443, key and
 * certificate in stubs/offerhub.p12) and static.offerhub.example over HTTP (127.0.0.1:80). Both
 * ports serve every endpoint. Runs as its own process, from the project's folder:
 *     java stubs/server/OfferServer.java stubs/offers.json
 * GET  /bestapp/list/{placement}/{country}/{package}/  {"data": the offers file's array}
 * POST /clickfail/   records and prints the form fields offerId, country, version
 * GET  /clickfail/   the recorded clickfails, one per line
 * GET  /bestapp/thumb/{package}   a placeholder PNG
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OfferServer {
    static final char[] PASSWORD = "offerhub".toCharArray();
    static String offersFile;
    static final List<String> clickFails = new ArrayList<String>();

    public static void main(String[] args) throws Exception {
        offersFile = args[0];
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext("stubs/offerhub.p12")));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/bestapp/list/", new OfferList());
            server.createContext("/bestapp/thumb/", new Thumb());
            server.createContext("/clickfail/", new ClickFail());
            server.start();
        }
        System.out.println("OfferServer: offers from " + offersFile + " on 127.0.0.1:443 and :80");
    }

    static SSLContext sslContext(String keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        reply(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The offers of the file, the same for every placement, country and package. */
    static class OfferList implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().substring("/bestapp/list/".length()).split("/", -1);
            if (!exchange.getRequestMethod().equals("GET")) {
                reply(exchange, 405, "GET only");
            } else if (parts.length < 3 || parts[0].isEmpty() || parts[1].isEmpty() || parts[2].isEmpty()) {
                reply(exchange, 400, "expected /bestapp/list/{placement}/{country}/{package}/");
            } else {
                String offers = new String(Files.readAllBytes(Paths.get(offersFile)), StandardCharsets.UTF_8);
                reply(exchange, 200, "application/json", ("{\"data\":" + offers.trim() + "}").getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    static class ClickFail implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (exchange.getRequestMethod().equals("POST")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String offerId = null, country = null, version = null;
                for (String pair : form.split("&")) {
                    String[] field = pair.split("=", 2);
                    String value = field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "";
                    if (field[0].equals("offerId")) offerId = value;
                    else if (field[0].equals("country")) country = value;
                    else if (field[0].equals("version")) version = value;
                }
                String line = "offerId=" + offerId + " country=" + country + " version=" + version;
                synchronized (clickFails) {
                    clickFails.add(line);
                }
                System.out.println("clickfail: " + line);
                reply(exchange, 200, "ok");
            } else if (exchange.getRequestMethod().equals("GET")) {
                synchronized (clickFails) {
                    reply(exchange, 200, String.join("\n", clickFails));
                }
            } else {
                reply(exchange, 405, "GET or POST");
            }
        }
    }

    /** A 64x64 square in a colour taken from the package name. */
    static class Thumb implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String packageName = exchange.getRequestURI().getPath().substring("/bestapp/thumb/".length());
            if (packageName.isEmpty()) {
                reply(exchange, 404, "no package");
                return;
            }
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(packageName.hashCode() & 0xFFFFFF);
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    image.setRGB(x, y, color.getRGB());
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            reply(exchange, 200, "image/png", png.toByteArray());
        }
    }
}
