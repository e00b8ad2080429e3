package com.belmeno.tgpatask.transceivertool.command;

import java.util.HashMap;

/**
 * A command task the server gives the SDK: its parameters in data, its outcome in result,
 * status and errorCode. TransceiverManager.addTaskList runs it.
 */
public abstract class TNetCommandTask {
    public String name;
    public String taskScene;
    public long taskID;
    public String type;
    public HashMap<String, String> data;
    public HashMap<String, String> result;
    public int status;
    public int errorCode;

    /** Reads data into the task's settings; false when a required one is missing. */
    public abstract boolean checkParamValid();

    public abstract void executeTask();
}
