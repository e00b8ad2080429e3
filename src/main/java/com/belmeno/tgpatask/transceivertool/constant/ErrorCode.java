/*
 * Lists the SDK task result codes; each constant carries the integer the tasks write as
 * event_code.
 */
package com.belmeno.tgpatask.transceivertool.constant;

/**
 * The results of the SDK's tasks.
 */
public enum ErrorCode {
    SUCCESS(0),
    /**
     * Apart from 0, -1 and 999, codes are grouped by hundreds: 1xx parameters, 2xx data, 3xx
     * config, 4xx network, 5xx HTTP, 6xx files and system.
     */
    FAILED(-1),
    ERROR_PARAM_TASK_INVALID(101),
    ERROR_PARAM_REQ_INVALID(102),
    ERROR_DATA_INIT_INVALID(201),
    ERROR_DATA_DNS_PARSE(202),
    ERROR_CONFIG_FUNC_CLOSE(301),
    ERROR_CONFIG_PARAM_INVALID(302),
    ERROR_NETENV_UNSUPPORT(401),
    ERROR_HTTP_RESP_NULL(501),
    ERROR_HTTP_RESP_INVALID(502),
    ERROR_HTTP_RESP_ERROR(503),
    ERROR_HTTP_TIMEOUT(504),
    ERROR_AUTH_COS(505),
    ERROR_SYSTEM_NO_FILE(601),
    ERROR_SYSTEM_IO(602),
    ERROR_SYSTEM_FILE_SIZE(603),
    ERROR_SYSTEM_FILELIST_EMPTY(604),
    ERROR_PRIVATE_FILE(605),
    ERROR_TASK_FAIL_UNKNOWN(999);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * ERROR_SYSTEM_IO gives "602".
     */
    public String getKeyStr() {
        return String.valueOf(key);
    }
}
