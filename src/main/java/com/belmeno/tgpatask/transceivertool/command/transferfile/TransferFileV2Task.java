/*
 * Turns a file-upload command into one or more upload subtasks. It starts by checking the request
 * parameters and resolving them into fields. Next it collects the log files whose modification
 * time falls within the requested window, taking either one file, a directory's direct children,
 * or names matching a regex. It then keeps the newest few and groups them by size into batches.
 * Each batch, and each oversized file on its own, is queued on the TransceiverManager as a
 * TransferFileV2SubTask that carries its own authCode and a numbered destination name.
 * checkParamValid must run before executeTask, because executeTask reads the path, time window,
 * file limit, authCodes and destName that checkParamValid stores.
 */
package com.belmeno.tgpatask.transceivertool.command.transferfile;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransferFileV2Task extends TNetCommandTask{

    // 默认任务时间跨度
    private static final long DEFAULT_FILE_MODIFY_TIME_INTERVAL = 7 * 24 * 3600 * 1000; //7 * 24 * 3600 * 1000 -> 7天
    /**
     * 80 MiB, which is 83,886,080 bytes. A single file larger than this gets its own subtask. A
     * batch is closed as soon as its running size passes this value.
     */
    private static final long DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE = 80 * 1024 * 1024; //字节
    /**
     * A batch is also closed once it holds this many files.
     */
    private final static int DEFAUT_TASK_FILE_MAX_NUM = 20;
    // 主任务创建时限制的文件数目
    private final static int DEFAUT_TOTAL_FILE_MAX_NUM = 100;

    // 变量定义
    private   String                    urlParam                            = "";
    private   String                    logPathParam                        = "";
    private   String                    authCodesParam                      = "";
    private   String                    destNameParam                       = "";
    /**
     * Epoch milliseconds, inclusive bounds on a file's lastModified. checkParamValid fills these;
     * if parsing fails they keep their defaults of 0.
     */
    private   long                      startTimeParam                      = 0;
    private   long                      endTimeParam                        = 0;
    /**
     * Set by checkParamValid to a value from 1 to 10. Only this many of the newest files are
     * uploaded.
     */
    private   int                       maxFileNumParam                     = 0;

    /**
     * Copies the incoming map into a new HashMap, so later puts such as maxFileNum, bucket and
     * sensitiveInfo do not touch the caller's map. Every result key is created up front as an
     * empty string, so each report carries the full key set even when the task fails early.
     */
    public TransferFileV2Task(String name, long taskID, String type, Map<String, String> data, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;
        this.result = new HashMap();
        this.data = new HashMap();
        this.data.putAll(data);
        // 添加结果数据项
        result.put("taskScene", taskScene);
        result.put("taskid", String.valueOf(taskID));
        result.put("event_id", CosSigUtil.getUUID());
        result.put("event_type", name);
        result.put("network_type", "");
        result.put("client_addr", "");
        result.put("filename", "");
        result.put("filesize", "");
        result.put("client_path", "");
        result.put("server_path", "");
        result.put("upload_time", "");
        result.put("event_code", "");
        result.put("event_total_time", "");
    }

    /**
     * Returns early with FAILED on any check failure. The finally block still writes event_code
     * and event_total_time in that case. Any exception thrown during scanning or queuing becomes
     * ERROR_TASK_FAIL_UNKNOWN.
     */
    @Override
    public void executeTask() {
        // 记录开始时间
        long startTimeStamp = System.currentTimeMillis();
        try {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), startTimeStamp));
            ErrorCode errorType = prepare();
            if (errorType != ErrorCode.SUCCESS) {
                status = TaskStatus.FAILED.getKey();
                errorCode = errorType.getKey();
                return;
            }
            // 获取待上传日志文件列表
            ArrayList<UploadFileInfo> uploadFileList = getUploadFileList(logPathParam, startTimeParam, endTimeParam);
            if (uploadFileList.size() == 0) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is empty", taskID);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILELIST_EMPTY.getKey();
                return;
            }
            // The cap of 100 is checked on the full match set, before trimming to maxFileNum. A
            // directory with 101 matching files therefore fails even if only 10 would be sent.
            if (uploadFileList.size() > DEFAUT_TOTAL_FILE_MAX_NUM) {
                LogUtil.debug("TaskId=%d Failed: Get src filelist is too large, more then %d.", taskID, DEFAUT_TOTAL_FILE_MAX_NUM);
                status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_SYSTEM_FILE_SIZE.getKey();
                return;
            }

            // 按照文件的最后修改时间从近到远排列
            Collections.sort(uploadFileList, new Comparator<UploadFileInfo>() {
                @Override
                public int compare(UploadFileInfo u1, UploadFileInfo u2) {
                    // u2 is compared against u1, so the list ends up in descending order: the
                    // newest file comes first.
                    return Long.compare(u2.modifyTime, u1.modifyTime);
                }
            });

            // 根据参数maxFileNum过滤
            if (uploadFileList.size() > this.maxFileNumParam) {
                // Drops everything past the first maxFileNum entries, which keeps the newest ones.
                // For example, with 15 files and maxFileNum 10, indexes 10 to 14 are removed.
                uploadFileList.subList(this.maxFileNumParam, uploadFileList.size()).clear();
            }

            LogUtil.debug("TaskId=%d, all file name: %s.", taskID, UploadFileInfo.getAllFileName(uploadFileList));
            long batchSize = Math.max(getAllFileSize(uploadFileList) / 10, DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE);
            // 添加AuthCode
            String[] allAuthCodes = authCodesParam.split(";;");

            // The authCodes string is split on ";;" and subtasks take codes starting at index 1;
            // element 0 is not handed to any subtask. For example, "a;;b;;c" splits into [a, b,
            // c]. The first subtask gets b with destName dest_1, and the next gets c with dest_2.
            int i = 0, authCodeIndex = 1;
            long curSize = 0;
            ArrayList<UploadFileInfo> curList = null;
            // Scanning stops once the codes run out. Any remaining files are then not queued, and
            // the leftover block below is skipped as well.
            for(i=0; i<uploadFileList.size() && authCodeIndex<=allAuthCodes.length-1; i++) {
                if (curList == null) {
                    curSize = 0;
                    curList = new ArrayList<>();
                }

                UploadFileInfo uploadFileInfo = uploadFileList.get(i);
                // 如果当前文件超过默认文件大小
                if (uploadFileInfo.fileSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) {
                    // An oversized file skips batching. Its subtask's logPath is the file's own
                    // path rather than the base logPath.
                    ArrayList<UploadFileInfo> tempList = new ArrayList<>();
                    tempList.add(uploadFileInfo);
                    // 任务参数
                    String authCode = allAuthCodes[authCodeIndex];
                    String destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, authCodeIndex);
                    String filePath = uploadFileInfo.fileHandle.getPath();

                    // Each subtask gets its own copy of the task data, so overriding authCode,
                    // destName and logPath does not change this task's map or other subtasks'
                    // maps.
                    Map<String, String> sbtaskData = new HashMap<>(data);
                    sbtaskData.put("authCode", authCode);
                    sbtaskData.put("destName", destName);
                    sbtaskData.put("logPath", filePath);

                    TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, taskID, "log", sbtaskData, taskScene, tempList);
                    TransceiverManager.getInstance().addTaskList(-1, subTask);

                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, filePath, destName);
                    // One code is consumed per subtask. The continue keeps the oversized file out
                    // of curList, so the open batch stays as it was.
                    authCodeIndex++;
                    continue;
                }

                // 累积文件大小并新增到列表
                curSize += uploadFileInfo.fileSize;
                // curList is recreated lazily at the top of the loop after each batch is flushed.
                curList.add(uploadFileInfo);

                // 子任务两种情况，创建
                if ((curSize > DEFAULT_FILE_NOT_COMPRESS_MAX_SIZE) || curList.size() >= DEFAUT_TASK_FILE_MAX_NUM) {
                    // 任务参数
                    String authCode = allAuthCodes[authCodeIndex];
                    // For example, take sizes of 50, 40 and 10 MiB. After the first file curSize
                    // is 50, which is not over 80. After the second it is 90, so those two are
                    // sent as dest_1 and curList is reset. The 10 MiB file goes into a fresh list
                    // that the leftover block sends as dest_2.
                    String destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, authCodeIndex);
                    // Batched subtasks get the base logPath. The actual files travel in curList.
                    String filePath = logPathParam;

                    Map<String, String> sbtaskData = new HashMap<>(data);
                    sbtaskData.put("authCode", authCode);
                    sbtaskData.put("destName", destName);
                    sbtaskData.put("logPath", filePath);

                    TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, taskID, "log", sbtaskData, taskScene, curList);
                    TransceiverManager.getInstance().addTaskList(-1, subTask);

                    LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, filePath, destName);
                    authCodeIndex++;
                    // Setting curList to null makes the next iteration start a new batch with
                    // curSize reset to 0.
                    curList = null;
                }
            }

            // 最后对残余处理
            if ((curList != null && curList.size() >0) && authCodeIndex<allAuthCodes.length) {
                // 任务参数
                String authCode = allAuthCodes[authCodeIndex];
                String destName = String.format(Locale.ENGLISH, "%s_%d", destNameParam, authCodeIndex);
                String filePath = logPathParam;

                Map<String, String> sbtaskData = new HashMap<>(data);
                sbtaskData.put("authCode", authCode);
                sbtaskData.put("destName", destName);
                sbtaskData.put("logPath", filePath);

                TransferFileV2SubTask subTask = new TransferFileV2SubTask(name, taskID, "log", sbtaskData, taskScene, curList);
                TransceiverManager.getInstance().addTaskList(-1, subTask);

                LogUtil.debug("TaskId=%d add task: logPath=%s,destName=%s", taskID, filePath, destName);
            }

            // DONE only means the subtasks were queued. It does not mean the uploads themselves
            // finished.
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();
        } catch (Exception e) {
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.debug("TaskId=%d Fail:%s", taskID, e.toString());
        } finally {
            // The finally block runs on every path, including the early returns, so the duration
            // and final errorCode are always recorded in result.
            long stopTimeStamp = System.currentTimeMillis();
            LogUtil.debug("TaskId=%d End, total time: %d", taskID, stopTimeStamp - startTimeStamp);
            result.put("event_code", String.valueOf(errorCode));
            result.put("event_total_time", String.valueOf(stopTimeStamp - startTimeStamp));
        }
    }

    // 运行前准备
    private ErrorCode prepare() {
        // The task type must appear in the control config's released-function list. Otherwise the
        // task is refused with ERROR_CONFIG_FUNC_CLOSE.
        ArrayList<String> tasks = TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList();
        if(false == tasks.contains(type)) {
            LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", type));
            return ErrorCode.ERROR_CONFIG_FUNC_CLOSE;
        }

        // The check receives the already-resolved logPathParam, not the raw request value.
        if (checkFileGDPR(logPathParam) == false) {
            LogUtil.debug("TaskId=%d Failed: checkFileGDPR fail", taskID);
            return ErrorCode.ERROR_PRIVATE_FILE;
        }

        // The report uses the raw logPath and destName from the request, not the resolved path or
        // the numbered subtask names.
        this.result.put("filename", this.data.get("logPath"));
        this.result.put("client_path", this.data.get("logPath"));
        this.result.put("server_path", this.data.get("destName"));
        this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
        this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
        return ErrorCode.SUCCESS;
    }

    /**
     * Returns false if data, type, logPath, authCodes, url or destName is missing. The required
     * string values must also be non-empty. As a side effect it fills the parameter fields and
     * writes defaults back into data for maxFileNum, bucket and sensitiveInfo.
     */
    @Override
    public boolean checkParamValid() {
        if(null == this.data) {
            return false;
        }

        if(false == this.data.containsKey("type")) {
            return false;
        }

        if(false == this.data.containsKey("logPath") || null == this.data.get("logPath") || this.data.get("logPath").length() < 1) {
            return false;
        }
        String logPathParam = this.data.get("logPath");
        // An absolute path is used as given. A relative one is placed under the app's external
        // files directory.
        if(logPathParam.startsWith("/")) {
            this.logPathParam = logPathParam;
        } else {
            this.logPathParam = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()) + File.separator + logPathParam;
        }
        // 时间校准
        long curTimeStamp = System.currentTimeMillis();
        // endTime is clamped to the current time. A startTime at or after the end falls back to a
        // window of 7 days, which is 604,800,000 ms, ending at endTime. A missing startTime gets
        // the same fallback.
        try {
            if (this.data.containsKey("endTime")) {
                long endTimeParamTmp = Long.parseLong(this.data.get("endTime"));
                if (endTimeParamTmp > curTimeStamp) {
                    this.endTimeParam = curTimeStamp;
                } else {
                    this.endTimeParam = endTimeParamTmp;
                }
            } else {
                this.endTimeParam = curTimeStamp;
            }

            if (this.data.containsKey("startTime")) {
                long startTimeParamTmp = Long.parseLong(this.data.get("startTime"));
                if (startTimeParamTmp >= this.endTimeParam) {
                    this.startTimeParam = this.endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
                } else {
                    this.startTimeParam = startTimeParamTmp;
                }
            } else {
                this.startTimeParam = this.endTimeParam - DEFAULT_FILE_MODIFY_TIME_INTERVAL;
            }
        } catch (Exception e){
            // A parse failure leaves whatever was already assigned. For example, if endTime parses
            // but startTime does not, startTimeParam stays 0 and the window runs from the epoch to
            // endTime.
            LogUtil.debug("parse start/end time exception!");
        }
        // 规定[1,10]区间
        try {
            // When maxFileNum is missing, parseInt(null) throws and lands in the catch. So a
            // missing value, a non-numeric value and an out-of-range value all become 10.
            int maxFileNum = Integer.parseInt(this.data.get("maxFileNum"));
            if(maxFileNum < 1 || maxFileNum > 10) {
                this.data.put("maxFileNum", String.valueOf(10));
                this.maxFileNumParam = 10;
            } else {
                this.maxFileNumParam = maxFileNum;
            }
        } catch (Exception e){
            this.data.put("maxFileNum", String.valueOf(10));
            this.maxFileNumParam = 10;
        }



        // A missing authCodes or url makes the whole request invalid. Both values are stored
        // before destName is checked.
        if(false == this.data.containsKey("authCodes") || null == this.data.get("authCodes") || this.data.get("authCodes").length() < 1){
            return false;
        }
        this.authCodesParam = this.data.get("authCodes");
        if(false == this.data.containsKey("url") || null == this.data.get("url") || this.data.get("url").length() < 1){
            return false;
        }
        this.urlParam = this.data.get("url");
        if(false == this.data.containsKey("destName") || null == this.data.get("destName") || this.data.get("destName").length() < 1){
            return false;
        }
        this.destNameParam = this.data.get("destName");
        if(false == this.data.containsKey("bucket") || null == this.data.get("bucket") || this.data.get("bucket").length() < 1){
            // A missing or empty bucket falls back to "transceivertool" instead of failing
            // validation.
            this.data.put("bucket", "transceivertool");
        }
        // sensitiveInfo may be empty but is made non-null, so it is always present for subtasks
        // that copy data.
        if(false == this.data.containsKey("sensitiveInfo") || null == this.data.get("sensitiveInfo")){
            this.data.put("sensitiveInfo", "");
        }
        return true;
    }

    /**
     * The sum is held in a long, so lists totalling more than 2 GiB do not overflow.
     */
    private long getAllFileSize(ArrayList<UploadFileInfo> uploadFileList) {
        long totalSize = 0;
        for (UploadFileInfo uploadFileInfo:uploadFileList) {
            totalSize += uploadFileInfo.fileSize;
        }
        return totalSize;
    }

    /**
     * A single file is returned only if its modification time is in range. A directory is expanded
     * without a name filter. Anything else yields an empty list.
     */
    private ArrayList<UploadFileInfo> getFileList(String fileName, long ts, long te) {
        ArrayList<UploadFileInfo> filelist = new ArrayList<>();
        File fileHandle = new File(fileName);
        if (fileHandle.isFile() && checkFileModifyTime(fileHandle, ts, te)) {
            // 文件直接上传
            filelist.add(new UploadFileInfo(fileHandle));
            return filelist;
        }

        if (fileHandle.isDirectory()) {
            // 目标文件夹
            return getFileList(fileHandle, null, ts, te);
        }

        return filelist;
    }

    /**
     * Only direct children that are regular files are considered; subdirectories are not searched.
     * listFiles can return null for an unreadable directory, and that is treated the same as an
     * empty one.
     */
    private ArrayList<UploadFileInfo> getFileList(File path, Pattern filePathPattern, long ts, long te) {
        ArrayList<UploadFileInfo> filelist = new ArrayList<>();
        // 检查指定路径是否文件夹
        if (path == null || path.isDirectory() == false) {
            return filelist;
        }

        // 文件夹为空
        File[] files = path.listFiles();
        if (files == null || files.length == 0) {
            return filelist;
        }

        for (File fileTmp : files) {
            if (fileTmp.isFile() == false) {
                continue;
            }

            if (checkFileModifyTime(fileTmp, ts, te)) {
                if (filePathPattern == null) {
                    filelist.add(new UploadFileInfo(fileTmp));
                } else {
                    // 匹配文件正则
                    Matcher matcher = filePathPattern.matcher(fileTmp.getName());
                    // matches() requires the whole file name to fit the pattern, not just part of
                    // it.
                    if (matcher.matches()) {
                        filelist.add(new UploadFileInfo(fileTmp));
                    }
                }
            }
        }
        return filelist;

    }

    // 判断时间范围
    private boolean checkFileModifyTime(File file, long s, long e) {
        if (file == null) {
            return false;
        }

        // Both bounds are inclusive. A file that does not exist reports lastModified as 0, which
        // only passes if the window starts at 0.
        long fileTs = file.lastModified();
        if (fileTs >= s && fileTs <= e) {
            return true;
        }

        return false;
    }

    // 根据时间、路径、正则，获取上传列表
    private ArrayList<UploadFileInfo> getUploadFileList(String path, long ts, long te) {
        // A trailing slash is removed so that the existence check and the split on the last "/"
        // below work on the bare path.
        String path2 = path;
        if (path != null && path.endsWith("/")) {
            path2 = path.substring(0, path.length() - 1);
        }

        // 存在文件或文件夹
        if (FileUtil.checkFileExsits(path2)) {
            // An existing path is taken literally, so it is never treated as a regex, even if it
            // contains regex characters.
            return getFileList(path2, ts, te);
        }

        ArrayList<UploadFileInfo> fileList = new ArrayList<>();

        // 判断路径
        int dirPathEnd = path2.lastIndexOf("/");

        // Otherwise the last path segment is read as a file-name regex over its parent directory.
        // For example, "/x/logs/app_.*\.log" lists /x/logs and keeps the names that fully match
        // "app_.*\.log".
        String dirTmp = path2.substring(0, dirPathEnd);
        // 指定路径不存在
        if (FileUtil.checkDirExsits(dirTmp) == false) {
            return fileList;
        }

        String fileTmp = path2.substring(dirPathEnd + 1, path2.length());
        Pattern filePathPattern;
        // An invalid regex is logged and gives an empty list. The caller then reports
        // ERROR_SYSTEM_FILELIST_EMPTY.
        try {
            // 编译正则
            filePathPattern = Pattern.compile(fileTmp);
        } catch (Exception e) {
            LogUtil.d("TGPATask_Task", "file name compile pattern failed!");
            return fileList;
        }

        return getFileList(new File(dirTmp), filePathPattern, ts, te);
    }

    /**
     * Returns false when the external files directory or the package name cannot be read, so
     * nothing is allowed without app context.
     */
    private boolean checkFileGDPR(String fileName) {
        String extfileName = FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext());
        String packageName = TransceiverManager.getInstance().getAppContext().getPackageName();
        if (extfileName == null || extfileName.length() == 0 || packageName == null || packageName.length() == 0) {
            return false;
        }
        // 校验相对路径
        if (fileName.contains("..")) {
            // A path containing ".." anywhere is rejected, whether it is relative or absolute.
            return false;
        }
        // 校验绝对路径
        if (fileName.startsWith("/")) {
            // An absolute path is only accepted if FileUtil.isAppFile accepts it for this app's
            // context. Relative paths skip this check.
            if (FileUtil.isAppFile(TransceiverManager.getInstance().getAppContext(), fileName) == false) {
                return false;
            }
        }

        return true;
    }

}
