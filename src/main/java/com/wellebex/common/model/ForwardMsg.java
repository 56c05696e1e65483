package com.wellebex.common.model;

/**
 * A pending page forward kept by HsConfiguration; the callers read and write it only as a whole.
 */
public class ForwardMsg {
}
