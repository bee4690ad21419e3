package com.obrazo.reception.util;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Packs a list of files into one password-protected zip (zip4j, standard zip encryption). Each
 * file goes in flat, under its own name.
 */
public class Compress {

    private final ArrayList<String> files;
    private final String zipPath;
    private final String password;

    public Compress(ArrayList<String> files, String zipPath, String password) {
        this.files = files;
        this.zipPath = zipPath;
        this.password = password;
    }

    /**
     * Writes a new zip at zipPath, replacing whatever is there. Paths that are not files are
     * skipped.
     */
    public void zip() throws IOException {
        File target = new File(zipPath);
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + zipPath);
        }
        List<File> entries = new ArrayList<>();
        for (String path : files) {
            File file = new File(path);
            if (file.isFile()) {
                entries.add(file);
            }
        }
        ZipParameters parameters = new ZipParameters();
        boolean encrypt = password != null && !password.isEmpty();
        if (encrypt) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        }
        try (ZipFile zipFile = encrypt ? new ZipFile(target, password.toCharArray()) : new ZipFile(target)) {
            if (!entries.isEmpty()) {
                zipFile.addFiles(entries, parameters);
            }
        }
    }
}
