/*
 * Acts as the root of the resource accessors. Its nested objects serve as receivers for extension
 * properties such as Res.drawable.logo. Its two functions turn a path relative to the resource
 * root into bytes or a URI.
 */
package sollero.composeapp.generated.resources

import androidx.compose.runtime.internal.StabilityInferred
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
@StabilityInferred(parameters = 1)
object Res {
  /**
   * These objects hold no members; they namespace the extension properties declared on them.
   */
  object drawable
  object string
  object array
  object plurals
  object font

  /**
   * The path is relative, e.g. "files/a.bin" is read from
   * "composeResources/sollero.composeapp.generated.resources/files/a.bin".
   */
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
    readResourceBytes("composeResources/sollero.composeapp.generated.resources/" + path)

  /**
   * Prepends the same root as readBytes, so one relative path works for both; unlike readBytes, it
   * does not suspend.
   */
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
    getResourceUri("composeResources/sollero.composeapp.generated.resources/" + path)
}
