/*
 * Builds small zip archives in a temporary folder, unpacks each with UnZipFiles and checks where
 * the files land. The first archive wraps everything in one top folder, which should be missing
 * from the unpacked tree. The second has no top folder and should keep its paths as they are.
 */
package com.duanqu.qupaicustomui.utils;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UnZipFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Unpacks a zip of the named entries (one byte each) and returns the folder. */
    private File unzip(String... names) throws Exception {
        File zip = tmp.newFile();
        // try-with-resources closes the stream so the zip's central directory is written before
        // the archive is unpacked.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
            }
        }
        File dest = tmp.newFolder();
        UnZipFiles.unZipFiles(zip, dest.getPath());
        return dest;
    }

    @Test
    public void theTopFolderIsStrippedAndSubfoldersAreMadeAndAFlatArchiveKeepsItsNames() throws Exception {
        // pack/icon.png should land as icon.png directly under dest, and frames/ should be made as
        // a subfolder.
        File dest = unzip("pack/", "pack/icon.png", "pack/frames/", "pack/frames/0.png");
        assertTrue(new File(dest, "icon.png").isFile());
        assertTrue(new File(dest, "frames/0.png").isFile());

        dest = unzip("icon.png", "frames/0.png");
        assertTrue(new File(dest, "icon.png").isFile());
        assertTrue(new File(dest, "frames/0.png").isFile());
    }
}
