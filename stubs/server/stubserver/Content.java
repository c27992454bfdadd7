// Stand-in for the app's web API server (the real one can't be had here): the centre's content,
// read from stubs/data/content.json and turned into the replies' form per language.
//
// Conventions in content.json:
// - an object with exactly the keys "en", "lt" and "ru" is a per-language value;
// - a string "today", "today+N" or "today-N", optionally followed by " HH:mm", is a date counted
//   from the server's today when the reply is made ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm");
// - a string starting with "/files/" is a file served by the HTTPS port, named with an http: scheme
//   (the client rewrites it to https: keeping host and port); any other string starting with "/" is
//   a path on the HTTP port.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Content {
    static final List<String> LANGUAGES = List.of("en", "lt", "ru");

    /** The /get-data groups: the arrays keyed by the client's DataGroup names, then the two objects. */
    static final List<String> GROUPS = List.of("flipboard_items", "shop_categories", "shops",
            "unused_shop_areas", "news", "offers", "events", "floors", "map_objects", "nodes", "edges",
            "map_comments", "movies", "movie_times", "about_ozas", "about_supercard");

    private static final Pattern DATE = Pattern.compile("today(?:([+-]\\d+))?( \\d\\d:\\d\\d)?");

    final Map<String, Object> root;
    private final Map<String, Object> groups;
    private final Set<String> datedGroups = new HashSet<>();
    private final long loadedStamp;

    @SuppressWarnings("unchecked")
    Content(Path file, long loadedStamp) throws IOException {
        root = (Map<String, Object>) Json.parse(Files.readString(file, StandardCharsets.UTF_8));
        groups = (Map<String, Object>) root.get("groups");
        this.loadedStamp = loadedStamp;
        for (String group : GROUPS) {
            if (hasDate(groups.get(group))) {
                datedGroups.add(group);
            }
        }
    }

    Object group(String name) {
        return groups.get(name);
    }

    /**
     * When a group last changed: when the data was loaded, or for a group holding dates counted
     * from today, the start of today if that is later.
     */
    long groupStamp(String group) {
        if (!datedGroups.contains(group)) {
            return loadedStamp;
        }
        long startOfToday = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        return Math.max(loadedStamp, startOfToday);
    }

    private static boolean hasDate(Object node) {
        if (node instanceof Map) {
            return ((Map<?, ?>) node).values().stream().anyMatch(Content::hasDate);
        }
        if (node instanceof List) {
            return ((List<?>) node).stream().anyMatch(Content::hasDate);
        }
        return node instanceof String && DATE.matcher((String) node).matches();
    }

    /** Resolves data for one reply: one language, one "today", the running server's base URLs. */
    record View(String language, LocalDate today, String base) {

        Object resolve(Object node) {
            if (node instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) node;
                if (map.keySet().equals(new HashSet<>(LANGUAGES))) {
                    return resolve(map.get(language));
                }
                Map<String, Object> result = new LinkedHashMap<>();
                map.forEach((key, value) -> result.put((String) key, resolve(value)));
                return result;
            }
            if (node instanceof List) {
                List<Object> result = new ArrayList<>();
                for (Object item : (List<?>) node) {
                    result.add(resolve(item));
                }
                return result;
            }
            if (node instanceof String) {
                String s = (String) node;
                Matcher date = DATE.matcher(s);
                if (date.matches()) {
                    int days = date.group(1) == null ? 0 : Integer.parseInt(date.group(1));
                    return today.plusDays(days) + (date.group(2) == null ? "" : date.group(2));
                }
                if (s.startsWith("/")) {
                    return base + s;
                }
            }
            return node;
        }
    }
}
