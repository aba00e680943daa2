package model;

import java.io.Serializable;

/**
 * One feedback thread on the server: the feed id, its category, the first message and when it
 * was created and last updated (ms).
 */
public final class Conversation implements Serializable {
    private static final long serialVersionUID = 1L;

    public String feedId;
    public int category;
    public String content;
    public String contact;
    public long createTime;
    public long updateTime;
}
