/*
 * Picks what the driver area shows for the current user by collecting the language, admin
 * settings, role lock, test flag and refusal state from the view model's flows, so any change to
 * them recomposes the screen. The chosen language sets the layout direction for everything below.
 * Registration is recognised by matching the stored courier id against the drivers list passed in,
 * and signup goes back to the view model through callbacks.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.api.CourierAccount
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.api.CourierMoneyApi
import com.example.api.CourierReportApi
import com.example.api.LdRules
import com.example.api.NetworkJob
import com.example.api.RankingApi
import com.example.data.model.AppConditions
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.LdTimes
import com.example.data.model.LongDistance
import com.example.data.model.MyRank
import com.example.data.model.Strikes
import com.example.data.model.VehicleType
import com.example.data.model.isLongDistance
import com.example.ui.components.AcceptedJobDialog
import com.example.ui.components.CourierEarningsShown
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.ReferralLateState
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.courier.LocalOverlayHost
import com.example.ui.components.courier.OverlayHost
import com.example.ui.components.courierEarningsShown
import com.example.ui.screens.courier.ActiveJobsTracker
import com.example.ui.screens.courier.AmountChoices
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.CourierRules
import com.example.ui.screens.courier.CourierStatusApi
import com.example.ui.screens.courier.CourierTimeChooser
import com.example.ui.screens.courier.offerAmounts
import com.example.ui.screens.courier.rememberCourierFeed
import com.example.ui.util.RefusalTexts
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.BackgroundDelivery
import com.example.util.Notifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Top-level driver screen: shows the courier signup flow until the user is a
// registered courier, then the driver tabs.
@Composable
fun DriverScreen(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    drivers: List<DriverProfile>,
    modifier: Modifier = Modifier,
    onSwitchToSender: () -> Unit = {}
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val prefs by viewModel.privacySettings.collectAsState()
    val adminSettings by viewModel.adminSettings.collectAsState()
    val lang = prefs.language
    val isRtl = lang == "ar"
    // Only "ar" switches to right-to-left; every other language code, unknown ones included, stays
    // left-to-right.
    val layoutDir = if (isRtl) LayoutDirection.Rtl else LayoutDirection.Ltr

    // A user the admin locked to the sender role may not deliver, unless it is
    // a test account.
    val lockedRole by viewModel.lockedRole.collectAsState()
    val testAccount by viewModel.testAccount.collectAsState()
    // Example: lockedRole "SENDER" with testAccount false gives false; a null lock or any other
    // role gives true.
    val mayDeliver = testAccount || lockedRole != "SENDER"

    // A courier signup the admin refused, with the admin's reason.
    val refusal by viewModel.registrationRefusal.collectAsState()

    // An id with no matching profile in drivers also yields null, so the signup form stays until
    // the list contains that profile.
    val myDriver = prefs.registeredCourierId?.let { registeredId ->
        drivers.firstOrNull { it.id == registeredId }
    }

    // Both branches inherit this direction, so signup and tabs mirror together for Arabic.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
        if (myDriver == null) {
            // Not registered yet — show the signup form
            val onRegister = remember(viewModel) {
                { reg: CourierRegistration ->
                    viewModel.registerCourier(
                        phone = reg.phone,
                        name = reg.fullName,
                        vehicleType = reg.vehicleType,
                        referralCode = reg.referralCode
                    )
                }
            }
            // The admin's refusal reason when there is one, else the role message.
            val errorMsg = refusal?.let { RefusalTexts.localized(it, lang) }
                ?: if (!mayDeliver) Translations.get("c_role_expediteur_reg", lang) else null
            // Keyed on viewModel, these lambdas keep their identity across recompositions instead
            // of being rebuilt each time.
            val onDismissRefusal = remember(viewModel) { { viewModel.dismissRegistrationRefusal() } }
            // A refused or role-locked user still sees the form; only the error text differs.
            CourierSignupScreen(
                lang = lang,
                onRegistered = onRegister,
                modifier = modifier,
                roleRefusal = errorMsg,
                onRoleRefusalDismiss = onDismissRefusal
            )
        } else {
            // Registered — show the driver tabs
            DriverTabs(viewModel, requests, myDriver, lang, adminSettings.areaRadiusKm, modifier, onSwitchToSender)
        }
    }
}

/*
 * Drives the courier side of the app for one driver profile. It polls the courier's approval
 * record and shows an approval screen until the status is APPROVED. After that it runs timed
 * loops: status every minute, ranking every five minutes, earnings history, job sync every 12 s
 * and a one-second clock, all feeding remembered state passed to DriverTabsContent under a
 * provided overlay host. Loading and re-checking form a cycle: each re-check bumps approvalTick,
 * which restarts the load effect, and the new approvalStatus restarts the re-check effect. The
 * accepted-job and background-prompt dialogs are composed after the content.
 */
/**
 * Courier hub: couriers that are not approved get the approval screen,
 * approved couriers get the tabbed courier UI.
 */
