package model;

/**
 * What the forum screens last selected, read by the screen that opens it.
 */
public class ForumState {
    public ForumListItem selectedItem;
    public ForumConversation selectedConversation;
}
