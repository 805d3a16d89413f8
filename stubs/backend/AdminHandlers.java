/*
 * Stands in for the app's backend admin endpoints (/api/admin/..., Bearer token from the login
 * with the admin password): couriers and their approval, the to-do summary, deliveries and food
 * orders with their actions, hubs, live dispatch, push campaigns, compensation and tariffs.
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.State.Account;
import backend.State.Delivery;
import backend.State.FoodOrder;
import backend.State.Hub;
import backend.State.Resto;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

final class AdminHandlers {
    private AdminHandlers() { }

    static void routes(Backend b) {
        b.on("POST", "/api/admin/login", AdminHandlers::login);
        b.on("GET", "/api/admin/couriers", admin(AdminHandlers::couriers));
        b.on("GET", "/api/admin/couriers/{id}/id-details", admin(AdminHandlers::idDetails));
        b.on("POST", "/api/admin/couriers/{id}/approve", admin(AdminHandlers::approve));
        b.on("POST", "/api/admin/couriers/{id}/reject", admin(AdminHandlers::reject));
        b.on("POST", "/api/admin/couriers/{id}/courier-request", admin(AdminHandlers::courierRequest));
        b.on("POST", "/api/admin/couriers/{id}/vehicle", admin(AdminHandlers::vehicle));
        b.on("GET", "/api/admin/a-traiter", admin(AdminHandlers::toDo));
        b.on("GET", "/api/admin/deliveries", admin(AdminHandlers::deliveries));
        b.on("POST", "/api/admin/deliveries/{id}/cancel", admin(AdminHandlers::cancel));
        b.on("POST", "/api/admin/deliveries/{id}/complete", admin(AdminHandlers::complete));
        b.on("POST", "/api/admin/deliveries/{id}/unassign", admin(AdminHandlers::unassign));
        b.on("POST", "/api/admin/deliveries/{id}/remind-complete", admin(AdminHandlers::remind));
        b.on("POST", "/api/admin/deliveries/{id}/compensate-courier", admin(AdminHandlers::compensate));
        b.on("GET", "/api/admin/food-orders", admin(AdminHandlers::foodOrders));
        b.on("POST", "/api/admin/food-orders/{id}/cancel", admin(AdminHandlers::cancelFoodOrder));
        b.on("GET", "/api/admin/hubs", admin(AdminHandlers::hubs));
        b.on("POST", "/api/admin/hubs/analyze-repair", admin(AdminHandlers::analyzeRepair));
        b.on("POST", "/api/admin/hubs/repair-duplicates", admin(AdminHandlers::repairDuplicates));
        b.on("GET", "/api/admin/dispatch/live", admin(AdminHandlers::dispatchLive));
        b.on("POST", "/api/admin/dispatch/assign", admin(AdminHandlers::dispatchAssign));
        b.on("POST", "/api/admin/push/campaign", admin(AdminHandlers::pushCampaign));
        b.on("POST", "/api/admin/tariffs", admin(AdminHandlers::publishTariffs));
    }

    /** Every admin handler first checks the bearer token. */
    static Backend.Handler admin(Backend.Handler h) {
        return r -> { r.admin(); return h.handle(r); };
    }

    static Object login(Req r) {
        if (!r.s.adminPassword.equals(r.str("password"))) throw new Refusal(401, "Wrong password");
        String token = UUID.randomUUID().toString();
        r.s.adminTokens.add(token);
        return State.obj("access_token", token, "token_type", "bearer");
    }

    static JSONObject courierJson(State s, Account a) {
        int delivered = 0, today = 0, sent = 0, sentDelivered = 0, sentCancelled = 0, sentActive = 0;
        double earned = 0, volume = 0, cod = 0;
        long last = 0, lastSent = 0;
        JSONArray active = new JSONArray();
        for (Delivery d : s.deliveries.values()) {
            if (d.courierId != null && d.courierId == a.id) {
                if (State.ACTIVE.contains(d.status)) active.put(d.id);
                if (d.status.equals("DELIVERED")) {
                    delivered++;
                    if (s.dayKey(d.deliveredAt).equals(s.dayKey(s.now()))) today++;
                    earned += d.price + d.tip - (d.commission == null ? 0 : d.commission);
                    last = Math.max(last, d.deliveredAt);
                }
            }
            if (a.phone.equals(d.senderPhone)) {
                sent++; volume += d.price; cod += d.cod;
                lastSent = Math.max(lastSent, d.createdAt);
                if (d.status.equals("DELIVERED")) sentDelivered++; else if (d.status.equals("CANCELLED")) sentCancelled++; else sentActive++;
            }
        }
        int invited = 0, withdrawals = 0;
        for (Account x : s.accounts.values()) if (a.phone.equals(x.referredBy)) invited++;
        for (State.Register g : a.registers.values()) if (g.remitted > 0) withdrawals++;
        JSONArray trips = new JSONArray();
        for (State.Trip t : s.trips.values()) if (t.courierId == a.id) trips.put(s.tripJson(t));
        JSONObject pairing = s.pairings.get(a.phone);
        Set<String> devices = s.phoneDevices.get(a.phone);
        return State.obj("id", a.id, "full_name", a.name, "phone", a.phone, "vehicle_type", a.vehicleType, "status", a.status,
            "background_checked", a.status.equals("APPROVED") && a.idNumber != null, "role", a.role, "balance_due", a.balanceDue,
            "total_settled", a.totalSettled, "commission_pct", a.commissionPct, "auto_suspended", a.blockedUntil > s.now(),
            "sender_badge", s.senderBadge(a.phone), "rating", s.rating(a), "rating_count", a.ratingCount,
            "pending_vehicle_type", a.pendingVehicleType, "pending_vehicle_at", State.isoOrNull(a.pendingVehicleAt),
            "courier_request", a.courierRequest, "courier_request_at", State.isoOrNull(a.courierRequestAt),
            "created_at", State.iso(a.createdAt), "referral_code", a.referralCode, "terms_version", a.termsVersion,
            "referred_by_name", a.referredBy == null ? null : s.account(a.referredBy).name, "invited", invited,
            "referral_credit_given", a.referralCreditGiven,
            "blocked_until", a.blockedUntil > s.now() ? State.iso(a.blockedUntil) : null, "push_paused", a.pushPaused,
            "connexion", State.obj("etat", a.lastSeen == 0 ? null : s.online(a) ? "EN_LIGNE" : "HORS_LIGNE",
                "vu_le", State.isoOrNull(a.lastSeen), "app_version", a.appVersion, "appareils", devices == null ? 0 : devices.size()),
            "pairing_state", pairing == null ? null : pairing.optString("state"), "paired", pairing != null && pairing.has("device"),
            "paired_label", pairing == null ? null : pairing.optString("label", null), "test_account", a.testAccount,
            "is_admin", a.isAdmin, "withdrawals", withdrawals, "has_id_photo", a.idPhoto != null, "has_id_number", a.idNumber != null,
            "welcome_credit_given", a.welcomeCreditGiven, "lang", a.lang, "delivered_count", delivered, "today_delivered", today,
            "active_deliveries", active, "total_earned_da", earned, "last_delivery_at", State.isoOrNull(last),
            "sent_total", sent, "sent_delivered", sentDelivered, "sent_cancelled", sentCancelled, "sent_active", sentActive,
            "sent_volume_da", volume, "sent_cod_da", cod, "last_sent_at", State.isoOrNull(lastSent), "address", a.address,
            "announced_trips", trips);
    }

    static Object couriers(Req r) {
        JSONArray out = new JSONArray();
        for (Account a : r.s.accounts.values()) out.put(courierJson(r.s, a));
        return out;
    }

    static Object idDetails(Req r) {
        Account a = r.s.accountById(r.id(0));
        return State.obj("id", a.id, "full_name", a.name, "phone", a.phone, "role", a.role, "vehicle_type", a.vehicleType,
            "id_number", a.idNumber, "date_of_birth", a.dateOfBirth, "id_photo_base64", a.idPhoto);
    }

    static Object approve(Req r) {
        Account a = r.s.accountById(r.id(0));
        r.s.approve(a);
        return courierJson(r.s, a);
    }

    static Object reject(Req r) {
        Account a = r.s.accountById(r.id(0));
        a.status = "REJECTED";
        r.s.push(a.phone, "COURIER", "ACCOUNT", "Inscription refusée", "Votre inscription livreur n'est pas retenue.", null);
        return courierJson(r.s, a);
    }

    /** A sender asking to deliver: approval makes an approved courier with the asked vehicle. */
    static Object courierRequest(Req r) {
        Account a = r.s.accountById(r.id(0));
        if (a.courierRequest == null) throw new Refusal(409, "BAD_STATE", "Aucune demande livreur");
        if (Boolean.TRUE.equals(r.bool("approve"))) {
            a.vehicleType = a.pendingVehicleType;
            r.s.approve(a);
        }
        a.courierRequest = a.pendingVehicleType = null;
        return courierJson(r.s, a);
    }

    static Object vehicle(Req r) {
        Account a = r.s.accountById(r.id(0));
        if (a.pendingVehicleType == null) throw new Refusal(409, "BAD_STATE", "Aucun changement de véhicule en attente");
        if (Boolean.TRUE.equals(r.bool("approve"))) a.vehicleType = a.pendingVehicleType;
        a.pendingVehicleType = null; a.pendingVehicleAt = 0;
        return courierJson(r.s, a);
    }

    /** To-do: vehicle changes, courier requests, food orders closed, jobs stuck, hubs to look at, over `jours` days. */
    static Object toDo(Req r) {
        State s = r.s;
        long since = s.now() - (long) r.num("jours", 7) * 86_400_000L;
        JSONArray vehicles = new JSONArray(), requests = new JSONArray(), closed = new JSONArray(), stuck = new JSONArray(), hubs = new JSONArray();
        for (Account a : s.accounts.values()) {
            if (a.courierRequest != null) {
                requests.put(State.obj("id", a.id, "full_name", a.name, "phone", a.phone, "pending_vehicle_type", a.pendingVehicleType));
            } else if (a.pendingVehicleType != null) {
                vehicles.put(State.obj("id", a.id, "full_name", a.name, "phone", a.phone, "role", a.role,
                    "vehicle_type", a.vehicleType, "pending_vehicle_type", a.pendingVehicleType));
            }
        }
        for (FoodOrder o : s.orders.values()) {
            if (o.createdAt >= since && FoodHandlers.status(s, o).equals("CANCELLED")) {
                closed.put(State.obj("id", o.id, "resto_id", o.restoId, "customer_phone", o.phone));
            }
        }
        for (Delivery d : s.deliveries.values()) {
            boolean waiting = d.status.equals("PENDING") && s.now() - d.createdAt > 30 * 60_000L;
            boolean frozen = State.ACTIVE.contains(d.status) && s.now() - Math.max(d.assignedAt, d.pickedUpAt) > 2 * 3_600_000L;
            if (d.createdAt >= since && !d.deleted && (waiting || frozen)) {
                stuck.put(State.obj("id", d.id, "status", d.status, "age_minutes", (s.now() - d.createdAt) / 60_000));
            }
        }
        for (Hub h : s.hubs) if (alerts(s, h).length() > 0) hubs.put(State.obj("resto_id", h.restoId, "name", h.name, "alerts", alerts(s, h)));
        return State.obj("vehicules", vehicles, "demandes_livreur", requests, "commandes_fermees", closed,
            "courses_bloquees", stuck, "hubs", hubs);
    }

    static Object deliveries(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Delivery d : r.s.deliveries.values()) if (!d.deleted) out.add(0, r.s.deliveryJson(d, null));
        return Backend.arr(out);
    }

    static Object cancel(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        r.s.cancel(d, r.str("reason"), "admin");
        return r.s.deliveryJson(d, null);
    }

    static Object complete(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        r.s.complete(d, "admin");
        return r.s.deliveryJson(d, null);
    }

    static Object unassign(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        r.s.unassign(d, "admin");
        return r.s.deliveryJson(d, null);
    }

    static Object remind(Req r) {
        State s = r.s;
        Delivery d = s.delivery(r.id(0));
        Account c = s.courierOf(d);
        if (c == null || !State.ACTIVE.contains(d.status)) throw new Refusal(409, "BAD_STATE", "Aucune course en cours à rappeler");
        d.remindedAt = s.now();
        s.event(d, "REMIND_COMPLETE", c.name);
        s.push(c.phone, "COURIER", "REMINDER", "Course à terminer", "Pensez à confirmer la livraison #" + d.id, d.id);
        return s.deliveryJson(d, null);
    }

    /** Credits the delivery's courier with half its price, once, for the given reason. */
    static Object compensate(Req r) {
        State s = r.s;
        Delivery d = s.delivery(r.id(0));
        String reason = r.need("reason");
        Account c = s.courierOf(d);
        if (c == null) throw new Refusal(409, "BAD_STATE", "Aucun livreur à compenser sur cette course");
        if (d.compensation != null) throw new Refusal(409, "BAD_STATE", "Course déjà compensée");
        double amount = State.roundTo(d.price / 2, 10);
        d.compensation = reason;
        s.credit(c, "COMPENSATION", amount, reason, d.id);
        s.event(d, "COMPENSATED", amount + " DA: " + reason);
        return State.obj("ok", true, "amount_da", amount, "courier_id", c.id, "credit_balance", c.creditBalance);
    }

    static Object foodOrders(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (FoodOrder o : r.s.orders.values()) out.add(0, FoodHandlers.orderJson(r.s, o));
        return State.obj("orders", Backend.arr(out));
    }

    static Object cancelFoodOrder(Req r) {
        FoodOrder o = r.s.orders.get(r.id(0));
        if (o == null) throw new Refusal(404, "Commande introuvable");
        String st = FoodHandlers.status(r.s, o);
        if (st.equals("DELIVERED") || st.equals("CANCELLED")) throw new Refusal(409, "BAD_STATE", "Commande déjà " + st.toLowerCase());
        o.rejectReason = r.str("reason", "Annulée par Delivro");
        FoodHandlers.cancelOrder(r.s, o, "admin", o.rejectReason);
        return FoodHandlers.orderJson(r.s, o);
    }

    static boolean fresh(State s, Hub h) { return s.now() - h.lastSeen < 5 * 60_000L; }

    static JSONArray alerts(State s, Hub h) {
        Resto x = s.restos.get(h.restoId);
        JSONArray a = new JSONArray();
        if (!fresh(s, h)) a.put("STALE");
        if (x == null) a.put("ORPHAN");
        else if (h.itemsCount == null || h.itemsCount != x.items.size()) a.put("MENU_DESYNC");
        return a;
    }

    static Object hubs(Req r) {
        State s = r.s;
        JSONArray out = new JSONArray();
        for (Hub h : s.hubs) {
            Resto x = s.restos.get(h.restoId);
            out.put(State.obj("resto_id", h.restoId, "name", h.name, "version", h.version, "alive", fresh(s, h) && h.adminState.equals("ACTIVE"),
                "status_fresh", fresh(s, h), "food_label", x == null ? null : x.foodLabel, "items_count", h.itemsCount,
                "admin_state", h.adminState, "alerts", alerts(s, h)));
        }
        return State.obj("hubs", out);
    }

    /** Re-syncs each hub's item count and name with its restaurant; hubs without one are suspended. */
    static Object analyzeRepair(Req r) {
        State s = r.s;
        JSONArray repairs = new JSONArray();
        for (Hub h : s.hubs) {
            Resto x = s.restos.get(h.restoId);
            if (x == null && !h.adminState.equals("SUSPENDED")) {
                h.adminState = "SUSPENDED";
                repairs.put(State.obj("resto_id", h.restoId, "fix", "suspended (no restaurant)"));
            } else if (x != null && (h.itemsCount == null || h.itemsCount != x.items.size())) {
                h.itemsCount = x.items.size();
                repairs.put(State.obj("resto_id", h.restoId, "fix", "items_count=" + h.itemsCount));
            }
            if (x != null && (h.name == null || h.name.isBlank())) {
                h.name = x.name;
                repairs.put(State.obj("resto_id", h.restoId, "fix", "name"));
            }
        }
        return State.obj("checked", s.hubs.size(), "repairs", repairs);
    }

    /** Keeps the most recently seen hub of each restaurant; counts the groups repaired. */
    static Object repairDuplicates(Req r) {
        Map<String, Hub> keep = new HashMap<>();
        Map<String, Integer> sizes = new HashMap<>();
        for (Hub h : r.s.hubs) {
            sizes.merge(h.restoId, 1, Integer::sum);
            Hub k = keep.get(h.restoId);
            if (k == null || h.lastSeen > k.lastSeen) keep.put(h.restoId, h);
        }
        int before = r.s.hubs.size();
        r.s.hubs.removeIf(h -> keep.get(h.restoId) != h);
        long groups = sizes.values().stream().filter(n -> n > 1).count();
        return State.obj("repaired", groups, "removed", before - r.s.hubs.size());
    }

    /** Nearest online, approved, free courier whose vehicle carries the parcel. */
    static Account suggested(State s, Delivery d) {
        Account best = null;
        double bestKm = Double.MAX_VALUE;
        for (Account c : s.accounts.values()) {
            if (!c.role.equals("COURIER") || !c.status.equals("APPROVED") || !s.online(c) || s.busy(c) || c.blockedUntil > s.now()) continue;
            if (State.vehicleRank(c.vehicleType) < State.vehicleRank(State.minVehicle(d.parcelType, d.longDistance()))) continue;
            Double km = c.lat == null ? null : State.roadKm(c.lat, c.lng, d.pickupLat, d.pickupLng);
            double k = km == null ? Double.MAX_VALUE / 2 : km;
            if (k < bestKm) { best = c; bestKm = k; }
        }
        return best;
    }

    static Object dispatchLive(Req r) {
        State s = r.s;
        JSONArray pending = new JSONArray(), online = new JSONArray();
        for (Delivery d : s.deliveries.values()) {
            if (!d.status.equals("PENDING") || d.deleted) continue;
            Account c = suggested(s, d);
            Double km = c == null || c.lat == null ? null : State.roadKm(c.lat, c.lng, d.pickupLat, d.pickupLng);
            pending.put(State.obj("id", d.id, "parcel_type", d.parcelType, "sender_name", d.senderName, "pickup_address", d.pickupAddress,
                "dropoff_address", d.dropoffAddress, "price", d.price, "wait_min", (s.now() - d.createdAt) / 60_000,
                "suggested_courier", c == null ? null : State.obj("courier_id", c.id, "name", c.name, "vehicle_type", c.vehicleType, "distance_km", km)));
        }
        for (Account c : s.accounts.values()) {
            if (c.role.equals("COURIER") && c.status.equals("APPROVED") && s.online(c)) {
                online.put(State.obj("courier_id", c.id, "name", c.name, "phone", c.phone, "vehicle_type", c.vehicleType,
                    "busy", s.busy(c), "lat", c.lat, "lng", c.lng));
            }
        }
        return State.obj("pending", pending, "online_couriers", online);
    }

    static Object give(State s, Delivery d, Account c) {
        s.assign(d, s.worker(c.phone), null, null);
        s.push(c.phone, "COURIER", "ASSIGNED", "Course attribuée", d.pickupAddress + " → " + d.dropoffAddress, d.id);
        return s.deliveryJson(d, null);
    }

    static Object dispatchAssign(Req r) {
        State s = r.s;
        Delivery d = s.delivery((long) r.num("delivery_id", 0));
        Account c = s.accountById((long) r.num("courier_id", 0));
        if (!s.online(c)) throw new Refusal(409, "COURIER_OFFLINE", c.name + " n'est pas en ligne");
        return give(s, d, c);
    }

    /** Counts the registered push devices of the audience (ALL, COURIERS or SENDERS) and queues one push each. */
    static Object pushCampaign(Req r) {
        State s = r.s;
        String audience = r.str("audience", "ALL").toUpperCase(), title = r.need("title"), body = r.need("body");
        String role = audience.startsWith("COURIER") || audience.startsWith("LIVREUR") ? "COURIER"
            : audience.startsWith("SENDER") || audience.startsWith("CLIENT") || audience.startsWith("EXPEDITEUR") ? "SENDER" : null;
        int n = 0;
        for (JSONObject dev : s.devices.values()) {
            Account a = s.account(dev.optString("phone", null));
            if ((role == null || role.equals(dev.optString("role"))) && (a == null || !a.pushPaused)) {
                n++;
                s.push(dev.optString("phone", null), dev.optString("role"), "CAMPAIGN", title, body, null);
            }
        }
        return State.obj("devices", n, "sent", n);
    }

    static Object publishTariffs(Req r) {
        State s = r.s;
        for (String k : r.body.keySet()) {
            if (s.tariffs.has(k) && !r.body.isNull(k)) State.merge(s.tariffs, State.obj(k, r.body.opt(k)));
        }
        return State.merge(State.obj("published_at", State.iso(s.now())), s.tariffs);
    }
}
