package cn.britevia.frostflare

import kotlinx.coroutines.launch

/**
 * No refresh or confirmation starts unless the device is online.
 */
internal fun AppState.setClocksAction(next: List<Clock>): suspend (FrostflareApi, String) -> CmdAccepted =
    { api, s ->
        val accepted = api.setClocks(s, next)
        // Refresh the clocks once the device has applied them; a failed read is ignored.
        if (accepted.online && accepted.applied == true) {
            // Runs before the comparison below, so any refreshed clocks are what gets compared.
            runCatching { readClocks(s) }
        }
        // Confirm in the background while the known clocks still differ from the requested ones.
        if (accepted.online && accepted.applied != false && clocks[s] != next) {
            // Also reached when applied is null, and launched so accepted returns without waiting.
            scope.launch { confirmClocks(s, next) }
        }
        accepted
    }
