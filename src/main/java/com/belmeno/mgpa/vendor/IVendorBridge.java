package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * A bridge to one phone maker's device services, a link in the chain that looks for the one
 * the phone has.
 */
public interface IVendorBridge {
    VendorErrCode isAvailable();

    void setSuccessor(IVendorBridge successor);

    IVendorBridge getSuccessor();

    void updateGameInfo(int gameKey, String gameValue);

    void updateGameInfo(String gameInfoStr);

    void updateGameInfo(HashMap<Integer, String> gameInfoMap);

    void updateGameInfoToSSP(int gameKey, String gameValue);

    void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap);

    String getSystemData(VendorKey dataKey, String dataValue);

    /** Probes the maker's service, then walks on with checkSuccessor. */
    void checkVendorServer();

    void checkSuccessor();

    VendorBridgeType getBridgeType();

    String getSSPHardwareData();

    boolean isSSPAvailable();
}
