/*
 * Renders the courier screen as a column with one of three tab bodies above a tab bar. It then
 * draws the overlay entries and, when sheetJob holds a job, a sheet chosen by sheetMode. Nearly
 * all state comes in as hoisted State or MutableState holders, so the tab bodies, the tab bar and
 * the sheets read and write the same values. tab and userPicked are shared by the tab bar and
 * several tab callbacks. sheetJob, sheetMode and sheetBusy link the job-list callbacks to the
 * sheets they open. The overlays and the sheet are emitted after the Column inside one Box, so
 * they draw on top of the tabs and the bar.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.api.CourierAccount
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.api.LdRules
import com.example.api.NetworkJob
import com.example.data.model.AppConditions
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.LdTimes
import com.example.data.model.LongDistance
import com.example.data.model.MyRank
import com.example.data.model.Strikes
import com.example.data.model.VehicleType
import com.example.ui.components.CourierEarningsShown
import com.example.ui.components.ReferralLateState
import com.example.ui.components.Translations
import com.example.ui.components.blockedLine
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.courier.CourierTabBar
import com.example.ui.components.courier.OverlayHost
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.strikeLine
import com.example.ui.screens.courier.AccountData
import com.example.ui.screens.courier.AccountTab
import com.example.ui.screens.courier.ActiveJobsTracker
import com.example.ui.screens.courier.ActiveTab
import com.example.ui.screens.courier.CityOfferSheet
import com.example.ui.screens.courier.CourierFeedState
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.CoursesTab
import com.example.ui.screens.courier.CoursesTabModel
import com.example.ui.screens.courier.LdReminderSheet
import com.example.ui.screens.courier.RappelMode
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.ui.viewmodel.LdRappelState
import com.example.util.BackgroundDelivery
import kotlinx.coroutines.CoroutineScope

/**
 * Content of the driver tabs screen: the selected tab, the tab bar, the overlay
 * entries and the open job sheet.
 */
