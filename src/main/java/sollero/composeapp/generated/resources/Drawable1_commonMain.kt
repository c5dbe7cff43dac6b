/*
 * Declares four drawable resources as lazily built extension properties on Res.drawable. A
 * collector function registers all four, under their bare names, into a map that the caller
 * supplies.
 */
package sollero.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceContentHash
import org.jetbrains.compose.resources.ResourceItem

/**
 * Path prefix shared by every item below; it matches the root that Res.readBytes and Res.getUri
 * prepend.
 */
private const val MD: String = "composeResources/sollero.composeapp.generated.resources/"

/**
 * Each property builds its DrawableResource once, on first access. The id carries a "drawable:"
 * prefix, while the file path keeps its extension, e.g. ic_word becomes drawable/ic_word.xml. The
 * single item has an empty qualifier set, so one variant serves every configuration.
 */
@ResourceContentHash(594203295)
internal val Res.drawable.ic_whatsapp: DrawableResource by lazy {
      DrawableResource(
    "drawable:ic_whatsapp", 
        setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_whatsapp.xml", -1, -1),
    )
)
}

@ResourceContentHash(-1280677165)
internal val Res.drawable.ic_word: DrawableResource by lazy {
      DrawableResource(
    "drawable:ic_word", 
        setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_word.xml", -1, -1),
    )
)
}

@ResourceContentHash(1313758574)
internal val Res.drawable.ic_yes: DrawableResource by lazy {
      DrawableResource(
    "drawable:ic_yes", 
        setOf(
      ResourceItem(setOf(), "${MD}drawable/ic_yes.xml", -1, -1),
    )
)
}

@ResourceContentHash(-497046228)
internal val Res.drawable.logo: DrawableResource by lazy {
      DrawableResource(
    "drawable:logo", 
        setOf(
      ResourceItem(setOf(), "${MD}drawable/logo.png", -1, -1),
    )
)
}

/**
 * Keys are the names without the "drawable:" prefix. A put replaces any entry already held under
 * the same key, and reading each property here triggers its lazy creation.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable1Resources(map: MutableMap<String, DrawableResource>) {
  map.put("ic_whatsapp", Res.drawable.ic_whatsapp)
  map.put("ic_word", Res.drawable.ic_word)
  map.put("ic_yes", Res.drawable.ic_yes)
  map.put("logo", Res.drawable.logo)
}
