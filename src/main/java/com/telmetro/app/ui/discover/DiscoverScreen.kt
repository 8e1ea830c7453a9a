/*
 * Shows a swipe deck of people taken from the view model's state, with a detail view, a filters
 * dialog and a match dialog layered on top. DiscoverScreen collects the state and calls start
 * once. The first person in the list becomes a draggable SwipeableCard, and the second sits scaled
 * down behind it. Drags, the buttons and detail actions all end in the view model's pass, like or
 * superLike. FiltersDialog edits local copies and hands a new DiscoverFilters to setFilters. The
 * match dialog stays up while state.matched is non-null and is cleared through dismissMatch.
 */
package com.telmetro.app.ui.discover

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.RangeSlider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.telmetro.app.data.DiscoverFilters
import com.telmetro.app.data.api.PersonDto
import com.telmetro.app.ui.components.Avatar
import com.telmetro.app.ui.theme.Brand as brand
import com.telmetro.app.ui.theme.Muted as muted
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * The swipe deck: the current top card is draggable — drag past the threshold to like / pass, or
 * use the buttons. A back card peeks behind. A mutual like pops the match dialog.
 */
@Composable
fun DiscoverScreen(viewModel: DiscoverViewModel, onOpenMatches: () -> Unit) {
    // Each new state emission recomposes the whole screen, so the deck, banner and dialogs all
    // follow this single value.
    val state by viewModel.state.collectAsState()
    var showFilters by rememberSaveable { mutableStateOf(false) }
    // Stores only an id, not the person, so the detail view always shows the current copy from
    // state.people and disappears once that id is no longer in the list.
    var detailsId by rememberSaveable { mutableStateOf<Long?>(null) }

    // Keyed on Unit, so start runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.start() }

    val detailsPerson = detailsId?.let { id -> state.people.firstOrNull { it.id == id } }
    // Because of the early return below, the filters and match dialogs are not composed while
    // details are open. Each detail action clears detailsId before calling the view model, so a
    // resulting match dialog appears over the deck.
    if (detailsPerson != null) {
        // Like / pass from the detail view close it first.
        PersonDetailsScreen(
            person = detailsPerson,
            onBack = { detailsId = null },
            actions = {
                SwipeButtons(
                    enabled = true,
                    onPass = { detailsId = null; viewModel.pass(detailsPerson) },
                    onSuperLike = { detailsId = null; viewModel.superLike(detailsPerson) },
                    onLike = { detailsId = null; viewModel.like(detailsPerson) },
                )
            },
        )
        return
    }

    Column(modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 20.dp, top = 8.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Discover", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The remaining-likes label appears only when likesLeft is non-null.
            state.limits.likesLeft?.let { left ->
                Text("$left likes left today", style = MaterialTheme.typography.labelMedium, color = muted)
            }
            IconButton(onClick = { showFilters = true }) { Icon(Icons.Filled.Tune, contentDescription = "Filters") }
        }

        // The banner stays until clearMessage is called from its OK button.
        state.message?.let { msg ->
            Card(
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).fillMaxWidth(),
            ) {
                Row(Modifier.padding(start = 16.dp, top = 4.dp, end = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(msg, color = MaterialTheme.colorScheme.onPrimaryContainer, modifier = Modifier.weight(1f))
                    TextButton(onClick = { viewModel.clearMessage() }) { Text("OK") }
                }
            }
        }

        // weight(1f) gives the deck all height left between the header row and the button row.
        Box(modifier = Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), contentAlignment = Alignment.Center) {
            val top = state.people.firstOrNull()
            if (top != null) {
                val behind = state.people.getOrNull(1)
                // The back card is drawn before the top card so it sits underneath, and scaling it
                // to 95% lets its edges peek out. Keying by id ties composition state to the
                // person rather than to the list position.
                behind?.let { key(it.id) { PersonCard(it, modifier = Modifier.fillMaxSize().graphicsLayer { scaleX = 0.95f; scaleY = 0.95f }) } }
                // When the top person changes, the new key discards the old SwipeableCard with its
                // remembered offset, so the next card starts centred.
                key(top.id) { SwipeableCard(top, onSwipeLeft = { viewModel.pass(top) }, onSwipeRight = { viewModel.like(top) }, onOpen = { detailsId = top.id }) }
            } else when {
                state.loading -> CircularProgressIndicator()
                state.error != null -> Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    // The elvis operator is needed because state is a delegated property, so the
                    // null check above does not smart-cast state.error.
                    Text(state.error ?: "", color = muted, textAlign = TextAlign.Center)
                    TextButton(onClick = { viewModel.load(replace = true) }) { Text("Retry") }
                }
                else -> Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.Favorite, contentDescription = null, tint = brand.copy(alpha = 0.4f), modifier = Modifier.size(64.dp))
                    Spacer(Modifier.height(12.dp))
                    Text("You've seen everyone for now", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                    Text("Try widening your filters, or check back later for new people.", color = muted, textAlign = TextAlign.Center)
                    Row(verticalAlignment = Alignment.Top) {
                        TextButton(onClick = { showFilters = true }) { Text("Edit filters") }
                        TextButton(onClick = { viewModel.load(replace = true) }) { Text("Refresh") }
                    }
                }
            }
        }

        // Looked up again because the earlier top belongs to the Box content lambda. The buttons
        // always act on whoever is first in the list at that moment.
        val top = state.people.firstOrNull()
        SwipeButtons(
            enabled = top != null,
            onPass = { top?.let(viewModel::pass) },
            onSuperLike = { top?.let(viewModel::superLike) },
            onLike = { top?.let(viewModel::like) },
            modifier = Modifier.padding(top = 4.dp, bottom = 16.dp),
        )
    }

    // The dialog is composed only while the flag is true. The flag survives recreation, but the
    // dialog's unsaved edits do not and are re-seeded from state.filters.
    if (showFilters) {
        FiltersDialog(filters = state.filters, onDismiss = { showFilters = false }, onApply = { showFilters = false; viewModel.setFilters(it) })
    }

    // Both dialog buttons call dismissMatch, and "Send a message" also navigates through
    // onOpenMatches.
    state.matched?.let { person ->
        MatchDialog(person = person, onKeepSwiping = viewModel::dismissMatch, onOpenMatches = { viewModel.dismissMatch(); onOpenMatches() })
    }
}

