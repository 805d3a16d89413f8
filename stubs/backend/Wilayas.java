/*
 * Stands in for the app's backend geography: a small table of wilaya areas (centre, radius) with a
 * few communes each, used to locate a point (wilaya + nearest commune) and to name wilayas.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

final class Wilayas {
    record Commune(String fr, String ar, String daira, double lat, double lng) { }
    record Wilaya(int code, String fr, String ar, double lat, double lng, double radiusKm, List<Commune> communes) { }

    static final List<Wilaya> ALL = new ArrayList<>();

    private static void add(int code, String fr, String ar, double lat, double lng, double radiusKm, Object... communes) {
        List<Commune> cs = new ArrayList<>();
        for (int i = 0; i < communes.length; i += 5) {
            cs.add(new Commune((String) communes[i], (String) communes[i + 1], (String) communes[i + 2],
                (Double) communes[i + 3], (Double) communes[i + 4]));
        }
        ALL.add(new Wilaya(code, fr, ar, lat, lng, radiusKm, cs));
    }

    static {
        add(5, "Batna", "باتنة", 35.5559, 6.1741, 70, "Batna", "باتنة", "Batna", 35.5559, 6.1741);
        add(6, "Béjaïa", "بجاية", 36.7509, 5.0567, 50, "Béjaïa", "بجاية", "Béjaïa", 36.7509, 5.0567);
        add(9, "Blida", "البليدة", 36.4700, 2.8300, 40,
            "Blida", "البليدة", "Blida", 36.4700, 2.8300, "Boufarik", "بوفاريك", "Boufarik", 36.5753, 2.9111);
        add(13, "Tlemcen", "تلمسان", 34.8783, -1.3150, 70, "Tlemcen", "تلمسان", "Tlemcen", 34.8783, -1.3150);
        add(15, "Tizi Ouzou", "تيزي وزو", 36.7169, 4.0497, 45, "Tizi Ouzou", "تيزي وزو", "Tizi Ouzou", 36.7169, 4.0497);
        add(16, "Alger", "الجزائر", 36.7538, 3.0588, 35,
            "Alger Centre", "الجزائر الوسطى", "Sidi M'Hamed", 36.7753, 3.0601,
            "Bab El Oued", "باب الواد", "Bab El Oued", 36.7906, 3.0503,
            "Hydra", "حيدرة", "Bir Mourad Raïs", 36.7431, 3.0244,
            "El Harrach", "الحراش", "El Harrach", 36.7167, 3.1333,
            "Bab Ezzouar", "باب الزوار", "Dar El Beïda", 36.7167, 3.1833,
            "Dar El Beïda", "الدار البيضاء", "Dar El Beïda", 36.7139, 3.2125,
            "Chéraga", "الشراقة", "Chéraga", 36.7667, 2.9667);
        add(19, "Sétif", "سطيف", 36.1900, 5.4100, 60,
            "Sétif", "سطيف", "Sétif", 36.1900, 5.4100, "El Eulma", "العلمة", "El Eulma", 36.1500, 5.6900);
        add(23, "Annaba", "عنابة", 36.9000, 7.7667, 45, "Annaba", "عنابة", "Annaba", 36.9000, 7.7667);
        add(25, "Constantine", "قسنطينة", 36.3650, 6.6147, 40,
            "Constantine", "قسنطينة", "Constantine", 36.3650, 6.6147, "El Khroub", "الخروب", "El Khroub", 36.2633, 6.6936);
        add(30, "Ouargla", "ورقلة", 31.9500, 5.3300, 150, "Ouargla", "ورقلة", "Ouargla", 31.9500, 5.3300);
        add(31, "Oran", "وهران", 35.6971, -0.6308, 50,
            "Oran", "وهران", "Oran", 35.6971, -0.6308, "Es Sénia", "السانية", "Es Sénia", 35.6480, -0.6230,
            "Bir El Djir", "بئر الجير", "Bir El Djir", 35.7200, -0.5500,
            "Aïn El Turck", "عين الترك", "Aïn El Turck", 35.7436, -0.7678);
        add(35, "Boumerdès", "بومرداس", 36.7664, 3.4772, 35, "Boumerdès", "بومرداس", "Boumerdès", 36.7664, 3.4772);
        add(42, "Tipaza", "تيبازة", 36.5897, 2.4475, 40, "Tipaza", "تيبازة", "Tipaza", 36.5897, 2.4475);
        add(47, "Ghardaïa", "غرداية", 32.4900, 3.6700, 150, "Ghardaïa", "غرداية", "Ghardaïa", 32.4900, 3.6700);
    }

    static Wilaya byCode(int code) {
        for (Wilaya w : ALL) if (w.code == code) return w;
        return null;
    }

    /** The wilaya whose area holds the point (nearest centre among those in reach), or null. */
    static Wilaya at(double lat, double lng) {
        Wilaya best = null;
        double bestKm = Double.MAX_VALUE;
        for (Wilaya w : ALL) {
            double km = State.km(lat, lng, w.lat, w.lng);
            if (km <= w.radiusKm && km < bestKm) { best = w; bestKm = km; }
        }
        return best;
    }

    static Commune commune(Wilaya w, double lat, double lng) {
        Commune best = null;
        for (Commune c : w.communes) {
            if (best == null || State.km(lat, lng, c.lat, c.lng) < State.km(lat, lng, best.lat, best.lng)) best = c;
        }
        return best;
    }

    static JSONObject json(Wilaya w) {
        return State.obj("code", w.code, "fr", w.fr, "ar", w.ar, "lat", w.lat, "lng", w.lng);
    }

    static JSONObject json(Commune c, boolean sure) {
        return State.obj("fr", c.fr, "ar", c.ar, "daira", c.daira, "lat", c.lat, "lng", c.lng, "sure", sure);
    }

    static String version() { return "w" + ALL.size() + "-" + Integer.toHexString(ALL.hashCode() & 0xffff); }
}
