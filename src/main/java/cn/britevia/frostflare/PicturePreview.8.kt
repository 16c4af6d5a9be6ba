package cn.britevia.frostflare

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap

// Helpers of the picture preview screen that store state values and forward calls
// to the screen, panels, editors and rows declared elsewhere in this file.
private fun invokeIntCallback(block: (Int) -> Unit, value: Int) = block(value)

/**
 * Null is stored as is, so readers of this state must handle null.
 */
private fun assignFloatStateAlt(target: androidx.compose.runtime.MutableState<Float?>, value: Float?) {
    target.value = value
}

/**
 * Null is stored as is, so readers of this state must handle null.
 */
private fun assignFloatState(target: androidx.compose.runtime.MutableState<Float?>, value: Float?) {
    target.value = value
}

private fun setElemState(state: androidx.compose.runtime.MutableState<Elem>, elem: Elem) {
    state.value = elem
}

/**
 * Arguments pass by position, so this order must match coasterPanelEntry; firstList/secondList,
 * maxW/maxH and fallback/fallbackColorHex share types and would swap without a compile error.
 */
@Composable
private fun coasterPanelDelegate(
    firstList: List<*>,
    secondList: List<*>,
    bitmap: ImageBitmap,
    layout: CustomLayout,
    weather: WeatherNow,
    fallback: String,
    modifier: Modifier,
    maxW: Int?,
    maxH: Int?,
    dataBg: Color,
    fallbackColorHex: String,
    onSelect: (Elem?) -> Unit,
) = coasterPanelEntry(firstList, secondList, bitmap, layout, weather, fallback, modifier, maxW, maxH, dataBg, fallbackColorHex, onSelect)

/**
 * Positional forwarding to CoasterPanel; the same-typed pairs must stay in its parameter order.
 */
@Composable
private fun coasterPanelEntry(
    firstList: List<*>,
    secondList: List<*>,
    bitmap: ImageBitmap,
    layout: CustomLayout,
    weather: WeatherNow,
    fallback: String,
    modifier: Modifier,
    maxW: Int?,
    maxH: Int?,
    dataBg: Color,
    fallbackColorHex: String,
    onSelect: (Elem?) -> Unit,
) = CoasterPanel(firstList, secondList, bitmap, layout, weather, fallback, modifier, maxW, maxH, dataBg, fallbackColorHex, onSelect)

@Composable
private fun overlayEditorEntry(
    layout: CustomLayout,
    onLayoutChange: (CustomLayout) -> Unit,
    enabled: Boolean,
    preview: AppState.WeatherPreview,
    text: String,
    onSwitch: () -> Unit,
) = OverlayEditor(layout, onLayoutChange, enabled, preview, text, onSwitch)

/**
 * first/second and onFirstChange/onSecondChange share types, so a swapped order still compiles and
 * binds values to the wrong field.
 */
@Composable
private fun overlayRowEntry(
    label: String,
    enabled: Boolean,
    first: Int,
    second: Int,
    onToggle: (Boolean) -> Unit,
    onFirstChange: (Int) -> Unit,
    onSecondChange: (Int) -> Unit,
    suffix: String,
) = OverlayRow(label, enabled, first, second, onToggle, onFirstChange, onSecondChange, suffix)

@Composable
private fun weatherSampleNoteEntry(preview: AppState.WeatherPreview, text: String, onSwitch: () -> Unit) =
    WeatherSampleNote(preview, text, onSwitch)

@Composable
private fun pictureScreenEntry(state: AppState) = PictureScreen(state)

@Composable
private fun pictureScreenEntryAlt(state: AppState) = PictureScreen(state)
