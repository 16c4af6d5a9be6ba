/*
 * Shows help in two modes. With an article open, it fills the screen with that article's Markdown
 * and returns early. Otherwise it lists the articles of the chosen group that match the query, as
 * returned by wikiShown for the group, the query and whether the account has quantSettings. Group
 * and query use rememberSaveable and survive recreation; the open article uses plain remember, so
 * recreation returns to the list.
 */
package cn.britevia.frostflare

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Help: the app's and the coaster's articles, searchable; an opened article renders its Markdown.
 * Quant-only parts show only to an account with Quant.
 */
@Composable
fun WikiScreen(state: AppState) {
    var group by rememberSaveable { mutableStateOf(WikiGroup.APP) }
    var query by rememberSaveable { mutableStateOf("") }
    var open by remember { mutableStateOf<WikiEntry?>(null) }
    // Copied into a val because a delegated var cannot be smart-cast to non-null.
    val article = open
    if (article != null) {
        // Takes the system back press so it closes the article and returns to the list instead of
        // leaving help.
        BackHandler(true) { open = null }
        Column(Modifier.fillMaxSize()) {
            TopBar(article.title, onBack = { open = null })
            Markdown(article.body, Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp))
        }
        return
    }
    // The last argument is true only when state.quantSettings is non-null.
    val shown = wikiShown(group, query, state.quantSettings != null)
    Column(Modifier.fillMaxSize()) {
        // Back from the list goes to whatever route state.wikiBack holds, not to a fixed screen.
        TopBar(S.get(S.help), onBack = { state.route = state.wikiBack })
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OptionChip(S.get(S.wikiApp), group == WikiGroup.APP) { group = WikiGroup.APP }
                OptionChip(S.get(S.wikiDevice), group == WikiGroup.DEVICE) { group = WikiGroup.DEVICE }
            }
            Hint(S.get(if (group == WikiGroup.APP) S.wikiAppBlurb else S.wikiDeviceBlurb), Modifier.padding(vertical = 6.dp))
            OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth(), singleLine = true,
                leadingIcon = { Icon(Icons.Default.Search, null) }, placeholder = { Text(S.get(S.wikiSearch)) })
            // The message puts the trimmed query in place of %s: typing "  pump " shows pump.
            if (shown.isEmpty()) Hint(S.get(S.wikiNoResults).replace("%s", query.trim()), Modifier.padding(vertical = 16.dp))
            for (section in shown) {
                Spacer(Modifier.height(16.dp))
                Text(section.title, color = FF.focus, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Hint(section.blurb)
                for (e in section.entries) {
                    // clickable comes before padding, so the touch area includes the vertical
                    // padding.
                    Column(Modifier.fillMaxWidth().clickable { open = e }.padding(vertical = 10.dp)) {
                        Text(e.title, color = FF.text, fontSize = 14.sp)
                        // The body passes through wikiPreview and shows at most two lines.
                        Text(wikiPreview(e.body), color = FF.textDim, fontSize = 12.sp, maxLines = 2)
                    }
                    HorizontalDivider(color = FF.hairline)
                }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
