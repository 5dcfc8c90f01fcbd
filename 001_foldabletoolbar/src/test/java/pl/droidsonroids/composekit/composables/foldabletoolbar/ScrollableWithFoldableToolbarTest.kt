package pl.droidsonroids.composekit.composables.foldabletoolbar

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.reflect.getDeclaredComposableMethod
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class ScrollableWithFoldableToolbarTest {
    @get:Rule
    val rule = createComposeRule()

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

    private fun top(tag: String): Dp = rule.onNodeWithTag(tag).getUnclippedBoundsInRoot().top

    @Test
    fun barFoldsOnScrollDownAndExpandsOnScrollUp() {
        setToolbar()

        rule.onNodeWithTag("content").performTouchInput { swipeUp() }
        assertEquals(-56.dp, top("bar"))
        assertEquals(0.dp, top("content"))

        rule.onNodeWithTag("content").performTouchInput { swipeDown() }
        assertEquals(0.dp, top("bar"))
        assertEquals(56.dp, top("content"))
    }

    @Test
    fun hiddenBarIsNotComposedAndContentStartsAtTop() {
        setToolbar(isToolbarVisible = false)

        rule.onNodeWithTag("bar").assertDoesNotExist()
        assertEquals(0.dp, top("content"))
    }

    @Test
    fun previewRendersBarAndProducts() {
        val preview = Class.forName(
            "pl.droidsonroids.composekit.composables.foldabletoolbar.ScrollableWithFoldableToolbarKt"
        ).getDeclaredComposableMethod("ProductListWithViewTypeChange", Modifier::class.java)
        preview.asMethod().isAccessible = true
        rule.setContent { preview.invoke(currentComposer, null, Modifier) }

        rule.onNodeWithText("Interactive Code Examples").assertIsDisplayed()
        rule.onNodeWithText("Product Item #0").assertIsDisplayed()
    }
}
