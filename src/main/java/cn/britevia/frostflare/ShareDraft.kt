package cn.britevia.frostflare

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Editable state for sharing a library image: title (defaults to the image name), category, and progress/error state. */
class ShareDraft(val image: LibraryImage) {
  var title by mutableStateOf(image.name)
  var category by mutableStateOf<String?>(null)
  /**
   * While busy is true, ready stays false, so another share cannot start until the current one
   * finishes.
   */
  var busy by mutableStateOf(false)
  var error by mutableStateOf<String?>(null)
  var errorCode by mutableStateOf<String?>(null)
  /** Ready when the cleaned title is non-empty, a category is chosen and nothing is in progress. */
  val ready get() = cleanName(title).isNotEmpty() && category != null && !busy
}
