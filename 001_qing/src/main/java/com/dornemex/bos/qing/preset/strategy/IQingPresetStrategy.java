package com.dornemex.bos.qing.preset.strategy;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Set;

/**
 * Where the preset resources shipped with the product are: the paths of theme, embedded, map,
 * font and picture packages, the package directories under a path ("path/dir/"), and every copy
 * of a resource found (one per jar that holds it).
 */
public interface IQingPresetStrategy extends ICustomStrategy {

    String getPath();

    String getEmbeddedPath();

    String getMapPath();

    String getFontPath();

    String getPicturePath();

    /**
     * The package directories of the business apps under the path.
     */
    Set<String> getBizPkgDirectorys(String path) throws IOException;

    Set<String> getPkgDirectorys(String path) throws IOException;

    List<URL> getJarUrls(String resourcePath) throws IOException;
}
