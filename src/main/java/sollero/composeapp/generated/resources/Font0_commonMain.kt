/*
 * Declares two font resources as lazy extension properties on Res.font and registers both into a
 * caller-supplied map keyed by bare name.
 */
package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"

/**
 * Each font points at one XML file under font/ with an empty qualifier set, so one variant serves
 * all configurations.
 */
@ResourceContentHash(-1355095004)
internal val Res.font.roboto: FontResource by lazy {
      FontResource("font:roboto", setOf(
      ResourceItem(setOf(), "${MD}font/roboto.xml", -1, -1),
    ))
}

@ResourceContentHash(-1495285821)
internal val Res.font.roboto_medium: FontResource by lazy {
      FontResource("font:roboto_medium", setOf(
      ResourceItem(setOf(), "${MD}font/roboto_medium.xml", -1, -1),
    ))
}

/**
 * Reading each property here forces its lazy creation; keys drop the "font:" prefix.
 */
@InternalResourceApi
internal fun _collectCommonMainFont0Resources(map: MutableMap<String, FontResource>) {
  map.put("roboto", Res.font.roboto)
  map.put("roboto_medium", Res.font.roboto_medium)
}
