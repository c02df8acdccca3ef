/*
 * Game language codes. desc gives a Chinese label for the two Chinese variants and falls back to
 * the enum name for the rest.
 */
package io.solrerix.ui.data

@Suppress("SpellCheckingInspection")
enum class GameLanguage(private val translated: String = "") {
    ENG,
    DUT,
    EPO,
    PTB,
    ZHS("中文简体"),
    ZHT("中文繁体"),
    FIN,
    FRA,
    DEU,
    GRE,
    IND,
    ITA,
    JPN,
    KOR,
    NOR,
    POL,
    RUS,
    SPA,
    SRP,
    SRB,
    THA,
    TUR,
    UKR,
    VIE,
    WWW
    ;

    val desc: String
        get() = translated.ifEmpty { name }
}
