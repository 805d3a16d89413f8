/*
 * Turns a message key and a language code into the text the interface shows, in English, French or
 * Arabic. Each key points to a small map from language code to text, written either as mapOf pairs
 * or through the trilingual helper. A caller asks get for a key and a language. get first tries
 * the extra table, then the map built here, then several other text tables, in a fixed order. When
 * a language is missing from an entry it falls back to English, and a key no table knows comes
 * back unchanged. Many texts are format templates with %d, %s, %.1f or positional %1$s markers,
 * which callers fill in after lookup.
 */
package com.example.ui.components

/**
 * A single object whose private dict is built once, when the object is first used, and is never
 * changed after that, so every caller reads the same data. The outer map is keyed by message key.
 * Each inner map is keyed by a language code: "en", "fr" or "ar". When the same key appears twice
 * in the pairs given to mapOf, the later pair's value is the one kept. Texts with a doubled %%
 * such as "rank_on_time_low" produce a literal percent sign only after they go through a format
 * call. Callers must pass the right number and type of arguments for each template, because get
 * returns the raw text without filling it in.
 */
object Translations {
    // Basic key-pair translation dictionary for localization support
    private val dict = mapOf(
        // Background-access prompt
        "bg_prompt_title" to mapOf("en" to "Never miss a job", "fr" to "Ne ratez aucune course", "ar" to "لا تفوّت أي طلب"),
        "bg_prompt_body" to mapOf(
            "en" to "So the app can ring for a new job even when it's closed, allow it to run in the background. Your phone otherwise blocks alerts to save battery.",
            "fr" to "Pour que l'app sonne à chaque nouvelle course même fermée, autorisez-la à s'exécuter en arrière-plan. Sinon votre téléphone bloque les alertes pour économiser la batterie.",
            "ar" to "لكي يرِنّ التطبيق عند وصول طلب جديد حتى وهو مغلق، اسمح له بالعمل في الخلفية. وإلا فسيمنع هاتفك التنبيهات لتوفير البطارية.",
        ),
        "bg_prompt_enable" to mapOf("en" to "Allow background", "fr" to "Autoriser en arrière-plan", "ar" to "السماح في الخلفية"),
        "bg_prompt_autostart" to mapOf("en" to "Auto-start settings", "fr" to "Réglages démarrage auto", "ar" to "إعدادات التشغيل التلقائي"),
        "bg_prompt_later" to mapOf("en" to "Later", "fr" to "Plus tard", "ar" to "لاحقاً"),
        // Update offer
        "update_available" to mapOf("en" to "Version %s is available", "fr" to "La version %s est disponible", "ar" to "الإصدار %s متاح"),
        "update_install" to mapOf("en" to "Install", "fr" to "Installer", "ar" to "تثبيت"),
        "update_later" to mapOf("en" to "Later", "fr" to "Plus tard", "ar" to "لاحقاً"),
        "update_failed" to mapOf("en" to "The download failed.", "fr" to "Le téléchargement a échoué.", "ar" to "فشل التنزيل."),
        // Workspace names
        "sender_hub" to mapOf("en" to "Sender Hub", "fr" to "Pôle Expéditeur", "ar" to "مركز المرسل"),
        "courier_portal" to mapOf("en" to "Courier Portal", "fr" to "Portail Coursier", "ar" to "بوابة السائق"),
        "manager_desk" to mapOf("en" to "Manager Desk", "fr" to "Console Manager", "ar" to "مكتب المدير"),
        // Restaurants (food ordering)
        "tab_restos" to mapOf("en" to "Food", "fr" to "Restos", "ar" to "مطاعم"),
        "restos_title" to mapOf("en" to "Restaurants", "fr" to "Restaurants", "ar" to "المطاعم"),
        "restos_open" to mapOf("en" to "Open", "fr" to "Ouvert", "ar" to "مفتوح"),
        "restos_closed" to mapOf("en" to "Closed", "fr" to "Fermé", "ar" to "مغلق"),
        "restos_closed_now" to mapOf("en" to "Closed right now", "fr" to "Fermé pour le moment", "ar" to "مغلق حالياً"),
        "restos_closed_banner" to mapOf(
            "en" to "This restaurant is closed right now: you can look at the menu, ordering reopens with it.",
            "fr" to "Ce restaurant est fermé pour le moment : vous pouvez consulter le menu, la commande rouvrira avec lui.",
            "ar" to "هذا المطعم مغلق حالياً: يمكنك تصفح القائمة، وسيعود الطلب عند فتحه.",
        ),
        "resto_directions" to mapOf("en" to "Directions", "fr" to "Itinéraire", "ar" to "الاتجاهات"),
        "resto_call" to mapOf("en" to "Call", "fr" to "Appeler", "ar" to "اتصال"),
        "food_sold_out" to mapOf("en" to "Sold out", "fr" to "Épuisé", "ar" to "نفد"),
        "food_popular" to mapOf("en" to "Popular", "fr" to "Populaire", "ar" to "الأكثر طلباً"),
        "restos_empty" to mapOf("en" to "No restaurant available right now.", "fr" to "Aucun restaurant disponible pour le moment.", "ar" to "لا يوجد مطعم متاح حالياً."),
        "restos_error" to mapOf("en" to "Cannot reach the server.", "fr" to "Serveur injoignable.", "ar" to "تعذر الوصول إلى الخادم."),
        "restos_search" to mapOf("en" to "Search a restaurant", "fr" to "Rechercher un restaurant", "ar" to "ابحث عن مطعم"),
        "restos_filter_all" to mapOf("en" to "All", "fr" to "Tous", "ar" to "الكل"),
        "restos_filter_near" to mapOf("en" to "Near me", "fr" to "Près de moi", "ar" to "قربي"),
        "restos_no_match" to mapOf("en" to "No restaurant matches your search.", "fr" to "Aucun restaurant ne correspond à votre recherche.", "ar" to "لا يوجد مطعم يطابق بحثك."),
        "restos_locating" to mapOf("en" to "Locating…", "fr" to "Localisation…", "ar" to "جارٍ تحديد الموقع…"),
        "restos_gps_fail" to mapOf("en" to "Location unavailable.", "fr" to "Localisation indisponible.", "ar" to "الموقع غير متاح."),
        "cart_empty" to mapOf("en" to "Pick your dishes", "fr" to "Choisissez vos plats", "ar" to "اختر أطباقك"),
        "food_qty" to mapOf("en" to "Quantity", "fr" to "Quantité", "ar" to "الكمية"),
        "food_sups" to mapOf("en" to "Extras", "fr" to "Suppléments", "ar" to "إضافات"),
        // Pizza parts: a flavour for each part
        "food_parts" to mapOf("en" to "Flavours", "fr" to "Parfums", "ar" to "النكهات"),
        "food_part" to mapOf("en" to "Part %d", "fr" to "Part %d", "ar" to "الجزء %d"),
        "food_parts_hint_moyenne" to mapOf(
            "en" to "Pick a flavour for each part: each part at its flavour's price (average).",
            "fr" to "Choisissez le parfum de chaque part : chaque part au prix de son parfum (moyenne).",
            "ar" to "اختر نكهة كل جزء: كل جزء بسعر نكهته (المتوسط).",
        ),
        "food_parts_hint" to mapOf(
            "en" to "Pick a flavour for each part: the price is the dearest one.",
            "fr" to "Choisissez le parfum de chaque part : le prix est celui du plus cher.",
            "ar" to "اختر نكهة كل جزء: السعر هو سعر الأغلى.",
        ),
        "food_note" to mapOf("en" to "Note (optional)", "fr" to "Remarque (optionnel)", "ar" to "ملاحظة (اختياري)"),
        "food_add" to mapOf("en" to "Add", "fr" to "Ajouter", "ar" to "إضافة"),
        "cart_order" to mapOf("en" to "Order", "fr" to "Commander", "ar" to "اطلب"),
        "food_from" to mapOf("en" to "from", "fr" to "dès", "ar" to "ابتداءً من"),
        "cart_view" to mapOf("en" to "View cart", "fr" to "Voir le panier", "ar" to "عرض السلة"),
        "cart_title" to mapOf("en" to "Your cart", "fr" to "Votre panier", "ar" to "سلتك"),
        "cart_continue" to mapOf("en" to "Continue", "fr" to "Continuer", "ar" to "متابعة"),
        "cart_add_more" to mapOf("en" to "Add more dishes", "fr" to "Ajouter d'autres plats", "ar" to "إضافة أطباق أخرى"),
        "cart_remove" to mapOf("en" to "Remove", "fr" to "Retirer", "ar" to "حذف"),
        "cart_edit" to mapOf("en" to "Edit cart", "fr" to "Modifier le panier", "ar" to "تعديل السلة"),
        "checkout_title" to mapOf("en" to "Your order", "fr" to "Votre commande", "ar" to "طلبك"),
        "checkout_name" to mapOf("en" to "Name", "fr" to "Nom", "ar" to "الاسم"),
        "checkout_phone" to mapOf("en" to "Phone", "fr" to "Téléphone", "ar" to "الهاتف"),
        "checkout_address" to mapOf("en" to "Delivery address", "fr" to "Adresse de livraison", "ar" to "عنوان التوصيل"),
        "checkout_zone" to mapOf("en" to "Your area", "fr" to "Votre quartier", "ar" to "منطقتك"),
        // Restaurant position (delivery fees are computed from this point)
        "resto_pos_title" to mapOf("en" to "My restaurant position", "fr" to "Position de mon restaurant", "ar" to "موقع مطعمي"),
        "resto_pos_hint" to mapOf("en" to "Stand inside your restaurant and save it: delivery fees are calculated from this point.", "fr" to "Placez-vous dans votre restaurant et enregistrez : les frais de livraison sont calculés depuis ce point.", "ar" to "قف داخل مطعمك واحفظ الموقع: تُحسب رسوم التوصيل انطلاقا من هنا."),
        "resto_pos_save" to mapOf("en" to "Save my position", "fr" to "Enregistrer ma position", "ar" to "حفظ موقعي"),
        "resto_pos_ok" to mapOf("en" to "Position saved", "fr" to "Position enregistrée", "ar" to "تم حفظ الموقع"),
        "resto_pos_gps_ko" to mapOf("en" to "GPS unavailable — try again outside or near a window", "fr" to "GPS indisponible — réessayez dehors ou près d'une fenêtre", "ar" to "GPS غير متوفر — أعد المحاولة بالخارج أو قرب نافذة"),
        "checkout_locate_first" to mapOf("en" to "Localise yourself to get the delivery fee", "fr" to "Localisez-vous pour obtenir les frais de livraison", "ar" to "حدد موقعك لمعرفة رسوم التوصيل"),
        "checkout_gps_fail" to mapOf("en" to "Location unavailable — turn on GPS and retry", "fr" to "Position introuvable — activez le GPS et réessayez", "ar" to "تعذر تحديد الموقع — فعّل GPS وأعد المحاولة"),
        "checkout_located" to mapOf("en" to "Position OK", "fr" to "Position enregistrée", "ar" to "تم تحديد الموقع"),
        "checkout_subtotal" to mapOf("en" to "Subtotal", "fr" to "Sous-total", "ar" to "المجموع الفرعي"),
        "checkout_fee" to mapOf("en" to "Delivery", "fr" to "Livraison", "ar" to "التوصيل"),
        "checkout_total" to mapOf("en" to "Total", "fr" to "Total", "ar" to "المجموع"),
        "checkout_cod" to mapOf("en" to "Cash on delivery.", "fr" to "Paiement à la livraison.", "ar" to "الدفع عند الاستلام."),
        "checkout_confirm" to mapOf("en" to "Confirm", "fr" to "Confirmer", "ar" to "تأكيد"),
        "checkout_back" to mapOf("en" to "Back", "fr" to "Retour", "ar" to "رجوع"),
        "order_title" to mapOf("en" to "Order", "fr" to "Commande", "ar" to "الطلب"),
        "order_courier" to mapOf("en" to "Courier", "fr" to "Livreur", "ar" to "السائق"),
        "order_cancel" to mapOf("en" to "Cancel my order", "fr" to "Annuler ma commande", "ar" to "إلغاء طلبي"),
        "order_rejected" to mapOf("en" to "The restaurant declined your order.", "fr" to "Le restaurant a refusé votre commande.", "ar" to "رفض المطعم طلبك."),
        "order_cancelled" to mapOf("en" to "Order cancelled.", "fr" to "Commande annulée.", "ar" to "تم إلغاء الطلب."),
        "food_step_new" to mapOf("en" to "Waiting for the restaurant", "fr" to "En attente du restaurant", "ar" to "في انتظار المطعم"),
        "food_step_accepted" to mapOf("en" to "In the kitchen", "fr" to "En cuisine", "ar" to "في المطبخ"),
        "food_step_ready" to mapOf("en" to "Ready — finding a courier", "fr" to "Prête — recherche livreur", "ar" to "جاهز — البحث عن سائق"),
        "food_step_dispatched" to mapOf("en" to "On the way", "fr" to "En route", "ar" to "في الطريق"),
        "food_step_delivered" to mapOf("en" to "Delivered", "fr" to "Livrée", "ar" to "تم التوصيل"),
        "food_my_orders" to mapOf("en" to "My food orders", "fr" to "Mes commandes repas", "ar" to "طلبات الطعام"),
        "food_status_rejected" to mapOf("en" to "Rejected", "fr" to "Refusée", "ar" to "مرفوض"),
        "food_status_cancelled" to mapOf("en" to "Cancelled", "fr" to "Annulée", "ar" to "ملغى"),

        // Parcel types and the vehicles that can carry them
        "parcel_type_label" to mapOf("en" to "What are you sending?", "fr" to "Qu'envoyez-vous ?", "ar" to "ماذا ترسل؟"),
        "parcel_envelope" to mapOf("en" to "Envelope", "fr" to "Enveloppe", "ar" to "ظرف"),
        "parcel_pizza" to mapOf("en" to "Pizza", "fr" to "Pizza", "ar" to "بيتزا"),
        "parcel_big_pizza" to mapOf("en" to "Big pizza", "fr" to "Grande pizza", "ar" to "بيتزا كبيرة"),
        "parcel_food_box" to mapOf("en" to "Food box", "fr" to "Repas", "ar" to "علبة طعام"),
        "parcel_fragile" to mapOf("en" to "Handle with care", "fr" to "Fragile", "ar" to "قابل للكسر"),
        "parcel_big" to mapOf("en" to "Big size", "fr" to "Grand format", "ar" to "حجم كبير"),
        "parcel_heavy" to mapOf("en" to "Heavy", "fr" to "Lourd", "ar" to "ثقيل"),
        "parcel_appliance" to mapOf("en" to "Furniture / appliance", "fr" to "Meuble / électro", "ar" to "أثاث / أجهزة"),
        "parcel_bulk" to mapOf("en" to "Bulk / materials", "fr" to "Gros volume", "ar" to "حمولة كبيرة"),
        "vehicle_scooter" to mapOf("en" to "Scooter", "fr" to "Scooter", "ar" to "سكوتر"),
        "vehicle_car" to mapOf("en" to "Car", "fr" to "Voiture", "ar" to "سيارة"),
        "vehicle_van" to mapOf("en" to "Van", "fr" to "Fourgon", "ar" to "فورغون"),
        "vehicle_pickup" to mapOf("en" to "Pickup truck", "fr" to "Camionnette", "ar" to "شاحنة صغيرة"),
        "vehicle_scooter_hint" to mapOf("en" to "Documents, meals, shop orders, small parcels", "fr" to "Documents, repas, commandes de magasins, petits colis", "ar" to "مستندات، وجبات، طلبات المتاجر، طرود صغيرة"),
        "vehicle_car_hint" to mapOf("en" to "Meals, shops, fragile and bulky parcels", "fr" to "Repas, magasins, colis fragiles et volumineux", "ar" to "وجبات، متاجر، طرود هشة وكبيرة الحجم"),
        "vehicle_van_hint" to mapOf("en" to "Heavy loads, furniture, appliances — no meals or shop orders", "fr" to "Charges lourdes, meubles, électroménager — ni repas ni magasins", "ar" to "أحمال ثقيلة، أثاث، أجهزة — بلا وجبات ولا طلبات متاجر"),
        "vehicle_pickup_hint" to mapOf("en" to "Very large loads and materials — no meals or shop orders", "fr" to "Très gros volumes et matériaux — ni repas ni magasins", "ar" to "حمولات كبيرة جدًا ومواد — بلا وجبات ولا طلبات متاجر"),
        // Courier certification (documents sent on WhatsApp)
        "certif_title" to mapOf("en" to "Get certified", "fr" to "Faites-vous certifier", "ar" to "احصل على الاعتماد"),
        "certif_intro" to mapOf("en" to "Send your documents on WhatsApp to get certified.", "fr" to "Envoyez vos documents par WhatsApp pour être certifié.", "ar" to "أرسل وثائقك عبر واتساب ليتم اعتمادك."),
        "certif_not" to mapOf("en" to "Not certified", "fr" to "Non certifié", "ar" to "غير معتمد"),
        "certif_docs_title" to mapOf("en" to "Documents to send", "fr" to "Documents à envoyer", "ar" to "الوثائق المطلوبة"),
        "certif_doc_id" to mapOf("en" to "ID card", "fr" to "Pièce d'identité", "ar" to "بطاقة الهوية"),
        "certif_doc_license" to mapOf("en" to "Driving licence", "fr" to "Permis de conduire", "ar" to "رخصة السياقة"),
        "certif_doc_registration" to mapOf("en" to "Vehicle registration", "fr" to "Carte grise du véhicule", "ar" to "البطاقة الرمادية للمركبة"),
        "certif_doc_insurance" to mapOf("en" to "Vehicle insurance", "fr" to "Assurance du véhicule", "ar" to "تأمين المركبة"),
        "certif_send" to mapOf("en" to "Send my documents on WhatsApp", "fr" to "Envoyer mes documents sur WhatsApp", "ar" to "إرسال وثائقي عبر واتساب"),
        "certif_note" to mapOf("en" to "Attach the photos in the chat. KORVIX certifies you once they are checked.", "fr" to "Joignez les photos dans la conversation. KORVIX vous certifie après vérification.", "ar" to "أرفق الصور في المحادثة. تعتمدك KORVIX بعد التحقق."),
        "certif_done_title" to mapOf("en" to "Certified courier", "fr" to "Livreur certifié", "ar" to "موصّل معتمد"),
        "certif_done_sub" to mapOf("en" to "Your documents have been checked by KORVIX.", "fr" to "Vos documents ont été vérifiés par KORVIX.", "ar" to "تم التحقق من وثائقك من طرف KORVIX."),
        // Vehicle picker (couriers)
        "your_vehicle" to mapOf("en" to "Your vehicle", "fr" to "Votre véhicule", "ar" to "مركبتك"),
        "change_vehicle" to mapOf("en" to "Change", "fr" to "Changer", "ar" to "تغيير"),
        "vehicle_picker_hint" to mapOf("en" to "You are only shown the jobs meant for this vehicle.", "fr" to "Vous ne voyez que les courses prévues pour ce véhicule.", "ar" to "تظهر لك فقط الطلبات المخصصة لهذه المركبة."),
        // Delivered-by badge and handling notes
        "vehicle_needed" to mapOf("en" to "Delivered by", "fr" to "Livré par", "ar" to "يُسلَّم بواسطة"),
        "jobs_not_for_vehicle" to mapOf("en" to "%d job(s) are not for your vehicle.", "fr" to "%d course(s) ne conviennent pas à votre véhicule.", "ar" to "%d طلب لا يناسب مركبتك."),
        "handling_envelope" to mapOf("en" to "Documents — keep dry", "fr" to "Documents — garder au sec", "ar" to "مستندات — احفظها جافة"),
        "handling_pizza" to mapOf("en" to "Keep flat and warm", "fr" to "Garder à plat et au chaud", "ar" to "احفظها مسطحة ودافئة"),
        "handling_big_pizza" to mapOf("en" to "Large — keep flat, two hands", "fr" to "Grande — à plat, à deux mains", "ar" to "كبيرة — مسطحة، بكلتا اليدين"),
        "handling_food_box" to mapOf("en" to "Keep upright — food", "fr" to "Garder droit — repas", "ar" to "احفظها مستقيمة — طعام"),
        "handling_fragile" to mapOf("en" to "Fragile — handle with care", "fr" to "Fragile — manipuler avec soin", "ar" to "قابل للكسر — تعامل بحذر"),
        "handling_big" to mapOf("en" to "Bulky — check vehicle space", "fr" to "Encombrant — vérifier l'espace", "ar" to "ضخم — تحقق من مساحة المركبة"),
        "handling_heavy" to mapOf("en" to "Heavy — lift carefully", "fr" to "Lourd — soulever avec précaution", "ar" to "ثقيل — ارفعه بحذر"),
        "handling_appliance" to mapOf("en" to "Furniture or appliance — needs a van", "fr" to "Meuble ou électroménager — il faut un fourgon", "ar" to "أثاث أو جهاز — يلزم فورغون"),
        "handling_bulk" to mapOf("en" to "Very large load — needs a pickup truck", "fr" to "Très gros volume — il faut une camionnette", "ar" to "حمولة كبيرة جدًا — تلزم شاحنة صغيرة"),
        // Courier signup
        "signup_title" to mapOf("en" to "Courier registration", "fr" to "Inscription coursier", "ar" to "تسجيل السائق"),
        "signup_step_phone" to mapOf("en" to "Your phone number", "fr" to "Votre numéro de téléphone", "ar" to "رقم هاتفك"),
        "signup_phone_hint" to mapOf("en" to "Senders and support will reach you on this number.", "fr" to "Les expéditeurs et le support vous joindront sur ce numéro.", "ar" to "سيتصل بك المرسلون والدعم على هذا الرقم."),
        "signup_step_id" to mapOf("en" to "Photograph your ID card", "fr" to "Photographiez votre pièce d'identité", "ar" to "صوّر بطاقة هويتك"),
        "signup_id_hint" to mapOf("en" to "Lay the card flat in good light. Your details are read on this phone and never uploaded.", "fr" to "Posez la carte à plat, bien éclairée. Vos données sont lues sur ce téléphone et jamais envoyées.", "ar" to "ضع البطاقة مسطحة في إضاءة جيدة. تُقرأ بياناتك على هذا الهاتف ولا تُرسل أبدًا."),
        "signup_step_review" to mapOf("en" to "Check your details", "fr" to "Vérifiez vos informations", "ar" to "تحقق من بياناتك"),
        "signup_review_hint" to mapOf("en" to "Read from your card. Correct anything that is wrong.", "fr" to "Lu sur votre carte. Corrigez ce qui est incorrect.", "ar" to "تمت القراءة من بطاقتك. صحّح أي خطأ."),
        "signup_details_hint" to mapOf("en" to "Tell us your name and how you deliver.", "fr" to "Indiquez votre nom et votre moyen de livraison.", "ar" to "أخبرنا باسمك وكيفية التوصيل."),
        "signup_full_name" to mapOf("en" to "Full name", "fr" to "Nom complet", "ar" to "الاسم الكامل"),
        "signup_id_number" to mapOf("en" to "ID number", "fr" to "Numéro d'identité", "ar" to "رقم الهوية"),
        "signup_dob" to mapOf("en" to "Date of birth", "fr" to "Date de naissance", "ar" to "تاريخ الميلاد"),
        "signup_vehicle" to mapOf("en" to "Vehicle", "fr" to "Véhicule", "ar" to "المركبة"),
        "signup_scanning" to mapOf("en" to "Reading your card…", "fr" to "Lecture de votre carte…", "ar" to "جارٍ قراءة بطاقتك…"),
        "signup_scan_failed" to mapOf("en" to "Could not read the card. Enter your details by hand.", "fr" to "Lecture impossible. Saisissez vos informations à la main.", "ar" to "تعذرت القراءة. أدخل بياناتك يدويًا."),
        "signup_continue" to mapOf("en" to "Continue", "fr" to "Continuer", "ar" to "متابعة"),
        "signup_finish" to mapOf("en" to "Finish registration", "fr" to "Terminer l'inscription", "ar" to "إنهاء التسجيل"),
        "signup_phone_invalid" to mapOf("en" to "Enter a valid phone number.", "fr" to "Saisissez un numéro valide.", "ar" to "أدخل رقم هاتف صالح."),
        "signup_name_required" to mapOf("en" to "Your name is required.", "fr" to "Votre nom est requis.", "ar" to "الاسم مطلوب."),
        // ID-check gate
        "id_check_title" to mapOf("en" to "Verify your identity", "fr" to "Vérifiez votre identité", "ar" to "تحقق من هويتك"),
        "id_check_subtitle" to mapOf("en" to "Before your first delivery, take a photo of your ID card. This is done once.", "fr" to "Avant votre première livraison, photographiez votre pièce d'identité. Une seule fois.", "ar" to "قبل أول توصيل، التقط صورة لبطاقة هويتك. مرة واحدة فقط."),
        "id_take_photo" to mapOf("en" to "Take photo of ID", "fr" to "Photographier la pièce d'identité", "ar" to "التقط صورة الهوية"),
        "id_retake" to mapOf("en" to "Retake", "fr" to "Reprendre", "ar" to "إعادة الالتقاط"),
        "id_confirm" to mapOf("en" to "Confirm and continue", "fr" to "Confirmer et continuer", "ar" to "تأكيد ومتابعة"),
        "id_verified" to mapOf("en" to "ID verified", "fr" to "Identité vérifiée", "ar" to "تم التحقق من الهوية"),
        "id_camera_failed" to mapOf("en" to "Could not open the camera. Please try again.", "fr" to "Impossible d'ouvrir la caméra. Réessayez.", "ar" to "تعذر فتح الكاميرا. حاول مرة أخرى."),
        // Role gate
        "gate_question" to mapOf("en" to "What do you want to do?", "fr" to "Que voulez-vous faire ?", "ar" to "ماذا تريد أن تفعل؟"),
        "gate_food" to mapOf("en" to "Order food", "fr" to "Commander à manger", "ar" to "اطلب الطعام"),
        "role_gate_food_desc" to mapOf("en" to "Restaurants near you, delivered by Parcelo.", "fr" to "Les restaurants près de chez vous, livrés par Parcelo.", "ar" to "المطاعم القريبة منك، يوصلها Parcelo."),
        "food_my_orders" to mapOf("en" to "My orders in progress", "fr" to "Mes commandes en cours", "ar" to "طلباتي الجارية"),
        "gate_send" to mapOf("en" to "Send a parcel", "fr" to "Envoyer un colis", "ar" to "إرسال طرد"),
        "gate_deliver" to mapOf("en" to "Deliver", "fr" to "Livrer", "ar" to "التوصيل"),
        "role_gate_sender_desc" to mapOf("en" to "Send a parcel and track your deliveries.", "fr" to "Envoyez un colis et suivez vos livraisons.", "ar" to "أرسل طردًا وتتبع عمليات التسليم."),
        "role_gate_courier_desc" to mapOf("en" to "Accept jobs and deliver parcels.", "fr" to "Acceptez des courses et livrez des colis.", "ar" to "اقبل المهام وقم بتوصيل الطرود."),
        "role_gate_admin_desc" to mapOf("en" to "Operations console. Passcode required.", "fr" to "Console d'exploitation. Code requis.", "ar" to "وحدة تحكم العمليات. رمز المرور مطلوب."),
        "switch_workspace" to mapOf("en" to "Switch workspace", "fr" to "Changer d'espace", "ar" to "تبديل مساحة العمل"),
        "auth_required" to mapOf("en" to "Authorization Required", "fr" to "Authentification Requise", "ar" to "مطلوب تفويض"),
        "auth_instructions" to mapOf("en" to "Please enter the admin passcode to access the Manager Desk Console.", "fr" to "Veuillez saisir le code d'accès administrateur pour accéder à la console.", "ar" to "يرجى إدخال رمز المرور الخاص بالمسؤول للوصول إلى مكتب المدير."),
        "enter_4_digit" to mapOf("en" to "Enter 4-Digit PIN", "fr" to "Saisir PIN à 4 chiffres", "ar" to "أدخل الرمز المكون من 4 أرقام"),
        "access_denied" to mapOf("en" to "Access Denied: Incorrect Security PIN passcode.", "fr" to "Accès Refusé: Code PIN incorrect.", "ar" to "تم رفض الوصول: رمز PIN غير صحيح."),
        "verify" to mapOf("en" to "Verify", "fr" to "Vérifier", "ar" to "تحقق"),
        "cancel" to mapOf("en" to "Cancel", "fr" to "Annuler", "ar" to "إلغاء"),

        "language_settings" to mapOf("en" to "Language Configurations", "fr" to "Configurations de Langue", "ar" to "إعدادات اللغة"),
        "language_sub" to mapOf("en" to "Choose English, French, or Arabic. Updates all application screens instantly.", "fr" to "Choisissez l'anglais, le français ou l'arabe. Met à jour tous les écrans.", "ar" to "اختر الإنجليزية، الفرنسية، أو العربية لتحديث نصوص التطبيق بالكامل فوراً."),

        // Privacy screen translations
        "privacy_title" to mapOf("en" to "Shield Privacy & Data Center", "fr" to "Confidentialité Shield", "ar" to "مركز حماية الخصوصية والبيانات"),
        "privacy_subtitle" to mapOf("en" to "Configure sensitive permissions, identity cloaking, and complete client-side data purging controls.", "fr" to "Configurez les autorisations sensibles, le masquage d'identité et la purge complète des données.", "ar" to "تكوين الأذونات الحساسة، حجب الهوية، وعناصر التحكم الكاملة في مسح بيانات العميل."),

        "hardware_perms" to mapOf("en" to "Hardware & System Permissions", "fr" to "Autorisations Système & Matériel", "ar" to "أذونات النظام والأجهزة"),
        "gps_title" to mapOf("en" to "GPS Location Permission", "fr" to "Autorisation de Localisation GPS", "ar" to "إذن موقع الـ GPS"),
        "gps_sub" to mapOf("en" to "Allows real-time transit distance simulation and pickup pin matching.", "fr" to "Permet de simuler la distance de livraison en temps réel et d'épingler le ramassage.", "ar" to "يسمح بمحاكاة مسافة الانتقال في الوقت الفعلي ومطابقة دبابيس الاستلام."),

        "camera_title" to mapOf("en" to "Camera Authorization", "fr" to "Autorisation de Caméra", "ar" to "تفويض الكاميرا"),
        "camera_sub" to mapOf("en" to "Required to scan digital QR receipts or snap physical POD proof.", "fr" to "Nécessaire pour scanner des reçus QR ou capturer une preuve de livraison (POD).", "ar" to "مطلوب لكمسح إيصالات الـ QR الرقمية أو التقاط صور إثبات التسليم المادي."),

        "notifications_title" to mapOf("en" to "Instant Push Alerts", "fr" to "Alertes Push Instantanées", "ar" to "تنبيهات الإشعارات الفورية"),
        "notifications_sub" to mapOf("en" to "Get status transitions immediately when courier accepts or completes dispatch.", "fr" to "Recevez immédiatement des transitions de statut lorsque le coursier accepte.", "ar" to "احصل على انتقال حالة الطلب فوراً عندما يقبل السائق الطلب أو الوفاء به."),

        "telemetry_title" to mapOf("en" to "Ride Telemetry Diagnostics", "fr" to "Diagnostics de Télémétrie de Course", "ar" to "تشخيص القياس عن بعد للمشوار"),
        "telemetry_sub" to mapOf("en" to "Shares speed and live accelerometer variables with AI routing system.", "fr" to "Partage la vitesse et l'accéléromètre avec le système d'itinéraire IA.", "ar" to "مشاركة السرعة ومتغيرات مقياس التسارع مع نظام توجيه الذكاء الاصطناعي."),

        "courier_visibility" to mapOf("en" to "Courier Visibility & Cloaking", "fr" to "Visibilité & Masquage Coursier", "ar" to "حجب الهوية والظهور للمندوب"),
        "profile_vis_mode" to mapOf("en" to "Profile Visibility Mode", "fr" to "Mode de Visibilité du Profil", "ar" to "وضع رؤية الملف الشخصي"),

        "public_vis" to mapOf("en" to "🔓 Everyone on the local transport network can view your rating history and name.", "fr" to "🔓 Tout le monde sur le réseau de transport peut voir votre historique.", "ar" to "🔓 يمكن لجميع الأشخاص في شبكة المندوبين رؤية تاريخ تقييمك واسمك."),
        "courier_only_vis" to mapOf("en" to "🔒 Only riders currently carrying out your active delivery path can request your profiles.", "fr" to "🔒 Seuls les livreurs gérant votre livraison active peuvent demander votre profil.", "ar" to "🔒 يمكن فقط للمناديب الذين يقومون بتنفيذ مشوارك النشط حالياً رؤية ملفك."),
        "private_vis" to mapOf("en" to "🛡️ Complete anonymous stealth. All courier cards will mask your identity completely.", "fr" to "🛡️ Mode furtif complet. Toutes les fiches masqueront votre identité.", "ar" to "🛡️ وضع التخفي المجهول بالكامل. سيقوم التطبيق بحجب هويتك تماماً عن المندوب."),

        "mask_phone_title" to mapOf("en" to "Mask Client Phone Number", "fr" to "Masquer le Numéro de Téléphone Client", "ar" to "إخفاء رقم هاتف العميل"),
        "mask_phone_sub" to mapOf("en" to "Masks your real telephone number on the driver's task assignment panels.", "fr" to "Masque votre vrai numéro sur l'écran d'affectation du livreur.", "ar" to "يخفي رقم هاتفك الحقيقي على لوحات تعيين مهام السائق."),

        "cloak_name_title" to mapOf("en" to "Cloak Real Name (Stealth Alias)", "fr" to "Masquer le Vrai Nom (Alias Furtif)", "ar" to "إخفاء الاسم الحقيقي (لقب مستعار)"),
        "cloak_name_sub" to mapOf("en" to "Replaces your authentic name with an anonymous alias to active couriers.", "fr" to "Remplace votre nom par un alias anonyme pour les livreurs actifs.", "ar" to "يستبدل اسمك الحقيقي بلقب مستعار مجهول للهوية أمام السائقين النشطين."),

        "wipe_history_title" to mapOf("en" to "Wipe Shipment History", "fr" to "Effacer l'Historique des Livraisons", "ar" to "مسح تاريخ الشحنات"),
        "wipe_history_desc" to mapOf("en" to "Decisive Data Erase", "fr" to "Effacement Définitif des Données", "ar" to "مسح حاسم للبيانات"),
        "wipe_history_sub" to mapOf("en" to "This action immediately deletes all delivery requests, ratings, review comments, and database chats.", "fr" to "Cette action supprime immédiatement toutes les commandes, notes et chats.", "ar" to "سيؤدي هذا الإجراء فوراً إلى حذف جميع طلبات التوصيل، التقييمات، والدردشات."),
        "wipe_history_button" to mapOf("en" to "Decline Logs & Wipe Now", "fr" to "Refuser les Logs & Effacer", "ar" to "رفض السجلات والمسح الآن"),
        "wipe_success" to mapOf("en" to "SUCCESS: Shipment history has been thoroughly wiped from SQLite container.", "fr" to "SUCCÈS: L'historique des livraisons a été entièrement effacé.", "ar" to "نجاح: تم مسح تاريخ الشحنات بالكامل من قاعدة البيانات المحلية."),

        "active_shipments_tab" to mapOf("en" to "Active Shipments", "fr" to "Livraisons Actives", "ar" to "الشحنات النشطة"),
        "book_delivery_tab" to mapOf("en" to "Book Delivery", "fr" to "Réserver", "ar" to "حجز شحنة"),
        "instant_dispatch" to mapOf("en" to "Instant Dispatch", "fr" to "Expédition Instantanée", "ar" to "إرسال فوري"),
        "soon_as_matches" to mapOf("en" to "As soon as driver matches", "fr" to "Dès qu'un livreur correspond", "ar" to "بمجرد العثور على سائق"),
        
        "pickup_address_label" to mapOf("en" to "Pickup Address", "fr" to "Adresse de Ramassage", "ar" to "عنوان الاستلام"),
        "dropoff_address_label" to mapOf("en" to "Dropoff Address", "fr" to "Adresse de Livraison", "ar" to "عنوان التسليم"),
        "package_weight_label" to mapOf("en" to "Package Weight Bracket", "fr" to "Tranche de Poids du Colis", "ar" to "فئة وزن الشحنة"),
        "delivery_option_label" to mapOf("en" to "Delivery Option", "fr" to "Option de Livraison", "ar" to "خيار التوصيل"),
        "payment_method_label" to mapOf("en" to "Payment Method", "fr" to "Moyen de Paiement", "ar" to "طريقة الدفع"),
        "cost_estimate_label" to mapOf("en" to "Estimated Pricing", "fr" to "Estimation du Prix", "ar" to "التكلفة التقديرية"),
        "price_multiplier_sub" to mapOf("en" to "Calculated using Algeria regional pricing mechanics", "fr" to "Calculé selon la formule tarifaire régionale d'Algérie", "ar" to "تم الاحتساب بآلية الاحتساب الإقليمية في الجزائر"),
        "confirm_dispatch_btn" to mapOf("en" to "Confirm & Dispatch", "fr" to "Confirmer & Expédier", "ar" to "تأكيد وإرسال الشحنة"),
        "clear_fields_btn" to mapOf("en" to "Clear All Fields", "fr" to "Effacer Tous les Champs", "ar" to "مسح جميع الحقول"),
        
        "scheduled_appointment" to mapOf("en" to "Scheduled Appointment", "fr" to "Rendez-vous Planifié", "ar" to "موعد مجدول"),
        "pickup_schedule_label" to mapOf("en" to "Pickup Schedule", "fr" to "Planification du Ramassage", "ar" to "جدولة وقت الاستلام"),
        "schedule_btn" to mapOf("en" to "Schedule", "fr" to "Planifier", "ar" to "جدولة"),
        "modify_btn" to mapOf("en" to "Modify", "fr" to "Modifier", "ar" to "تعديل"),
        "total_cost" to mapOf("en" to "Total Cost", "fr" to "Coût Total", "ar" to "التكلفة الإجمالية"),
        "confirm_booking_title" to mapOf("en" to "Confirm Delivery Booking", "fr" to "Confirmer la Réservation", "ar" to "تأكيد حجز التوصيل"),
        "no_active_delivery_msg" to mapOf("en" to "No active delivery shipments matching current client keys.", "fr" to "Aucune livraison active ne correspond aux clés client actuelles.", "ar" to "لا توجد شحنات توصيل نشطة حالية للعميل."),
        "start_booking_now_btn" to mapOf("en" to "Start Booking Now", "fr" to "Démarrer une Réservation", "ar" to "ابدأ الحجز الآن"),
        "weight_bracket" to mapOf("en" to "Weight Bracket", "fr" to "Tranche de poids", "ar" to "فئة الوزن"),
        
        "recipient_name" to mapOf("en" to "Recipient Name", "fr" to "Nom du Destinataire", "ar" to "اسم المستلم"),
        "recipient_phone" to mapOf("en" to "Recipient Phone", "fr" to "Téléphone du Destinataire", "ar" to "هاتف المستلم"),
        "contact_person" to mapOf("en" to "Contact Person Details", "fr" to "Détails du Destinataire", "ar" to "بيانات الشخص المستلم"),
        
        "route_mapping" to mapOf("en" to "Route Mapping Node", "fr" to "Itinéraire & Localisation", "ar" to "تحديد مسار التوصيل"),
        "choose_landmark" to mapOf("en" to "Choose Landmark Position or Drag Pins", "fr" to "Choisissez un repère ou déplacez les repères", "ar" to "اختر موضعاً معلماً أو اسحب الدبابيس"),

        "courier_portal_desk" to mapOf("en" to "Courier Portal Desk", "fr" to "Portail des Coursiers", "ar" to "بوابة السائقين"),
        "select_active_rider" to mapOf("en" to "Select an active rider to control simulation:", "fr" to "Sélectionnez un livreur actif pour simuler:", "ar" to "اختر سائقاً نشطاً للتحكم في المحاكاة:"),
        "earned_today" to mapOf("en" to "Earned Today", "fr" to "Gagné Aujourd'hui", "ar" to "أرباح اليوم"),
        "wallet_balance" to mapOf("en" to "Wallet Balance", "fr" to "Solde du Portefeuille", "ar" to "رصيد المحفظة"),
        "active_assigned_jobs" to mapOf("en" to "Active Assigned Jobs", "fr" to "Missions Actives Assignées", "ar" to "المهام المعينة النشطة"),
        "pending_shipment_feed" to mapOf("en" to "Pending Shipment Flow Feed", "fr" to "Flux des Expéditions en Attente", "ar" to "طلبات الشحن المعلقة"),
        "accept_job_btn" to mapOf("en" to "Accept Dispatch", "fr" to "Accepter l'Expédition", "ar" to "قبول مهام التوصيل"),
        "complete_delivery_btn" to mapOf("en" to "Complete & Capture POD", "fr" to "Finaliser & Capturer POD", "ar" to "إكمال والتقاط إثبات التسليم"),
        "rating_level" to mapOf("en" to "Rating Level", "fr" to "Niveau d'Évaluation", "ar" to "مستوى التقييم"),
        "vehicle_type" to mapOf("en" to "Vehicle Type", "fr" to "Type de Véhicule", "ar" to "نوع المركبة"),
        "ai_smart_routing" to mapOf("en" to "AI Smart Routing Strategy", "fr" to "Stratégie d'Itinéraire Intelligent par IA", "ar" to "استراتيجية التوجيه الذكي بالذكاء الاصطناعي"),
        "get_routing_btn" to mapOf("en" to "Compute Best Route", "fr" to "Calculer le Meilleur Itinéraire", "ar" to "حساب أفضل مسار"),
        "routing_placeholder" to mapOf("en" to "Click above to demand real-time strategic routing plans calculated by integrated Gemini logic.", "fr" to "Cliquez s'il vous plaît ci-dessus pour planifier un itinéraire stratégique calculé par Gemini.", "ar" to "انقر أعلاه لطلب خطط توجيه استراتيجية في الوقت الفعلي يتم احتسابها بواسطة Gemini."),

        "status_tag" to mapOf("en" to "Status", "fr" to "Statut", "ar" to "الحالة"),
        "price_tag" to mapOf("en" to "Price", "fr" to "Prix", "ar" to "السعر"),
        "chat_support" to mapOf("en" to "Live Chat & Support Node", "fr" to "Messagerie d'Assistance en Direct", "ar" to "الدردشة الحية مع العميل"),
        "type_msg_placeholder" to mapOf("en" to "Type support message...", "fr" to "Saisissez un message d'assistance...", "ar" to "اكتب رسالة الدعم..."),
        "capture_pod_title" to mapOf("en" to "Capture Proof of Delivery (POD)", "fr" to "Preuve de Livraison (POD)", "ar" to "التقاط إثبات التسليم (POD)"),
        "draw_signature" to mapOf("en" to "Draw Client Signature Below", "fr" to "Dessinez la signature ci-dessous", "ar" to "ارسم توقيع العميل أدناه"),
        "sim_photo_proof" to mapOf("en" to "Simulated Photo Proof Attached", "fr" to "Preuve photo simulée jointe", "ar" to "تم إرفاق إثبات الصورة المحاكاة"),
        "attach_photo_btn" to mapOf("en" to "Snap Receipt Receipt Photo", "fr" to "Prendre une photo du reçu", "ar" to "التقاط صورة إيصال الاستلام"),
        "clear_sign" to mapOf("en" to "Clear Signature", "fr" to "Effacer", "ar" to "مسح التوقيع"),
        "submit_pod" to mapOf("en" to "Submit Delivery POD", "fr" to "Soumettre le POD", "ar" to "إرسال إثبات التسليم"),
        "ops_formula_config" to mapOf("en" to "Operations pricing configurations", "fr" to "Configurations tarifaires", "ar" to "إعدادات تسعير العمليات"),
        "base_p" to mapOf("en" to "Base Price (DA)", "fr" to "Prix de Base (DA)", "ar" to "السعر الأساسي (Dinar)"),
        "price_km" to mapOf("en" to "Price Per KM", "fr" to "Prix par KM", "ar" to "السعر لكل كيلومتر"),
        "brand_label" to mapOf("en" to "Brand Identity Name", "fr" to "Nom de la Marque", "ar" to "اسم هوية العلامة التجارية"),
        "sec_passcode" to mapOf("en" to "Security Admin Passcode", "fr" to "Code Passé Admin", "ar" to "رمز مرور المسؤول الأمني"),
        "first_p" to mapOf("en" to "Set New PIN", "fr" to "Nouveau PIN", "ar" to "تعيين رمز PIN جديد"),
        "confirm_p" to mapOf("en" to "Confirm PIN", "fr" to "Confirmer", "ar" to "تأكيد الرمز"),
        "save_admin_settings" to mapOf("en" to "Save Admin Settings", "fr" to "Enregistrer les Paramètres", "ar" to "حفظ إعدادات المدير"),
        "stage_order_placed" to mapOf("en" to "Order Placed", "fr" to "Commande Passée", "ar" to "تم تقديم الطلب"),
        "stage_picked_up" to mapOf("en" to "Picked Up", "fr" to "Colis Récupéré", "ar" to "تم الاستلام"),
        "stage_in_transit" to mapOf("en" to "In Transit", "fr" to "En Transit", "ar" to "في الطريق"),
        "stage_delivered" to mapOf("en" to "Delivered", "fr" to "Livré", "ar" to "تم التسليم"),

        "set_pickup" to mapOf("en" to "Set Pickup", "fr" to "Définir le Départ", "ar" to "تحديد الاستلام"),
        "set_dropoff" to mapOf("en" to "Set Dropoff", "fr" to "Définir la Livraison", "ar" to "تحديد التسليم"),
        "localise_me" to mapOf("en" to "Localise Me", "fr" to "Me Localiser", "ar" to "تحديد موقعي"),
        "localising" to mapOf("en" to "Scanning GPS...", "fr" to "Localisation GPS...", "ar" to "جاري تحديد الموقع..."),
        "gps_success" to mapOf("en" to "Localised to your position!", "fr" to "Localisé à votre position !", "ar" to "تم تحديد موقعك!"),
        "tap_landmark" to mapOf("en" to "Tap map pins to set locations", "fr" to "Appuyez sur les épingles pour définir les lieux", "ar" to "اضغط على دبابيس الخريطة لتحديد المواقع"),
        "earnings_dashboard" to mapOf("en" to "Performance & Earnings Dashboard", "fr" to "Tableau des Gains & Performance", "ar" to "لوحة الأرباح والأداء"),
        "daily_view" to mapOf("en" to "Daily", "fr" to "Quotidien", "ar" to "يومي"),
        "weekly_view" to mapOf("en" to "Weekly", "fr" to "Hebdomadaire", "ar" to "أسبوعي"),
        "monthly_view" to mapOf("en" to "Monthly", "fr" to "Mensuel", "ar" to "شهري"),
        "gross_earnings" to mapOf("en" to "Gross Income", "fr" to "Revenu Brut", "ar" to "إجمالي الأرباح"),
        "completed_metrics" to mapOf("en" to "Rider Performance Metrics", "fr" to "Mesures de Performance", "ar" to "مؤشرات أداء السائق"),
        "acceptance_rate" to mapOf("en" to "Acceptance Rate", "fr" to "Taux d'Acceptation", "ar" to "معدل القبول"),
        "completion_rate" to mapOf("en" to "Completion Rate", "fr" to "Taux de Réussite", "ar" to "معدل الإكمال"),
        "ontime_delivery" to mapOf("en" to "On-Time Rate", "fr" to "Taux de Ponctualité", "ar" to "نسبة الالتزام بالوقت"),
        "distance_covered" to mapOf("en" to "Distance Travelled", "fr" to "Distance Parcourue", "ar" to "المسافة المقطوعة"),
        "average_fare" to mapOf("en" to "Avg. Trip Fare", "fr" to "Tarif Moyen", "ar" to "متوسط سعر التوصيلة"),
        "weekly_trend" to mapOf("en" to "Weekly Income Curve (DA / Day)", "fr" to "Courbe de Gains Hebdomadaire (DA / Jour)", "ar" to "منحنى الأرباح الأسبوعي (يومياً)"),
        "daily_hours" to mapOf("en" to "Hourly Income Curve (DA / Hour)", "fr" to "Gains Militaires Horaires (DA / Heure)", "ar" to "المنحنى ساعي الأرباح (ساعياً)"),
        "monthly_trend" to mapOf("en" to "Monthly Income Curve (DA / Week)", "fr" to "Courbe de Gains Mensuelle (DA / Semaine)", "ar" to "منحنى الأرباح الشهري (أسبوعياً)"),
        "search_placeholder" to mapOf("en" to "Search location in Algeria...", "fr" to "Chercher un lieu en Algérie...", "ar" to "البحث عن موقع في الجزائر..."),

        // App theme
        "theme_settings" to mapOf(
            "en" to "App theme",
            "fr" to "Thème de l'application",
            "ar" to "مظهر التطبيق",
        ),
        "theme_sub" to mapOf(
            "en" to "Pick a color palette for the whole app.",
            "fr" to "Choisissez une palette de couleurs pour toute l'application.",
            "ar" to "اختر لوحة ألوان للتطبيق بأكمله.",
        ),
        "approved_notif_title" to mapOf(
            "en" to "Account approved 🎉",
            "fr" to "Compte approuvé 🎉",
            "ar" to "تمت الموافقة على الحساب 🎉",
        ),
        "approved_notif_body" to mapOf(
            "en" to "Your Parcelo account has been approved — you're ready to go!",
            "fr" to "Votre compte Parcelo a été approuvé — vous pouvez commencer !",
            "ar" to "تمت الموافقة على حسابك في Parcelo — يمكنك البدء الآن!",
        ),

        // Address picker & map
        "selected_as_pickup" to mapOf("en" to "Set as Pickup", "fr" to "Définir comme Départ", "ar" to "تحديد الاستلام"),
        "selected_as_dropoff" to mapOf("en" to "Set as Dropoff", "fr" to "Définir comme Livraison", "ar" to "تحديد التسليم"),

        // Mobile client app (bottom tabs + booking flow + tracking + account)
        "tab_send" to trilingual("Send", "Envoyer", "إرسال"),
        "tab_track" to trilingual("Track", "Suivi", "تتبع"),
        "tab_account" to trilingual("Account", "Compte", "الحساب"),
        "step_route" to trilingual("Pickup & drop-off", "Départ et arrivée", "الاستلام والتسليم"),
        "step_recipient" to trilingual("Who receives it?", "Qui le reçoit ?", "من يستلمها؟"),
        "step_options" to trilingual("Speed, time & payment", "Rapidité, heure et paiement", "السرعة والوقت والدفع"),
        "route_from" to trilingual("From", "De", "من"),
        "route_to" to trilingual("To", "Vers", "إلى"),
        "route_pick_hint" to trilingual("Search, use your location, or tap the map.", "Cherchez, utilisez votre position, ou touchez la carte.", "ابحث، أو استخدم موقعك، أو انقر على الخريطة."),
        "change" to trilingual("Change", "Modifier", "تغيير"),
        "not_set" to trilingual("Not chosen yet", "Pas encore choisi", "لم يُحدَّد بعد"),
        "done" to trilingual("Done", "Terminé", "تم"),
        "close" to trilingual("Close", "Fermer", "إغلاق"),
        "sending_as" to trilingual("Sending as", "Expéditeur", "المرسل"),
        "not_you" to trilingual("Not you?", "Pas vous ?", "لست أنت؟"),
        "need_route" to trilingual("Choose your pickup and drop-off", "Choisissez le départ et l'arrivée", "اختر نقطة الاستلام والتسليم"),
        "need_same_place" to trilingual("Pickup and drop-off are the same place", "Le départ et l'arrivée sont identiques", "نقطة الاستلام والتسليم متطابقتان"),
        "need_recipient" to trilingual("Add the recipient's name", "Ajoutez le nom du destinataire", "أضف اسم المستلم"),
        "need_recipient_phone" to trilingual("Add the recipient's phone number", "Ajoutez le téléphone du destinataire", "أضف رقم هاتف المستلم"),
        "need_your_details" to trilingual("Add your name and phone", "Ajoutez votre nom et téléphone", "أضف اسمك ورقم هاتفك"),
        "book_now" to trilingual("Book now", "Réserver", "احجز الآن"),
        "total_price" to trilingual("Total", "Total", "المجموع"),
        "how_calculated" to trilingual("How is this priced?", "Comment est calculé ce prix ?", "كيف يُحسب هذا السعر؟"),
        "price_breakdown" to trilingual("Price breakdown", "Détail du prix", "تفاصيل السعر"),
        "base_fare" to trilingual("Base fare", "Tarif de base", "الأجرة الأساسية"),
        "distance_fee" to trilingual("Distance", "Distance", "المسافة"),
        "weight_mult" to trilingual("Parcel size", "Taille du colis", "حجم الطرد"),
        "speed_fee" to trilingual("Speed option", "Option de rapidité", "خيار السرعة"),
        "rounded_note" to trilingual("Rounded to the nearest 10 DA.", "Arrondi aux 10 DA les plus proches.", "مقرَّب إلى أقرب 10 دج."),
        "pickup_now" to trilingual("Now", "Maintenant", "الآن"),
        "speed_standard" to trilingual("Standard", "Standard", "عادي"),
        "speed_express" to trilingual("Express", "Express", "سريع"),
        "speed_sameday" to trilingual("Same day", "Même jour", "نفس اليوم"),
        "payment_cod" to trilingual("Cash on delivery", "Paiement à la livraison", "الدفع عند الاستلام"),
        "payment_card" to trilingual("Card", "Carte", "بطاقة"),
        "payment_wallet" to trilingual("Wallet", "Portefeuille", "المحفظة"),
        "track_empty_title" to trilingual("No deliveries yet", "Aucune livraison", "لا توجد شحنات بعد"),
        "track_empty_sub" to trilingual("Book your first parcel and follow it live here.", "Réservez votre premier colis et suivez-le en direct ici.", "احجز أول طرد لك وتابعه مباشرة هنا."),
        "book_first" to trilingual("Book a delivery", "Réserver une livraison", "احجز توصيلة"),
        "your_deliveries" to trilingual("Your deliveries", "Vos livraisons", "شحناتك"),
        // Client order search/filter
        "search_orders" to trilingual("Search deliveries", "Rechercher une livraison", "ابحث في الشحنات"),
        "no_matches" to trilingual("No delivery matches your search", "Aucune livraison ne correspond", "لا توجد شحنة مطابقة"),
        "filter_all" to trilingual("All", "Toutes", "الكل"),
        "filter_active" to trilingual("Active", "En cours", "النشطة"),
        "filter_done" to trilingual("Finished", "Terminées", "المنتهية"),
        // Delivery status, tracking and account summary
        "status_pending" to trilingual("Finding a courier", "Recherche d'un coursier", "جاري البحث عن موصّل"),
        "status_assigned" to trilingual("Courier on the way", "Coursier en route", "الموصّل في الطريق"),
        "status_in_transit" to trilingual("Out for delivery", "En cours de livraison", "في طريق التسليم"),
        "status_delivered" to trilingual("Delivered", "Livré", "تم التسليم"),
        "status_cancelled" to trilingual("Cancelled", "Annulé", "ملغاة"),
        "courier_label" to trilingual("Courier", "Coursier", "الموصّل"),
        "recipient_label" to trilingual("Recipient", "Destinataire", "المستلم"),
        "rating_new" to trilingual("new", "nouveau", "جديد"),
        "waiting_gps" to trilingual("Waiting for the courier's location…", "En attente de la position du coursier…", "في انتظار موقع الموصّل…"),
        "km_away" to trilingual("away", "de distance", "من المسافة"),
        "minutes_short" to trilingual("min", "min", "د"),
        "chat_courier" to trilingual("Message the courier", "Écrire au coursier", "راسل الموصّل"),
        "chat_placeholder" to trilingual("Type a message", "Écrire un message", "اكتب رسالة"),
        "cancel_shipment" to trilingual("Cancel this delivery", "Annuler cette livraison", "إلغاء هذه الشحنة"),
        "delivery_receipt" to trilingual("Delivered — proof of delivery saved", "Livré — preuve de livraison enregistrée", "تم التسليم — تم حفظ إثبات التسليم"),
        "orders_count" to trilingual("Orders", "Commandes", "الطلبات"),
        "in_progress" to trilingual("In progress", "En cours", "قيد التنفيذ"),
        "total_spent" to trilingual("Total spent", "Total dépensé", "إجمالي الإنفاق"),
        "avg_order" to trilingual("Avg order", "Panier moyen", "متوسط الطلب"),
        "clear_all" to trilingual("Clear all", "Tout effacer", "مسح الكل"),
        "active_now" to trilingual("Active now", "En cours", "نشط الآن"),
        "confirm_send" to trilingual("Confirm & send", "Confirmer et envoyer", "تأكيد وإرسال"),
        "booked_toast" to trilingual("Booked — we're finding a courier", "Réservé — recherche d'un coursier", "تم الحجز — نبحث عن موصّل"),
        "your_price" to trilingual("Your price", "Votre prix", "سعرك"),
        "suggested_price" to trilingual("Suggested price: %d DA", "Prix conseillé : %d DA", "السعر المقترح: %d دج"),
        "price_lower" to trilingual("Lower the price", "Baisser le prix", "خفض السعر"),
        "price_higher" to trilingual("Raise the price", "Augmenter le prix", "رفع السعر"),
        // Assignment offers
        "offers_hint_book" to trilingual("Couriers can accept your price or offer more. You choose.", "Les livreurs acceptent votre prix ou proposent plus. Vous choisissez.", "يقبل الموصّلون سعرك أو يقترحون أكثر. أنت تختار."),
        "offers_title" to trilingual("Couriers' offers", "Offres des livreurs", "عروض الموصّلين"),
        "offers_waiting" to trilingual("Waiting for a courier… They can accept your price or offer more.", "En attente d'un livreur… Il peut accepter votre prix ou proposer plus.", "في انتظار موصّل… يمكنه قبول سعرك أو اقتراح المزيد."),
        "offers_raise_hint" to trilingual("Nobody has taken it yet: a higher price draws more couriers.", "Personne ne l'a encore prise : un prix plus haut attire plus de livreurs.", "لم يأخذه أحد بعد: السعر الأعلى يجذب موصّلين أكثر."),
        "offers_raise_btn" to trilingual("Raise to %d DA", "Passer à %d DA", "رفع إلى %d دج"),
        // Offer list: courier card and counter-offer
        "offer_choose" to trilingual("Choose", "Choisir", "اختيار"),
        "offer_choose_confirm" to trilingual("Give your parcel to %1\$s for %2\$d DA?", "Confier votre envoi à %1\$s pour %2\$d DA ?", "تسليم طردك إلى %1\$s مقابل %2\$d دج؟"),
        "offer_certified" to trilingual("Certified", "Certifié", "معتمد"),
        "offer_new_courier" to trilingual("New", "Nouveau", "جديد"),
        "offer_deliveries_done" to trilingual("%d deliveries", "%d livraisons", "%d توصيلة"),
        "offer_km_away" to trilingual("%.1f\u00a0km away", "à\u00a0%.1f\u00a0km", "على بعد %.1f\u00a0كم"),
        "accept_at" to trilingual("Accept %d DA", "Accepter %d DA", "قبول %d دج"),
        "counter_offer" to trilingual("Or offer:", "Ou proposez :", "أو اقترح:"),
        "negotiable_badge" to trilingual("🤝 Price open to offers", "🤝 Prix à discuter", "🤝 السعر قابل للتفاوض"),
        // Courier counter-offers: the sender answers within a time limit
        "offer_sent_waiting" to trilingual("Offer sent: %1\$d DA — the sender answers within %2\$d s", "Offre envoyée : %1\$d DA — réponse de l'expéditeur dans %2\$d s", "تم إرسال العرض: %1\$d دج — يرد المرسل خلال %2\$d ث"),
        "offer_no_answer" to trilingual("No answer to your %d DA offer. You can make another.", "Pas de réponse à votre offre de %d DA. Vous pouvez en refaire une.", "لا رد على عرضك %d دج. يمكنك تقديم عرض آخر."),
        // Login gate tagline
        "gate_tagline" to trilingual(
            "Your meals and parcels delivered in minutes",
            "Vos repas et vos colis livrés en quelques minutes",
            "وجباتك وطرودك تصلك في دقائق"),
        // Terms acceptance gate
        "terms_title" to trilingual(
            "Terms of use",
            "Conditions d'utilisation",
            "شروط الاستخدام"),
        "terms_subtitle" to trilingual(
            "Read and accept once before you start",
            "À lire et accepter une fois avant de commencer",
            "اقرأها ووافق عليها مرة واحدة قبل البدء"),
        "terms_full" to trilingual(
            "Read the full terms ↗",
            "Lire les conditions complètes ↗",
            "قراءة الشروط كاملة ↗"),
        "terms_agree" to trilingual(
            "I have read and accept the terms of use",
            "J'ai lu et j'accepte les conditions d'utilisation",
            "قرأت شروط الاستخدام وأوافق عليها"),
        "terms_accept" to trilingual(
            "Accept and continue",
            "Accepter et continuer",
            "موافقة ومتابعة"),
        // Cancellation with penalty (the fee goes to the courier who was on the way)
        "cancel_refused_title" to trilingual("Cannot cancel", "Annulation impossible", "تعذّر الإلغاء"),
        "cancel_offline" to trilingual("Server unreachable: check your connection and try again.", "Serveur injoignable : vérifiez la connexion et réessayez.", "تعذّر الوصول إلى الخادم: تحقّق من الاتصال وأعد المحاولة."),
        "cancel_fee_title" to trilingual("Late cancellation", "Annulation tardive", "إلغاء متأخر"),
        "cancel_fee_body" to trilingual("Shipment #%1\$d cancelled: %2\$d DA fee, paid to the courier who was on the way.", "Envoi #%1\$d annulé : %2\$d DA de frais, versés au livreur qui s'était déplacé.", "تم إلغاء الطلب #%1\$d: رسوم %2\$d دج تُدفع للموصّل الذي تنقّل."),
        "cancel_free_left" to trilingual("Free to cancel for another %1\$d min %2\$02d s.", "Annulation gratuite encore %1\$d min %2\$02d s.", "الإلغاء مجاني لمدة %1\$d د %2\$02d ث أخرى."),
        "cancel_free_now" to trilingual("Cancelling is free.", "L'annulation est gratuite.", "الإلغاء مجاني."),
        "cancel_fee_now" to trilingual("The free period is over: cancelling now costs %d DA, paid to the courier.", "Le délai gratuit est passé : annuler maintenant coûte %d DA, versés au livreur.", "انتهت مدة الإلغاء المجاني: الإلغاء الآن يكلّف %d دج تُدفع للموصّل."),
        "cancel_not_allowed" to trilingual("The parcel has been picked up: it can no longer be cancelled in the app. Call the courier or support (0500 00 00 00).", "Le colis a été récupéré : il ne peut plus être annulé dans l'application. Appelez le livreur ou le support (0500 00 00 00).", "تم استلام الطرد: لم يعد بالإمكان إلغاؤه من التطبيق. اتصل بالموصّل أو بالدعم (0500 00 00 00)."),
        // Cancellation strikes
        "strike_count" to trilingual("This will be cancellation %1\$d of the %2\$d allowed in %3\$d days.", "Ce sera votre annulation n° %1\$d sur %2\$d autorisées en %3\$d jours.", "سيكون هذا الإلغاء رقم %1\$d من أصل %2\$d مسموحة خلال %3\$d أيام."),
        "strike_last" to trilingual("⚠️ Warning: this is cancellation %1\$d of %2\$d allowed in %3\$d days — your account will be blocked for %4\$d hours.", "⚠️ Attention : c'est votre annulation n° %1\$d sur %2\$d autorisées en %3\$d jours — votre compte sera bloqué %4\$d heures.", "⚠️ تنبيه: هذا هو الإلغاء رقم %1\$d من أصل %2\$d مسموحة خلال %3\$d أيام — سيتم إيقاف حسابك %4\$d ساعة."),
        "blocked_until" to trilingual("⛔ Account blocked until %s (too many cancellations). Support: 0500 00 00 00.", "⛔ Compte bloqué jusqu'au %s (trop d'annulations). Support : 0500 00 00 00.", "⛔ الحساب موقوف حتى %s (إلغاءات كثيرة). الدعم: 0500 00 00 00."),
        "cancel_confirm_title" to trilingual("Cancel this shipment?", "Annuler cet envoi ?", "إلغاء هذا الطلب؟"),
        // Withdrawing a job already taken (it goes back to the other couriers)
        "withdraw_confirm_title" to trilingual("Give this job back?", "Rendre cette course ?", "التخلي عن هذا الطلب؟"),
        "withdraw_confirm_body" to trilingual("The job goes back to the other couriers.", "La course repart vers les autres livreurs.", "يعود الطلب إلى الموصّلين الآخرين."),
        "picked_up_no_cancel" to trilingual("📦 Parcel picked up: this job can no longer be cancelled, it must be delivered.", "📦 Colis récupéré : cette course ne peut plus être annulée, elle doit être livrée.", "📦 تم استلام الطرد: لم يعد بالإمكان إلغاء هذا الطلب، ويجب تسليمه."),
        // Navigation, recent places and recipients, cash to collect
        "navigate_dropoff" to trilingual("Navigate to the drop-off", "Naviguer vers la livraison", "التوجّه إلى عنوان التسليم"),
        "recent_places" to trilingual("Recent", "Récents", "الأخيرة"),
        "recent_recipients" to trilingual("Recent recipients", "Destinataires récents", "المستلمون الأخيرون"),
        "pick_contact" to trilingual("Contacts", "Contacts", "جهات الاتصال"),
        "cod_amount" to trilingual("Amount to collect (optional)", "Montant à encaisser (facultatif)", "المبلغ المطلوب تحصيله (اختياري)"),
        "cod_help" to trilingual("The courier collects it from the recipient and hands it to you. Leave empty if nothing to collect.", "Le livreur l'encaisse auprès du destinataire et vous le remet. Laissez vide s'il n'y a rien à encaisser.", "يحصّله الموصّل من المستلم ويسلّمه لك. اتركه فارغًا إن لم يكن هناك ما يُحصَّل."),
        "cod_to_collect" to trilingual("To collect", "À encaisser", "للتحصيل"),
        "send_again" to trilingual("Send again", "Renvoyer", "إرسال مجدداً"),
        "offer_won_title" to trilingual("✅ Offer accepted!", "✅ Offre acceptée !", "✅ تم قبول العرض!"),
        "offer_won_body" to trilingual("%1\$s ➔ %2\$s · %3\$d DA — the job is yours.", "%1\$s ➔ %2\$s · %3\$d DA — la course est à vous.", "%1\$s ➔ %2\$s · %3\$d دج — الطلب لك."),
        // Referral, credit and leaderboard
        "referral_field" to trilingual("Code or phone number of the courier who invited you (optional)", "Code ou téléphone du livreur qui vous a invité (facultatif)", "رمز أو رقم هاتف الموصّل الذي دعاك (اختياري)"),
        "referral_hint" to trilingual("Their code (under their QR code) or their phone number.", "Son code (sous son QR code) ou son numéro de téléphone.", "رمزه (تحت رمز QR الخاص به) أو رقم هاتفه."),
        "invite_title" to trilingual("Invite a courier", "Invitez un livreur", "ادعُ موصّلاً"),
        "invite_body" to trilingual("Let them scan this QR code: when the courier you invited is approved, you get %d DA of credit.", "Faites scanner ce QR code : quand le livreur invité est validé, vous recevez %d DA de crédit.", "اجعله يمسح رمز QR هذا: عند اعتماد الموصّل المدعو تحصل على رصيد %d دج."),
        "invite_code" to trilingual("Your code: %s", "Votre code : %s", "رمزك: %s"),
        "invite_count" to trilingual("%d courier(s) signed up with your code", "%d livreur(s) inscrit(s) avec votre code", "%d موصّل سجّل برمزك"),
        "invite_share" to trilingual("Share the invitation", "Partager l'invitation", "مشاركة الدعوة"),
        "invite_share_text" to trilingual("Join Parcelo as a courier! Install the app and enter my code %1\$s when you sign up: %2\$s", "Rejoins Parcelo comme livreur ! Installe l'application et saisis mon code %1\$s à l'inscription : %2\$s", "انضم إلى Parcelo كموصّل! ثبّت التطبيق وأدخل رمزي %1\$s عند التسجيل: %2\$s"),
        "credit_title" to trilingual("KORVIX credit", "Crédit KORVIX", "رصيد KORVIX"),
        "credit_body" to trilingual("%d DA of credit: it pays your next commissions.", "%d DA de crédit : il paie vos prochaines commissions.", "رصيد %d دج: يدفع عمولاتك القادمة."),
        "rank_title_week" to trilingual("🏆 Ranking of the week", "🏆 Classement de la semaine", "🏆 ترتيب الأسبوع"),
        "rank_title_month" to trilingual("🏆 Ranking of the month", "🏆 Classement du mois", "🏆 ترتيب الشهر"),
        "rank_ends_in" to trilingual("Ends in %s", "Fin dans %s", "ينتهي بعد %s"),
        "rank_days_hours" to trilingual("%1\$d d %2\$d h", "%1\$d j %2\$d h", "%1\$d ي %2\$d س"),
        "rank_hours_min" to trilingual("%1\$d h %2\$d min", "%1\$d h %2\$d min", "%1\$d س %2\$d د"),
        "rank_minutes" to trilingual("%d min", "%d min", "%d د"),
        "rank_points" to trilingual("%d pts", "%d pts", "%d نقطة"),
        "rank_in_prizes" to trilingual("🏆 You're in the prizes: %d DA if it stays this way.", "🏆 Vous êtes dans les primes : %d DA si ça reste ainsi.", "🏆 أنت ضمن الفائزين: %d دج إذا بقي الترتيب هكذا."),
        "rank_almost" to trilingual("You meet the conditions: climb a few places to reach the prizes.", "Vous remplissez les conditions : gagnez quelques places pour entrer dans les primes.", "أنت تستوفي الشروط: تقدّم بضع مراتب لتصل إلى المكافآت."),
        "rank_missing" to trilingual("%d more deliveries to qualify for the prizes.", "Encore %d course(s) pour avoir droit aux primes.", "بقي %d طلب للتأهل للمكافآت."),
        "rank_on_time_low" to trilingual("On time: %1\$d %% — %2\$d %% needed for the prizes.", "À l'heure : %1\$d %% — il en faut %2\$d %% pour les primes.", "في الوقت: %1\$d %% — يلزم %2\$d %% للمكافآت."),
        "rank_negative" to trilingual("Your score must be positive to win: avoid giving jobs back.", "Votre score doit être positif pour gagner : évitez de rendre des courses.", "يجب أن تكون نقاطك موجبة للفوز: تجنّب التخلي عن الطلبات."),
        "rank_none" to trilingual("Deliver your first job of the period to enter the ranking.", "Livrez votre première course de la période pour entrer au classement.", "سلّم أول طلب في هذه الفترة لتدخل الترتيب."),
        "rank_prizes" to trilingual("Prizes: %s", "Primes : %s", "المكافآت: %s"),
        "rank_rules" to trilingual("+%1\$d pts per delivery · +%2\$d on time · −%3\$d per job given back or cancelled", "+%1\$d pts par course · +%2\$d à l'heure · −%3\$d par course rendue ou annulée", "+%1\$d نقطة لكل طلب · +%2\$d في الوقت · −%3\$d لكل طلب مُتخلّى عنه أو مُلغى"),
        "rank_conditions" to trilingual("To win: at least %1\$d deliveries and %2\$d %% on time. The prize is added to your credit when the period ends.", "Pour gagner : au moins %1\$d courses et %2\$d %% à l'heure. La prime s'ajoute à votre crédit à la fin de la période.", "للفوز: %1\$d طلبات على الأقل و%2\$d %% في الوقت. تُضاف المكافأة إلى رصيدك في نهاية الفترة."),
        "rank_last_prize" to trilingual("🎉 Last period: %1\$s place, %2\$d DA prize added to your credit.", "🎉 %3\$s : %1\$s, %2\$d DA de prime ajoutés à votre crédit.", "🎉 الفترة الماضية: %1\$s، أُضيفت مكافأة %2\$d دج إلى رصيدك."),
        "rank_you" to trilingual("you", "vous", "أنت"),
        "eta_expected" to trilingual("⏱ Expected at %1\$s (≈ %2\$d min)", "⏱ Arrivée estimée à %1\$s (≈ %2\$d min)", "⏱ الوصول المتوقع %1\$s (≈ %2\$d د)"),
        "timing_delivered" to trilingual("⏱ Delivered in %1\$d min (estimate %2\$d min)", "⏱ Livré en %1\$d min (estimation %2\$d min)", "⏱ تم التسليم في %1\$d د (التقدير %2\$d د)"),
        "timing_on_time_title" to trilingual("Delivered on time", "Livré à l'heure", "تم التسليم في الوقت"),
        "timing_late_title" to trilingual("Delivered late", "Livré en retard", "تم التسليم متأخراً"),
        "timing_body" to trilingual("Delivered in %1\$d min — estimate was %2\$d min.", "Livré en %1\$d min — l'estimation était de %2\$d min.", "تم التسليم في %1\$d د — كان التقدير %2\$d د."),
        "timing_late_by" to trilingual("(%d min over)", "(%d min de plus)", "(%d د زيادة)"),
    )

