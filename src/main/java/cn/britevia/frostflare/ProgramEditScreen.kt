/*
 * Draws the editor for the draft held by the program store and writes each edit straight back into
 * that draft object. The draft reports its own rule breaks through issues, noteTooLong, error and
 * ready. The screen keeps no copy of its own except the text typed into each number box, so every
 * recomposition shows the draft as it stands. Closing, saving and deleting go through AppState and
 * the store. ProgDialogs is drawn after the layout, so the delete confirmation appears over it.
 */
package cn.britevia.frostflare

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The program editor for [ProgramStore.draft]: name, note, kind, compensation, 1–5 points and the
 * ending; each broken rule is said under its field, and Save waits until none is left.
 */
@Composable
fun ProgramEditScreen(state: AppState) {
    val programs = state.programs
    // With no draft open, nothing is drawn at all: no top bar and no dialogs.
    val d = programs.draft ?: return
    Column(Modifier.fillMaxSize()) {
        // A draft whose editing is null is a new program; otherwise it edits an existing one, and
        // the title follows that.
        TopBar(S.get(if (d.editing == null) S.progNewTitle else S.progEditTitle), onClose = { state.closeProgramEditor() })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Section(S.get(S.progBasics)) {
                OutlinedTextField(d.name, { d.name = it }, label = { Text(S.get(S.progName)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
                Hint(S.get(S.progNameHint))
                Issues(d, "name")
                OutlinedTextField(d.note, { d.note = it }, label = { Text(S.get(S.progNote)) }, modifier = Modifier.fillMaxWidth())
                Hint(S.get(S.progNoteHint))
                // The 60 here is the same number programErrorText puts into this message for the
                // "bad_note" code.
                if (d.noteTooLong) Text(S.get(S.progErrBadNote).replace("%n", "60"), color = FF.alert, fontSize = 13.sp)
                Spacer(Modifier.height(8.dp))
                Text(S.get(S.progCategory), color = FF.text, fontSize = 14.sp)
                Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    for (c in ProgramCat.ALL) OptionChip(S.get(catLabel(c)), d.cat == c) { d.cat = c }
                }
                Issues(d, "cat")
                SwitchRow(null, S.get(S.progComp), S.get(S.progCompHint), d.comp, false, true) { d.comp = it }
            }
            Section(S.get(S.progCurve)) {
                Hint(S.get(S.progPointsHint))
                // Point 0 has no minute box and no remove button, so a program can never lose its
                // starting point.
                d.pts.forEachIndexed { i, p ->
                    Row(Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        if (i == 0) Text(S.get(S.progStartPoint), color = FF.textDim, modifier = Modifier.weight(1f))
                        else NumField("${p.min}", S.get(S.progMinUnit), Modifier.weight(1f)) { s -> s.toIntOrNull()?.let { d.setMinute(i, it) } }
                        Spacer(Modifier.width(8.dp))
                        // A Double such as 58.0 prints as "58.0" and is shown as "58"; 58.5 stays
                        // "58.5".
                        NumField("${p.c}".removeSuffix(".0"), "°C", Modifier.weight(1f)) { s -> s.toDoubleOrNull()?.let { d.setTemp(i, it) } }
                        // The 48 dp spacer takes the width of the remove button, so the first row
                        // lines up with the rows below it.
                        if (i == 0) Spacer(Modifier.width(48.dp))
                        else IconButton(onClick = { d.removePoint(i) }) { Icon(Icons.Default.Close, S.get(S.progRemovePoint), tint = FF.textDim) }
                    }
                }
                // The add button disappears once there are five points.
                if (d.pts.size < 5) TextButton(onClick = { d.addPoint() }) { Text(S.get(S.progAddPoint)) }
                Issues(d, "pts")
            }
            Section(S.get(S.progEnd)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OptionChip(S.get(S.progEndHold), d.end == ProgramEnd.HOLD) { d.end = ProgramEnd.HOLD }
                    OptionChip(S.get(S.progEndOff), d.end == ProgramEnd.OFF) { d.end = ProgramEnd.OFF }
                }
                Hint(S.get(if (d.end == ProgramEnd.OFF) S.progEndOffHint else S.progEndHoldHint), Modifier.padding(top = 6.dp))
                Issues(d, "end")
            }
            Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                if (d.editing != null) Hint(S.get(S.progEditInstalledHint))
                d.error?.let { Text(it, color = FF.alert, fontSize = 13.sp) }
                // The editor closes only when save calls back its lambda; the draft's ready flag
                // is handed to EditorActions.
                EditorActions(d.ready, { state.closeProgramEditor() }) { programs.save { state.closeProgramEditor() } }
                // Delete is offered only when editing an existing program. It sets the store's
                // dialog, and the confirmation in ProgDialogs also closes this editor.
                d.editing?.let { p ->
                    OutlinedButton(onClick = { programs.dialog = ProgDialog.Delete(p) }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Text(S.get(S.delete), color = FF.alert)
                    }
                }
            }
        }
    }
    // Sits outside the Column so the dialogs are not part of the scrolling layout.
    ProgDialogs(state)
}

/** The messages of the rules the draft breaks on [field]. */
@Composable
private fun Issues(d: ProgramDraft, field: String) {
    // The field keys used on this screen are "name", "cat", "pts" and "end", and they must equal
    // the issue's field string for the message to show.
    for (issue in d.issues.filter { it.field == field }) Text(S.get(issue.text), color = FF.alert, fontSize = 13.sp)
}

/** A number box: what is typed stays until it reads as a number, which [onValue] then takes. */
@Composable
private fun NumField(value: String, unit: String, modifier: Modifier, onValue: (String) -> Unit) {
    // Keyed on value, so the typed text resets only when the draft's value changes. Typing "" or
    // "5." leaves the draft's text at "5" and keeps what was typed; typing "5.5" changes value to
    // "5.5", and the reset then shows the same text.
    var text by remember(value) { mutableStateOf(value) }
    OutlinedTextField(text, { text = it; onValue(it) }, modifier, label = { Text(unit) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
}
