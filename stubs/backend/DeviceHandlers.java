/*
 * Stands in for the app's backend device endpoints: push token registration, the courier
 * heartbeat (online / busy / position), device pairing with its verification case, and the
 * app-update offer with the APK download it points at.
 */
package backend;

import backend.Backend.Refusal;
import backend.Backend.Req;
import backend.Backend.Resp;
import backend.State.Account;
import java.util.List;
import java.util.Random;
import org.json.JSONObject;

final class DeviceHandlers {
    private DeviceHandlers() { }

    private static final Random RANDOM = new Random();
    /** Team WhatsApp number the verification proof goes to (the app's WhatsAppRegistration.NUMBER). */
    static final String WHATSAPP = "213555000000";

    static void routes(Backend b) {
        b.on("POST", "/api/push/register", DeviceHandlers::registerPush);
        b.on("POST", "/api/push/heartbeat", DeviceHandlers::heartbeat);
        b.on("POST", "/api/pairing/ensure", DeviceHandlers::ensure);
        b.on("GET", "/api/pairing/status", DeviceHandlers::pairingStatus);
        b.on("POST", "/api/pairing/verify", DeviceHandlers::verify);
        b.on("POST", "/api/pairing/unpair", DeviceHandlers::unpair);
        b.on("GET", "/api/app/update", DeviceHandlers::update);
        b.on("GET", "/app/{file}", DeviceHandlers::apk);
    }

    static Object registerPush(Req r) {
        State s = r.s;
        String token = r.need("token"), phone = r.str("phone") == null ? null : r.phone();
        s.devices.put(token, State.obj("token", token, "role", r.str("role", "SENDER").toUpperCase(), "phone", phone,
            "lang", r.str("lang"), "app_version", r.str("app_version"), "device", r.device, "at", State.iso(s.now())));
        Account a = s.account(phone);
        if (a != null) a.lang = r.str("lang", a.lang);
        long mine = s.devices.values().stream().filter(d -> phone != null && phone.equals(d.optString("phone", null))).count();
        return State.obj("ok", true, "devices", phone == null ? 1 : mine);
    }

    static Object heartbeat(Req r) {
        State s = r.s;
        Account a = s.account(r.phone());
        if (a == null) throw new Refusal(404, "NOT_FOUND", "Compte inconnu");
        a.lastSeen = s.now();
        if (r.bool("online") != null) a.online = r.bool("online");
        if (r.bool("busy") != null) a.busy = r.bool("busy");
        if (r.num("lat") != null && r.num("lng") != null) { a.lat = r.num("lat"); a.lng = r.num("lng"); }
        a.appVersion = r.str("app_version", a.appVersion);
        return State.obj("ok", true, "online", s.online(a), "busy", s.busy(a));
    }

    /** The calling device (its X-Delivro-Device header); calls without one count as one anonymous device. */
    static String device(Req r) { return r.device != null ? r.device : "anonymous"; }

    /** The answer for this device: PAIRED, VERIFY with its open case, or UNPAIRED. */
    static JSONObject view(State s, JSONObject p, String device) {
        if (p == null) return State.obj("state", "UNPAIRED");
        if (device.equals(p.optString("device"))) return State.obj("state", "PAIRED", "paired_label", p.optString("label"));
        JSONObject c = p.optJSONObject("case");
        if (c != null && device.equals(c.optString("device"))) {
            int left = (int) Math.max(0, (c.optLong("expires_at_ms") - s.now()) / 1000);
            JSONObject v = State.merge(State.obj(), c);
            v.remove("code");
            v.remove("device");
            v.remove("attempts");
            State.merge(v, State.obj("expires_in_s", left));
            return State.obj("state", "VERIFY", "verification", v);
        }
        return State.obj("state", "UNPAIRED");
    }

