/*
 * Small building blocks the screens compose from: bars, cards, rows, chips, dialogs and tiles, all
 * coloured from FF and labelled through S. Callers own the state and pass it in with callbacks;
 * the only state kept here is NameDialog's text, seeded from initial. Several widgets share one
 * look, with tinted fills at 12% alpha behind a full-tone edge or text, and rounded shapes.
 * statusTone maps a listing status string to a colour, with null or unknown statuses falling to
 * amber.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The small shared pieces the screens draw with. A top bar: back arrow (onBack) or close cross
 * (onClose), the title, and one optional action icon on the right.
 */
@Composable
fun TopBar(
    title: String,
    onBack: (() -> Unit)? = null,
    action: (() -> Unit)? = null,
    actionIcon: ImageVector? = null,
    onClose: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth().background(FF.bg).padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // Back and close can both show if both callbacks are given. When neither is given, a 12dp
        // spacer keeps the title off the edge.
        onBack?.let { IconButton(onClick = it) { Icon(Icons.AutoMirrored.Filled.ArrowBack, S.get(S.back), tint = FF.text) } }
        onClose?.let { IconButton(onClick = it) { Icon(Icons.Default.Close, S.get(S.close), tint = FF.text) } }
        if (onBack == null && onClose == null) Spacer(Modifier.width(12.dp))
        // weight(1f) lets the title take the remaining width, pushing any action to the right
        // edge, and maxLines keeps it to one line.
        Text(title, color = FF.text, fontSize = 18.sp, fontWeight = FontWeight.Medium, maxLines = 1, modifier = Modifier.weight(1f))
        // The action is drawn only when both the callback and the icon are given; one without the
        // other shows nothing.
        if (action != null && actionIcon != null) IconButton(onClick = action) { Icon(actionIcon, null, tint = FF.textDim) }
    }
}

/** A titled card; the content lays out in a column below the title. */
@Composable
fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here: the outer padding comes before the background, so it becomes a
    // margin outside the card, and the inner padding comes after the border, so it insets the
    // content.
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)
        .background(FF.surface, RoundedCornerShape(14.dp)).border(1.dp, FF.hairline, RoundedCornerShape(14.dp))
        .padding(16.dp)) {
        Text(title, color = FF.textDim, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        Spacer(Modifier.height(8.dp))
        content()
    }
}

/** A coloured notice line with an optional action button (label to click). */
@Composable
fun Banner(text: String, tone: Color, action: Pair<String, () -> Unit>? = null) {
    // The fill is the tone at 12% alpha, edged by the full tone.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
        .background(tone.copy(alpha = 0.12f), RoundedCornerShape(10.dp)).border(1.dp, tone, RoundedCornerShape(10.dp))
        .padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text, color = tone, fontSize = 13.sp, modifier = Modifier.weight(1f))
        // The pair is destructured into label and click handler, and no button appears when action
        // is null.
        action?.let { (label, onClick) -> TextButton(onClick = onClick) { Text(label, color = tone) } }
    }
}

/** Small dim help text. */
@Composable
fun Hint(text: String, modifier: Modifier = Modifier) = Text(text, color = FF.textDim, fontSize = 12.sp, modifier = modifier)

/** A small spinning ring for work in flight. */
@Composable
fun PendingRing(size: Dp = 16.dp, color: Color = FF.focus) =
    CircularProgressIndicator(Modifier.size(size), color = color, strokeWidth = 2.dp)

/** A switch with a title and hint; while pending a ring shows beside it. */
@Composable
fun SwitchRow(
    icon: ImageVector?, title: String, subtitle: String?, checked: Boolean, pending: Boolean, enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        icon?.let { Icon(it, null, tint = FF.textDim, modifier = Modifier.size(20.dp)); Spacer(Modifier.width(12.dp)) }
        Column(Modifier.weight(1f)) {
            // A disabled switch also mutes its title, so the whole row reads as unavailable.
            Text(title, color = if (enabled) FF.text else FF.textMute, fontSize = 14.sp)
            subtitle?.let { Hint(it) }
        }
        // The ring sits beside the switch, but the switch still follows enabled alone, so it stays
        // tappable while pending unless the caller also disables it.
        if (pending) { PendingRing(14.dp); Spacer(Modifier.width(8.dp)) }
        Switch(checked, onChange, enabled = enabled)
    }
}

/** A small tinted label. */
@Composable
fun Chip(text: String, tone: Color) =
    Text(text, color = tone, fontSize = 11.sp, modifier = Modifier
        .background(tone.copy(alpha = 0.12f), RoundedCornerShape(50)).padding(horizontal = 8.dp, vertical = 3.dp))

