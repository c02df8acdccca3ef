package io.solrerix.core.utils

import kotlin.sequences.take
import kotlin.sequences.toList
import kotlin.text.lineSequence

object ShaderUtils {
  const val PRECISION_LINE = "precision mediump float;\n"

  // Insert the precision definition into a fragment shader unless one of its first lines already declares it.
  @Suppress("CognitiveComplexMethod")
  fun insertPrecisionInFragmentShader(shader: String): String {
    println("Update fragment shader")

    val lines = shader.lineSequence().take(3).toList()
    if (lines.size < 3) {
      return shader
    }

    for (line in lines) {
      if (line.contains("precision ")) {
        return shader
      }
    }

    // GLSL requires #version to be the first line, so the precision line goes right after it.
    if (lines[0].contains("#version")) {
      // Index just past the first newline: "#version 300 es" has length 15, so insertion is at 16.
      val i = lines[0].length + 1
      return StringBuilder(shader).insert(i, PRECISION_LINE).toString()
    }

    return PRECISION_LINE + shader
  }
}
