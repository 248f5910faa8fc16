/*
 * Tags each trace line with its kind, printed by enum name.
 */
package com.valrovan.sdk.tracecheck.bean;

public enum TraceType {
    AF_LOG, SDK_LOG
}
