package ucux.frame.api

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

import rx.Observable

import ucux.lib.UxException
import ucux.mgr.cache.AppDataCache

/**
 * Calls of the app's server: a JSON POST to the current environment's web site with the app
 * secret and the cached token; the answer is {"Code", "Msg", "Data"}, and a Code other than 0 ends
 * in a [UxException] with Msg.
 */
internal object ApiClient {
    private val gson = Gson()

    /**
     * The address, secret and token are taken when the call is made, so a logout that clears the
     * cache right after still sends its own token; the request runs on subscribe.
     */
    fun <T> post(path: String, type: Type, vararg params: Pair<String, Any?>): Observable<T> {
        val cache = AppDataCache.instance()
        val url = cache.appEnv.webSite.trimEnd('/') + "/" + path
        val secret = cache.appEnv.appSecret.orEmpty()
        val token = cache.accessToken?.token.orEmpty()
        val body = gson.toJson(mapOf(*params))
        return Observable.fromCallable(Callable<T> { execute(url, secret, token, body, type) })
    }

    private fun <T> execute(url: String, secret: String, token: String, body: String, type: Type): T {
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 15000
            conn.readTimeout = 30000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("X-App-Secret", secret)
            conn.setRequestProperty("X-Token", token)
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            if (conn.responseCode != HttpURLConnection.HTTP_OK)
                throw UxException("服务器错误（HTTP ${conn.responseCode}）")
            val answer = conn.inputStream.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
            if (answer.get("Code")?.asInt != 0)
                throw UxException(answer.get("Msg")?.asString ?: "请求失败")
            return gson.fromJson(answer.get("Data"), type)
        } finally {
            conn.disconnect()
        }
    }
}
