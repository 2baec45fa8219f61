/*
 * Stand-in for the password-help mail service that ResetPasswordActivity calls (a server that can't
 * be had here): answers GET /PasswordChange/sendmail?tomail=ADDRESS and records the address. The app's
 * URL stays as written; the JVM is given a hosts file (-Djdk.net.hosts.file) mapping its host to
 * 127.0.0.1, and this stand-in listens on port 80.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Records each address a password-help mail was asked for.
 */
public class PasswordHelpMailStandIn {

    private final List<String> mSentTo = new ArrayList<>();
    private final HttpServer mServer;

    private PasswordHelpMailStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/PasswordChange/sendmail", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            int code = 400;
            if (query != null && query.startsWith("tomail=")) {
                synchronized (mSentTo) {
                    mSentTo.add(URLDecoder.decode(query.substring("tomail=".length()), "UTF-8"));
                }
                code = 200;
            }
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        mServer.start();
    }

    /** Starts the mail stand-in on the port (80 for the app's URL). */
    public static PasswordHelpMailStandIn start(int port) throws IOException {
        return new PasswordHelpMailStandIn(port);
    }

    /** The addresses asked for so far, oldest first. */
    public List<String> getSentTo() {
        synchronized (mSentTo) {
            return new ArrayList<>(mSentTo);
        }
    }

    public void stop() {
        mServer.stop(0);
    }
}
