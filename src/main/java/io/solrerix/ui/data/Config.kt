package io.solrerix.ui.data

object Config {
    /**
     * The system properties io.solrerix.store and io.solrerix.hosts point the store and the hosts
     * file elsewhere, e.g. at a stand-in store on this machine.
     */
    val REMOTE_MOD_STORE_BASE_URL: String get() =
        System.getProperty("io.solrerix.store") ?: "https://modstore.example/raw/refs/heads/main/"
    /**
     * The manifest sits at the store root, so the base URL must keep its trailing slash.
     */
    val REMOTE_MOD_STORE_MANIFEST_URL get() = "${REMOTE_MOD_STORE_BASE_URL}manifest.json"
    val GITHUB_DNS_CONFIG_URL: String get() =
        System.getProperty("io.solrerix.hosts") ?: "https://raw.hellogithub.com/hosts.json"

}
