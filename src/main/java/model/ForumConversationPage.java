/*
 * One page of private conversations, as a list of ForumConversation entries.
 */
package model;

import java.util.List;

public class ForumConversationPage {
    public List<ForumConversation> conversations;
}
