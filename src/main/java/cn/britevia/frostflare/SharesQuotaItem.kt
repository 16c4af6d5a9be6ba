package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Renders QuotaLine from store.meta.publish, read each time this composes.
 */
class SharesQuotaItem(private val store: MarketStore) : @Composable LazyItemScope.() -> Unit {
        @Composable override fun invoke(scope: LazyItemScope) {
            QuotaLine(store.meta.publish)
        }
    }
