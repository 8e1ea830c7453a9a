/*
 * Shows an emoji picker: a row of category pills plus a backspace button over a scrollable
 * eight-column grid, with a hint line below. The emoji data is a fixed list of groups, each built
 * by joining space-separated strings and splitting them into tokens. The only state is the
 * selected tab index, which chooses which group the grid shows. Picking or deleting is passed
 * straight to the caller's callbacks, so the panel never holds or edits message text.
 */
package com.telmetro.app.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmetro.app.ui.components.brandGradient
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted

/**
 * In-chat emoji picker: a row of category tabs with a backspace button above
 * an 8-column grid of the selected category's emoji.
 */

private fun emojis(spaceSeparated: String) =
    spaceSeparated.trim().split("\\s+".toRegex())

/**
 * The list order is the tab order, and its index is what the panel's tab state stores, so the
 * first group is shown by default. Every append except the last in a group ends with a space, so
 * adjacent chunks don't merge into one token before the emojis() split.
 */
private val EMOJI_GROUPS: List<EmojiGroup> = listOf(
    EmojiGroup(
        tab = "\uD83D\uDE00",
        emojis = emojis(buildString {
            // Smileys & emotion
            append("\uD83D\uDE00 \uD83D\uDE03 \uD83D\uDE04 \uD83D\uDE01 \uD83D\uDE06 \uD83D\uDE05 \uD83D\uDE02 \uD83E\uDD23 ")
            append("\uD83D\uDE0A \uD83D\uDE07 \uD83D\uDE42 \uD83D\uDE43 \uD83D\uDE09 \uD83D\uDE0C \uD83D\uDE0D \uD83E\uDD70 ")
            append("\uD83D\uDE18 \uD83D\uDE17 \uD83D\uDE19 \uD83D\uDE1A \uD83D\uDE0B \uD83D\uDE1B \uD83D\uDE1C \uD83E\uDD2A ")
            append("\uD83D\uDE1D \uD83E\uDD11 \uD83E\uDD17 \uD83E\uDD2D \uD83E\uDD2B \uD83E\uDD14 ")
            append("\uD83E\uDD10 \uD83E\uDD28 \uD83D\uDE10 \uD83D\uDE11 \uD83D\uDE36 \uD83D\uDE0F \uD83D\uDE12 \uD83D\uDE44 \uD83D\uDE2C ")
            append("\uD83D\uDE2E\u200D\uD83D\uDCA8 \uD83E\uDD25 \uD83D\uDE0C \uD83D\uDE14 \uD83D\uDE2A \uD83E\uDD24 \uD83D\uDE34 ")
            append("\uD83D\uDE37 \uD83E\uDD12 \uD83E\uDD15 \uD83E\uDD22 \uD83E\uDD2E \uD83E\uDD75 \uD83E\uDD76 \uD83E\uDD74 \uD83D\uDE35 ")
            append("\uD83E\uDD2F \uD83E\uDD20 \uD83E\uDD73 \uD83D\uDE0E \uD83E\uDD13 \uD83E\uDDD0 ")
            append("\uD83D\uDE15 \uD83D\uDE1F \uD83D\uDE41 \u2639\uFE0F \uD83D\uDE2E \uD83D\uDE2F \uD83D\uDE32 \uD83D\uDE33 \uD83E\uDD7A \uD83D\uDE26 \uD83D\uDE27 ")
            append("\uD83D\uDE28 \uD83D\uDE30 \uD83D\uDE25 \uD83D\uDE22 \uD83D\uDE2D \uD83D\uDE31 \uD83D\uDE16 ")
            append("\uD83D\uDE23 \uD83D\uDE1E \uD83D\uDE13 \uD83D\uDE29 \uD83D\uDE2B \uD83E\uDD71 ")
            append("\uD83D\uDE24 \uD83D\uDE21 \uD83D\uDE20 \uD83E\uDD2C \uD83D\uDE08 \uD83D\uDC7F \uD83D\uDC80 \u2620\uFE0F \uD83D\uDCA9 \uD83E\uDD21 \uD83D\uDC7B \uD83D\uDC7D \uD83E\uDD16")
        })
    ),
    EmojiGroup(
        tab = "\uD83D\uDC4D",
        emojis = emojis(buildString {
            // Same rule as above: keep a trailing space on every chunk but the last, or two emoji
            // fuse into one cell.
            append("\uD83D\uDC4D \uD83D\uDC4E \uD83D\uDC4C \uD83E\uDD0C \uD83E\uDD0F \u270C\uFE0F \uD83E\uDD1E \uD83E\uDD1F \uD83E\uDD18 \uD83E\uDD19 ")
            append("\uD83D\uDC48 \uD83D\uDC49 \uD83D\uDC46 \uD83D\uDC47 \u261D\uFE0F \u270B \uD83E\uDD1A \uD83D\uDD90\uFE0F \uD83D\uDD96 ")
            append("\uD83D\uDC4B \uD83E\uDD1D \uD83D\uDE4F \u270D\uFE0F \uD83D\uDCAA \uD83E\uDDBE \uD83D\uDC4F \uD83D\uDE4C \uD83D\uDC50 \uD83E\uDD32 \uD83E\uDEF6 \uD83E\uDEF0 \uD83E\uDEE1 \uD83E\uDEC2 ")
            append("\uD83D\uDC40 \uD83D\uDC41\uFE0F \uD83D\uDC45 \uD83D\uDC44 \uD83E\uDDE0 \uD83E\uDDB7 \uD83E\uDDB4 ")
            append("\uD83D\uDC76 \uD83E\uDDD2 \uD83D\uDC66 \uD83D\uDC67 \uD83E\uDDD1 \uD83D\uDC68 \uD83D\uDC69 \uD83E\uDDD3 \uD83D\uDC74 \uD83D\uDC75 ")
            append("\uD83D\uDE4B \uD83D\uDE47 \uD83E\uDD26 \uD83E\uDD37 \uD83D\uDC81 \uD83D\uDE45 \uD83D\uDE46 \uD83D\uDC83 \uD83D\uDD7A")
        })
    ),
    EmojiGroup(
        tab = "\u2764\uFE0F",
        emojis = emojis(buildString {
            append("\u2764\uFE0F \uD83E\uDDE1 \uD83D\uDC9B \uD83D\uDC9A \uD83D\uDC99 \uD83D\uDC9C \uD83D\uDDA4 \uD83E\uDD0D \uD83E\uDD0E ")
            append("\uD83D\uDC94 \u2763\uFE0F \uD83D\uDC95 \uD83D\uDC9E \uD83D\uDC93 \uD83D\uDC97 ")
            append("\uD83D\uDC96 \uD83D\uDC98 \uD83D\uDC9D \uD83D\uDC9F \u2665\uFE0F \uD83D\uDC8B \uD83D\uDC8C \uD83D\uDC90 ")
            append("\uD83C\uDF39 \uD83E\uDD40 \uD83C\uDF37 \uD83C\uDF38 \uD83C\uDF3A \uD83C\uDF3B \uD83C\uDF3C ")
            append("\u2728 \u2B50 \uD83C\uDF1F \uD83D\uDCAB \uD83D\uDD25 \uD83D\uDCA5 ")
            append("\uD83C\uDF89 \uD83C\uDF8A \uD83C\uDF81 \uD83C\uDF88 \uD83C\uDFC6 \uD83E\uDD47 \uD83D\uDC51 \uD83D\uDC8E \uD83C\uDF08 ")
            append("\u2600\uFE0F \uD83C\uDF19 \u26A1 \u2744\uFE0F \uD83D\uDCA7 \uD83C\uDF0A")
        })
    ),
    EmojiGroup(
        tab = "\uD83C\uDF54",
        emojis = emojis(buildString {
            append("\uD83C\uDF4E \uD83C\uDF4A \uD83C\uDF4B \uD83C\uDF4C \uD83C\uDF49 \uD83C\uDF47 \uD83C\uDF53 \uD83C\uDF52 \uD83E\uDD6D \uD83C\uDF4D \uD83E\uDD65 \uD83E\uDD51 \uD83C\uDF45 \uD83E\uDD55 \uD83C\uDF3D ")
            append("\uD83C\uDF5E \uD83E\uDDC0 \uD83C\uDF57 \uD83C\uDF56 \uD83C\uDF54 \uD83C\uDF5F \uD83C\uDF55 \uD83C\uDF2D \uD83E\uDD6A \uD83C\uDF2E ")
            append("\uD83C\uDF5C \uD83C\uDF5D \uD83C\uDF63 \uD83C\uDF66 \uD83C\uDF69 \uD83C\uDF6A \uD83C\uDF82 \uD83C\uDF6B \uD83C\uDF7F ")
            append("\u2615 \uD83C\uDF75 \uD83E\uDD64 \uD83C\uDF7A \u26BD \uD83C\uDFC0 \uD83C\uDFCF ")
            append("\uD83C\uDFAE \uD83C\uDFA7 \uD83C\uDFB5 \uD83C\uDFAC \uD83D\uDCF7 \uD83D\uDCF1 ")
            // The final token is two surrogate pairs with no space between them, so it is emitted
            // and inserted as one string.
            append("\uD83D\uDCBB \u2708\uFE0F \uD83D\uDE97 \uD83C\uDFE0 \uD83D\uDCCD \uD83D\uDD4C \uD83D\uDD4B \uD83C\uDF0D \uD83C\uDDE7\uD83C\uDDE9")
        })
    )
)

