// Stand-in for the app's web API server (the real one can't be had here). It answers the calls the
// app makes (see the client's network/WebService.java) on one localhost port that speaks both HTTP
// and HTTPS (the client rewrites some URLs from http: to https: keeping the port; HTTPS uses the
// self-signed key in stubs/data/server.p12), serves the floor plans, draws every /images/... URL
// and every .png under /files/ as a one-colour PNG, and keeps users, favourites, prizes and votes
// in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    private static final Path DATA = Paths.get(System.getProperty("stubserver.data", "stubs/data"));
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final int STATUS_INVALID_TOKEN = 450;
    private static final int STATUS_ALREADY_VOTED = 460;

    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Content content;

    // State, guarded by this.
    private long lastStamp = 0;
    private final Map<String, String> userByToken = new HashMap<>();
    private final Map<String, Long> userStamps = new HashMap<>();
    private final Map<String, Set<Long>> favourites = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<Long, Long> prizesLeft = new LinkedHashMap<>();
    private final Map<Long, Long> votesCount = new LinkedHashMap<>();
    private final Map<String, Long> votedFor = new HashMap<>();

    /** A reply with this status and an empty body. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private ApiServer(int port) throws IOException, GeneralSecurityException {
        content = new Content(DATA.resolve("content.json"), nextStamp());
        for (Object prize : (List<?>) content.root.get("prizes")) {
            prizesLeft.put(number(prize, "id"), number(prize, "count_left"));
        }
        for (Object participant : (List<?>) content.root.get("participants")) {
            votesCount.put(number(participant, "id"), number(participant, "votes_count"));
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(DATA.resolve("server.p12"))) {
            keyStore.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
        front = new ServerSocket(port, 50, loopback);
        executor.execute(this::accept);
    }

    /** Hands each connection to the HTTPS server when it opens with a TLS record, else to HTTP. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> forward(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void forward(Socket client) {
        try (client) {
            PushbackInputStream in = new PushbackInputStream(client.getInputStream());
            int first = in.read();
            if (first < 0) {
                return;
            }
            in.unread(first);
            InetSocketAddress target = (first == 0x16 ? https : http).getAddress();
            try (Socket server = new Socket(target.getAddress(), target.getPort())) {
                Future<?> replies = executor.submit(() -> pipe(server.getInputStream(), client.getOutputStream(), client));
                pipe(in, server.getOutputStream(), server);
                replies.get();
            }
        } catch (Exception e) {
            // The connection is dropped; the client retries or reports it.
        }
    }

    private static Void pipe(InputStream from, OutputStream to, Socket receiver) throws IOException {
        try {
            from.transferTo(to);
        } finally {
            receiver.shutdownOutput();
        }
        return null;
    }

    /** Starts the server on the given port; 0 picks a free port. */
    public static ApiServer start(int port) throws IOException, GeneralSecurityException {
        return new ApiServer(port);
    }

    /** For example http://localhost:8080, without a trailing slash. */
    public String baseUrl() {
        return "http://localhost:" + front.getLocalPort();
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // Already closed.
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl() + " (HTTP and HTTPS)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        int status = 200;
        byte[] body = null;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/images/") || path.startsWith("/files/")) {
                if (!method.equals("GET")) {
                    throw new Status(405);
                }
                String name = path.substring(path.indexOf('/', 1) + 1);
                if (path.startsWith("/images/") || path.endsWith(".png")) {
                    body = png(name, exchange.getRequestURI().getQuery());
                    type = "image/png";
                } else {
                    body = svg(name);
                    type = "image/svg+xml";
                }
            } else {
                if (!method.equals("POST")) {
                    throw new Status(405);
                }
                Object reply = api(path, request(exchange.getRequestBody()));
                body = reply == null ? null : Json.write(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Status s) {
            status = s.code;
            body = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = null;
        }
        System.err.println("stubserver: " + method + " " + path + " -> " + status);
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<?, ?> request(InputStream in) throws IOException {
        try {
            Object request = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (request instanceof Map) {
                return (Map<?, ?>) request;
            }
        } catch (IllegalArgumentException e) {
            // falls through to 400
        }
        throw new Status(400);
    }

    private synchronized Object api(String path, Map<?, ?> request) {
        switch (path) {
            case "/get-data": return getData(request);
            case "/register_push_token": return registerPushToken(request);
            case "/Data/register_facebook_access_token": return registerFacebookAccessToken(request);
            case "/Data/update_favourites": return updateFavourites(request);
            case "/Data/get_prizes": return getPrizes(request);
            case "/Data/claim_prize": return claimPrize(request);
            case "/get-participants": return getParticipants(request);
            case "/vote-for-participant": return voteForParticipant(request);
            default: throw new Status(404);
        }
    }

    private Object getData(Map<?, ?> request) {
        Content.View view = view(request);
        long since = number(request, "last_modified");
        String user = userByToken.get(request.get("facebook_access_token"));
        Set<Long> userFavourites = favourites.getOrDefault(user, Set.of());

        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("last_modified", null);
        long stamp = 0;
        for (String group : Content.GROUPS) {
            long groupStamp = content.groupStamp(group);
            if (group.equals("shops") && user != null) {
                groupStamp = Math.max(groupStamp, userStamps.get(user));
            }
            stamp = Math.max(stamp, groupStamp);
            if (groupStamp > since) {
                Object data = view.resolve(content.group(group));
                if (group.equals("shops")) {
                    for (Object shop : (List<?>) data) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) shop;
                        map.put("is_favourite", userFavourites.contains(number(map, "id")));
                    }
                }
                reply.put(group, data);
            }
        }
        reply.put("last_modified", stamp);
        ((Map<?, ?>) content.root.get("ids")).forEach((key, value) -> reply.put((String) key, value));
        return reply;
    }

    private Object registerPushToken(Map<?, ?> request) {
        String user = user(request);
        pushTokens.put(string(request, "push_token"), user);
        return null;
    }

    private Object registerFacebookAccessToken(Map<?, ?> request) {
        String user = string(request, "facebook_user_id");
        userByToken.put(string(request, "facebook_access_token"), user);
        // The user's shops (is_favourite) count as changed for the new token.
        userStamps.put(user, nextStamp());
        return null;
    }

    private Object updateFavourites(Map<?, ?> request) {
        String user = user(request);
        List<Long> selected = numbers(request, "selected");
        List<Long> deselected = numbers(request, "deselected");
        Set<Long> set = favourites.computeIfAbsent(user, u -> new HashSet<>());
        set.addAll(selected);
        set.removeAll(deselected);
        userStamps.put(user, nextStamp());
        return null;
    }

    private Object getPrizes(Map<?, ?> request) {
        Content.View view = view(request);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (userByToken.containsKey(request.get("facebook_access_token"))) {
            List<?> prizes = (List<?>) view.resolve(content.root.get("prizes"));
            for (Object prize : prizes) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) prize;
                map.put("count_left", prizesLeft.get(number(map, "id")));
            }
            reply.put("prizes", prizes);
        } else {
            reply.put("prizes", null);
        }
        reply.put("no_prizes_image_url", view.resolve(content.root.get("no_prizes_image_url")));
        reply.put("fb_connect_image_url", view.resolve(content.root.get("fb_connect_image_url")));
        return reply;
    }

    private Object claimPrize(Map<?, ?> request) {
        user(request);
        long prizeId = number(request, "prize_id");
        Long left = prizesLeft.get(prizeId);
        if (left == null) {
            throw new Status(404);
        }
        if (left <= 0) {
            throw new Status(409);
        }
        prizesLeft.put(prizeId, left - 1);
        return null;
    }

    private Object getParticipants(Map<?, ?> request) {
        Content.View view = view(request);
        Long vote = votedFor.get(userByToken.get(request.get("facebook_access_token")));
        List<?> participants = (List<?>) view.resolve(content.root.get("participants"));
        for (Object participant : participants) {
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) participant;
            long id = number(map, "id");
            map.put("is_voted", vote != null && vote == id);
            map.put("votes_count", votesCount.get(id));
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("participants", participants);
        reply.put("is_voting_available", content.root.get("is_voting_available"));
        return reply;
    }

    private Object voteForParticipant(Map<?, ?> request) {
        String user = user(request);
        long participantId = number(request, "participant_id");
        if (!votesCount.containsKey(participantId)) {
            throw new Status(400);
        }
        if (votedFor.containsKey(user)) {
            throw new Status(STATUS_ALREADY_VOTED);
        }
        votedFor.put(user, participantId);
        votesCount.put(participantId, votesCount.get(participantId) + 1);
        return null;
    }

    /** The user of the request's token; 450 when the token is missing or was never registered. */
    private String user(Map<?, ?> request) {
        String user = userByToken.get(request.get("facebook_access_token"));
        if (user == null) {
            throw new Status(STATUS_INVALID_TOKEN);
        }
        return user;
    }

    private Content.View view(Map<?, ?> request) {
        String language = string(request, "language");
        if (!Content.LANGUAGES.contains(language)) {
            throw new Status(400);
        }
        return new Content.View(language, LocalDate.now(), baseUrl());
    }

    private synchronized long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static String string(Object object, String key) {
        Object value = ((Map<?, ?>) object).get(key);
        if (!(value instanceof String)) {
            throw new Status(400);
        }
        return (String) value;
    }

    private static long number(Object object, String key) {
        Object value = ((Map<?, ?>) object).get(key);
        if (!(value instanceof Long)) {
            throw new Status(400);
        }
        return (Long) value;
    }

    private static List<Long> numbers(Map<?, ?> request, String key) {
        Object value = request.get(key);
        if (!(value instanceof List) || !((List<?>) value).stream().allMatch(v -> v instanceof Long)) {
            throw new Status(400);
        }
        return Arrays.asList(((List<?>) value).toArray(new Long[0]));
    }

    /** A PNG of one colour taken from the file name, at the query's width and height (1..1024). */
    private static byte[] png(String name, String query) {
        int width = 64;
        int height = 64;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            try {
                if (pair[0].equals("width")) {
                    width = Integer.parseInt(pair[1]);
                } else if (pair[0].equals("height")) {
                    height = Integer.parseInt(pair[1]);
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new Status(400);
            }
        }
        width = Math.max(1, Math.min(1024, width));
        height = Math.max(1, Math.min(1024, height));
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static byte[] svg(String name) throws IOException {
        Path file = DATA.resolve(name);
        if (!name.matches("[\\w-]+\\.svg") || !Files.isRegularFile(file)) {
            throw new Status(404);
        }
        return Files.readAllBytes(file);
    }
}
