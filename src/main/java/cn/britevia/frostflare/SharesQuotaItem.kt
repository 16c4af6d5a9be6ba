/*
 * Builds the lazy-list item that shows the store's publish quota, read from store.meta.publish
 * each time it composes.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal fun SharesQuotaItem(store: MarketStore): @Composable LazyItemScope.() -> Unit = {
            QuotaLine(store.meta.publish)
        }
