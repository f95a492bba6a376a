/*
 * Runs an HTTP server on a free loopback port that answers requests under /thirdParty/SDK/, each
 * body being JSON whose "data" field is hex text XORed with a fixed repeating key. The pages build
 * on one another: status.html issues a key for a known app, version.html trades that key for an
 * id, send.html needs that id and stores a random six-digit code by phone and verify_id, and
 * check.html accepts the matching save_id and code once. report.html only stores requests.
 * Handling and the accessors are synchronized on the instance, and bad JSON or hex yields ret 100.
 */
package smsplatform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SMS platform's server, which this project cannot reach: it serves the SDK's
 * pages under /thirdParty/SDK/ on a free loopback port. Each request's data is deciphered with
 * the cipher of the native stand-in (stubs/native); it issues random keys, ids and codes, checks
 * them when they come back, "texts" each code into an inbox and keeps the feature reports.
 */
public class PlatformServer {
  private static final byte[] SECRET = "253-sms-stand-in".getBytes(StandardCharsets.UTF_8);

  private final Set<String> appIds;

  private final Map<String, Set<String>> keysByApp = new HashMap<>();

  private final Set<String> ids = new HashSet<>();

  /** verify_id to {save_id, code}. */
  private final Map<String, String[]> sentCodes = new HashMap<>();

  private final Map<String, String> inbox = new HashMap<>();

  private final List<JSONObject> reports = new ArrayList<>();

  private final List<String> pagesRequested = new ArrayList<>();

  private final SecureRandom random = new SecureRandom();

  private HttpServer server;

  public PlatformServer(String... appIds) {
    this.appIds = Set.of(appIds);
  }

  /** Starts serving and returns the base address. */
  public String start() throws IOException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    server.createContext("/thirdParty/SDK/", this::handle);
    server.start();
    return "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  /** The code last texted to the phone, or null. */
  public synchronized String lastCode(String phone) {
    return inbox.get(phone);
  }

  public synchronized List<JSONObject> reports() {
    return new ArrayList<>(reports);
  }

  /** How many requests came for a page, such as "status.html". */
  public synchronized int requests(String page) {
    return Collections.frequency(pagesRequested, page);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String page = exchange.getRequestURI().getPath().substring("/thirdParty/SDK/".length());
    pagesRequested.add(page);
    JSONObject reply;
    try {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      reply = answer(page, new JSONObject(decipher(new JSONObject(body).getString("data"))));
    } catch (JSONException | IllegalArgumentException e) {
      reply = error(100, "bad request");
    }
    byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private JSONObject answer(String page, JSONObject request) throws JSONException {
    String app = request.optString("a");
    switch (page) {
      case "status.html":
        if (!appIds.contains(app) || request.optString("p").isEmpty() || request.optString("s").isEmpty()) {
          return error(101, "unknown app or device");
        }
        String key = randomHex(16);
        keysByApp.computeIfAbsent(app, a -> new HashSet<>()).add(key);
        return ok("-----BEGIN PUBLIC KEY-----\n" + key + "\n-----END PUBLIC KEY-----");
      case "version.html":
        if (!keysByApp.getOrDefault(app, Set.of()).contains(request.optString("v"))
            || request.optString("c").isEmpty()) {
          return error(102, "unknown key");
        }
        String id = randomHex(16);
        ids.add(id);
        return ok(new JSONObject().put("id", id).put("rules", new JSONObject().put("delay", 0)).toString());
      case "send.html":
        if (!ids.contains(request.optString("d"))) return error(201, "SDK not initialised");
        String phone = request.optString("m");
        if (!phone.matches("[0-9]+")) return error(202, "invalid phone number");
        String code = String.format("%06d", random.nextInt(1_000_000));
        String verifyId = randomHex(8);
        String saveId = randomHex(8);
        sentCodes.put(verifyId, new String[] {saveId, code});
        inbox.put(phone, code);
        System.out.println("[platform stand-in] SMS to " + phone + ": your code is " + code);
        return ok(new JSONObject().put("verify_id", verifyId).put("save_id", saveId).toString());
      case "check.html":
        String[] sent = sentCodes.get(request.optString("v"));
        if (sent == null || !sent[0].equals(request.optString("s")) || !sent[1].equals(request.optString("k"))) {
          return error(301, "wrong verification code");
        }
        sentCodes.remove(request.optString("v"));
        return new JSONObject(Map.of("ret", 0));
      case "report.html":
        reports.add(request);
        return new JSONObject(Map.of("ret", 0));
      default:
        return error(404, "no such page");
    }
  }

  private static JSONObject ok(String data) {
    return new JSONObject(Map.of("ret", 0, "data", cipher(data)));
  }

  private static JSONObject error(int code, String msg) {
    return new JSONObject(Map.of("ret", code, "msg", msg));
  }

  private String randomHex(int length) {
    byte[] bytes = new byte[length];
    random.nextBytes(bytes);
    return hex(bytes);
  }

  private static String cipher(String plain) {
    byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
    for (int i = 0; i < bytes.length; i++) bytes[i] ^= SECRET[i % SECRET.length];
    return hex(bytes);
  }

  private static String hex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
    return hex.toString();
  }

  private static String decipher(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) ^ SECRET[i % SECRET.length]);
    }
    return new String(bytes, StandardCharsets.UTF_8);
  }
}