@Composable
private fun DriverTabs(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    driver: DriverProfile,
    lang: String,
    areaRadiusKm: Double,
    modifier: Modifier,
    onSwitchToSender: () -> Unit,
) {
    // The scope is handed to the approval extras and the hub content so they can launch work tied
    // to this composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val conditions = viewModel.conditions.collectAsState()
    val testAccount = viewModel.testAccount.collectAsState()

    // This state is keyed on driver.id, so switching profile drops the status, record, ticks and
    // local vehicle choice instead of showing the previous courier's data.
    val approvalStatus = remember(driver.id) { mutableStateOf<String?>(null) }
    val approvalError = remember(driver.id) { mutableStateOf(false) }
    // approvalTick only serves as a key for the load effect below; incrementing it from the 30 s
    // re-check or the refresh button starts a new fetch.
    val approvalTick = remember(driver.id) { mutableStateOf(0) }
    val info = remember(driver.id) { mutableStateOf<CourierStatusApi.Status?>(null) }
    val refreshTick = remember(driver.id) { mutableStateOf(0) }
    val vehicleLocal = remember(driver.id) { mutableStateOf<VehicleType?>(null) }
    // info is set only for a record whose status is not NOT_FOUND, so courierVerified stays false
    // until such a record has loaded.
    val statusInfo = info.value
    val courierInfo: CourierJobsApi.VerifyInfo? = statusInfo?.info
    val courierVerified = courierInfo != null && courierInfo.verified

    // One lateState per courier is shared by the approval extras and the hub content.
    val lateState = remember(driver.id) { ReferralLateState() }

    val phone = driver.phone
    val approvalTickValue = approvalTick.value

    // Load the courier's approval record; a number without a record is
    // registered as a courier and held for review.
    LaunchedEffect(phone, approvalTickValue) {
        // Both values are reset before fetching, so during the fetch the approval screen receives
        // a null status and no error. The change also restarts the re-check effect, which is keyed
        // on these values.
        approvalError.value = false
        approvalStatus.value = null

        CourierStatusApi.fetch(driver.phone)
            .onSuccess {
                val bulkInfo = it.info
                viewModel.noteAccountInfo(bulkInfo)
                // For NOT_FOUND the number is registered with the COURIER role and is then treated
                // locally as PENDING_REVIEW. info is left unset, so courierInfo stays null.
                if (bulkInfo.status == "NOT_FOUND") {
                    CourierReportApi.register(
                        driver.phone,
                        driver.name,
                        driver.vehicleType,
                        null,
                        null,
                        null,
                        "COURIER"
                    )
                    approvalStatus.value = "PENDING_REVIEW"
                } else {
                    // An approved account with the sender role (and not a test
                    // account) is shown as a sender account, not as a courier.
                    val gated = if (bulkInfo.status == "APPROVED"
                        && bulkInfo.role == "SENDER"
                        && !bulkInfo.testAccount)
                        "SENDER_ACCOUNT"
                    else bulkInfo.status
                    // Example: status APPROVED, role SENDER and testAccount false gives
                    // SENDER_ACCOUNT, which keeps the approval screen up. The same record with
                    // testAccount true stays APPROVED and opens the hub.
                    approvalStatus.value = gated
                    info.value = it
                }
            }
            .onFailure {
                // On failure the status stays null, and the error flag alone drives the 30 s retry
                // below.
                approvalError.value = true
            }
    }

    // While approved, re-fetch the record every minute. The first fetch is
    // skipped unless a status refresh was requested.
    LaunchedEffect(approvalStatus.value, driver.phone, refreshTick.value) {
        // The effect restarts on every status change. A freshly loaded APPROVED record is already
        // current, so the first round only waits. Example: refreshTick 0 fetches first at 60 s,
        // while refreshTick 1 fetches immediately and then every 60 s.
        var skipFetch = refreshTick.value == 0
        // The status is re-read each round, and the effect is also cancelled whenever one of its
        // keys changes.
        while (approvalStatus.value == "APPROVED") {
            if (!skipFetch) {
                CourierStatusApi.fetch(driver.phone).onSuccess { fresh ->
                    info.value = fresh
                    // Clearing vehicleLocal lets the server's pendingVehicleType replace a locally
                    // held vehicle choice once fresh data arrives.
                    vehicleLocal.value = null
                    viewModel.noteAccountInfo(fresh.info)
                }
            }
            skipFetch = false
            kotlinx.coroutines.delay(60_000)
        }
    }

    // Leaderboard position, refreshed every 5 minutes while approved.
    val ranking = remember(driver.id) { mutableStateOf<MyRank?>(null) }
    // nowTick is not keyed on driver.id. It records when the ranking was last polled and is passed
    // down as rankingNow.
    val nowTick = remember { mutableStateOf(System.currentTimeMillis()) }

    LaunchedEffect(approvalStatus.value, driver.phone) {
        while (approvalStatus.value == "APPROVED") {
            // A null result keeps the last known ranking rather than clearing it.
            val fetched = RankingApi.fetch(driver.phone)
            if (fetched != null) {
                ranking.value = fetched
            }
            nowTick.value = System.currentTimeMillis()

            kotlinx.coroutines.delay(300_000) // 5 min
        }
    }

    // While the record is pending, rejected, a sender account or could not be
    // loaded, re-check every 30 s. Once approved after a pending state was seen,
    // notify the courier.
    val reviewAwaitedState = remember(driver.id) { mutableStateOf(false) }

    // This effect does not loop. It runs once per change of status or error flag, and after 30 s
    // it bumps approvalTick. The load effect then resets and refetches, and the resulting values
    // restart this effect, which continues the cycle.
    LaunchedEffect(approvalStatus.value, approvalError.value) {
        val isAwaiting = approvalStatus.value == "PENDING_REVIEW"
            || approvalStatus.value == "REJECTED"
            || approvalStatus.value == "SENDER_ACCOUNT"
            || approvalError.value

        if (isAwaiting) {
            // Failed loads still retry but do not mark a review as awaited. Only a pending,
            // rejected or sender state that was actually seen leads to the approval notification.
            if (!approvalError.value) reviewAwaitedState.value = true
            kotlinx.coroutines.delay(30_000)
            approvalTick.value += 1
        } else if (approvalStatus.value == "APPROVED" && reviewAwaitedState.value) {
            reviewAwaitedState.value = false
            // The flag is cleared before notifying, so a later restart of this effect with
            // APPROVED does not notify a second time.
            Notifier.notify(
                context,
                Translations.get("approved_notif_title", lang),
                Translations.get("approved_notif_body", lang),
                true
            )
        }
    }

    // Until approved, the courier sees the approval screen instead of the hub.
    if (approvalStatus.value != "APPROVED") {
        // balanceDue falls back to 0.0 and account to null while no record is loaded.
        CourierApprovalPendingScreen(
            lang = lang,
            courierName = driver.name,
            status = approvalStatus.value,
            error = approvalError.value,
            onRefresh = { approvalTick.value += 1 },
            modifier = modifier,
            owedAmount = if (courierInfo != null) courierInfo.balanceDue else 0.0,
            courierPhone = driver.phone,
            courierVehicle = Translations.get(VehicleType.fromId(driver.vehicleType).labelKey, lang),
            account = if (courierInfo != null) courierInfo.account else null,
            referralSlot = {
                referralLateSection(driver, courierInfo, lang, lateState, scope, conditions)
            },
        )
        // Because of this early return, everything remembered and launched below exists only while
        // the status is APPROVED. It is forgotten and its loops are cancelled when the status
        // changes away.
        return // everything below is for approved couriers
    }

    // The approved vehicle comes from the live record, falling back to the profile.
    val approvedInfo = VehicleType.fromId(info.value?.vehicleType ?: driver.vehicleType)

    // A requested vehicle change that differs from the approved vehicle.
    val pendingInfo = (info.value?.pendingVehicleType?.let { VehicleType.fromId(it) } ?: vehicleLocal.value)
        ?.takeIf { it != approvedInfo }

    // Online status comes only from the profile's status string.
    val online = driver.status == "ONLINE"

    // The active jobs are split into city and long-distance, giving the cityBusy and ldBusy flags
    // passed to the content.
    val activeJobs = CourierRules.activeJobs(requests, driver.id)
    val cityActive = activeJobs.any { !it.isLongDistance() }
    val ldActive = activeJobs.any { it.isLongDistance() }

    // The tracker is fed again whenever the requests, the driver or the deletedBySupport value
    // change.
    val activeJobsTracker = remember(driver.id) {
        ActiveJobsTracker()
    }

    val deletedBySupport = viewModel.deletedBySupport.collectAsState()

    LaunchedEffect(requests, driver.id, deletedBySupport.value) {
        activeJobsTracker.observe(requests, driver.id, deletedBySupport.value)
    }

    // recentCompleted counts this driver's DELIVERED and CANCELLED jobs. It is used only as an
    // effect key, so finishing or cancelling a job restarts the history loop.
    val recentCompleted = requests.count {
        it.driverId == driver.id && (it.status == "DELIVERED" || it.status == "CANCELLED")
    }

    val phoneKey = driver.phone

    // Earnings history from the server: re-pulled when the number of finished
    // jobs changes and every 5 minutes.
    val serverEarnings = remember(driver.phone) {
        mutableStateOf<CourierHistoryAnswer?>(null)
    }

    // Example: a count change from 3 to 4 restarts the loop, which fetches at once and then every
    // 5 minutes. A failed fetch keeps the previous history.
    LaunchedEffect(phoneKey, recentCompleted) {
        while (true) {
            CourierMoneyApi.history(driver.phone)
                .onSuccess { serverEarnings.value = it }
            delay(5 * 60_000)
        }
    }

    // Background reliability prompt, shown once.
    val bgPrompt = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The flag persists across launches. It is written only when the prompt is actually shown,
        // so a device already ignoring battery optimizations is checked again on a later launch.
        val uniTagPrefs = context.getSharedPreferences("delivro_bg", Context.MODE_PRIVATE)
        if (uniTagPrefs.getBoolean("courier_bg_prompt_shown", false) != true) {
            if (BackgroundDelivery.isIgnoringBatteryOptimizations(context) != true) {
                uniTagPrefs.edit().putBoolean("courier_bg_prompt_shown", true).apply()
                bgPrompt.value = true
            }
        }
    }

    // Re-sync active and long-distance courier jobs every 12 s.
    LaunchedEffect(Unit) {
        // Both syncs run one after the other in each round, for as long as the approved hub stays
        // composed.
        while (true) {
            viewModel.syncCourierActiveJobs()

            viewModel.syncLongDistanceCourierJobs()

            kotlinx.coroutines.delay(12_000)
        }
    }
    // Rules are requested once on entry. While they are null, ldEnabled is false.
    LaunchedEffect(Unit) { viewModel.refreshLongDistanceRules() }

    val ldRules = viewModel.ldRules.collectAsState()
    val rules: LdRules? = ldRules.value

    val ldEnabled = rules != null && rules.enabled

    // Whether long-distance work is blocked depends on verification and the approved vehicle.
    val ldBlock = LongDistance.courierBlock(courierVerified, approvedInfo)

    val acceptError = viewModel.acceptError.collectAsState()

    val courierCommissionsVal = viewModel.courierCommissions.collectAsState()
    val ledgerVal = viewModel.earningsLedger.collectAsState()

    // The job meta is built from the context and shared by the accept helper and the content.
    val meta = remember { CourierJobMeta(context) }

    // The selected tab and the manual-pick flag survive configuration changes through
    // rememberSaveable.
    val tab = rememberSaveable { mutableStateOf(CourierTab.JOBS) }
    val pickedByHand = rememberSaveable { mutableStateOf(false) }

    // Switch to the active tab when the job count changes, unless the courier
    // picked a tab by hand.
    val activeJobsCount = activeJobs.size

    LaunchedEffect(activeJobsCount) {
        // Example: the count going from 0 to 1 without a manual pick moves to ACTIVE. Going from 1
        // to 0 leaves the tab unchanged.
        if (pickedByHand.value != true && activeJobsCount > 0) {
            tab.value = CourierTab.ACTIVE
        }
    }

    // Waiting hint after an accept; cleared after 4 s or once active jobs appear.
    val awaitingFeedJob = remember { mutableStateOf(false) }

    // The 4 s timer starts only when the flag turns true. The effect below can clear it earlier.
    LaunchedEffect(awaitingFeedJob.value) {
        if (awaitingFeedJob.value) {
            kotlinx.coroutines.delay(4_000)
            awaitingFeedJob.value = false
        }
    }

    LaunchedEffect(activeJobsCount) {
        if (activeJobsCount > 0) awaitingFeedJob.value = false
    }

    // The job whose accepted-job dialog is shown.
    val acceptedPay = remember { mutableStateOf<NetworkJob?>(null) }

    val hasActiveJobs = activeJobs.isNotEmpty()
    // This is true only when at least one active job exists and none is long-distance, so an empty
    // list gives false.
    val onlyCityJobs = activeJobs.isNotEmpty() && activeJobs.none { it.isLongDistance() }

    // The accept callback bundles the state the helper updates: the waiting flag, the dialog job,
    // the manual-pick flag and the tab.
    val onFeedAccept = { job: NetworkJob ->
        onAcceptJob(viewModel, driver, meta, awaitingFeedJob, acceptedPay, pickedByHand, tab, job)
    }

    val feed: CourierFeedState = rememberCourierFeed(
        viewModel,
        driver,
        approvedInfo,
        online,
        hasActiveJobs,
        onlyCityJobs,
        areaRadiusKm,
        lang,
        onFeedAccept
    )

    // One ticking clock for the whole hub, updated every second.
    val nowMs = produceState(System.currentTimeMillis()) {
        // produceState emits a new time every second, so composables reading nowMs recompose on
        // each tick.
        while (true) {
            kotlinx.coroutines.delay(1_000)
            value = System.currentTimeMillis()
        }
    }

    val sheetJob = remember { mutableStateOf<NetworkJob?>(null) }

    // The job sheet's mode, busy flag and long-distance offer fields are hoisted here so they
    // outlive the sheet's own composition.
    val sheetMode = remember { mutableStateOf(SheetMode.NONE) }
    val busy = remember { mutableStateOf(false) }
    val ldAmount = remember { mutableStateOf<Double?>(null) }

    // Departure and arrival start at 0L, and ldArrivalTouched starts false.
    val ldDeparture = remember { mutableStateOf(0L) }

    val ldArrival = remember { mutableStateOf(0L) }

    val ldArrivalTouched = remember { mutableStateOf(false) }

    val rappelState = viewModel.ldRappelCourier.state.collectAsState()
    val rappelAccepted = viewModel.ldRappelCourier.accepted.collectAsState()

    // The same host is both provided through LocalOverlayHost and passed explicitly to the
    // content.
    val overlayHost = remember { OverlayHost() }

    // Strikes and bank account stay null until a record has loaded.
    val strikeState: Strikes? = courierInfo?.strikes

    val bankAccount: CourierAccount? = courierInfo?.account

    val driverEarnings = driver.earningsToday
    val driverWallet = driver.walletBalance

    val totalEarnings: CourierEarningsShown =
        courierEarningsShown(
            driverEarnings,
            driverWallet,
            ledgerVal.value,
            courierCommissionsVal.value,
            serverEarnings.value?.today,
        )

    // Only DELIVERED jobs for this driver are counted. The result is passed on as deliveredCount.
    val ratingVal = requests.count {
        it.driverId == driver.id && (it.status == "DELIVERED")
    }

    CompositionLocalProvider(LocalOverlayHost provides overlayHost) {
        DriverTabsContent(
            modifier = modifier,
            overlayHost = overlayHost,
            feed = feed,
            lang = lang,
            coroutineScope = scope,
            viewModel = viewModel,
            driver = driver,
            approvedVehicle = approvedInfo,
            context = context,
            meta = meta,
            userPicked = pickedByHand,
            tab = tab,
            activeJobs = activeJobs,
            areaRadiusKm = areaRadiusKm,
            online = online,
            cityBusy = cityActive,
            ldBusy = ldActive,
            strikes = strikeState,
            ldEnabled = ldEnabled,
            ldBlock = ldBlock,
            courierInfo = courierInfo,
            statusKick = refreshTick,
            requests = requests,
            tracker = activeJobsTracker,
            pendingVehicle = pendingInfo,
            earningsShown = totalEarnings,
            completedHere = ratingVal,
            account = bankAccount,
            courierVerified = courierVerified,
            referralLateState = lateState,
            onSwitchToSender = onSwitchToSender,
            localPendingVehicle = vehicleLocal,
            acceptError = acceptError,
            nowMs = nowMs,
            sheetJob = sheetJob,
            sheetMode = sheetMode,
            awaiting = awaitingFeedJob,
            acceptedPay = acceptedPay,
            ldAmount = ldAmount,
            ldDeparture = ldDeparture,
            ldArrival = ldArrival,
            ldArrivalTouched = ldArrivalTouched,
            serverHistory = serverEarnings,
            ranking = ranking,
            rankingNow = nowTick,
            testAccount = testAccount,
            appConditions = conditions,
            ldRules = ldRules,
            sheetBusy = busy,
            rappel = rappelState,
            rappelOk = rappelAccepted,
        )
    }

    // The dialog is shown while acceptedPay holds a job. Its dismiss helper also receives the
    // manual-pick flag and the tab.
    acceptedPay.value?.let { job ->
        AcceptedJobDialog(
            job,
            lang,
            { closeAcceptedPay(acceptedPay) { openTab(pickedByHand, tab, it) } }
        )
    }

    // Because of the persisted flag, this prompt appears at most once per install.
    if (bgPrompt.value) {
        val onDismiss = { dismissBgPrompt(bgPrompt) }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { bgPromptButton(context, lang) },
            dismissButton = { bgPromptActions(context, lang, bgPrompt) },
            icon = { bgPromptIcon() },
            title = { bgPromptTitle(lang) },
            text = { bgPromptBody(lang) }
        )
    }
}

