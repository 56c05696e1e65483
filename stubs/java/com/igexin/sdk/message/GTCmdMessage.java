// Stand-in for the Getui push SDK's command result (com.igexin.sdk.message, not available).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
