package io.solrerix

import android.view.WindowManager

object AppExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(params: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        params.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
}