@Composable
internal fun DriverTabsContent(
    modifier: Modifier,
    overlayHost: OverlayHost,
    feed: CourierFeedState,
    lang: String,
    coroutineScope: CoroutineScope,
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    approvedVehicle: VehicleType,
    context: Context,
    meta: CourierJobMeta,
    userPicked: MutableState<Boolean>,
    tab: MutableState<CourierTab>,
    activeJobs: List<DeliveryRequest>,
    areaRadiusKm: Double,
    online: Boolean,
    cityBusy: Boolean,
    ldBusy: Boolean,
    strikes: Strikes?,
    ldEnabled: Boolean,
    ldBlock: LongDistance.CourierBlock?,
    courierInfo: CourierJobsApi.VerifyInfo?,
    statusKick: MutableState<Int>,
    requests: List<DeliveryRequest>,
    tracker: ActiveJobsTracker,
    pendingVehicle: VehicleType?,
    earningsShown: CourierEarningsShown,
    completedHere: Int,
    account: CourierAccount?,
    courierVerified: Boolean,
    referralLateState: ReferralLateState,
    onSwitchToSender: () -> Unit,
    localPendingVehicle: MutableState<VehicleType?>,
    acceptError: State<DeliveryViewModel.JobActionError?>,
    nowMs: State<Long>,
    sheetJob: MutableState<NetworkJob?>,
    sheetMode: MutableState<SheetMode>,
    awaiting: MutableState<Boolean>,
    acceptedPay: MutableState<NetworkJob?>,
    ldAmount: MutableState<Double?>,
    ldDeparture: MutableState<Long>,
    ldArrival: MutableState<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    serverHistory: MutableState<CourierHistoryAnswer?>,
    ranking: MutableState<MyRank?>,
    rankingNow: MutableState<Long>,
    testAccount: State<Boolean>,
    appConditions: State<AppConditions>,
    ldRules: State<LdRules?>,
    sheetBusy: MutableState<Boolean>,
    rappel: State<LdRappelState>,
    rappelOk: State<Boolean>,
) {
    // The root Box stacks its children, and the test tag lets UI tests find the screen. Every
    // child emitted after the Column below is layered above it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .testTag("driver_screen_root")
    ) {
        // The tab content sits on top and the tab bar below it. Only the content is weighted, so
        // the bar keeps its own height.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The selected tab is read once into shownTab. That same value drives the when below and
            // the bar's current tab, so both agree within one composition.
            val shownTab = readTab(tab)
            // weight(1f) gives this body the height left after the tab bar is measured.
            // fillMaxSize then only stretches the width, which keeps the bar visible at the
            // bottom.
            Box(modifier = Modifier.weight(1f).fillMaxSize()) {
                when (shownTab) {
                    CourierTab.JOBS -> {
                        // blockedLine builds the jobs-tab notice from the strikes in the current
                        // language.
                        val blocked = blockedLine(lang, strikes)
                        val error = readAcceptError(acceptError)
                        // Only the error's text reaches the jobs tab. With no error, the text is
                        // null.
                        val errorText = error?.text
                        // This is true only when courierInfo exists and its flag is exactly true.
                        // A missing courierInfo counts as not paused.
                        val pushPaused = courierInfo?.pushPaused == true
                        // The model bundles plain values for the jobs list. Note that
                        // ldOnTerritory is fed from ldEnabled.
                        val m = CoursesTabModel(
                            lang = lang,
                            approvedVehicle = approvedVehicle,
                            areaRadiusKm = areaRadiusKm,
                            online = online,
                            cityBusy = cityBusy,
                            ldBusy = ldBusy,
                            blockedLine = blocked,
                            acceptError = errorText,
                            ldOnTerritory = ldEnabled,
                            ldBlock = ldBlock,
                            pushPaused = pushPaused
                        )
                        // The time is read once here and passed as a plain Long, so CoursesTab
                        // sees the value from this composition.
                        val now = readNowMs(nowMs)
                        // CoursesTab gets the model, the feed, the time and eight callbacks, which
                        // are mapped by parameter name.
                        CoursesTab(
                            m = m,
                            feed = feed,
                            nowMs = now,
                            // This builds the accept callback. It receives the sheet holders plus
                            // awaiting, acceptedPay, userPicked, tab and statusKick, so an accept
                            // can update all of them.
                            onAccept = DriverTabsAcceptRef(
                                viewModel = viewModel,
                                lang = lang,
                                coroutineScope = coroutineScope,
                                sheetJob = sheetJob,
                                sheetMode = sheetMode,
                                feed = feed,
                                driver = driver,
                                approvedVehicle = approvedVehicle,
                                context = context,
                                meta = meta,
                                awaiting = awaiting,
                                acceptedPay = acceptedPay,
                                userPicked = userPicked,
                                tab = tab,
                                statusKick = statusKick
                            ),
                            // This builds the long-distance offer callback for a chosen
                            // NetworkJob. It gets the ld amount, departure and arrival holders
                            // along with sheetJob and sheetMode.
                            onLdOffer = DriverTabsCounterRef(
                                viewModel = viewModel,
                                lang = lang,
                                sheetJob = sheetJob,
                                ldAmount = ldAmount,
                                ldDeparture = ldDeparture,
                                ldArrival = ldArrival,
                                ldArrivalTouched = ldArrivalTouched,
                                sheetMode = sheetMode
                            ),
                            // The in-progress chip gets the same userPicked and tab holders that
                            // the tab bar handler and onOpenAccount receive.
                            onOpenActive = {
                                openActiveTab(userPicked, tab)
                            },
                            // Going online goes through the view model together with the current
                            // driver.
                            onGoOnline = {
                                goOnline(viewModel, driver)
                            },
                            onOpenAccount = {
                                openAccountTab(userPicked, tab)
                            },
                            // Reloading the feed needs the coroutine scope, the feed and the
                            // Android context.
                            onRefresh = {
                                onFeedRefresh(coroutineScope, feed, context)
                            },
                            // Dismissing the error only needs the view model.
                            onDismissError = {
                                onDismissAcceptError(viewModel)
                            },
                            // dialSupport's BoxScope is the Box that wraps the tab body, since the
                            // lambda itself has no receiver.
                            onCallSupport = {
                                dialSupport(context)
                            }
                        )
                    }
                    CourierTab.ACTIVE -> {
                        // The active tab uses strikeLine, not the blockedLine used by the jobs
                        // tab.
                        val blockedStrike = strikeLine(lang, strikes)
                        // awaiting is read into a plain Boolean for ActiveTab.
                        val isAwaiting = readAwaiting(awaiting)
                        // The requests list is passed as completed here, and it is passed again to
                        // AccountData below.
                        ActiveTab(
                            viewModel = viewModel,
                            lang = lang,
                            driver = driver,
                            completed = requests,
                            tracker = tracker,
                            strikeLine = blockedStrike,
                            awaiting = isAwaiting,
                            onGoToCourses = {
                                openJobsTab(userPicked, tab)
                            }
                        )
                    }
                    CourierTab.ACCOUNT -> {
                        // The server history is read here for today's count, and read again
                        // further down to pass whole into AccountData.
                        val answer = readServerHistory(serverHistory)
                        val serverToday = answer?.today?.count
                        // The server's count for today wins over the local one. For example, if
                        // history or today is missing and completedHere is 3, the tab shows 3. If
                        // the server reports 5, it shows 5 even when completedHere is 3.
                        val deliveriesToday = serverToday ?: completedHere
                        // Without courier info, the balance due shows as 0.0.
                        val balanceDue = courierInfo?.balanceDue ?: 0.0
                        // The ranking and the time it was taken are read together, so the account
                        // tab can judge how fresh the ranking is.
                        val info = readRanking(ranking)
                        val rankingNowMs = readRankingNow(rankingNow)
                        val history = readServerHistory(serverHistory)
                        val isTestAccount = readTestAccount(testAccount)
                        // Only referralCredit is taken from the current app conditions.
                        val referralCredit = readAppConditions(appConditions).referralCredit
                        // AccountData also carries the coroutine scope and the late-referral
                        // state, so the account tab can launch its own work.
                        val data = AccountData(
                            lang = lang,
                            driver = driver,
                            approvedVehicle = approvedVehicle,
                            pendingVehicle = pendingVehicle,
                            earnings = earningsShown,
                            deliveriesToday = deliveriesToday,
                            account = account,
                            balanceDue = balanceDue,
                            info = courierInfo,
                            ranking = info,
                            rankingNowMs = rankingNowMs,
                            certified = courierVerified,
                            ldEnabled = ldEnabled,
                            ldBlock = ldBlock,
                            history = history,
                            testAccount = isTestAccount,
                            referralCredit = referralCredit,
                            requests = requests,
                            referralLate = referralLateState,
                            scope = coroutineScope
                        )
                        AccountTab(
                            data = data,
                            vm = viewModel,
                            // The online switch forwards the chosen Boolean together with the view
                            // model and the driver.
                            onOnline = {
                                setDriverOnline(viewModel, driver, it)
                            },
                            // Switching to sender mode is wrapped with the view model, which lets
                            // the helper involve it before or after onSwitchToSender.
                            onSwitchToSender = {
                                onSwitchToSender(viewModel, onSwitchToSender)
                            },
                            // A vehicle request gets driver, pendingVehicle, localPendingVehicle
                            // and statusKick. This lets it record the pending vehicle locally and
                            // bump the status counter.
                            onRequestVehicle = {
                                onVehiclePicked(driver, pendingVehicle, viewModel, localPendingVehicle, statusKick, it)
                            }
                        )
                    }
                }
            }
            // The badge counts every element of activeJobs, whatever its type.
            val activeCount = activeJobs.size
            // The labels are looked up on every composition, in tab order: jobs, active, account.
            val labels = Triple(
                Translations.get("c_nav_jobs", lang),
                Translations.get("c_nav_active", lang),
                Translations.get("c_nav_account", lang)
            )
            CourierTabBar(
                current = shownTab,
                activeCount = activeCount,
                labels = labels,
                // The tab-click handler shares userPicked and tab with the tab callbacks above.
                onTab = DriverTabsOpenTabRef(userPicked, tab)
            )
        }
        // Overlays render in list order after the Column. Later entries therefore draw above
        // earlier ones, and all of them draw above the tabs.
        for (entry in overlayHost.entries) {
            entry.render()
        }
        // A sheet appears only when sheetJob holds a job. With null, nothing is drawn whatever the
        // mode is.
        val job = readSheetJob(sheetJob)
        // The sheet mode picks the sheet. NONE draws nothing even if a job is set.
        if (job != null) when (readSheetMode(sheetMode)) {
            SheetMode.CITY_OFFER -> {
                val sendingOfferFor = feed.sendingOfferFor
                // sending is true only while the feed is sending an offer for this very job id. A
                // null sendingOfferFor gives false.
                val sending = sendingOfferFor != null && sendingOfferFor == job.id
                val error = readAcceptError(acceptError)
                val sendError = error?.text
                val rules = readLdRules(ldRules)
                // If the rules are not loaded or carry no TTL, the offer lifetime defaults to 120
                // minutes.
                val ttl = rules?.offerTtlMin ?: 120
                CityOfferSheet(
                    job = job,
                    lang = lang,
                    sending = sending,
                    sendError = sendError,
                    ttlMin = ttl,
                    // onSend gets the typed amount plus everything needed to submit it. It also
                    // gets sheetMode, sheetJob and sheetBusy, so it can mark the sheet busy and
                    // close it.
                    onSend = {
                        onOfferAccepted(coroutineScope, feed, job, viewModel, driver, approvedVehicle, context, sheetMode, sheetJob, sheetBusy, it)
                    },
                    // Closing the city offer gets the same three sheet holders, so it can reset
                    // them.
                    onClose = {
                        onSheetClosed(viewModel, sheetMode, sheetJob, sheetBusy)
                    }
                )
            }
            // Both long-distance modes share one sheet. isOffer tells them apart.
            SheetMode.LD_ACCEPT, SheetMode.LD_OFFER -> {
                // sheetMode is read again here to learn which of the two modes matched.
                val isOffer = readSheetMode(sheetMode) == SheetMode.LD_OFFER
                // The times are validated only for offers. Given how canConfirm uses the result,
                // null means the times passed. In accept mode, timesError is always null.
                val timesError = if (isOffer)
                    LdTimes.validate(
                        readLdDeparture(ldDeparture),
                        readLdArrival(ldArrival),
                        readNowMs(nowMs)
                    )
                else
                    null
                // The reminder sheet gets OFFER or ACCEPT to match the same isOffer test.
                val mode = if (isOffer) RappelMode.OFFER else RappelMode.ACCEPT
                val reminder = readRappel(rappel)
                val acknowledged = readRappelOk(rappelOk)
                // An offer label uses the typed amount and falls back to the job price. An accept
                // label always uses the job price. For example, with no amount typed and a price
                // of 40, the offer button shows 40.
                val confirmLabel = if (isOffer)
                    fmt(
                        Translations.get("c_ldr_btn_offer", lang),
                        courierMoney(readLdAmount(ldAmount) ?: job.price, lang)
                    )
                else
                    fmt(Translations.get("c_accept_at", lang), courierMoney(job.price, lang))
                // The busy flag comes from sheetBusy, the same holder the close and send handlers
                // receive.
                val busy = readSheetBusy(sheetBusy)
                val error = readAcceptError(acceptError)
                val sendError = error?.text
                // An offer needs an amount and valid departure/arrival times
                val canConfirm = !isOffer || readLdAmount(ldAmount) != null && timesError == null
                // acknowledgeOnTap follows canConfirm. An offer with an amount of 55.0 but invalid
                // times gets false, while an accept always gets true. onAfterSend receives timesError as
                // computed in this composition, along with the time and arrival holders.
                LdReminderSheet(
                    lang = lang,
                    mode = mode,
                    reminder = reminder,
                    acknowledged = acknowledged,
                    confirmLabel = confirmLabel,
                    busy = busy,
                    sendError = sendError,
                    // Changes to the acknowledgement checkbox go straight to the view model.
                    onAcknowledgedChange = {
                        setLdAccepted(viewModel, it)
                    },
                    // Sending gets the same awaiting, acceptedPay, userPicked, tab and meta
                    // holders as the jobs-tab accept, plus the ld holders and sheet holders it may
                    // reset.
                    onSend = {
                        confirmJobClicked(coroutineScope, viewModel, feed, isOffer, job, driver, approvedVehicle, sheetBusy, ldAmount, ldDeparture, ldArrival, sheetMode, sheetJob, meta, awaiting, acceptedPay, userPicked, tab)
                    },
                    // Confirming an accept gets isOffer, the job, the language and the typed
                    // amount.
                    onConfirmAccept = {
                        loadLdRappelCourier(viewModel, isOffer, job, lang, ldAmount)
                    },
                    // Closing the long-distance sheet gets the view model and the three sheet
                    // holders.
                    onClose = {
                        onLdSheetClosed(viewModel, sheetMode, sheetJob, sheetBusy)
                    },
                    acknowledgeOnTap = canConfirm,
                    onAfterSend = {
                        ldRappelSection(isOffer, job, lang, timesError, ldAmount, ldDeparture, nowMs, ldArrivalTouched, ldArrival)
                    }
                )
            }
            // NONE leaves only the tabs and overlays on screen.
            SheetMode.NONE -> {}
        }
    }
}

