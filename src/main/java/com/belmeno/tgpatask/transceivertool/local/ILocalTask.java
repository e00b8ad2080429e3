package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/**
 * A task the game runs on the device; the result reaches the callback later.
 */
public interface ILocalTask {
    /** Checks the parameters and queues the task; a code other than SUCCESS means it did not start. */
    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);

    int checkParam(HashMap<String, String> params);
}
