/*
 * Sends HTTP requests through a fallback chain: each mirror function rewrites the request URL, and
 * the rewritten copies are tried lazily before the untouched original until one returns a
 * successful status. request returns that first success, requestTest tries every candidate once
 * only to log timing, and download resolves relative paths against the mod store base URL before
 * calling request. All paths share one configured client, except requestWithoutDns, which uses a
 * default client and no fallback.
 */
package io.solrerix.ui.utils

import io.solrerix.ui.data.Config
import me.lwb.logger.Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.util.concurrent.TimeUnit

internal val logger = Logger.get("NetManager")

object NetManager {
    // Default client with no custom resolver or timeouts, used only by requestWithoutDns.
    private val baseClient = OkHttpClient.Builder().build()
    // Client for all fallback and test requests, with GithubDns as its resolver.
    private val client = OkHttpClient.Builder()
        .dns(GithubDns())
        .readTimeout(60, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    // Each entry maps a URL to a mirror URL; returning the input unchanged means the mirror does
    // not apply, so the callers skip it.
    internal val mirrors = listOf<(url:String)->String>(
        { if (!it.endsWith(".json")) it else "https://cdn.jsdelivr.net/gh/"+it.replace("https://github.com/","").replace("/raw/refs/heads/main","") },
        { "https://gitproxy.click/"+it.replace("github.com", "raw.githubusercontent.com").replace("raw/refs/heads/","refs/heads/") },
        { it.replace("github.com", "kkgithub.com") },
        { "https://gh.llkk.cc/"+it },
        { "https://gh-proxy.com/"+it },
        { if (!it.contains("https://github.com/ModinMobileSTS/ModStore/raw/refs/heads/main/")) it else it.replace("https://github.com/ModinMobileSTS/ModStore/raw/refs/heads/main/", "https://gitee.com/ve3344/ModStore/raw/main/") },
    )
    const val RETRY_COUNT = 2
    // Yields each applicable mirror RETRY_COUNT times in mirror order, then the original once;
    // with two applicable mirrors that is five requests.
    private fun mirrorRequests(baseRequest: Request, baseUrl: String) = sequence {
        mirrors.forEach {
            val url = it(baseUrl)
            if (url != baseUrl) {
                (0 until RETRY_COUNT).forEach { _ ->
                    yield(baseRequest.newBuilder().url(url).build())
                }
            }
        }
        // finally
        yield(baseRequest)
    }
    // Same as mirrorRequests, but with one attempt per mirror.
    private fun testRequests(baseRequest: Request, baseUrl: String) = sequence {
        mirrors.forEach {
            val url = it(baseUrl)
            if (url != baseUrl) {
                yield(baseRequest.newBuilder().url(url).build())
            }
        }
        // finally
        yield(baseRequest)
    }
    fun requestWithoutDns(build: Request.Builder.() -> Unit): Response {
        val request = Request.Builder().apply(build).build()
        return baseClient.newCall(request).execute()
    }
    fun request(build: Request.Builder.() -> Unit): Response {
        val request = Request.Builder().apply(build).build()
        val baseUrl = request.url.toString()
        var error: Throwable? = null
        // The sequence is lazy, so firstOrNull stops making calls at the first successful
        // response; error keeps the last failure and is always set when all fail, since the
        // original request is always yielded.
        return mirrorRequests(request, baseUrl).mapNotNull {
            runCatching {
                logger.debug("Requesting ${it.url}")
                val startTime = System.currentTimeMillis()
                val response = client.newCall(it).execute()
                // Unsuccessful responses are closed before failing so their connection is released
                // and the next candidate is tried.
                if (!response.isSuccessful) {
                    response.close()
                    throw IllegalStateException("Not succeed")
                }
                val costTime = System.currentTimeMillis() - startTime
                logger.debug("Requesting ${it.url} cost $costTime ms")
                response
            }.onFailure { e ->
                logger.warn("Request ${it.url} fail:$e")
                error = e
            }.getOrNull()
        }.firstOrNull() ?: throw error!!
    }
    fun requestTest(build: Request.Builder.() -> Unit) {
        val request = Request.Builder().apply(build).build()
        val baseUrl = request.url.toString()
        testRequests(request, baseUrl).forEach {
            runCatching {
                logger.debug("Test Requesting ${it.url}")
                val startTime = System.currentTimeMillis()
                val response = client.newCall(it).execute()
                // Only the status is read, so the response is closed at once.
                response.close()
                if (!response.isSuccessful) {
                    throw IllegalStateException("Not succeed")
                }
                val costTime = System.currentTimeMillis() - startTime
                logger.debug("Test Requesting ${it.url} cost $costTime ms")
            }.onFailure { e ->
                logger.warn("Test Request ${it.url} fail:$e")
            }
        }
    }

    fun download(url: String): Response {
        // A path like "/mods/a.json" becomes the store base URL plus "mods/a.json"; absolute http
        // or ftp URLs pass through unchanged.
        val realUrl = if (url.startsWith("http") || url.startsWith("ftp")) {
            url
        } else {
            "${Config.REMOTE_MOD_STORE_BASE_URL}${url.trimStart('/')}"
        }
        return request {
            url(realUrl)
            get()
        }
    }
}