/*
 * Wraps the courier driver screen's Compose state holders in small read and write helpers, and
 * builds a few actions on top of them. Accepting a job goes from onAcceptJob to the view model and
 * then to markTaken. markTaken hands the job to the meta, raises the awaiting flag, and either
 * stores the job in acceptedPay or switches to the ACTIVE tab through openTab. The tab,
 * user-picked, awaiting and sheet holders are MutableState objects passed in by the caller, so
 * every helper changes the same instances the UI reads. closeSheet resets the sheet state together
 * and then resets the view model's rappel helper.
 */
/**
 * Readers return State.value as held. When one is called during composition, Compose records the
 * read, and that scope recomposes whenever the holder later changes.
 */
internal fun readAppConditions(appConditions: State<AppConditions>): AppConditions {
    return appConditions.value
}

internal fun readTestAccount(testAccount: State<Boolean>): Boolean {
    return testAccount.value
}

private fun readApprovalStatus(approvalStatus: MutableState<String>): String {
    return approvalStatus.value
}

/**
 * Writers replace MutableState.value. Any composition scope that read the holder is invalidated,
 * so the screen redraws with the new value.
 */
private fun writeApprovalStatus(approvalStatus: MutableState<String>, status: String) {
    approvalStatus.value = status
}

private fun readApprovalError(approvalError: MutableState<Boolean>): Boolean {
    return approvalError.value
}

