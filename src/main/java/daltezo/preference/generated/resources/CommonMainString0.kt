package daltezo.preference.generated.resources

import org.jetbrains.compose.resources.StringResource

/**
 * Generated-resources collector of the common strings. Res.string declares no string, so there is
 * nothing to put into [map].
 */
@Suppress("UNUSED_PARAMETER", "FunctionName")
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) = Unit