/**
 * onPick receives the exact token string from the grid, which may be several UTF-16 units long.
 * onBackspace is called with no argument, so removing text is up to the caller.
 */
@Composable
fun EmojiPanel(
    onPick: (String) -> Unit,
    onBackspace: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Holds an index into EMOJI_GROUPS and is only set from the forEachIndexed indices, so it
    // stays within the list's range. Being plain remember, it survives recomposition but starts
    // again at 0 if the panel leaves the composition.
    var tab by remember { mutableIntStateOf(0) }
    // The fixed 268.dp height is shared out: the tab row and hint text take their natural height,
    // and the grid's weight(1f) gets the rest.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .height(268.dp)
            .background(MaterialTheme.colorScheme.surface)
    ) {
        // Pill category tabs + backspace, pinned to the top.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Builds one pill per group; i is the value written into tab on click, so tapping the
            // already active pill changes nothing.
            EMOJI_GROUPS.forEachIndexed { i, group ->
                val active = i == tab
                // Modifier order matters here: clip comes before background so the fill is
                // rounded, and before clickable so the ripple is clipped too. The inner padding
                // comes after clickable, so the whole pill is the touch target.
                // RoundedCornerShape(50) is a percentage, which gives fully round ends.
                Box(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .clip(RoundedCornerShape(50))
                        .then(
                            if (active) Modifier.background(brandGradient)
                            else Modifier.background(brand.copy(alpha = 0.08f))
                        )
                        .clickable { tab = i }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) { Text(group.tab, fontSize = 18.sp) }
            }
            // The weighted empty Box takes up the leftover width, which pushes the backspace
            // button to the row's right edge.
            Box(Modifier.weight(1f))
            // onBackspace is wired directly, so each tap makes exactly one call, with no repeat
            // while the button is held.
            Box(
                Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(brand.copy(alpha = 0.10f))
                    .clickable(onClick = onBackspace),
                contentAlignment = Alignment.Center
            ) {
                // "Delete" is the content description read by accessibility services; the icon
                // itself carries no click handling.
                Icon(
                    Icons.AutoMirrored.Filled.Backspace, "Delete",
                    tint = brand, modifier = Modifier.size(20.dp)
                )
            }
        }

        // 8-column grid — fills all the remaining height.
        LazyVerticalGrid(
            columns = GridCells.Fixed(8),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Reading EMOJI_GROUPS[tab] inside the grid means a tab change recomposes it with the
            // new list. No key is given, so cells are identified by position, and a string
            // repeated in a list does not collide.
            items(EMOJI_GROUPS[tab].emojis) { emoji ->
                Box(
                    Modifier
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .clickable { onPick(emoji) },
                    contentAlignment = Alignment.Center
                ) { Text(emoji, fontSize = 30.sp) }
            }
        }

        // Placed after the weighted grid, so it stays visible at the bottom however many rows the
        // grid scrolls through.
        Text(
            "Tap an emoji to add it",
            color = muted,
            style = MaterialTheme.typography.labelSmall,
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(bottom = 4.dp)
        )
    }
}
