// Stand-in for the taxi API, its socket.io side and Google's Directions web service, which
// can't be had here. Works from stubs/host/taxi-data.json and serves stubs/host/images.
package stubs;

import com.corundumstudio.socketio.*;
import com.fasterxml.jackson.databind.*;
import com.fasterxml.jackson.databind.node.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class TaxiServer {
    private static final String API = "/driver_demo/api/v1/customers/";
    private static final String DIRECTIONS = "/maps/api/directions/json";
    private static final Map<String, String> SERVICE_FLAGS =
            Map.of("1", "is_daily", "2", "is_rental", "3", "is_outstation");
    private static final String[] CAB_KEYS =
            {"id", "latitude", "longitude", "type", "is_daily", "is_rental", "is_outstation"};
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART = Pattern.compile(".*?name=\"([^\"]*)\".*?\r\n\r\n(.*)\r\n", Pattern.DOTALL);

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, JsonNode> cabTypes = new LinkedHashMap<>();
    private final Map<String, JsonNode> cabs = new LinkedHashMap<>();
    private final Map<String, String> customers = new HashMap<>();        // oauth_token -> customer id
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Map<String, SocketIOClient> sockets = new HashMap<>();  // customer id -> socket
    private final Map<String, double[]> locations = new HashMap<>();      // customer id -> {lat, lng}
    private final HttpServer http;
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private final SocketIOServer socket;
    private final String base;
    private int nextBookingId = 1001;
    /** How long each image takes to be served, as over a slow network. */
    public volatile long imageDelayMillis;

    private static class Booking {
        String id, customerId;
        JsonNode cab;
        double[] from;
        int status = 1;  // 1 driver on the way, 2 on ride, 3 ended
    }

    public static TaxiServer start() throws Exception {
        return new TaxiServer();
    }

    private TaxiServer() throws Exception {
        JsonNode data = mapper.readTree(new File("stubs/host/taxi-data.json"));
        data.path("cab_types").forEach(type -> cabTypes.put(text(type, "id"), type));
        data.path("cabs").forEach(cab -> cabs.put(text(cab, "id"), cab));
        data.path("customers").forEach(c -> customers.put(text(c, "oauth_token"), text(c, "id")));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(API, this::api);
        http.createContext("/images/", this::image);
        http.createContext(DIRECTIONS, this::directions);
        http.setExecutor(handlers);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();

        int socketPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            socketPort = probe.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(socketPort);
        socket = new SocketIOServer(config);
        socket.addConnectListener(this::connected);
        socket.addDisconnectListener(this::disconnected);
        socket.addEventListener("customer_location", Map.class, (client, loc, ack) -> located(client, loc));
        socket.start();

        System.setProperty("mr_drive.api_url", base + API);
        System.setProperty("mr_drive.directions_url", base + DIRECTIONS);
        System.setProperty("mr_drive.socket_url", "http://127.0.0.1:" + socketPort);
    }

    public void stop() {
        http.stop(0);
        handlers.shutdownNow();
        socket.stop();
        for (String name : List.of("api_url", "directions_url", "socket_url")) {
            System.clearProperty("mr_drive." + name);
        }
    }

    public synchronized void startRide(String bookingId) {
        Booking booking = bookings.get(bookingId);
        if (booking != null && booking.status == 1) {
            booking.status = 2;
        }
    }

    public synchronized void endRide(String bookingId) {
        Booking booking = bookings.get(bookingId);
        if (booking == null || booking.status == 3) {
            return;
        }
        booking.status = 3;
        SocketIOClient client = sockets.get(booking.customerId);
        if (client != null) {
            client.sendEvent("ride_ended", mapper.createObjectNode()
                    .put("booking_id", booking.id).put("customer_id", booking.customerId)
                    .put("socket_id", client.getSessionId().toString())
                    .put("msg", "Your ride has ended. Thank you for riding with us."));
        }
    }

    public synchronized double[] lastLocation(String customerId) {
        return locations.get(customerId);
    }

    private void api(HttpExchange ex) throws IOException {
        Map<String, String> form = readForm(ex);
        ObjectNode reply;
        synchronized (this) {
            switch (ex.getRequestURI().getPath().substring(API.length())) {
                case "cab_types": reply = cabTypesReply(); break;
                case "searchcabs_new": reply = searchCabs(form); break;
                case "book_ride": reply = bookRide(form); break;
                case "my_onride": reply = onRide(form); break;
                default: reply = reply(false, "Unknown call");
            }
        }
        send(ex, "application/json; charset=utf-8", mapper.writeValueAsBytes(reply));
    }

    private ObjectNode cabTypesReply() {
        ObjectNode reply = reply(true, "Cab types");
        ArrayNode list = reply.putArray("data");
        for (JsonNode type : cabTypes.values()) {
            list.addObject().put("id", text(type, "id")).put("name", text(type, "name"))
                    .put("image", imageUrl(type, "image")).put("image_hover", imageUrl(type, "image_hover"));
        }
        return reply;
    }

    private ObjectNode searchCabs(Map<String, String> form) {
        double[] point = point(form.get("latitude"), form.get("longitude"));
        List<JsonNode> near = customers.containsKey(form.get("oauth_token")) ? freeCabsNear(point) : List.of();
        if (near.isEmpty()) {
            return reply(false, "No cabs found near you");
        }
        ObjectNode reply = reply(true, "Cabs found");
        ArrayNode list = reply.putArray("data");
        for (JsonNode cab : near) {
            ObjectNode item = list.addObject();
            for (String key : CAB_KEYS) {
                item.put(key, text(cab, key));
            }
            item.put("type_image", imageUrl(cab, "image"));
        }
        return reply;
    }

    private ObjectNode bookRide(Map<String, String> form) {
        String customerId = customers.get(form.get("oauth_token"));
        double[] from = point(form.get("from_latitude"), form.get("from_longitude"));
        String flag = SERVICE_FLAGS.get(String.valueOf(form.get("booked_type")));
        JsonNode nearest = null;
        if (customerId != null && flag != null && activeBooking(customerId, null) == null) {
            for (JsonNode cab : freeCabsNear(from)) {
                if (text(cab, "type").equals(form.get("cab_type_id")) && text(cab, flag).equals("1")
                        && (nearest == null || distanceKm(from, cab) < distanceKm(from, nearest))) {
                    nearest = cab;
                }
            }
        }
        if (nearest == null) {
            return reply(false, "Driver unavailable");
        }
        Booking booking = new Booking();
        booking.id = String.valueOf(nextBookingId++);
        booking.customerId = customerId;
        booking.cab = nearest;
        booking.from = from;
        bookings.put(booking.id, booking);
        return reply(true, "Ride booked").put("booking_id", booking.id);
    }

    private ObjectNode onRide(Map<String, String> form) {
        Booking booking = activeBooking(customers.get(form.get("oauth_token")), null);
        ObjectNode reply = mapper.createObjectNode().put("status", booking == null ? 0 : booking.status);
        if (booking != null && booking.status == 1) {
            JsonNode cab = booking.cab;
            JsonNode driver = cab.path("driver");
            reply.putObject("data")
                    .put("from_latitude", "" + booking.from[0]).put("from_longitude", "" + booking.from[1])
                    .put("driver_latitude", text(cab, "latitude")).put("driver_longitude", text(cab, "longitude"))
                    .put("cab_type_id", text(cab, "type")).put("ride_id", booking.id)
                    .put("driver_id", text(driver, "id")).put("driver_taxi_name", text(driver, "taxi_name"))
                    .put("driver_taxi_number", text(driver, "taxi_number"))
                    .put("driver_taxi_type", text(cabTypes.get(text(cab, "type")), "name"))
                    .put("taxi_image", imageUrl(cab, "image")).put("driver_photo", imageUrl(driver, "photo"))
                    .put("drivername", text(driver, "name")).put("drivermobile", text(driver, "mobile"));
        }
        return reply;
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        File file = new File("stubs/host/images", name);
        try {
            Thread.sleep(imageDelayMillis);
        } catch (InterruptedException e) {
            return;
        }
        if (name.contains("/") || !file.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        } else {
            send(ex, "image/png", Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * Unlike Google's Directions service, this reads only origin and destination from the query,
     * ignores every other parameter such as mode or key, and answers without asking for an API
     * key.
     */
    private void directions(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        double[] from = latLng(query, "origin");
        double[] to = latLng(query, "destination");
        ObjectNode reply = mapper.createObjectNode();
        // Google also accepts place names and addresses as origin or destination and geocodes
        // them. Here anything that is not a plain "lat,lng" pair gives INVALID_REQUEST with an
        // empty routes list, and so does a missing parameter.
        if (from == null || to == null) {
            reply.put("status", "INVALID_REQUEST").putArray("routes");
        } else {
            // There is exactly one route, whatever is asked. Google can return several routes when
            // alternatives are requested, or ZERO_RESULTS when no route exists between the points.
            ObjectNode route = reply.put("status", "OK").putArray("routes").addObject();
            // The route is a straight line of 10 evenly spaced points between the two ends, not a
            // path along roads as Google gives.
            route.putObject("overview_polyline").put("points", straightPolyline(from, to, 10));
            // Each leg here carries only its end points and addresses. Google's legs also carry
            // distance, duration and turn-by-turn steps, which this reply leaves out.
            ObjectNode leg = route.putArray("legs").addObject()
                    .put("start_address", address(from)).put("end_address", address(to));
            leg.putObject("start_location").put("lat", from[0]).put("lng", from[1]);
            leg.putObject("end_location").put("lat", to[0]).put("lng", to[1]);
        }
        send(ex, "application/json; charset=utf-8", mapper.writeValueAsBytes(reply));
    }

    private synchronized void connected(SocketIOClient client) {
        String customerId = customerOf(client);
        if (customerId == null) {
            client.sendEvent("code", "404");
        } else {
            sockets.put(customerId, client);
        }
    }

    private synchronized void disconnected(SocketIOClient client) {
        sockets.values().remove(client);
    }

    private synchronized void located(SocketIOClient client, Map<?, ?> location) {
        String customerId = customerOf(client);
        double[] point = point(String.valueOf(location.get("latitude")), String.valueOf(location.get("longitude")));
        if (customerId != null && point != null) {
            locations.put(customerId, point);
        }
    }

    private String customerOf(SocketIOClient client) {
        return customers.get(client.getHandshakeData().getSingleUrlParam("oauth_token"));
    }

    // The booking not yet ended of this customer, or of this cab.
    private Booking activeBooking(String customerId, JsonNode cab) {
        for (Booking booking : bookings.values()) {
            if (booking.status != 3 && (booking.customerId.equals(customerId) || booking.cab == cab)) {
                return booking;
            }
        }
        return null;
    }

    // The cabs not in a booking within 10 km of the point, in data order.
    private List<JsonNode> freeCabsNear(double[] point) {
        List<JsonNode> near = new ArrayList<>();
        for (JsonNode cab : cabs.values()) {
            if (point != null && activeBooking(null, cab) == null && distanceKm(point, cab) <= 10) {
                near.add(cab);
            }
        }
        return near;
    }

    private ObjectNode reply(boolean status, String message) {
        return mapper.createObjectNode().put("status", status).put("message", message);
    }

    private String imageUrl(JsonNode node, String key) {
        return base + "/images/" + text(node, key);
    }

    private static String text(JsonNode node, String key) {
        return node.path(key).asText();
    }

    private static double distanceKm(double[] point, JsonNode cab) {
        double lat1 = Math.toRadians(point[0]);
        double lat2 = Math.toRadians(cab.path("latitude").asDouble());
        double dLng = Math.toRadians(cab.path("longitude").asDouble() - point[1]);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private static double[] point(String latitude, String longitude) {
        try {
            return new double[]{Double.parseDouble(latitude.trim()), Double.parseDouble(longitude.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    // The "lat,lng" value of this query parameter, or null.
    private static double[] latLng(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^,&]*),([^,&]*)(&|$)").matcher(String.valueOf(query));
        return m.find() ? point(m.group(1), m.group(2)) : null;
    }

    /**
     * Google gives formatted street addresses for the ends. Here the address is just the
     * coordinates rounded to five decimals, so 12.9716, 77.5946 becomes "12.97160, 77.59460".
     */
    private static String address(double[] point) {
        return String.format(Locale.US, "%.5f, %.5f", point[0], point[1]);
    }

    // Google's encoded polyline of count evenly spaced points from one end to the other.
    private static String straightPolyline(double[] from, double[] to, int count) {
        StringBuilder out = new StringBuilder();
        long[] last = new long[2];
        for (int i = 0; i < count; i++) {
            for (int axis = 0; axis < 2; axis++) {
                long value = Math.round((from[axis] + (to[axis] - from[axis]) * i / (count - 1)) * 1e5);
                long delta = value - last[axis];
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
                last[axis] = value;
            }
        }
        return out.toString();
    }

    // Reads a multipart/form-data body of plain text parts into name -> value.
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher boundary = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            Matcher field = PART.matcher(part);
            if (field.matches()) {
                form.put(field.group(1), field.group(2));
            }
        }
        return form;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
