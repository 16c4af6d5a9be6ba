/*
 * Builds the screen for paying for or redeeming activation of the device, plus a small chip and a
 * banner that mark a device as not activated. CashierScreen takes the Cashier from AppState and
 * shows a fixed top bar over a scrolling body; PayCard and CodeRow draw from the Cashier's fields.
 * User actions go back to the Cashier as method calls (payStarted, loadOffer, checkNow, redeem) or
 * as direct writes to codeOpen, code and codeError, which then recompose the screen. Once
 * cashier.success is true, the pay card becomes a confirmation, and the code row and the shop link
 * disappear.
 */
package cn.britevia.frostflare

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.MobileFriendly
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The cashier screen.
 *
 * In order:
 *
 * 1. The device SN, rendered large and monospaced.
 *
 * 2. What activation includes.
 *
 * 3. The payment card: price, "go pay" button, a waiting signal while
 *    payment is pending, and a manual re-check.
 *
 * 4. The code-redemption accordion, hidden once activation succeeded.
 *
 * 5. A single explanatory line, and an optional Taobao link.
 */
@Composable
fun CashierScreen(state: AppState) {
    // The whole screen recomposes from this one Cashier, so each flag read below (success, offer,
    // waiting and so on) picks the branch that is drawn.
    val cashier = state.cashier
    // The URI handler is a composition local, so it is read here during composition; the click
    // lambdas below only capture it and cannot read it themselves.
    val uriHandler = LocalUriHandler.current

    // Ask the cashier to re-check every time the app is resumed.
    LaunchedEffect(Resume.count) { cashier.resumed() }

    // The top bar sits outside the scrolling column, so it stays in place while the body scrolls
    // beneath it.
    Column(Modifier.fillMaxSize()) {
        TopBar(S.get(S.cashierTitle), onBack = { state.closeCashier() })

        // The scroll state is remembered, so the scroll position survives recomposition when
        // Cashier flags change.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // ---- The SN, large and monospaced.
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = 20.dp,
                        vertical = 8.dp,
                    ),
            ) {
                // A small dim label sits over the serial number.
                Text(
                    S.get(S.serialLabel),
                    color = FF.textDim,
                    fontSize = 12.sp,
                )
                Spacer(Modifier.height(2.dp))
                // The serial number is shown exactly as the Cashier holds it, with no formatting,
                // so monospace and extra letter spacing keep each character easy to read.
                Text(
                    cashier.sn,
                    color = FF.text,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 1.sp,
                )
            }

            // There are four fixed feature rows, each drawn by Feature, and they do not depend on
            // any Cashier state.
            Section(S.get(S.cashierIncludes)) {
                Feature(Icons.Default.EditNote, S.get(S.featRemote))
                Feature(Icons.Default.Refresh, S.get(S.featFeeds))
                Feature(Icons.Default.CreditCard, S.get(S.featPictures))
                Feature(Icons.Default.MobileFriendly, S.get(S.featOta))
            }

            // ---- Payment card (or the success confirmation once
            // activation has succeeded).
            PayCard(cashier = cashier, onOpenUrl = { url ->
                uriHandler.openUri(url)
                cashier.payStarted()
            })

            // ---- Code redemption accordion (hidden once activated).
            if (!cashier.success) {
                CodeRow(cashier = cashier)
            }

            // ---- Quiet explanatory line.
            Text(
                S.get(S.whyPaid),
                color = FF.textDim,
                fontSize = 12.sp,
                lineHeight = 19.sp,
                modifier = Modifier.padding(
                    horizontal = 20.dp,
                    vertical = 12.dp,
                ),
            )

            // Link to the offer's Taobao page, only while not yet activated.
            val taobaoUrl = cashier.offer?.taobaoUrl?.takeIf { it.isNotBlank() && !cashier.success }
            // taobaoUrl is null, so nothing is drawn, when there is no offer, when the offer's
            // link is null or blank, or once success is true, because the takeIf predicate checks
            // both.
            if (taobaoUrl != null) {
                Text(
                    S.get(S.taobaoLink),
                    color = FF.focus,
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    textDecoration = TextDecoration.Underline,
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .clickable {
                            // This opens only the link; unlike the pay button, it does not call
                            // payStarted, so it starts no wait for payment.
                            uriHandler.openUri(taobaoUrl)
                        }
                        .padding(vertical = 4.dp),
                )
            }
            // The bottom gap keeps the last line clear of the screen edge when scrolled to the
            // end.
            Spacer(Modifier.height(32.dp))
        }
    }
}

/** A single feature bullet: icon tile plus label. */
@Composable
private fun Feature(icon: ImageVector, label: String) {
    // Each bullet is a full-width row with a 7 dp vertical gap, so stacked bullets sit 14 dp
    // apart.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(32.dp)
                .background(FF.bg, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The content description is null because the label text beside the icon carries the
            // meaning.
            Icon(icon, null, Modifier.size(18.dp), tint = FF.text)
        }
        Spacer(Modifier.width(12.dp))
        Text(label, color = FF.text, fontSize = 15.sp)
    }
}

