/*
 * Enumerates actions that can be assigned to the volume keys, each carrying a desc label; NONE
 * assigns nothing.
 */
package io.solrerix.core.game

enum class HelperKeyAction(val desc: String) {
    RELEASE_HOVER_CARD("释放选中卡片（解决粘手问题）"),
    TOGGLE_MOUSE_RIGHT_MODE("切换右键模式"),
    TOGGLE_MOUSE_LEFT_MODE("切换左键模式"),
    TOGGLE_MOUSE_MODE("切换鼠标模式"),
    SHOW_FLOATING_KEYBOARD("显示悬浮键盘"),
    NONE("无")
}
