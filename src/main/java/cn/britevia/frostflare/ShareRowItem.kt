/*
 * Builds the lazy-list row for one share listing. The row casts items[i] to MarketListing and
 * passes it to ShareRow. Withdraw or rename clicks store that listing in the matching
 * MutableState.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal fun ShareRowItem(
        items: List<Any?>,
        state: AppState,
        withdrawing:
            MutableState<MarketListing?>,
        renaming: MutableState<MarketListing?>,
    ): @Composable LazyItemScope.(Int) -> Unit = { i ->
            val listing = items[i] as MarketListing
            val onWithdraw = { withdrawing.value = listing }
            val onRename = { renaming.value = listing }
            ShareRow(
                state,
                listing,
                onWithdraw = onWithdraw,
                onRename = onRename,
            )
        }
