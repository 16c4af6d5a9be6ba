/*
 * Shows one device's alarm list, a one-line summary per alarm, an editor that opens in place under
 * a row or for a new alarm, and a chime switch, all read from and written to AppState.
 * ClocksSection keeps one local `editing` value: a row index opens that row's ClockEditor, -1
 * opens an editor for a new alarm, and null closes every editor. An editor holds its draft in its
 * own state until save, then passes a Clock with a trimmed note to updateClock or addClock.
 * Toggles and deletes go to AppState at once. Wheel reports only the scrolls that follow its
 * starting position.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.drop

/**
 * 闹铃区：设备闹钟的一行摘要 + 行点开就地展开的编辑器 + 报时开关。
 */
@Composable
fun ClocksSection(
    state: AppState,
    d: Device,
    online: Boolean,
    /** 非空则直接展开该索引的编辑器（-1＝新建）。 */
    initialEditing: Int? = null,
) {
    // 每台设备进入时拉一次闹钟表
    LaunchedEffect(d.sn) { state.loadClocks() }
    // The device serial keys every lookup here; `editing` is remembered under it, so switching to
    // another device drops any open editor and starts again from initialEditing.
    val key = d.sn
    val loaded = state.clocks.containsKey(key)
    val clocksRaw = state.clocks[key]
    // A device whose clocks are loaded but whose clocksShown result is null is shown as needing
    // newer firmware further down.
    val shown = state.clocksShown(key)
    val pending = state.pendingFor("clocks")
    // Every control goes gray while the device is offline, while any AppState operation is busy,
    // or while the raw clock list is absent.
    val enabled = online && state.busy == null && clocksRaw != null
    var editing by remember(key) { mutableStateOf(initialEditing) }

    Section(S.get(S.clocks)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Hint(S.get(S.clocksHint), Modifier.weight(1f))
            if (pending != null) {
                PendingRing(14.dp)
                Spacer(Modifier.width(4.dp))
                // The unconfirmed flag chooses between the "unconfirmed" and "sending" labels; the
                // ring shows in both cases.
                Text(S.get(if (pending.unconfirmed) S.unconfirmed else S.sending),
                     color = FF.focus, fontSize = 11.sp)
            }
        }
        // This early return and the firmware one below also skip ChimeRow, so the chime switch
        // appears only once a clock list can be shown.
        if (!loaded) {
            val reason = if (key in state.clocksReadFailed) S.clocksReadFailed
                         else S.clocksReading
            Text(S.get(reason),
                 color = FF.textDim, fontSize = 12.sp,
                 modifier = Modifier.padding(top = 8.dp))
            return@Section
        }
        if (shown == null) {
            Text(S.get(S.needsNewerFw),
                 color = FF.textDim, fontSize = 12.sp,
                 modifier = Modifier.padding(top = 8.dp))
            return@Section
        }

        // The position i in the shown list is the index passed to updateClock and removeClock.
        shown.forEachIndexed { i, clock ->
            val open = editing == i
            // Tapping the open row closes it, and tapping another row moves `editing` to that row,
            // so at most one row editor is open at a time.
            ClockRow(clock, enabled = enabled, editing = open,
                onClick = { editing = if (editing == i) null else i },
                onToggle = { state.updateClock(i, clock.copy(on = it)) },
                onDelete = { editing = null; state.removeClock(i) })
            if (open) ClockEditor(clock, enabled = enabled,
                onCancel = { editing = null },
                onSave = { edited -> editing = null; state.updateClock(i, edited) })
        }
        Spacer(Modifier.height(8.dp))
        // 新建：editing == -1 为哨兵
        if (editing == -1) {
            // Because this remember has no key, the new draft stays the same while the -1 branch
            // stays composed; cancelling and reopening creates a new Clock.
            val fresh = remember { Clock.fresh() }
            ClockEditor(fresh, enabled = enabled,
                onCancel = { editing = null },
                onSave = { added -> editing = null; state.addClock(added) })
        } else if (shown.size >= Clock.MAX) {
            Hint(S.get(S.alarmFull))
        } else {
            OutlinedButton(onClick = { editing = -1 }, enabled = enabled,
                content = { AddClockButtonContent() })
        }

        ChimeRow(state, d, online)
    }
}

