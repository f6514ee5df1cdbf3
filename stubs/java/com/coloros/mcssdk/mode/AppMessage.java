// Stand-in for the unserved OPPO push SDK (push service not rebuilt): a notification message and its content.
package com.coloros.mcssdk.mode;

public class AppMessage {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
