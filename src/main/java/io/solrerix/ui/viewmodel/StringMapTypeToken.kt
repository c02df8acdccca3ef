/*
 * Captures Map<String, String> as a full generic type for Gson.
 */
package io.solrerix.ui.viewmodel

import com.google.gson.reflect.TypeToken

internal class StringMapTypeToken : TypeToken<Map<String, String>>()