/** The pay-now card, or the success confirmation once it has happened. */
@Composable
private fun PayCard(cashier: Cashier, onOpenUrl: (String) -> Unit) {
    // Modifier order matters: the first padding is the outer margin, the background and border
    // then fill the remaining area, and the last padding insets the content inside the border.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .padding(16.dp),
    ) {
        // Success replaces the whole card body, so none of the price, pay, waiting or re-check
        // rows can show alongside the confirmation.
        if (cashier.success) {
            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Default.CheckCircle, null, Modifier.size(56.dp), tint = FF.ok)
                Spacer(Modifier.height(8.dp))
                Text(
                    S.get(S.activatedOk),
                    color = FF.text, fontSize = 18.sp, fontWeight = FontWeight.Medium,
                )
                // Optional note shown under the success line.
                cashier.successNote?.let {
                    // The gap and the note appear only when successNote is non-null.
                    Spacer(Modifier.height(4.dp))
                    Text(it, color = FF.textDim, fontSize = 13.sp, textAlign = TextAlign.Center)
                }
                Spacer(Modifier.height(6.dp))
                Text(S.get(S.returning), color = FF.textMute, fontSize = 12.sp)
            }
            // This returns from the card's Column lambda, which ends the card at the confirmation
            // and skips everything below.
            return@Column
        }

        // Price or loading / fault row.
        val offer = cashier.offer
        // price is null when the offer, its price or its display text is missing, or when the text
        // is blank, so a display of "  " counts as no price.
        val price = offer?.price?.display?.takeIf { it.isNotBlank() }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The branches are checked in order, so a known price wins even while offerLoading is
            // true, and the spinner shows only when there is no price yet.
            when {
                price != null -> {
                    Text(price, color = FF.text, fontSize = 34.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        S.get(S.priceOnce),
                        color = FF.textDim,
                        fontSize = 13.sp,
                        modifier = Modifier.padding(top = 10.dp),
                    )
                }
                // offerLoading is checked only when no price is shown, so a reload over an
                // existing price is invisible here.
                cashier.offerLoading -> {
                    PendingRing(size = 14.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(S.get(S.priceLoading), color = FF.textDim, fontSize = 14.sp)
                }
                else -> {
                    // This branch covers every case with no price and no loading, including an
                    // offer that arrived without a usable display price; weight(1f) pushes the
                    // retry button to the row's end.
                    Text(
                        S.get(S.priceFailed),
                        color = FF.amber,
                        fontSize = 14.sp,
                        modifier = Modifier.weight(1f),
                    )
                    // Retry calls loadOffer directly; what the row shows next depends on how
                    // loadOffer sets offerLoading and offer.
                    TextButton(onClick = { cashier.loadOffer() }) {
                        Text(S.get(S.retry), color = FF.focus, fontSize = 12.sp)
                    }
                }
            }
        }

        // Go-pay button, only once a price is known.
        if (price != null) {
            Spacer(Modifier.height(12.dp))
            // A non-null price implies a non-null offer, so the safe call here only satisfies the
            // type; checkoutUrl itself may still be null.
            val url = offer?.checkoutUrl
            // In CashierScreen, onOpenUrl opens the URL first and then calls payStarted, so
            // payStarted runs only if openUri returns normally.
            if (url != null) {
                Button(
                    onClick = { onOpenUrl(url) },
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                ) {
                    Text(S.get(S.goPay), fontSize = 16.sp, fontWeight = FontWeight.Medium)
                }
            } else {
                // The offer has no checkout URL to open.
                Text(
                    S.get(S.noInAppPay),
                    color = FF.textDim, fontSize = 13.sp,
                )
            }
        }

        // Waiting for payment, or a notice once waiting has timed out.
        if (cashier.waiting) {
            // waiting is checked before timedOut, so the timeout notice shows only once waiting is
            // false; neither block depends on whether a price is shown.
            Spacer(Modifier.height(14.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                PendingRing(size = 16.dp)
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(S.get(S.waitingPayment), color = FF.text, fontSize = 14.sp)
                    Text(
                        S.get(S.waitingHint),
                        color = FF.textMute, fontSize = 11.sp,
                    )
                }
            }
        } else if (cashier.timedOut) {
            Spacer(Modifier.height(12.dp))
            Text(
                S.get(S.waitTimedOut),
                color = FF.amber,
                fontSize = 12.sp,
                lineHeight = 18.sp,
            )
        }

        // Manual re-check: "I paid, check now".
        Spacer(Modifier.height(12.dp))
        // The re-check button shows in every state except success, even while the price is loading
        // or has failed, and it is disabled while checking, so it cannot call checkNow again until
        // checking clears.
        OutlinedButton(
            onClick = { cashier.checkNow() },
            enabled = !cashier.checking,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The spinner sits in front of the unchanged label rather than replacing it.
            if (cashier.checking) {
                PendingRing(size = 14.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text(S.get(S.paidRecheck))
        }
        // checkNote shows whenever it is non-null, whether or not a check is running.
        cashier.checkNote?.let { note ->
            Spacer(Modifier.height(6.dp))
            Text(note, color = FF.textDim, fontSize = 12.sp)
        }
    }
}

