// Stand-in for OTF's shop server (the real one can't be had here), used by the start command and the tests:
// the 29 POST calls of core/listener/API.java on a JDK HttpServer at 127.0.0.1 (port picked by the OS),
// the catalog read from stubs/server/shop.json and its pictures from stubs/server/img (plain one-colour PNGs),
// orders, users, codes and reviews kept in memory.
// SMS and online payment are services that are not rebuilt: the one-time code is printed on the console,
// and the payment page always ends on the fail URL unless a test called markPaid(orderId).
package ru.dalnedor.otf.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    /** The data file, relative to the project root (the working directory of Maven's tests). */
    public static final String DATA_FILE = "stubs/server/shop.json";
    private static final Locale RU = new Locale("ru");
    /** The pictures that img/ serves: one-colour PNGs, a colour for each kind of picture. */
    private static final String IMAGES = "stubs/server/img";

    private final JsonObject rawData;
    private JsonObject data;            // rawData with {server} replaced, from start() on
    private HttpServer http;
    private ExecutorService pool;
    private String url;

    // what it stores (guarded by this)
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> reviews = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, JsonArray> addresses = new LinkedHashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<Integer, String> deviceTokens = new LinkedHashMap<>();
    private final List<JsonObject> requests = new ArrayList<>();
    private final Random random = new Random();
    private int nextOrderId = 1001, nextClientId = 1, nextAddressId = 1;

    /** A refusal: answered as success false with this Russian errDescription. */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Refusal(String message) { super(message); }
    }

    // ---------------------------------------------------------------- public API

    /** Reads the data file and returns a fresh copy (a test may change it before starting a server). */
    public static JsonObject loadData() {
        try {
            return JsonParser.parseString(Files.readString(Path.of(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("Не удалось прочитать " + DATA_FILE, e);
        }
    }

    public ShopServer(JsonObject data) {
        this.rawData = data.deepCopy();
    }

    public synchronized ShopServer start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = JsonParser.parseString(rawData.toString().replace("{server}", url)).getAsJsonObject();
        pool = Executors.newFixedThreadPool(16, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    /** Base URL ending in "/", e.g. "http://127.0.0.1:PORT/". */
    public synchronized String url() { return url; }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** A test's own call: serves other data from now on and forgets all it stored. */
    public synchronized void reset(JsonObject newData) {
        data = JsonParser.parseString(newData.toString().replace("{server}", url)).getAsJsonObject();
        orders.clear();
        reviews.clear();
        users.clear();
        addresses.clear();
        pendingCodes.clear();
        lastCodes.clear();
        deviceTokens.clear();
        requests.clear();
        nextOrderId = 1001;
        nextClientId = 1;
        nextAddressId = 1;
    }

    /** The last one-time code issued to that phone (as printed on the console), or null. */
    public synchronized String codeFor(String phone) { return lastCodes.get(phone(phone)); }

    /** Marks an order paid: its payment page then ends on the success URL. */
    public synchronized void markPaid(int orderId) {
        JsonObject order = findOrder(orderId);
        if (order == null) throw new IllegalArgumentException("Нет заказа №" + orderId);
        order.addProperty("paid", true);
    }

    public synchronized List<JsonObject> orders() { return copies(orders); }

    public synchronized JsonObject order(int id) {
        JsonObject o = findOrder(id);
        return o == null ? null : o.deepCopy();
    }

    public synchronized List<JsonObject> reviews() { return copies(reviews); }

    public synchronized JsonObject user(String phone) {
        JsonObject u = users.get(phone(phone));
        return u == null ? null : u.deepCopy();
    }

    public synchronized double bonuses(String phone) {
        JsonObject u = users.get(phone(phone));
        return u == null ? 0 : d(u, "bonuses");
    }

    public synchronized JsonArray addresses(String phone) {
        JsonArray list = addresses.get(phone(phone));
        return list == null ? new JsonArray() : list.deepCopy();
    }

    /** Firebase tokens by client id. */
    public synchronized Map<Integer, String> deviceTokens() { return new LinkedHashMap<>(deviceTokens); }

    /** Every request received (images left out), in order: {"method", "path", "body"}; path without the leading "/". */
    public synchronized List<JsonObject> requests() { return copies(requests); }

    /** The JSON bodies posted to one endpoint, e.g. requests("performOrder"). */
    public synchronized List<JsonObject> requests(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        for (JsonObject r : requests) {
            if (s(r, "path").equals(path)) bodies.add(r.getAsJsonObject("body").deepCopy());
        }
        return bodies;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
            String query = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            byte[] raw = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("img/")) {
                Path image = Path.of(IMAGES, path.substring(4));
                if (Files.isRegularFile(image)) send(ex, 200, "image/png", Files.readAllBytes(image));
                else send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            } else if (method.equals("GET")) {
                log("GET", path + (query == null ? "" : "?" + query), new JsonObject());
                page(ex, path, query);
            } else if (method.equals("POST")) {
                JsonObject body;
                try {
                    String text = new String(raw, StandardCharsets.UTF_8).trim();
                    body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    send(ex, 400, "application/json; charset=utf-8", json(fail("Неверный запрос: ожидался объект JSON")));
                    return;
                }
                JsonObject answer;
                synchronized (this) {
                    log("POST", path, body);
                    try {
                        answer = call(path, body);
                    } catch (Refusal r) {
                        answer = fail(r.getMessage());
                    }
                }
                if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "Нет такого метода".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/json; charset=utf-8", json(answer));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void log(String method, String path, JsonObject body) {
        JsonObject entry = new JsonObject();
        entry.addProperty("method", method);
        entry.addProperty("path", path);
        entry.add("body", body.deepCopy());
        synchronized (this) { requests.add(entry); }
    }

    /** GET pages: the payment page, the payment result pages and the data's "pages" (about, zones, pickup). */
    private void page(HttpExchange ex, String path, String query) throws IOException {
        if (path.equals("payment/page")) {
            int id = query != null && query.matches("order=\\d+") ? Integer.parseInt(query.substring(6)) : -1;
            String target;
            synchronized (this) {
                JsonObject order = findOrder(id);
                if (order == null) {
                    html(ex, 404, "Оплата", "Заказ не найден");
                    return;
                }
                JsonObject info = data.getAsJsonObject("controlSettings").getAsJsonObject("infoOnlinePayment");
                target = s(info, b(order, "paid") ? "urlSuccessPaymentSB" : "urlFailPaymentSB") + "?order=" + id;
            }
            ex.getResponseHeaders().add("Location", target);
            html(ex, 302, "Оплата", "<a href=\"" + target + "\">Продолжить</a>");
        } else if (path.equals("payment/success")) {
            html(ex, 200, "Оплата", "Оплата прошла успешно");
        } else if (path.equals("payment/fail")) {
            html(ex, 200, "Оплата", "Оплата не прошла");
        } else if (path.equals("payment/cancel")) {
            html(ex, 200, "Оплата", "Оплата отменена");
        } else if (path.startsWith("page/") && data.getAsJsonObject("pages").has(path.substring(5))) {
            html(ex, 200, "Дальний вкус", s(data.getAsJsonObject("pages"), path.substring(5)));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    private static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        send(ex, code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static byte[] json(JsonObject o) { return o.toString().getBytes(StandardCharsets.UTF_8); }

    // ---------------------------------------------------------------- the calls

    private JsonObject call(String path, JsonObject body) {
        switch (path) {
            case "getLocalizationStrings": return with(ok(), "localizations", data.get("localizations"));
            case "getAppColor": return with(ok(), "color_scheme", data.get("colorScheme"));
            case "getLaunchScreenImage": return merge(ok(), data.getAsJsonObject("launchScreen"));
            case "getRegionsItems": return with(ok(), "regionsList", list("regions"));
            case "getControlSettingItems": return merge(ok(), data.getAsJsonObject("controlSettings"));
            case "getNavigationMenuItems": return with(ok(), "menuItems", list("navigationMenu"));
            case "getPromoItems": return with(ok(), "productItems", withPrices(list("promoItems")));
            case "getStockItems": return with(ok(), "items", list("stocks"));
            case "getCities": return with(ok(), "cities", list("cities"));
            case "getPointSelfDelivery": return with(ok(), "items", list("pickupPoints"));
            case "getMenuItems": return with(ok(), "items", menu());
            case "getModGroupList": return with(ok(), "modGroups", list("modGroups"));
            case "getModList": return with(ok(), "mods", list("mods"));
            case "getConstructorItems": return with(ok(), "items", list("constructors"));
            case "getAvailableTime": return availableTime(body);
            case "updateBasket": return updateBasket(body);
            case "performOrder": return performOrder(body);
            case "chargeOffBalanse": return chargeOffBalance(body);
            case "getPurchasesItems": return purchases(body);
            case "saveReview": return saveReview(body);
            case "userAuthorization": return authorize(body);
            case "checkSmsCode": return checkCode(body);
            case "getUserInformation": return userInformation(body);
            case "setUserInformation": return setUserInformation(body);
            case "getDeliveryAddress": return with(ok(), "addressList", addresses(s(body, "user_phone")));
            case "setDeliveryAddress": return setDeliveryAddress(body);
            case "searchStreet": return searchStreet(body);
            case "getCityByGeo": return cityByGeo(body);
            case "setDeviceToken": return setDeviceToken(body);
            default: return null;
        }
    }

    private JsonArray menu() {
        JsonArray categories = list("categories");
        for (JsonElement c : categories) {
            JsonObject category = c.getAsJsonObject();
            category.add("productItems", withPrices(arr(category, "productItems")));
        }
        return categories;
    }

    private JsonObject availableTime(JsonObject body) {
        JsonObject ws = data.getAsJsonObject("controlSettings").getAsJsonObject("workSettings");
        int from = minutes(s(ws, "workTimeFrom")), to = minutes(s(ws, "workTimeTo"));
        int step = Math.max(1, parseInt(s(ws, "minTimeStep"), 15));
        int lead = parseInt(s(ws, i(body, "deliveryWayID") == 1 ? "minTimePickup" : "minTimeDelivery"), 60);
        LocalTime now = LocalTime.now();
        int earliest = now.getHour() * 60 + now.getMinute() + lead;
        JsonArray all = new JsonArray(), today = new JsonArray();
        for (int t = from; t <= to; t += step) {
            JsonObject time = new JsonObject();
            time.addProperty("time", String.format("%02d:%02d", t / 60, t % 60));
            all.add(time);
            if (t >= earliest) today.add(time.deepCopy());
        }
        JsonObject r = ok();
        r.add("deliveryTimeByUser", all);
        r.add("deliveryTime", today);
        return r;
    }

    private JsonObject updateBasket(JsonObject body) {
        Priced p = price(body);
        JsonObject r = ok();
        r.addProperty("idRegionDelivery", i(body, "idRegionDelivery"));
        r.addProperty("promoCode", s(body, "promoCode"));
        r.add("productItems", p.products);
        r.add("constructorItems", p.constructors);
        JsonArray categories = list("additionalProducts");
        for (JsonElement c : categories) {
            for (JsonElement e : arr(c.getAsJsonObject(), "productItems")) {
                JsonObject a = e.getAsJsonObject();
                int count = p.additionalCounts.getOrDefault(i(a, "id"), 0);
                a.addProperty("count", count);
                a.addProperty("originalPrice", money(d(a, "price")));
                a.addProperty("priceDescription", money(d(a, "price") * Math.max(count, 1)));
            }
        }
        r.add("additionalProductItems", categories);
        r.add("accessories", p.accessories);
        r.add("selectableGifts", withPrices(list("gifts")));
        r.add("totalPrice", n(p.total(true)));
        r.add("noDeliveryPrice", n(p.items()));
        r.addProperty("deliveryPriceDescription", p.region == null ? ""
                : p.deliveryPrice() == 0 ? "Бесплатно" : money(p.deliveryPrice()));
        String alert = p.belowMinimum() ? minimumMessage(p) : "";
        r.addProperty("showAlert", !alert.isEmpty());
        r.addProperty("message", alert);
        int earn = (int) Math.floor(p.items() * i(data.getAsJsonObject("controlSettings"), "bonusPercent") / 100);
        r.addProperty("bonussesCountDescription", "+" + earn + " " + plural(earn, "балл", "балла", "баллов"));
        return r;
    }

    private JsonObject performOrder(JsonObject body) {
        String name = s(body, "name").trim();
        String phone = phone(s(body, "phone"));
        if (name.isEmpty()) throw new Refusal("Пожалуйста, укажите имя");
        if (phone.length() < 10) throw new Refusal("Пожалуйста, укажите номер телефона полностью");
        if (!hasLines(body)) throw new Refusal("Корзина пуста: добавьте товары в заказ");
        int way = i(body, "deliveryWayID");
        JsonObject point = null;
        if (way == 0) {
            if (s(body, "street").isBlank() || s(body, "house").isBlank())
                throw new Refusal("Пожалуйста, укажите улицу и дом для доставки");
            if (i(body, "idRegionDelivery") == 0) throw new Refusal("Пожалуйста, выберите район доставки");
        } else if (way == 1) {
            point = find(data.getAsJsonArray("pickupPoints"), i(body, "idPointSelfDelivery"));
            if (point == null) throw new Refusal("Пожалуйста, выберите пункт самовывоза");
        } else {
            throw new Refusal("Неизвестный способ получения заказа");
        }
        Priced p = price(body);
        if (way == 0 && p.belowMinimum()) throw new Refusal(minimumMessage(p));
        int payment = i(body, "paymentTypeID");
        JsonObject settings = data.getAsJsonObject("controlSettings");
        List<Integer> allowed = ints(settings, "paymentTypes");
        boolean payable = payment == 0 ? allowed.contains(0)
                : payment == 1 ? allowed.contains(1) && b(settings, "isEnabledPaymentSB")
                : payment == 2 && allowed.contains(way == 0 ? 3 : 2);
        if (!payable) throw new Refusal("Этот способ оплаты недоступен");

        double sum = p.total(way == 0);
        JsonObject user = users.get(phone);
        int maxByPercent = (int) Math.floor(sum * i(settings, "maxBonusPercent") / 100);
        int bonuses = user == null || !b(settings, "isBonusEnabled") ? 0
                : Math.max(0, Math.min(i(body, "bonuses"), Math.min(maxByPercent, (int) d(user, "bonuses"))));
        int number = 1;
        for (JsonObject o : orders) if (s(o, "user_phone").equals(phone)) number++;

        JsonObject order = new JsonObject();
        int id = nextOrderId++;
        order.addProperty("id", id);
        order.addProperty("number", number);
        order.addProperty("user_phone", phone);
        order.addProperty("name", name);
        order.addProperty("created", System.currentTimeMillis());
        order.addProperty("dateDescription", new SimpleDateFormat("dd.MM.yyyy HH:mm", RU).format(new Date()));
        order.addProperty("deliveryWayID", way);
        order.addProperty("paymentTypeID", payment);
        order.addProperty("address", way == 0 ? s(body, "street") + ", д. " + s(body, "house")
                + (s(body, "flat").isBlank() ? "" : ", кв. " + s(body, "flat")) : s(point, "address"));
        order.addProperty("idRegionDelivery", way == 0 ? i(body, "idRegionDelivery") : 0);
        order.addProperty("idPointSelfDelivery", way == 1 ? i(point, "id") : 0);
        order.addProperty("promoCode", s(body, "promoCode"));
        order.add("discount", n(p.discount));
        order.add("deliveryPrice", n(way == 0 ? p.deliveryPrice() : 0));
        order.add("noDeliveryPrice", n(p.items()));
        order.addProperty("bonusesToCheckout", bonuses);
        order.addProperty("bonusesCharged", false);
        order.add("totalPrice", n(sum - bonuses));
        order.add("productItems", p.orderLines(false));
        order.add("additionalProductItems", p.additional);
        order.add("accessories", p.accessories);
        order.addProperty("paid", false);
        order.addProperty("reviewed", false);
        order.add("request", body.deepCopy());
        orders.add(order);

        JsonObject r = ok();
        r.addProperty("id", id);
        r.add("totalPrice", n(sum - bonuses));
        r.add("productItems", p.orderLines(true));
        r.add("accessories", p.accessories.deepCopy());
        r.addProperty("bonusesToCheckout", bonuses);
        if (payment == 1) {
            r.addProperty("idOrderSB", "SB-" + id);
            r.addProperty("urlOnlinePaymentSB", url + "payment/page?order=" + id);
        }
        return r;
    }

    /** The app posts only "sum": the user is the one of the latest order with bonuses not yet charged (or user_phone if posted). */
    private JsonObject chargeOffBalance(JsonObject body) {
        double sum = d(body, "sum");
        JsonObject order = null;
        for (int k = orders.size() - 1; k >= 0 && order == null; k--) {
            JsonObject o = orders.get(k);
            if (i(o, "bonusesToCheckout") > 0 && !b(o, "bonusesCharged")) order = o;
        }
        String phone = body.has("user_phone") ? phone(s(body, "user_phone")) : order == null ? "" : s(order, "user_phone");
        JsonObject user = users.get(phone);
        if (user == null) throw new Refusal("Клиент не найден");
        if (sum <= 0) throw new Refusal("Неверная сумма списания");
        if (sum > d(user, "bonuses")) throw new Refusal("Недостаточно бонусов: на балансе " + (int) d(user, "bonuses"));
        user.add("bonuses", n(d(user, "bonuses") - sum));
        if (order != null && s(order, "user_phone").equals(phone)) order.addProperty("bonusesCharged", true);
        return ok();
    }

    private JsonObject purchases(JsonObject body) {
        String phone = phone(s(body, "user_phone"));
        JsonArray items = new JsonArray();
        for (int k = orders.size() - 1; k >= 0; k--) {
            JsonObject o = orders.get(k);
            if (!s(o, "user_phone").equals(phone)) continue;
            JsonObject info = new JsonObject();
            info.addProperty("id", i(o, "id"));
            info.add("totalPrice", o.get("totalPrice"));
            info.addProperty("statusDescription", i(o, "paymentTypeID") != 1 ? "Принят"
                    : b(o, "paid") ? "Оплачен" : "Ожидает оплаты");
            info.addProperty("dateDescription", s(o, "dateDescription"));
            info.add("arrayProducts", arr(o, "productItems").deepCopy());
            JsonArray extras = arr(o, "additionalProductItems").deepCopy();
            extras.addAll(arr(o, "accessories").deepCopy());
            info.add("arrayAdditionals", extras);
            info.addProperty("isReviewAvailable", !b(o, "reviewed"));
            items.add(info);
        }
        return with(ok(), "items", items);
    }

    private JsonObject saveReview(JsonObject body) {
        JsonObject order = findOrder(i(body, "orderID"));
        if (order == null) throw new Refusal("Заказ №" + i(body, "orderID") + " не найден");
        if (b(order, "reviewed")) throw new Refusal("Отзыв на этот заказ уже оставлен");
        int rating = i(body, "rating");
        if (rating < 1 || rating > 5) throw new Refusal("Пожалуйста, поставьте оценку от 1 до 5");
        JsonObject review = new JsonObject();
        review.addProperty("orderID", i(order, "id"));
        review.addProperty("user_phone", s(order, "user_phone"));
        review.addProperty("rating", rating);
        review.addProperty("commentary", s(body, "commentary"));
        review.add("dislikedList", arr(body, "dislikedList").deepCopy());
        reviews.add(review);
        order.addProperty("reviewed", true);
        return ok();
    }

    private JsonObject authorize(JsonObject body) {
        String phone = phone(s(body, "user_phone"));
        if (phone.length() < 10) throw new Refusal("Неверный номер телефона");
        String code = String.format("%04d", random.nextInt(10000));
        pendingCodes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("Код для " + phone + ": " + code);
        return ok();
    }

    private JsonObject checkCode(JsonObject body) {
        String phone = phone(s(body, "user_phone"));
        String expected = pendingCodes.get(phone);
        if (expected == null) throw new Refusal("Сначала запросите код из СМС");
        if (!expected.equals(s(body, "code").trim())) throw new Refusal("Неверный код из СМС");
        pendingCodes.remove(phone);
        JsonObject user = users.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_phone", phone);
            user.addProperty("name", "");
            user.addProperty("birthday", 0);
            user.addProperty("sex", "");
            user.addProperty("email", "");
            user.add("bonuses", n(d(data, "startBonuses")));
            user.addProperty("email_notification", false);
            users.put(phone, user);
        }
        String token = UUID.randomUUID().toString();
        user.addProperty("token", token);
        JsonObject r = ok();
        r.addProperty("token", token);
        return r;
    }

    private JsonObject knownUser(JsonObject body) {
        JsonObject user = users.get(phone(s(body, "user_phone")));
        if (user == null) throw new Refusal("Клиент не найден");
        return user;
    }

    private JsonObject userInformation(JsonObject body) {
        JsonObject user = knownUser(body), r = ok();
        for (String key : new String[]{"name", "birthday", "sex", "email", "bonuses", "email_notification"}) {
            r.add(key, user.get(key));
        }
        return r;
    }

    private JsonObject setUserInformation(JsonObject body) {
        JsonObject user = knownUser(body);
        for (String key : new String[]{"name", "birthday", "sex", "email", "email_notification"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) user.add(key, body.get(key).deepCopy());
        }
        return ok();
    }

    private JsonObject setDeliveryAddress(JsonObject body) {
        String phone = s(knownUser(body), "user_phone");
        JsonArray list = arr(body, "addressList").deepCopy();
        for (JsonElement e : list) {
            JsonObject address = e.getAsJsonObject();
            if (i(address, "id") == 0) address.addProperty("id", nextAddressId++);
        }
        addresses.put(phone, list);
        return ok();
    }

    private JsonObject searchStreet(JsonObject body) {
        String text = s(body, "street").trim().toLowerCase(RU);
        JsonArray found = new JsonArray();
        for (JsonElement e : list("streets")) {
            if (s(e.getAsJsonObject(), "name").toLowerCase(RU).contains(text)) found.add(e);
        }
        return with(ok(), "streets", found);
    }

    private JsonObject cityByGeo(JsonObject body) {
        double lat, lon;
        try {
            lat = Double.parseDouble(s(body, "latitude"));
            lon = Double.parseDouble(s(body, "longitude"));
        } catch (NumberFormatException e) {
            throw new Refusal("Неверные координаты");
        }
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement e : list("cities")) {
            JsonObject city = e.getAsJsonObject();
            double dLat = d(city, "latitude") - lat;
            double dLon = (d(city, "longitude") - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                nearest = city;
            }
        }
        JsonArray cities = new JsonArray();
        if (nearest != null) cities.add(nearest);
        return with(ok(), "cities", cities);
    }

    private JsonObject setDeviceToken(JsonObject body) {
        String token = s(body, "token_firebase");
        if (token.isBlank()) throw new Refusal("Не передан токен устройства");
        int clientId = body.has("client_id") && deviceTokens.containsKey(i(body, "client_id"))
                ? i(body, "client_id") : nextClientId++;
        deviceTokens.put(clientId, token);
        JsonObject r = ok();
        r.addProperty("client_id", clientId);
        return r;
    }

    // ---------------------------------------------------------------- pricing

    /** A basket priced from the catalog: its lines as the app reads them and its sums. */
    private static class Priced {
        JsonArray products = new JsonArray(), constructors = new JsonArray(), additional = new JsonArray(), accessories = new JsonArray();
        Map<Integer, Integer> additionalCounts = new HashMap<>();
        double goods, accessoriesSum, discount;
        JsonObject region;

        double items() { return goods - discount + accessoriesSum; }
        double deliveryPrice() { return region == null ? 0 : d(region, "deliveryPrice"); }
        double total(boolean delivery) { return items() + (delivery ? deliveryPrice() : 0); }
        boolean belowMinimum() { return region != null && goods > 0 && items() < d(region, "minSum"); }

        /** Products and constructors (and additional products if asked) as ProductItemSimple lines. */
        JsonArray orderLines(boolean withAdditional) {
            JsonArray lines = products.deepCopy();
            for (JsonElement e : constructors) {
                JsonObject c = e.getAsJsonObject(), line = new JsonObject();
                line.addProperty("id", i(c, "constructor_id"));
                line.addProperty("count", i(c, "count"));
                line.addProperty("name", s(c, "name"));
                line.addProperty("imgUrl", s(c, "imgUrl"));
                line.add("price", c.get("price"));
                line.addProperty("priceDescription", s(c, "priceDescription"));
                lines.add(line);
            }
            if (withAdditional) lines.addAll(additional.deepCopy());
            return lines;
        }
    }

    private boolean hasLines(JsonObject body) {
        for (String key : new String[]{"productItems", "constructorItems", "additionalProductItems"}) {
            for (JsonElement e : arr(body, key)) if (i(e.getAsJsonObject(), "count") > 0) return true;
        }
        return false;
    }

    /** Prices an updateBasket body (BasketObject) or a performOrder body (Basket.getBasketJsonForParams). */
    private Priced price(JsonObject in) {
        Priced p = new Priced();
        for (JsonElement e : arr(in, "productItems")) {
            JsonObject line = e.getAsJsonObject();
            int count = i(line, "count");
            if (count <= 0) continue;
            JsonObject product = product(i(line, "id"));
            if (product == null) throw new Refusal("Товар №" + i(line, "id") + " не найден в меню");
            JsonArray mods = checkMods(product, arr(line, line.has("selectedModifiers") ? "selectedModifiers" : "modifiers"));
            double unit = d(product, "price");
            for (JsonElement m : mods) unit += d(m.getAsJsonObject(), "price") * i(m.getAsJsonObject(), "count");
            JsonObject out = new JsonObject();
            out.addProperty("id", i(product, "id"));
            if (line.has("generatedID")) out.add("generatedID", line.get("generatedID"));
            out.addProperty("count", count);
            out.addProperty("name", s(product, "name"));
            out.addProperty("imgUrl", s(product, "imgUrl"));
            out.addProperty("weight", s(product, "weight"));
            out.add("price", n(unit));
            out.addProperty("priceDescription", money(unit * count));
            out.add("selectedModifiers", mods);
            out.addProperty("isPersistent", b(line, "isPersistent"));
            p.products.add(out);
            p.goods += unit * count;
        }
        for (JsonElement e : arr(in, "constructorItems")) {
            JsonObject line = e.getAsJsonObject();
            int count = i(line, "count");
            if (count > 0) p.constructors.add(priceConstructor(line, count, p));
        }
        for (JsonElement e : arr(in, "additionalProductItems")) {
            JsonObject line = e.getAsJsonObject();
            int count = i(line, "count");
            if (count <= 0) continue;
            JsonObject a = null;
            for (JsonElement c : data.getAsJsonArray("additionalProducts")) {
                if (a == null) a = find(arr(c.getAsJsonObject(), "productItems"), i(line, "id"));
            }
            if (a == null) throw new Refusal("Дополнительный товар №" + i(line, "id") + " не найден");
            p.additionalCounts.merge(i(a, "id"), count, Integer::sum);
            p.additional.add(simpleLine(a, count));
            p.goods += d(a, "price") * count;
        }
        priceAccessories(in, p);

        String code = s(in, "promoCode").trim();
        if (!code.isEmpty()) {
            JsonObject promo = null;
            for (JsonElement e : data.getAsJsonArray("promoCodes")) {
                if (s(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) promo = e.getAsJsonObject();
            }
            if (promo == null) throw new Refusal("Промокод «" + code + "» не найден");
            p.discount = round2(p.goods * d(promo, "discountPercent") / 100);
        }
        int regionId = i(in, "idRegionDelivery");
        if (regionId != 0) {
            p.region = find(data.getAsJsonArray("regions"), regionId);
            if (p.region == null) throw new Refusal("Район доставки №" + regionId + " не найден");
        }
        return p;
    }

    /** The posted modifiers checked against the product's groups (kinds, limits, required ones), priced from the catalog. */
    private JsonArray checkMods(JsonObject product, JsonArray posted) {
        List<Integer> groups = ints(product, "modGroups");
        Map<Integer, Integer> perGroup = new HashMap<>();
        JsonArray chosen = new JsonArray();
        for (JsonElement e : posted) {
            JsonObject line = e.getAsJsonObject();
            int count = i(line, "count");
            if (count <= 0) continue;
            JsonObject mod = find(data.getAsJsonArray("mods"), i(line, "id"));
            if (mod == null) throw new Refusal("Модификатор №" + i(line, "id") + " не найден");
            Integer group = null;
            for (int g : ints(mod, "groups")) if (group == null && groups.contains(g)) group = g;
            if (group == null) throw new Refusal("«" + s(mod, "name") + "» не подходит к «" + s(product, "name") + "»");
            int type = i(find(data.getAsJsonArray("modGroups"), group), "selectType");
            int limit = (type == 1 || type == 3) && i(mod, "maxCount") > 0 ? i(mod, "maxCount") : type == 1 || type == 3 ? count : 1;
            if (count > limit) throw new Refusal("«" + s(mod, "name") + "»: можно не больше " + limit);
            perGroup.merge(group, count, Integer::sum);
            JsonObject out = new JsonObject();
            out.addProperty("id", i(mod, "id"));
            out.addProperty("name", s(mod, "name"));
            out.addProperty("count", count);
            out.add("price", n(d(mod, "price")));
            chosen.add(out);
        }
        for (int id : groups) {
            JsonObject group = find(data.getAsJsonArray("modGroups"), id);
            if (group == null) continue;
            int n = perGroup.getOrDefault(id, 0);
            int max = i(group, "selectType") == 4 ? 1 : i(group, "max");
            if (max > 0 && n > max) throw new Refusal("В группе «" + s(group, "name") + "» можно выбрать не больше " + max);
            if (b(group, "required") && n < Math.max(1, i(group, "min")))
                throw new Refusal("Для «" + s(product, "name") + "» выберите: " + s(group, "name"));
        }
        return chosen;
    }

    private JsonObject priceConstructor(JsonObject line, int count, Priced p) {
        JsonObject c = find(data.getAsJsonArray("constructors"), i(line, "constructor_id"));
        if (c == null) throw new Refusal("Конструктор №" + i(line, "constructor_id") + " не найден");
        double unit = 0;
        List<Integer> sectionsHit = new ArrayList<>();
        JsonArray cells = new JsonArray();
        StringBuilder names = new StringBuilder();
        for (JsonElement e : arr(line, "productItems")) {
            JsonObject posted = e.getAsJsonObject();
            int n = i(posted, "count");
            if (n <= 0) continue;
            JsonObject cell = null, section = null;
            for (JsonElement sec : arr(c, "categoryItems")) {
                JsonObject found = find(arr(sec.getAsJsonObject(), "productItems"), i(posted, "id"));
                if (found != null) { cell = found; section = sec.getAsJsonObject(); }
            }
            if (cell == null) throw new Refusal("В конструкторе «" + s(c, "name") + "» нет позиции №" + i(posted, "id"));
            unit += i(cell, "cellType") == 3 ? d(cell, "price") * n : d(cell, "price");
            sectionsHit.add(i(section, "id"));
            names.append(names.length() == 0 ? ": " : ", ").append(s(cell, "name")).append(n > 1 ? " ×" + n : "");
            JsonObject out = new JsonObject();
            out.addProperty("id", i(cell, "id"));
            out.addProperty("count", n);
            out.addProperty("parentSectionName", s(section, "name"));
            cells.add(out);
        }
        for (JsonElement sec : arr(c, "categoryItems")) {
            JsonObject section = sec.getAsJsonObject();
            if (b(section, "required") && !sectionsHit.contains(i(section, "id")))
                throw new Refusal("В конструкторе «" + s(c, "name") + "» выберите: " + s(section, "name"));
        }
        JsonObject out = new JsonObject();
        out.addProperty("id", i(line, "id"));
        out.addProperty("constructor_id", i(c, "id"));
        out.addProperty("name", s(c, "name") + names);
        out.addProperty("textStart", s(c, "textStart"));
        out.addProperty("textEnd", s(c, "textEnd"));
        out.addProperty("imgUrl", s(c, "imgUrl"));
        out.addProperty("count", count);
        out.addProperty("selectedCategory", i(c, "selectedCategory"));
        out.add("price", n(unit));
        out.addProperty("priceDescription", money(unit * count));
        out.add("productItems", cells);
        p.goods += unit * count;
        return out;
    }

    /** Accessories as posted (a chosen gift among them, at most one); none posted yet (null): the default ones. */
    private void priceAccessories(JsonObject in, Priced p) {
        JsonElement posted = in.get("accessories");
        if (posted == null || !posted.isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray("accessories")) {
                JsonObject a = e.getAsJsonObject();
                if (i(a, "defaultCount") > 0) addAccessory(p, a, i(a, "defaultCount"));
            }
            return;
        }
        int gifts = 0;
        for (JsonElement e : posted.getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            int count = i(line, "count");
            if (count <= 0) continue;
            JsonObject a = find(data.getAsJsonArray("accessories"), i(line, "id"));
            if (a == null) {
                a = find(data.getAsJsonArray("gifts"), i(line, "id"));
                if (a == null) throw new Refusal("Аксессуар №" + i(line, "id") + " не найден");
                if (++gifts > 1 || count > 1) throw new Refusal("Можно выбрать только один подарок");
            }
            addAccessory(p, a, count);
        }
    }

    private static void addAccessory(Priced p, JsonObject a, int count) {
        JsonObject line = simpleLine(a, count);
        line.addProperty("generatedID", 0);
        line.addProperty("isPersistent", false);
        p.accessories.add(line);
        p.accessoriesSum += d(a, "price") * count;
    }

    private static JsonObject simpleLine(JsonObject item, int count) {
        JsonObject line = new JsonObject();
        line.addProperty("id", i(item, "id"));
        line.addProperty("count", count);
        line.addProperty("name", s(item, "name"));
        line.addProperty("imgUrl", s(item, "imgUrl"));
        line.addProperty("weight", s(item, "weight"));
        line.add("price", n(d(item, "price")));
        line.addProperty("priceDescription", money(d(item, "price") * count));
        return line;
    }

    private static String minimumMessage(Priced p) {
        return "Минимальная сумма заказа в районе «" + s(p.region, "name") + "» — " + money(d(p.region, "minSum"))
                + ". Добавьте товаров ещё на " + money(d(p.region, "minSum") - p.items());
    }

    /** A product of the menu or a promo item. */
    private JsonObject product(int id) {
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject p = find(arr(c.getAsJsonObject(), "productItems"), id);
            if (p != null) return p;
        }
        return find(data.getAsJsonArray("promoItems"), id);
    }

    private JsonObject findOrder(int id) {
        for (JsonObject o : orders) if (i(o, "id") == id) return o;
        return null;
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("success", true);
        r.addProperty("errDescription", "");
        r.addProperty("errorCode", 0);
        return r;
    }

    private static JsonObject fail(String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.addProperty("errDescription", message);
        r.addProperty("errorCode", 1);
        return r;
    }

    private static JsonObject with(JsonObject r, String key, JsonElement value) {
        r.add(key, value == null ? new JsonArray() : value.deepCopy());
        return r;
    }

    private static JsonObject merge(JsonObject r, JsonObject part) {
        for (Map.Entry<String, JsonElement> e : part.entrySet()) r.add(e.getKey(), e.getValue().deepCopy());
        return r;
    }

    private JsonArray list(String key) { return data.getAsJsonArray(key).deepCopy(); }

    /** Catalog products with their priceDescription ("450 ₽"). */
    private static JsonArray withPrices(JsonArray products) {
        JsonArray out = products.deepCopy();
        for (JsonElement e : out) {
            JsonObject p = e.getAsJsonObject();
            if (!p.has("priceDescription")) p.addProperty("priceDescription", money(d(p, "price")));
        }
        return out;
    }

    private static JsonObject find(JsonArray items, int id) {
        if (items == null) return null;
        for (JsonElement e : items) if (e.isJsonObject() && i(e.getAsJsonObject(), "id") == id) return e.getAsJsonObject();
        return null;
    }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return 0;
        try {
            return e.getAsDouble();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static int i(JsonObject o, String key) { return (int) Math.round(d(o, key)); }

    static boolean b(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isBoolean() ? p.getAsBoolean() : p.isNumber() ? p.getAsDouble() != 0
                : p.getAsString().equalsIgnoreCase("true") || p.getAsString().equals("1");
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        for (JsonElement e : arr(o, key)) out.add(e.getAsInt());
        return out;
    }

    /** A whole number as an integer, else as is. */
    private static JsonPrimitive n(double v) {
        v = round2(v);
        return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(v);
    }

    private static double round2(double v) { return Math.round(v * 100) / 100.0; }

    /** "350 ₽", "99.5 ₽", as the app's Utils.formatMoney. */
    static String money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " ₽";
    }

    /** Digits only; a leading 8 of an 11-digit number becomes 7. */
    static String phone(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("\\D", "");
        return digits.length() == 11 && digits.startsWith("8") ? "7" + digits.substring(1) : digits;
    }

    private static String plural(int n, String one, String few, String many) {
        int d10 = n % 10, d100 = n % 100;
        if (d10 == 1 && d100 != 11) return one;
        return d10 >= 2 && d10 <= 4 && (d100 < 12 || d100 > 14) ? few : many;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        return parts.length < 2 ? 0 : parseInt(parts[0], 0) * 60 + parseInt(parts[1], 0);
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }
}
