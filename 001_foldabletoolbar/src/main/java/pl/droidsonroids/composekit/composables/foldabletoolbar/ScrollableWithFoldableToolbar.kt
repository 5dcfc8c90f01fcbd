package pl.droidsonroids.composekit.composables.foldabletoolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import pl.droidsonroids.composekit.composables.utils.toDp
import kotlin.math.roundToInt

/**
 * A Composable function that creates a scrollable surface with a foldable toolbar.
 * The toolbar's visibility is controlled by the [isToolbarVisible] flag.
 * When [isToolbarVisible] is `false`, the [topBar] is not rendered,
 * and the content slot's [Modifier] will have its top padding removed.
 *
 * The toolbar's height should be specified with [toolbarHeight].
 *
 * The toolbar's behavior is determined by the scroll direction of the content:
 * - Scrolling down (up swipe): Makes the toolbar fold (hide) by moving it up to `-toolbarHeight`.
 * - Scrolling up (down swipe): Expands the toolbar by moving it back to 0 (its original position).
 *
 * This behavior is implemented using [NestedScrollConnection] and [onPreScroll],
 * allowing the top bar to be in sync with the scroll of its child views.
 *
 * Usage example:
 * ```
 * ScrollableWithFoldableToolbar(
 *     isToolbarVisible = true,
 *     toolbarHeight = TOOLBAR_HEIGHT,
 *     topBar = { modifier ->
 *         TopAppBar(
 *             modifier = modifier
 *         )
 *     }
 * ) { modifier ->
 *     LazyColumn(
 *         modifier = modifier
 *     ) {
 *         items(100) { index ->
 *             Text("Item $index")
 *         }
 *     }
 * }
 * ```
 *
 * @param modifier The [Modifier] to be applied to the root [Scaffold].
 * @param isToolbarVisible A boolean flag to show or hide the toolbar. Defaults to `true`.
 * @param toolbarHeight The [Dp] height of the toolbar. This controls the fold/expand range.
 * @param topBar The composable for the foldable toolbar. It receives a [Modifier] that
 * should be applied to the topmost composable (e.g., `TopAppBar`).
 * @param content The main content of the screen. It receives a [Modifier] that
 * should be applied to the root of the content (e.g., `LazyColumn`).
 */
@Composable
fun ScrollableWithFoldableToolbar(
    modifier: Modifier = Modifier,
    isToolbarVisible: Boolean = true,
    toolbarHeight: Dp,
    topBar: @Composable (modifier: Modifier) -> Unit,
    content: @Composable (modifier: Modifier) -> Unit,
) {
    // Height of the top bar in pixels
    val topBarHeightPx = with(LocalDensity.current) { toolbarHeight.roundToPx().toFloat() }
    // Current offset of the top bar in pixels (0 = fully shown, -topBarHeightPx = fully folded)
    var topBarOffsetHeightPx by remember { mutableStateOf(0f) }

    // Keyed on topBarHeightPx, so this object is rebuilt with the new height when toolbarHeight or
    // density changes.
    val nestedScrollConnection = remember(topBarHeightPx) {
        // This NestedScrollConnection is attached to the root Scaffold.
        // It intercepts scroll events from its descendants (nested scroll children).
        object : NestedScrollConnection {
            // The onPreScroll function is called BEFORE the child (e.g., LazyColumn) scrolls.
            // This is the correct place to react to a scroll gesture as it's about to begin.
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // If the drag has a horizontal part (available.x is not 0), ignore it.
                if (available.x != 0f) {
                    // Consuming nothing lets the child take the whole diagonal drag and leaves the
                    // bar where it is.
                    return Offset.Zero
                }

                // 'available.y' is the delta of the scroll that wasn't consumed.
                // We add this to the current offset to get the target position of the top bar.
                // Example:
                // - If scrolling down (content up), available.y is < 0 (e.g., -10f).
                //   10px of height is removed.
                // - If scrolling up (content down), available.y is > 0 (e.g., 10f).
                //   10px of height is added back.
                val delta = available.y
                // The new offset may overshoot a bound (offset 0 with delta +10 gives 10), so it is
                // clamped before it is stored.
                val newOffset = topBarOffsetHeightPx + delta
                // Clamped too, as an offset kept from a taller bar may lie below -topBarHeightPx.
                val previousOffset = topBarOffsetHeightPx.coerceIn(-topBarHeightPx, 0f)
                // With a 56dp bar at density 3 the range is -168..0; an offset of -160 plus a
                // delta of -20 gives -180, so -168 is stored.
                topBarOffsetHeightPx = newOffset.coerceIn(-topBarHeightPx, 0f)

                // Only what moved the top bar is consumed: the whole scroll within its range, the
                // part up to the bound when a delta crosses one (-8 above), nothing at a bound.
                return Offset(0f, topBarOffsetHeightPx - previousOffset)
            }
        }
    }

    // Yeet the whole UI into a Scaffold.
    Scaffold(modifier = modifier.nestedScroll(nestedScrollConnection)) { paddingValues ->
        // A Box to layer the content
        Box(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize(),
            // Align children (like the topBar) to the TopStart
            contentAlignment = Alignment.TopStart,
        ) {
            // Conditionally render the top bar
            if (isToolbarVisible) {
                topBar(
                    Modifier.offset {
                        // The state is read inside the offset lambda, so during a scroll only
                        // placement reruns and topBar is not recomposed.
                        IntOffset(0, topBarOffsetHeightPx.roundToInt())
                    }
                )
            }

            // Calculate top padding for content based on visibility
            // When visible, use the height + current offset.
            // When invisible, the offset should be 0.
            val contentTopPadding = if (isToolbarVisible) {
                // As the offset goes from 0 to -topBarHeightPx, this padding shrinks from
                // toolbarHeight to about 0, so the content follows the bar's bottom edge. Reading
                // the state here recomposes this block on every scroll step.
                toolbarHeight + topBarOffsetHeightPx.toDp()
            } else {
                // The stored offset is not reset when the bar is hidden, so the bar reappears at
                // its last folded position.
                0.dp // No padding if the top bar isn't there.
            }

            // The clamp keeps the padding from going negative when rounding the height to pixels
            // and converting back leaves a tiny negative sum.
            content(
                Modifier.padding(
                    top = contentTopPadding.coerceAtLeast(0.dp)
                )
            )
        }
    }
}

// Static variable
private val TOOLBAR_HEIGHT = 56.dp

/**
 * TopAppBar is an experimental Material3 API and needs this opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Preview
@Composable
private fun ScrollableWithFoldableToolbarPreview(
    modifier: Modifier = Modifier,
) {
    ScrollableWithFoldableToolbar(
        modifier = modifier,
        isToolbarVisible = true,
        toolbarHeight = TOOLBAR_HEIGHT,
        topBar = { toolbarModifier ->
            TopAppBar(
                modifier = toolbarModifier,
                title = {
                    Text(text = "Interactive Code Examples")
                },
            )
        },
        content = { contentModifier ->
            LazyColumn(
                modifier = contentModifier,
            ) {
                // One hundred rows make the list taller than the screen, so the bar can fold in an
                // interactive preview.
                items(100) { item ->
                    Text(
                        modifier = Modifier.padding(5.dp),
                        text = "Product Item #$item",
                    )
                }
            }
        },
    )
}
