/*
 * The app's single activity. It creates the shared view model, shows the theme and a NavHost over
 * the Destination routes, and runs the start-up helpers of the MainActivity*.kt files at their
 * moments: first-run language then the build's role once, the destination's role on every
 * change, the workspace of the active role when it changes, the permission request, the update
 * check, download and polling, and the in-app alert banner.
 */
package com.example

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.api.ApiConfig
import com.example.api.ApiHttp
import com.example.api.DeviceAuthInterceptor
import com.example.data.model.NotificationAlert
import com.example.ui.components.Translations
import com.example.ui.navigation.Destination
import com.example.ui.screens.DriverScreen
import com.example.ui.screens.AdminScreen
import com.example.ui.screens.FoodScreen
import com.example.ui.screens.SenderScreen
import com.example.ui.theme.MyApplicationTheme
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.update.UpdateInfo
import java.util.UUID
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    // The factory is given this activity's Application: the shared default one keeps the first
    // Application it saw, which a host that starts the app more than once per process (tests)
    // would hand to every later view model.
    private val viewModel: DeliveryViewModel by viewModels { ViewModelProvider.AndroidViewModelFactory(application) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device header goes on every API call from the start. The interceptor keeps the base
        // it was given, so a base set anew (a host pointing the app elsewhere) gets its own.
        val base = ApiConfig.base
        if (deviceAuthBase != base) {
            deviceAuthBase = base
            val appContext = applicationContext
            ApiHttp.addDecorator(DeviceAuthInterceptor(base) { deviceId(appContext) })
        }
        setContent {
            MyApplicationTheme {
                DeliveryApp(this, viewModel)
            }
        }
    }

    private companion object {
        @Volatile
        var deviceAuthBase: String? = null
    }
}

/** This installation's id, made at its first use: the value of the API's device header. */
internal fun deviceId(context: Context): String = synchronized(MainActivity::class) {
    val prefs = context.getSharedPreferences(DeliveryViewModel.PREFS, Context.MODE_PRIVATE)
    prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString("device_id", it).apply() }
}

/** The workspace of a role; null for no role or an unknown one. */
internal fun workspaceFor(role: String?): Destination? = when (role) {
    "SENDER" -> Destination.SENDER
    "COURIER" -> Destination.COURIER
    "ADMIN" -> Destination.ADMIN
    else -> null
}

