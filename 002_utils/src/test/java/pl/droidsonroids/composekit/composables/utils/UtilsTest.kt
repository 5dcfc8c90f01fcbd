/*
 * Tests the Color.disabled and Float.toDp composable helpers. Each test stores the helper's result
 * from inside setContent in a local variable, then asserts in runOnIdle after composition has run.
 */
package pl.droidsonroids.composekit.composables.utils

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class UtilsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun disabledReplacesAlphaAndKeepsRgb() {
        val color = Color(red = 0.2f, green = 0.4f, blue = 0.6f, alpha = 0.5f)
        var disabled = Color.Unspecified
        rule.setContent { disabled = color.disabled() }

        rule.runOnIdle {
            // Color stores its components at packed precision, so alpha is compared within a
            // tolerance instead of exactly.
            assertEquals(0.38f, disabled.alpha, 0.005f)
            // Building the expected value from the result's own alpha checks that red, green and
            // blue are unchanged, whatever the rounding.
            assertEquals(color.copy(alpha = disabled.alpha), disabled)
        }
    }

    @Test
    fun toDpDividesPixelsByDensity() {
        var size = Dp.Unspecified
        rule.setContent {
            // 84 px at density 2 gives 84 / 2 = 42.dp.
            CompositionLocalProvider(LocalDensity provides Density(2f)) { size = 84f.toDp() }
        }

        rule.runOnIdle { assertEquals(42.dp, size) }
    }
}