/**
 * The code accordion: a collapsed single row that expands to a code
 * input and a redeem button, with an inline error below.
 */
@Composable
private fun CodeRow(cashier: Cashier) {
    // clip comes after the background and border, so the header's click ripple and the expanding
    // content stay inside the rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.surface, RoundedCornerShape(14.dp))
            .border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp)),
    ) {
        // The open state lives on the Cashier, not in remembered local state, and the header
        // toggles it; AnimatedVisibility and the chevron both read the same flag.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { cashier.codeOpen = !cashier.codeOpen }
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Default.Key, null, Modifier.size(18.dp), tint = FF.textDim)
            Spacer(Modifier.width(10.dp))
            Text(
                S.get(S.haveCode),
                color = FF.text,
                fontSize = 15.sp,
                modifier = Modifier.weight(1f),
            )
            // The chevron turns 180 degrees to point up while the accordion is open.
            Icon(
                Icons.Default.ExpandMore,
                null,
                Modifier.rotate(if (cashier.codeOpen) 180f else 0f),
                tint = FF.textDim,
            )
        }

        // On exit, the content stays composed until the shrink and fade finish, so the field
        // briefly shows its last value as it collapses.
        AnimatedVisibility(
            cashier.codeOpen,
            enter = expandVertically() + fadeIn(),
            exit = shrinkVertically() + fadeOut(),
        ) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        bottom = 16.dp,
                    ),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Every edit clears codeError, so the error outline and the message below
                    // disappear as soon as the user types; the capitalization option only asks the
                    // keyboard for capitals and does not change the typed text.
                    OutlinedTextField(
                        value = cashier.code,
                        onValueChange = { cashier.code = it; cashier.codeError = null },
                        modifier = Modifier.weight(1f),
                        singleLine = true,
                        textStyle = TextStyle(
                            color = FF.text,
                            fontSize = 15.sp,
                            fontFamily = FontFamily.Monospace,
                        ),
                        placeholder = {
                            Text(
                                S.get(S.codePlaceholder),
                                color = FF.textMute, fontSize = 14.sp,
                            )
                        },
                        isError = cashier.codeError != null,
                        keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    )
                    Spacer(Modifier.width(8.dp))
                    // The button is enabled only when no redeem is running and the code has a
                    // non-whitespace character, so a code of "   " leaves it disabled.
                    Button(
                        onClick = { cashier.redeem() },
                        enabled = !cashier.redeeming && cashier.code.isNotBlank(),
                        modifier = Modifier.height(52.dp),
                    ) {
                        // While redeeming, the spinner replaces the label entirely.
                        if (cashier.redeeming) {
                            PendingRing(size = 14.dp)
                        } else {
                            Text(S.get(S.redeem), fontSize = 14.sp)
                        }
                    }
                }
                // Inline redeem error under the row.
                cashier.codeError?.let {
                    // The error sits inside the animated block, so it shows only while the
                    // accordion is open, even if codeError is set.
                    Spacer(Modifier.height(6.dp))
                    Text(it, color = FF.alert, fontSize = 12.sp)
                }
            }
        }
    }
}

/** Amber chip marking a device that isn't activated. */
@Composable
fun NotActivatedChip() {
    // The background is the same amber as the text at 14% alpha, so the chip reads as a tinted
    // label rather than a solid badge.
    Text(
        S.get(S.chipNotActivated),
        color = FF.amber,
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium,
        modifier = Modifier
            .background(FF.amber.copy(alpha = 0.14f), RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp),
    )
}

/**
 * Amber banner saying the device isn't activated, with a button that
 * calls [onActivate].
 */
@Composable
fun NotActivatedBanner(onActivate: () -> Unit) {
    // The banner's fill and border use amber at 10% and 35% alpha, so the border stands out
    // slightly against the fill.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .background(FF.amber.copy(alpha = 0.10f), RoundedCornerShape(14.dp))
            .border(1.dp, FF.amber.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Default.CloudOff, null, Modifier.size(22.dp), tint = FF.amber)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text column take all spare width, which keeps the button at its
        // natural size at the row's end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                S.get(S.bannerNotActivated),
                color = FF.amber,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
            )
            Spacer(Modifier.height(2.dp))
            Text(
                S.get(S.bannerNotActivatedBody),
                color = FF.textDim,
                fontSize = 12.sp,
                lineHeight = 17.sp,
            )
        }
        Spacer(Modifier.width(10.dp))
        // onActivate is passed straight to the button; the banner holds no state of its own.
        Button(
            onClick = onActivate,
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) {
            Text(S.get(S.activate), fontSize = 13.sp)
        }
    }
}
