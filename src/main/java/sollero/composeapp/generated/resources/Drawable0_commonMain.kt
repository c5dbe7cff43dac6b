/*
 * Registers the single drawable, ic_sollero, as a lazily built DrawableResource that points at its
 * XML file under the generated composeResources path. The collector function then adds it to a map
 * under its bare name.
 */
package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"

internal val Res.drawable.ic_sollero: DrawableResource by lazy {
      DrawableResource("drawable:ic_sollero", setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_sollero.xml", -1, -1),
    ))
}

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("ic_sollero", Res.drawable.ic_sollero)
}
