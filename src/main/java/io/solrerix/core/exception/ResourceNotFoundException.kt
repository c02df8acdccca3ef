/*
 * Plain Exception subclass that carries only a message and no cause.
 */
package io.solrerix.core.exception

class ResourceNotFoundException(
    message: String,
) : Exception(message)
