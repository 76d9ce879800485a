/*
 * Stand-in for the office parser's temp file cleaner (ralleza.office.parser.util.Cleaner); not the real parser.
 */
package ralleza.office.parser.util;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Deletes files; a file that cannot be deleted yet is kept and tried again by clear(). */
public final class Cleaner {

    private static final Set<File> pending = ConcurrentHashMap.newKeySet();

    private Cleaner() {
    }

    public static void delete(File file) {
        if (file != null && file.exists() && !file.delete()) {
            pending.add(file);
        }
    }

    public static void clear() {
        for (File f : pending) {
            if (!f.exists() || f.delete()) {
                pending.remove(f);
            }
        }
    }
}
