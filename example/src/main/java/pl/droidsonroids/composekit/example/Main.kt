/*
 * Runs the foldable toolbar in a Compose desktop window. ScrollableWithFoldableToolbar takes a
 * Material 3 TopAppBar and a LazyColumn, and each slot applies the modifier the container passes
 * in so that the container can place and offset it. The opt-in is there because TopAppBar is
 * marked experimental in Material 3.
 */
package pl.droidsonroids.composekit.example

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import pl.droidsonroids.composekit.composables.foldabletoolbar.ScrollableWithFoldableToolbar

/**
 * Opens a window with a foldable [TopAppBar] above a list of 100 rows.
 */
@OptIn(ExperimentalMaterial3Api::class)
fun main() = application {
    // Closing the window ends the whole application through exitApplication.
    Window(onCloseRequest = ::exitApplication, title = "Foldable toolbar") {
        // The bar is shown from the start and folds across a 56.dp range.
        ScrollableWithFoldableToolbar(
            isToolbarVisible = true,
            toolbarHeight = 56.dp,
            topBar = { modifier ->
                TopAppBar(
                    modifier = modifier,
                    title = { Text(text = "Foldable toolbar") },
                )
            },
        ) { modifier ->
            LazyColumn(
                modifier = modifier,
            ) {
                items(100) { index ->
                    Text("Item $index")
                }
            }
        }
    }
}
