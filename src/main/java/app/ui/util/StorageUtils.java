/*
 * Recursively walks the app's data directory into a tree of DirectoryUsage nodes. Each node
 * records the summed size of its own regular files, the files larger than 100,000 bytes and its
 * subdirectory nodes. totalSize adds the children's totals to the node's own size. describe
 * flattens the whole tree into one string for logging.
 */
package app.ui.util;

import android.content.Context;
import android.text.format.Formatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.log.Logger;

public abstract class StorageUtils {

    /**
     * Depth-first: each subdirectory is fully scanned before it is attached to its parent. When
     * listFiles returns null, for an unreadable path or a non-directory, the node stays empty.
     */
    private static void scanDirectory(DirectoryUsage usage) {
        File dir = DirectoryUsage.getDirectory(usage);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    DirectoryUsage folder = new DirectoryUsage(file);
                    scanDirectory(folder);
                    usage.addChild(folder);
                } else {
                    usage.addFile(file);
                }
            }
        }
    }

    /**
     * If the data directory does not exist, an error is logged and null is returned, so callers
     * must handle null.
     */
    public static DirectoryUsage computeStorageTree(Context context) {
        String dataDir = context.getApplicationInfo().dataDir;
        File dir = new File(dataDir);

        if (dir.exists()) {
            DirectoryUsage structure = new DirectoryUsage(dir);
            scanDirectory(structure);
            return structure;
        } else {
            Logger.tag("StorageUtils").error(new FileNotFoundException("Application doesn't have own folder. Manufacturer might be kidding"));
            return null;
        }
    }

    /**
     * children and largeFiles are created only when their first entry is added. Until then they
     * stay null, which is why every reader checks for null first.
     */
    public static class DirectoryUsage {
        private final File directory;
        private List children;
        private List largeFiles;
        private long ownSize;

        DirectoryUsage(File directory) {
            this.directory = directory;
        }

        void addChild(DirectoryUsage directoryUsage) {
            if (this.children == null) {
                this.children = new ArrayList();
            }

            this.children.add(directoryUsage);
        }

        /**
         * The output is the path, then "--->" and the total in parentheses. Then comes
         * "name->size||" for each large file, and then each child's description, appended with no
         * separator between them.
         */
        public StringBuilder describe(Context context) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(this.directory.getPath());
            buffer.append("--->");
            buffer.append(String.format("(%s)", Formatter.formatFileSize(context, this.totalSize())));
            if (this.largeFiles != null) {
                for (File file : (List<File>) this.largeFiles) {
                    buffer.append(file.getName()).append("->").append(Formatter.formatFileSize(context, this.fileSize(file))).append("||");
                }
            }

            if (this.children != null) {
                for (DirectoryUsage child : (List<DirectoryUsage>) this.children) {
                    buffer.append(child.describe(context));
                }
            }

            return buffer;
        }

        /**
         * The total is recomputed on every call. Because describe calls it at every level,
         * subtrees are summed again once per ancestor.
         */
        long totalSize() {
            long total = this.ownSize;
            if (this.children != null) {
                for (DirectoryUsage child : (List<DirectoryUsage>) this.children) {
                    total += child.totalSize();
                }
            }

            return total;
        }

        /**
         * Only regular files count. A 150,000-byte file is listed as large and adds 150,000 to
         * ownSize; a 50,000-byte file only adds to ownSize.
         */
        void addFile(File file) {
            if (file.isFile()) {
                if (this.fileSize(file) > 100_000) {
                    if (this.largeFiles == null) {
                        this.largeFiles = new LinkedList();
                    }

                    this.largeFiles.add(file);
                }

                this.ownSize += this.fileSize(file);
            }

        }

        static File getDirectory(DirectoryUsage directoryUsage) {
            return directoryUsage.directory;
        }

        /**
         * File.length returns 0 for a file that no longer exists, so a file deleted during the
         * scan counts as empty.
         */
        long fileSize(File file) {
            return file.length();
        }
    }
}
