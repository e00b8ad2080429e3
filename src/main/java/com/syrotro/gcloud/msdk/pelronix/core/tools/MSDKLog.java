package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

/**
 * The logger under the name the view code uses: its static d and e are MSDKPIXLogger's.
 */
public class MSDKLog extends MSDKPIXLogger {
}
