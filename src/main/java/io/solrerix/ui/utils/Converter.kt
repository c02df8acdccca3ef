package io.solrerix.ui.utils

/**
 * Two-way mapping between a stored value T and a shown value R.
 */
interface Converter<T, R> {
    fun convert(input: T): R
    fun reverse(input: R): T
}