    /** First device pairs at once; another device gets a verification case (code proven over WhatsApp). */
    static Object ensure(Req r) {
        State s = r.s;
        String phone = r.phone(), device = device(r);
        String label = r.str("label", "Appareil " + device.substring(Math.max(0, device.length() - 4)));
        JSONObject p = s.pairings.get(phone);
        if (p == null) {
            p = State.obj("state", "PAIRED", "device", device, "label", label, "role", r.str("role", "SENDER"), "paired_at", State.iso(s.now()));
            s.pairings.put(phone, p);
        }
        JSONObject c = p.optJSONObject("case");
        boolean open = c != null && device.equals(c.optString("device")) && c.optLong("expires_at_ms") > s.now();
        if (!device.equals(p.optString("device")) && !open) {
            String code = String.format("%06d", RANDOM.nextInt(1_000_000)), id = "PR" + s.next();
            String text = "DELIVRO " + code;
            c = State.obj("pairing_id", id, "reason", "NEW_DEVICE", "check_code", String.format("%04d", RANDOM.nextInt(10_000)),
                "vias", Backend.arr(List.of("WHATSAPP")), "replaces", true, "expires_in_s", 600,
                "expires_at_ms", s.now() + 600_000L, "whatsapp", State.obj("number", WHATSAPP, "display", "0555 00 00 00",
                    "code", code, "code_expires_in_s", 600, "text", text, "url", "https://wa.me/" + WHATSAPP + "?text=DELIVRO%20" + code),
                "old_device_notified", true, "old_device_label", p.optString("label"), "compos_display", "Support Delivro",
                "locked", false, "code", code, "device", device, "label", label, "attempts", 0);
            State.merge(p, State.obj("case", c, "state", "VERIFY"));
            s.push(phone, p.optString("role"), "VERIFICATION", "Nouvel appareil", "Un autre appareil demande l'accès à votre compte.", null);
        }
        return view(s, p, device);
    }

    static Object pairingStatus(Req r) { return view(r.s, r.s.pairings.get(r.phone()), device(r)); }

    static Object verify(Req r) {
        State s = r.s;
        String id = r.need("pairing_id"), code = r.need("code");
        for (JSONObject p : s.pairings.values()) {
            JSONObject c = p.optJSONObject("case");
            if (c == null || !id.equals(c.optString("pairing_id"))) continue;
            if (c.optBoolean("locked")) throw new Refusal(423, "PAIRING_LOCKED", "Vérification bloquée : contactez le support.");
            if (c.optLong("expires_at_ms") < s.now()) throw new Refusal(410, "PAIRING_EXPIRED", "Code expiré : recommencez.");
            if (!code.equals(c.optString("code"))) {
                int attempts = c.optInt("attempts") + 1;
                State.merge(c, State.obj("attempts", attempts, "locked", attempts >= 3));
                if (attempts >= 3) throw new Refusal(423, "PAIRING_LOCKED", "Trop d'essais : vérification bloquée.");
                throw new Refusal(422, "BAD_CODE", "Code incorrect");
            }
            State.merge(p, State.obj("device", c.optString("device"), "label", c.optString("label"), "state", "PAIRED",
                "paired_at", State.iso(s.now())));
            p.remove("case");
            return State.obj("state", "PAIRED", "paired_label", p.optString("label"));
        }
        throw new Refusal(404, "Dossier de vérification introuvable");
    }

    static Object unpair(Req r) {
        String phone = r.phone(), device = device(r);
        JSONObject p = r.s.pairings.get(phone);
        if (p != null && !device.equals(p.optString("device"))) throw new Refusal(403, "NOT_YOURS", "Cet appareil n'est pas celui du compte.");
        r.s.pairings.remove(phone);
        return State.obj("state", "UNPAIRED");
    }

    static Object update(Req r) {
        State s = r.s;
        int installed = (int) r.num("version", 0);
        if (s.latestVersion <= installed) return State.obj("update", false, "latest_version", s.latestVersion);
        return State.obj("update", true, "latest_version", s.latestVersion, "version_name", s.latestVersionName,
            "download_url", r.backend.url() + "/app/delivro-" + s.latestVersion + ".apk", "notes", s.updateNotes,
            "mandatory", s.updateMandatory);
    }

    static Object apk(Req r) {
        if (r.s.apk == null || !r.param(0).equals("delivro-" + r.s.latestVersion + ".apk")) throw new Refusal(404, "Not Found");
        return new Resp(200, r.s.apk, "application/vnd.android.package-archive");
    }
}
