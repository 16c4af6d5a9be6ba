package cn.britevia.frostflare

/**
 * Installs [program] into [slot] on the device with the given serial number.
 */
internal class InstallProgram(
    private val slot: Int,
    private val program: ProgramView,
) {
    /**
     * Slot and program are fixed at construction; only the device varies per call.
     */
    suspend fun run(api: FrostflareApi, sn: String): CmdAccepted =
        api.installProgram(sn, slot, program.id)
}