@Composable
private fun SwipeableCard(dto: PersonDto, onSwipeLeft: () -> Unit, onSwipeRight: () -> Unit, onOpen: () -> Unit) {
    // The drag callbacks are plain lambdas while Animatable's snapTo and animateTo suspend, so
    // they run in this composition-bound scope.
    val scope = rememberCoroutineScope()
    val offsetX = remember { Animatable(0f) }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Width is in pixels. For example, a 1000 px card gives a 300 px threshold: releasing at
        // 350 px likes, releasing at -350 px passes, and releasing at 250 px springs back to 0.
        val width = constraints.maxWidth.toFloat()
        val threshold = width * 0.3f
        val offset = offsetX.value
        // Progress is the signed fraction of the threshold, clamped to -1..1. With a 300 px
        // threshold, an offset of -150 gives -0.5, which drives the NOPE stamp to half opacity.
        val progress = (offset / threshold).coerceIn(-1f, 1f)
        PersonCard(
            dto,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The card moves with the finger and tilts in proportion to the offset. At a
                    // full width offset it reaches 12 degrees, and at half width it reaches 6
                    // degrees.
                    translationX = offsetX.value
                    rotationZ = (offsetX.value / width) * 12f
                }
                .pointerInput(dto.id) {
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            scope.launch {
                                when {
                                    // The card animates fully off-screen before the callback runs,
                                    // so the fly-out finishes before the view model is told.
                                    // Snapping back to 0 then recentres it if this same card
                                    // instance stays composed.
                                    offsetX.value > threshold -> {
                                        offsetX.animateTo(width)
                                        onSwipeRight()
                                        offsetX.snapTo(0f)
                                    }
                                    offsetX.value < -threshold -> {
                                        offsetX.animateTo(-width)
                                        onSwipeLeft()
                                        offsetX.snapTo(0f)
                                    }
                                    else -> offsetX.animateTo(0f)
                                }
                            }
                        },
                    ) { change, dragAmount ->
                        change.consume()
                        // Each drag delta is applied immediately with snapTo, which also cancels
                        // any return or fly-out animation still running from an earlier release.
                        scope.launch { offsetX.snapTo(offsetX.value + dragAmount) }
                    }
                },
            onClick = onOpen,
            swipeProgress = progress,
        )
    }
}

