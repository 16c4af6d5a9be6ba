package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Row content for one share listing.
 */
class SharesItemContent(
        private val items: List<Any?>,
        private val state: AppState,
        private val withdrawing:
            MutableState<MarketListing?>,
        private val renaming: MutableState<MarketListing?>,
    ) : @Composable LazyItemScope.(Int) -> Unit {
        @Composable
        override fun invoke(scope: LazyItemScope, i: Int) {
            // Every entry must be a MarketListing, or this cast throws.
            val listing = items[i] as MarketListing
            // Withdraw and rename only record the listing in the given state. Nothing is withdrawn
            // or renamed here.
            val onWithdraw = { withdrawing.value = listing }
            val onRename = { renaming.value = listing }
            ShareRow(
                state,
                listing,
                onWithdraw = onWithdraw,
                onRename = onRename,
            )
        }
    }
