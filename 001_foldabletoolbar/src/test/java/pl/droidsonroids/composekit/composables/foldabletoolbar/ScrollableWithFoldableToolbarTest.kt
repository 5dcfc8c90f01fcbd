/*
 * Checks that ScrollableWithFoldableToolbar slides its bar off the top as content scrolls toward
 * the end, and back as content scrolls toward the start. It uses two setups: a LazyColumn moved by
 * real swipes, and a plain Box that sends scroll deltas through a NestedScrollDispatcher, so the
 * pixels taken by the container can be read back. The bar height is held in snapshot state, so a
 * test can change it after composition. Each test calls one setup helper first, then reads node
 * bounds through top().
 */
package pl.droidsonroids.composekit.composables.foldabletoolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollDispatcher
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class ScrollableWithFoldableToolbarTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The bar is exactly toolbarHeight tall, so a fully folded bar sits at -56.dp and the content
     * top moves between 0.dp and 56.dp.
     */
    private fun setToolbar(isToolbarVisible: Boolean = true) = rule.setContent {
        ScrollableWithFoldableToolbar(
            isToolbarVisible = isToolbarVisible,
            toolbarHeight = 56.dp,
            topBar = { modifier -> Box(modifier.testTag("bar").fillMaxWidth().height(56.dp)) },
        ) { modifier ->
            LazyColumn(modifier.testTag("content")) {
                items(100) { index -> Text("Row $index") }
            }
        }
    }

    /**
     * Unclipped bounds are used because a bar pushed above the root still reports its real
     * position, such as -56.dp, rather than being cut off at 0.
     */
    private fun top(tag: String): Dp = rule.onNodeWithTag(tag).getUnclippedBoundsInRoot().top

    @Test
    fun barFoldsOnScrollDownAndExpandsOnScrollUp() {
        setToolbar()

        // A full swipe over 100 rows travels far more than 56.dp, so the bar must end fully folded
        // and the content must reach the top.
        rule.onNodeWithTag("content").performTouchInput { swipeUp() }
        assertEquals(-56.dp, top("bar"))
        assertEquals(0.dp, top("content"))

        rule.onNodeWithTag("content").performTouchInput { swipeDown() }
        assertEquals(0.dp, top("bar"))
        assertEquals(56.dp, top("content"))
    }

    @Test
    fun hiddenBarIsNotComposedAndContentStartsAtTop() {
        // With the bar hidden, no space is kept for it, so the content starts at 0.dp.
        setToolbar(isToolbarVisible = false)

        rule.onNodeWithTag("bar").assertDoesNotExist()
        assertEquals(0.dp, top("content"))
    }

    @Test
    fun previewRendersBarAndProducts() {
        // The preview is looked up by reflection, through its declared composable signature that
        // takes a Modifier.
        val preview = Class.forName(
            "pl.droidsonroids.composekit.composables.foldabletoolbar.ScrollableWithFoldableToolbarKt"
        ).getDeclaredComposableMethod("ScrollableWithFoldableToolbarPreview", Modifier::class.java)
        preview.asMethod().isAccessible = true
        // The receiver is null because the method is a top-level function, and currentComposer
        // supplies the composer that composable methods expect.
        rule.setContent { preview.invoke(currentComposer, null, Modifier) }

        rule.onNodeWithText("Interactive Code Examples").assertIsDisplayed()
        rule.onNodeWithText("Product Item #0").assertIsDisplayed()
    }

    // The scroll connection's rules, driven as a scrolling child drives them.
    private val dispatcher = NestedScrollDispatcher()
    /**
     * Held in mutableStateOf, so assigning a new height recomposes both the container and the bar.
     */
    private var toolbarHeight by mutableStateOf(56.dp)

    /** Content that scrolls as a nested scroll child would, through [dispatcher], at density 3. */
    private fun setScrollingChild() = rule.setContent {
        // Density 3 keeps the pixel math exact: 56.dp is 168 px.
        CompositionLocalProvider(LocalDensity provides Density(3f)) {
            ScrollableWithFoldableToolbar(
                toolbarHeight = toolbarHeight,
                topBar = { modifier -> Box(modifier.testTag("bar").fillMaxWidth().height(toolbarHeight)) },
            ) { modifier ->
                Box(
                    modifier
                        .testTag("content")
                        .fillMaxSize()
                        .nestedScroll(object : NestedScrollConnection {}, dispatcher)
                )
            }
        }
    }

    /**
     * Runs on the UI thread once composition is idle, and returns the part of the delta that the
     * container consumed before the child.
     */
    private fun preScroll(x: Float, y: Float): Offset =
        rule.runOnIdle { dispatcher.dispatchPreScroll(Offset(x, y), NestedScrollSource.UserInput) }

    @Test
    fun preScrollConsumesOnlyWhatMovesTheBar() {
        setScrollingChild()

        // 56.dp at density 3 is a range of -168..0 px.
        assertEquals(Offset(0f, -160f), preScroll(0f, -160f))
        // After -160, only 8 px of the 168 px range is left, so -20 is cut to -8 and the remaining
        // -12 stays with the child.
        assertEquals(Offset(0f, -8f), preScroll(0f, -20f))
        assertEquals(-56.dp, top("bar"))
        // Once the bar is fully folded, further upward deltas are left entirely to the child.
        assertEquals(Offset.Zero, preScroll(0f, -20f))
        // A positive y delta is not taken in pre-scroll here, x is never consumed, and the bar
        // stays folded.
        assertEquals(Offset.Zero, preScroll(5f, 20f))
        assertEquals(-56.dp, top("bar"))
    }

    @Test
    fun barFoldsByItsNewHeightAfterToolbarHeightChanges() {
        setScrollingChild()
        // The height grows while the bar is expanded, so the fold range becomes -336..0 px.
        rule.runOnIdle { toolbarHeight = 112.dp }

        // -1000 px is clamped to the new range, so the bar stops at -112.dp.
        preScroll(0f, -1000f)
        assertEquals(-112.dp, top("bar"))
        assertEquals(0.dp, top("content"))

        // Folded past the range of a smaller bar: a scroll up consumes no more than it moved the bar.
        rule.runOnIdle { toolbarHeight = 56.dp }
        assertEquals(Offset.Zero, preScroll(0f, 30f))
        assertEquals(Offset(0f, 30f), preScroll(0f, 30f))
    }
}
