package daltezo.preference.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * This module ships no drawables, so the map stays empty and any lookup by name finds nothing.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
    LinkedHashMap<String, DrawableResource>()
}

/**
 * Built once on first access; the LinkedHashMap keeps keys in the order the collector inserted
 * them.
 */
internal val Res.allStringResources: Map<String, StringResource> by lazy {
    val map: MutableMap<String, StringResource> = LinkedHashMap()
    _collectCommonMainString0Resources(map)
    map
}

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
    LinkedHashMap<String, StringArrayResource>()
}

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
    LinkedHashMap<String, PluralStringResource>()
}

internal val Res.allFontResources: Map<String, FontResource> by lazy {
    LinkedHashMap<String, FontResource>()
}
