/*
 * Drives the courier side of the app for one driver profile. It polls the courier's approval
 * record and shows an approval screen until the status is APPROVED. After that it runs timed
 * loops: status every minute, ranking every five minutes, earnings history, job sync every 12 s
 * and a one-second clock, all feeding remembered state passed to DriverTabsContent under a
 * provided overlay host. Loading and re-checking form a cycle: each re-check bumps approvalTick,
 * which restarts the load effect, and the new approvalStatus restarts the re-check effect. The
 * accepted-job and background-prompt dialogs are composed after the content.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.api.CourierAccount
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.api.CourierMoneyApi
import com.example.api.CourierReportApi
import com.example.api.LdRules
import com.example.api.NetworkJob
import com.example.api.RankingApi
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.LongDistance
import com.example.data.model.RankingInfo
import com.example.data.model.Strikes
import com.example.data.model.VehicleType
import com.example.data.model.isLongDistance
import com.example.ui.components.AcceptedJobDialog
import com.example.ui.components.CourierEarningsShown
import com.example.ui.components.ReferralLateState
import com.example.ui.components.Translations
import com.example.ui.components.courierEarningsShown
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.courier.LocalOverlayHost
import com.example.ui.components.courier.OverlayHost
import com.example.ui.screens.courier.ActiveJobsTracker
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.CourierRules
import com.example.ui.screens.courier.CourierStatusApi
import com.example.ui.screens.courier.rememberCourierFeed
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.BackgroundDelivery
import com.example.util.Notifier
import kotlinx.coroutines.delay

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
    val ranking = remember(driver.id) { mutableStateOf<RankingInfo?>(null) }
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
            name = driver.name,
            status = approvalStatus.value,
            statusError = approvalError.value,
            onRefresh = { approvalTick.value += 1 },
            modifier = modifier,
            balanceDue = if (courierInfo != null) courierInfo.balanceDue else 0.0,
            phone = driver.phone,
            vehicleType = Translations.get(VehicleType.fromId(driver.vehicleType).labelKey, lang),
            account = if (courierInfo != null) courierInfo.account else null,
            content = {
                ApprovalPendingExtras(driver, courierInfo, lang, lateState, scope, conditions)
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
    val tab = rememberSaveable { mutableStateOf(CourierTab.PENDING) }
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
        acceptFeedJob(viewModel, driver, meta, awaitingFeedJob, acceptedPay, pickedByHand, tab, job)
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
    val ldAmount = remember { mutableStateOf<Long?>(null) }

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
            scope = scope,
            viewModel = viewModel,
            driver = driver,
            approvedVehicle = approvedInfo,
            context = context,
            jobMeta = meta,
            pickedByHand = pickedByHand,
            tab = tab,
            activeJobs = activeJobs,
            areaRadiusKm = areaRadiusKm,
            online = online,
            cityBusy = cityActive,
            ldBusy = ldActive,
            strikeState = strikeState,
            ldEnabled = ldEnabled,
            ldBlock = ldBlock,
            courierInfo = courierInfo,
            refreshTick = refreshTick,
            requests = requests,
            tracker = activeJobsTracker,
            pendingInfo = pendingInfo,
            totalEarnings = totalEarnings,
            deliveredCount = ratingVal,
            bankAccount = bankAccount,
            effectiveVerified = courierVerified,
            lateState = lateState,
            onSwitchToSender = onSwitchToSender,
            vehicleLocal = vehicleLocal,
            acceptError = acceptError,
            nowMs = nowMs,
            sheetJob = sheetJob,
            sheetMode = sheetMode,
            awaitingFeedJob = awaitingFeedJob,
            acceptedPay = acceptedPay,
            ldAmount = ldAmount,
            ldDeparture = ldDeparture,
            ldArrival = ldArrival,
            ldArrivalTouched = ldArrivalTouched,
            serverEarnings = serverEarnings,
            ranking = ranking,
            rankingNow = nowTick,
            testAccount = testAccount,
            conditions = conditions,
            ldRules = ldRules,
            sheetBusy = busy,
            rappelState = rappelState,
            rappelAccepted = rappelAccepted,
        )
    }

    // The dialog is shown while acceptedPay holds a job. Its dismiss helper also receives the
    // manual-pick flag and the tab.
    acceptedPay.value?.let { job ->
        AcceptedJobDialog(
            job,
            lang,
            { acceptedDismiss(acceptedPay, pickedByHand, tab) }
        )
    }

    // Because of the persisted flag, this prompt appears at most once per install.
    if (bgPrompt.value) {
        val onDismiss = { bgPromptDismiss(bgPrompt) }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { bgPromptConfirm(context, lang) },
            dismissButton = { bgPromptDismissLabel(context, lang, bgPrompt) },
            icon = { bgPromptIcon() },
            title = { bgPromptTitle(lang) },
            text = { bgPromptBody(lang) }
        )
    }
}
