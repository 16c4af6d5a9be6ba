package cn.britevia.frostflare

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay

/** How long an error or notice stays above the page. */
const val MESSAGE_MS = 4_000L

/**
 * The app's root: one [AppState] for the process's activity (MainActivity sets AppContext first),
 * the screen for the current route, the bottom tabs, back handling, messages and the update prompt.
 */
@Composable
fun App() {
    val state = remember { AppState(MainScope(), Prefs()) }
    FrostflareTheme {
        // A restored session loads what sign-in loads; sign-in itself has already refreshed.
        LaunchedEffect(state.token) {
            if (state.token != null) {
                if (!state.bootstrapped) state.refresh()
                state.checkUpdate()
                state.loadLibrary()
            }
            state.bootstrapped = true
        }
        // Devices refresh every POLL_MS while the app is in front, from each resume on.
        val lifecycle = LocalLifecycleOwner.current.lifecycle
        LaunchedEffect(state.token, Resume.count) {
            if (state.token != null) lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { state.pollWhileVisible() }
        }
        // A message shows above the page for a few seconds (or until closed), then is cleared.
        LaunchedEffect(state.error) { if (state.error != null) { delay(MESSAGE_MS); state.error = null } }
        LaunchedEffect(state.notice) { if (state.notice != null) { delay(MESSAGE_MS); state.notice = null } }
        AppBack(state)
        Scaffold(
            containerColor = FF.bg,
            bottomBar = { if (state.route in TAB_ROUTES && (state.route != Route.PROG_MARKET || state.progBack == null)) BottomTabs(state) },
        ) { pad ->
            Column(Modifier.fillMaxSize().padding(pad)) {
                state.error?.let { Banner(it, FF.alert, S.get(S.close) to { state.error = null }) }
                state.notice?.let { Banner(it, FF.focus, S.get(S.close) to { state.notice = null }) }
                Box(Modifier.weight(1f)) { RouteScreen(state) }
            }
        }
        if (state.route != Route.SETTINGS && state.route != Route.LOGIN) UpdatePrompt(state)
        state.market.share?.let { ShareSheet(state, it) }
    }
}

/** The screen for [AppState.route]. */
@Composable
private fun RouteScreen(state: AppState) {
    when (state.route) {
        Route.LOGIN -> LoginScreen(state)
        Route.SETTINGS -> SettingsScreen(state)
        Route.WIKI -> WikiScreen(state)
        Route.CROP -> FrameScreen(state)
        Route.PICTURE -> PictureScreen(state)
        Route.LISTING -> ListingScreen(state)
        Route.WATCHLIST -> WatchlistScreen(state)
        Route.LIBRARY -> LibraryScreen(state)
        Route.PICK -> PickScreen(state)
        Route.GIF -> GifScreen(state)
        Route.OVERLAY -> OverlayScreen(state)
        Route.ADD -> AddDeviceScreen(state)
        Route.ACTIVATE -> CashierScreen(state)
        Route.DEVICES -> DevicesScreen(state)
        Route.DEVICE -> DeviceScreen(state)
        Route.DEVICE_SETTINGS -> DeviceSettingsScreen(state)
        Route.WIFI -> WifiScreen(state)
        Route.PROGRAMS -> ProgramsScreen(state)
        Route.PROGRAM_EDIT -> ProgramEditScreen(state)
        Route.PROG_MARKET -> ProgMarketScreen(state)
    }
}

/** The programs tab goes through openProgramsTab/leaveProgramsTab so its return route stays right. */
@Composable
private fun BottomTabs(state: AppState) {
    NavigationBar(containerColor = FF.surface) {
        for (r in TAB_ROUTES) {
            val (icon, label) = tabOf(r)
            NavigationBarItem(
                selected = state.route == r,
                onClick = {
                    if (state.route == r) return@NavigationBarItem
                    if (state.route == Route.PROG_MARKET) state.leaveProgramsTab()
                    if (r == Route.PROG_MARKET) state.openProgramsTab() else state.route = r
                },
                icon = { Icon(icon, null) },
                label = { Text(label) },
                colors = NavigationBarItemDefaults.colors(selectedIconColor = FF.focus, selectedTextColor = FF.focus,
                    unselectedIconColor = FF.textDim, unselectedTextColor = FF.textDim, indicatorColor = FF.hairline),
            )
        }
    }
}

