package model;

/**
 * One forum of a module's forum tree. A sub-only forum is a category: it holds forums, not topics.
 * The top level has parentId "-1".
 */
public class ForumInfo {
    public String id;
    public String parentId;
    public String name;
    public String description;
    public String logoUrl;
    public boolean hasNew;
    public boolean subOnly;
}
