/*
 * Stands in for the app's backend food endpoints: restaurants and menus held by the stand-in,
 * delivery quotes computed from the distance, coupons checked against the stand-in's coupons,
 * orders (each one also a job in the couriers' feed, the restaurant being its sender) stored and
 * listed per phone, cancel, re-order, favourites, ratings and promo banners.
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.State.Coupon;
import backend.State.Delivery;
import backend.State.FoodOrder;
import backend.State.Item;
import backend.State.Resto;
import backend.State.Sup;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

final class FoodHandlers {
    private FoodHandlers() { }

    static void routes(Backend b) {
        b.on("GET", "/api/food/restos", FoodHandlers::restos);
        b.on("GET", "/api/food/restos/{id}", FoodHandlers::menu);
        b.on("GET", "/api/food/quote", FoodHandlers::quote);
        b.on("POST", "/api/food/orders", FoodHandlers::placeOrder);
        b.on("GET", "/api/food/orders", FoodHandlers::myOrders);
        b.on("GET", "/api/food/orders/{id}", FoodHandlers::order);
        b.on("POST", "/api/food/orders/{id}/cancel", FoodHandlers::cancel);
        b.on("POST", "/api/food/orders/{id}/rating", FoodHandlers::rate);
        b.on("POST", "/api/food/resto/position", FoodHandlers::setPosition);
        b.on("GET", "/api/food/reorder-last", FoodHandlers::reorderLast);
        b.on("GET", "/api/restos/ratings-summary", FoodHandlers::ratings);
        b.on("POST", "/api/favorites/restos", FoodHandlers::toggleFavourite);
        b.on("GET", "/api/promos/banners", FoodHandlers::banners);
        b.on("POST", "/api/coupons/validate", FoodHandlers::validateCoupon);
    }

    static Resto resto(State s, String id) {
        Resto r = id == null ? null : s.restos.get(id);
        if (r == null) throw new Refusal(404, "Restaurant introuvable");
        return r;
    }

    /** Supplements / parfums in full, or (ids) as their id_produit only. */
    static JSONArray sups(List<Sup> xs, boolean ids) {
        JSONArray a = new JSONArray();
        for (Sup x : xs) a.put(ids ? (Object) x.id : State.obj("id_produit", x.id, "designation", x.designation, "prix", x.prix));
        return a;
    }

    static Object restos(Req r) {
        JSONArray out = new JSONArray();
        for (Resto x : r.s.restos.values()) {
            if (!x.open && r.str("all") == null) continue;
            out.put(State.obj("resto_id", x.id, "name", x.name, "open", x.open, "lat", x.lat, "lng", x.lng, "address", x.address,
                "food_label", x.foodLabel, "max_km", x.maxKm, "items_count", x.items.size(), "logo_url", x.logoUrl,
                "banner_url", x.bannerUrl));
        }
        return out;
    }

    static Object menu(Req r) {
        State s = r.s;
        Resto x = resto(s, r.param(0));
        JSONArray items = new JSONArray(), groups = new JSONArray();
        for (Item i : x.items) {
            items.put(State.obj("id_produit", i.id, "designation", i.designation, "prix", i.prix, "famille", i.famille,
                "disponible", i.disponible, "image_url", i.imageUrl, "description", i.description, "supplements", sups(i.supplements, false),
                "parts", i.parts, "parfums", sups(i.parfums, false), "prix_parts", i.prixParts));
        }
        for (Map.Entry<String, List<Sup>> g : x.supGroups.entrySet()) groups.put(State.obj("famille", g.getKey(), "items", sups(g.getValue(), false)));
        Map<Integer, Integer> counts = new HashMap<>();
        for (FoodOrder o : s.orders.values()) {
            if (!o.restoId.equals(x.id)) continue;
            for (int k = 0; k < o.items.length(); k++) {
                JSONObject l = o.items.optJSONObject(k);
                counts.merge(l.optInt("id_produit"), l.optInt("quantite"), Integer::sum);
            }
        }
        List<Integer> popular = new ArrayList<>(counts.keySet());
        popular.sort((a, b) -> counts.get(b) - counts.get(a));
        return State.obj("resto_id", x.id, "name", x.name, "open", x.open, "banner_url", x.bannerUrl, "logo_url", x.logoUrl,
            "popular", Backend.arr(popular.subList(0, Math.min(2, popular.size()))), "items", items, "supplements", groups,
            "vitrine", x.vitrine);
    }

    /** Fee from the road distance; beyond the restaurant's reach a RESTO_TOO_FAR refusal. */
    static JSONObject quoteFor(State s, Resto x, double lat, double lng) {
        double km = State.roadKm(x.lat, x.lng, lat, lng);
        if (km > x.maxKm) {
            throw new Refusal(422, "RESTO_TOO_FAR", "Ce restaurant ne livre pas aussi loin (" + km + " km, maximum " + x.maxKm + " km).")
                .put("distance_km", km).put("city_max_km", x.maxKm);
        }
        double fee = State.roundTo(s.t("food_base_fee") + s.t("food_fee_per_km") * km, 10);
        return State.obj("resto_id", x.id, "distance_km", km, "delivery_fee", fee, "max_km", x.maxKm, "eta_minutes", (int) (20 + km * 3));
    }

    static Object quote(Req r) {
        Double lat = r.num("lat"), lng = r.num("lng");
        if (lat == null || lng == null) throw new Refusal(422, "lat et lng requis");
        return quoteFor(r.s, resto(r.s, r.str("resto_id")), lat, lng);
    }

    /** {valid, code, discount_da, message} for a coupon on this phone and amounts. */
    static JSONObject check(State s, String raw, String phone, double subtotal, double fee, String scope) {
        String code = raw == null ? "" : raw.trim().toUpperCase();
        Coupon c = s.coupons.get(code);
        String why = null;
        if (c == null || !c.active) why = "Code inconnu ou expiré.";
        else if (scope != null && !scope.equalsIgnoreCase(c.scope)) why = "Ce code ne s'applique pas ici.";
        else if (subtotal < c.minSubtotal) why = "Minimum " + (long) c.minSubtotal + " DA de commande.";
        else if (c.firstOrderOnly && s.orders.values().stream().anyMatch(o -> o.phone.equals(phone) && o.cancelledBy == null)) {
            why = "Réservé à la première commande.";
        }
        if (why != null) return State.obj("valid", false, "code", code, "discount_da", 0.0, "message", why);
        double off = switch (c.kind) {
            case "PERCENT" -> Math.min(subtotal * c.value / 100, c.max > 0 ? c.max : Double.MAX_VALUE);
            case "FREE_DELIVERY" -> fee;
            default -> Math.min(c.value, subtotal);
        };
        off = Math.round(off);
        return State.obj("valid", true, "code", code, "discount_da", off, "message", "−" + (long) off + " DA avec " + code);
    }

    static Object validateCoupon(Req r) {
        return check(r.s, r.need("code"), r.phone(), r.num("subtotal", 0), r.num("delivery_fee", 0), r.str("scope", "FOOD"));
    }

    /** Prices one cart line from the menu: split dishes by "max" or "moyenne" of their parfums. */
    static JSONObject line(Resto x, JSONObject l) {
        Item item = null;
        for (Item i : x.items) if (i.id == l.optInt("id_produit", -1)) item = i;
        if (item == null) throw new Refusal(422, "ITEM_UNAVAILABLE", "Plat introuvable : " + l.optInt("id_produit"));
        if (!item.disponible) throw new Refusal(422, "ITEM_UNAVAILABLE", item.designation + " n'est plus disponible.");
        List<Sup> sups = pick(item, item.supplements, l.optJSONArray("supplements")), parfums = pick(item, item.parfums, l.optJSONArray("parfums"));
        if (parfums.size() > Math.max(item.parts, 0)) throw new Refusal(422, "Trop de parfums pour " + item.designation);
        double plat = item.prix;
        if (!parfums.isEmpty()) {
            double max = 0, sum = 0;
            for (Sup p : parfums) { max = Math.max(max, p.prix); sum += p.prix; }
            plat = item.prixParts.equals("moyenne") ? Math.round(sum / parfums.size()) : max;
        }
        double extra = 0;
        for (Sup p : sups) extra += p.prix;
        int qty = Math.max(1, l.optInt("quantite", 1));
        return State.obj("id_produit", item.id, "designation", item.designation, "quantite", qty, "prix", plat,
            "note", l.optString("note", ""), "supplements", sups(sups, true), "parfums", sups(parfums, true), "line_total", (plat + extra) * qty);
    }

    static List<Sup> pick(Item item, List<Sup> allowed, JSONArray ids) {
        List<Sup> out = new ArrayList<>();
        for (int k = 0; ids != null && k < ids.length(); k++) {
            Sup found = null;
            for (Sup x : allowed) if (x.id == ids.optInt(k)) found = x;
            if (found == null) throw new Refusal(422, "ITEM_UNAVAILABLE", "Option " + ids.optInt(k) + " absente de " + item.designation);
            out.add(found);
        }
        return out;
    }

    static Object placeOrder(Req r) {
        State s = r.s;
        String phone = r.phone("customer_phone"), ref = r.str("client_ref");
        for (FoodOrder o : s.orders.values()) if (ref != null && ref.equals(o.clientRef) && o.phone.equals(phone)) return orderJson(s, o);
        Resto x = resto(s, r.need("resto_id"));
        if (!x.open) throw new Refusal(409, "RESTO_CLOSED", x.name + " est fermé pour le moment.");
        double lat = r.num("lat", Double.NaN), lng = r.num("lng", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) throw new Refusal(422, "lat et lng requis");
        JSONArray lines = r.body.optJSONArray("items");
        if (lines == null || lines.length() == 0) throw new Refusal(422, "Panier vide");
        FoodOrder o = new FoodOrder();
        for (int k = 0; k < lines.length(); k++) {
            JSONObject l = line(x, lines.optJSONObject(k) == null ? new JSONObject() : lines.optJSONObject(k));
            o.items.put(l);
            o.subtotal += l.optDouble("line_total");
        }
        o.fee = quoteFor(s, x, lat, lng).optDouble("delivery_fee");
        if (r.str("coupon_code") != null) {
            JSONObject c = check(s, r.str("coupon_code"), phone, o.subtotal, o.fee, "FOOD");
            if (!c.optBoolean("valid")) throw new Refusal(422, "COUPON_INVALID", c.optString("message"));
            o.coupon = c.optString("code"); o.discount = c.optDouble("discount_da");
        }
        o.id = s.next(); o.restoId = x.id; o.customerName = r.str("customer_name", "Client"); o.phone = phone;
        o.address = r.str("address", "—"); o.lat = lat; o.lng = lng; o.tip = Math.max(0, r.num("tip_da", 0));
        o.total = o.subtotal + o.fee - o.discount + o.tip; o.clientRef = ref; o.createdAt = s.now();
        Delivery d = s.newDelivery(x.ownerPhone, x.name, o.customerName, phone, x.address, o.address, x.lat, x.lng, lat, lng,
            "FOOD_BOX", null);
        d.source = "food"; d.price = o.fee; d.tip = o.tip; d.cod = o.total; d.clientRef = ref; d.foodOrderId = o.id;
        o.deliveryId = d.id;
        s.orders.put(o.id, o);
        return orderJson(s, o);
    }

    /** Order status follows its delivery: PENDING, ACCEPTED, IN_TRANSIT, DELIVERED or CANCELLED. */
    static String status(State s, FoodOrder o) {
        if (o.cancelledBy != null) return "CANCELLED";
        Delivery d = o.deliveryId == null ? null : s.deliveries.get(o.deliveryId);
        if (d == null) return "PENDING";
        return switch (d.status) {
            case "ASSIGNED" -> "ACCEPTED";
            case "IN_TRANSIT", "DELIVERED", "CANCELLED" -> d.status;
            default -> "PENDING";
        };
    }

    static JSONObject orderJson(State s, FoodOrder o) {
        Delivery d = o.deliveryId == null ? null : s.deliveries.get(o.deliveryId);
        State.Account c = d == null ? null : s.courierOf(d);
        Resto x = s.restos.get(o.restoId);
        return State.obj("id", o.id, "resto_id", o.restoId, "resto_name", x == null ? null : x.name, "status", status(s, o),
            "subtotal", o.subtotal, "delivery_fee", o.fee, "discount_da", o.discount, "tip_da", o.tip, "total", o.total,
            "coupon_code", o.coupon, "reject_reason", o.rejectReason, "delivery_id", o.deliveryId,
            "delivery_status", d == null ? null : d.status, "courier_name", c == null ? null : c.name,
            "courier_phone", c == null ? null : c.phone, "customer_name", o.customerName, "customer_phone", o.phone,
            "address", o.address, "lat", o.lat, "lng", o.lng, "client_ref", o.clientRef, "created_at", State.iso(o.createdAt),
            "created_at_ms", o.createdAt, "stars", o.stars, "items", o.items);
    }

    static Object myOrders(Req r) {
        String phone = r.phone();
        List<JSONObject> out = new ArrayList<>();
        for (FoodOrder o : r.s.orders.values()) if (o.phone.equals(phone)) out.add(0, orderJson(r.s, o));
        return State.obj("orders", Backend.arr(out));
    }

    /** The order when the phone is its customer's; 404 otherwise. */
    static FoodOrder own(Req r) {
        FoodOrder o = r.s.orders.get(r.id(0));
        if (o == null || !o.phone.equals(r.phone())) throw new Refusal(404, "Commande introuvable");
        return o;
    }

    static Object order(Req r) { return orderJson(r.s, own(r)); }

    static Object cancel(Req r) {
        FoodOrder o = own(r);
        String st = status(r.s, o);
        if (!st.equals("PENDING") && !st.equals("ACCEPTED")) throw new Refusal(409, "BAD_STATE", "Commande " + st.toLowerCase() + " : trop tard pour annuler.");
        cancelOrder(r.s, o, "client", null);
        return orderJson(r.s, o);
    }

    static void cancelOrder(State s, FoodOrder o, String by, String reason) {
        o.cancelledBy = by;
        Delivery d = o.deliveryId == null ? null : s.deliveries.get(o.deliveryId);
        if (d != null && !d.status.equals("DELIVERED") && !d.status.equals("CANCELLED")) s.cancel(d, reason, by);
    }

    static Object rate(Req r) {
        FoodOrder o = own(r);
        int stars = (int) r.num("stars", r.num("rating", 0));
        if (stars < 1 || stars > 5) throw new Refusal(422, "La note va de 1 à 5.");
        if (!status(r.s, o).equals("DELIVERED")) throw new Refusal(409, "BAD_STATE", "Seule une commande livrée se note.");
        if (o.stars != null) throw new Refusal(409, "Commande déjà notée.");
        o.stars = stars;
        return summary(r.s, o.restoId);
    }

    static JSONObject summary(State s, String restoId) {
        int count = 0, sum = 0;
        for (FoodOrder o : s.orders.values()) if (o.restoId.equals(restoId) && o.stars != null) { count++; sum += o.stars; }
        return State.obj("avg", count == 0 ? 0.0 : State.round1((double) sum / count), "count", count);
    }

    static Object ratings(Req r) {
        JSONObject out = new JSONObject();
        for (Resto x : r.s.restos.values()) if (summary(r.s, x.id).optInt("count") > 0) State.merge(out, State.obj(x.id, summary(r.s, x.id)));
        return State.obj("ratings", out);
    }

    static Object setPosition(Req r) {
        String phone = r.phone();
        for (Resto x : r.s.restos.values()) {
            if (!phone.equals(State.normPhone(x.ownerPhone))) continue;
            Double lat = r.num("lat"), lng = r.num("lng");
            if (lat == null || lng == null) throw new Refusal(422, "lat et lng requis");
            x.lat = lat; x.lng = lng;
            return State.obj("name", x.name, "resto_id", x.id, "lat", lat, "lng", lng);
        }
        throw new Refusal(404, "Aucun restaurant lié à ce numéro.");
    }

    static Object reorderLast(Req r) {
        String phone = r.phone();
        FoodOrder last = null;
        for (FoodOrder o : r.s.orders.values()) if (o.phone.equals(phone) && o.cancelledBy == null) last = o;
        return last == null ? new JSONObject() : State.obj("order", orderJson(r.s, last));
    }

    static Object toggleFavourite(Req r) {
        String id = resto(r.s, r.need("resto_id")).id;
        Set<String> f = r.s.favourites.computeIfAbsent(r.phone(), k -> new LinkedHashSet<>());
        if (!f.remove(id)) f.add(id);
        return State.obj("resto_ids", Backend.arr(f));
    }

    static Object banners(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject b : r.s.banners) {
            Resto x = r.s.restos.get(b.optString("action_resto_id"));
            if (!b.has("action_resto_id") || (x != null && x.open)) out.add(b);
        }
        return State.obj("banners", Backend.arr(out));
    }
}
