/*
 * Asks the API to remove the program at the given slot index, passing the index through with no
 * range check.
 */
package cn.britevia.frostflare

internal suspend fun removeProgramSlot(api: FrostflareApi, id: String, slotIndex: Int): CmdAccepted =
    api.removeProgram(id, slotIndex)