    /**
     * Resolves in three steps: normalise the language, find the first table that holds the key,
     * then pick a language from that entry. For example, get("tab_send", "de") normalises "de" to
     * "en". No earlier table is assumed to hold "tab_send", so the entry comes from dict, and the
     * result is "Send". get("offers_raise_btn", "fr") returns "Passer à %d DA", and the caller
     * still has to format the number into it. The method never throws and never returns null. It
     * builds no new strings; it returns an entry's own text or the key that was passed in.
     */
    fun get(key: String, lang: String): String {
        // Only the exact lowercase codes "fr" and "ar" are kept. Anything else, such as "FR",
        // "fr-FR", "de" or an empty string, is treated as "en". A locale tag must therefore be cut
        // down to its lowercase language part before the call, or the user sees English.
        val validLang = if (lang == "fr" || lang == "ar") lang else "en"
        // The extra table is checked first, then the base dict, then the
        // other text tables; missing languages fall back to English, unknown
        // keys to the key itself.
        val entry = TranslationsExtra.lookup(key)
            ?: dict[key]
            ?: LongDistanceTexts.dict[key]
            ?: HistoryTexts.dict[key]
            ?: CommissionTexts.dict[key]
            ?: TrackShareTexts.dict[key]
            ?: ReferralTexts.dict[key]
        // entry is the inner language map from whichever table answered first. A key found in an
        // earlier table hides the same key in every later table, even when the later table's entry
        // has more languages.
        if (entry != null) {
            // Falls back from the requested language to English, then to the key itself. With lang
            // "ar" and an entry that holds only "en" and "fr", the English text is returned. With
            // an entry that holds neither "ar" nor "en", the raw key is returned. This keeps the
            // result non-null even for partial entries from the other tables.
            return entry[validLang] ?: entry["en"] ?: key
        }
        // Reached only when no table holds the key. The key string itself is returned, so an
        // unknown key such as "some_new_label" shows up on screen as "some_new_label" instead of
        // failing. A format call on that result then has no markers to fill.
        return key
    }

    // Builds an entry with the three languages (en, fr, ar).
    private fun trilingual(en: String, fr: String, ar: String): Map<String, String> =
        mapOf("en" to en, "fr" to fr, "ar" to ar)
}