private fun writeApprovalError(approvalError: MutableState<Boolean>, error: Boolean) {
    approvalError.value = error
}

private fun readApprovalRefresh(approvalRefresh: MutableState<Int>): Int {
    return approvalRefresh.value
}

private fun writeApprovalRefresh(approvalRefresh: MutableState<Int>, refresh: Int) {
    approvalRefresh.value = refresh
}

private fun readStatus(status: MutableState<CourierStatusApi.Status>): CourierStatusApi.Status {
    return status.value
}

private fun writeStatus(status: MutableState<CourierStatusApi.Status>, value: CourierStatusApi.Status) {
    status.value = value
}

private fun readStatusKick(statusKick: MutableState<Int>): Int {
    return statusKick.value
}

private fun writeStatusKick(statusKick: MutableState<Int>, kick: Int) {
    statusKick.value = kick
}

private fun readLocalPendingVehicle(localPendingVehicle: MutableState<VehicleType?>): VehicleType? {
    return localPendingVehicle.value
}

private fun writeLocalPendingVehicle(localPendingVehicle: MutableState<VehicleType?>, type: VehicleType?) {
    localPendingVehicle.value = type
}

internal fun readRanking(ranking: MutableState<MyRank?>): MyRank? {
    return ranking.value
}

private fun writeRanking(ranking: MutableState<MyRank?>, info: MyRank?) {
    ranking.value = info
}

