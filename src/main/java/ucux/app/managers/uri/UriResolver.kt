package ucux.app.managers.uri

import android.net.Uri

/**
 * Turns a link into the app's own schema url, whose host names the target: `ucux://vcard?...` stays
 * as it is, and a web link such as `http://site/vcard?type=mp` becomes `ucux://vcard?type=mp`.
 * Anything else gives null.
 */
object UriResolver {
    const val SCHEMA = "ucux"

    @JvmStatic
    fun trySwitch(url: String?): String? {
        if (url.isNullOrEmpty()) return null
        val uri = Uri.parse(url)
        return when {
            SCHEMA.equals(uri.scheme, true) -> url
            ("http".equals(uri.scheme, true) || "https".equals(uri.scheme, true)) && uri.pathSegments.isNotEmpty() ->
                Uri.Builder().scheme(SCHEMA).authority(uri.pathSegments.last())
                        .encodedQuery(uri.encodedQuery).build().toString()
            else -> null
        }
    }
}
