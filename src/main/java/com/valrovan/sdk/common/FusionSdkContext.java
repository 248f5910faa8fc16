/*
 * Process-wide static state; doFusionSdkLogin builds its login URL from host.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.dto.InitResult;

public class FusionSdkContext {

    public static String host;
    public static String language;
    public static InitResult initResult;
}