internal fun readRankingNow(rankingNow: MutableState<Long>): Long {
    return rankingNow.value
}

private fun writeRankingNow(rankingNow: MutableState<Long>, now: Long) {
    rankingNow.value = now
}

private fun readSawPendingApproval(sawPendingApproval: MutableState<Boolean>): Boolean {
    return sawPendingApproval.value
}

private fun writeSawPendingApproval(sawPendingApproval: MutableState<Boolean>, saw: Boolean) {
    sawPendingApproval.value = saw
}

// Incrémente le compteur pour relancer la vérification de l'approbation.
fun refreshApproval(approvalRefresh: MutableState<Int>) {
    // The counter's value carries no meaning of its own; only the change matters. For example, 3
    // becomes 4, and observers keyed on the holder see a new value and rerun. Writing an equal
    // value would not notify them under the default structural equality policy. At Int.MAX_VALUE
    // the addition wraps to Int.MIN_VALUE, which still differs and so still triggers.
    writeApprovalRefresh(approvalRefresh, readApprovalRefresh(approvalRefresh) + 1)
}

// --------------------------- CARTE PARRAINAGE TARDIF -----------------------

@Composable
internal fun referralLateSection(
    driver: DriverProfile,
    courierInfo: CourierJobsApi.VerifyInfo?,
    lang: String,
    referralLateState: ReferralLateState,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    appConditions: State<AppConditions>,
) {
    val phone = driver.phone
    // Reading appConditions here, inside the composable, subscribes this section to it. A new
    // referralCredit from app conditions recomposes the card with the updated amount.
    val referralCredit = readAppConditions(appConditions).referralCredit
    // All inputs pass through unchanged except the modifier. The section always gets 20dp of top
    // padding from here, so spacing above it is set by this call.
    CourierReferralLateSection(
        courierInfo = courierInfo,
        phone = phone,
        referralCredit = referralCredit,
        lang = lang,
        state = referralLateState,
        modifier = Modifier.padding(top = 20.dp),
        scope = coroutineScope,
    )
}

private fun readReferralDeletedBySupport(deletedBySupport: State<Set<Long>>): Set<Long> {
    return deletedBySupport.value
}

internal fun readServerHistory(serverHistory: MutableState<CourierHistoryAnswer?>): CourierHistoryAnswer? {
    return serverHistory.value
}

private fun writeServerHistory(serverHistory: MutableState<CourierHistoryAnswer?>, answer: CourierHistoryAnswer?) {
    serverHistory.value = answer
}

private fun readShowBgPrompt(showBgPrompt: MutableState<Boolean>): Boolean {
    return showBgPrompt.value
}

private fun writeShowBgPrompt(showBgPrompt: MutableState<Boolean>, show: Boolean) {
    showBgPrompt.value = show
}

internal fun readLdRules(ldRules: State<com.example.api.LdRules?>): com.example.api.LdRules? {
    return ldRules.value
}

internal fun readAcceptError(acceptError: State<com.example.ui.viewmodel.DeliveryViewModel.JobActionError?>): com.example.ui.viewmodel.DeliveryViewModel.JobActionError? {
    return acceptError.value
}

private fun readCourierCommissions(courierCommissions: State<Map<Long, com.example.api.CourierCommission>>): Map<Long, com.example.api.CourierCommission> {
    return courierCommissions.value
}

private fun readEarningsLedger(earningsLedger: State<com.example.data.repository.CourierEarningsLedger>): com.example.data.repository.CourierEarningsLedger {
    return earningsLedger.value
}

fun createTabState(): MutableState<com.example.ui.components.courier.CourierTab> {
    // Each call returns a new, unremembered holder starting at JOBS. A holder created during
    // composition keeps its value across recompositions only if the caller stores it, for example
    // with remember.
    return mutableStateOf(com.example.ui.components.courier.CourierTab.JOBS)
}

internal fun readTab(tab: MutableState<com.example.ui.components.courier.CourierTab>): com.example.ui.components.courier.CourierTab {
    return tab.value
}

private fun writeTab(tab: MutableState<com.example.ui.components.courier.CourierTab>, value: com.example.ui.components.courier.CourierTab) {
    tab.value = value
}

// `true` une fois que le LIVREUR a ouvert un onglet à la main.
fun createUserPickedState(): MutableState<Boolean> {
    // Starts false. In this file only openTab sets it, and nothing here sets it back to false.
    return mutableStateOf(false)
}

