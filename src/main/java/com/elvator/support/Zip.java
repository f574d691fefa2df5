/*
 * Unpacks a zip into a destination folder one entry at a time, creating folders as needed, and
 * packs a list of files into a zip with no folder structure. Both directions stream their bytes
 * through one shared copy loop.
 */
package com.elvator.support;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into a flat zip and unpacks a zip into a folder.
 */
public class Zip {
    public static void upZipFile(File zip, String destDir) throws IOException {
        // Canonical paths have links and dot segments resolved, so the later prefix check compares
        // like with like. Path.startsWith matches whole name elements, so a sibling folder such as
        // dest2 does not count as inside dest.
        File dest = new File(destDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dest, entry.getName()).getCanonicalFile();
                // An entry may not point outside the destination folder.
                if (!file.toPath().startsWith(dest.toPath())) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can come without entries for their parent folders, so the parents are
                // made here; FileOutputStream overwrites any file already there.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
    }

    /** Each file is stored under its own name, at the top of the zip. */
    public static void zipFiles(List<File> files, File out) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (File file : files) {
                // Only the bare name is kept, so two files with the same name in different folders
                // give a duplicate entry, which ZipOutputStream refuses with a ZipException.
                zip.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, zip);
                }
                zip.closeEntry();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop; on a ZipInputStream, that
        // end is the end of the current entry.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
