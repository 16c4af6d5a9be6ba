package cn.britevia.frostflare

import android.net.http.HttpResponseCache
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import java.io.File

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stores the application context rather than the activity, so the reference outlives this
        // activity.
        AppContext.app = applicationContext
        // Install a shared HTTP response cache once; failures are ignored.
        if (HttpResponseCache.getInstalled() == null) {
            runCatching {
                // The cap is 24 × 1024 × 1024 = 25,165,824 bytes (24 MiB) under cacheDir/http.
                // runCatching also swallows install errors such as an unwritable directory.
                HttpResponseCache.install(File(cacheDir, "http"), 24L * 1024 * 1024)
            }
        }
        // Register the permission launcher once (must happen before STARTED —
        // always true from onCreate); results go back to PermissionBridge.
        val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            PermissionBridge.deliver(grants)
        }
        PermissionBridge.install(launcher)
        // Same pattern for the system photo picker; the picked URI goes to PickerBridge.
        val pickerLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            PickerBridge.deliver(uri)
        }
        PickerBridge.install(pickerLauncher)
        // Multi-select companion (up to 8 items per pick).
        val multiPickerLauncher = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxItems = 8)) { uris ->
            PickerBridge.deliverMany(uris)
        }
        PickerBridge.installMulti(multiPickerLauncher)
        enableEdgeToEdge()
        setContent { App() }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onCreate.
        Resume.bump()
    }
}
