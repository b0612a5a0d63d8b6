/*
 * One topic as loaded from a forum, with the topic fields of ForumListItem plus forumId and
 * hasNew; ForumData keeps lists of these by page for subscribed topics.
 */
package model;

import java.util.Date;

public class TopicInfo {
    public String forumId;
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
    public boolean hasNew;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean isSubscribed;
    public boolean isApproved;
    public boolean isBanned;
    public boolean canClose;
    public boolean canDelete;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean canRename;
}
