/*
 * The view model every screen shares. It builds the repository over the app's Room database and
 * holds the app-wide state: the chosen role and the role of the shown screen, the language, the
 * accepted terms version, the privacy settings and the stream of in-app alerts. The role,
 * language, terms version and sender registration live in SharedPreferences and are read while
 * the view model is built, so a returning user's values hold from the first frame. The flows
 * that call the backend are extension functions in the other files of this package; each
 * workspace's state has its own section below.
 */
package com.example.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.ApiOffline
import com.example.api.BackendDeliveryStatus
import com.example.api.CourierCommission
import com.example.api.DeliveryChatApi
import com.example.api.DeliveryGoneException
import com.example.api.since
import com.example.data.model.ChatMessage
import com.example.api.CourierJobsApi
import com.example.api.CourierReportApi
import com.example.api.LdBooking
import com.example.api.LdBookingInput
import com.example.api.LdCodes
import com.example.api.LdError
import com.example.api.LdInfo
import com.example.api.LdRules
import com.example.api.LdTermsAck
import com.example.api.LongDistanceApi
import com.example.api.MyOffer
import com.example.api.NetworkJob
import com.example.api.RegisterResult
import com.example.api.ServerRefusal
import com.example.api.serverRefusal
import com.example.api.pickup
import com.example.api.release
import com.example.data.model.AppConditions
import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.data.repository.CourierEarningsLedger
import com.example.ui.components.Translations
import com.example.ui.util.RefusalTexts
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.example.api.RoleGuard
import com.example.data.database.DeliveryDatabase
import com.example.data.model.AdminSettings
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import com.example.data.repository.LongDistanceStore
import com.example.data.repository.RoomDeliveryRepository
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import com.example.api.ApiCalls
import com.example.api.GrowthApi
import com.example.api.LdQuote
import com.example.api.PublicAnnouncedTrip
import com.example.api.RemoteTariffs
import com.example.api.SavedAddressItem
import com.example.api.TrackLinkField
import com.example.api.Wilaya
import com.example.api.parseTariffs
import com.example.api.parseWilaya
import com.example.data.model.PricingRules
import com.example.data.model.ReachState
import com.example.ui.components.RecentPlace
import com.example.ui.components.recentPlaces
import com.example.ui.util.fetchRoadRoute
import com.example.ui.util.haversineKm
import java.util.Locale
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import org.json.JSONArray
import org.json.JSONObject
import com.example.api.ClientRef
import com.example.api.DeliveryLookup
import com.example.data.model.CancelQuote
import com.example.data.model.VehicleType
import com.example.ui.util.amountToCollect
import kotlin.math.roundToLong

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    // ── Data ────────────────────────────────────────────────────────────────────────────────

    val repository: DeliveryRepository = DeliveryDatabase.getDatabase(application).let { db ->
        RoomDeliveryRepository(
            db.deliveryDao(), db.adminSettingsDao(), db.driverDao(),
            db.chatDao(), db.userPrivacySettingsDao(), db.notificationDao(),
        )
    }

    val allRequests: StateFlow<List<DeliveryRequest>> =
        repository.allRequests.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val allDrivers: StateFlow<List<DriverProfile>> =
        repository.allDrivers.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val notifications: StateFlow<List<NotificationAlert>> =
        repository.allNotifications.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val adminSettings: StateFlow<AdminSettings> =
        repository.adminSettings.stateIn(viewModelScope, SharingStarted.Eagerly, AdminSettings())

    // ── Stored app state (SharedPreferences, read here so it holds from construction) ───────

    private val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private val _activeRole = MutableStateFlow(prefs.getString(KEY_ROLE, null))
    /** The role the user works in ("SENDER", "COURIER", "ADMIN"); null until one is chosen. */
    val activeRole: StateFlow<String?> = _activeRole.asStateFlow()

    private val _language = MutableStateFlow(prefs.getString(KEY_LANGUAGE, null) ?: UserPrivacySettings().language)

    private val _termsAcceptedVersion = MutableStateFlow(prefs.getInt(KEY_TERMS, 0))
    /** Version of the terms the user accepted; 0 for none. */
    val termsAcceptedVersion: StateFlow<Int> = _termsAcceptedVersion.asStateFlow()

    private val _isSenderRegistered = MutableStateFlow(prefs.getBoolean(KEY_SENDER_REGISTERED, false))
    val isSenderRegistered: StateFlow<Boolean> = _isSenderRegistered.asStateFlow()

    // ── Privacy settings (Room; the stored language until the row is read) ─────────────────

    private val _privacySettings = MutableStateFlow(UserPrivacySettings(language = _language.value))
    val privacySettings: StateFlow<UserPrivacySettings> = _privacySettings.asStateFlow()
    private val privacyRead = CompletableDeferred<Unit>()

    init {
        viewModelScope.launch { repository.seedDatabaseWithDefaults() }
        viewModelScope.launch {
            repository.privacySettings.collect {
                _privacySettings.value = it
                privacyRead.complete(Unit)
            }
        }
        keepCourierPush()
    }

    /** Suspends until the stored privacy row has been read: its courier id is not known before. */
    internal suspend fun awaitPrivacySettings() = privacyRead.await()

    // ── App shell: roles and language ──────────────────────────────────────────────────────

    private val _currentRole = MutableStateFlow<String?>(null)
    /** Role of the destination on screen, published by the navigation. */
    val currentRole: StateFlow<String?> = _currentRole.asStateFlow()

    private val _lockedRole = MutableStateFlow<String?>(null)
    /** Role the server fixed for this login, when it refused another one. */
    val lockedRole: StateFlow<String?> = _lockedRole.asStateFlow()

    private val _testAccount = MutableStateFlow(false)
    /** A test account may use every role, whatever the server's lock. */
    val testAccount: StateFlow<Boolean> = _testAccount.asStateFlow()

    /** The user's choice of role; kept across launches. */
    fun chooseRole(role: String) {
        _activeRole.value = role
        prefs.edit().putString(KEY_ROLE, role).apply()
    }

    /**
     * The shown destination's role; it does not change the chosen role. The API's role gate lets
     * admin calls through only while the admin workspace is shown.
     */
    fun setRole(role: String) {
        _currentRole.value = role
        RoleGuard.role = role
    }

    /** The server says this login belongs to [role]. */
    fun noteServerRole(role: String) {
        _lockedRole.value = role
    }

    /** Switches the workspace to [role]; refused when the server locked the login to another role. */
    fun switchMode(role: String): Boolean {
        val locked = _lockedRole.value
        if (locked != null && locked != role && !_testAccount.value) return false
        chooseRole(role)
        return true
    }

    fun switchModeTo(role: String) {
        switchMode(role)
    }

    /** The app language: "fr", "ar" or "en". */
    fun language(): String = _language.value

    fun setLanguage(lang: String) {
        _language.value = lang
        prefs.edit().putString(KEY_LANGUAGE, lang).apply()
        _privacySettings.value = _privacySettings.value.copy(language = lang)
        viewModelScope.launch {
            val stored = repository.getPrivacySettings() ?: UserPrivacySettings()
            repository.updatePrivacySettings(stored.copy(language = lang))
        }
    }

    /** The server's refusal of the last registration, shown until dismissed. */
    val registrationRefusal = MutableStateFlow<ServerRefusal?>(null)

    /** Forgets the sender registration, e.g. when the server gives the number another role. */
    fun resetSenderRegistration() {
        _isSenderRegistered.value = false
        prefs.edit().putBoolean(KEY_SENDER_REGISTERED, false).apply()
    }

    // ── Alerts ─────────────────────────────────────────────────────────────────────────────

    /**
     * Buffered, because the banner holds each alert for seconds: a booking or a completion
     * emitting an alert must not wait for the banner.
     */
    internal val _latestAlert = MutableSharedFlow<NotificationAlert>(extraBufferCapacity = 16)
    val latestAlert: SharedFlow<NotificationAlert> = _latestAlert.asSharedFlow()

    companion object {
        /** Preferences file of the app shell, shared with the first-run language check. */
        const val PREFS = "delivro_ui"
        const val KEY_LANGUAGE = "language"
        private const val KEY_ROLE = "active_role"
        private const val KEY_TERMS = "terms_version"
        private const val KEY_SENDER_REGISTERED = "sender_registered"
    }

    // Courier hub

    /** Platform conditions published with the tariffs (credits, cancellation); defaults until known. */
    private val _conditions = MutableStateFlow(AppConditions())
    val conditions: StateFlow<AppConditions> = _conditions.asStateFlow()

    /** Backend ids of jobs support deleted while a courier held them. */
    val deletedBySupport = MutableStateFlow<Set<Long>>(emptySet())

    private val _ldRules = MutableStateFlow<LdRules?>(null)
    val ldRules: StateFlow<LdRules?> = _ldRules.asStateFlow()

    /** Why the last accept or offer failed; the jobs tab and the offer sheet show it. */
    private val _acceptError = MutableStateFlow<JobActionError?>(null)
    val acceptError: StateFlow<JobActionError?> = _acceptError.asStateFlow()

    /** Commission per accepted job (backend id), as the job carried it. */
    private val _courierCommissions = MutableStateFlow<Map<Long, CourierCommission>>(emptyMap())
    val courierCommissions: StateFlow<Map<Long, CourierCommission>> = _courierCommissions.asStateFlow()

    val earningsLedger = MutableStateFlow(CourierEarningsLedger())

    /** The long-distance terms reminder a courier acknowledges before an offer or an accept. */
    val ldRappelCourier = LdRappelController(viewModelScope, "COURIER") { role, price, lang ->
        LongDistanceApi.rappel(role, price, lang)
    }

    class JobActionError(val text: String?, val refusal: ServerRefusal?)

    sealed class AcceptOutcome {
        class Accepted(val job: NetworkJob) : AcceptOutcome()
        class Failed(val error: JobActionError) : AcceptOutcome()
    }

    /**
     * Signs the phone up as a courier, then keeps the courier's profile on the device. A refusal
     * is kept for the signup screen (a number held by another role also locks that role); when the
     * server cannot be reached the profile is kept all the same, and the hub registers the phone
     * once the server answers that it does not know it.
     */
    fun registerCourier(phone: String, name: String, vehicleType: String, referralCode: String?) {
        viewModelScope.launch {
            val result = CourierReportApi.register(
                phone, name, vehicleType, null, null, null, "COURIER",
                termsVersion = termsAcceptedVersion.value.takeIf { it > 0 }, language = language(),
            )
            if (result is RegisterResult.Refused) {
                registrationRefusal.value = result.refusal
                if (result.refusal.isRoleConflict) noteServerRole(if (result.refusal.isRoleLivreur) "COURIER" else "SENDER")
                return@launch
            }
            // Registration carries no referral code: the code goes as the courier's referral.
            if (result is RegisterResult.Registered && referralCode != null) CourierJobsApi.lateReferral(phone, referralCode)
            val id = (repository.allDrivers.first().maxOfOrNull { it.id } ?: 0L) + 1
            repository.insertDriver(DriverProfile(id = id, name = name, phone = phone, vehicleType = vehicleType))
            val settings = repository.getPrivacySettings() ?: UserPrivacySettings()
            repository.updatePrivacySettings(settings.copy(registeredCourierId = id))
        }
    }

    fun dismissRegistrationRefusal() {
        registrationRefusal.value = null
    }

    /** The server's record of the courier: a test account may use every role. */
    fun noteAccountInfo(info: CourierJobsApi.VerifyInfo) {
        _testAccount.value = info.testAccount
    }

    fun refreshLongDistanceRules() {
        viewModelScope.launch { LongDistanceApi.rules().onSuccess { _ldRules.value = it } }
    }

    fun dismissAcceptError() {
        _acceptError.value = null
    }

    /**
     * Keeps the profile on the device. A vehicle other than the stored one is first sent to the
     * server as the courier's change request; [sent] runs once that is done.
     */
    fun updateDriver(driver: DriverProfile, sent: () -> Unit = {}) {
        viewModelScope.launch {
            if (repository.getDriverById(driver.id)?.vehicleType != driver.vehicleType) {
                CourierReportApi.register(driver.phone, driver.name, driver.vehicleType, null, null, null, "COURIER")
            }
            repository.updateDriver(driver)
            sent()
        }
    }

    /** Takes a city job on the server; a refusal or no answer is kept in acceptError. */
    suspend fun acceptJob(job: NetworkJob, courierName: String, courierPhone: String, vehicleId: String): AcceptOutcome =
        CourierJobsApi.accept(job.id, courierPhone, courierName, vehicleId, null, null).fold(
            onSuccess = { AcceptOutcome.Accepted(it) },
            onFailure = { AcceptOutcome.Failed(jobActionError(it)) },
        )

    suspend fun offerJob(
        job: NetworkJob, courierName: String, courierPhone: String, priceUzs: Double, vehicleId: String,
        courierLat: Double?, courierLon: Double?,
    ): Result<MyOffer> =
        CourierJobsApi.offer(job.id, courierPhone, courierName, vehicleId, priceUzs, courierLat, courierLon)
            .onFailure { jobActionError(it) }

    suspend fun ldOffer(
        job: NetworkJob, driver: DriverProfile, vehicleId: String, lat: Double?, lng: Double?,
        amount: Double, departure: Long, arrival: Long, ack: LdTermsAck?,
    ): Result<MyOffer> =
        LongDistanceApi.offerJob(job.id, driver.phone, driver.name, vehicleId, amount, departure, arrival, lat, lng, ack)
            .onFailure { jobActionError(it) }

    suspend fun ldAccept(
        job: NetworkJob, driver: DriverProfile, vehicleId: String, lat: Double?, lng: Double?,
        departure: Long?, arrival: Long?, ack: LdTermsAck?,
    ): Result<NetworkJob> =
        LongDistanceApi.acceptJob(job.id, driver.phone, driver.name, vehicleId, lat, lng, departure, arrival, ack)
            .onSuccess { acceptNetworkJob(it, driver) }
            .onFailure { jobActionError(it) }

    /** Keeps a job the server gave this courier as the courier's local delivery row. */
    fun acceptNetworkJob(job: NetworkJob, driver: DriverProfile) {
        viewModelScope.launch { keepCourierJob(job, driver) }
    }

    suspend fun syncCourierActiveJobs() {
        val driver = registeredCourier() ?: return
        CourierJobsApi.active(driver.phone).onSuccess { jobs -> jobs.forEach { keepCourierJob(it, driver) } }
    }

    suspend fun syncLongDistanceCourierJobs() {
        val driver = registeredCourier() ?: return
        LongDistanceApi.jobs(driver.phone).onSuccess { jobs -> jobs.forEach { keepCourierJob(it, driver) } }
    }

    private suspend fun registeredCourier(): DriverProfile? =
        privacySettings.value.registeredCourierId?.let { repository.getDriverById(it) }

    /** One job at a time, so an accept and a sync of the same job keep a single row. */
    private val courierJobsLock = Mutex()

    /** Inserts the job's row, or updates the row already kept for that backend id. */
    private suspend fun keepCourierJob(job: NetworkJob, driver: DriverProfile): Unit = courierJobsLock.withLock {
        job.commission?.let { c -> _courierCommissions.value = _courierCommissions.value + (job.id to c) }
        val status = if (job.status == "PENDING") "ASSIGNED" else job.status
        val kept = repository.getRequestByBackendId(job.id)
        if (kept != null) {
            if (kept.status != status || kept.driverId != driver.id) {
                repository.updateRequest(kept.copy(status = status, driverId = driver.id, driverName = driver.name, driverPhone = driver.phone))
            }
            return@withLock
        }
        repository.insertRequest(
            DeliveryRequest(
                senderName = job.senderName, recipientName = job.recipientName, recipientPhone = job.recipientPhone,
                pickupAddress = job.pickup, dropoffAddress = job.dropoff,
                packageWeightBracket = ParcelType.fromId(job.parcelType).weightBracket, parcelType = job.parcelType,
                deliveryOption = if (job.isLongDistance) LongDistance.OPTION else "Standard",
                price = job.price, paymentMethod = if ((job.codAmount ?: 0.0) > 0) "COD" else "CASH",
                status = status, driverId = driver.id, driverName = driver.name, driverPhone = driver.phone,
                backendId = job.id, pickupLat = job.pickupLat, pickupLng = job.pickupLng,
                dropoffLat = job.dropoffLat, dropoffLng = job.dropoffLng, codAmount = job.codAmount,
            )
        )
    }

    private fun jobActionError(e: Throwable): JobActionError {
        val refusal = e.serverRefusal
        val text = refusal?.let { RefusalTexts.localized(it, language()) } ?: Translations.get("restos_error", language())
        return JobActionError(text, refusal).also { _acceptError.value = it }
    }

    // Admin

    /**
     * Publishes [settings] as the tariffs every sender app reads (POST /api/admin/tariffs, under
     * the keys parseTariffs reads) and, once the server took them, keeps them as this device's
     * settings. False when the server refused them or could not be reached.
     */
    suspend fun publishTariffs(token: String, settings: AdminSettings): Boolean {
        val body = org.json.JSONObject()
            .put("base_price", settings.basePrice).put("price_per_km", settings.pricePerKm)
            .put("included_km", settings.includedKm).put("area_radius_km", settings.areaRadiusKm)
            .put("mult_under_1kg", settings.multiplierUnder1kg).put("mult_1_5kg", settings.multiplier1to5kg)
            .put("mult_5_10kg", settings.multiplier5to10kg).put("mult_over_10kg", settings.multiplierOver10kg)
        val request = okhttp3.Request.Builder()
            .url("${com.example.api.AdminApi.base()}/api/admin/tariffs")
            .header("Authorization", "Bearer $token")
            .post(with(okhttp3.RequestBody) { body.toString().toRequestBody(com.example.api.AdminApi.jsonType) })
            .build()
        val ok = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            runCatching { com.example.api.AdminApi.client.newCall(request).execute().use { it.isSuccessful } }.getOrDefault(false)
        }
        if (ok) repository.updateSettings(settings)
        return ok
    }

    // Sender

    /** A named place drawn on the maps: x/y are fractions of the drawing, lat/lng (0, 0) when unknown. */
    data class Landmark(val name: String, val x: Float, val y: Float, val lat: Double, val lng: Double)

    // ── Where: the two ends of the delivery ────────────────────────────────────────────────

    val senderPickup = MutableStateFlow<String?>(null)
    val senderDropoff = MutableStateFlow<String?>(null)
    val senderPickupLatLng = MutableStateFlow<Pair<Double, Double>?>(null)
    val senderDropoffLatLng = MutableStateFlow<Pair<Double, Double>?>(null)
    /** The pickup text, "" while none is set (the second "where" design reads it so). */
    val pickupAddress: StateFlow<String> =
        senderPickup.map { it.orEmpty() }.stateIn(viewModelScope, SharingStarted.Eagerly, "")
    val pickupChosen = MutableStateFlow(false)
    val dropoffChosen = MutableStateFlow(false)
    val pickupGpsFailed = MutableStateFlow(false)
    private val _locating = MutableStateFlow(false)
    /** True while the device position is being read for the pickup. */
    val locating: StateFlow<Boolean> = _locating.asStateFlow()

    fun setPickupLocation(name: String, lat: Double, lng: Double) {
        if (senderPickupLatLng.value != lat to lng) {
            ldForm.update { it.copy(pickupWilaya = null, pickupWilayaCode = null, pickupCommune = null, pickupReach = null) }
        }
        senderPickup.value = name
        senderPickupLatLng.value = lat to lng
        pickupChosen.value = true
        pickupGpsFailed.value = false
    }

    fun setDropoffLocation(name: String, lat: Double, lng: Double) {
        if (senderDropoffLatLng.value != lat to lng) {
            ldForm.update { it.copy(dropoffWilaya = null, dropoffWilayaCode = null, dropoffCommune = null, deliveryReach = null) }
        }
        senderDropoff.value = name
        senderDropoffLatLng.value = lat to lng
        dropoffChosen.value = true
    }

    /** A place picked by search or from the recent ones; without a name (a map pin) it is named later. */
    fun pickPlace(pickup: Boolean, name: String?, lat: Double, lon: Double) {
        if (name == null) pickOnMap(pickup, "%.5f, %.5f".format(Locale.US, lat, lon), lat, lon)
        else if (pickup) setPickupLocation(name, lat, lon) else setDropoffLocation(name, lat, lon)
    }

    /** A pin set on the map: shown with [label] until the address of the point is known. */
    fun pickOnMap(pickup: Boolean, label: String, lat: Double, lng: Double) {
        if (pickup) setPickupLocation(label, lat, lng) else setDropoffLocation(label, lat, lng)
        viewModelScope.launch { applyPickOnMap({ a, b -> describePickedPosition(a, b) }, lat, lng, pickup, label) }
    }

    /** The sender moved a pickup that came from the device position to the place they meant. */
    fun correctDeparture(lat: Double, lon: Double, name: String?) = pickPlace(true, name, lat, lon)

    /** false reopens the drop-off search ("change"); the place stays until another is picked. */
    fun updateDropoffPoint(chosen: Boolean) {
        dropoffChosen.value = chosen
    }

    /** The device position as the pickup, named by its address once known; a failure is kept in pickupGpsFailed. */
    fun useMyLocation() {
        if (_locating.value) return
        _locating.value = true
        viewModelScope.launch {
            val here = currentLocation()
            if (here == null) {
                pickupGpsFailed.value = true
            } else {
                val gps = Translations.get("x_from_here", language())
                setPickupLocation(gps, here.first, here.second)
                val name = resolvePickupAddress(here.first, here.second)
                // Kept only if nobody chose another pickup during the lookup.
                if (name != null && senderPickup.value == gps && senderPickupLatLng.value == here) {
                    setPickupLocation(name, here.first, here.second)
                }
            }
            _locating.value = false
        }
    }

    // ── Tariffs: pricing rules, city limit, long-distance switch ───────────────────────────

    private val _tariffs = MutableStateFlow<RemoteTariffs?>(null)
    val pricingRules: StateFlow<PricingRules> =
        _tariffs.map { it?.pricing ?: PricingRules() }.stateIn(viewModelScope, SharingStarted.Eagerly, PricingRules())
    /** Longest city delivery (km); null while unknown or unlimited. */
    val cityMaxKm: StateFlow<Double?> =
        _tariffs.map { it?.cityMaxKm }.stateIn(viewModelScope, SharingStarted.Eagerly, null)
    /** Long-distance deliveries are open: the tariffs' switch (when set) and the service's rules. */
    val longDistanceEnabled: StateFlow<Boolean> =
        combine(_tariffs, ldRules) { t, r -> (t?.longDistanceEnabled ?: true) && r?.enabled == true }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    private suspend fun loadTariffs() {
        ApiCalls.result("GET", "/api/tariffs") { parseTariffs(JSONObject(it)) }.onSuccess {
            _tariffs.value = it
            _conditions.value = it.conditions
        }
    }

    fun refreshPricingRules() {
        viewModelScope.launch { loadTariffs() }
    }

    // ── Reach: city delivery, other wilaya or too far ──────────────────────────────────────

    val ldForm = MutableStateFlow(LdForm())
    private val _ldQuote = MutableStateFlow<LdQuote?>(null)
    val ldQuote: StateFlow<LdQuote?> = _ldQuote.asStateFlow()
    val ldWilayas = MutableStateFlow<List<Wilaya>>(emptyList())

    /** Starts locating one end in its wilaya (see the suspending form with the point first). */
    fun locateForLongDistance(pickup: Boolean, lat: Double, lng: Double) {
        viewModelScope.launch { locateForLongDistance(lat, lng, pickup) }
    }

    fun patchLdForm(patch: (LdForm) -> LdForm) = ldForm.update(patch)

    /** The reach of the route as the located wilayas and the city limit give it. */
    fun cityReach(): ReachState {
        val a = senderPickupLatLng.value ?: return ReachState.Ok
        val b = senderDropoffLatLng.value ?: return ReachState.Ok
        val from = ldForm.value.pickupWilayaCode
        val to = ldForm.value.dropoffWilayaCode
        if (from != null && to != null && from != to) return ReachState.OtherWilaya(from, to, longDistanceEnabled.value)
        val max = cityMaxKm.value ?: return ReachState.Ok
        val km = haversineKm(a.first, a.second, b.first, b.second)
        return if (km > max) ReachState.TooFar(km, max) else ReachState.Ok
    }

    /** Locates both ends and reads the tariffs if needed, then hands [onDone] the reach and the straight distance. */
    fun checkCityReach(onDone: (ReachState, Double?) -> Unit) {
        viewModelScope.launch {
            if (_tariffs.value == null) loadTariffs()
            val a = senderPickupLatLng.value
            val b = senderDropoffLatLng.value
            if (a != null && ldForm.value.pickupWilayaCode == null) locateForLongDistance(a.first, a.second, true)
            if (b != null && ldForm.value.dropoffWilayaCode == null) locateForLongDistance(b.first, b.second, false)
            val reach = cityReach()
            if (reach is ReachState.OtherWilaya) loadWilayas()
            onDone(reach, if (a != null && b != null) haversineKm(a.first, a.second, b.first, b.second) else null)
        }
    }

    private suspend fun loadWilayas() {
        if (ldWilayas.value.isNotEmpty()) return
        ApiCalls.result("GET", "/api/long-distance/wilayas") { raw ->
            val arr = JSONObject(raw).optJSONArray("wilayas") ?: JSONArray()
            (0 until arr.length()).mapNotNull { parseWilaya(arr.optJSONObject(it)) }
        }.onSuccess { ldWilayas.value = it }
    }

    /** The reference price between the two located wilayas. */
    fun refreshLdQuote() {
        val from = ldForm.value.pickupWilayaCode ?: return
        val to = ldForm.value.dropoffWilayaCode ?: return
        viewModelScope.launch {
            loadWilayas()
            LongDistanceApi.quote(from, to).onSuccess { _ldQuote.value = it }
        }
    }

    /** A drop-off chosen inside the long-distance form: it is set, located and quoted at once. */
    fun submitLdRequestForDrop(label: String, lat: Double, lng: Double, lang: String) {
        setDropoffLocation(label, lat, lng)
        viewModelScope.launch {
            locateForLongDistance(lat, lng, false)
            refreshLdQuote()
        }
    }

    private val _routeKm = MutableStateFlow<Double?>(null)
    /** Road distance of the route (straight line × 1.3 when no road route is known). */
    val routeKm: StateFlow<Double?> = _routeKm.asStateFlow()

    suspend fun computeRoute() {
        val a = senderPickupLatLng.value ?: return
        val b = senderDropoffLatLng.value ?: return
        _routeKm.value = fetchRoadRoute(a, b)?.distanceKm ?: (haversineKm(a.first, a.second, b.first, b.second) * 1.3)
    }

    suspend fun fetchPublicAnnouncedTrips(): List<PublicAnnouncedTrip> =
        GrowthApi.publicAnnouncedTrips().getOrDefault(emptyList())

    /** Pinned places of the sender's past requests, pickups and drop-offs. */
    val recentAddresses: StateFlow<List<RecentPlace>> = allRequests
        .map { (recentPlaces(it, true) + recentPlaces(it, false)).distinctBy { p -> p.label } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /** The sender's saved addresses, read from the server while a screen shows them (lazy: the phone is declared later). */
    val addresses: StateFlow<List<SavedAddressItem>> by lazy {
        senderPhoneInput.map { phone -> if (phone.isBlank()) emptyList() else GrowthApi.listAddresses(phone).getOrDefault(emptyList()) }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    }
    /** The saved address the sender uses as default pickup. */
    val selectedAddressKey: StateFlow<Long?> by lazy {
        addresses.map { list -> list.firstOrNull { it.isDefault }?.id }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    }

    // ── The sender: sign-up, placing a city delivery, orders ───────────────────────────────

    /** Why the last request could not be placed; null after a success. */
    val placeError = MutableStateFlow<String?>(null)

    /** Signs the sender up; a refusal stays in registrationRefusal, otherwise the sender is kept as registered. */
    fun submitSenderRegistration(name: String, phone: String, onDone: (Boolean) -> Unit) {
        viewModelScope.launch {
            registrationRefusal.value = null
            registerSender(phone, name)
            val ok = registrationRefusal.value == null
            if (ok) {
                senderNameInput.value = name
                senderPhoneInput.value = phone
                saveSenderProfile()
                prefs.edit().putBoolean(KEY_SENDER_REGISTERED, true).apply()
                _isSenderRegistered.value = true
            }
            onDone(ok)
        }
    }

    /** Forgets the sender on this device. */
    fun forgetSender() {
        resetSenderRegistration()
        viewModelScope.launch { clearSenderProfile() }
    }

    /** Price of a city delivery from the tariffs (their defaults until read), rounded to 10 DA. */
    fun cityPrice(parcel: ParcelType, vehicle: VehicleType, km: Double): Double {
        val t = _tariffs.value ?: parseTariffs(JSONObject())
        val weight = when (parcel.weightBracket) {
            "<1kg" -> t.multUnder1kg
            "1-5kg" -> t.mult1to5kg
            "5-10kg" -> t.mult5to10kg
            else -> t.multOver10kg
        }
        val raw = (t.basePrice + t.pricePerKm * (km - t.includedKm).coerceAtLeast(0.0)) * weight * t.vehicleMultipliers.of(vehicle)
        return (raw / 10).roundToLong() * 10.0
    }

    /**
     * Places the city delivery on the server, then keeps it as a local row tied to the server id.
     * False when the server refused it or could not be reached (placeError says why).
     */
    suspend fun placeCityRequest(parcel: ParcelType, price: Double): Boolean {
        val a = senderPickupLatLng.value ?: return false
        val b = senderDropoffLatLng.value ?: return false
        val cod = amountToCollect(codAmountInput.value)
        val request = DeliveryRequest(
            senderName = senderNameInput.value, recipientName = recipientNameInput.value.trim(),
            recipientPhone = recipientPhoneInput.value.trim(), pickupAddress = senderPickup.value.orEmpty(),
            dropoffAddress = senderDropoff.value.orEmpty(), packageWeightBracket = parcel.weightBracket,
            parcelType = parcel.id, deliveryOption = "Standard", price = price,
            paymentMethod = if (cod != null) "COD" else "CASH", pickupLat = a.first, pickupLng = a.second,
            dropoffLat = b.first, dropoffLng = b.second, codAmount = cod,
        )
        val body = JSONObject().put("sender_phone", senderPhoneInput.value).put("sender_name", request.senderName)
            .put("recipient_name", request.recipientName).put("recipient_phone", request.recipientPhone)
            .put("pickup_address", request.pickupAddress).put("dropoff_address", request.dropoffAddress)
            .put("pickup_lat", a.first).put("pickup_lng", a.second).put("dropoff_lat", b.first).put("dropoff_lng", b.second)
            .put("parcel_type", parcel.id).put("price", price).put("cod_amount", cod).put("pricing_mode", pricingRules.value.mode)
        val placed = ApiCalls.result("POST", "/api/deliveries", body) { JSONObject(it).getLong("id") }
        val id = placed.getOrElse { e ->
            placeError.value = e.serverRefusal?.let { RefusalTexts.localized(it, language()) } ?: Translations.get("x_offline", language())
            return false
        }
        placeError.value = null
        markSenderBookings(listOf(id))
        lastBookedId.value = repository.insertRequest(request.copy(backendId = id))
        recipientNameInput.value = ""
        recipientPhoneInput.value = ""
        codAmountInput.value = ""
        return true
    }

    /** Books the where step's route to another wilaya as a long-distance delivery; false when it was not booked. */
    suspend fun bookLdRoute(parcel: ParcelType, price: Double): Boolean {
        val a = senderPickupLatLng.value ?: return false
        val b = senderDropoffLatLng.value ?: return false
        val f = ldForm.value
        val input = LdBookingInput(
            senderPhoneInput.value, senderNameInput.value, recipientNameInput.value.trim(), recipientPhoneInput.value.trim(),
            senderPickup.value.orEmpty(), senderDropoff.value.orEmpty(), f.pickupWilayaCode ?: return false,
            f.dropoffWilayaCode ?: return false, parcel.id, price, a.first, a.second, b.first, b.second,
            codAmount = amountToCollect(codAmountInput.value), pickupPin = f.pickupPin, entryPin = f.entryPin,
            clientRef = ldClientRef ?: ClientRef.create().also { ldClientRef = it }, ack = ldRappelSender.ack(),
        )
        ldBookingError.value = null
        ldBookingBusy.value = true
        bookLongDistance(input, ldRappelSender, price)
        return ldBookingError.value == null
    }

    /** Reads the order's state on the server into its local row (a deleted order counts as cancelled). */
    suspend fun refreshSenderOrder(request: DeliveryRequest) {
        val id = request.backendId ?: return
        val updated = when (val r = deliveryLookup(id, senderPhoneInput.value)) {
            is DeliveryLookup.Found -> r.status.let { s ->
                request.copy(
                    status = s.status, driverName = s.assignedCourier ?: request.driverName,
                    courierLat = s.courierLat ?: request.courierLat, courierLng = s.courierLng ?: request.courierLng,
                    price = s.price ?: request.price,
                )
            }
            DeliveryLookup.Gone -> request.copy(status = "CANCELLED")
            DeliveryLookup.NoAnswer -> request
        }
        if (updated != request) repository.updateRequest(updated)
    }

    /** What cancelling costs now: free before a courier has it and during the free minutes, then the late fee. */
    fun senderCancelQuote(request: DeliveryRequest, nowMs: Long): CancelQuote {
        val c = conditions.value
        val freeUntil = request.timestamp + c.cancelFreeMin * 60_000L
        val fee = if (request.status == "ASSIGNED" && nowMs > freeUntil) c.cancelLateFee else 0.0
        return CancelQuote(request.status == "PENDING" || request.status == "ASSIGNED", fee, false, null, freeUntil)
    }

    suspend fun cancelSenderOrder(request: DeliveryRequest): Boolean {
        val id = request.backendId ?: return false
        return ApiCalls.result("POST", "/api/deliveries/$id/cancel", JSONObject().put("phone", senderPhoneInput.value)) {}
            .onSuccess { repository.updateRequest(request.copy(status = "CANCELLED")) }.isSuccess
    }

    /** Sends the rating of the courier and keeps it, with the review, on the order. */
    suspend fun rateSenderOrder(request: DeliveryRequest, rating: Int, review: String) {
        request.backendId?.let { submitCourierRating(it, rating) }
        repository.updateRequest(request.copy(rating = rating, review = review))
    }


    // Courier active jobs

    /** A delivery's timing as the backend reported it; [expectedAtMs] is 0 until the parcel is picked up. */
    data class DeliveryTiming(val deliveryMinutes: Int?, val etaMinutes: Int?, val expectedAtMs: Long, val timing: String?)

    private val _deliveryTimings = MutableStateFlow<Map<Long, DeliveryTiming>>(emptyMap())
    /** Timing per local request id. */
    val deliveryTimings: StateFlow<Map<Long, DeliveryTiming>> = _deliveryTimings.asStateFlow()

    private val _jobErrors = MutableStateFlow<Map<Long, String>>(emptyMap())
    /** Why the last step on a job (per local request id) failed; cleared when a step starts again. */
    val jobErrors: StateFlow<Map<Long, String>> = _jobErrors.asStateFlow()

    private val keyUnconfirmed = "unconfirmed_completions"
    private val _unconfirmedCompletions = MutableStateFlow(prefs.getStringSet(keyUnconfirmed, null).orEmpty().toSet())
    /** Completions sent without an answer from the server, keyed "backendId|phone". */
    val unconfirmedCompletions: StateFlow<Set<String>> = _unconfirmedCompletions.asStateFlow()

    fun keepTiming(requestId: Long, status: BackendDeliveryStatus) {
        val eta = status.etaMinutes
        val expected = if (status.pickedUpAtMs > 0 && eta != null) status.pickedUpAtMs + eta * 60_000L else 0L
        _deliveryTimings.update { it + (requestId to DeliveryTiming(status.deliveryMinutes, eta, expected, status.timing)) }
    }

    fun rememberUnconfirmedCompletion(bId: Long, phone: String?) = saveUnconfirmed(_unconfirmedCompletions.value + "$bId|${phone.orEmpty()}")

    fun forgetUnconfirmedCompletion(key: String) = saveUnconfirmed(_unconfirmedCompletions.value - key)

    private fun saveUnconfirmed(keys: Set<String>) {
        _unconfirmedCompletions.value = keys
        prefs.edit().putStringSet(keyUnconfirmed, keys).apply()
    }

    fun keepCommission(bId: Long, commission: CourierCommission?) {
        commission ?: return
        _courierCommissions.update { it + (bId to commission) }
    }

    /** True for a failure where no answer came back (ApiOffline), as opposed to a refusal. */
    fun serverDidNotAnswer(message: String?): Boolean = message == null || message == ApiOffline().message

    fun completionRefused(request: DeliveryRequest, message: String?) {
        _jobErrors.update { it + (request.id to (message ?: Translations.get("restos_error", language()))) }
    }

    /** The server no longer has this delivery: its row becomes local only, and a courier's job leaves the ACTIVE tab. */
    fun deliveryGone(request: DeliveryRequest?, courier: Boolean) {
        val bId = request?.backendId ?: return
        if (courier) deletedBySupport.update { it + bId }
        viewModelScope.launch {
            repository.updateRequest(request.copy(backendId = null, status = if (courier) "CANCELLED" else request.status))
        }.let { goneWrites[request.id] = it }
    }

    private val goneWrites = java.util.concurrent.ConcurrentHashMap<Long, kotlinx.coroutines.Job>()

    /** Picks the parcel up: the job goes IN_TRANSIT here and on the server, then its timing is fetched. */
    fun startTransit(request: DeliveryRequest) {
        val bId = request.backendId ?: return
        _jobErrors.update { it - request.id }
        viewModelScope.launch {
            CourierJobsApi.pickup(bId, request.driverPhone)
                .onFailure { e -> _jobErrors.update { it + (request.id to stepError(e)) } }
                .onSuccess {
                    repository.updateRequest(request.copy(status = "IN_TRANSIT"))
                    if (request.deliveryOption == LongDistance.OPTION) ldStartTransitStatusUpdate(bId, request.id)
                    else transitStatusUpdate(bId, request.id)
                }
        }
    }

    /** Confirms the delivery; once the server accepted it, the job is DELIVERED here too. */
    fun completeJob(request: DeliveryRequest) {
        val bId = request.backendId ?: return
        _jobErrors.update { it - request.id }
        viewModelScope.launch {
            completeDeliveryAndNotify(bId, request, request.id)
            val pending = "$bId|${request.driverPhone.orEmpty()}" in _unconfirmedCompletions.value
            if (!pending && request.id !in _jobErrors.value) repository.updateRequest(request.copy(status = "DELIVERED"))
        }
    }

    /** Gives a job back before pickup. */
    fun releaseJob(request: DeliveryRequest) {
        val bId = request.backendId ?: return
        _jobErrors.update { it - request.id }
        viewModelScope.launch {
            CourierJobsApi.release(bId, request.driverPhone, null)
                .onFailure { e -> _jobErrors.update { it + (request.id to stepError(e)) } }
                .onSuccess { repository.updateRequest(request.copy(status = "CANCELLED")) }
        }
    }

    /** Sends one chat line; a line on a delivery the server no longer has is kept on this device. */
    fun sendMessage(deliveryId: Long, text: String, senderRole: String) {
        viewModelScope.launch {
            sendChatLine(deliveryId, text, senderRole)
            val gone = goneWrites.remove(deliveryId) ?: return@launch
            gone.join()
            sendChatLine(deliveryId, text, senderRole)
        }
    }

    /** Chat lines of one delivery (local request id). */
    fun chatMessages(deliveryId: Long) = repository.getChatMessages(deliveryId)

    /** Stores the delivery's chat lines the server has and this device does not. */
    suspend fun pullChat(request: DeliveryRequest, courier: Boolean) {
        val bId = request.backendId ?: return
        DeliveryChatApi.since(bId, repository.maxChatRemoteId(request.id))
            .onFailure { if (it is DeliveryGoneException) deliveryGone(request, courier) }
            .getOrNull()?.filterNot { repository.hasChatRemoteMessage(it.id) }?.forEach {
                repository.insertChatMessage(ChatMessage(request.id, if (it.role == "SENDER") "CLIENT" else it.role, it.name, it.text, it.id))
            }
    }

    private fun stepError(e: Throwable): String =
        e.serverRefusal?.let { RefusalTexts.localized(it, language()) } ?: Translations.get("restos_error", language())
    // Long distance

    private val ldStore = LongDistanceStore(application)

    /** The app's reference of the booking being sent: a retry sends it again, a success drops it. */
    var ldClientRef: String? = null

    /** The sender as last booked with, offered again for the next booking. */
    val senderNameInput = MutableStateFlow(prefs.getString("sender_name", null).orEmpty())
    val senderPhoneInput = MutableStateFlow(prefs.getString("sender_phone", null).orEmpty())
    val recipientNameInput = MutableStateFlow("")
    val recipientPhoneInput = MutableStateFlow("")
    val codAmountInput = MutableStateFlow("")

    /** Local row id of the last booking, for the receipt. */
    val lastBookedId = MutableStateFlow<Long?>(null)
    val ldJustBooked = MutableStateFlow<LdJustBooked?>(null)
    val ldBookingError = MutableStateFlow<LdError?>(null)
    val ldBookingBusy = MutableStateFlow(false)

    /** The sender's long-distance terms reminder, acknowledged before a booking. */
    val ldRappelSender = LdRappelController(viewModelScope, "SENDER") { role, price, lang ->
        if (price != null) ldRappelFetcher(role, price, lang) else LongDistanceApi.rappel(role, null, lang)
    }

    /** Route facts and tracking links of the bookings made here, by backend id. */
    val ldInfos = MutableStateFlow<Map<Long, LdInfo>>(emptyMap())
    val trackLinks = MutableStateFlow<Map<Long, String>>(emptyMap())

    /** Backend ids of the deliveries this device booked as sender. */
    val senderBookings = MutableStateFlow(prefs.getStringSet("sender_bookings", emptySet())!!.mapNotNull { it.toLongOrNull() }.toSet())

    /** The receipt of a booking: the local row, the server's id, its codes and who it concerns. */
    data class LdJustBooked(
        val localId: Long, val backendId: Long, val codes: LdCodes, val route: String,
        val recipientPhone: String, val senderName: String,
    )

    /** Keeps the sender's name and phone for the next booking and registers the phone for the sender's pushes. */
    fun saveSenderProfile() {
        val phone = senderPhoneInput.value.trim()
        prefs.edit().putString("sender_name", senderNameInput.value.trim()).putString("sender_phone", phone).apply()
        if (phone.isNotEmpty()) viewModelScope.launch { SaveSenderProfileAction(phone, this@DeliveryViewModel, language())() }
    }

    fun ldKeepCodes(backendId: Long, codes: LdCodes) = ldStore.saveCodes(backendId, codes)

    /** The codes kept for a booking made here, or null. */
    fun ldCodes(backendId: Long): LdCodes? = ldStore.codes(backendId)

    fun ldKeepInfo(backendId: Long, info: LdInfo?) {
        if (info != null) ldInfos.update { it + (backendId to info) }
    }

    fun keepTrackLink(backendId: Long, link: TrackLinkField?) {
        val url = link?.url ?: return
        trackLinks.update { it + (backendId to url) }
    }

    fun markSenderBookings(ids: List<Long>) {
        senderBookings.update { it + ids }
        prefs.edit().putStringSet("sender_bookings", senderBookings.value.map { it.toString() }.toSet()).apply()
    }

    /** The local row of a booking the server took, pending until a courier takes it. */
    fun ldLocalRequest(input: LdBookingInput, booked: LdBooking): DeliveryRequest = DeliveryRequest(
        senderName = input.senderName, recipientName = input.recipientName, recipientPhone = input.recipientPhone,
        pickupAddress = input.pickupAddress, dropoffAddress = input.dropoffAddress,
        packageWeightBracket = ParcelType.fromId(input.parcelType).weightBracket, parcelType = input.parcelType,
        deliveryOption = LongDistance.OPTION, price = input.price ?: 0.0,
        paymentMethod = if ((input.codAmount ?: 0.0) > 0) "COD" else "CASH",
        backendId = booked.id, pickupLat = input.pickupLat, pickupLng = input.pickupLng,
        dropoffLat = input.dropoffLat, dropoffLng = input.dropoffLng, codAmount = input.codAmount,
    )

}
