// BackendStub.java: this project's backend stand-in for the web services the app talks to, which
// cannot be had here (the SOAP sales/security/query services and the plain-HTTP licence and
// catalogue services). Single-file Java 17, JDK only; run from the repo root with
//     java stubs/server/BackendStub.java [dataDir]
// It listens on 127.0.0.1:80 and 127.0.0.1:8080 (same handler), loads its initial data from
// dataDir/data.properties (default stubs/server), keeps all state in memory and works every
// answer out from the request and that state. Hosts are pointed here by stubs/hosts, so requests
// are dispatched on path and body only, never on host.
//
// Control (for tests), form POST or GET query to /control, answers "ok":
//   reset=1                   restore initial data and modes
//   carrier=normal|pending|late  normal completes every pending sale
//   delay=N                   seconds a sale is held in late mode (default 5)
//   licences=on|off           getWSLicences lists the licence services or none
//   products=on|off           getProducts lists the group's products or none

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BackendStub {
    static final String NOT_FOUND = "The resource cannot be found.";
    static final String PENDING = "--";
    static final String[] USER_FIELDS = {"company", "userId", "name", "profile", "companyId",
            "storeId", "terminalId", "accountNo", "postae", "postaeproduct"};

    record Product(String group, String id, String desc, String amount) {}

    static final class Sale {
        String externalId, companyId, storeId, terminalId, accountNo, productId, phone, amount,
                seller, date, time, trnno, region = "9", code = PENDING, telcel = "";
    }

    // All state below is guarded by LOCK.
    static final Object LOCK = new Object();
    static Path dir;
    static Map<String, String> user;          // USER_FIELDS of the shop user
    static String passwordMd5;
    static BigDecimal opening, purchases, sales, balance;
    static List<String[]> licences;           // Prefix, Label, WSLicence
    static List<Product> products;
    static final Map<String, String> tickets = new HashMap<>();       // ticket -> userId
    static final Map<String, Sale> saleMap = new LinkedHashMap<>();  // externalId -> sale
    static String carrier;
    static int delaySeconds;
    static boolean licencesOn, productsOn;
    static long trnSeq = 100000;

    public static void main(String[] args) throws Exception {
        dir = Path.of(args.length > 0 ? args[0] : "stubs/server");
        synchronized (LOCK) { reset(); }
        var pool = Executors.newCachedThreadPool();
        for (int port : new int[] {80, 8080}) {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
            s.createContext("/", BackendStub::handle);
            s.setExecutor(pool);
            s.start();
        }
        System.out.println("stub ready");
    }

    /** Loads the initial data and modes; caller holds LOCK. */
    static void reset() throws IOException {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(dir.resolve("data.properties"), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        user = new HashMap<>();
        for (String f : USER_FIELDS) user.put(f, p.getProperty("user." + f, ""));
        passwordMd5 = md5(p.getProperty("user.password", ""));
        opening = new BigDecimal(p.getProperty("shop.opening", "0"));
        purchases = new BigDecimal(p.getProperty("shop.purchases", "0"));
        sales = BigDecimal.ZERO;
        balance = opening.add(purchases);
        licences = new ArrayList<>();
        for (int i = 1; p.containsKey("licence." + i); i++) licences.add(p.getProperty("licence." + i).split("\\|", -1));
        products = new ArrayList<>();
        for (int i = 1; p.containsKey("product." + i); i++) {
            String[] f = p.getProperty("product." + i).split("\\|", -1);
            products.add(new Product(f[0], f[1], f[2], f[3]));
        }
        tickets.clear();
        saleMap.clear();
        carrier = "normal";
        delaySeconds = 5;
        licencesOn = true;
        productsOn = true;
    }

    // ---------------------------------------------------------------- HTTP dispatch

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String last = path.substring(path.lastIndexOf('/') + 1);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
            if (path.contains("/icon/")) {
                Path png = dir.resolve("teria_profamily.png");
                if (last.equals("teria_profamily.png") && Files.exists(png)) send(ex, 200, "image/png", Files.readAllBytes(png));
                else send(ex, 404, "text/plain; charset=utf-8", NOT_FOUND);
                return;
            }
            if (body.trim().startsWith("<")) {
                soap(ex, body);
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(body));
            String answer = switch (last) {
                case "control" -> control(p);
                case "getWSLicences" -> wsLicences();
                case "getLicence" -> "<MobilePreferences><Provider>0</Provider><NIP>" + esc(p.getOrDefault("NIP", ""))
                        + "</NIP></MobilePreferences>";   // the stand-in never grants a licence
                case "getProducts" -> products(p.getOrDefault("Product", ""));
                default -> null;
            };
            if (answer == null) send(ex, 404, "text/plain; charset=utf-8", NOT_FOUND);
            else if (last.equals("control")) send(ex, answer.equals("ok") ? 200 : 400, "text/plain; charset=utf-8", answer);
            else send(ex, 200, "text/xml; charset=utf-8", answer);
        } catch (IOException e) {
            System.out.println("  reply not delivered: " + e);   // e.g. the client gave up waiting
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String control(Map<String, String> p) throws IOException {
        synchronized (LOCK) {
            if ("1".equals(p.get("reset"))) reset();
            if (p.containsKey("delay")) {
                try { delaySeconds = Integer.parseInt(p.get("delay").trim()); }
                catch (NumberFormatException e) { return "bad delay: " + p.get("delay"); }
            }
            if (p.containsKey("licences")) {
                String v = p.get("licences");
                if (!v.equals("on") && !v.equals("off")) return "bad licences: " + v;
                licencesOn = v.equals("on");
            }
            if (p.containsKey("products")) {
                String v = p.get("products");
                if (!v.equals("on") && !v.equals("off")) return "bad products: " + v;
                productsOn = v.equals("on");
            }
            if (p.containsKey("carrier")) {
                String v = p.get("carrier");
                if (!List.of("normal", "pending", "late").contains(v)) return "bad carrier: " + v;
                carrier = v;
                if (v.equals("normal")) for (Sale s : new ArrayList<>(saleMap.values())) complete(s);
            }
            return "ok";
        }
    }

    static String wsLicences() {
        synchronized (LOCK) {
            List<String[]> rows = licencesOn ? licences : List.of();
            StringBuilder sb = new StringBuilder("<MobilePreferencesApp><TotalRows>" + rows.size() + "</TotalRows>");
            for (String[] l : rows) {
                sb.append("<WSLicencia>").append(el("Prefix", l[0])).append(el("Label", l[1]))
                  .append(el("WSLicence", l[2])).append("</WSLicencia>");
            }
            return sb.append("</MobilePreferencesApp>").toString();
        }
    }

    static String products(String group) {
        StringBuilder sb = new StringBuilder("<Productos>");
        synchronized (LOCK) {
            for (Product pr : products) {
                if (!productsOn || !pr.group().equals(group)) continue;
                sb.append("<Producto>").append(el("groupId", pr.group())).append(el("productId", pr.id()))
                  .append(el("productDesc", pr.desc())).append(el("productAmount", pr.amount())).append("</Producto>");
            }
        }
        return sb.append("</Productos>").toString();
    }

    // ---------------------------------------------------------------- SOAP

    static void soap(HttpExchange ex, String body) throws IOException {
        String method;
        Map<String, String> p = new HashMap<>();
        try {
            var f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(body)));
            Element call = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
            method = call.getLocalName();
            for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
            }
        } catch (Exception e) {
            fault(ex, "Bad SOAP request: " + e);
            return;
        }
        System.out.println("  SOAP " + method + " " + p);
        String result;
        if (method.equals("login")) {
            result = login(p);
        } else {
            boolean known = List.of("saleRequest", "saleCheck", "balance", "queryStoreBalanceDay",
                    "queryMySaleDetail", "changePassword").contains(method);
            if (!known) {
                fault(ex, "Unknown method: " + method);
                return;
            }
            String userId;
            synchronized (LOCK) { userId = tickets.get(p.getOrDefault("ticket", "")); }
            result = userId == null ? error("Servicio no inicializado") : switch (method) {
                case "saleRequest" -> saleRequest(p, userId);
                case "saleCheck" -> saleCheck(p);
                case "balance" -> { synchronized (LOCK) { yield ok() + el("balance", money(balance)) + "</xml>"; } }
                case "queryStoreBalanceDay" -> storeBalanceDay();
                case "queryMySaleDetail" -> saleDetail(p);
                default -> changePassword(p, userId);
            };
        }
        String xml = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><ns2:" + method
                + "Response xmlns:ns2=\"http://webservices/\">" + el("return", result) + "</ns2:" + method
                + "Response></S:Body></S:Envelope>";
        send(ex, 200, "text/xml; charset=utf-8", xml);
    }

    static void fault(HttpExchange ex, String msg) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<S:Body><S:Fault><faultcode>S:Client</faultcode>" + el("faultstring", msg)
                + "</S:Fault></S:Body></S:Envelope>");
    }

    static String login(Map<String, String> p) {
        synchronized (LOCK) {
            if (!user.get("company").equals(p.get("company")) || !user.get("userId").equals(p.get("userId"))
                    || !passwordMd5.equalsIgnoreCase(p.getOrDefault("password", "").trim())) {
                return error("Usuario o password incorrecto");
            }
            String ticket = UUID.randomUUID().toString().replace("-", "");
            tickets.put(ticket, user.get("userId"));
            StringBuilder sb = new StringBuilder(ok()).append(el("ticket", ticket));
            for (String f : USER_FIELDS) {
                if (!f.equals("company") && !f.equals("userId")) sb.append(el(f, user.get(f)));
            }
            return sb.append("</xml>").toString();
        }
    }

    static String saleRequest(Map<String, String> p, String userId) {
        Sale s;
        int hold;
        synchronized (LOCK) {
            String extId = p.getOrDefault("externalId", "");
            s = saleMap.get(extId);
            if (s != null) return saleXml(s);   // a repeated externalId is answered, not sold again
            s = new Sale();
            LocalDateTime now = LocalDateTime.now();
            s.externalId = extId;
            s.companyId = user.get("companyId");
            s.storeId = p.getOrDefault("storeId", user.get("storeId"));
            s.terminalId = user.get("terminalId");
            s.accountNo = p.getOrDefault("acount", user.get("accountNo"));
            s.productId = p.getOrDefault("productId", "");
            s.phone = p.getOrDefault("phone", "");
            s.amount = p.getOrDefault("amount", "");
            s.seller = userId;
            s.date = now.format(DateTimeFormatter.ISO_LOCAL_DATE);
            s.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
            s.trnno = String.valueOf(++trnSeq);
            saleMap.put(extId, s);
            if (carrier.equals("normal")) complete(s);
            hold = carrier.equals("late") ? delaySeconds : -1;
        }
        if (hold >= 0) {
            try { Thread.sleep(hold * 1000L); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            synchronized (LOCK) { complete(s); }
        }
        synchronized (LOCK) { return saleXml(s); }
    }

    /** The carrier's answer for a pending sale, worked out now; caller holds LOCK. */
    static void complete(Sale s) {
        if (!s.code.equals(PENDING) || saleMap.get(s.externalId) != s) return;  // done, or gone by a reset
        Product pr = products.stream().filter(x -> x.id().equals(s.productId)).findFirst().orElse(null);
        BigDecimal amt = null;
        try { amt = new BigDecimal(s.amount.trim()); } catch (NumberFormatException e) { /* not a number */ }
        if (!s.phone.matches("\\d{10}")) s.code = "01";
        else if (pr == null || amt == null || amt.compareTo(new BigDecimal(pr.amount())) != 0) s.code = "03";
        else if (balance.compareTo(amt) < 0) s.code = "05";
        else {
            s.code = "00";
            balance = balance.subtract(amt);
            sales = sales.add(amt);
            s.telcel = String.valueOf(ThreadLocalRandom.current().nextLong(100000000L, 1000000000L));
        }
    }

    /** caller holds LOCK */
    static String saleXml(Sale s) {
        return ok() + el("companyId", s.companyId) + el("storeId", s.storeId) + el("terminalId", s.terminalId)
                + el("accountNo", s.accountNo) + el("externalId", s.externalId) + el("productId", s.productId)
                + el("region", s.region) + el("phone", s.phone) + el("amount", s.amount) + el("trnresponse", s.code)
                + el("trntelcel", s.telcel) + el("trndate", s.date) + el("trntime", s.time)
                + el("trnno", s.trnno) + el("seller", s.seller) + "</xml>";
    }

    static String saleCheck(Map<String, String> p) {
        synchronized (LOCK) {
            String extId = p.getOrDefault("externalId", "");
            Sale s = saleMap.get(extId);
            if (s != null) return saleXml(s);   // a pending sale answers with its code "--"
            Sale blank = new Sale();
            blank.externalId = extId;
            blank.companyId = blank.storeId = blank.terminalId = blank.accountNo = blank.productId = blank.phone
                    = blank.amount = blank.seller = blank.date = blank.time = blank.trnno = blank.region = "";
            return saleXml(blank);
        }
    }

    static String storeBalanceDay() {
        synchronized (LOCK) {
            return ok() + "<row>0" + col(user.get("storeId")) + col(user.get("name")) + col(money(opening))
                    + col(money(purchases)) + col(money(sales)) + col(money(balance)) + col("ACTIVO") + "</row></xml>";
        }
    }

    static String saleDetail(Map<String, String> p) {
        String from = digits(p.getOrDefault("dateFrom", "")), to = digits(p.getOrDefault("dateTo", ""));
        String phone = p.getOrDefault("phone", "").trim(), status = p.getOrDefault("estatus", "").trim();
        StringBuilder sb = new StringBuilder(ok());
        int n = 0;
        synchronized (LOCK) {
            String store = p.getOrDefault("storeId", "").trim();
            if (store.isEmpty()) store = user.get("storeId");
            for (Sale s : saleMap.values()) {
                String day = digits(s.date);
                if (s.code.equals(PENDING) || !s.storeId.equals(store)
                        || (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0)
                        || (!phone.isEmpty() && !phone.equals(s.phone)) || (!status.isEmpty() && !status.equals(s.code))) {
                    continue;
                }
                String amount;
                try { amount = money(new BigDecimal(s.amount.trim())); } catch (NumberFormatException e) { amount = s.amount; }
                sb.append("<row>").append(n++).append(col(s.date)).append(col(s.time)).append(col(s.storeId))
                  .append(col(user.get("name"))).append(col(s.productId)).append(col(s.externalId)).append(col(s.trnno))
                  .append(col(s.phone)).append(col(amount)).append(col(s.seller)).append(col(s.code)).append("</row>");
            }
        }
        return sb.append("</xml>").toString();
    }

    static String changePassword(Map<String, String> p, String userId) {
        synchronized (LOCK) {
            String newPwd = p.getOrDefault("password2", "").trim();
            if (!userId.equals(p.getOrDefault("user", userId).trim())
                    || !passwordMd5.equalsIgnoreCase(p.getOrDefault("password", "").trim())) {
                return error("Password actual incorrecto");
            }
            if (!newPwd.matches("[0-9a-fA-F]{32}")) return error("Password nuevo no valido");
            passwordMd5 = newPwd.toLowerCase();
            return ok() + el("ok", "Password actualizado") + "</xml>";
        }
    }

    // ---------------------------------------------------------------- helpers

    static String ok() { return "<xml><error></error>"; }

    static String error(String msg) { return "<xml>" + el("error", msg) + "</xml>"; }

    static String el(String name, String value) { return "<" + name + ">" + esc(value) + "</" + name + ">"; }

    static String col(String value) { return "<col>" + esc(value) + "</col>"; }

    static String money(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    static String digits(String s) { return s.replaceAll("[^0-9]", ""); }

    static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) return (Element) n;
        }
        throw new IllegalArgumentException("no element " + (localName == null ? "" : localName) + " in " + parent.getLocalName());
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isBlank()) return m;
        for (String pair : s.trim().split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
