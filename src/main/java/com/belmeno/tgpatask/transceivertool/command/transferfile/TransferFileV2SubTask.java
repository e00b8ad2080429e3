/*
 * Runs one batch of a log transfer as a command task. The constructor fills the result map with
 * the batch's identity and paths. checkParamValid requires authCode, url, destName and at least
 * one file. executeTask zips the files into a staging folder, PUTs the zip to url with authCode,
 * deletes it, and records size, timings, status and event code.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One batch of a log transfer: zips its files and PUTs the zip to the url with its auth code.
 */
public class TransferFileV2SubTask extends TNetCommandTask {
    private final List<UploadFileInfo> files;

    public TransferFileV2SubTask(String name, long taskID, String type, Map<String, String> data, String taskScene,
                                 ArrayList<UploadFileInfo> files) {
        this.name = name;
        this.taskID = taskID;
        this.type = type;
        this.taskScene = taskScene;
        // The copy keeps later changes to the caller's map out of this task.
        this.data = new HashMap<>(data);
        this.files = files;
        this.result = new HashMap<>();
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_type", name);
        result.put("filename", UploadFileInfo.getAllFileName(files));
        // These values come from the caller's data and may be null when those keys are missing.
        result.put("client_path", data.get("logPath"));
        result.put("server_path", data.get("destName"));
    }

    @Override
    public boolean checkParamValid() {
        for (String key : new String[]{"authCode", "url", "destName"}) {
            if (data.get(key) == null || data.get(key).isEmpty()) {
                return false;
            }
        }
        return !files.isEmpty();
    }

    @Override
    public void executeTask() {
        long start = System.currentTimeMillis();
        String dir = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + "/ENQSDK/transfer";
        // For destName "batch1", the zip is <external files>/ENQSDK/transfer/batch1.zip.
        String zip = dir + "/" + data.get("destName") + ".zip";
        String[] paths = new String[files.size()];
        for (int i = 0; i < paths.length; i++) {
            paths[i] = files.get(i).fileHandle.getPath();
        }
        // If the folder cannot be made, compress is not tried; either failure gives
        // ERROR_SYSTEM_IO and no upload happens.
        if (!FileUtil.createDirs(dir) || !FileUtil.compress(paths, zip)) {
            errorCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
        } else {
            result.put("filesize", String.valueOf(FileUtil.getFileSize(zip)));
            long uploadStart = System.currentTimeMillis();
            int answer = new HttpUtil().putFile(data.get("url"), data.get("authCode"), zip);
            result.put("upload_time", String.valueOf(System.currentTimeMillis() - uploadStart));
            FileUtil.deleteFile(zip);
            // Answer 200 gives SUCCESS, 0 gives ERROR_HTTP_RESP_NULL, and any other code, for
            // example 403, gives ERROR_AUTH_COS.
            errorCode = answer == HttpURLConnection.HTTP_OK ? ErrorCode.SUCCESS.getKey()
                    : answer == 0 ? ErrorCode.ERROR_HTTP_RESP_NULL.getKey() : ErrorCode.ERROR_AUTH_COS.getKey();
        }
        // Only SUCCESS counts as DONE; every other code marks the task FAILED.
        status = errorCode == ErrorCode.SUCCESS.getKey() ? TaskStatus.DONE.getKey() : TaskStatus.FAILED.getKey();
        result.put("event_code", String.valueOf(errorCode));
        result.put("event_total_time", String.valueOf(System.currentTimeMillis() - start));
    }
}
