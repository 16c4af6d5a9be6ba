package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject

class AppState(private val transport: Transport, private val prefs: Prefs) {
    private var downloadJob: Job? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val account: AccountApi
    private val updater: Updater

    var fetchedAtMs: Long by mutableStateOf(0L)
        internal set

    var error: String? by mutableStateOf(null)
    var notice: String? by mutableStateOf(null)

    val addFlow: AddDeviceFlow
    val cashier: Cashier
    val wifiFlow: WifiFlow

    var update: UpdateState by mutableStateOf(UpdateState.Idle)
        private set

    fun openAdd() {
        addFlow.reset()
        route = Route.ADD
    }

    fun leaveAdd() {
        // A finished add flow means the device list changed.
        val done = addFlow.phase == AddPhase.DONE
        addFlow.reset()
        route = Route.DEVICES
        if (done) {
            refresh()
        }
    }

    fun finishAdd(name: String) {
        val serial = addFlow.serial
        if (serial == null) {
            leaveAdd()
            return
        }
        val boundName = addFlow.boundName
        scope.launch {
            try {
                if (name != boundName) api().setAlias(serial, name)
                leaveAdd()
            } catch (e: Throwable) {
                fail(e)
            }
        }
    }

    fun openCashier(sn: String, from: CashierFrom) {
        cashier.open(sn, from, if (from == CashierFrom.GUIDE) addFlow.offer else null)
        route = Route.ACTIVATE
    }

    fun closeCashier() {
        if (cashier.success) {
            activationDone(cashier.sn, cashier.from)
            return
        }
        cashier.close()
        if (cashier.from == CashierFrom.GUIDE) {
            route = Route.ADD
            addFlow.check()
        } else {
            route = Route.DEVICE
        }
    }

    private fun activationDone(sn: String, from: CashierFrom) {
        cashier.close()
        if (from == CashierFrom.GUIDE) {
            route = Route.ADD
            addFlow.activated()
        } else {
            devices = devices.map { if (it.sn == sn) it.copy(activated = true) else it }
            selected = sn
            route = Route.DEVICE
            refreshDevice()
        }
    }

    internal fun markNotActivated(sn: String) {
        devices = devices.map { if (it.sn == sn) it.copy(activated = false) else it }
    }

    fun openWifi() {
        val sn = selected ?: return
        route = Route.WIFI
        wifiFlow.open(sn)
    }

    fun closeWifi() {
        wifiFlow.close()
        route = Route.DEVICE_SETTINGS
    }

    private fun api(): FrostflareApi = FrostflareApi(token ?: "", transport)

    val device: Device?
        get() = devices.firstOrNull { it.sn == selected }

    val updateSupported: Boolean
        get() = updater.supported

    val versionName: String
        get() = updater.currentVersionName()

    fun checkUpdate(explicit: Boolean = false) {
        if (updater.supported && token != null && update !is UpdateState.Downloading) {
            scope.launch {
                try {
                    val release = api().latestRelease()
                    update = release?.let { UpdateState.Available(it) } ?: UpdateState.Idle
                } catch (e: Throwable) {
                    if (explicit) fail(e)
                }
            }
        }
    }

    val updateMandatory: Boolean
        get() = isMandatory((update as? UpdateState.Available)?.release, updater.currentVersionCode())

    fun downloadUpdate(rel: Release) {
        if (!updater.canInstall()) {
            updater.openInstallPermission()
            return
        }
        val previous = downloadJob
        downloadJob = scope.launch {
            previous?.cancelAndJoin()
            update = UpdateState.Downloading(rel, 0f)
            try {
                val path = updater.download(rel) { progress -> update = UpdateState.Downloading(rel, progress) }
                update = UpdateState.Ready(path)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                update = UpdateState.Available(rel)
                fail(e)
            }
        }
    }

    fun pauseUpdate() {
        downloadJob?.cancel()
        (update as? UpdateState.Downloading)?.let { update = UpdateState.Available(it.release) }
    }

    fun installUpdate() {
        (update as? UpdateState.Ready)?.let { updater.install(it.path) }
    }

    fun dismissUpdate() {
        update = UpdateState.Idle
    }

    fun setLanguage(l: Lang) {
        S.lang = l
        prefs.put("lang", if (l == Lang.EN) "" else "")
    }

    fun setFahrenheit(f: Boolean) {
        TempUnit.fahrenheit = f
        prefs.put("temp_unit", if (f) "" else "")
    }

    // Maps API error codes to localized text.
    private fun message(e: Throwable): String {
        if (e !is ApiError) return e.message ?: S.get(S.networkError)
        if (e.code == "network") return S.get(S.networkError)
        return when (e.code) {
            "email_taken" -> S.get(S.errEmailTaken)
            "library_full" -> S.get(S.libraryFull)
            "offline" -> S.get(S.bgOffline)
            "disposable_email" -> S.get(S.errDisposable)
            "weak_password" -> S.get(S.errWeakPassword)
            "no_program" -> S.get(S.progErrNoProgram)
            "invalid_email" -> S.get(S.errInvalidEmail)
            "code_daily_max" -> S.get(S.errCodeCooldown)
            "bad_program" -> S.get(S.progErrInvalid)
            "code_cooldown" -> S.get(S.errCodeCooldown)
            "bad_credentials" -> S.get(S.loginFailed)
            "bad_code" -> S.get(S.errBadCode)
            else -> "${e.code} (${e.status})"
        }
    }

    private fun fail(e: Throwable) {
        // A device that lost its activation is marked instead of showing an error.
        if (e is ApiError && e.status == 403 && e.code == "not_activated") {
            selected?.let { markNotActivated(it) }
            return
        }
        error = message(e)
    }

    fun login(email: String, password: String): Job = scope.launch {
        loading = true
        error = null
        try {
            signedIn(account.login(email.trim(), password))
        } catch (e: Throwable) {
            error = if (e is ApiError && e.status == 401) S.get(S.loginFailed) else message(e)
        } finally {
            loading = false
        }
    }

    fun sendCode(email: String): Job = scope.launch {
        loading = true
        error = null
        notice = null
        try {
            account.sendCode(email.trim())
            codeSent = true
            notice = S.get(S.codeSent)
        } catch (e: Throwable) {
            fail(e)
        } finally {
            loading = false
        }
    }

    fun register(email: String, password: String, code: String): Job = scope.launch {
        loading = true
        error = null
        try {
            signedIn(account.register(email.trim(), password, code.trim()))
        } catch (e: Throwable) {
            fail(e)
        } finally {
            loading = false
        }
    }

    fun toggleRegister() {
        registering = !registering
        error = null
        notice = null
        codeSent = false
    }

    private fun applyAccount(a: JsonObject) {
        a[""]?.toString()?.trim(*charArrayOf())?.toLongOrNull()?.let { accountId = it }
        a["email"]?.toString()?.trim(*charArrayOf())?.takeIf { it.isNotBlank() }?.let {
            accountEmail = it
            prefs.put("email", it)
        }
    }
}
