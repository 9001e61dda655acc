package com.welberix.bnixfree.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (wallet backend, partner gateway, OTP service, helpdesk, ...),
 * which can't be had here: one small HTTP server on this machine that routes by path, whatever
 * the host the app names, keeps its state in memory (started from seed.json) and works each
 * answer out from what it is sent and what it holds.
 *
 * The app reaches it through the bnixfree.server setting of Util/Utils. Run alone:
 * mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.welberix.bnixfree.server.StandInServer [-Dexec.args=PORT]
 */
public class StandInServer {

    /** One route: the request's fields (query, form or JSON body) in, the JSON answer out. */
    public interface Route {
        Object answer(Map<String, String> fields, JsonObject body);
    }

    public final Bank bank;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;

    public StandInServer() {
        this(seed());
    }

    public StandInServer(JsonObject seed) {
        bank = new Bank(seed);
        new SessionRoutes(bank).register(this);
        new PaymentRoutes(bank).register(this);
        new TaxAndSchoolRoutes(bank).register(this);
        new TransportRoutes(bank).register(this);
        new HistoryRoutes(bank).register(this);
        new OtpRoutes(bank).register(this);
        new SignUpRoutes(bank).register(this);
        new TransferRoutes(bank).register(this);
        new TopupRoutes(bank).register(this);
        new ProfilRoutes(bank).register(this);
        new CardRoutes(bank).register(this);
        new WithdrawalRoutes(bank).register(this);
        new MerchantRoutes(bank).register(this);
        new FinanceRoutes(bank).register(this);
        new BillRoutes(bank).register(this);
        new InsuranceRoutes(bank).register(this);
    }

    /** A web page a route answers (a payment page), or a redirect when it has a location. */
    public static final class Page {
        final String html;
        final String location;

        public Page(String html, String location) {
            this.html = html;
            this.location = location;
        }
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts on a free port of 127.0.0.1 (or the given one) and gives its base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Route route = routes.get(path);
        Map<String, String> fields = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), fields);
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = null;
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.contains("json") && !text.isEmpty()) {
            body = JsonParser.parseString(text).getAsJsonObject();
        } else {
            parse(text, fields);
        }
        int code = 200;
        Object answer;
        if (route == null) {
            code = 404;
            answer = Bank.failure("Chemin inconnu : " + path);
        } else {
            synchronized (bank) {
                answer = route.answer(fields, body);
            }
        }
        if (answer instanceof Page) {
            Page page = (Page) answer;
            if (page.location != null) exchange.getResponseHeaders().set("Location", page.location);
            byte[] html = page.html.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(page.location != null ? 302 : 200, html.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
            return;
        }
        byte[] bytes = (answer instanceof JsonElement ? answer.toString() : new Gson().toJson(answer))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    public static JsonObject seed() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        String base = new StandInServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server on " + base + " (point the app at it with -Dbnixfree.server=" + base + ")");
    }
}
