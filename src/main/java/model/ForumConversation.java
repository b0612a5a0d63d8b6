package model;

import java.util.Date;
import java.util.Map;

/**
 * A private conversation. authorName is the key of its author in authors, whose entries are the
 * server's participant structs (username as bytes, icon_url).
 */
public class ForumConversation {
    public String id;
    public String title;
    public String authorName;
    public Date date;
    public Map<String, Object> authors;
}
