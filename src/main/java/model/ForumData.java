package model;

import com.appyet.data.Module;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the app holds of one module's forum: its address, the server's config, the signed-in user
 * and the forum tree and subscriptions loaded so far.
 */
public class ForumData {
    public Module module;
    /** The XML-RPC address every call of this module goes to. */
    public String url;
    public Map<String, Object> config;
    public Map<String, Object> userInfo;
    /** Set by a successful sign-in and sent with each call; null for a guest. */
    public String userName;
    public String password;
    /** The whole forum tree, top level and sub-forums, once loaded. */
    public List<ForumInfo> forums;
    /** The forums that hold sub-forums. */
    public List<ForumInfo> parentForums = new ArrayList<ForumInfo>();
    public List<ForumInfo> subscribedForums;
    /** Subscribed topics by page, kept until cleared. */
    public Map<Integer, List<TopicInfo>> subscribedTopics = new HashMap<Integer, List<TopicInfo>>();

    public boolean isLoggedIn() {
        return userName != null;
    }

    public boolean isGuestSearchAllowed() {
        return config != null && Boolean.TRUE.equals(config.get("guest_search"));
    }

    public boolean isNewPostSupported() {
        return config != null && Boolean.TRUE.equals(config.get("new_post"));
    }
}
