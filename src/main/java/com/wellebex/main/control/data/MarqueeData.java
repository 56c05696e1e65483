/*
 * Plain holder for one message's title, id, link, digest and content strings.
 */
package com.wellebex.main.control.data;

public class MarqueeData {
    private String title;
    private String msgId;
    private String link;
    private String content;
    private String digest;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    /**
     * The parameter order (title, msgId, link, digest, content) differs from the field order, so
     * callers must pass values in this order.
     */
    public MarqueeData(String title, String msgId, String link, String digest, String content) {
        this.msgId = msgId;
        this.link = link;
        this.title = title;
        this.digest = digest;
        this.content = content;
    }
}
