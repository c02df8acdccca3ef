package io.solrerix.ui.data

object Config {
    const val REMOTE_MOD_STORE_BASE_URL =
        "https://modstore.example/raw/refs/heads/main/"
    /**
     * The manifest sits at the store root, so the base URL must keep its trailing slash.
     */
    const val REMOTE_MOD_STORE_MANIFEST_URL = "${REMOTE_MOD_STORE_BASE_URL}manifest.json"
    const val GITHUB_DNS_CONFIG_URL = "https://raw.hellogithub.com/hosts.json"

}