/*
 * Provides the state-update helpers and small composables for a courier driver screen:
 * long-distance departure and arrival times, closing an accepted-pay view, and a prompt about
 * background delivery. Changing the departure re-estimates the arrival from the job's road
 * distance. Once the user sets the arrival by hand, a shared touched flag stops that
 * re-estimation. The prompt pieces look up their text in Translations by key and language, and
 * their buttons call BackgroundDelivery.
 */
/** Sets the departure time and re-estimates the arrival unless the user already picked one. */
internal fun onLdDepartureChanged(
    job: NetworkJob,
    ldDeparture: MutableState<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    ldArrival: MutableState<Long>,
    departure: Long
) {
    ldDeparture.value = departure
    // The touched flag is set only by onLdArrivalChanged, so a hand-picked arrival survives any
    // later departure edits.
    if (!ldArrivalTouched.value) {
        // roadKm is passed as null when the job has no longDistance data.
        ldArrival.value = LdTimes.estimateArrival(departure, job.longDistance?.roadKm)
    }
}

internal fun onLdArrivalChanged(
    ldArrival: MutableState<Long>,
    ldArrivalTouched: MutableState<Boolean>,
    arrival: Long
) {
    ldArrival.value = arrival
    // Nothing shown here resets this flag, so from now on every departure change leaves the
    // arrival untouched.
    ldArrivalTouched.value = true
}

