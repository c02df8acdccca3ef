@file:OptIn(org.jetbrains.compose.resources.InternalResourceApi::class)

package daltezo.preference.generated.resources

import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

internal object Res {
  internal object string {
  }

  internal object drawable {
  }

  internal object font {
  }

  internal object array {
  }

  internal object plurals {
  }

  /**
   * The path is relative to this module's resource folder, so callers pass only the part after
   * that prefix.
   */
  internal suspend fun readBytes(path: String): ByteArray = 
      readResourceBytes("composeResources/daltezo.preference.generated.resources/$path")

  internal fun getUri(path: String): String = getResourceUri("composeResources/daltezo.preference.generated.resources/$path")
}