@Composable
private fun DeliveryApp(activity: MainActivity, viewModel: DeliveryViewModel) {
    val appContext = activity.applicationContext
    val scope = rememberCoroutineScope()
    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = Destination.fromRoute(backStackEntry?.destination?.route)
    val activeRole = viewModel.activeRole.collectAsState()
    val currentRole by viewModel.currentRole.collectAsState()
    val privacySettings = viewModel.privacySettings.collectAsState()
    val lang = privacySettings.value.language

    val activeBannerAlert = remember { mutableStateOf<NotificationAlert?>(null) }
    val updateInfoState = remember { mutableStateOf<UpdateInfo?>(null) }
    val updateInProgressState = remember { mutableStateOf(false) }
    val updateProgressState = remember { mutableStateOf(0) }
    val updateFailedState = remember { mutableStateOf(false) }
    val startupPermLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { }

    // Once per start. The language check reads the stored courier id, so it waits for the stored
    // settings, and it runs before the role choice, which would make every install look onboarded.
    LaunchedEffect(Unit) {
        viewModel.awaitPrivacySettings()
        mainActivityLanguageInit(activity, viewModel)
        mainActivityRoleChoice(viewModel)
    }
    LaunchedEffect(Unit) { mainActivityStartupPermissions(appContext, startupPermLauncher) }
    LaunchedEffect(Unit) { mainActivityUpdateCheck(appContext, updateInfoState) }
    LaunchedEffect(updateInProgressState.value) {
        if (updateInProgressState.value) {
            mainActivityUpdatePoller(appContext, updateInProgressState, updateProgressState, updateInfoState, updateFailedState)
        }
    }
    SyncRoleWithDestination(viewModel, currentDestination)
    // Keyed on the active role only: a shown FOOD destination (role SENDER) must not be left for
    // the SENDER workspace. A workspace whose screen has not joined the NavHost has no route.
    LaunchedEffect(activeRole.value) {
        val route = workspaceFor(activeRole.value)?.route
        if (route != null && navController.graph.findNode(route) != null) {
            mainActivityWorkspaceNav(currentDestination, navController, activeRole)
        }
    }
    LaunchedEffect(currentRole) {
        // A collector stopped mid-banner would never clear it: the restart drops it.
        try {
            AlertBannerCollector(viewModel, currentRole, appContext, privacySettings, activeBannerAlert).run()
        } finally {
            activeBannerAlert.value = null
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(Modifier.fillMaxSize().safeDrawingPadding()) {
            NavHost(navController, startDestination = Destination.START.route) {
                composable(Destination.ROLE_GATE.route) {
                    RoleGate(lang, onFood = { navController.navigate(Destination.FOOD.route) }) { viewModel.chooseRole(it) }
                }
                composable(Destination.FOOD.route) { FoodScreen(viewModel) }
                composable(Destination.COURIER.route) {
                    DriverScreen(viewModel, viewModel.allRequests.collectAsState().value, viewModel.allDrivers.collectAsState().value)
                }
                composable(Destination.ADMIN.route) { AdminScreen(viewModel) }
                composable(Destination.SENDER.route) { SenderScreen(viewModel, viewModel.allRequests.collectAsState().value) }
            }
            // A workspace offers the way back to the role gate, where another workspace is chosen.
            if (currentDestination.isWorkspace) {
                TextButton(onClick = { navController.navigate(Destination.ROLE_GATE.route) }, modifier = Modifier.align(Alignment.TopEnd)) {
                    Text(Translations.get("switch_workspace", lang))
                }
            }
            Column(Modifier.align(Alignment.TopCenter)) {
                activeBannerAlert.value?.let { AlertBanner(it) }
            }
            updateInfoState.value?.let { info ->
                UpdateOffer(
                    info, lang, updateInProgressState.value, updateProgressState.value, updateFailedState.value,
                    onInstall = {
                        updateFailedState.value = false
                        updateProgressState.value = 0
                        updateInProgressState.value = true
                        scope.launch {
                            mainActivityUpdateDownload(appContext, info, updateInProgressState, updateInfoState, updateFailedState)
                        }
                    },
                    onLater = { updateInfoState.value = null },
                    modifier = Modifier.align(Alignment.BottomCenter),
                )
            }
        }
    }
}

/** The role choice: one button per role the app knows. */
@Composable
private fun RoleGate(lang: String, onFood: () -> Unit, onChoose: (String) -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
    ) {
        Text(Translations.get("gate_question", lang), style = MaterialTheme.typography.headlineSmall)
        RoleChoice(Translations.get("gate_food", lang), Translations.get("role_gate_food_desc", lang), onFood)
        RoleChoice(Translations.get("gate_send", lang), Translations.get("role_gate_sender_desc", lang)) { onChoose("SENDER") }
        RoleChoice(Translations.get("gate_deliver", lang), Translations.get("role_gate_courier_desc", lang)) { onChoose("COURIER") }
        RoleChoice(Translations.get("manager_desk", lang), Translations.get("role_gate_admin_desc", lang)) { onChoose("ADMIN") }
    }
}

@Composable
private fun RoleChoice(label: String, description: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) { Text(label) }
        Text(description, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 4.dp))
    }
}

/** The in-app banner of the latest alert. */
@Composable
private fun AlertBanner(alert: NotificationAlert) {
    Card(Modifier.fillMaxWidth().padding(12.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(alert.title, fontWeight = FontWeight.Bold)
            Text(alert.message)
        }
    }
}

/** The offer of a newer build, its download progress and a failed download. */
@Composable
private fun UpdateOffer(
    info: UpdateInfo,
    lang: String,
    inProgress: Boolean,
    progress: Int,
    failed: Boolean,
    onInstall: () -> Unit,
    onLater: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Card(modifier.fillMaxWidth().padding(12.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(String.format(Translations.get("update_available", lang), info.versionName), fontWeight = FontWeight.Bold)
            info.notes?.let { Text(it) }
            if (inProgress) {
                LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
            } else {
                if (failed) Text(Translations.get("update_failed", lang), color = MaterialTheme.colorScheme.error)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = onInstall) { Text(Translations.get("update_install", lang)) }
                    TextButton(onClick = onLater) { Text(Translations.get("update_later", lang)) }
                }
            }
        }
    }
}
