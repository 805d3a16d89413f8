package com.example.ui.screens.courier

import com.example.api.CourierAccount
import com.example.api.CourierHistoryAnswer
import com.example.api.CourierJobsApi
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.LongDistance
import com.example.data.model.MyRank
import com.example.data.model.VehicleType
import com.example.ui.components.CourierEarningsShown
import com.example.ui.components.ReferralLateState
import kotlinx.coroutines.CoroutineScope

/** Données live injectées au compte livreur. */
class AccountData(
    val lang: String,
    val driver: DriverProfile,
    val approvedVehicle: VehicleType,
    val pendingVehicle: VehicleType?,
    val earnings: CourierEarningsShown,
    val deliveriesToday: Int,
    val account: CourierAccount?,
    val balanceDue: Double,
    val info: CourierJobsApi.VerifyInfo?,
    val ranking: MyRank?,
    val rankingNowMs: Long,
    val certified: Boolean,
    val ldEnabled: Boolean,
    val ldBlock: LongDistance.CourierBlock?,
    val history: CourierHistoryAnswer?,
    val testAccount: Boolean,
    val referralCredit: Double,
    val requests: List<DeliveryRequest>,
    val referralLate: ReferralLateState,
    val scope: CoroutineScope,
)
