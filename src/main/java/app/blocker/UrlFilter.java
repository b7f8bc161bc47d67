/*
 * Decides whether a Uri should be blocked as adult content by checking its host first, then its
 * path segments, query parameters and route-style fragments. Hosts match through the adultHosts
 * set (parent domains included), fixed top-level suffixes and substring keywords. Other parts are
 * decoded, stripped of a page extension, split into tokens and compared with blockedParams,
 * blockedValues and the multi-token blockedPathPatterns. The configurable sets and lists start
 * empty, so until they are reassigned only the fixed suffixes and keywords can match. Helpers also
 * load line-based asset sets and compare base domains for same-site checks.
 */
package app.blocker;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UrlFilter {
    /**
     * Volatile references let a whole replacement set, once assigned, become visible to other
     * threads; the sets themselves are plain HashSets.
     */
    public static volatile HashSet<String> adHosts = new HashSet<>();
    public static volatile HashSet<String> blockedDomains = new HashSet<>();
    /**
     * Consulted by isAdultHost through isDomainInSet, so an entry such as example.com also covers
     * sub.example.com.
     */
    public static volatile HashSet<String> adultHosts = new HashSet<>();
    public static final CountDownLatch readyLatch = new CountDownLatch(1);
    /**
     * Whole segments, query values and single tokens found here mark the URI as blocked.
     */
    public static Set<String> blockedParams;
    public static Set<String> blockedValues;
    /**
     * Lowercased query keys, with any trailing [] removed, whose comma-separated values are
     * compared part by part with blockedValues and blockedParams.
     */
    public static Set<String> blockedKeys;
    /**
     * Substrings matched anywhere in the lowercased host.
     */
    public static List<String> blockedHostKeywords;
    /**
     * Token sequences that block a segment or value when they appear consecutively among its
     * tokens.
     */
    public static List<List<String>> blockedPathPatterns;
    public static String configJson;
    public static List<String> hiddenHosts;
    public static final List<String> blockedSuffixes;
    public static final List<String> blockedKeywords;
    /**
     * Second-level labels that, before a two-letter top-level label, make getBaseDomain keep three
     * labels.
     */
    public static final LinkedHashSet<String> genericSuffixes;

    static {
        Set<String> emptySet = Collections.emptySet();
        blockedParams = emptySet;
        blockedValues = emptySet;
        blockedKeys = emptySet;
        List<String> emptyList = Collections.emptyList();
        blockedHostKeywords = emptyList;
        blockedPathPatterns = Collections.emptyList();
        configJson = "{}";
        hiddenHosts = emptyList;
        blockedSuffixes = Arrays.asList(new String[]{".xxx", ".porn", ".sex", ".adult"});
        blockedKeywords = Arrays.asList(new String[]{"redtube", "youporn", "brazzers", "camgirl", "spankbang", "rule34", "nhentai", "fapello"});
        String[] suffixes = {"co", "com", "net", "org", "ac", "gov", "edu", "or", "ne", "go", "gob", "mil"};
        LinkedHashSet<String> set = new LinkedHashSet<>();
        // 12 is the array's length, so every suffix is added.
        for (int i = 0; i < 12; i++) {
            set.add(suffixes[i]);
        }
        genericSuffixes = set;
    }

    public static String getBaseDomain(String host) {
        if (host == null) {
            // Null yields the empty string, which isSameSite treats as no site.
            return "";
        }
        String lowerCase = host.toLowerCase(Locale.ROOT);
        if (lowerCase.startsWith("www.")) {
            lowerCase = lowerCase.substring(4);
        }
        // For shop.example.co.uk the labels are shop, example, co, uk; uk has two letters and co
        // is listed, so three labels are kept, giving example.co.uk, while a.example.com keeps two
        // and gives example.com.
        List<String> split = split(lowerCase, new char[]{'.'});
        if (split.size() <= 2) {
            return lowerCase;
        }
        if (split.isEmpty()) {
            throw new NoSuchElementException("List is empty.");
        }
        // A two-letter top-level label keeps one more label when it follows a known second-level suffix.
        int keep = split.get(split.size() - 1).length() == 2 && genericSuffixes.contains(split.get(split.size() - 2)) ? 3 : 2;
        return TextUtils.join(".", split.subList(split.size() - keep, split.size()));
    }

    public static String getHostName(Uri uri) {
        String stripWww;
        String host = uri != null ? uri.getHost() : null;
        if (host != null) {
            if (host.startsWith("www.")) {
                stripWww = host.substring(4);
            } else {
                stripWww = host;
            }
            return stripWww;
        }
        // Without a host, as for an opaque URI, the whole URI text is returned; a null Uri gives
        // the empty string.
        String uri2 = uri != null ? uri.toString() : null;
        return uri2 == null ? "" : uri2;
    }

    /** Returns true when some blocked path pattern occurs as a contiguous run of the given tokens. */
    public static boolean matchesPathPattern(ArrayList<String> list) {
        for (List<String> pattern : blockedPathPatterns) {
            // Empty patterns are skipped because an empty sublist equals them, so they would match
            // every list.
            if (!pattern.isEmpty() && list.size() >= pattern.size()) {
                int lastStart = list.size() - pattern.size();
                for (int start = 0; start <= lastStart; start++) {
                    // With tokens free, hot, video and pattern hot, video, starts 0 and 1 are
                    // tried and start 1 matches.
                    if (list.subList(start, pattern.size() + start).equals(pattern)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Checks the host and each parent domain that still has at least two labels. */
    public static boolean isDomainInSet(HashSet<String> hashSet, String str) {
        if (str == null) {
            return false;
        }
        // Lowercasing here means set entries must be lowercase to be found.
        String lowerCase = str.toLowerCase(Locale.ROOT);
        if (lowerCase.length() == 0) {
            return false;
        }
        while (!hashSet.contains(lowerCase)) {
            int dot = lowerCase.indexOf('.');
            if (dot < 0) {
                return false;
            }
            dot++;
            // For a.b.example.com the loop tests a.b.example.com, b.example.com and example.com,
            // then stops because com has no further dot, so a single label is never looked up.
            if (lowerCase.indexOf('.', dot) < 0) {
                return false;
            }
            lowerCase = lowerCase.substring(dot);
        }
        return true;
    }

    public static boolean isAdultHost(String host) {
        if (host == null) {
            return false;
        }
        String lowerCase = host.toLowerCase(Locale.ROOT);
        // The checks run in order: set lookup, suffixes, configured keywords, then fixed keywords;
        // the first hit returns true.
        if (isDomainInSet(adultHosts, lowerCase)) {
            return true;
        }
        for (String suffix : blockedSuffixes) {
            if (lowerCase.endsWith(suffix)) {
                return true;
            }
        }
        for (String keyword : blockedHostKeywords) {
            // contains matches inside any label, so a host that merely includes a keyword is
            // blocked too.
            if (lowerCase.contains(keyword)) {
                return true;
            }
        }
        for (String keyword : blockedKeywords) {
            if (lowerCase.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAdultUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // The host is not examined here; isBlocked combines both checks.
        String encodedPath = uri.getEncodedPath();
        if (encodedPath != null) {
            // Each path segment, including the empty one before a leading slash, goes through
            // matchesBlockedToken, which rejects empty segments.
            for (String str : split(encodedPath, new char[]{'/'})) {
                if (matchesBlockedToken(str)) {
                    return true;
                }
            }
        }
        String encodedQuery = uri.getEncodedQuery();
        if (encodedQuery != null) {
            for (String param : split(encodedQuery, new char[]{'&'})) {
                int eq = param.indexOf('=');
                // Parameters without = or with an empty name, such as =x, are skipped entirely.
                if (eq > 0) {
                    String key = param.substring(0, eq);
                    String rawValue = param.substring(eq + 1);
                    // Form encoding uses + for a space, so it is replaced before percent-decoding;
                    // if decoding throws, the undecoded value is kept.
                    String decoded = rawValue.replace('+', ' ');
                    try {
                        decoded = Uri.decode(decoded);
                    } catch (Exception unused) {
                    }
                    Locale locale = Locale.ROOT;
                    String value = trim(decoded.toLowerCase(locale));
                    if (blockedParams.contains(value) || blockedValues.contains(value)) {
                        return true;
                    }
                    // The raw lowercased value catches entries stored in encoded form, such as one
                    // still containing %20.
                    if (blockedValues.contains(rawValue.toLowerCase(locale))) {
                        return true;
                    }
                    String lowerKey = key.toLowerCase(locale);
                    // tags[] and tags name the same key, so the array suffix is dropped before the
                    // lookup.
                    if (lowerKey.endsWith("[]")) {
                        lowerKey = lowerKey.substring(0, lowerKey.length() - 2);
                    }
                    boolean isBlockedKey = blockedKeys.contains(lowerKey);
                    ArrayList<String> parts = new ArrayList<>();
                    // Parts come from the decoded, trimmed value; empty parts from consecutive
                    // commas are dropped.
                    for (String part : split(value, new char[]{','})) {
                        if (part.length() > 0) {
                            parts.add(part);
                        }
                    }
                    for (String part : parts) {
                        // Exact part matches count only under a blocked key, while the token and
                        // pattern checks below apply under every key.
                        if (isBlockedKey && (blockedValues.contains(part) || blockedParams.contains(part))) {
                            return true;
                        }
                        ArrayList<String> words = tokenize(part);
                        for (String word : words) {
                            if (blockedParams.contains(word)) {
                                return true;
                            }
                        }
                        if (matchesPathPattern(words)) {
                            return true;
                        }
                    }
                    // A pattern is also tried against the tokens of the whole value.
                    if (matchesPathPattern(tokenize(value))) {
                        return true;
                    }
                }
            }
        }
        String encodedFragment = uri.getEncodedFragment();
        // Only route-style fragments such as #/path or #!/path are inspected; a plain anchor like
        // #section returns false.
        if (encodedFragment == null || (!encodedFragment.startsWith("/") && !encodedFragment.startsWith("!/"))) {
            return false;
        }
        // Splitting !/a gives ! and a; the ! segment is checked like any other token.
        for (String str6 : split(encodedFragment, new char[]{'/'})) {
            if (matchesBlockedToken(str6)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlocked(Uri uri) {
        // Null is never blocked; a host hit returns before the path and query are parsed.
        return uri != null && (isAdultHost(uri.getHost()) || isAdultUri(uri));
    }

    public static final List<String> readStringList(JSONObject object, String key) throws JSONException {
        // A missing key or a non-array value yields an immutable empty list.
        JSONArray array = object.optJSONArray(key);
        if (array != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        }
        return Collections.emptyList();
    }

    /** Reads the non-blank, trimmed lines of an asset file. */
    public static final HashSet<String> loadAssetSet(AssetManager manager, String name, int capacity) {
        // capacity only sizes the set up front; duplicate lines collapse, so the result may hold
        // fewer entries than there are lines.
        try {
            HashSet<String> set = new HashSet<>(capacity);
            InputStream open = manager.open(name);
            // Lines are decoded as UTF-8, and closing the reader also closes the asset stream.
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open, StandardCharsets.UTF_8), 8192)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    if (!isBlank(line)) {
                        set.add(trim(line));
                    }
                }
            }
            return set;
        } catch (Throwable thrown) {
            // Any failure, including an IOException for a missing asset, propagates unwrapped even
            // though the method declares no checked exceptions.
            throw rethrow(thrown);
        }
    }

    public static boolean isSameSite(Uri uri, Uri other) {
        String domain = getBaseDomain(uri != null ? uri.getHost() : null);
        return domain.length() > 0 && domain.equals(getBaseDomain(other != null ? other.getHost() : null));
    }

    public static boolean matchesBlockedToken(String str) {
        String str2 = str;
        try {
            // A decoding failure leaves the segment as it was.
            str2 = Uri.decode(str);
        } catch (Exception unused) {
        }
        String lowerCase = str2.toLowerCase(Locale.ROOT);
        // Only the first matching extension is removed: hot-video.html becomes hot-video and
        // tokenizes to hot and video, while a.php.html loses only .html.
        for (String str3 : Arrays.asList(new String[]{".html", ".htm", ".php", ".aspx", ".jsp"})) {
            if (!lowerCase.endsWith(str3)) {
                continue;
            }
            int length = str3.length();
            if (length < 0) {
                throw new IllegalArgumentException("Requested character count " + length + " is less than zero.");
            }
            int keep = lowerCase.length() - length;
            lowerCase = lowerCase.substring(0, keep < 0 ? 0 : keep);
            break;
        }
        // Empty segments, and segments that were only an extension such as .html, never match.
        if (lowerCase.length() == 0) {
            return false;
        }
        if (blockedParams.contains(lowerCase) || blockedValues.contains(lowerCase)) {
            return true;
        }
        // Single tokens are compared with blockedParams only; blockedValues needs the whole
        // segment.
        ArrayList<String> tokenize = tokenize(lowerCase);
        for (int i = 0; i < tokenize.size(); i++) {
            if (blockedParams.contains(tokenize.get(i))) {
                return true;
            }
        }
        return matchesPathPattern(tokenize);
    }

    public static ArrayList<String> tokenize(String str) {
        ArrayList<String> list = new ArrayList<>();
        // Splitting on hyphen, underscore, space, dot and plus and dropping empty pieces turns
        // a--b.c into a, b and c.
        for (String part : split(str, new char[]{'-', '_', ' ', '.', '+'})) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return list;
    }

    /** Splits at every occurrence of any delimiter, keeping empty parts. */
    private static List<String> split(String str, char[] delimiters) {
        // For a..b with a dot delimiter the parts are a, an empty string and b; a trailing
        // delimiter adds a final empty part, and the empty string gives one empty part.
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            for (char delimiter : delimiters) {
                if (ch == delimiter) {
                    parts.add(str.substring(start, i));
                    start = i + 1;
                    break;
                }
            }
        }
        parts.add(str.substring(start));
        return parts;
    }

    private static boolean isWhitespace(char ch) {
        // Adds Unicode space characters such as the no-break space, which Character.isWhitespace
        // alone does not accept.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    private static String trim(String str) {
        // Removes those characters from both ends, so a no-break space is trimmed, which
        // String.trim would keep.
        int start = 0;
        int end = str.length();
        while (start < end && isWhitespace(str.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(str.charAt(end - 1))) {
            end--;
        }
        return str.substring(start, end);
    }

    private static boolean isBlank(String str) {
        return trim(str).isEmpty();
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is required, and
        // the erased cast lets the checked exception through; the method never returns, and its
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
