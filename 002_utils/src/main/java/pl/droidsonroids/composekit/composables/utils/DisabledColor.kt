package pl.droidsonroids.composekit.composables.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Replaces the existing alpha rather than multiplying it, so alpha 0.5 becomes 0.38.
 */
private const val DISABLED_ALPHA = 0.38f

/**
 * Applies the disabled alpha to the color.
 */
@Composable
fun Color.disabled(): Color = copy(alpha = DISABLED_ALPHA)