private fun readUserPicked(userPicked: MutableState<Boolean>): Boolean {
    return userPicked.value
}

private fun writeUserPicked(userPicked: MutableState<Boolean>, picked: Boolean) {
    userPicked.value = picked
}

// Ouvrir un onglet À LA MAIN.
fun openTab(userPicked: MutableState<Boolean>, tab: MutableState<com.example.ui.components.courier.CourierTab>, t: com.example.ui.components.courier.CourierTab) {
    // The flag is set before the tab changes, and it is set on every call. Even a programmatic
    // switch made through markTaken counts as a manual pick.
    writeUserPicked(userPicked, true)
    writeTab(tab, t)
}

internal fun readAwaiting(awaiting: MutableState<Boolean>): Boolean {
    return awaiting.value
}

private fun writeAwaiting(awaiting: MutableState<Boolean>, value: Boolean) {
    awaiting.value = value
}

private fun readAcceptedPay(acceptedPay: MutableState<com.example.api.NetworkJob?>): com.example.api.NetworkJob? {
    return acceptedPay.value
}

private fun writeAcceptedPay(acceptedPay: MutableState<com.example.api.NetworkJob?>, job: com.example.api.NetworkJob?) {
    acceptedPay.value = job
}

fun markTaken(
    meta: CourierJobMeta,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<com.example.api.NetworkJob?>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<com.example.ui.components.courier.CourierTab>,
    job: com.example.api.NetworkJob,
) {
    // The meta receives the job before any screen state changes, whichever branch follows.
    meta.remember(job)
    // Set to true on both branches. Nothing in this file clears it again.
    writeAwaiting(awaiting, true)
    // A job with a non-null commission is stored in acceptedPay, and the tab and userPicked stay
    // as they were. A job whose commission is null leaves acceptedPay untouched and moves to
    // ACTIVE, which also sets userPicked to true.
    if (job.commission != null) {
        writeAcceptedPay(acceptedPay, job)
    } else {
        openTab(userPicked, tab, CourierTab.ACTIVE)
    }
}

fun onAcceptJob(
    viewModel: com.example.ui.viewmodel.DeliveryViewModel,
    driver: DriverProfile,
    meta: CourierJobMeta,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<com.example.api.NetworkJob?>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<com.example.ui.components.courier.CourierTab>,
    job: com.example.api.NetworkJob,
) {
    // markTaken runs as soon as acceptNetworkJob returns, without checking any result. The
    // awaiting flag and the tab or acceptedPay change therefore happen immediately after the view
    // model call.
    viewModel.acceptNetworkJob(job, driver)
    markTaken(meta, awaiting, acceptedPay, userPicked, tab, job)
}

internal fun readNowMs(nowMs: State<Long>): Long {
    return nowMs.value
}

/**
 * Storing null clears the sheet's job. closeSheet relies on this.
 */
private fun writeSheetJob(sheetJob: MutableState<com.example.api.NetworkJob?>, job: com.example.api.NetworkJob?) {
    sheetJob.value = job
}

internal fun readSheetJob(sheetJob: MutableState<com.example.api.NetworkJob?>): com.example.api.NetworkJob? {
    return sheetJob.value
}

internal fun readSheetMode(sheetMode: MutableState<SheetMode>): SheetMode {
    return sheetMode.value
}

private fun writeSheetMode(sheetMode: MutableState<SheetMode>, mode: SheetMode) {
    sheetMode.value = mode
}

internal fun readSheetBusy(sheetBusy: MutableState<Boolean>): Boolean {
    return sheetBusy.value
}

/**
 * Public, unlike most writers here, so code outside this file can raise or clear the busy flag
 * directly.
 */
fun writeSheetBusy(sheetBusy: MutableState<Boolean>, busy: Boolean) {
    sheetBusy.value = busy
}

/**
 * Returns the holder's value as is. A null stays null and is not replaced by a default amount.
 */
fun readLdAmount(ldAmount: MutableState<Double?>): Double? {
    return ldAmount.value
}

private fun writeLdAmount(ldAmount: MutableState<Double?>, amount: Double?) {
    ldAmount.value = amount
}

/**
 * Returns the stored Long unchanged. No check or conversion is applied here.
 */
fun readLdDeparture(ldDeparture: MutableState<Long>): Long {
    return ldDeparture.value
}

private fun writeLdDeparture(ldDeparture: MutableState<Long>, departure: Long) {
    ldDeparture.value = departure
}

/**
 * Returns the stored Long unchanged. It is not compared with the departure value here.
 */
fun readLdArrival(ldArrival: MutableState<Long>): Long {
    return ldArrival.value
}

private fun writeLdArrival(ldArrival: MutableState<Long>, arrival: Long) {
    ldArrival.value = arrival
}

private fun readLdArrivalTouched(ldArrivalTouched: MutableState<Boolean>): Boolean {
    return ldArrivalTouched.value
}

private fun writeLdArrivalTouched(ldArrivalTouched: MutableState<Boolean>, touched: Boolean) {
    ldArrivalTouched.value = touched
}

internal fun readRappel(rappel: State<com.example.ui.viewmodel.LdRappelState>): com.example.ui.viewmodel.LdRappelState {
    return rappel.value
}

internal fun readRappelOk(rappelOk: State<Boolean>): Boolean {
    return rappelOk.value
}

internal fun closeSheet(
    viewModel: com.example.ui.viewmodel.DeliveryViewModel,
    sheetMode: MutableState<SheetMode>,
    sheetJob: MutableState<com.example.api.NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
) {
    // The sheet always ends in mode NONE with no job and busy false, even if an operation was
    // still marked busy. After that, the view model's ldRappelCourier is reset, so closing also
    // clears that helper's state.
    writeSheetMode(sheetMode, SheetMode.NONE)
    writeSheetJob(sheetJob, null)
    writeSheetBusy(sheetBusy, false)
    viewModel.ldRappelCourier.reset()
}

