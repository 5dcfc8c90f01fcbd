/*
 * Converts a pixel value to Dp using the density of the current composition.
 */
package pl.droidsonroids.composekit.composables.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/**
 * Inside the with block, the inner toDp call resolves to Density's own extension.
 */
@Composable
fun Float.toDp(): Dp = with(LocalDensity.current) { this@toDp.toDp() }
