/*
 * Classifies a URL string as a reader page, an in-app binding link or an external link.
 */
package app.sync;

import java.net.URI;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.StringsKt;

public abstract class ReaderUrlResolver {
    public static final Set READER_URLS = SetsKt.setOf(new String[]{"https://reader.bookhost.example/back.action", "https://www.bookhost.example/"});

    /**
     * Checks run in this order. Unparsable text, or a scheme not starting with lowercase http,
     * gives ExternalLink. An exact match in READER_URLS gives ReaderLink. A binding parsed from
     * the URI gives OpenAppLink. Anything else stays ExternalLink.
     */
    public static BindingSource resolve(String str) {
        URI uri;
        BindingSource requestSigner = ExternalLink.INSTANCE;
        try {
            uri = new URI(str);
        } catch (Exception unused) {
            return requestSigner;
        }
        String scheme = uri.getScheme();
        if (scheme != null && StringsKt.startsWith(scheme, "http", false)) {
            // The match is on the whole string, so an added query or a missing trailing slash
            // misses the set.
            if (READER_URLS.contains(str)) {
                return ReaderLink.INSTANCE;
            }
            LinkBinding parseBindingFromUri = ManagerProvider.parseBindingFromUri(uri);
            if (parseBindingFromUri != null) {
                requestSigner = new OpenAppLink(parseBindingFromUri);
            }
            return requestSigner;
        }
        return requestSigner;
    }
}
