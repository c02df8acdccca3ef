/*
 * Shows the import screen only when the importer's check fails, and otherwise opens ModsActivity
 * at once. The screen collects the view model's state and passes a picked uri to start. Once the
 * state becomes Succeed, it waits half a second and opens ModsActivity.
 */
package io.solrerix.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import io.solrerix.R
import io.solrerix.core.game.SpireManager
import io.solrerix.ui.data.UiState
import io.solrerix.ui.screens.SetupScreen
import io.solrerix.ui.screens.SlayTheSpireContainer
import io.solrerix.ui.viewmodel.SetupViewModel
import kotlinx.coroutines.delay
import me.lwb.logger.Logger

class SetupActivity : ComponentActivity() {

  private val logger = Logger.get("SetupActivity")

  private val viewModel: SetupViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val check = SpireManager.instance.newGameImporter().check()
    logger.d { "Check desktop.jar -> $check" }
    // Returning here skips setContent, so a passing check never shows the setup UI.
    if (check) {
      startMain()
      return
    }
    enableEdgeToEdge()
    setContent {
      SlayTheSpireContainer(
        title = stringResource(id = R.string.import_desktop_jar),
      ) {
        val state = viewModel.state.collectAsState()
        SetupScreen(state.value) { uri ->
          viewModel.start(uri)
        }
        // Keyed on the state, so the effect restarts with each new state, and only Succeed leads
        // on.
        LaunchedEffect(state.value) {
          if (state.value is UiState.Succeed) {
            delay(500)
            startMain()
          }
        }
      }
    }
  }

  private fun startMain() {
    startActivity(Intent(this, ModsActivity::class.java))
    // finish closes this screen, so going back from ModsActivity does not return to setup.
    finish()
  }
}
