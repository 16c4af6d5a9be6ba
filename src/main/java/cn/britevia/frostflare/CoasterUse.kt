package cn.britevia.frostflare

/**
 * What a coaster can do with a finished picture: whether it can install one,
 * and how to install a [ProgramView].
 */
class CoasterUse(
    val canInstall: Boolean,
    val install: (ProgramView) -> Unit,
)
