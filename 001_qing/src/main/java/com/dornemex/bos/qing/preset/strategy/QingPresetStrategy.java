/*
 * Finds preset resources on the file system rather than inside jars. getRoots reads the
 * qing.preset.roots system property (default qing-data/preset), splits it on the platform path
 * separator, and both lookups walk every root in that order. getPkgDirectorys gathers the
 * sub-folders of a path under all roots as sorted "path/name/" strings with no duplicates.
 * getJarUrls returns one file URL for each root that holds the resource, so one config can be read
 * several times.
 */
package com.dornemex.bos.qing.preset.strategy;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The program's own preset strategy: the preset resources lie in the folders that the setting
 * qing.preset.roots lists (separated as class paths are), each folder standing for one jar.
 */
public class QingPresetStrategy implements IQingPresetStrategy {

    public static final String ROOTS = "qing.preset.roots";

    public String getId() {
        return IQingPresetStrategy.class.getName();
    }

    public String getPath() {
        return "preset/subject/";
    }

    public String getEmbeddedPath() {
        return "preset/embedded/";
    }

    public String getMapPath() {
        return "preset/map/";
    }

    public String getFontPath() {
        return "preset/font/";
    }

    public String getPicturePath() {
        return "preset/picture/";
    }

    public Set<String> getBizPkgDirectorys(String path) {
        return getPkgDirectorys(path);
    }

    public Set<String> getPkgDirectorys(String path) {
        // A TreeSet sorts the result and drops repeats, so roots a and b that both hold
        // preset/subject/sales/ give one entry.
        Set<String> directories = new TreeSet<String>();
        for (File root : getRoots()) {
            // listFiles gives null when the path is missing under this root, and such a root is
            // then skipped.
            File[] children = new File(root, path).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        directories.add(path + child.getName() + "/");
                    }
                }
            }
        }
        return directories;
    }

    public List<URL> getJarUrls(String resourcePath) throws IOException {
        List<URL> urls = new ArrayList<URL>();
        for (File root : getRoots()) {
            File file = new File(root, resourcePath);
            // isFile skips roots without the resource, and also skips a folder of that name.
            if (file.isFile()) {
                urls.add(file.toURI().toURL());
            }
        }
        return urls;
    }

    private static List<File> getRoots() {
        List<File> roots = new ArrayList<File>();
        for (String root : System.getProperty(ROOTS, "qing-data/preset").split(File.pathSeparator)) {
            // Entries are trimmed and blank ones are dropped, such as the empty entry a trailing
            // separator leaves.
            if (root.trim().length() > 0) {
                roots.add(new File(root.trim()));
            }
        }
        return roots;
    }
}
