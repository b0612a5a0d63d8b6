/*
 * A flat row type for lists that mix forums and topics: type says which group of fields is filled,
 * and the other group keeps Java's defaults.
 */
package model;

import java.util.Date;

/**
 * One row of a topic list: a forum (forum fields) or a topic (topic fields).
 */
public class ForumListItem {

    public enum ItemType {
        Forum, Topic
    }

    public ItemType type;

    public String forumId;
    public String forumName;
    public String forumDescription;
    public String forumLogoUrl;
    public boolean hasNew;

    public String topicId;
    public String title;
    public String authorName;
    public String altAuthorName;
    public String fallbackAuthorName;
    public String shortContent;
    public String avatarUrl;
    public Date lastReplyDate;
    public Date postDate;
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean isSubscribed;
    public boolean isApproved;
    public boolean isBanned;
    /**
     * The can fields are permission flags next to the is fields' state flags; all of them stay
     * false unless set.
     */
    public boolean canClose;
    public boolean canDelete;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean canRename;
}
