/*
 * Stand-in for the offer server: api.offerhub.example over HTTPS (127.0.0.1:443, key and
 * certificate in stubs/offerhub.p12) and static.offerhub.example over HTTP (127.0.0.1:80). Both
 * ports serve every endpoint. Runs as its own process, from the project's folder:
 *     java stubs/server/OfferServer.java stubs/offers.json
 * GET  /bestapp/list/{placement}/{country}/{package}/  {"data": the offers file's array}
 * POST /clickfail/   records and prints the form fields offerId, country, version
 * GET  /clickfail/   the recorded clickfails, one per line
 * GET  /bestapp/thumb/{package}   a placeholder PNG
 * GET  /recovery/?code=...   the PIN recovery site: a page that shows the emergency PIN of a
 *                            recovery code (the rule of fenrelia.locker.RecoveryPin)
 * POST /recovery/reset   form fields email, pin: prints the mail it would send and records it
 * GET  /recovery/reset   the recorded mails, one per line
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
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OfferServer {
    static final char[] PASSWORD = "offerhub".toCharArray();
    static String offersFile;
    static final List<String> clickFails = new ArrayList<String>();
    static final List<String> mails = new ArrayList<String>();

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
            server.createContext("/recovery/", new RecoveryPage());
            server.createContext("/recovery/reset", new RecoveryReset());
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

    /** The form's fields, decoded: name=value pairs joined by &. */
    static Map<String, String> fields(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if (form != null && !form.isEmpty())
            for (String pair : form.split("&")) {
                String[] field = pair.split("=", 2);
                fields.put(URLDecoder.decode(field[0], "UTF-8"), field.length > 1 ? URLDecoder.decode(field[1], "UTF-8") : "");
            }
        return fields;
    }

    /**
     * The emergency PIN of a recovery code, by the rule of fenrelia.locker.RecoveryPin: the first
     * four bytes of the SHA-256 of the code (UTF-8) without the sign bit, modulo 10000, four digits.
     */
    static String pinOf(String code) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
        int n = ((d[0] & 0x7f) << 24) | ((d[1] & 0xff) << 16) | ((d[2] & 0xff) << 8) | (d[3] & 0xff);
        return String.format(Locale.US, "%04d", n % 10000);
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The recovery page: a form for the code and, once one is given, its emergency PIN. */
    static class RecoveryPage implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (!exchange.getRequestMethod().equals("GET")) {
                reply(exchange, 405, "GET only");
                return;
            }
            String code = fields(exchange.getRequestURI().getRawQuery()).get("code");
            code = code == null ? "" : code.trim().toUpperCase(Locale.US);
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>PIN recovery</title></head><body><h1>PIN recovery</h1>"
                    + "<form method=\"get\"><label>Recovery code <input name=\"code\" value=\"" + html(code)
                    + "\"></label> <button>Show my PIN</button></form>");
            if (!code.isEmpty()) {
                try {
                    page.append("<p>Your emergency PIN: <b id=\"pin\">").append(pinOf(code)).append("</b></p>");
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            page.append("</body></html>");
            reply(exchange, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The PIN reset: mails (here: prints) the emergency PIN to the given address. */
    static class RecoveryReset implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if (exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String email = form.get("email"), pin = form.get("pin");
                if (email == null || !email.contains("@") || pin == null || !pin.matches("[0-9]{4}")) {
                    reply(exchange, 400, "expected the fields email and pin (four digits)");
                    return;
                }
                synchronized (mails) {
                    mails.add("email=" + email + " pin=" + pin);
                }
                System.out.println("mail to " + email + ": Your lock screen's emergency PIN is " + pin);
                reply(exchange, 200, "ok");
            } else if (exchange.getRequestMethod().equals("GET")) {
                synchronized (mails) {
                    reply(exchange, 200, String.join("\n", mails));
                }
            } else {
                reply(exchange, 405, "GET or POST");
            }
        }
    }
}
