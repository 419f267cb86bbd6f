// Stand-in for the app's backend server, not the real one: keeps its own companies, accounts,
// cards, registration codes and site data (loaded from DATA.json, changes stay in memory),
// answers the app from that state over the local mosquitto broker and a local HTTPS endpoint
// (protocol: README.md), and prints what the app sends.
// Run: java -cp <paho jar>:<gson jar> stubs/backend/Backend.java DATA.json TLSDIR
// (TLSDIR made by stubs/tls.sh: server.p12 for HTTPS, truststore.p12 to trust the broker).

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;
import javax.net.ssl.*;
import org.eclipse.paho.client.mqttv3.*;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class Backend implements MqttCallbackExtended {

  static final String BROKER_URI = "ssl://localhost:8883";
  static final String HTTPS_HOST = "localhost";
  static final int HTTPS_PORT = 8443;
  static final char[] STORE_PASSWORD = "changeit".toCharArray();
  static final String[] TOPICS = {"tt/+/sys/sync", "tt/+/sys/ack", "tt/+/card/register", "tt/+/arrival"};

  static final class Code { String code; boolean singleUse; }
  static final class Host { long id; String serial; String key; }
  static final class Company { long id; String name; boolean enabled; }
  static final class Account { long id; String name; Long companyId; boolean enabled; }
  static final class Card { long id; String serial; Long accountId; boolean enabled; }
  static final class Arrival { long accountId; long dateArrived; Long dateLeft; }
  static final class Data {
    List<Code> registrationCodes = new ArrayList<>();
    List<Host> hosts = new ArrayList<>();
    Map<String, String> system = new LinkedHashMap<>();
    List<Company> companies = new ArrayList<>();
    List<Account> accounts = new ArrayList<>();
    List<Card> cards = new ArrayList<>();
    JsonObject geojson;
  }

  final Gson gson = new GsonBuilder()
      .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).serializeNulls().create();
  final SecureRandom random = new SecureRandom();
  final AtomicLong syncIds = new AtomicLong();
  final AtomicLong clearIds = new AtomicLong();
  final Data data;
  final Map<Long, Company> companies = new TreeMap<>();
  final Map<Long, Account> accounts = new TreeMap<>();
  final TreeMap<Long, Card> cards = new TreeMap<>();
  final TreeMap<Long, Host> hosts = new TreeMap<>();
  /** Arrival records per device, keyed by account id and arrival time. */
  final Map<String, Map<String, Arrival>> arrivals = new HashMap<>();
  MqttAsyncClient mqtt;

  Backend(Path dataFile) throws Exception {
    try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
      data = gson.fromJson(in, Data.class);
    }
    data.companies.forEach(c -> companies.put(c.id, c));
    data.accounts.forEach(a -> accounts.put(a.id, a));
    data.cards.forEach(c -> cards.put(c.id, c));
    data.hosts.forEach(h -> hosts.put(h.id, h));
  }

  public static void main(String[] args) throws Exception {
    if (args.length != 2) {
      System.err.println("usage: java -cp <paho jar>:<gson jar> Backend.java DATA.json TLSDIR");
      System.exit(2);
    }
    Backend backend = new Backend(Path.of(args[0]));
    SSLContext tls = sslContext(Path.of(args[1]));
    backend.connect(tls);
    backend.serve(tls);
    System.out.println("backend ready: https://" + HTTPS_HOST + ":" + HTTPS_PORT + " and " + BROKER_URI);
  }

  /** Key manager from server.p12 for HTTPS, trust manager from truststore.p12 for the broker. */
  static SSLContext sslContext(Path dir) throws Exception {
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(load(dir.resolve("server.p12")), STORE_PASSWORD);
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(load(dir.resolve("truststore.p12")));
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
    return context;
  }

  static KeyStore load(Path file) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(file)) {
      store.load(in, STORE_PASSWORD);
    }
    return store;
  }

  void connect(SSLContext tls) throws MqttException {
    mqtt = new MqttAsyncClient(BROKER_URI, "edlus-backend-stand-in", new MemoryPersistence());
    MqttConnectOptions options = new MqttConnectOptions();
    options.setSocketFactory(tls.getSocketFactory());
    options.setCleanSession(true);
    options.setAutomaticReconnect(true);
    mqtt.setCallback(this);
    mqtt.connect(options).waitForCompletion();
  }

  void serve(SSLContext tls) throws Exception {
    HttpsServer server = HttpsServer.create(new InetSocketAddress(HTTPS_HOST, HTTPS_PORT), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", exchange -> {
      try {
        handle(exchange);
      } catch (Exception e) {
        e.printStackTrace();
        exchange.sendResponseHeaders(500, -1);
      } finally {
        exchange.close();
      }
    });
    server.start();
  }

  void handle(HttpExchange exchange) throws Exception {
    String path = exchange.getRequestURI().getPath();
    String method = exchange.getRequestMethod();
    if (path.equals("/") && method.equals("GET")) {
      respond(exchange, 200, "text/plain", "ok\n");
    } else if (path.equals("/register") && method.equals("POST")) {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      respond(exchange, 200, "application/json", register(form(body).get("code")).toString());
    } else if (path.equals("/clear") && method.equals("POST")) {
      String device = form(exchange.getRequestURI().getRawQuery()).get("device");
      if (device == null || device.isEmpty()) {
        respond(exchange, 400, "text/plain", "device missing\n");
        return;
      }
      String token = "clear-" + clearIds.incrementAndGet();
      publish("tt/" + device + "/db/clear", token);
      System.out.println("clear " + device + " " + token);
      respond(exchange, 200, "text/plain", token + "\n");
    } else {
      respond(exchange, 404, "text/plain", "not found\n");
    }
  }

  static Map<String, String> form(String text) {
    Map<String, String> fields = new HashMap<>();
    if (text == null) return fields;
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return fields;
  }

  static void respond(HttpExchange exchange, int status, String type, String body) throws Exception {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }

  /** Issues a new host for a known code (single-use codes are used up), else names the field. */
  synchronized JsonObject register(String code) {
    Code known = data.registrationCodes.stream()
        .filter(c -> c.code.equals(code)).findFirst().orElse(null);
    JsonObject reply = new JsonObject();
    reply.addProperty("success", known != null);
    if (known == null) {
      JsonArray failed = new JsonArray();
      failed.add("code");
      reply.add("failed", failed);
      System.out.println("register code " + code + " refused");
      return reply;
    }
    if (known.singleUse) data.registrationCodes.remove(known);
    Host host = new Host();
    host.id = hosts.isEmpty() ? 1 : hosts.lastKey() + 1;
    host.serial = String.format("EDLUS-%06d", host.id);
    byte[] key = new byte[16];
    random.nextBytes(key);
    host.key = HexFormat.of().formatHex(key);
    hosts.put(host.id, host);
    reply.add("failed", JsonNull.INSTANCE);
    reply.addProperty("host_id", host.id);
    reply.addProperty("host_serial", host.serial);
    reply.addProperty("host_key", host.key);
    System.out.println("register code " + code + " -> host " + host.id + " " + host.serial);
    return reply;
  }

  /** The whole state as DbsyncDataDeserializer reads it, with the device's open arrivals. */
  synchronized String syncJson(String device) {
    JsonObject json = new JsonObject();
    json.add("Company", rows(companies.values().stream().map(c -> row(1, c.id, c.name, c.enabled ? 1 : 0))));
    json.add("Account", rows(accounts.values().stream()
        .map(a -> row(1, a.id, a.name, a.companyId, a.enabled ? 1 : 0))));
    json.add("Card", rows(cards.values().stream()
        .map(c -> row(1, c.id, c.serial, c.accountId, c.enabled ? 1 : 0))));
    json.add("Live", rows(arrivals.getOrDefault(device, Map.of()).values().stream()
        .filter(a -> a.dateLeft == null).map(a -> row(1, a.accountId, a.dateArrived, null))));
    JsonArray system = new JsonArray();
    Host host = device.matches("\\d{1,18}") ? hosts.get(Long.parseLong(device)) : null;
    if (host != null) system.add(row("device_serial", host.serial));
    data.system.forEach((key, value) -> system.add(row(key, value)));
    json.add("System", system);
    if (data.geojson != null) json.add("GeoJSON", data.geojson);
    return json.toString();
  }

  JsonArray row(Object... values) {
    return gson.toJsonTree(values).getAsJsonArray();
  }

  static JsonArray rows(Stream<JsonArray> rows) {
    JsonArray array = new JsonArray();
    rows.forEach(array::add);
    return array;
  }

  /** Payload "serial,accountId"; reply "serial;status,serial,accountId". */
  synchronized String registerCard(String payload) {
    String[] parts = payload.split(",", 2);
    String serial = parts[0].trim();
    String accountText = parts.length > 1 ? parts[1].trim() : "";
    Account account = accountText.matches("\\d{1,18}") ? accounts.get(Long.parseLong(accountText)) : null;
    int status;
    if (account == null || serial.isEmpty()) {
      status = 0; // unknown account: the app shows "unknown status"
    } else {
      Card card = cards.values().stream().filter(c -> c.serial.equals(serial)).findFirst().orElse(null);
      if (card == null) {
        // A new card's id is its serial read as a decimal number (the scanned tag id the app
        // looks cards up by); other serials, or a number already taken, get the next free id.
        card = new Card();
        card.id = serial.matches("\\d{1,18}") && !cards.containsKey(Long.parseLong(serial))
            ? Long.parseLong(serial) : (cards.isEmpty() ? 1 : cards.lastKey() + 1);
        card.serial = serial;
        card.accountId = account.id;
        card.enabled = true;
        cards.put(card.id, card);
        status = 1; // new card activated
      } else if (card.enabled && card.accountId != null) {
        status = 3; // already active (on this or another account): left as it is
      } else {
        card.accountId = account.id;
        card.enabled = true;
        status = 2; // an inactive or unlinked card activated for this account
      }
    }
    return serial + ";" + status + "," + serial + "," + accountText;
  }

  synchronized void arrival(String device, String payload) {
    Arrival record = gson.fromJson(payload, Arrival.class);
    arrivals.computeIfAbsent(device, d -> new LinkedHashMap<>())
        .put(record.accountId + ":" + record.dateArrived, record);
    System.out.println("arrival " + device + " account " + record.accountId + " arrived "
        + record.dateArrived + " left " + (record.dateLeft == null ? "-" : record.dateLeft));
  }

  void publish(String topic, String payload) throws MqttException {
    mqtt.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
  }

  @Override
  public void connectComplete(boolean reconnect, String serverURI) {
    try {
      mqtt.subscribe(TOPICS, new int[] {1, 1, 1, 1});
      System.out.println((reconnect ? "reconnected to " : "connected to ") + serverURI);
    } catch (MqttException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void connectionLost(Throwable cause) {
    System.out.println("connection lost: " + cause);
  }

  @Override
  public void messageArrived(String topic, MqttMessage message) {
    // Topics are tt/<deviceId>/<what>; an exception here would drop the connection, so log it.
    try {
      String[] parts = topic.split("/", 3);
      String device = parts[1];
      String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
      switch (parts[2]) {
        case "sys/sync" -> {
          String syncId = String.valueOf(syncIds.incrementAndGet());
          String json = syncJson(device);
          publish("tt/" + device + "/db/sync", syncId + ";" + json);
          System.out.println("sync " + device + " " + syncId + " " + json);
        }
        case "sys/ack" -> System.out.println("ack " + device + " " + payload);
        case "card/register" -> {
          String reply = registerCard(payload);
          publish("tt/" + device + "/card/reply", reply);
          System.out.println("card " + device + " " + payload + " -> " + reply);
        }
        case "arrival" -> arrival(device, payload);
        default -> System.out.println("ignored " + topic);
      }
    } catch (Exception e) {
      System.out.println("failed to handle " + topic + ": " + e);
    }
  }

  @Override
  public void deliveryComplete(IMqttDeliveryToken token) {
    // Publishing does not wait for delivery.
  }
}
