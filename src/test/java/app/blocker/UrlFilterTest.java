/*
 * Checks UrlFilter's rules against the lists loaded at start. It covers host matches, keywords in
 * paths, queries and fragments, and the base-domain and same-site helpers. Each test first waits
 * on readyLatch, then feeds parsed URIs to isBlocked or to the domain helpers.
 */
package app.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules on the lists TbcplApp loads at start. */
@RunWith(RobolectricTestRunner.class)
public class UrlFilterTest {
    @Before
    public void listsLoaded() throws InterruptedException {
        // The latch opens even when loading fails, so this proves only that loading ended. The
        // wait is bounded at five seconds.
        assertTrue(UrlFilter.readyLatch.await(5, TimeUnit.SECONDS));
    }

    static void assertBlocked(boolean blocked, String... urls) {
        for (String url : urls) {
            // The URL doubles as the assertion message, so a failure names the address that broke.
            assertEquals(url, blocked, UrlFilter.isBlocked(Uri.parse(url)));
        }
    }

    @Test
    public void hosts() {
        assertBlocked(true, "https://chaturbate.com/", "https://m.chaturbate.com/", "https://a.porn/", "https://x.sex/",
                "https://myhentai.example/", "https://redtube.example/");
        // Some near-misses pass: a name that only begins like a keyword, and a listed host that
        // appears as leading labels of another domain.
        assertBlocked(false, "https://news.example/", "https://sexton.example/", "https://chaturbate.com.news.example/");
        // The lookup ignores case and matches a subdomain of a listed host. A bare top-level label
        // on its own does not match.
        assertTrue(UrlFilter.isDomainInSet(UrlFilter.adHosts, "Stats.Doubleclick.net"));
        assertFalse(UrlFilter.isDomainInSet(UrlFilter.adHosts, "net"));
    }

    @Test
    public void paths() {
        assertBlocked(true, "https://v.example/videos/porn-clips", "https://v.example/adult.php", "https://v.example/ADULT.html",
                "https://v.example/watch/adult-videos/1", "https://v.example/a/sex_tube");
        // A keyword inside a path segment does not always block. 'adulthood' and 'adult-education'
        // load, while 'adult-videos', 'adult.php' and 'ADULT.html' above are blocked.
        assertBlocked(false, "https://v.example/adulthood", "https://v.example/adult-education", "https://v.example/sports/news.html");
    }

    @Test
    public void queries() {
        assertBlocked(true, "https://s.example/?q=free+porn", "https://s.example/?q=18plus", "https://s.example/?tag[]=news,adult",
                "https://s.example/?q=adult%20videos", "https://s.example/?q=Sex");
        // Query keywords count only in some places. 'adult' as a parameter name passes, and
        // 'news,adult' under q passes, though the same value under tag[] blocks.
        assertBlocked(false, "https://s.example/?q=news,adult", "https://s.example/?adult=1", "https://s.example/?q=adult+education");
    }

    @Test
    public void fragments() {
        // Route-style fragments starting with '#!/' or '#/' are checked, while a plain '#nsfw'
        // anchor is not.
        assertBlocked(true, "https://app.example/#!/nsfw", "https://app.example/#/g/hentai-art");
        assertBlocked(false, "https://app.example/#nsfw", "https://app.example/#!/news");
    }

    @Test
    public void baseDomainsAndSites() {
        assertEquals("a.example", UrlFilter.getBaseDomain("www.a.example"));
        assertEquals("a.example", UrlFilter.getBaseDomain("B.A.example"));
        // Two-label suffixes such as co.uk and com.br keep three labels in the base domain, while
        // co.example is treated as an ordinary domain.
        assertEquals("x.co.uk", UrlFilter.getBaseDomain("www.news.x.co.uk"));
        assertEquals("x.com.br", UrlFilter.getBaseDomain("shop.x.com.br"));
        assertEquals("shop.example", UrlFilter.getBaseDomain("www.shop.example"));
        assertEquals("co.example", UrlFilter.getBaseDomain("a.co.example"));
        assertTrue(UrlFilter.isSameSite(Uri.parse("https://www.a.example/"), Uri.parse("http://b.a.example/x")));
        // Two hosts under the same two-label public suffix count as different sites.
        assertFalse(UrlFilter.isSameSite(Uri.parse("https://a.co.uk/"), Uri.parse("https://b.co.uk/")));
        // A hostless URI is not treated as the same site even as itself.
        assertFalse(UrlFilter.isSameSite(Uri.parse("about:blank"), Uri.parse("about:blank")));
        assertEquals("a.example", UrlFilter.getHostName(Uri.parse("https://www.a.example/p")));
        // For this hostless mailto URI, getHostName gives back the whole URI string.
        assertEquals("mailto:x@a.example", UrlFilter.getHostName(Uri.parse("mailto:x@a.example")));
    }
}
