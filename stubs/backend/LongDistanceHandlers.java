/*
 * Stands in for the app's backend long-distance (inter-wilaya) endpoints: rules, wilaya table,
 * locating a point, quotes, the terms reminder ("rappel") and its acknowledgement, bookings with
 * pickup/delivery codes and tracking link, courier offers and acceptance, and announced trips.
 * Refusals carry the codes the app's LdError decodes (TERMS_REQUIRED, TERMS_OUTDATED, ROLE_LIVREUR...).
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.State.Account;
import backend.State.Delivery;
import backend.State.Offer;
import backend.State.Trip;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.json.JSONArray;
import org.json.JSONObject;

final class LongDistanceHandlers {
    private LongDistanceHandlers() { }

    private static final Random RANDOM = new Random();

    static void routes(Backend b) {
        b.on("GET", "/api/long-distance/rules", LongDistanceHandlers::rules);
        b.on("GET", "/api/long-distance/wilayas", LongDistanceHandlers::wilayas);
        b.on("GET", "/api/long-distance/locate", LongDistanceHandlers::locate);
        b.on("GET", "/api/long-distance/quote", LongDistanceHandlers::quote);
        b.on("GET", "/api/long-distance/rappel", LongDistanceHandlers::rappel);
        b.on("POST", "/api/long-distance/rappel/ack", LongDistanceHandlers::ack);
        b.on("POST", "/api/long-distance/bookings", LongDistanceHandlers::book);
        b.on("GET", "/api/long-distance/jobs", LongDistanceHandlers::myJobs);
        b.on("POST", "/api/long-distance/jobs/{id}/offer", LongDistanceHandlers::offer);
        b.on("POST", "/api/long-distance/jobs/{id}/accept", LongDistanceHandlers::accept);
        b.on("POST", "/api/long-distance/trips", LongDistanceHandlers::createTrip);
        b.on("GET", "/api/long-distance/trips", LongDistanceHandlers::trips);
        b.on("POST", "/api/long-distance/trips/{id}/cancel", LongDistanceHandlers::cancelTrip);
        b.on("GET", "/api/public/announced-trips", LongDistanceHandlers::publicTrips);
    }

    static Object rules(Req r) {
        State s = r.s;
        return State.obj("enabled", s.tariffs.optBoolean("long_distance_enabled", true), "offer_ttl_min", s.ti("ld_offer_ttl_min"),
            "terms_version", s.ti("ld_terms_version"), "min_vehicle", "CAR", "base_price", s.t("ld_base_price"),
            "price_per_km", s.t("ld_price_per_km"));
    }

    static Object wilayas(Req r) {
        JSONArray all = new JSONArray();
        for (Wilayas.Wilaya w : Wilayas.ALL) {
            JSONArray cs = new JSONArray();
            for (Wilayas.Commune c : w.communes()) cs.put(Wilayas.json(c, true));
            all.put(State.merge(Wilayas.json(w), State.obj("communes", cs)));
        }
        return State.obj("version", Wilayas.version(), "wilayas", all);
    }

    static Wilayas.Wilaya locateOr404(double lat, double lng) {
        Wilayas.Wilaya w = Wilayas.at(lat, lng);
        if (w == null) throw new Refusal(404, "OUT_OF_AREA", "Point hors des wilayas desservies");
        return w;
    }

    static Object locate(Req r) {
        double lat = r.num("lat", Double.NaN), lng = r.num("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Refusal(422, "lat et lng requis");
        Wilayas.Wilaya w = locateOr404(lat, lng);
        Wilayas.Commune c = Wilayas.commune(w, lat, lng);
        return State.obj("wilaya", Wilayas.json(w),
            "commune", c == null ? null : Wilayas.json(c, State.km(lat, lng, c.lat(), c.lng()) <= 8));
    }

    /** The wilaya of one side: given by code, else located from the side's point. */
    static Wilayas.Wilaya side(Req r, String codeKey, String latKey, String lngKey) {
        if (r.num(codeKey) != null) {
            Wilayas.Wilaya w = Wilayas.byCode(r.num(codeKey).intValue());
            if (w == null) throw new Refusal(422, "Wilaya inconnue : " + r.str(codeKey));
            return w;
        }
        if (r.num(latKey) == null || r.num(lngKey) == null) throw new Refusal(422, "Wilaya ou position requise : " + codeKey);
        return locateOr404(r.num(latKey), r.num(lngKey));
    }

    static double roadKm(Req r, String fLat, String fLng, String tLat, String tLng, Wilayas.Wilaya f, Wilayas.Wilaya t) {
        Double road = State.roadKm(r.num(fLat), r.num(fLng), r.num(tLat), r.num(tLng));
        return road != null ? road : State.round1(State.km(f.lat(), f.lng(), t.lat(), t.lng()) * 1.25);
    }

    /** Base plus per-km price times the size factor (LongDistance.sizeClass), to the 100 DA. */
    static double ldPrice(State s, double km, String parcelType, Double weightKg) {
        String p = parcelType == null ? "ENVELOPE" : parcelType;
        int byType = switch (p) { case "FRAGILE", "BIG" -> 1; case "HEAVY", "APPLIANCE" -> 2; case "BULK" -> 3; default -> 0; };
        int byWeight = weightKg == null || weightKg <= 5 ? 0 : weightKg <= 15 ? 1 : weightKg <= 30 ? 2 : 3;
        double factor = new double[] {1.0, 1.3, 1.8, 2.5}[Math.max(byType, byWeight)];
        return State.roundTo((s.t("ld_base_price") + s.t("ld_price_per_km") * km) * factor, 100);
    }

    static Object quote(Req r) {
        State s = r.s;
        Wilayas.Wilaya f = side(r, "from_wilaya", "from_lat", "from_lng"), t = side(r, "to_wilaya", "to_lat", "to_lng");
        double km = roadKm(r, "from_lat", "from_lng", "to_lat", "to_lng", f, t);
        boolean ld = f.code() != t.code();
        Double ref = ld ? ldPrice(s, km, r.str("parcel_type"), r.num("weight_kg")) : null;
        return State.obj("from_wilaya", Wilayas.json(f), "to_wilaya", Wilayas.json(t), "long_distance", ld, "road_km", km,
            "reference_price", ref, "min_price", ref == null ? null : State.roundTo(ref * s.t("offer_min_pct") / 100, 100),
            "max_price", ref == null ? null : State.roundTo(ref * s.t("offer_max_pct") / 100, 100));
    }

    static Object rappel(Req r) {
        State s = r.s;
        String role = r.str("role", "SENDER").toUpperCase(), lang = r.str("lang", "fr");
        Double price = r.num("price");
        int version = s.ti("ld_terms_version"), pct = (int) s.t("commission_pct");
        String p = price == null ? "—" : String.valueOf(Math.round(price));
        boolean courier = role.equals("COURIER");
        List<String> points = switch (lang) {
            case "ar" -> courier
                ? List.of("تنقل الطرد بالسعر المتفق عليه: " + p + " دج، عمولة Delivro " + pct + "٪.",
                    "اطلب رمز الاستلام من المرسل.", "لا تسلّم الطرد إلا مقابل رمز التسليم.")
                : List.of("السعر المتفق عليه: " + p + " دج.", "سلّم الطرد فقط مقابل رمز الاستلام.",
                    "يعطي المستلم رمز التسليم للموصّل.");
            case "en" -> courier
                ? List.of("You carry the parcel at the agreed price: " + p + " DA; Delivro commission " + pct + " %.",
                    "Ask the sender for the pickup code.", "Hand the parcel over only against the delivery code.")
                : List.of("Agreed price: " + p + " DA.", "Hand the parcel over only against the pickup code.",
                    "The recipient gives the delivery code to the courier.");
            default -> courier
                ? List.of("Vous transportez le colis au prix convenu : " + p + " DA ; commission Delivro " + pct + " %.",
                    "Demandez le code de retrait à l'expéditeur.", "Ne remettez le colis que contre le code de livraison.")
                : List.of("Prix convenu : " + p + " DA.", "Remettez le colis uniquement contre le code de retrait.",
                    "Le destinataire donne le code de livraison au livreur.");
        };
        String title = lang.equals("ar") ? "تذكير بشروط المسافات الطويلة" : lang.equals("en") ? "Long-distance terms reminder"
            : "Rappel des conditions longue distance";
        return State.obj("version", version, "role", role, "lang", lang, "title", title, "points", Backend.arr(points),
            "price", price, "commission_pct", courier ? (double) pct : null,
            "hash", Integer.toHexString((version + role + lang + p).hashCode()));
    }

    static Object ack(Req r) {
        State s = r.s;
        int version = (int) r.num("version", 0), current = s.ti("ld_terms_version");
        if (version < current) throw new Refusal(428, "TERMS_OUTDATED", "Ce rappel n'est plus à jour (version " + current + ").");
        s.termsAcks.put(r.phone() + "|" + r.str("role", "SENDER").toUpperCase(), version);
        return State.obj("version", version, "accepted_at", State.iso(s.now()));
    }

    /** Terms accepted in this request (terms_version) or earlier through /rappel/ack, at the current version. */
    static void terms(Req r, String phone, String role) {
        State s = r.s;
        int current = s.ti("ld_terms_version");
        String sent = r.str("terms_version");
        Integer v = sent == null ? s.termsAcks.get(phone + "|" + role) : sent.matches("\\d+") ? Integer.valueOf(sent) : Integer.valueOf(0);
        if (v == null) throw new Refusal(428, "TERMS_REQUIRED", "Acceptez d'abord le rappel des conditions longue distance.");
        if (v < current) throw new Refusal(428, "TERMS_OUTDATED", "Les conditions longue distance ont changé : relisez le rappel.");
        s.termsAcks.put(phone + "|" + role, v);
    }

    static String code() { return String.format("%04d", RANDOM.nextInt(10_000)); }

    static Object book(Req r) {
        State s = r.s;
        if (!s.tariffs.optBoolean("long_distance_enabled", true)) throw new Refusal(403, "LD_DISABLED", "Longue distance fermée.");
        String phone = r.phone("sender_phone", "phone");
        Account a = s.account(phone);
        if (a != null && a.role.equals("COURIER")) {
            throw new Refusal(403, "ROLE_LIVREUR", "Ce numéro est un compte livreur : réservez avec un compte expéditeur.");
        }
        terms(r, phone, "SENDER");
        Wilayas.Wilaya f = side(r, "from_wilaya", "pickup_lat", "pickup_lng"), t = side(r, "to_wilaya", "dropoff_lat", "dropoff_lng");
        if (f.code() == t.code()) throw new Refusal(422, "SAME_WILAYA", "Départ et arrivée dans la même wilaya : envoi en ville.");
        if (s.closedWilayas.contains(f.code()) || s.closedWilayas.contains(t.code())) {
            throw new Refusal(422, "WILAYA_CLOSED", "Delivro ne livre pas encore d'une wilaya à l'autre entre " + f.fr() + " et " + t.fr() + ".")
                .put("from_wilaya", Wilayas.json(f)).put("to_wilaya", Wilayas.json(t));
        }
        Delivery d = s.byRef(phone, r.str("client_ref"));
        if (d == null) {
            d = DeliveryHandlers.place(r, "long_distance");
            d.fromWilaya = f.code(); d.toWilaya = t.code();
            d.roadKm = roadKm(r, "pickup_lat", "pickup_lng", "dropoff_lat", "dropoff_lng", f, t);
            d.referencePrice = ldPrice(s, d.roadKm, d.parcelType, d.weightKg); d.price = r.num("price", d.referencePrice);
            d.pricingMode = "OFFERS"; d.pickupCode = r.str("pickup_pin", code());
            if (r.str("entry_pin") != null) State.merge(d.extras, State.obj("entry_pin", r.str("entry_pin")));
            d.deliveryCode = code();
            for (Account c : s.accounts.values()) {
                if (c.role.equals("COURIER") && c.status.equals("APPROVED") && State.vehicleRank(c.vehicleType) >= 2) {
                    s.push(c.phone, "COURIER", "NEW_JOB", "Longue distance", f.fr() + " → " + t.fr(), d.id);
                }
            }
        }
        return State.obj("id", d.id, "status", d.status, "price", d.price, "reference_price", d.referencePrice,
            "codes", State.obj("pickup", d.pickupCode, "delivery", d.deliveryCode), "info", s.ldInfo(d), "track_url", s.trackUrl(d));
    }

    static Object myJobs(Req r) {
        State s = r.s;
        Account c = DeliveryHandlers.courier(r);
        List<JSONObject> jobs = new ArrayList<>();
        for (Delivery d : s.deliveries.values()) {
            if (!d.longDistance()) continue;
            boolean mine = d.courierId != null && d.courierId == c.id && State.ACTIVE.contains(d.status);
            boolean offered = d.status.equals("PENDING")
                && s.offers.values().stream().anyMatch(o -> o.deliveryId == d.id && o.courierId == c.id && s.offerStatus(o).equals("PENDING"));
            if (mine || offered) jobs.add(s.deliveryJson(d, c.phone));
        }
        return State.obj("jobs", Backend.arr(jobs));
    }

    /** An approved courier with a car or bigger, terms accepted, on a long-distance job. */
    static Delivery ldJob(Req r, Account c) {
        Delivery d = r.s.delivery(r.id(0));
        if (!d.longDistance()) throw new Refusal(422, "NOT_LONG_DISTANCE", "Ce n'est pas une course longue distance.");
        if (c.vehicleType == null) c.vehicleType = r.str("vehicle_type");
        if (State.vehicleRank(c.vehicleType) < 2) throw new Refusal(422, "VEHICLE_TOO_SMALL", "Il faut au moins une voiture.");
        terms(r, c.phone, "COURIER");
        Long dep = r.time("departure_at"), arr = r.time("arrival_at");
        if (dep != null && arr != null && arr <= dep) throw new Refusal(422, "SCHEDULE_TOO_SOON", "L'arrivée doit suivre le départ.");
        return d;
    }

    static Object offer(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        Delivery d = ldJob(r, c);
        Offer o = s.newOffer(d, c, r.num("amount", d.price), r.num("lat"), r.num("lng"), s.ti("ld_offer_ttl_min") * 60_000L);
        o.departureAt = r.time("departure_at"); o.arrivalAt = r.time("arrival_at");
        return s.offerJson(o);
    }

    static Object accept(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        Delivery d = ldJob(r, c);
        if (r.time("departure_at") != null) d.departureAt = r.time("departure_at");
        if (r.time("arrival_at") != null) d.arrivalAt = r.time("arrival_at");
        s.assign(d, c, r.num("lat"), r.num("lng"));
        return s.deliveryJson(d, c.phone);
    }

    static Object createTrip(Req r) {
        State s = r.s;
        Account c = s.worker(r.phone());
        String vehicle = r.str("vehicle_type", c.vehicleType);
        if (State.vehicleRank(vehicle) < 2) throw new Refusal(422, "VEHICLE_TOO_SMALL", "Il faut au moins une voiture.");
        Wilayas.Wilaya f = side(r, "from_wilaya", "from_lat", "from_lng"), t = side(r, "to_wilaya", "to_lat", "to_lng");
        if (f.code() == t.code()) throw new Refusal(422, "SAME_WILAYA", "Départ et arrivée dans la même wilaya.");
        Long dep = r.time("departure_at") != null ? r.time("departure_at") : r.time("departure");
        if (dep == null || dep < s.now()) throw new Refusal(422, "SCHEDULE_TOO_SOON", "Le départ doit être dans le futur.");
        if (dep > s.now() + 30 * 86_400_000L) throw new Refusal(422, "SCHEDULE_TOO_FAR", "Départ dans 30 jours au plus.");
        Trip trip = new Trip();
        trip.id = s.next(); trip.courierId = c.id; trip.fromWilaya = f.code(); trip.toWilaya = t.code(); trip.departureAt = dep;
        trip.capacity = Math.max(1, (int) r.num("capacity", 1)); trip.vehicleType = vehicle; trip.note = r.str("note");
        trip.createdAt = s.now();
        s.trips.put(trip.id, trip);
        return s.tripJson(trip);
    }

    static Object trips(Req r) {
        Account c = DeliveryHandlers.courier(r);
        List<JSONObject> out = new ArrayList<>();
        for (Trip t : r.s.trips.values()) if (t.courierId == c.id) out.add(r.s.tripJson(t));
        return State.obj("trips", Backend.arr(out));
    }

    static Object cancelTrip(Req r) {
        Trip t = r.s.trips.get(r.id(0));
        if (t == null) throw new Refusal(404, "Trajet introuvable");
        if (t.courierId != DeliveryHandlers.courier(r).id) throw new Refusal(403, "NOT_YOURS", "Ce trajet n'est pas le vôtre.");
        t.status = "CANCELLED";
        return r.s.tripJson(t);
    }

    static Object publicTrips(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (Trip t : r.s.trips.values()) {
            JSONObject j = r.s.tripJson(t);
            if (t.status.equals("OPEN") && t.departureAt > r.s.now() && j.optInt("remaining") > 0) out.add(j);
        }
        return State.obj("trips", Backend.arr(out));
    }
}
