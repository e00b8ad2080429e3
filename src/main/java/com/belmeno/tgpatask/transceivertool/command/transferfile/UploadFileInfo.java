package com.belmeno.tgpatask.transceivertool.command.transferfile;

import java.io.File;
import java.util.List;

/**
 * A file to upload, with its size and modification time (ms) read when it is listed.
 */
public class UploadFileInfo {
    public final File fileHandle;
    public final long fileSize;
    public final long modifyTime;

    public UploadFileInfo(File file) {
        fileHandle = file;
        fileSize = file.length();
        modifyTime = file.lastModified();
    }

    public static String getAllFileName(List<UploadFileInfo> files) {
        StringBuilder names = new StringBuilder();
        for (UploadFileInfo file : files) {
            names.append(names.length() > 0 ? "," : "").append(file.fileHandle.getName());
        }
        return names.toString();
    }
}