/** 报时开关：设备未上报时置灰。 */
@Composable
private fun ChimeRow(state: AppState, d: Device, online: Boolean) {
    val sound = d.state?.clockSound
    // A pending value wins over the reported one, and true is used when neither exists; for
    // example, reported false with pending true shows the switch on.
    val soundPending = state.pendingFor("clock_sound")?.want as? Boolean
    Spacer(Modifier.height(8.dp))
    HorizontalDivider(color = FF.hairline)
    // The fifth argument is true exactly while a chime change is pending, and the switch stays
    // disabled until that change clears and the device has reported a value.
    SwitchRow(
        null,
        S.get(S.clockSound),
        S.get(if (sound == null) S.needsNewerFw else S.clockSoundHint),
        soundPending ?: sound ?: true,
        soundPending != null,
        online && state.busy == null && sound != null && soundPending == null,
    ) { state.setClockSound(it) }
}

/**
 * A zero value reads as "never". Exact minutes use the minute template: 120 gives 2. Any other
 * value uses the seconds template: 90 gives 90.
 */
private fun dismissText(s: Int): String = when {
    s == 0 -> S.get(S.clockDismissNever)
    s % 60 == 0 -> S.get(S.clockDismissMin).replace("%d", (s / 60).toString())
    else -> S.get(S.clockDismissSec).replace("%d", s.toString())
}

/** 一行摘要：开关、时间、备注，下方小字为重复·停止时长·附加条件。 */
@Composable
private fun ClockRow(clock: Clock, enabled: Boolean, editing: Boolean,
                     onClick: () -> Unit,
                     onToggle: (Boolean) -> Unit, onDelete: () -> Unit) =
    TimedRow(
        on = clock.on,
        time = clock.hhmm,
        note = clock.note,
        meta = listOfNotNull(
            S.get(repeatLabel(clock.repeat)),
            dismissText(clock.dismiss),
            if (clock.onlyOn) S.get(S.clockOnlyOn) else null,
        ).joinToString(" · "),
        enabled = enabled, editing = editing,
        onClick = onClick, onToggle = onToggle, onDelete = onDelete,
    )

/**
 * 行内编辑器：滚轮 + 重复 + 备注 + 停止时长 + 响铃条件开关 + 取消/保存。
 */
@Composable
private fun ClockEditor(clock: Clock, enabled: Boolean,
                        onCancel: () -> Unit,
                        onSave: (Clock) -> Unit) {
    // Edits stay in this draft, which resets whenever a different clock is passed in; nothing
    // reaches AppState until onSave.
    var c by remember(clock) { mutableStateOf(clock) }
    // The emoji warning flag is reset together with the draft.
    var emojiDropped by remember(clock) { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, bottom = 8.dp),
    ) {
        TimeWheel(c.h, c.m, enabled) { h, m -> c = c.copy(h = h, m = m) }
        RepeatChips(c.repeat, enabled) { r -> c = c.copy(repeat = r) }
        // Before cleaning, newlines are turned into spaces. The warning is re-evaluated on every
        // keystroke, so it clears once the typed text is all drawable or control characters.
        OutlinedTextField(
            value = c.note,
            onValueChange = { raw ->
                val cleaned = ClockNote.clean(raw.replace('\n', ' '))
                // Whatever the cleaner drops, bar control characters such as a pasted newline.
                emojiDropped = raw.any { !it.isISOControl() && !ClockNote.drawable(it) }
                c = c.copy(note = cleaned)
            },
            enabled = enabled, singleLine = true,
            label = { ClockNoteLabel() },
            // 字数计数常显；emoji 被丢弃时左侧给出提示
            supportingText = { Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                if (emojiDropped) Text(S.get(S.clockNoteEmojiDropped),
                                       color = FF.amber, modifier = Modifier.weight(1f))
                else Spacer(Modifier.weight(1f))
                // The counter shows the length of the untrimmed draft note in UTF-16 chars against
                // ClockNote.MAX_CHARS.
                Text("${c.note.length} / ${ClockNote.MAX_CHARS}")
            } },
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        )
        // 响铃自动停止时长预设
        Hint(S.get(S.clockDismiss), Modifier.padding(top = 6.dp))
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top) {
            // Only the values in Clock.DISMISS_CHOICES can be chosen; a stored dismiss value
            // outside that set leaves no chip selected.
            for (d in Clock.DISMISS_CHOICES) {
                OptionChip(dismissText(d), selected = c.dismiss == d, enabled = enabled) {
                    c = c.copy(dismiss = d)
                }
            }
        }
        // The switch shows the inverse of onlyOn, and writing inverts it back, so the switch is on
        // exactly when onlyOn is false.
        SwitchRow(null,
                  S.get(S.clockRingsOff),
                  S.get(S.clockRingsOffHint),
                  !c.onlyOn, false, enabled) { c = c.copy(onlyOn = !it) }
        // 保存前去掉备注首尾空白
        val trimmed = c.copy(note = c.note.trim())
        EditorActions(
            canSave = enabled && ClockNote.valid(trimmed.note),
            onCancel = onCancel,
            onSave = { onSave(trimmed) },
        )
    }
}

