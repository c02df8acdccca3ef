/*
 * Resolves hostnames from a fixed map. A missing host yields an empty list, and a mapped one
 * yields a single parsed InetAddress.
 */
package io.solrerix.ui.utils

import okhttp3.Dns
import java.net.InetAddress

class MapDns(val map: Map<String, String>) : Dns {
    override fun lookup(hostname: String): List<InetAddress> {
        return (map[hostname] ?: return emptyList()).let(InetAddress::getByName).let(::listOf)
    }
}
