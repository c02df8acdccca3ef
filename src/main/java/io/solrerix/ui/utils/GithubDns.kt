package io.solrerix.ui.utils

import com.google.gson.reflect.TypeToken
import io.solrerix.ui.data.Config
import okhttp3.Dns
import java.net.InetAddress

class GithubDns : Dns {

    private var github520: Dns? = null
    private var github520Loaded = false
    private val system = Dns.SYSTEM

    override fun lookup(hostname: String): List<InetAddress> {
        // The hosts list is fetched once, on the first lookup, and reused for every later host. A
        // failed fetch leaves no list, so every lookup goes to the system resolver.
        if (!github520Loaded) {
            github520 = runCatching { loadGithubDns() }.getOrNull()
            github520Loaded = true
        }
        // Falls back to the system resolver when the host is not in the list, or when it yields no
        // address.
        github520?.lookup(hostname)?.let { list ->
            if (list.isNotEmpty()) {
                logger.d { "lookup $hostname -> $list" }
                return list
            }
        }
        return system.lookup(hostname)
    }

    private fun loadGithubDns(): Dns {
        logger.d { "loadGithubDns" }
        // This request goes out without this resolver, which is still loading its map.
        val body = NetManager.requestWithoutDns {
            get()
            url(Config.GITHUB_DNS_CONFIG_URL)
        }.body.string()
        logger.d { "loadGithubDns done" }

        val list: List<List<String>> =
            Json.fromJson<List<List<String>>>(body, object : TypeToken<List<List<String>>>() {}.type)

        // Each entry is [ip, host]; map host -> ip
        val dnsMap  = list.associate { it[1] to it[0] }

        return MapDns(dnsMap)
    }


}
