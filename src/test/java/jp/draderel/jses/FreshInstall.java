package jp.draderel.jses;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire runs each test class in a JVM of its own; before it starts, this listener empties the app's
 * data folder on the host (FileManager keeps the databases in /data/data/jp.draderel.jses/databases/),
 * so that each class starts from a fresh install, as on a new device.
 */
public class FreshInstall extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        delete(new File("/data/data/jp.draderel.jses"));
    }

    /**
     * Deletes children before their folder, since File.delete removes only empty directories;
     * listFiles returns null for a plain file or missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
