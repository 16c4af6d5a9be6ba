package cn.britevia.frostflare

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.input.pointer.PointerInputScope

/** Drag handling for the coaster custom panel: every pointer gesture runs [coasterPanelGesture]. */
internal suspend fun PointerInputScope.picturePreviewDragGesture(
    u: Float,
    curBoxes: State<Map<Elem, PBox>>,
    slop: Float,
    dragging: MutableState<Elem?>,
    haptic: HapticFeedback,
    scaleOf: (Elem) -> Float,
    guideX: MutableState<Float>,
    guideY: MutableState<Float>,
    cur: State<CustomLayout>,
    report: State<(CustomLayout) -> Unit>,
) = awaitEachGesture {
    // awaitEachGesture waits for every pointer to lift before looping, so each drag runs in its
    // own call with the same state holders.
    coasterPanelGesture(u, curBoxes, slop, dragging, haptic, scaleOf, guideX, guideY, cur, report)
}