/** The tone for a listing status (see statusLabel). */
fun statusTone(status: String?): Color = when (status) {
    "live" -> FF.ok
    "withdrawn" -> FF.textDim
    "takendown", "rejected" -> FF.alert
    else -> FF.amber
}

/** Asks for a name; confirm is off while the trimmed text is blank. */
@Composable
fun NameDialog(
    title: String,
    initial: String = "",
    confirmLabel: String,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit,
    hint: String? = null,
) {
    // remember has no key, so the text is seeded from initial only once; a different initial
    // passed while the dialog is shown does not reset it.
    var text by remember { mutableStateOf(initial) }
    // Confirm hands back the trimmed text, and it is disabled while the text is blank: "  "
    // disables it, and " ab " confirms as "ab".
    AlertDialog(
        onDismissRequest = onDismiss, containerColor = FF.surface,
        title = { Text(title, color = FF.text) },
        text = { Column {
            OutlinedTextField(text, { text = it }, singleLine = true, modifier = Modifier.fillMaxWidth())
            hint?.let { Spacer(Modifier.height(6.dp)); Hint(it) }
        } },
        confirmButton = { TextButton(onClick = { onConfirm(text.trim()) }, enabled = text.isNotBlank()) { Text(confirmLabel, color = FF.text) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(S.get(S.cancel), color = FF.textDim) } },
    )
}

/** A centred icon, title, hint and optional action for an empty list. */
@Composable
fun EmptyState(icon: ImageVector, title: String, subtitle: String? = null, actionLabel: String? = null, onAction: (() -> Unit)? = null) {
    // The action button appears only when both its label and its callback are given.
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, tint = FF.textMute, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(12.dp))
        Text(title, color = FF.text, fontSize = 16.sp, textAlign = TextAlign.Center)
        subtitle?.let { Spacer(Modifier.height(6.dp)); Text(it, color = FF.textDim, fontSize = 13.sp, textAlign = TextAlign.Center) }
        if (actionLabel != null && onAction != null) { Spacer(Modifier.height(16.dp)); OutlinedButton(onClick = onAction) { Text(actionLabel) } }
    }
}

/** A selectable tile: icon over label, edged in the focus colour when selected. */
@Composable
fun Tile(
    icon: ImageVector, label: String, selected: Boolean, enabled: Boolean, modifier: Modifier = Modifier,
    compact: Boolean = false, onClick: () -> Unit,
) {
    // A selected tile gets a thicker border in the focus colour. A disabled tile ignores clicks
    // and mutes its label, and compact mode shrinks the padding, icon and text.
    Column(modifier.background(FF.surface, RoundedCornerShape(10.dp))
        .border(if (selected) 1.5.dp else 1.dp, if (selected) FF.focus else FF.hairline, RoundedCornerShape(10.dp))
        .clickable(enabled = enabled, onClick = onClick).padding(if (compact) 8.dp else 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(icon, null, tint = if (selected) FF.focus else FF.textDim, modifier = Modifier.size(if (compact) 20.dp else 28.dp))
        Spacer(Modifier.height(4.dp))
        Text(label, color = if (enabled) FF.text else FF.textMute, fontSize = if (compact) 11.sp else 13.sp, textAlign = TextAlign.Center)
    }
}

/** A pill to pick one option among several. */
@Composable
fun OptionChip(text: String, selected: Boolean, enabled: Boolean = true, onClick: () -> Unit) {
    // A selected chip uses the background colour for its text on a focus-coloured fill; a disabled
    // chip ignores clicks and mutes its text only when not selected.
    Text(text, color = if (selected) FF.bg else if (enabled) FF.text else FF.textMute, fontSize = 13.sp, modifier = Modifier
        .background(if (selected) FF.focus else FF.surface, RoundedCornerShape(50))
        .border(1.dp, if (selected) FF.focus else FF.hairline, RoundedCornerShape(50))
        .clickable(enabled = enabled, onClick = onClick).padding(horizontal = 12.dp, vertical = 6.dp))
}

/** Cancel and save side by side at the foot of an editor. */
@Composable
fun EditorActions(canSave: Boolean, onCancel: () -> Unit, onSave: () -> Unit) {
    // Equal weights split the row in half between the two buttons, and Save follows canSave while
    // Cancel is always enabled.
    Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f)) { Text(S.get(S.cancel)) }
        Button(onClick = onSave, enabled = canSave, modifier = Modifier.weight(1f)) { Text(S.get(S.save)) }
    }
}

/** A tappable row: title, dim subtitle, chevron. */
@Composable
fun LinkRow(title: String, subtitle: String, onClick: () -> Unit) {
    // The whole row is clickable, and a blank subtitle is hidden, so the title then stands alone.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, color = FF.text, fontSize = 14.sp)
            if (subtitle.isNotBlank()) Hint(subtitle)
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = FF.textDim)
    }
}
