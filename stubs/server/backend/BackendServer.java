package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement of the app's backend for the tests and the start: one HTTPS server on the
 * loopback address (port from the system property backend.port, default 443) that answers for
 * server, planning, boost, app, backend and files .example alike, routing by path alone. It keeps
 * state seeded from stubs/data/seed.json, stores what the app sends and answers from what it holds.
 */
public final class BackendServer {

    /** Writes nulls too: the app reads some keys that may be null (e.g. entity_id of a scheme) with getString. */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final char[] PASSWORD = "changeit".toCharArray();
    /** Names the class loader whose state is served (tests may load this class in several loaders). */
    private static final String OWNER = "backend.owner";
    private static final String ME = BackendServer.class.getName() + "@" + System.identityHashCode(BackendServer.class);

    interface Route {
        void handle(Http http, State state, State.User user) throws Exception;
    }

    private record Entry(boolean auth, Route route) {
    }

    private static final Map<String, Entry> ROUTES = new HashMap<>();

    static {
        open("user/login", AuthRoutes::login);
        open("user/version", AuthRoutes::version);
        auth("user/language", AuthRoutes::language);
        auth("user/update", AuthRoutes::update);
        auth("userplanningslot/getSlots", PlanningRoutes::getSlots);
        auth("userplanningslot/getwithid", PlanningRoutes::getWithId);
        auth("userplanningslot/update", PlanningRoutes::update);
        auth("timetracking/create", TaskRoutes::timetracking);
        auth("task/pictures", TaskRoutes::pictures);
        auth("picture/create", TaskRoutes::createPicture);
        auth("picture/delete", TaskRoutes::deletePicture);
        auth("survey/create", TaskRoutes::saveSurvey);
        auth("survey/update", TaskRoutes::saveSurvey);
        auth("survey/delete", TaskRoutes::deleteSurvey);
        auth("v2/survey/submition", TaskRoutes::submissions);
        auth("expense/get", TaskRoutes::expenses);
        auth("expense/create", TaskRoutes::saveExpense);
        auth("expense/update", TaskRoutes::saveExpense);
        auth("expense/delete", TaskRoutes::deleteExpense);
        auth("elearning/wronganswers", TaskRoutes::wrongAnswers);
        auth("useravailability/get", AvailabilityRoutes::get);
        auth("useravailability/sync", AvailabilityRoutes::sync);
        auth("marketplace/getFreeSlots", MarketplaceRoutes::freeSlots);
        auth("marketplace/application", MarketplaceRoutes::application);
        auth("instruction/getScheme", InstructionRoutes::scheme);
        auth("instruction/getInstruction", InstructionRoutes::instruction);
        auth("notification/list", NotificationRoutes::list);
        auth("notification/notificationsCategories", NotificationRoutes::categories);
        auth("notification/changeStatus", NotificationRoutes::changeStatus);
        auth("notification/notificationMessages", NotificationRoutes::messages);
        auth("notification/newMessages", NotificationRoutes::newMessages);
        auth("notification/saveMessage", NotificationRoutes::saveMessage);
        auth("notification/generalChatMessages", NotificationRoutes::generalMessages);
        auth("notification/changeGeneralChatMessageStatus", NotificationRoutes::changeGeneralStatus);
        auth("notification/saveGeneralChatMessage", NotificationRoutes::saveGeneralMessage);
        auth("notification/unreadMessagesCount", NotificationRoutes::unreadCount);
    }

    private static volatile State state;

    private BackendServer() {
    }

    private static void open(String path, Route route) {
        ROUTES.put(path, new Entry(false, route));
    }

    private static void auth(String path, Route route) {
        ROUTES.put(path, new Entry(true, route));
    }

    /**
     * Starts the server once per JVM. In another class loader it keeps the bound port and points
     * the server at this loader's state.
     */
    public static synchronized void start() {
        if (ME.equals(System.getProperty(OWNER))) {
            return;
        }
        try {
            HttpServer server = shared();
            try {
                server.removeContext("/");
            } catch (IllegalArgumentException noContextYet) {
                // first start in this JVM
            }
            state();
            server.createContext("/", BackendServer::handle);
            System.setProperty(OWNER, ME);
        } catch (Exception e) {
            throw new IllegalStateException("backend server did not start", e);
        }
    }

    /** The live state; synchronize on it when changing it from a test. */
    public static synchronized State state() {
        if (state == null) {
            state = State.load();
        }
        return state;
    }

    /** Reloads the seed (and forgets uploaded files). */
    public static synchronized void reset() {
        state = State.load();
    }

    /** The HTTPS server of this JVM: bound on first use and kept in the platform MBean server for other class loaders. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static HttpServer shared() throws Exception {
        MBeanServer beans = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName("backend:type=BackendServer");
        if (!beans.isRegistered(name)) {
            HttpServer bound = bind();
            Supplier<HttpServer> holder = () -> bound;
            beans.registerMBean(new StandardMBean(holder, (Class) Supplier.class), name);
        }
        return (HttpServer) beans.invoke(name, "get", null, null);
    }

    private static HttpServer bind() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(Path.of("target/tls/server.p12"))) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS"); // Conscrypt under Robolectric: SunJSSE fails there on its EC curves
        tls.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("backend.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-server");
            t.setDaemon(true);
            return t;
        }));
        // The dispatcher thread takes the daemon flag of the thread that starts it: started from a
        // daemon thread, the server does not keep the JVM alive.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return server;
    }

    private static void handle(HttpExchange exchange) {
        try {
            Http http = new Http(exchange);
            State s = state();
            synchronized (s) {
                s.requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                if (http.path.startsWith("/api/")) {
                    Entry entry = ROUTES.get(http.path.substring("/api/".length()));
                    State.User user = s.user(http.header("userid"), http.header("apitoken"));
                    if (entry == null) {
                        http.text(404, "no route " + http.path);
                    } else if (entry.auth() && user == null) {
                        http.text(401, "wrong apitoken/userid");
                    } else {
                        entry.route().handle(http, s, user);
                    }
                } else {
                    InstructionRoutes.file(http);
                }
            }
            http.send();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the answer was already under way
            }
        } finally {
            exchange.close();
        }
    }
}
