// Stand-in for the unserved OPPO push SDK (push service not rebuilt): a transparent (data) message and its content.
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
