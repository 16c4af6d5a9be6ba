/*
 * Handles the Android side of self-updating: version queries read build constants, cache lookups
 * and downloads go to one fetcher set up for APKs, and installs go to the system installer. When
 * canInstall is false, openInstallPermission opens the settings page where the user can grant it.
 */
package cn.britevia.frostflare

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/** Android self-update via FileProvider + ACTION_VIEW install. The download
 *  lives in the shared [ReleaseFetcher]. */
class Updater {
    /**
     * Declared as a getter, so each use reads AppContext.app again instead of keeping a context
     * captured when the object is built.
     */
    private val ctx: Context get() = AppContext.app
    /**
     * The directory is passed as a lambda, so cacheDir is read when the fetcher calls it, not
     * here.
     */
    private val fetcher = ReleaseFetcher(platform = "android", ext = "apk", dir = { File(ctx.cacheDir, "updates") })
    val supported = true
    val platform = "android"
    fun currentVersionName(): String = BuildInfo.VERSION_NAME
    fun currentVersionCode(): Int = BuildInfo.VERSION_CODE

    suspend fun cachedPath(release: Release): String? = fetcher.cachedPath(release)
    suspend fun download(token: String, release: Release, onProgress: (Float) -> Unit): String =
        fetcher.download(token, release, onProgress)

    /** Hand the downloaded APK to the system installer. */
    fun install(path: String) {
        // The authority must match a FileProvider declared for this package, whose paths cover the
        // file; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.updates", File(path))
        ctx.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK allows starting an activity from a non-Activity context, and the read grant
            // lets the installer open the content URI.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        })
    }

    /** Whether this app may request package installs. */
    fun canInstall(): Boolean = ctx.packageManager.canRequestPackageInstalls()
    /**
     * The package URI makes the settings screen show the install-permission toggle for this app
     * only.
     */
    fun openInstallPermission() = ctx.startActivity(
        Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
