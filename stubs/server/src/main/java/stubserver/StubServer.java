package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server for every host the app names: plain HTTP on 127.0.0.1:80 and HTTPS on
 * 127.0.0.1:443 with the self-signed certificate of make-cert.sh. A request goes to the first route
 * whose host and path prefix match (host from the Host header); each API keeps its own state in memory.
 */
public class StubServer {

    /** One endpoint or group of endpoints. */
    public interface Handler {
        void handle(Exchange ex) throws IOException;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static StubServer running;

    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    /** Routes requests for {@code host} (null: any host) whose path starts with {@code prefix}. */
    public synchronized void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    private synchronized Route find(String host, String path) {
        for (Route r : routes) {
            if ((r.host == null || r.host.equals(host)) && path.startsWith(r.prefix)) {
                return r;
            }
        }
        return null;
    }

    private void register() {
        // Each API adds itself here.
        OlderApi.register(this);
        AuthApi auth = new AuthApi();
        PerkApi perk = new PerkApi();
        route("auth.api.example", "/", auth);
        route("auth-dev.api.example", "/", auth);
        ReferralApi referral = new ReferralApi(perk);
        route("api-v2.rewards.example", "/v1/referrals/", referral);
        route("api-v2-dev.rewards.example", "/v1/referrals/", referral);
        route("api-v2.rewards.example", "/", perk);
        route("api-v2-dev.rewards.example", "/", perk);
        route("m.media.example", "/xml/", perk);
        route("m-dev.media.example", "/xml/", perk);
        route("m.media.example", "/images/", perk);
        route("m-dev.media.example", "/images/", perk);
        MediaFiles.register(this);
        SitePages.register(this);
    }

    /** Starts the server once per JVM (tests call this; later calls return the running one). */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            s.register();
            s.listen(80, 443);
            running = s;
        }
        return running;
    }

    private void listen(int httpPort, int httpsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
        http.createContext("/", this::dispatch);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::dispatch);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile())) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        initJdkTls(ctx);
        return ctx;
    }

    /**
     * Under Robolectric, Conscrypt is the first security provider, and the JDK's TLS classes fail to
     * initialise on its EC parameters (ECFieldF2m). They are initialised once here with Conscrypt set
     * aside, then it goes back to its place.
     */
    private static void initJdkTls(SSLContext ctx) {
        Provider[] providers = Security.getProviders();
        int at = 0;
        while (at < providers.length && !providers[at].getName().equals("Conscrypt")) {
            at++;
        }
        if (at == providers.length) {
            // Not there yet (Robolectric may add it later): initialise now, before it comes.
            ctx.createSSLEngine().getSupportedCipherSuites();
            return;
        }
        Security.removeProvider("Conscrypt");
        try {
            ctx.createSSLEngine().getSupportedCipherSuites();
        } finally {
            Security.insertProviderAt(providers[at], at + 1);
        }
    }

    private static File keyStoreFile() {
        String given = System.getProperty("stub.keystore");
        if (given != null) {
            return new File(given);
        }
        for (String p : new String[] {"stubs/server/target/server.p12", "../stubs/server/target/server.p12",
                "target/server.p12"}) {
            File f = new File(p);
            if (f.exists()) {
                return f;
            }
        }
        throw new IllegalStateException("no server.p12: run stubs/server/make-cert.sh");
    }

    private void dispatch(HttpExchange he) throws IOException {
        Exchange ex = new Exchange(he);
        try {
            String host = ex.host().toLowerCase(Locale.ROOT);
            Route r = find(host, ex.path());
            if (r == null) {
                ex.send(404, "text/plain", "no route for " + host + ex.path());
            } else {
                r.handler.handle(ex);
                if (!ex.sent()) {
                    ex.send(404, "text/plain", "not found: " + ex.path());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!ex.sent()) {
                ex.send(500, "text/plain", String.valueOf(e));
            }
        } finally {
            he.close();
        }
    }

    /** Stops the running server (a test of the network being down); the next start() makes a new one. */
    public static synchronized void shutdown() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stub server on 127.0.0.1:80 and :443");
        Thread.currentThread().join();
    }
}
