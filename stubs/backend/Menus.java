/*
 * Stands in for the app's backend catalogue: the restaurants (with menus, supplements and split
 * "parfums" dishes), coupons, restaurant hubs and promo banners the stand-in server starts with.
 */
package backend;

import backend.State.Item;
import backend.State.Resto;
import backend.State.Sup;
import java.util.List;

final class Menus {
    private Menus() { }

    static void seed(State s) {
        Resto casbah = resto(s, "casbah-pizza", "Pizzeria La Casbah", "0661000001", "Rue Larbi Ben M'hidi, Alger Centre",
            36.7755, 3.0587, "Pizzas", 10);
        List<Sup> garnitures = List.of(new Sup(101, "Olives", 50), new Sup(102, "Fromage en plus", 100));
        casbah.supGroups.put("Garnitures", garnitures);
        item(casbah, 1, "Pizza Margherita", 700, "Pizzas", "Tomate, mozzarella, basilic", garnitures);
        item(casbah, 2, "Pizza Reine", 900, "Pizzas", "Jambon de dinde, champignons", garnitures);
        Item split = item(casbah, 3, "Pizza géante 4 parts", 1200, "Pizzas", "Choisissez un parfum par part", List.of());
        split.parts = 4;
        split.prixParts = "moyenne";
        split.parfums = List.of(new Sup(201, "Margherita", 1200), new Sup(202, "Thon", 1400), new Sup(203, "Quatre fromages", 1600));
        item(casbah, 4, "Tiramisu", 350, "Desserts", "", List.of());
        item(casbah, 5, "Hamoud Boualem 33cl", 100, "Boissons", "", List.of());
        casbah.vitrine = State.obj("mode_affichage", "pages", "theme", "resto", "fond", "uni",
            "accroche", "Pizzas au feu de bois", "horaires", "11h – 23h",
            "couleurs", State.obj("fond", "#FFF8F0", "carte", "#FFFFFF", "encre", "#2B1B17", "douce", "#7A6A64",
                "bord", "#E8DCD4", "accent", "#B3261E", "accent_encre", "#FFFFFF"));

        Resto grill = resto(s, "grill-hydra", "Grill Hydra", "0661000002", "Chemin Poirson, Hydra", 36.7431, 3.0244, "Grillades", 8);
        List<Sup> sides = List.of(new Sup(111, "Frites", 150), new Sup(112, "Sauce algérienne", 50));
        grill.supGroups.put("Accompagnements", sides);
        item(grill, 11, "Brochettes de poulet", 800, "Grillades", "Six brochettes, salade", sides);
        item(grill, 12, "Burger maison", 650, "Burgers", "Steak haché, cheddar", sides);
        Item chawarma = item(grill, 13, "Chawarma", 450, "Sandwichs", "Deux moitiés au choix", sides);
        chawarma.parts = 2;
        chawarma.parfums = List.of(new Sup(211, "Poulet", 450), new Sup(212, "Viande", 600));
        item(grill, 14, "Jus d'orange pressé", 200, "Boissons", "", List.of()).disponible = false;
        grill.vitrine = State.obj("mode_affichage", "tuiles", "theme", "grill", "fond", "uni", "accroche", "Au charbon",
            "horaires", "12h – 00h");

        Resto tacos = resto(s, "tacos-oran", "Tacos d'Oran", "0661000003", "Boulevard de la Soummam, Oran",
            35.6971, -0.6308, "Tacos", 12);
        item(tacos, 21, "Tacos poulet", 550, "Tacos", "Frites et sauce fromagère", List.of());
        item(tacos, 22, "Tacos mixte", 700, "Tacos", "Poulet et viande hachée", List.of());
        item(tacos, 23, "Karantika", 100, "Spécialités", "La part", List.of());

        coupon(s, "BIENVENUE", "PERCENT", 10, 300, 0, true);
        coupon(s, "LIVRAISON0", "FREE_DELIVERY", 0, 0, 1000, false);
        coupon(s, "DELIVRO100", "FIXED", 100, 0, 800, false);

        for (Resto r : s.restos.values()) s.addHub(r.id, r.name, "2.3.1");
        s.banners.add(State.obj("id", s.next(), "title", "−10 % sur votre 1re commande", "subtitle", "Code BIENVENUE",
            "badge", "PROMO", "bg_color", "#21005D"));
        s.banners.add(State.obj("id", s.next(), "title", casbah.name, "subtitle", "Pizzas au feu de bois", "badge", "NOUVEAU",
            "bg_color", "#7A1F1F", "action_resto_id", casbah.id));
    }

    private static Resto resto(State s, String id, String name, String owner, String address, double lat, double lng,
                               String label, double maxKm) {
        Resto r = new Resto();
        r.id = id; r.name = name; r.ownerPhone = owner; r.address = address; r.lat = lat; r.lng = lng;
        r.foodLabel = label; r.maxKm = maxKm;
        s.restos.put(id, r);
        return r;
    }

    private static Item item(Resto r, int id, String name, double prix, String famille, String description, List<Sup> sups) {
        Item i = new Item();
        i.id = id; i.designation = name; i.prix = prix; i.famille = famille; i.description = description; i.supplements = sups;
        r.items.add(i);
        return i;
    }

    private static void coupon(State s, String code, String kind, double value, double max, double minSubtotal, boolean first) {
        State.Coupon c = new State.Coupon();
        c.code = code; c.kind = kind; c.value = value; c.max = max; c.minSubtotal = minSubtotal; c.firstOrderOnly = first;
        s.coupons.put(code, c);
    }
}
