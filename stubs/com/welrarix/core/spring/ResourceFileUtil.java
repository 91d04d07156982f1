/* Stand-in for the platform's resource helper: lists files of a location and parses XML with dom4j. */
package com.welrarix.core.spring;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class ResourceFileUtil {

    /** The files in a directory, or the resources a classpath pattern names. */
    public static Resource[] getResourceFromClassPath(String location) throws Exception {
        File dir = new File(location);
        if (dir.isDirectory()) {
            List<Resource> files = new ArrayList<Resource>();
            for (File f : dir.listFiles()) {
                if (f.isFile()) {
                    files.add(new FileSystemResource(f));
                }
            }
            return files.toArray(new Resource[files.size()]);
        }
        return new PathMatchingResourcePatternResolver().getResources(location);
    }

    public static Document getDocument(InputStream in) throws Exception {
        try {
            return new SAXReader().read(in);
        } finally {
            in.close();
        }
    }
}
