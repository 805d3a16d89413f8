/*
 * Wraps the courier driver screen's Compose state holders in small read and write helpers, and
 * builds a few actions on top of them. Accepting a job goes from onAcceptJob to the view model and
 * then to markTaken. markTaken hands the job to the meta, raises the awaiting flag, and either
 * stores the job in acceptedPay or switches to the ACTIVE tab through openTab. The tab,
 * user-picked, awaiting and sheet holders are MutableState objects passed in by the caller, so
 * every helper changes the same instances the UI reads. closeSheet resets the sheet state together
 * and then resets the view model's rappel helper.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.data.model.AppConditions
import com.example.data.model.DriverProfile
import com.example.data.model.RankingInfo
import com.example.data.model.VehicleType
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.ReferralLateState
import com.example.ui.components.courier.CourierTab
import com.example.ui.screens.courier.CourierJobMeta
import com.example.ui.screens.courier.CourierStatusApi

/**
 * Readers return State.value as held. When one is called during composition, Compose records the
 * read, and that scope recomposes whenever the holder later changes.
 */
private fun readAppConditions(appConditions: State<AppConditions>): AppConditions {
    return appConditions.value
}

private fun readTestAccount(testAccount: State<Boolean>): Boolean {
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

private fun readRanking(ranking: MutableState<RankingInfo>): RankingInfo {
    return ranking.value
}

private fun writeRanking(ranking: MutableState<RankingInfo>, info: RankingInfo) {
    ranking.value = info
}

private fun readRankingNow(rankingNow: MutableState<Long>): Long {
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

private fun readServerHistory(serverHistory: MutableState<CourierHistoryAnswer?>): CourierHistoryAnswer? {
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

private fun readLdRules(ldRules: State<com.example.api.LdRules>): com.example.api.LdRules {
    return ldRules.value
}

private fun readAcceptError(acceptError: State<com.example.ui.viewmodel.DeliveryViewModel.JobActionError?>): com.example.ui.viewmodel.DeliveryViewModel.JobActionError? {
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

private fun readTab(tab: MutableState<com.example.ui.components.courier.CourierTab>): com.example.ui.components.courier.CourierTab {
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

private fun readAwaiting(awaiting: MutableState<Boolean>): Boolean {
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

private fun readNowMs(nowMs: State<Long>): Long {
    return nowMs.value
}

/**
 * Storing null clears the sheet's job. closeSheet relies on this.
 */
private fun writeSheetJob(sheetJob: MutableState<com.example.api.NetworkJob?>, job: com.example.api.NetworkJob?) {
    sheetJob.value = job
}

private fun readSheetJob(sheetJob: MutableState<com.example.api.NetworkJob?>): com.example.api.NetworkJob? {
    return sheetJob.value
}

private fun readSheetMode(sheetMode: MutableState<SheetMode>): SheetMode {
    return sheetMode.value
}

private fun writeSheetMode(sheetMode: MutableState<SheetMode>, mode: SheetMode) {
    sheetMode.value = mode
}

private fun readSheetBusy(sheetBusy: MutableState<Boolean>): Boolean {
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

private fun readRappel(rappel: State<com.example.ui.viewmodel.LdRappelState?>): com.example.ui.viewmodel.LdRappelState? {
    return rappel.value
}

private fun readRappelOk(rappelOk: State<Boolean>): Boolean {
    return rappelOk.value
}

fun closeSheet(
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
