/*
 * Window display modes, each pairing a short Chinese label with a longer Chinese description.
 */
package io.solrerix.ui.data

enum class DisplayMode(val title: String, val desc: String) {
    DEFAULT("默认", "窗口最大化，且保持不变"),
    MAX("最大化", "窗口最大化（触摸偏移请切换）"),
    FULLSCREEN("全屏", "窗口全屏，包括刘海区域"),
    RATIO_16_9("16:9", "使用16:9比例"),
    RATIO_4_3("4:3", "使用4:3比例")
}
