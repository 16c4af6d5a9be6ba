package cn.britevia.frostflare

/** True when the remote release is newer than the installed build. */
fun isNewer(release: Release?, current: Int): Boolean =
    release != null && release.versionCode > current

/** True when the installed build predates the supported floor. */
fun isMandatory(release: Release?, current: Int): Boolean =
    release != null && release.minSupported > 0 && current < release.minSupported
