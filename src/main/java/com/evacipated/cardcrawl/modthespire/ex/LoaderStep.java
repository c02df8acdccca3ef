/*
 * Lists the loading stages that ProgressPublish steps through in declaration order, each with a
 * relative weight and a message to publish. The weights matter only relative to their sum, 379, so
 * CONVERT_MODS at 28 counts for about 7 percent of overall progress.
 */
package com.evacipated.cardcrawl.modthespire.ex;

public enum LoaderStep implements ProgressPublish.Step {
    TRANSFORM_MODS(28f, "修复mod API"),
    CONVERT_MODS(28f, "转化mod为dex"),
    LOAD_MODS_INFO(28f, "加载mod信息"),
    LOAD_MODS_DATA(32f, "加载mod数据"),
    PATCH_ENUMS(34f, "生成枚举补丁"),
    INJECT_PATCHES(42f, "生成mod补丁"),
    PATCH_OVERRIDES(12f, "处理override补丁"),
    PREPARE_GAME(44f, "准备游戏环境"),
    BURST_ENUMS(76f, "扩充枚举字段"),
    OUTPUT_PATCH(5f, "导出mod补丁"),
    UPDATE_GAME_SETTING(10f, "更新游戏设置"),
    INIT_MODS(20f, "初始化mod"),
    CONVERT_PATCH(20f, "转换mod补丁为dex");
    private final float weight;
    private final String message;

    LoaderStep(float weight, String message) {
        this.weight = weight;
        this.message = message;
    }

    @Override
    public float weight() {
        return weight;
    }

    @Override
    public String message() {
        return message;
    }
}