internal fun closeAcceptedPay(
    acceptedPay: MutableState<NetworkJob?>,
    openTab: (CourierTab) -> Unit
) {
    acceptedPay.value = null
    openTab(CourierTab.ACTIVE)
}

internal fun dismissBgPrompt(showBgPrompt: MutableState<Boolean>) {
    showBgPrompt.value = false
}

/** The prompt's icon: a battery, since the prompt asks to leave battery optimisation. */
@Composable
internal fun bgPromptIcon() {
    Icon(Icons.Default.BatteryAlert, contentDescription = null, tint = Color(0xFF7E57C2))
}

@Composable
internal fun bgPromptTitle(lang: String) {
    Text(Translations.get("bg_prompt_title", lang), fontWeight = FontWeight.Bold)
}

@Composable
internal fun bgPromptBody(lang: String) {
    Text(Translations.get("bg_prompt_body", lang), style = MaterialTheme.typography.bodyMedium)
}

@Composable
internal fun bgPromptButton(context: android.content.Context, lang: String) {
    // This button takes no showBgPrompt, so tapping it asks for the battery exemption but leaves
    // the prompt open.
    TextButton(onClick = { BackgroundDelivery.requestBatteryExemption(context) }) {
        Text(
            Translations.get("bg_prompt_enable", lang),
            fontWeight = FontWeight.Bold,
            color = Color(0xFF7E57C2)
        )
    }
}

@Composable
internal fun bgPromptActions(
    context: android.content.Context,
    lang: String,
    showBgPrompt: MutableState<Boolean>
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // The autostart button is shown only on devices that BackgroundDelivery reports as having
        // aggressive autostart.
        if (BackgroundDelivery.hasAggressiveAutoStart()) {
            TextButton(onClick = { BackgroundDelivery.openAutoStartSettings(context) }) {
                Text(Translations.get("bg_prompt_autostart", lang))
            }
        }
        // This has the same effect as dismissBgPrompt: it hides the prompt without requesting
        // anything.
        TextButton(onClick = { showBgPrompt.value = false }) {
            Text(Translations.get("bg_prompt_later", lang))
        }
    }
}