@Composable
private fun PersonCard(dto: PersonDto, modifier: Modifier = Modifier, onClick: (() -> Unit)? = null, swipeProgress: Float = 0f) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        // Only the top card receives onClick. The back card gets no clickable modifier, so taps on
        // it do nothing.
        Box(Modifier.fillMaxSize().then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)) {
            Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Avatar(dto.name, size = 96.dp, url = dto.photos.firstOrNull()?.thumbUrl)
                Spacer(Modifier.height(12.dp))
                Text(dto.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            }
            // Stamps fade in with the drag direction.
            Stamp("LIKE", brand, alpha = swipeProgress.coerceAtLeast(0f), rotation = -15f, modifier = Modifier.align(Alignment.TopStart))
            // Only one stamp is visible at a time. Positive progress fades in LIKE, and negative
            // progress fades in NOPE. At progress 0.7, LIKE shows at 0.7 alpha and NOPE at 0.
            Stamp("NOPE", muted, alpha = (-swipeProgress).coerceAtLeast(0f), rotation = 15f, modifier = Modifier.align(Alignment.TopEnd))
        }
    }
}

@Composable
private fun Stamp(text: String, color: Color, alpha: Float, rotation: Float, modifier: Modifier) {
    Surface(
        modifier = modifier.padding(28.dp).rotate(rotation).graphicsLayer { this.alpha = alpha },
        shape = RoundedCornerShape(8.dp),
        color = Color.Transparent,
        border = BorderStroke(3.dp, color),
    ) {
        Text(text, modifier = Modifier.padding(horizontal = 12.dp, vertical = 2.dp), color = color, fontWeight = FontWeight.Black, style = MaterialTheme.typography.headlineMedium)
    }
}

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
private fun FiltersDialog(filters: DiscoverFilters, onDismiss: () -> Unit, onApply: (DiscoverFilters) -> Unit) {
    // Each state is seeded once from filters and is not re-seeded if filters change while the
    // dialog is open. Nothing reaches the caller until Apply, which rounds both slider ends to
    // whole ages. Cancel or dismissal discards the edits.
    var range by remember { mutableStateOf(filters.minAge.toFloat()..filters.maxAge.toFloat()) }
    var gender by remember { mutableStateOf(filters.gender) }
    var verified by remember { mutableStateOf(filters.verifiedOnly) }
    var online by remember { mutableStateOf(filters.onlineOnly) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Filters") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The upper bound shows as "60+" once it rounds to 60, but Apply still sends 60 as
                // maxAge.
                Text("Age: ${range.start.roundToInt()} – ${if (range.endInclusive.roundToInt() >= 60) "60+" else range.endInclusive.roundToInt()}", fontWeight = FontWeight.SemiBold)
                // 41 intermediate steps split 18..60 into 42 one-year intervals, so the thumbs
                // land only on whole ages from 18 to 60.
                RangeSlider(value = range, onValueChange = { range = it }, valueRange = 18f..60f, steps = 41)
                Text("Show me", fontWeight = FontWeight.SemiBold)
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // A chip is selected by exact equality with gender. If filters.gender holds a
                    // value not in this list, no chip starts selected.
                    listOf("" to "My preference", "female" to "Women", "male" to "Men", "everyone" to "Everyone").forEach { (value, label) ->
                        FilterChip(selected = gender == value, onClick = { gender = value }, label = { Text(label) })
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) { Text("Verified profiles only", modifier = Modifier.weight(1f)); Switch(checked = verified, onCheckedChange = { verified = it }) }
                Row(verticalAlignment = Alignment.CenterVertically) { Text("Online now", modifier = Modifier.weight(1f)); Switch(checked = online, onCheckedChange = { online = it }) }
            }
        },
        confirmButton = { TextButton(onClick = { onApply(DiscoverFilters(minAge = range.start.roundToInt(), maxAge = range.endInclusive.roundToInt(), gender = gender, verifiedOnly = verified, onlineOnly = online)) }) { Text("Apply") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

@Composable
private fun MatchDialog(person: PersonDto, onKeepSwiping: () -> Unit, onOpenMatches: () -> Unit) {
    // Tapping outside the dialog or pressing back counts as "Keep swiping", so every way out
    // clears the match.
    AlertDialog(
        onDismissRequest = onKeepSwiping,
        icon = { Icon(Icons.Filled.Favorite, contentDescription = null, tint = brand) },
        title = { Text("It's a match!", textAlign = TextAlign.Center) },
        text = {
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // The avatar gets the first photo's thumbnail, or a null url when the person has
                // no photos.
                Avatar(person.name, size = 96.dp, url = person.photos.firstOrNull()?.thumbUrl)
                Spacer(Modifier.height(12.dp))
                Text("You and ${person.name} like each other.", textAlign = TextAlign.Center)
            }
        },
        confirmButton = { TextButton(onClick = onOpenMatches) { Text("Send a message") } },
        dismissButton = { TextButton(onClick = onKeepSwiping) { Text("Keep swiping") } },
    )
}
