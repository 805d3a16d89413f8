/*
 * Stands in for the app's backend account endpoints: sign-up of couriers and senders, the
 * courier's status (verification, account, strikes), referral, earnings history and ranking
 * computed from the stand-in's deliveries, the daily cash register with expenses, the public
 * tariffs and saved addresses.
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.State.Account;
import backend.State.Delivery;
import backend.State.Register;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

final class CourierHandlers {
    private CourierHandlers() { }

    /** A courier may enter a referral code during the first 30 days (the app's late-referral offer). */
    static final long REFERRAL_WINDOW_MS = 30 * 86_400_000L;

    static void routes(Backend b) {
        b.on("POST", "/api/couriers/register", CourierHandlers::register);
        b.on("GET", "/api/courier/status", CourierHandlers::status);
        b.on("POST", "/api/courier/referral", CourierHandlers::referral);
        b.on("GET", "/api/courier/history", CourierHandlers::history);
        b.on("GET", "/api/courier/ranking", CourierHandlers::ranking);
        b.on("GET", "/api/courier/cash-register", CourierHandlers::registerGet);
        b.on("PUT", "/api/courier/cash-register", CourierHandlers::registerUpdate);
        b.on("POST", "/api/courier/expenses", CourierHandlers::addExpense);
        b.on("DELETE", "/api/courier/expenses/{id}", CourierHandlers::deleteExpense);
        b.on("GET", "/api/tariffs", r -> State.merge(new JSONObject(), r.s.tariffs));
        b.on("POST", "/api/addresses", CourierHandlers::saveAddress);
        b.on("GET", "/api/addresses", CourierHandlers::addresses);
    }

    /** Couriers sign up pending review; a sender asking to deliver becomes a courier request. */
    static Object register(Req r) {
        State s = r.s;
        String phone = r.phone(), name = r.str("name", r.str("full_name", "")), vehicle = r.str("vehicle_model");
        if ("—".equals(vehicle)) vehicle = null;
        String type = r.str("client_type", "COURIER").toUpperCase();
        Account a = s.account(phone);
        if (type.equals("SENDER")) {
            if (a != null && a.role.equals("COURIER")) {
                throw new Refusal(409, "ROLE_LIVREUR", "Ce numéro est inscrit comme livreur.").put("role", "COURIER");
            }
            if (a == null) a = s.newAccount(phone, name, "SENDER");
        } else if (a == null) {
            a = s.newAccount(phone, name, "COURIER");
            a.vehicleType = vehicle;
        } else if (a.role.equals("SENDER")) {
            a.courierRequest = "COURIER"; a.courierRequestAt = s.now(); a.pendingVehicleType = vehicle;
        } else if (a.status.equals("APPROVED") && vehicle != null) {
            a.pendingVehicleType = vehicle.equals(a.vehicleType) ? null : vehicle; a.pendingVehicleAt = s.now();
        } else if (!a.status.equals("APPROVED") && vehicle != null) {
            a.vehicleType = vehicle;
        }
        if (!name.isBlank()) a.name = name;
        if (r.num("terms_version") != null) a.termsVersion = r.num("terms_version").intValue();
        a.lang = r.str("language", a.lang); a.idNumber = r.str("id_number", a.idNumber);
        a.dateOfBirth = r.str("date_of_birth", a.dateOfBirth); a.idPhoto = r.str("id_photo_base64", a.idPhoto);
        a.address = r.str("address", a.address);
        return State.obj("id", a.id, "role", a.role, "status", a.status, "courier_request", a.courierRequest,
            "pending_vehicle_type", a.pendingVehicleType);
    }

    static Object status(Req r) {
        State s = r.s;
        Account a = s.account(r.phone());
        if (a == null) return State.obj("status", "NOT_FOUND", "verified", false, "role", "NONE", "balance_due", 0.0,
            "test_account", false, "push_paused", false);
        String status = a.role.equals("SENDER") && a.courierRequest != null ? "PENDING_REVIEW" : a.status;
        return State.obj("status", status, "verified", a.status.equals("APPROVED") && a.role.equals("COURIER"), "role", a.role,
            "name", a.name, "vehicle_type", a.vehicleType, "pending_vehicle_type", a.pendingVehicleType, "balance_due", a.balanceDue,
            "test_account", a.testAccount, "push_paused", a.pushPaused, "created_at", State.iso(a.createdAt),
            "created_at_ms", a.createdAt, "referral_code", a.referralCode,
            "welcome_credit_given", a.welcomeCreditGiven, "rating", s.rating(a), "referral_late_until_ms",
            a.role.equals("COURIER") && a.referredBy == null ? a.createdAt + REFERRAL_WINDOW_MS : null,
            "referred_by", a.referredBy == null ? null : s.account(a.referredBy).name,
            "account", State.obj("commission_due", a.balanceDue, "credit_balance", a.creditBalance,
                "deduction_order", "CREDIT_FIRST", "debt_limit", s.t("debt_limit"), "to_pay", Math.max(0, a.balanceDue),
                "pay_hint", a.balanceDue > 0 ? "Réglez la commission au bureau Delivro." : null),
            "strikes", s.strikesJson(a));
    }

    /** A late referral: the code (or phone) of another courier links them and credits the referral credit. */
    static Object referral(Req r) {
        State s = r.s;
        Account a = DeliveryHandlers.courier(r), by = null;
        String code = r.need("code");
        for (Account x : s.accounts.values()) if (code.equalsIgnoreCase(x.referralCode) || State.normPhone(code).equals(x.phone)) by = x;
        if (by == null || by == a) throw new Refusal(422, "Code de parrainage inconnu.");
        if (a.referredBy != null) throw new Refusal(409, "Parrainage déjà enregistré.");
        if (s.now() - a.createdAt > REFERRAL_WINDOW_MS) throw new Refusal(422, "Trop tard pour un parrainage (30 jours).");
        a.referredBy = by.phone;
        double credit = s.t("referral_credit");
        if (credit > 0) s.credit(a, "REFERRAL_CREDIT", credit, "Parrainage de " + by.name, null);
        a.referralCreditGiven = credit > 0;
        return State.obj("accepted", true, "referrer_name", by.name, "credited", credit > 0,
            "message", "Parrainé par " + by.name + (credit > 0 ? " : " + (long) credit + " DA crédités" : ""));
    }

    static List<Delivery> delivered(State s, Account c) {
        List<Delivery> out = new ArrayList<>();
        for (Delivery d : s.deliveries.values()) {
            if (d.courierId != null && d.courierId == c.id && d.status.equals("DELIVERED")) out.add(d);
        }
        out.sort(Comparator.comparingLong((Delivery d) -> d.deliveredAt).reversed());
        return out;
    }

    static JSONObject totals(List<Delivery> ds) {
        double earned = 0, commission = 0;
        for (Delivery d : ds) { earned += d.price + d.tip; commission += d.commission == null ? 0 : d.commission; }
        return State.obj("count", ds.size(), "earned", earned, "commission", commission, "net", earned - commission);
    }

    static Object history(Req r) {
        State s = r.s;
        Account c = DeliveryHandlers.courier(r);
        LocalDate today = LocalDate.parse(s.dayKey(s.now()));
        List<Delivery> all = delivered(s, c), day = new ArrayList<>(), week = new ArrayList<>(), month = new ArrayList<>();
        JSONArray jobs = new JSONArray();
        for (Delivery d : all) {
            LocalDate on = LocalDate.parse(s.dayKey(d.deliveredAt));
            if (on.equals(today)) day.add(d);
            if (!on.isBefore(today.minusDays(6))) week.add(d);
            if (on.getYear() == today.getYear() && on.getMonth() == today.getMonth()) month.add(d);
            double com = d.commission == null ? 0 : d.commission;
            jobs.put(State.obj("id", d.id, "status", d.status, "pickup_address", d.pickupAddress, "dropoff_address", d.dropoffAddress,
                "parcel_type", d.parcelType, "price", d.price, "commission", com, "net", d.price + d.tip - com, "tip_da", d.tip,
                "cod_amount", d.cod, "at", State.iso(d.deliveredAt), "delivered_at_ms", d.deliveredAt, "long_distance", d.longDistance()));
        }
        return State.obj("jobs", jobs, "today", totals(day), "week", totals(week), "month", totals(month));
    }

    /** This month's standing among couriers: 10 points a delivery, 5 when on time, -20 a give-back. */
    static Object ranking(Req r) {
        State s = r.s;
        Account me = DeliveryHandlers.courier(r);
        String month = s.dayKey(s.now()).substring(0, 7);
        int min = s.ti("rank_min_deliveries");
        List<long[]> rows = new ArrayList<>();
        long[] mine = null;
        for (Account c : s.accounts.values()) {
            if (!c.role.equals("COURIER")) continue;
            long delivered = 0, measured = 0, onTime = 0, cancels = 0;
            for (Delivery d : delivered(s, c)) {
                if (!s.dayKey(d.deliveredAt).startsWith(month)) continue;
                delivered++;
                if (d.eta != null) {
                    measured++;
                    if ((d.deliveredAt - d.assignedAt) / 60_000 <= d.eta) onTime++;
                }
            }
            for (long t : c.strikes) if (s.dayKey(t).startsWith(month)) cancels++;
            long[] row = {c.id, Math.max(0, delivered * 10 + onTime * 5 - cancels * 20), delivered, onTime, measured, cancels};
            if (delivered > 0) rows.add(row);
            if (c == me) mine = row;
        }
        rows.sort((a, b) -> Long.compare(b[1], a[1]));
        long[] m = mine;
        int rank = rows.indexOf(m) + 1;
        int place = 0;
        for (long[] row : rows) {
            if (row[2] >= min) place++;
            if (row == m) break;
        }
        boolean eligible = rank > 0 && m[2] >= min;
        JSONArray prizes = s.tariffs.optJSONArray("rank_prizes");
        double prize = eligible && prizes != null && place <= prizes.length() ? prizes.optDouble(place - 1) : 0.0;
        return State.obj("rank", rank > 0 ? rank : null, "score", m[1], "delivered", m[2], "on_time", m[3], "measured", m[4],
            "on_time_pct", m[4] > 0 ? Math.round(m[3] * 100.0 / m[4]) : null, "cancels", m[5], "eligible", eligible,
            "missing", Math.max(0, min - m[2]), "place", eligible ? place : null, "prize", prize);
    }

    static Register today(State s, Account c) {
        return c.registers.computeIfAbsent(s.dayKey(s.now()), k -> {
            Register g = new Register();
            g.dayKey = k;
            return g;
        });
    }

    static JSONObject registerJson(State s, Account c, Register g) {
        double fees = 0, tips = 0, cod = 0, commissions = 0, expenses = 0;
        int count = 0;
        for (Delivery d : delivered(s, c)) {
            if (!s.dayKey(d.deliveredAt).equals(g.dayKey)) continue;
            count++;
            fees += d.price;
            tips += d.tip;
            cod += d.cod;
            commissions += d.commission == null ? 0 : d.commission;
        }
        for (JSONObject e : g.expenses) expenses += e.optDouble("amount_da");
        int every = s.ti("streak_every");
        double streak = every > 0 ? (count / every) * s.t("streak_bonus_da") : 0;
        JSONArray wallet = new JSONArray();
        for (int i = c.wallet.size() - 1; i >= 0; i--) wallet.put(c.wallet.get(i));
        return State.obj("day_key", g.dayKey, "opening_float_da", g.openingFloat, "deliveries_count", count,
            "deliveries_fee_da", fees, "tips_da", tips, "cod_collected_da", cod, "commissions_da", commissions,
            "streak_bonus_da", streak, "expenses_total_da", expenses, "remitted_da", g.remitted,
            "cash_in_hand_da", g.openingFloat + fees + tips + cod - expenses - g.remitted,
            "net_profit_da", fees + tips + streak - commissions - expenses, "withdrawal_fee_liq", g.feeLiq,
            "withdrawal_fee_wal", g.feeWal, "closed_at", g.closedAt == null ? null : State.iso(g.closedAt), "note", g.note,
            "expenses", Backend.arr(g.expenses), "wallet_history", wallet);
    }

    static Object registerGet(Req r) {
        Account c = DeliveryHandlers.courier(r);
        return registerJson(r.s, c, today(r.s, c));
    }

    /** Absent fields stay; while the day is closed only close=false (reopen) is taken. */
    static Object registerUpdate(Req r) {
        State s = r.s;
        Account c = DeliveryHandlers.courier(r);
        Register g = today(s, c);
        Boolean close = r.bool("close");
        if (close == null) close = r.bool("closed");
        if (g.closedAt != null && !Boolean.FALSE.equals(close)) throw new Refusal(409, "BAD_STATE", "Journée clôturée : rouvrez-la d'abord.");
        if (Boolean.FALSE.equals(close)) g.closedAt = null;
        g.openingFloat = r.num("opening_float_da", g.openingFloat); g.remitted = r.num("remitted_da", g.remitted);
        g.feeLiq = r.num("withdrawal_fee_liq", g.feeLiq); g.feeWal = r.num("withdrawal_fee_wal", g.feeWal);
        if (r.body.has("note")) g.note = r.str("note");
        if (Boolean.TRUE.equals(close)) g.closedAt = s.now();
        return registerJson(s, c, g);
    }

    static Register openDay(Req r, Account c) {
        Register g = today(r.s, c);
        if (g.closedAt != null) throw new Refusal(409, "BAD_STATE", "Journée clôturée : rouvrez-la d'abord.");
        return g;
    }

    static Object addExpense(Req r) {
        Account c = DeliveryHandlers.courier(r);
        Register g = openDay(r, c);
        double amount = r.num("amount_da", 0);
        if (amount <= 0) throw new Refusal(422, "Montant invalide");
        g.expenses.add(State.obj("id", r.s.next(), "category", r.str("category", "AUTRE"), "amount_da", amount,
            "note", r.str("note", ""), "at", State.iso(r.s.now())));
        return registerJson(r.s, c, g);
    }

    static Object deleteExpense(Req r) {
        Account c = DeliveryHandlers.courier(r);
        Register g = openDay(r, c);
        long id = r.id(0);
        if (!g.expenses.removeIf(e -> e.optLong("id") == id)) throw new Refusal(404, "Dépense introuvable");
        return registerJson(r.s, c, g);
    }

    static Object saveAddress(Req r) {
        State s = r.s;
        String phone = r.phone();
        boolean def = Boolean.TRUE.equals(r.bool("is_default"));
        if (def) for (JSONObject a : s.addresses) if (phone.equals(a.optString("phone"))) State.merge(a, State.obj("is_default", false));
        Double lat = r.num("lat"), lng = r.num("lng");
        JSONObject a = State.obj("id", s.next(), "phone", phone, "label", r.str("label", "Adresse"), "address", r.need("address"),
            "lat", lat != null && lng != null ? lat : null, "lng", lat != null && lng != null ? lng : null, "is_default", def);
        s.addresses.add(a);
        return a;
    }

    static Object addresses(Req r) {
        String phone = r.phone();
        List<JSONObject> mine = new ArrayList<>();
        // Newest first: the app selects the first one after saving a new address.
        for (JSONObject a : r.s.addresses) if (phone.equals(a.optString("phone"))) mine.add(0, a);
        return State.obj("addresses", Backend.arr(mine));
    }
}
