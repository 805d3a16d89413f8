/*
 * Stands in for the app's backend parcel endpoints: senders place, follow, cancel and rate
 * deliveries, chat on them and take couriers' counter-offers; couriers read the job feed, accept or
 * counter a job, pick it up, complete it or give it back.
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.State.Account;
import backend.State.Delivery;
import backend.State.Offer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class DeliveryHandlers {
    private DeliveryHandlers() { }

    static void routes(Backend b) {
        b.on("POST", "/api/deliveries", DeliveryHandlers::create);
        b.on("GET", "/api/deliveries/{id}", DeliveryHandlers::status);
        b.on("GET", "/api/deliveries/{id}/track-link", DeliveryHandlers::trackLink);
        b.on("POST", "/api/deliveries/{id}/cancel", DeliveryHandlers::cancel);
        b.on("POST", "/api/deliveries/{id}/rating", DeliveryHandlers::rate);
        b.on("POST", "/api/deliveries/{id}/chat", DeliveryHandlers::chatSend);
        b.on("GET", "/api/deliveries/{id}/chat", DeliveryHandlers::chatList);
        b.on("GET", "/api/deliveries/{id}/offers", DeliveryHandlers::offers);
        b.on("POST", "/api/deliveries/{id}/offers/{offer}/accept", DeliveryHandlers::acceptOffer);
        b.on("GET", "/api/courier/jobs", DeliveryHandlers::feed);
        b.on("GET", "/api/courier/jobs/active", DeliveryHandlers::active);
        b.on("POST", "/api/courier/jobs/{id}/accept", DeliveryHandlers::accept);
        b.on("POST", "/api/courier/jobs/{id}/offer", DeliveryHandlers::offer);
        b.on("POST", "/api/courier/jobs/{id}/pickup", DeliveryHandlers::pickup);
        b.on("POST", "/api/courier/jobs/{id}/complete", DeliveryHandlers::complete);
        b.on("POST", "/api/courier/jobs/{id}/release", DeliveryHandlers::release);
        b.on("GET", "/track/{token}", DeliveryHandlers::trackPage);
    }

    /** Fields shared by city and long-distance placement; the sender account is made on first use. */
    static Delivery place(Req r, String source) {
        State s = r.s;
        String phone = r.phone("sender_phone", "phone");
        String name = r.str("sender_name", r.str("name", "Expéditeur"));
        if (s.account(phone) == null) s.newAccount(phone, name, "SENDER");
        Delivery d = s.newDelivery(phone, name, r.str("recipient_name", ""), r.str("recipient_phone", ""),
            r.str("pickup_address", "—"), r.str("dropoff_address", "—"), r.num("pickup_lat"), r.num("pickup_lng"),
            r.num("dropoff_lat"), r.num("dropoff_lng"), r.str("parcel_type", "ENVELOPE"), r.num("weight_kg"));
        d.source = source; d.clientRef = r.str("client_ref"); d.notes = r.str("notes"); d.cod = r.num("cod_amount", 0);
        JSONObject extras = r.body.optJSONObject("extras");
        if (extras != null) d.extras = extras;
        return d;
    }

    static Object create(Req r) {
        State s = r.s;
        String phone = r.phone("sender_phone", "phone");
        Delivery old = s.byRef(phone, r.str("client_ref"));
        if (old != null) return s.deliveryJson(old, phone);
        Double pLat = r.num("pickup_lat"), pLng = r.num("pickup_lng"), dLat = r.num("dropoff_lat"), dLng = r.num("dropoff_lng");
        if (pLat != null && pLng != null && dLat != null && dLng != null) {
            Wilayas.Wilaya from = Wilayas.at(pLat, pLng), to = Wilayas.at(dLat, dLng);
            if (from != null && to != null && from.code() != to.code()) {
                throw new Refusal(422, "LD_SUGGESTED", "Cet envoi va dans une autre wilaya : utilisez la longue distance.")
                    .put("from_wilaya", Wilayas.json(from)).put("to_wilaya", Wilayas.json(to));
            }
            double road = State.roadKm(pLat, pLng, dLat, dLng);
            if (road > s.t("city_max_km")) {
                throw new Refusal(422, "TOO_FAR", "Delivro ne livre pas encore à cette distance (" + road + " km, maximum "
                    + s.t("city_max_km") + " km).").put("distance_km", road).put("city_max_km", s.t("city_max_km"));
            }
        }
        Long when = r.time("scheduled_at");
        if (when != null && when < s.now() + 30 * 60_000L) throw new Refusal(422, "SCHEDULE_TOO_SOON", "Heure trop proche (30 min au moins).");
        if (when != null && when > s.now() + 7 * 86_400_000L) throw new Refusal(422, "SCHEDULE_TOO_FAR", "Heure trop lointaine (7 jours au plus).");
        Delivery d = place(r, "app");
        d.scheduledAt = when; d.pricingMode = r.str("pricing_mode", s.tariffs.optString("pricing_mode", "FIXED"));
        Double price = r.num("price");
        if (price != null && price > 0) d.price = price;
        for (Account c : s.accounts.values()) {
            if (c.role.equals("COURIER") && c.status.equals("APPROVED") && s.online(c) && !c.pushPaused) {
                s.push(c.phone, "COURIER", "NEW_JOB", "Nouvelle course", d.pickupAddress + " → " + d.dropoffAddress, d.id);
            }
        }
        return s.deliveryJson(d, phone);
    }

    /** The delivery, visible with a phone only to its sender, recipient or courier. */
    static Delivery visible(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        String p = r.str("phone");
        if (p == null) return d;
        p = State.normPhone(p);
        Account c = r.s.courierOf(d);
        if (p.equals(d.senderPhone) || p.equals(State.normPhone(d.recipientPhone)) || (c != null && p.equals(c.phone))) return d;
        throw new Refusal(404, "Delivery not found");
    }

    static Object status(Req r) { return r.s.deliveryJson(visible(r), r.str("phone")); }

    static Object trackLink(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        if (!r.phone().equals(d.senderPhone)) throw new Refusal(403, "NOT_YOURS", "Ce numéro n'a pas envoyé ce colis.");
        if (d.status.equals("CANCELLED")) throw new Refusal(409, "BAD_STATE", "Envoi annulé : pas de suivi.");
        return State.obj("track_url", r.s.trackUrl(d));
    }

    static Delivery ofSender(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        if (!r.phone().equals(d.senderPhone)) throw new Refusal(403, "NOT_YOURS", "Ce numéro n'a pas envoyé ce colis.");
        return d;
    }

    static Object cancel(Req r) {
        State s = r.s;
        Delivery d = ofSender(r);
        if (d.status.equals("IN_TRANSIT")) throw new Refusal(409, "BAD_STATE", "Colis déjà récupéré : annulation impossible.");
        boolean late = d.status.equals("ASSIGNED") && s.now() - d.assignedAt > s.ti("cancel_free_min") * 60_000L;
        s.cancel(d, r.str("reason"), "sender");
        return State.merge(s.deliveryJson(d, d.senderPhone), State.obj("cancel_fee", late ? s.t("cancel_late_fee") : 0.0));
    }

    static Object rate(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        double stars = r.num("rating", 0);
        if (stars < 1 || stars > 5) throw new Refusal(422, "La note va de 1 à 5.");
        if (!d.status.equals("DELIVERED")) throw new Refusal(409, "BAD_STATE", "Seule une course livrée se note.");
        if (d.rating != null) throw new Refusal(409, "Course déjà notée.");
        Account c = r.s.courierOf(d);
        d.rating = stars;
        c.ratingSum += stars;
        c.ratingCount++;
        return State.obj("courier_rating", r.s.rating(c), "rating_count", c.ratingCount);
    }

    static Object chatSend(Req r) {
        State s = r.s;
        Delivery d = s.delivery(r.id(0));
        if (d.deleted) throw new Refusal(410, "Delivery deleted");
        String role = r.need("role").toUpperCase(), text = r.need("text");
        if (!role.equals("SENDER") && !role.equals("COURIER")) throw new Refusal(422, "role must be SENDER or COURIER");
        Account c = s.courierOf(d);
        if (role.equals("COURIER") && c == null) throw new Refusal(409, "BAD_STATE", "Aucun livreur sur cette course.");
        String name = role.equals("SENDER") ? d.senderName : c.name;
        JSONObject line = State.obj("id", s.next(), "delivery_id", d.id, "role", role, "name", name, "text", text, "at", State.iso(s.now()));
        s.chat.add(line);
        if (role.equals("SENDER") && c != null) s.push(c.phone, "COURIER", "MESSAGE", d.senderName, text, d.id);
        if (role.equals("COURIER")) s.push(d.senderPhone, "SENDER", "MESSAGE", name, text, d.id);
        return line;
    }

    static Object chatList(Req r) {
        Delivery d = r.s.delivery(r.id(0));
        long after = (long) r.num("after", 0);
        JSONArray out = new JSONArray();
        for (JSONObject l : r.s.chat) if (l.optLong("delivery_id") == d.id && l.optLong("id") > after) out.put(l);
        return State.obj("messages", out);
    }

    static Object offers(Req r) {
        State s = r.s;
        Delivery d = s.delivery(r.id(0));
        List<JSONObject> list = new ArrayList<>();
        for (Offer o : s.offers.values()) if (o.deliveryId == d.id) list.add(s.offerJson(o));
        JSONArray steps = s.tariffs.optJSONArray("offer_steps");
        return State.obj("status", d.status, "pricing_mode", d.pricingMode, "price", d.price, "reference_price", d.referencePrice,
            "min_price", State.roundTo(d.referencePrice * s.t("offer_min_pct") / 100, 10),
            "max_price", State.roundTo(d.referencePrice * s.t("offer_max_pct") / 100, 10),
            "price_step", steps != null && steps.length() > 0 ? steps.optInt(0) : 50,
            "raise_after_min", s.ti("offer_raise_after_min"), "created_at_ms", d.createdAt, "offers", Backend.arr(list));
    }

    static Offer offerOf(Req r, Delivery d) {
        Offer o = r.s.offers.get(r.id(1));
        if (o == null || o.deliveryId != d.id) throw new Refusal(404, "Offre introuvable");
        return o;
    }

    static Object acceptOffer(Req r) {
        State s = r.s;
        Delivery d = ofSender(r);
        Offer o = offerOf(r, d);
        if (!s.offerStatus(o).equals("PENDING")) throw new Refusal(409, "BAD_STATE", "Offre " + o.status.toLowerCase());
        Account c = s.worker(s.accountById(o.courierId).phone);
        d.price = o.amount;
        if (o.departureAt != null) d.departureAt = o.departureAt;
        if (o.arrivalAt != null) d.arrivalAt = o.arrivalAt;
        s.assign(d, c, null, null);
        s.push(c.phone, "COURIER", "ACCEPTED", "Offre acceptée", "Course #" + d.id + " à " + (long) o.amount + " DA", d.id);
        return s.deliveryJson(d, d.senderPhone);
    }

    static Object feed(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        if (r.num("lat") != null && r.num("lng") != null) { c.lat = r.num("lat"); c.lng = r.num("lng"); }
        List<Delivery> open = new ArrayList<>();
        for (Delivery d : s.deliveries.values()) {
            boolean due = d.scheduledAt == null || d.scheduledAt - s.now() < 60 * 60_000L;
            boolean ldOk = !d.longDistance() || s.tariffs.optBoolean("long_distance_enabled", true);
            if (d.status.equals("PENDING") && !d.deleted && due && ldOk && !d.senderPhone.equals(c.phone)) open.add(d);
        }
        open.sort(Comparator.comparingLong(d -> d.createdAt));
        List<JSONObject> jobs = new ArrayList<>();
        for (Delivery d : open) jobs.add(s.deliveryJson(d, c.phone));
        return State.obj("jobs", Backend.arr(jobs));
    }

    static Object active(Req r) {
        Account c = courier(r);
        List<JSONObject> jobs = new ArrayList<>();
        for (Delivery d : r.s.deliveries.values()) {
            if (d.courierId != null && d.courierId == c.id && State.ACTIVE.contains(d.status)) jobs.add(r.s.deliveryJson(d, c.phone));
        }
        return State.obj("jobs", Backend.arr(jobs));
    }

    static Account courier(Req r) {
        Account c = r.s.account(r.phone());
        if (c == null || !c.role.equals("COURIER")) throw new Refusal(404, "NOT_FOUND", "Livreur inconnu");
        return c;
    }

    static Object accept(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        Delivery d = s.delivery(r.id(0));
        if (d.longDistance()) throw new Refusal(422, "LONG_DISTANCE", "Course longue distance : passez par l'acceptation longue distance.");
        if (c.vehicleType == null) c.vehicleType = r.str("vehicle_type");
        s.assign(d, c, r.num("lat"), r.num("lng"));
        return s.deliveryJson(d, c.phone);
    }

    static Object offer(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        Delivery d = s.delivery(r.id(0));
        double amount = r.num("amount", r.num("price", 0));
        return s.offerJson(s.newOffer(d, c, amount, r.num("lat"), r.num("lng"), s.ti("offer_ttl_s") * 1000L));
    }

    /** The courier's own job, with the optional code checked against the given one. */
    static Delivery mine(Req r, Account c, String code) {
        Delivery d = r.s.delivery(r.id(0));
        if (d.courierId == null || d.courierId != c.id) throw new Refusal(403, "NOT_YOURS", "Cette course n'est pas la vôtre.");
        if (r.str("code") != null && code != null && !code.equals(r.str("code"))) throw new Refusal(422, "BAD_CODE", "Code incorrect");
        return d;
    }

    static Object pickup(Req r) {
        Account c = courier(r);
        Delivery d = r.s.delivery(r.id(0));
        r.s.pickup(mine(r, c, d.pickupCode));
        return r.s.deliveryJson(d, c.phone);
    }

    static Object complete(Req r) {
        Account c = courier(r);
        Delivery d = mine(r, c, r.s.delivery(r.id(0)).deliveryCode);
        if (!d.status.equals("DELIVERED")) r.s.complete(d, "courier");
        return r.s.deliveryJson(d, c.phone);
    }

    static Object release(Req r) {
        State s = r.s;
        Account c = courier(r);
        Delivery d = mine(r, c, null);
        s.unassign(d, "courier" + (r.str("reason") == null ? "" : ": " + r.str("reason")));
        c.strikes.add(s.now());
        if (s.recentStrikes(c) >= s.ti("cancel_limit")) c.blockedUntil = s.now() + s.ti("block_hours") * 3_600_000L;
        return State.obj("strikes", s.strikesJson(c), "job", s.deliveryJson(d, c.phone));
    }

    static Object trackPage(Req r) {
        for (Delivery d : r.s.deliveries.values()) {
            if (d.trackToken.equals(r.param(0))) {
                Account c = r.s.courierOf(d);
                return State.obj("id", d.id, "status", d.status, "pickup_address", d.pickupAddress,
                    "dropoff_address", d.dropoffAddress, "courier_name", c == null ? null : c.name,
                    "courier_lat", c == null ? null : c.lat, "courier_lng", c == null ? null : c.lng, "eta_minutes", d.eta);
            }
        }
        throw new Refusal(404, "Delivery not found");
    }
}
