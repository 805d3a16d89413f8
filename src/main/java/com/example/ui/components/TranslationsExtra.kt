/*
 * The extra text table that Translations.get consults before its own dict. It holds the sender
 * flow's x_* keys, the fx_* server-refusal, chat and notification keys, the c_* courier keys and a
 * few loose labels, each passed through t3 with its English, French and Arabic wording in that
 * order. lookup also answers for the tables TranslationsPause and TranslationsMeal,
 * which nothing else reaches.
 */
package com.example.ui.components

/** Builds one entry with the three languages (en, fr, ar). */
fun t3(en: String, fr: String, ar: String): Map<String, String> =
    mapOf("en" to en, "fr" to fr, "ar" to ar)

/**
 * lookup returns the whole language map for a key, and the caller picks the language from it. The
 * tables are checked in list order, so a key also present in TranslationsPause or TranslationsMeal
 * is answered by this file's dict. dict is declared before tables, and object properties
 * initialise in declaration order, so tables captures the filled map, not null. The pause and meal
 * maps are read once, when this object first initialises.
 */
object TranslationsExtra {
    /**
     * Templates are filled by their callers: fmt passes strings only, so fx_ref_*, x_route,
     * x_po_open_title, c_approval_suspended_body and c_accept_at use %s markers.
     */
    private val dict: Map<String, Map<String, String>> = mapOf(
        // Sender flow, step 1: pickup and drop-off
        "x_s1_title" to t3("Pickup & drop-off", "Départ et arrivée", "الانطلاق والوصول"),
        "x_s1_meta" to t3("Where does the courier pick up your parcel, and where does it go?", "Où le livreur récupère-t-il votre colis, et où va-t-il ?", "من أين يستلم الموصّل طردك، وإلى أين يذهب؟"),
        "x_from" to t3("From", "Départ", "من"),
        "x_to" to t3("To", "Arrivée", "إلى"),
        "x_from_here" to t3("From my current location", "Depuis ma position", "من موقعي الحالي"),
        "x_from_ph" to t3("Search the pickup address", "Rechercher l'adresse de départ", "ابحث عن عنوان الانطلاق"),
        "x_to_ph" to t3("Search the drop-off address", "Rechercher l'adresse d'arrivée", "ابحث عن عنوان الوصول"),
        "x_change" to t3("Change", "Modifier", "تغيير"),
        "x_recent" to t3("Recent", "Récents", "الأخيرة"),
        "x_just_now" to t3("Keep this pickup", "Garder ce départ", "الإبقاء على نقطة الانطلاق"),
        "x_gps_fail" to t3("Location unavailable: search an address or choose it on the map.", "Position indisponible : cherchez une adresse ou choisissez-la sur la carte.", "الموقع غير متاح: ابحث عن عنوان أو اختره على الخريطة."),
        "x_checking_reach" to t3("Checking the delivery area…", "Vérification de la zone de livraison…", "جارٍ التحقق من منطقة التوصيل…"),
        "x_route" to t3("%1\$s · ≈ %2\$s min", "%1\$s · ≈ %2\$s min", "%1\$s · ≈ %2\$s د"),
        "x_continue" to t3("Continue", "Continuer", "متابعة"),
        "x_back" to t3("Back", "Retour", "رجوع"),
        "x_cancel" to t3("Cancel", "Annuler", "إلغاء"),
        "x_places" to t3("Addresses", "Adresses", "العناوين"),
        "x_my_current_location" to t3("My current location", "Ma position actuelle", "موقعي الحالي"),
        "x_map_pick" to t3("Choose on the map", "Choisir sur la carte", "اختر على الخريطة"),
        "x_map_tap" to t3("Tap the map to place the pin.", "Touchez la carte pour placer l'épingle.", "المس الخريطة لوضع الدبوس."),
        "x_map_use" to t3("Use this point", "Utiliser ce point", "استخدام هذه النقطة"),
        "x_pick_pickup_title" to t3("Pickup point", "Point de départ", "نقطة الانطلاق"),
        "x_pick_dropoff_title" to t3("Drop-off point", "Point d'arrivée", "نقطة الوصول"),
        "x_pin_saved_gate_off" to t3("Pin saved. Complete both addresses to continue.", "Épingle enregistrée. Complétez les deux adresses pour continuer.", "تم حفظ الدبوس. أكمل العنوانين للمتابعة."),
        "x_locating_gps" to t3("Locating you…", "Localisation…", "جارٍ تحديد موقعك…"),
        "x_preparing_route" to t3("Preparing the route…", "Préparation de l'itinéraire…", "جارٍ تحضير المسار…"),
        "x_set_pickup_address" to t3("Set the pickup address", "Indiquez l'adresse de départ", "حدّد عنوان الانطلاق"),
        "x_where_to_send" to t3("Where are you sending?", "Où envoyez-vous ?", "إلى أين ترسل؟"),
        "x_gps_not_synced_retry" to t3("GPS not ready yet — tap to retry", "GPS pas encore prêt — touchez pour réessayer", "GPS غير جاهز بعد — المس لإعادة المحاولة"),
        "x_tap_pin_retry_route" to t3("Drop-off not located — tap to retry the route", "Arrivée non localisée — touchez pour relancer l'itinéraire", "لم يُحدَّد موقع الوصول — المس لإعادة حساب المسار"),
        "x_offline" to t3("Server unreachable: your order was not sent. Check your connection and try again.", "Serveur injoignable : votre commande n'est pas partie. Vérifiez la connexion et réessayez.", "تعذّر الوصول إلى الخادم: لم يُرسَل طلبك. تحقّق من الاتصال وأعد المحاولة."),
        // Destination in another wilaya: open-price long-distance offer and map picker
        "x_po_open_title" to t3("Long distance to %s", "Longue distance vers %s", "مسافة طويلة نحو %s"),
        "x_po_open_body" to t3("This address is in another wilaya: a long-distance courier can take your parcel.", "Cette adresse est dans une autre wilaya : un livreur longue distance peut prendre votre colis.", "هذا العنوان في ولاية أخرى: يمكن لموصّل المسافات الطويلة أن ينقل طردك."),
        "x_po_quote" to t3("Suggested price:", "Prix conseillé :", "السعر المقترح:"),
        "x_po_continue" to t3("Continue with long distance", "Continuer en longue distance", "المتابعة بمسافة طويلة"),
        "x_po_change" to t3("Change the destination", "Changer la destination", "تغيير الوجهة"),
        "x_po_editor_close" to t3("Close", "Fermer", "إغلاق"),
        "x_po_pin_pickup" to t3("Place the pickup pin", "Placez l'épingle de départ", "ضع دبوس الانطلاق"),
        "x_po_pin_dropoff" to t3("Place the drop-off pin", "Placez l'épingle d'arrivée", "ضع دبوس الوصول"),
        "x_po_pin_done" to t3("Done", "Valider", "تم"),
        "x_po_co_offline" to t3("The map is unavailable: check your connection.", "Carte indisponible : vérifiez votre connexion.", "الخريطة غير متاحة: تحقّق من اتصالك."),
        // Sender sign-up
        "x_su_title" to t3("Your details", "Vos coordonnées", "معلوماتك"),
        "x_su_sub" to t3("Your name and number let the courier reach you.", "Votre nom et votre numéro permettent au livreur de vous joindre.", "يسمح اسمك ورقمك للموصّل بالتواصل معك."),
        "x_su_name" to t3("Full name", "Nom complet", "الاسم الكامل"),
        "x_su_phone" to t3("Phone number", "Numéro de téléphone", "رقم الهاتف"),
        "x_su_err_name" to t3("Enter your name (at least 2 letters).", "Saisissez votre nom (au moins 2 lettres).", "أدخل اسمك (حرفان على الأقل)."),
        "x_su_err_phone" to t3("Enter a valid phone number (at least 9 digits).", "Saisissez un numéro valide (au moins 9 chiffres).", "أدخل رقم هاتف صالحاً (9 أرقام على الأقل)."),
        "choose_on_map" to t3("Choose on the map", "Choisir sur la carte", "اختر على الخريطة"),
        "from_price" to t3("From", "Dès", "ابتداءً من"),
        "parcel_small" to t3("Small parcel", "Petit colis", "طرد صغير"),
        "handling_small" to t3("Small parcel — carry it in the bag", "Petit colis — à porter dans le sac", "طرد صغير — احمله في الحقيبة"),
        // Server refusals (RefusalTexts)
        "fx_plan_err_soon" to t3("This time is too soon: choose a later time.", "Cet horaire est trop proche : choisissez plus tard.", "هذا الموعد قريب جداً: اختر وقتاً لاحقاً."),
        "fx_plan_err_far" to t3("This date is too far ahead: choose an earlier one.", "Cette date est trop lointaine : choisissez plus tôt.", "هذا التاريخ بعيد جداً: اختر موعداً أقرب."),
        "fx_ref_ld_suggested" to t3("This parcel goes to another wilaya: book it as a long-distance delivery.", "Cet envoi va dans une autre wilaya : réservez-le en longue distance.", "هذا الطرد يذهب إلى ولاية أخرى: احجزه كتوصيل لمسافة طويلة."),
        "fx_ref_wilaya_closed" to t3("We don't deliver from %1\$s to %2\$s yet.", "Pas encore de livraison de %1\$s vers %2\$s.", "لا نوصل بعد من %1\$s إلى %2\$s."),
        "fx_ref_too_far" to t3("We don't deliver this far yet: %1\$s km, for at most %2\$s km.", "Pas encore de livraison à cette distance : %1\$s km, pour %2\$s km au plus.", "لا نوصل بعد إلى هذه المسافة: %1\$s كم، والحد الأقصى %2\$s كم."),
        "fx_ref_resto_far" to t3("This restaurant doesn't deliver this far (%s km).", "Ce restaurant ne livre pas aussi loin (%s km).", "هذا المطعم لا يوصل إلى هذه المسافة (%s كم)."),
        "fx_refused_generic" to t3("Request refused by the server.", "Demande refusée par le serveur.", "رفض الخادم الطلب."),
        // Roles and chat
        "fx_role_expediteur" to t3("This number is registered as a sender: it can send parcels but not deliver them.", "Ce numéro est inscrit comme expéditeur : il peut envoyer des colis, pas les livrer.", "هذا الرقم مسجّل كمُرسِل: يمكنه إرسال الطرود لا توصيلها."),
        "fx_a_courier_cap" to t3("Courier", "Livreur", "الموصّل"),
        "fx_a_sender_cap" to t3("Sender", "Expéditeur", "المُرسِل"),
        "fx_chat_not_sent" to t3("⚠ Message not sent: check your connection and try again.", "⚠ Message non envoyé : vérifiez la connexion et réessayez.", "⚠ لم تُرسَل الرسالة: تحقّق من الاتصال وأعد المحاولة."),
        // Notification channels (name, then description) and lock-screen texts
        "fx_ch_courier" to t3("New jobs", "Nouvelles courses", "طلبات جديدة"),
        "fx_chd_courier" to t3("Rings for every new delivery job.", "Sonne à chaque nouvelle course.", "يرنّ عند كل طلب توصيل جديد."),
        "fx_ch_reminder" to t3("Reminders", "Rappels", "تذكيرات"),
        "fx_chd_reminder" to t3("Reminders about jobs still waiting.", "Rappels des courses en attente.", "تذكيرات بالطلبات المنتظرة."),
        "fx_ch_sender" to t3("My deliveries", "Mes envois", "شحناتي"),
        "fx_chd_sender" to t3("Updates on your parcels.", "Suivi de vos colis.", "مستجدات طرودك."),
        "fx_ch_message" to t3("Messages", "Messages", "الرسائل"),
        "fx_chd_message" to t3("Chat messages about a delivery.", "Messages échangés sur une livraison.", "رسائل المحادثة حول التوصيل."),
        "fx_ch_confirmed" to t3("Order confirmed", "Commande confirmée", "تأكيد الطلب"),
        "fx_chd_confirmed" to t3("When your order is confirmed.", "Quand votre commande est confirmée.", "عند تأكيد طلبك."),
        "fx_ch_accepted" to t3("Order accepted", "Commande acceptée", "قبول الطلب"),
        "fx_chd_accepted" to t3("When a courier accepts your order.", "Quand un livreur accepte votre commande.", "عندما يقبل موصّل طلبك."),
        "fx_ch_delivered" to t3("Order delivered", "Commande livrée", "تسليم الطلب"),
        "fx_chd_delivered" to t3("When your parcel is delivered.", "Quand votre colis est livré.", "عند تسليم طردك."),
        "fx_pub_message" to t3("New message", "Nouveau message", "رسالة جديدة"),
        "fx_pub_new_job" to t3("New delivery job", "Nouvelle course", "طلب توصيل جديد"),
        "fx_pub_courier" to t3("Update on your job", "Mise à jour de votre course", "تحديث على طلبك"),
        "fx_pub_sender" to t3("Update on your delivery", "Mise à jour de votre envoi", "تحديث على شحنتك"),
        "pair_pub" to t3("Account update", "Mise à jour du compte", "تحديث الحساب"),
        // Courier approval, role and sign-up
        "c_approval_check_again" to t3("Check again", "Vérifier à nouveau", "تحقّق مجدداً"),
        "c_approval_error_title" to t3("Connection problem", "Problème de connexion", "مشكلة في الاتصال"),
        "c_approval_pending" to t3("Awaiting approval", "En attente de validation", "في انتظار الموافقة"),
        "c_approval_waiting_body" to t3("Your application has been received. We are checking your details and will activate your account soon.", "Votre demande est reçue. Nous vérifions vos informations et activerons votre compte bientôt.", "تم استلام طلبك. نحن نتحقق من معلوماتك وسنفعّل حسابك قريباً."),
        "c_approval_rejected_title" to t3("Application not accepted", "Demande non acceptée", "لم يُقبَل الطلب"),
        "c_approval_rejected_body" to t3("Your courier application was not accepted. Contact support for more information.", "Votre demande de livreur n'a pas été acceptée. Contactez le support pour en savoir plus.", "لم يُقبَل طلبك كموصّل. تواصل مع الدعم لمزيد من المعلومات."),
        "c_approval_suspended_title" to t3("Account suspended", "Compte suspendu", "الحساب موقوف"),
        "c_approval_suspended_body" to t3("Your account is suspended until the commission you owe (%s) is paid.", "Votre compte est suspendu jusqu'au paiement de la commission due (%s).", "حسابك موقوف إلى أن تُدفَع العمولة المستحقة (%s)."),
        "c_role_title_exp" to t3("Sender account", "Compte expéditeur", "حساب مُرسِل"),
        "c_role_expediteur_reg" to t3("This number is registered as a sender, so it cannot sign up as a courier. Contact us to change it.", "Ce numéro est inscrit comme expéditeur : il ne peut pas s'inscrire comme livreur. Contactez-nous pour le changer.", "هذا الرقم مسجّل كمُرسِل، فلا يمكنه التسجيل كموصّل. تواصل معنا لتغييره."),
        "c_role_call" to t3("Call us", "Nous appeler", "اتصل بنا"),
        "c_role_wa" to t3("Write to us on WhatsApp", "Nous écrire sur WhatsApp", "راسلنا على واتساب"),
        "c_reg_fix" to t3("Use another number", "Utiliser un autre numéro", "استخدام رقم آخر"),
        "c_signup_title" to t3("Become a courier", "Devenir livreur", "كن موصّلاً"),
        // Courier jobs and tabs
        "c_accept_at" to t3("Accept for %s", "Accepter pour %s", "قبول مقابل %s"),
        "c_nav_jobs" to t3("Jobs", "Courses", "الطلبات"),
        "c_nav_active" to t3("Active", "En cours", "الجارية"),
        "c_nav_account" to t3("Account", "Compte", "الحساب"),
    )

    /** The pause and meal tables come after this file's own entries. */
    private val tables = listOf(dict, TranslationsPause.dict, TranslationsMeal.dict)

    /** The first language map held for key, or null when none of the tables knows it. */
    fun lookup(key: String): Map<String, String>? = tables.firstNotNullOfOrNull { it[key] }
}
