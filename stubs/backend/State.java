/*
 * Stands in for the app's backend data: all shared state of the stand-in server (accounts, parcel
 * deliveries and offers, chat, trips, restaurants and food orders, coupons, hubs, push devices,
 * pairings, tariffs...) kept in memory, with the rules that compute the answers from it. Tests
 * reach it through Backend.state (seed a job, approve a courier, move the clock...).
 */
package backend;

import backend.Backend.Refusal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class State {
    public static final ZoneId ZONE = ZoneId.of("Africa/Algiers");
    static final List<String> ACTIVE = List.of("ASSIGNED", "IN_TRANSIT");

    public static final class Account {
        public long id, createdAt, pendingVehicleAt, courierRequestAt, lastSeen, blockedUntil;
        public String phone, name, role, status, vehicleType, pendingVehicleType, courierRequest, referralCode,
            referredBy, lang, idNumber, dateOfBirth, idPhoto, appVersion, address;
        public Integer termsVersion;
        public boolean testAccount, pushPaused, isAdmin, online, busy, welcomeCreditGiven, referralCreditGiven, company;
        public double balanceDue, totalSettled, creditBalance, ratingSum;
        public int ratingCount;
        public Double commissionPct, lat, lng;
        public final List<Long> strikes = new ArrayList<>();
        public final List<JSONObject> wallet = new ArrayList<>();
        public final Map<String, Register> registers = new HashMap<>();
    }

    public static final class Delivery {
        public long id, createdAt, assignedAt, pickedUpAt, deliveredAt, cancelledAt;
        public String senderPhone, senderName, recipientName, recipientPhone, pickupAddress, dropoffAddress,
            parcelType, pricingMode = "FIXED", clientRef, notes, source = "app", status = "PENDING", cancelReason,
            trackToken, pickupCode, deliveryCode, compensation;
        public Double pickupLat, pickupLng, dropoffLat, dropoffLng, weightKg, commission, rating;
        public double price, referencePrice, cod, tip, roadKm;
        public Long courierId, foodOrderId, scheduledAt, departureAt, arrivalAt, tripId, remindedAt;
        public Integer eta, fromWilaya, toWilaya;
        public boolean deleted;
        public JSONObject extras = new JSONObject();
        public final List<JSONObject> events = new ArrayList<>();
        public boolean longDistance() { return fromWilaya != null; }
    }

    public static final class Offer {
        public long id, deliveryId, courierId, createdAt, expiresAt;
        public double amount;
        public Double kmToPickup;
        public Long departureAt, arrivalAt;
        public String status = "PENDING";
    }

    public static final class Trip {
        public long id, courierId, departureAt, createdAt;
        public int fromWilaya, toWilaya, capacity;
        public String vehicleType, note, status = "OPEN";
    }

    public static final class Register {
        public String dayKey, note;
        public double openingFloat, remitted, feeLiq, feeWal;
        public Long closedAt;
        public final List<JSONObject> expenses = new ArrayList<>();
    }

    public static final class Sup {
        public final int id; public final String designation; public final double prix;
        Sup(int id, String designation, double prix) { this.id = id; this.designation = designation; this.prix = prix; }
    }

    public static final class Item {
        public int id, parts;
        public String designation, famille, description = "", prixParts = "max", imageUrl;
        public double prix;
        public boolean disponible = true;
        public List<Sup> supplements = new ArrayList<>(), parfums = new ArrayList<>();
    }

    public static final class Resto {
        public String id, name, ownerPhone, address, foodLabel, logoUrl, bannerUrl;
        public double lat, lng, maxKm = 12;
        public boolean open = true;
        public final List<Item> items = new ArrayList<>();
        public final Map<String, List<Sup>> supGroups = new LinkedHashMap<>();
        public JSONObject vitrine = new JSONObject();
    }

    public static final class FoodOrder {
        public long id, createdAt;
        public Long deliveryId;
        public String restoId, customerName, phone, address, coupon, clientRef, cancelledBy, rejectReason;
        public double lat, lng, subtotal, fee, discount, tip, total;
        public Integer stars;
        public JSONArray items = new JSONArray();
    }

    public static final class Coupon {
        public String code, kind, scope = "FOOD";
        public double value, max, minSubtotal;
        public boolean firstOrderOnly, active = true;
    }

    public static final class Hub {
        public long id, lastSeen;
        public String restoId, name, version, adminState = "ACTIVE";
        public Integer itemsCount;
    }

    public final Backend backend;
    public String adminPassword = Backend.ADMIN_PASSWORD;
    final Set<String> adminTokens = new HashSet<>();
    /** Added to the wall clock: tests move time forward with it. */
    public long clockOffsetMs;
    public final JSONObject tariffs = obj("base_price", 150.0, "price_per_km", 50.0, "included_km", 0.0,
        "mult_under_1kg", 1.0, "mult_1_5kg", 1.2, "mult_5_10kg", 1.5, "mult_over_10kg", 2.0, "area_radius_km", 15.0,
        "mult_vehicle_car", 1.0, "mult_vehicle_van", 1.5, "mult_vehicle_pickup", 2.0, "pricing_mode", "FIXED",
        "offer_min_pct", 80.0, "offer_max_pct", 150.0, "offer_steps", new JSONArray(List.of(50, 100, 200)),
        "offer_ttl_s", 600, "offer_raise_after_min", 10, "offers_for_meals", false, "cancel_free_min", 5,
        "cancel_late_fee", 100.0, "welcome_credit_courier", 200.0, "referral_credit", 100.0, "terms_version", 1,
        "cancel_limit", 3, "cancel_period_days", 7, "block_hours", 24, "city_max_km", 30.0,
        "long_distance_enabled", true, "commission_pct", 10.0, "debt_limit", 3000.0, "ld_base_price", 800.0,
        "ld_price_per_km", 12.0, "ld_offer_ttl_min", 120, "ld_terms_version", 1, "food_base_fee", 100.0, "food_fee_per_km", 30.0,
        "rank_min_deliveries", 20, "rank_prizes", new JSONArray(List.of(5000, 3000, 1000)),
        "streak_every", 10, "streak_bonus_da", 200.0);
    /** App-update offer: the latest build GET /api/app/update compares with. */
    public int latestVersion = 1;
    public String latestVersionName = "1.0", updateNotes = "";
    public boolean updateMandatory;
    public byte[] apk;
    /** Wilaya codes long-distance bookings may not leave or reach. */
    public final Set<Integer> closedWilayas = new HashSet<>();

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<Long, Delivery> deliveries = new LinkedHashMap<>();
    public final Map<Long, Offer> offers = new LinkedHashMap<>();
    public final List<JSONObject> chat = new ArrayList<>();
    public final Map<Long, Trip> trips = new LinkedHashMap<>();
    public final Map<String, Integer> termsAcks = new HashMap<>();
    public final Map<String, JSONObject> devices = new LinkedHashMap<>();
    public final Map<String, Set<String>> phoneDevices = new HashMap<>();
    public final Map<String, JSONObject> pairings = new HashMap<>();
    public final Map<String, Resto> restos = new LinkedHashMap<>();
    public final Map<Long, FoodOrder> orders = new LinkedHashMap<>();
    public final Map<String, Coupon> coupons = new LinkedHashMap<>();
    public final List<Hub> hubs = new ArrayList<>();
    public final List<JSONObject> banners = new ArrayList<>();
    public final Map<String, Set<String>> favourites = new HashMap<>();
    public final List<JSONObject> addresses = new ArrayList<>();
    /** Every push the stand-in would have sent: {to_phone?, audience, kind, title, body, delivery_id?}. */
    public final List<JSONObject> pushes = new ArrayList<>();
    private long seq = 100;

    State(Backend backend) {
        this.backend = backend;
        Menus.seed(this);
    }

    long next() { return ++seq; }
    public long now() { return System.currentTimeMillis() + clockOffsetMs; }
    public void advance(long ms) { clockOffsetMs += ms; }

    /** A JSONObject from key/value pairs; null values are left out (the app reads absent keys). */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null || (v instanceof Double && ((Double) v).isNaN())) continue;
            try { o.put((String) kv[i], v); } catch (Exception e) { throw new IllegalStateException(e); }
        }
        return o;
    }

    static String iso(long ms) { return Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString(); }
    static String isoOrNull(long ms) { return ms > 0 ? iso(ms) : null; }
    String dayKey(long ms) { return LocalDate.ofInstant(Instant.ofEpochMilli(ms), ZONE).toString(); }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
            + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Road distance estimate: straight line times 1.3, one decimal; null without both points. */
    static Double roadKm(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return null;
        return round1(km(lat1, lng1, lat2, lng2) * 1.3);
    }

    static double round1(double v) { return Math.round(v * 10) / 10.0; }
    static double roundTo(double v, double step) { return Math.round(v / step) * step; }

    static String normPhone(String p) {
        String d = p.trim().replaceAll("[^0-9+]", "");
        if (d.startsWith("+213")) d = "0" + d.substring(4);
        else if (d.startsWith("00213")) d = "0" + d.substring(5);
        else if (d.startsWith("213") && d.length() == 12) d = "0" + d.substring(3);
        return d;
    }

    double t(String key) { return tariffs.optDouble(key, 0.0); }
    int ti(String key) { return tariffs.optInt(key, 0); }

    static int vehicleRank(String v) {
        return v == null ? 1 : switch (v.toUpperCase()) { case "CAR" -> 2; case "VAN" -> 3; case "PICKUP", "TRUCK" -> 4; default -> 1; };
    }

    /** Smallest vehicle a parcel type rides in (the app's ParcelType table). */
    static String minVehicle(String parcelType, boolean longDistance) {
        String v = switch (parcelType == null ? "ENVELOPE" : parcelType) {
            case "FRAGILE", "BIG" -> "CAR"; case "HEAVY", "APPLIANCE" -> "VAN"; case "BULK" -> "PICKUP"; default -> "SCOOTER";
        };
        return longDistance && vehicleRank(v) < 2 ? "CAR" : v;
    }

    public Account account(String phone) { return phone == null ? null : accounts.get(normPhone(phone)); }

    public Account accountById(long id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        throw new Refusal(404, "Courier not found");
    }

    Account newAccount(String phone, String name, String role) {
        Account a = new Account();
        a.id = next(); a.phone = normPhone(phone); a.name = name; a.role = role;
        a.status = role.equals("COURIER") ? "PENDING_REVIEW" : "APPROVED";
        a.createdAt = now();
        a.referralCode = "DLV" + a.id;
        accounts.put(a.phone, a);
        return a;
    }

    /** Test seed: a courier, approved or pending. */
    public Account seedCourier(String phone, String name, String vehicle, boolean approved) {
        Account a = newAccount(phone, name, "COURIER");
        a.vehicleType = vehicle;
        if (approved) approve(a);
        return a;
    }

    public Account seedSender(String phone, String name) { return newAccount(phone, name, "SENDER"); }

    /** Test seed: a courier's heartbeat (online at a point). */
    public void setOnline(Account c, double lat, double lng) {
        c.online = true; c.lat = lat; c.lng = lng; c.lastSeen = now();
    }

    /** A restaurant terminal (hub) reporting in; a second one for the same resto is a duplicate. */
    public Hub addHub(String restoId, String name, String version) {
        Hub h = new Hub();
        h.id = next(); h.restoId = restoId; h.name = name; h.version = version; h.lastSeen = now();
        Resto r = restos.get(restoId);
        h.itemsCount = r == null ? null : r.items.size();
        hubs.add(h);
        return h;
    }

    /** Admin approval: status APPROVED and the welcome credit once. */
    public void approve(Account a) {
        a.status = "APPROVED";
        a.role = "COURIER";
        if (!a.welcomeCreditGiven && t("welcome_credit_courier") > 0) {
            a.welcomeCreditGiven = true;
            credit(a, "WELCOME_CREDIT", t("welcome_credit_courier"), "Crédit de bienvenue", null);
        }
        push(a.phone, "COURIER", "ACCOUNT", "Compte validé", "Votre compte livreur est validé.", null);
    }

    void credit(Account a, String kind, double amount, String note, Long deliveryId) {
        a.creditBalance += amount;
        a.wallet.add(obj("id", next(), "kind", kind, "amount_da", amount, "at", iso(now()), "note", note, "delivery_id", deliveryId));
    }

    /** Couriers that may work now: known, approved, not paused, under the debt limit. */
    Account worker(String phone) {
        Account a = account(phone);
        if (a == null || !a.role.equals("COURIER")) throw new Refusal(404, "NOT_FOUND", "Livreur inconnu");
        if (!a.status.equals("APPROVED")) throw new Refusal(403, "COURIER_NOT_APPROVED", "Compte livreur pas encore validé");
        if (a.blockedUntil > now()) {
            throw new Refusal(403, "COURIER_PAUSED", "Compte en pause jusqu'au " + iso(a.blockedUntil)).put("blocked_until", iso(a.blockedUntil));
        }
        if (a.balanceDue > t("debt_limit")) throw new Refusal(403, "DEBT_LIMIT", "Commission due au-delà du plafond : réglez d'abord");
        return a;
    }

    Double rating(Account a) { return a == null || a.ratingCount == 0 ? null : round1(a.ratingSum / a.ratingCount); }

    int recentStrikes(Account a) {
        long since = now() - ti("cancel_period_days") * 86_400_000L;
        return (int) a.strikes.stream().filter(t -> t >= since).count();
    }

    JSONObject strikesJson(Account a) {
        int count = recentStrikes(a), limit = ti("cancel_limit");
        return obj("limit", limit, "count", count, "next_blocks", count + 1 >= limit, "block_hours", ti("block_hours"),
            "period_days", ti("cancel_period_days"), "blocked", a.blockedUntil > now(), "blocked_until_ms", a.blockedUntil,
            "blocked_until", isoOrNull(a.blockedUntil));
    }

    /** Business badge: RESTAURANT for a food restaurant's phone, COMPANY for an account marked as a company, else none. */
    String senderBadge(String phone) {
        for (Resto r : restos.values()) if (normPhone(r.ownerPhone).equals(normPhone(phone))) return "RESTAURANT";
        Account a = account(phone);
        return a != null && a.company ? "COMPANY" : null;
    }

    /** The delivery, or 404 {"detail":"Delivery not found"} (which the app reads as gone). */
    public Delivery delivery(long id) {
        Delivery d = deliveries.get(id);
        if (d == null) throw new Refusal(404, "Delivery not found");
        return d;
    }

    /** The sender's delivery placed with this client reference (a retried request), or null. */
    Delivery byRef(String phone, String ref) {
        for (Delivery d : deliveries.values()) if (ref != null && ref.equals(d.clientRef) && phone.equals(d.senderPhone)) return d;
        return null;
    }

    /** Test seed: a pending city job placed by a (new or known) sender. */
    public Delivery seedJob(String senderPhone, double pLat, double pLng, double dLat, double dLng, String parcelType, double price) {
        if (account(senderPhone) == null) seedSender(senderPhone, "Expéditeur " + senderPhone);
        Delivery d = newDelivery(senderPhone, account(senderPhone).name, "Destinataire", "0550000000", "Départ", "Arrivée",
            pLat, pLng, dLat, dLng, parcelType, null);
        d.price = price > 0 ? price : d.referencePrice;
        return d;
    }

    Delivery newDelivery(String senderPhone, String senderName, String recipientName, String recipientPhone, String pickup,
                         String dropoff, Double pLat, Double pLng, Double dLat, Double dLng, String parcelType, Double weightKg) {
        Delivery d = new Delivery();
        d.id = next(); d.senderPhone = normPhone(senderPhone); d.senderName = senderName; d.createdAt = now();
        d.recipientName = recipientName; d.recipientPhone = recipientPhone; d.pickupAddress = pickup; d.dropoffAddress = dropoff;
        d.pickupLat = pLat; d.pickupLng = pLng; d.dropoffLat = dLat; d.dropoffLng = dLng;
        d.parcelType = parcelType == null ? "ENVELOPE" : parcelType;
        d.weightKg = weightKg;
        d.trackToken = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 12) + d.id;
        Double road = roadKm(pLat, pLng, dLat, dLng);
        d.roadKm = road == null ? 0 : road;
        d.price = d.referencePrice = cityPrice(d);
        deliveries.put(d.id, d);
        event(d, "CREATED", d.source);
        return d;
    }

    /** Tariff price: base + per km beyond the included distance, times the weight and vehicle factors. */
    double cityPrice(Delivery d) {
        double w = d.weightKg != null ? d.weightKg
            : switch (d.parcelType) { case "ENVELOPE" -> 0.5; case "BIG" -> 7.0; case "HEAVY", "APPLIANCE", "BULK" -> 15.0; default -> 3.0; };
        double mw = w < 1 ? t("mult_under_1kg") : w <= 5 ? t("mult_1_5kg") : w <= 10 ? t("mult_5_10kg") : t("mult_over_10kg");
        String v = minVehicle(d.parcelType, false);
        double mv = v.equals("CAR") ? t("mult_vehicle_car") : v.equals("VAN") ? t("mult_vehicle_van")
            : v.equals("PICKUP") ? t("mult_vehicle_pickup") : 1.0;
        return roundTo((t("base_price") + t("price_per_km") * Math.max(0, d.roadKm - t("included_km"))) * mw * mv, 10);
    }

    void event(Delivery d, String action, String detail) {
        d.events.add(obj("action", action, "detail", detail == null ? "" : detail, "at", iso(now())));
    }

    double commissionPct(Account c) { return c != null && c.commissionPct != null ? c.commissionPct : t("commission_pct"); }

    /** The courier's commission on the job (estimate until delivered), with the keys the app's parser reads. */
    JSONObject commissionJson(Delivery d, Account c) {
        double amount = d.commission != null ? d.commission : Math.round(d.price * commissionPct(c) / 100.0);
        return obj("courier_commission", amount, "commission_label", (int) commissionPct(c) + " %",
            "net_courier_da", Math.max(0, d.price + d.tip - amount), "commission_final", d.commission != null, "price", d.price);
    }

    /** Gives the job to the courier; the caller checked the courier may work. */
    void assign(Delivery d, Account c, Double lat, Double lng) {
        if (!d.status.equals("PENDING") || d.deleted) throw new Refusal(409, "ALREADY_TAKEN", "Course déjà prise");
        if (vehicleRank(c.vehicleType) < vehicleRank(minVehicle(d.parcelType, d.longDistance()))) {
            throw new Refusal(422, "VEHICLE_TOO_SMALL", "Véhicule trop petit pour ce colis");
        }
        if (lat != null && lng != null) { c.lat = lat; c.lng = lng; }
        d.status = "ASSIGNED"; d.courierId = c.id; d.assignedAt = now();
        Double toPickup = c.lat == null ? null : roadKm(c.lat, c.lng, d.pickupLat, d.pickupLng);
        double kmTotal = d.roadKm + (toPickup == null ? 0 : toPickup);
        d.eta = d.arrivalAt != null ? (int) Math.max(10, (d.arrivalAt - now()) / 60_000)
            : (int) Math.max(10, Math.ceil(kmTotal / (d.longDistance() ? 70.0 : 25.0) * 60) + 5);
        for (Offer o : offers.values()) {
            if (o.deliveryId == d.id && o.status.equals("PENDING")) o.status = o.courierId == c.id ? "ACCEPTED" : "REJECTED";
        }
        for (Trip t : trips.values()) {
            if (d.longDistance() && t.courierId == c.id && t.status.equals("OPEN") && t.fromWilaya == d.fromWilaya
                && t.toWilaya == d.toWilaya && tripJson(t).optInt("remaining") > 0) d.tripId = t.id;
        }
        event(d, "ASSIGNED", c.name);
        push(d.senderPhone, "SENDER", "ACCEPTED", "Livreur trouvé", c.name + " prend votre envoi #" + d.id, d.id);
    }

    void pickup(Delivery d) {
        if (!d.status.equals("ASSIGNED")) throw new Refusal(409, "BAD_STATE", "La course n'est pas au statut ASSIGNED");
        d.status = "IN_TRANSIT"; d.pickedUpAt = now();
        event(d, "IN_TRANSIT", null);
        push(d.senderPhone, "SENDER", "IN_TRANSIT", "Colis récupéré", "Votre envoi #" + d.id + " est en route", d.id);
    }

    /** Delivered: the commission becomes final and is taken from the credit first, then owed. */
    void complete(Delivery d, String by) {
        if (!ACTIVE.contains(d.status)) throw new Refusal(409, "BAD_STATE", "La course n'est pas en cours");
        Account c = courierOf(d);
        if (d.pickedUpAt == 0) d.pickedUpAt = now();
        d.status = "DELIVERED"; d.deliveredAt = now();
        double amount = d.commission = (double) Math.round(d.price * commissionPct(c) / 100.0);
        if (c != null) {
            double fromCredit = Math.min(c.creditBalance, amount);
            c.creditBalance -= fromCredit;
            c.balanceDue += amount - fromCredit;
            c.wallet.add(obj("id", next(), "kind", "COMMISSION", "amount_da", -amount, "at", iso(now()),
                "note", "Commission course #" + d.id, "delivery_id", d.id));
        }
        event(d, "DELIVERED", by);
        push(d.senderPhone, "SENDER", "DELIVERED", "Livré", "Votre envoi #" + d.id + " est livré", d.id);
    }

    void cancel(Delivery d, String reason, String by) {
        if (d.status.equals("DELIVERED") || d.status.equals("CANCELLED")) {
            throw new Refusal(409, "BAD_STATE", "Course déjà " + (d.status.equals("DELIVERED") ? "livrée" : "annulée"));
        }
        Account c = courierOf(d);
        d.status = "CANCELLED"; d.cancelledAt = now(); d.cancelReason = reason;
        event(d, "CANCELLED", (by + (reason == null ? "" : ": " + reason)));
        if (c != null) push(c.phone, "COURIER", "CANCELLED", "Course annulée", "La course #" + d.id + " est annulée", d.id);
        for (Offer o : offers.values()) if (o.deliveryId == d.id && o.status.equals("PENDING")) o.status = "REJECTED";
    }

    /** Back to the feed (admin unassign or the courier giving it back). */
    void unassign(Delivery d, String by) {
        if (!ACTIVE.contains(d.status)) throw new Refusal(409, "BAD_STATE", "Aucun livreur sur cette course");
        event(d, "UNASSIGNED", by + " (" + courierOf(d).name + ")");
        d.status = "PENDING"; d.courierId = null; d.assignedAt = 0; d.pickedUpAt = 0; d.eta = null;
    }

    Account courierOf(Delivery d) {
        return d.courierId == null ? null : accounts.values().stream().filter(a -> a.id == d.courierId).findFirst().orElse(null);
    }

    boolean busy(Account c) {
        return c.busy || deliveries.values().stream().anyMatch(d -> d.courierId != null && d.courierId == c.id && ACTIVE.contains(d.status));
    }

    /** Online = said so in a heartbeat within the last 5 minutes. */
    boolean online(Account c) { return c.online && now() - c.lastSeen < 5 * 60_000; }

    /**
     * One delivery as every reader needs it: the sender's status poll, the courier's job (my_offer,
     * km_to_pickup, feed_trip_id and courier_is_you follow the viewer's phone) and the admin list.
     */
    JSONObject deliveryJson(Delivery d, String viewerPhone) {
        Account c = courierOf(d), viewer = account(viewerPhone), sender = account(d.senderPhone);
        Offer mine = null;
        Long tripId = null;
        for (Offer o : offers.values()) if (viewer != null && o.deliveryId == d.id && o.courierId == viewer.id) mine = o;
        for (Trip t : trips.values()) {
            if (viewer != null && d.longDistance() && t.courierId == viewer.id && t.status.equals("OPEN")
                && t.fromWilaya == d.fromWilaya && t.toWilaya == d.toWilaya) tripId = t.id;
        }
        Long minutes = d.deliveredAt > 0 && d.assignedAt > 0 ? (d.deliveredAt - d.assignedAt) / 60_000 : null;
        long end = d.deliveredAt > 0 ? d.deliveredAt : d.cancelledAt > 0 ? d.cancelledAt : now();
        JSONObject o = obj("id", d.id, "status", d.status, "price", d.price, "reference_price", d.referencePrice,
            "pricing_mode", d.pricingMode, "parcel_type", d.parcelType, "sender_name", d.senderName, "sender_phone", d.senderPhone,
            "sender_badge", senderBadge(d.senderPhone), "sender_rating", rating(sender),
            "sender_courier_id", sender != null && sender.role.equals("COURIER") ? sender.id : null,
            "recipient_name", d.recipientName, "recipient_phone", d.recipientPhone, "pickup_address", d.pickupAddress,
            "dropoff_address", d.dropoffAddress, "pickup_lat", d.pickupLat, "pickup_lng", d.pickupLng, "dropoff_lat", d.dropoffLat,
            "dropoff_lng", d.dropoffLng, "cod_amount", d.cod, "tip_da", d.tip, "distance_km", d.roadKm, "reference", d.clientRef,
            "client_ref", d.clientRef, "notes", d.notes, "source", d.source, "created_at", iso(d.createdAt), "created_at_ms", d.createdAt,
            "assigned_at", isoOrNull(d.assignedAt), "picked_up_at", isoOrNull(d.pickedUpAt), "delivered_at", isoOrNull(d.deliveredAt),
            "age_minutes", (end - d.createdAt) / 60_000, "eta_minutes", d.eta, "delivery_minutes", minutes,
            "timing", minutes == null || d.eta == null ? null : minutes <= d.eta ? "on_time" : "late",
            "deleted", d.deleted, "track_url", trackUrl(d), "cancel_reason", d.cancelReason, "compensation", d.compensation,
            "scheduled_at", d.scheduledAt == null ? null : iso(d.scheduledAt), "food_order_id", d.foodOrderId,
            "vehicle_type", c != null ? c.vehicleType : minVehicle(d.parcelType, d.longDistance()),
            "offer_max", d.pricingMode.equals("OFFERS") ? roundTo(d.referencePrice * t("offer_max_pct") / 100, 10) : null,
            "offer_steps", tariffs.optJSONArray("offer_steps"), "my_offer", mine == null ? null : offerJson(mine),
            "km_to_pickup", viewer == null || viewer.lat == null ? null : roadKm(viewer.lat, viewer.lng, d.pickupLat, d.pickupLng),
            "feed_trip_id", tripId, "long_distance", d.longDistance() ? ldInfo(d) : null,
            "reminded_at", d.remindedAt == null ? null : iso(d.remindedAt), "extras", d.extras, "events", new JSONArray(d.events));
        if (c != null) {
            merge(o, obj("assigned_courier", c.name, "courier_phone", c.phone, "courier_id", c.id, "courier_vehicle", c.vehicleType,
                "courier_lat", c.lat, "courier_lng", c.lng, "courier_rating", rating(c),
                "courier_is_you", viewerPhone == null ? null : c.phone.equals(normPhone(viewerPhone))));
        }
        return merge(o, commissionJson(d, c != null ? c : viewer));
    }

    JSONObject ldInfo(Delivery d) {
        Wilayas.Wilaya f = Wilayas.byCode(d.fromWilaya), t = Wilayas.byCode(d.toWilaya);
        return obj("from_wilaya", Wilayas.json(f), "to_wilaya", Wilayas.json(t), "road_km", d.roadKm,
            "route_fr", f.fr() + " → " + t.fr(), "route_ar", f.ar() + " ← " + t.ar(),
            "departure_at", d.departureAt == null ? null : iso(d.departureAt), "arrival_at", d.arrivalAt == null ? null : iso(d.arrivalAt));
    }

    static JSONObject merge(JSONObject into, JSONObject from) {
        try { for (String k : from.keySet()) into.put(k, from.get(k)); } catch (Exception e) { throw new IllegalStateException(e); }
        return into;
    }

    String trackUrl(Delivery d) { return backend.url() + "/track/" + d.trackToken; }

    JSONObject offerJson(Offer o) {
        Account c = accountById(o.courierId);
        return obj("id", o.id, "delivery_id", o.deliveryId, "courier_id", c.id, "courier_name", c.name,
            "courier_phone", c.phone, "vehicle_type", c.vehicleType, "amount", o.amount, "km_to_pickup", o.kmToPickup,
            "courier_rating", rating(c), "departure_at", o.departureAt == null ? null : iso(o.departureAt),
            "arrival_at", o.arrivalAt == null ? null : iso(o.arrivalAt), "status", offerStatus(o),
            "created_at", iso(o.createdAt), "expires_at", iso(o.expiresAt), "expires_at_ms", o.expiresAt);
    }

    String offerStatus(Offer o) {
        if (o.status.equals("PENDING") && now() > o.expiresAt) o.status = "EXPIRED";
        return o.status;
    }

    Offer newOffer(Delivery d, Account c, double amount, Double lat, Double lng, long ttlMs) {
        if (!d.status.equals("PENDING")) throw new Refusal(409, "ALREADY_TAKEN", "Course déjà prise");
        if (amount <= 0) throw new Refusal(422, "Montant invalide");
        if (lat != null && lng != null) { c.lat = lat; c.lng = lng; }
        for (Offer o : offers.values()) {
            if (o.deliveryId == d.id && o.courierId == c.id && o.status.equals("PENDING")) o.status = "REJECTED";
        }
        Offer o = new Offer();
        o.id = next(); o.deliveryId = d.id; o.courierId = c.id; o.amount = amount; o.createdAt = now(); o.expiresAt = now() + ttlMs;
        o.kmToPickup = c.lat == null ? null : roadKm(c.lat, c.lng, d.pickupLat, d.pickupLng);
        offers.put(o.id, o);
        event(d, "OFFER", c.name + " " + amount);
        push(d.senderPhone, "SENDER", "OFFER", "Nouvelle offre", c.name + " propose " + (long) amount + " DA", d.id);
        return o;
    }

    JSONObject tripJson(Trip t) {
        Account c = accountById(t.courierId);
        int used = (int) deliveries.values().stream().filter(d -> t.id == (d.tripId == null ? -1 : d.tripId)
            && !d.status.equals("CANCELLED")).count();
        Wilayas.Wilaya f = Wilayas.byCode(t.fromWilaya), w = Wilayas.byCode(t.toWilaya);
        return obj("id", t.id, "from_wilaya", t.fromWilaya, "from_name", f == null ? null : f.fr(), "to_wilaya", t.toWilaya,
            "to_name", w == null ? null : w.fr(), "departure_at", iso(t.departureAt), "departure_at_ms", t.departureAt,
            "capacity", t.capacity, "used", used, "remaining", Math.max(0, t.capacity - used), "vehicle_type", t.vehicleType,
            "courier_name", c.name, "note", t.note, "status", t.status);
    }

    void push(String phone, String audience, String kind, String title, String body, Long deliveryId) {
        pushes.add(obj("to_phone", phone, "audience", audience, "kind", kind, "title", title, "body", body,
            "delivery_id", deliveryId, "at", iso(now())));
    }

    /** Every request carrying the device header notes that device (and its phone when given). */
    void noteDevice(String device, String phone) {
        if (phone != null) phoneDevices.computeIfAbsent(normPhone(phone), k -> new LinkedHashSet<>()).add(device);
    }
}