@Composable
private fun tabOf(r: Route): Pair<ImageVector, String> = when (r) {
    Route.DEVICES -> Icons.Default.Devices to S.get(S.tabDevices)
    Route.WATCHLIST -> Icons.AutoMirrored.Filled.ShowChart to S.get(S.watchlist)
    Route.LIBRARY -> Icons.Default.Image to S.get(S.library)
    Route.PROG_MARKET -> Icons.Default.Tune to S.get(S.progTitle)
    else -> Icons.Default.Settings to S.get(S.tabSettings)
}

/**
 * Back: a sub-page returns where it came from, a tab returns to the devices, and on the devices
 * (or sign-in) page a second press within EXIT_CONFIRM_MS leaves the app.
 */
@Composable
private fun AppBack(state: AppState) {
    val activity = LocalContext.current as? Activity
    val lastPress = remember { longArrayOf(0L) }
    BackHandler(true) {
        when (state.route) {
            Route.LOGIN, Route.DEVICES -> {
                val now = System.currentTimeMillis()
                if (now - lastPress[0] < EXIT_CONFIRM_MS) activity?.finish()
                else { lastPress[0] = now; state.notice = S.get(S.pressBackAgain) }
            }
            Route.DEVICE, Route.WATCHLIST, Route.LIBRARY, Route.SETTINGS -> state.route = Route.DEVICES
            Route.PROG_MARKET -> state.leaveProgramsTab()
            Route.DEVICE_SETTINGS -> state.leaveDeviceSettings()
            Route.WIFI -> state.closeWifi()
            Route.ADD -> state.leaveAdd()
            Route.ACTIVATE -> state.closeCashier()
            Route.CROP -> state.cancelFraming()
            Route.GIF -> state.route = Route.LIBRARY
            Route.OVERLAY -> state.closeOverlay()
            Route.PICTURE -> state.closePreview()
            Route.PICK, Route.PROGRAMS -> state.route = Route.DEVICE
            Route.LISTING -> state.closeListing()
            Route.PROGRAM_EDIT -> state.closeProgramEditor()
            Route.WIKI -> state.route = state.wikiBack
        }
    }
}

/** Offers a found release; a mandatory one cannot be put off. Settings shows the same itself. */
@Composable
private fun UpdatePrompt(state: AppState) {
    val u = state.update
    val rel = when (u) {
        is UpdateState.Available -> u.release
        is UpdateState.Downloading -> u.release
        is UpdateState.Ready -> u.release
        else -> return
    }
    // Put off only when not mandatory, and not mid-download (pause first).
    val mandatory = isMandatory(rel, state.updater.currentVersionCode())
    val later = !mandatory && u !is UpdateState.Downloading
    AlertDialog(
        onDismissRequest = { if (later) state.dismissUpdate() }, containerColor = FF.surface,
        title = { Text(S.get(S.updateTitle), color = FF.text) },
        text = {
            Column {
                Text(S.get(S.updateBody).format(rel.versionName), color = FF.text)
                if (mandatory) Text(S.get(S.updateMandatory), color = FF.amber)
                if (rel.notes.isNotBlank()) { Spacer(Modifier.height(8.dp)); Text(rel.notes, color = FF.textDim) }
                if (u is UpdateState.Downloading) {
                    Spacer(Modifier.height(8.dp))
                    LinearProgressIndicator({ u.fraction })
                    Text(S.get(S.updateDownloading).format((u.fraction * 100).toInt()), color = FF.textDim)
                }
            }
        },
        confirmButton = {
            when (u) {
                is UpdateState.Downloading -> TextButton(onClick = { state.pauseUpdate() }) { Text(S.get(S.updatePause)) }
                is UpdateState.Ready -> TextButton(onClick = { state.installUpdate() }) { Text(S.get(S.updateInstall)) }
                else -> TextButton(onClick = { state.downloadUpdate(rel) }) { Text(S.get(S.updateNow)) }
            }
        },
        dismissButton = { if (later) TextButton(onClick = { state.dismissUpdate() }) { Text(S.get(S.updateLater), color = FF.textDim) } },
    )
}
