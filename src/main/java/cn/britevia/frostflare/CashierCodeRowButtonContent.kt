/*
 * Picks the redeem button's content from the cashier's redeeming flag: a small pending ring while
 * redeeming, otherwise the localized redeem label.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

// 兑换按钮的内容：兑换进行中显示加载圈，否则显示兑换文案。
@Composable
internal fun RowScope.CashierCodeRowButtonContent(cashier: Cashier) {
    if (cashier.redeeming) {
        PendingRing(16.dp, FF.bg)
    } else {
        Text(S.get(S.redeem))
    }
}