/*
 * Handles a courier's accept and counter actions on a feed job. The caller owns the screen state
 * as MutableState holders, and these handlers write it through setter helpers. Long-distance jobs
 * are routed into a sheet by setting sheetJob and sheetMode. City jobs are either claimed in a
 * coroutine or opened in the city offer sheet. Both paths dismiss any earlier accept error before
 * a sheet opens.
 */
/**
 * Accepts [job]. Long-distance jobs open the accept sheet; others are claimed
 * directly, after which the feed is reloaded.
 */
internal fun driverTabsAccept(
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    feed: CourierFeedState,
    lang: String,
    context: Context,
    scope: CoroutineScope,
    meta: CourierJobMeta,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<NetworkJob?>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<CourierTab>,
    statusKick: MutableState<Int>,
    sheetJob: MutableState<NetworkJob?>, sheetMode: MutableState<SheetMode>,
    job: NetworkJob,
) {
    if (job.isLongDistance) {
        // Long-distance jobs are not claimed directly; they go through the accept sheet.
        viewModel.dismissAcceptError()
        // The rappel data is loaded with the job's price and the UI language before the sheet mode
        // is set.
        viewModel.ldRappelCourier.load(job.price, lang)
        // The job is stored before the mode, the same order driverTabsCounter uses.
        writeSheetJob(sheetJob, job)
        writeSheetMode(sheetMode, SheetMode.LD_ACCEPT)
    } else scope.launch {
        // Marks this job as busy while the claim is in flight; it is cleared again after either
        // outcome.
        feed.setBusyId(job.id)
        when (val r = viewModel.acceptJob(job, driver.name, driver.phone, approvedVehicle.id)) {
            is DeliveryViewModel.AcceptOutcome.Accepted -> {
                // The job returned in the outcome, not the tapped one, is passed on here and to
                // driverTabsTaken.
                viewModel.acceptNetworkJob(r.job, driver)
                feed.remove(job.id) // it's now taken — keep it off the feed list
                markTaken(meta, awaiting, acceptedPay, userPicked, tab, r.job)
            }
            // Courier is paused: bump the status key so the status card refreshes.
            is DeliveryViewModel.AcceptOutcome.Failed -> if (r.error.refusal?.isCourierPaused == true) writeStatusKick(statusKick, readStatusKick(statusKick) + 1)
        }
        feed.setBusyId(null)
        // The reload runs after both outcomes, so the local removal only covers the time until the
        // reload returns.
        feed.reload(context) // refresh the feed
    }
}

/** Opens the counter-offer sheet for [job], pre-filling long-distance defaults. */
internal fun driverTabsCounter(
    viewModel: DeliveryViewModel, lang: String,
    sheetJob: MutableState<NetworkJob?>, sheetMode: MutableState<SheetMode>,
    ldAmount: MutableState<Double?>, ldDeparture: MutableState<Long>, ldArrival: MutableState<Long>, ldArrivalTouched: MutableState<Boolean>,
    job: NetworkJob,
) {
    // Clear any previous rejection so re-opening the same context doesn't
    // immediately show an old error.
    viewModel.dismissAcceptError()
    writeSheetJob(sheetJob, job)
    if (job.isLongDistance) {
        viewModel.ldRappelCourier.load(job.price, lang)
        // Pre-select defaults: first offer amount, default departure and estimated arrival.
        val now = System.currentTimeMillis()
        // Leaves the amount null when offerAmounts returns no values.
        writeLdAmount(ldAmount, offerAmounts(job).firstOrNull())
        writeLdDeparture(ldDeparture, LdTimes.defaultDeparture(now))
        // The arrival is derived from the departure just stored and read back, so the departure
        // must be set first. roadKm is null when longDistance is absent.
        writeLdArrival(ldArrival, LdTimes.estimateArrival(readLdDeparture(ldDeparture), job.longDistance?.roadKm))
        // Reset for every newly opened offer so the previous job's flag doesn't carry over.
        writeLdArrivalTouched(ldArrivalTouched, false)
        writeSheetMode(sheetMode, SheetMode.LD_OFFER)
    } else writeSheetMode(sheetMode, SheetMode.CITY_OFFER)
}

/*
 * Top-level handlers for the courier screen that turn UI events into DeliveryViewModel calls,
 * writes to shared MutableState holders, or coroutines. The three tab handlers all go through
 * openTab with the same userPicked and tab holders. Both sheet-close paths end in closeSheet. The
 * offer and confirm handlers launch coroutines in a scope the caller supplies, then run
 * submitOffer or confirmJob. They pass the holders themselves rather than their values, so the
 * suspended work can update the sheet, the awaiting job and the tab state once it finishes.
 * ldRappelSection reads its state through the current* accessors and writes back only through the
 * on*Changed handlers.
 */
internal fun openActiveTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.ACTIVE)
}

/**
 * Only status is replaced; every other field comes from the driver snapshot passed in, and the
 * whole copy goes to updateDriver.
 */
internal fun goOnline(viewModel: DeliveryViewModel, driver: DriverProfile) {
    viewModel.updateDriver(driver.copy(status = "ONLINE"))
}

internal fun openAccountTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.ACCOUNT)
}

internal fun onFeedRefresh(coroutineScope: CoroutineScope, feed: CourierFeedState, context: Context) {
    coroutineScope.launch { reloadFeed(feed, context) }
}

internal fun onDismissAcceptError(viewModel: DeliveryViewModel) {
    viewModel.dismissAcceptError()
}

/**
 * runCatching swallows any failure from startActivity, such as no app handling ACTION_DIAL, so a
 * tap does nothing instead of crashing. FLAG_ACTIVITY_NEW_TASK lets the dial intent start from a
 * non-Activity context.
 */
