/*
 * Starts loading once, shows the progress and log in the common frame, and switches to the game
 * when loading succeeds. When loading fails and the user closes the view, it returns to the mods
 * list instead.
 */
package io.solrerix.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import io.solrerix.ui.data.UiState
import io.solrerix.ui.screens.ProgressLayout
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.viewmodel.GameStartingViewModel

/**
 * Loads the mods and the game with its progress and log, then opens GameActivity.
 */
class GameStartingActivity : ComponentActivity() {
    private val vm: GameStartingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Loading starts only on the first creation, because a recreated activity keeps the same
        // ViewModel and its running load. Starting again would run the load twice.
        if (savedInstanceState == null) vm.startLoading()
        setContent {
            SlayTheSpireContainer(title = "启动游戏") {
                val state by vm.uiState.collectAsState()
                ProgressLayout(state, vm.logs) {
                    // Closing after a failure goes back to the mods list.
                    startActivity(Intent(this, ModsActivity::class.java))
                    // Finishing removes this screen, so going back from the mods list does not
                    // return to a failed load.
                    finish()
                }
                // Keyed on state, the effect runs again each time a new state arrives, and it acts
                // only on Succeed.
                LaunchedEffect(state) {
                    if (state is UiState.Succeed) {
                        startActivity(Intent(this@GameStartingActivity, GameActivity::class.java))
                        // Finishing here keeps the back button in the game from reopening the
                        // loading screen.
                        finish()
                    }
                }
            }
        }
    }
}