/** "＋ 添加闹钟" 按钮内容。 */
@Composable private fun AddClockButtonContent() {
    // This content is placed inside OutlinedButton's row, which lays the icon, spacer and text out
    // side by side.
    Icon(Icons.Outlined.Add, null, modifier = Modifier.size(16.dp))
    Spacer(Modifier.width(4.dp))
    Text(S.get(S.addClock))
}

@Composable private fun ClockNoteLabel() =
    Text(S.get(S.clockNote))

/**
 * One timed entry (an alarm clock or a schedule): its switch, time, note and a line of details,
 * and × to delete. The switch and × act at once; tapping the rest opens its editor.
 */
@Composable
fun TimedRow(on: Boolean, time: String, note: String, meta: String, enabled: Boolean, editing: Boolean,
             onClick: () -> Unit, onToggle: (Boolean) -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Switch(on, onToggle, enabled = enabled)
        Spacer(Modifier.width(12.dp))
        // Only this middle column is clickable, so the switch and the × button act without opening
        // the editor.
        Column(Modifier.weight(1f).clickable(enabled = enabled, onClick = onClick)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The time shows in the focus color while its editor is open; otherwise it is
                // bright when on and dim when off.
                Text(time, color = if (editing) FF.focus else if (on) FF.text else FF.textDim,
                     fontSize = 20.sp, fontWeight = FontWeight.Medium)
                if (note.isNotEmpty()) Text("  $note", color = FF.text, fontSize = 14.sp, maxLines = 1)
            }
            Hint(meta)
        }
        IconButton(onClick = onDelete, enabled = enabled) { Icon(Icons.Outlined.Close, S.get(S.delete), tint = FF.textDim) }
    }
}

/** Hour and minute as two wheels; each settles on the value at its middle. */
@Composable
fun TimeWheel(h: Int, m: Int, enabled: Boolean, onChange: (Int, Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        // Each wheel passes the other wheel's current value, so turning one wheel keeps the other
        // part of the time.
        Wheel(h, 24, enabled) { onChange(it, m) }
        Text(":", color = FF.text, fontSize = 22.sp)
        Wheel(m, 60, enabled) { onChange(h, it) }
    }
}

/** A wheel of 0 until [count]; the item at the top of the list sits in the middle slot. */
@Composable
private fun Wheel(value: Int, count: Int, enabled: Boolean, onPick: (Int) -> Unit) {
    // The value sets only the starting scroll position; later changes to value do not move the
    // list.
    val list = rememberLazyListState(value)
    // The collector below is launched once per list state, so it reads onPick through this state
    // to call the latest callback with current h and m.
    val pick by rememberUpdatedState(onPick)
    // The first index is the starting value, so only later scrolls report.
    LaunchedEffect(list) { snapshotFlow { list.firstVisibleItemIndex }.drop(1).collect { pick(it) } }
    // The 108dp height holds three 36dp rows, and the 36dp top padding pushes the first visible
    // item into the middle row; for value 7, item 7 starts centered, and snapping keeps one item
    // there.
    LazyColumn(Modifier.width(56.dp).height(108.dp), list, PaddingValues(vertical = 36.dp),
        flingBehavior = rememberSnapFlingBehavior(list), userScrollEnabled = enabled,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Numbers are zero-padded to two digits. The highlight follows the value passed in, not
        // whichever item currently sits in the middle slot.
        items(count) { i ->
            Text(if (i < 10) "0$i" else "$i", Modifier.height(36.dp),
                 color = if (i == value) FF.text else FF.textMute, fontSize = 22.sp)
        }
    }
}

/** The repeat choices as chips. */
@Composable
fun RepeatChips(repeat: String, enabled: Boolean, onChange: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp).horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for (r in Repeat.entries) {
            // Selection compares the decoded Repeat, not the raw id string, so two ids that decode
            // to the same entry select the same chip.
            OptionChip(S.get(repeatLabel(r.id)), selected = Repeat.of(repeat) == r, enabled = enabled) { onChange(r.id) }
        }
    }
}

/** The label of a repeat id; an unknown id reads as daily, as [Repeat.of] decodes it. */
fun repeatLabel(id: String): Str = when (Repeat.of(id)) {
    Repeat.ONCE -> S.repeatOnce
    Repeat.DAILY -> S.repeatDaily
    Repeat.WEEKDAYS -> S.repeatWeekdays
    Repeat.WEEKENDS -> S.repeatWeekends
}