internal fun BoxScope.dialSupport(context: Context) {
    runCatching {
        context.startActivity(
            Intent(Intent.ACTION_DIAL, Uri.parse("tel:0555010000"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}

internal fun openJobsTab(userPicked: MutableState<Boolean>, tab: MutableState<CourierTab>) {
    openTab(userPicked, tab, CourierTab.JOBS)
}

/**
 * true maps to "ONLINE" and false to "OFFLINE"; the rest of the profile is copied unchanged.
 */
internal fun setDriverOnline(viewModel: DeliveryViewModel, driver: DriverProfile, on: Boolean) {
    viewModel.updateDriver(driver.copy(status = if (on) "ONLINE" else "OFFLINE"))
}

internal fun onSwitchToSender(viewModel: DeliveryViewModel, onSwitchToSender: () -> Unit) {
    // The caller's callback runs only when switchMode reports success, so a refused switch leaves
    // the courier screen in place.
    if (viewModel.switchMode("SENDER")) onSwitchToSender()
}

internal fun onVehiclePicked(
    driver: DriverProfile,
    pendingVehicle: VehicleType?,
    viewModel: DeliveryViewModel,
    localPendingVehicle: MutableState<VehicleType?>,
    statusKick: MutableState<Int>,
    picked: VehicleType,
) {
    // The update happens when the pick differs from the vehicle stored on the driver, or when a
    // vehicle is still pending. Re-picking the current vehicle with nothing pending does nothing.
    // Picking the current one while another is pending still sends the update and clears the
    // mismatch.
    if (picked != VehicleType.fromId(driver.vehicleType) || pendingVehicle != null) {
        // The counter only ever grows by one per accepted pick, for example 3 to 4, so anything
        // keyed on it sees a new value each time. It moves once the server has the request.
        viewModel.updateDriver(driver.copy(vehicleType = picked.id)) {
            writeStatusKick(statusKick, readStatusKick(statusKick) + 1)
        }
        writeLocalPendingVehicle(localPendingVehicle, picked)
    }
}

internal fun onSheetClosed(
    viewModel: DeliveryViewModel,
    sheetMode: MutableState<SheetMode>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
) {
    closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
}

internal fun onOfferAccepted(
    coroutineScope: CoroutineScope,
    feed: CourierFeedState,
    job: NetworkJob,
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    context: Context,
    sheetMode: MutableState<SheetMode>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
    amount: Double,
) {
    // submitOffer is given the sheet holders as well as the amount, so it can change or close the
    // sheet after the offer is sent.
    coroutineScope.launch {
        sendOffer(feed, job, viewModel, driver, amount, approvedVehicle, context, sheetMode, sheetJob, sheetBusy)
    }
}

internal fun setLdAccepted(viewModel: DeliveryViewModel, it: Boolean) {
    viewModel.ldRappelCourier.setAccepted(it)
}

internal fun loadLdRappelCourier(
    viewModel: DeliveryViewModel,
    offer: Boolean,
    job: NetworkJob,
    lang: String,
    ldAmount: MutableState<Double?>,
) {
    // With offer true, the chosen amount wins and the job price is the fallback. For example, a
    // null amount and a price of 40.0 loads 40.0. Without an offer, the job price is always used.
    viewModel.ldRappelCourier.load(if (offer) readLdAmount(ldAmount) ?: job.price else job.price, lang)
}

internal fun onLdSheetClosed(
    viewModel: DeliveryViewModel,
    sheetMode: MutableState<SheetMode>,
    sheetJob: MutableState<NetworkJob?>,
    sheetBusy: MutableState<Boolean>,
) {
    closeSheet(viewModel, sheetMode, sheetJob, sheetBusy)
}

internal fun confirmJobClicked(
    coroutineScope: CoroutineScope,
    viewModel: DeliveryViewModel,
    feed: CourierFeedState,
    offer: Boolean,
    job: NetworkJob,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    sheetBusy: MutableState<Boolean>,
    ldAmount: MutableState<Double?>,
    ldDeparture: MutableState<Long>,
    ldArrival: MutableState<Long>,
    sheetMode: MutableState<SheetMode>,
    sheetJob: MutableState<NetworkJob?>,
    meta: CourierJobMeta,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<NetworkJob?>,
    userPicked: MutableState<Boolean>,
    tab: MutableState<CourierTab>,
) {
    // The holders are handed to confirmJob as references, so the values it sees are the ones
    // current when the coroutine runs, not at click time.
    coroutineScope.launch {
        driverTabsAcceptJob(
            viewModel, feed, offer, job, driver, approvedVehicle, sheetBusy, ldAmount, ldDeparture, ldArrival,
            sheetMode, sheetJob, meta, awaiting, acceptedPay, userPicked, tab,
        )
    }
}

/**
 * Renders nothing unless offer is true. Departure changes also receive the arrival holders and the
 * touched flag, while arrival changes update both the arrival holder and that flag.
 */
@Composable
internal fun ldRappelSection(
    offer: Boolean,
    job: NetworkJob,
    lang: String,
    timeError: String?,
    ldAmount: MutableState<Double?>,
    ldDeparture: MutableState<Long>,
    nowMs: State<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    ldArrival: MutableState<Long>,
) {
    if (offer) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            AmountChoices(
                job,
                lang,
                readLdAmount(ldAmount),
                { onLdAmountChanged(ldAmount, it) },
                "ld_offer_amount",
            )
            CourierTimeChooser(
                Translations.get("c_ldr_departure", lang),
                readLdDeparture(ldDeparture),
                readNowMs(nowMs),
                lang,
                "ld_dep",
                true,
                { onLdDepartureChanged(job, ldDeparture, ldArrivalTouched, ldArrival, it) },
            )
            CourierTimeChooser(
                Translations.get("c_ldr_arrival", lang),
                readLdArrival(ldArrival),
                readNowMs(nowMs),
                lang,
                "ld_arr",
                false,
                { onLdArrivalChanged(ldArrival, ldArrivalTouched, it) },
            )
            // timeError is a translation key, not display text, so it goes through
            // Translations.get before being shown with the warning prefix.
            if (timeError != null) {
                Text(
                    "⚠ ${Translations.get(timeError, lang)}",
                    color = Color(0xFFB42318),
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("ld_time_error"),
                )
            }
        }
    }
}

/**
 * The only writer of ldAmount in this section, used by AmountChoices through a lambda.
 */
internal fun onLdAmountChanged(ldAmount: MutableState<Double?>, it: Double) {
    writeLdAmount(ldAmount, it)
}
