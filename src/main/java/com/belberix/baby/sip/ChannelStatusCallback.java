/*
 * Callback that receives a channel status code along with a byte buffer and its length.
 */
package com.belberix.baby.sip;

public interface ChannelStatusCallback {
    public abstract void setChannelStatus(byte[] buf, int len, int status);
}
