package fenrelia.testing;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the offer server stand-in (stubs/server/OfferServer.java with stubs/offers.json) as its
 * own process, once per test JVM, and stops it when the JVM exits. A server that already answers
 * is used as it is. Its output goes to target/offerhub.log.
 */
public final class OfferHub {
    private static Process server;

    private OfferHub() {
    }

    public static synchronized void start() {
        try {
            if (server == null && !answers(443) && !answers(80)) {
                ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                        "stubs/server/OfferServer.java", "stubs/offers.json");
                builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/offerhub.log")));
                server = builder.start();
                Runtime.getRuntime().addShutdownHook(new Thread() {
                    @Override
                    public void run() {
                        server.destroy();
                    }
                });
            }
            for (int i = 0; !(answers(443) && answers(80)); i++) {
                if (i == 600 || (server != null && !server.isAlive()))
                    throw new IllegalStateException("the offer server does not answer, see target/offerhub.log");
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the offer server did not start", e);
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("api.offerhub.example", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
