/*
 * Keeps one ForumData per module, created on first use, and turns the XML-RPC answers of
 * ApiCall.execute into ForumInfo, TopicInfo and the other model objects. Every public call goes
 * through getForumData, which also records that module as the active one for the isSignedIn and
 * signIn(user, password) overloads. ForumData caches the forum tree, its parent forums and the
 * subscribed-topic pages. Sign-in and subscription changes empty the topic cache so that later
 * reads fetch fresh pages. Paged calls send an inclusive first and last index, from page times
 * size up to that plus size minus one.
 */
package api;

import android.text.TextUtils;

import com.appyet.context.ApplicationContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ForumConversation;
import model.ForumConversationPage;
import model.ForumData;
import model.ForumInfo;
import model.StatisticsPayload;
import model.TopicInfo;

/**
 * The forum of each module, reached over XML-RPC. Methods that return lists throw when the call
 * fails; methods that return an ApiPage or ActionResult report the failure in it instead. Pages are
 * counted from 0, so page 1 of size 20 asks for topics 20 to 39.
 */
public class ForumManager {

    public final ApplicationContext context;
    /**
     * Per-module state keyed by module id. Entries are never removed here, so a module's tree,
     * credentials and cached pages last as long as this manager.
     */
    public final Map<Long, ForumData> forums = new HashMap<Long, ForumData>();
    /** The module last asked for, which isSignedIn and signIn(user, password) act on. */
    public long activeModuleId;

    public ForumManager(ApplicationContext context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads asking for a new module create one ForumData, not two.
     * Every call, even a plain read, makes moduleId the active module.
     */
    public synchronized ForumData getForumData(long moduleId) {
        activeModuleId = moduleId;
        ForumData data = forums.get(moduleId);
        // The module and its forum url are looked up only when the entry is created, so a later
        // change to the url setting does not reach an existing entry.
        if (data == null) {
            data = new ForumData();
            data.module = context.moduleManager.getModule(moduleId);
            data.url = context.settings.getForumUrl(data.module);
            forums.put(moduleId, data);
        }
        return data;
    }

    /** A forum of the loaded tree, or null when the tree is not loaded or has no such forum. */
    public ForumInfo getForum(long moduleId, String forumId) {
        // Reads the cached tree without loading it, so this finds forums only after getForums has
        // succeeded for the module.
        List<ForumInfo> all = getForumData(moduleId).forums;
        if (all != null) {
            for (ForumInfo forum : all) {
                // A null forumId matches nothing and gives null.
                if (forum.id.equals(forumId)) {
                    return forum;
                }
            }
        }
        return null;
    }

    /** The module's whole forum tree, loaded once; parentForums is filled from it. */
    public synchronized List<ForumInfo> getForums(long moduleId) throws Exception {
        ForumData data = getForumData(moduleId);
        // The tree is fetched only while data.forums is null. A failed call throws before anything
        // is stored, so the next call tries again.
        if (data.forums == null) {
            List<ForumInfo> all = forumList(ApiCall.execute(data, "get_forum"));
            // A forum counts as a parent when at least one other forum names it as parent_id, and
            // the break adds each parent once. For A, B (parent A) and C (parent A), only A is
            // added.
            for (ForumInfo parent : all) {
                for (ForumInfo child : all) {
                    if (parent.id.equals(child.parentId)) {
                        data.parentForums.add(parent);
                        break;
                    }
                }
            }
            // Set after parentForums is filled, so a non-null tree means its parents are known.
            data.forums = all;
        }
        return data.forums;
    }

    public void loadConfig(long moduleId) throws Exception {
        ForumData data = getForumData(moduleId);
        // The answer struct is kept as it is, and a server fault propagates to the caller.
        data.config = struct(ApiCall.execute(data, "get_config"));
    }

    public void loadUserInfo(long moduleId) throws Exception {
        ForumData data = getForumData(moduleId);
        // Replaced on each call; signIn sets it to null so that it is fetched again for the new
        // user.
        data.userInfo = struct(ApiCall.execute(data, "get_user_info"));
    }

    public boolean isSignedIn() {
        // Checks whichever module was last passed to getForumData by any method, which need not be
        // the current screen's.
        return getForumData(activeModuleId).isLoggedIn();
    }

    public ApiCall.ActionResult signIn(String userName, String password) {
        return signIn(activeModuleId, userName, password);
    }

    /**
     * Checks the user name and password with the server; on success they are sent with every
     * later call of this module. Without both, nothing is sent and the result is a failure.
     */
    public ApiCall.ActionResult signIn(long moduleId, String userName, String password) {
        ApiCall.ActionResult result = new ApiCall.ActionResult();
        // An empty or null name or password gives success false with a null message, and no call
        // is made.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return result;
        }
        ForumData data = getForumData(moduleId);
        try {
            // The login runs on a fresh ForumData that holds only the url, so the stored
            // credentials change only after the server accepts the new ones. A fault leaves the
            // old sign-in in place.
            ForumData attempt = new ForumData();
            attempt.url = data.url;
            ApiCall.execute(attempt, "login", userName, password);
            data.userName = userName;
            data.password = password;
            // Data fetched under the previous user is dropped: userInfo and every cached
            // subscribed-topic page.
            data.userInfo = null;
            data.subscribedTopics.clear();
            result.success = true;
        } catch (Exception ex) {
            // The message is the exception's own, such as the server's fault text or a network
            // error.
            result.message = ex.getMessage();
        }
        return result;
    }

    public List<TopicInfo> getTopics(long moduleId, String forumId, int page, int size, String mode)
            throws Exception {
        // Page 2 of size 20 sends 40 and 59; mode is passed through unchanged.
        return topicList(ApiCall.execute(getForumData(moduleId), "get_topic", forumId,
                page * size, page * size + size - 1, mode));
    }

    /** Subscribed topics, kept per page until clearSubscribedTopics or a subscription change. */
    public List<TopicInfo> getSubscribedTopics(long moduleId, int page, int size) throws Exception {
        ForumData data = getForumData(moduleId);
        // The cache key is the page number alone, so asking for the same page with a different
        // size still returns the cached list.
        List<TopicInfo> topics = data.subscribedTopics.get(page);
        if (topics == null) {
            topics = topicList(ApiCall.execute(data, "get_subscribed_topic", page * size,
                    page * size + size - 1));
            data.subscribedTopics.put(page, topics);
        }
        // Returns a copy, so callers can change their list without altering the cached one.
        return new ArrayList<TopicInfo>(topics);
    }

    public void clearSubscribedTopics(long moduleId) {
        getForumData(moduleId).subscribedTopics.clear();
    }

    /** Fetches the subscribed forums, and the forum tree that opening one of them needs. */
    public void syncSubscribedForums(long moduleId) throws Exception {
        ForumData data = getForumData(moduleId);
        // The tree is loaded first, and only once, because opening a subscribed forum looks it up
        // with getForum.
        getForums(moduleId);
        // Unlike get_forum, whose answer is the array itself, this answer is a struct that holds
        // the array under "forums".
        data.subscribedForums = forumList(struct(ApiCall.execute(data, "get_subscribed_forum")).get("forums"));
    }

    public List<ForumInfo> getSubscribedForums(long moduleId) {
        // Null until syncSubscribedForums succeeds; this never calls the server.
        return getForumData(moduleId).subscribedForums;
    }

    /** Topics the user started or replied to; with no name or id given, the signed-in user's. */
    public List<TopicInfo> getParticipatedTopics(long moduleId, int page, int size, String userName,
            String userId) throws Exception {
        // The order of arguments is name, then first and last index, then id.
        return topicList(ApiCall.execute(getForumData(moduleId), "get_participated_topic",
                text(userName), page * size, page * size + size - 1, text(userId)));
    }

    public List<TopicInfo> getUnreadTopics(long moduleId, int page, int size) throws Exception {
        return topicList(ApiCall.execute(getForumData(moduleId), "get_unread_topic", page * size,
                page * size + size - 1));
    }

    public List<TopicInfo> getLatestTopics(long moduleId, int page, int size) throws Exception {
        return topicList(ApiCall.execute(getForumData(moduleId), "get_latest_topic", page * size,
                page * size + size - 1));
    }

    public List<TopicInfo> searchTopics(long moduleId, int page, int size, String query)
            throws Exception {
        // A null query is sent as an empty string.
        return topicList(ApiCall.execute(getForumData(moduleId), "search_topic", text(query),
                page * size, page * size + size - 1));
    }

    /**
     * Both user-topic calls share userTopicPage and differ only in the method name. They are not
     * paged.
     */
    public ApiCall.ApiPage getUserTopics(long moduleId, String userName, String userId) {
        return userTopicPage(moduleId, "get_user_topic", userName, userId);
    }

    public ApiCall.ApiPage getUserReplies(long moduleId, String userName, String userId) {
        return userTopicPage(moduleId, "get_user_reply_post", userName, userId);
    }

    /**
     * Through subscriptionChange, so a successful change empties the subscribed-topic cache.
     */
    public ApiCall.ActionResult subscribeTopic(long moduleId, String topicId) {
        return subscriptionChange(moduleId, "subscribe_topic", topicId);
    }

    public ApiCall.ActionResult unsubscribeTopic(long moduleId, String topicId) {
        return subscriptionChange(moduleId, "unsubscribe_topic", topicId);
    }

    public ApiCall.ActionResult newTopic(long moduleId, String forumId, String subject, String body) {
        // forumId goes through text, so null becomes an empty string; subject and body are sent as
        // given.
        return action(moduleId, "new_topic", text(forumId), subject, body);
    }

    public ApiCall.ActionResult newConversation(long moduleId, String recipient, String subject,
            String body) {
        return action(moduleId, "new_conversation", recipient, subject, body);
    }

    public ApiCall.ApiPage<ForumConversationPage> getConversations(long moduleId, int page, int size) {
        ApiCall.ApiPage<ForumConversationPage> result = new ApiCall.ApiPage<ForumConversationPage>();
        try {
            // Any fault, network error or unexpected answer, such as a missing conversations
            // array, ends in the catch with success false. The message may then be null.
            Map<String, Object> answer = struct(ApiCall.execute(getForumData(moduleId),
                    "get_conversations", page * size, page * size + size - 1));
            result.data = new ForumConversationPage();
            result.data.conversations = new ArrayList<ForumConversation>();
            for (Object item : (Object[]) answer.get("conversations")) {
                Map<String, Object> m = struct(item);
                ForumConversation conversation = new ForumConversation();
                conversation.id = (String) m.get("conv_id");
                conversation.title = (String) m.get("conv_subject");
                conversation.authorName = (String) m.get("msg_author_id");
                conversation.date = (Date) m.get("last_conv_time");
                // participants is stored as the raw struct, not turned into model objects.
                conversation.authors = struct(m.get("participants"));
                result.data.conversations.add(conversation);
            }
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    public ApiCall.ApiPage<StatisticsPayload> getStatistics(long moduleId) {
        ApiCall.ApiPage<StatisticsPayload> result = new ApiCall.ApiPage<StatisticsPayload>();
        try {
            // The counts are kept as Number, so both i4 and i8 answers fit. A missing key leaves
            // that count null.
            Map<String, Object> m = struct(ApiCall.execute(getForumData(moduleId), "get_board_stat"));
            result.data = new StatisticsPayload();
            result.data.totalThreads = (Number) m.get("total_threads");
            result.data.totalPosts = (Number) m.get("total_posts");
            result.data.totalMembers = (Number) m.get("total_members");
            result.data.activeMembers = (Number) m.get("active_members");
            result.data.totalOnline = (Number) m.get("total_online");
            result.data.guestOnline = (Number) m.get("guest_online");
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    public ApiCall.ApiPage userTopicPage(long moduleId, String method, String userName, String userId) {
        // Typed Void because these pages carry only items, and data stays null.
        ApiCall.ApiPage<Void> result = new ApiCall.ApiPage<Void>();
        try {
            result.items = topicList(ApiCall.execute(getForumData(moduleId), method, text(userName),
                    text(userId)));
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    public ApiCall.ActionResult subscriptionChange(long moduleId, String method, String topicId) {
        // The cache is cleared only on success, since the cached pages are still valid after a
        // failed change.
        ApiCall.ActionResult result = action(moduleId, method, topicId);
        if (result.success) {
            clearSubscribedTopics(moduleId);
        }
        return result;
    }

    /**
     * Turns any exception from the call into success false with its message. The answer itself is
     * ignored.
     */
    public ApiCall.ActionResult action(long moduleId, String method, Object... params) {
        ApiCall.ActionResult result = new ApiCall.ActionResult();
        try {
            ApiCall.execute(getForumData(moduleId), method, params);
            result.success = true;
        } catch (Exception ex) {
            result.message = ex.getMessage();
        }
        return result;
    }

    /** XML-RPC has no null, so a missing string goes as "". */
    public static String text(String value) {
        return value == null ? "" : value;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> struct(Object value) {
        // A value that is not a Map throws ClassCastException here, and null passes through as
        // null.
        return (Map<String, Object>) value;
    }

    public static boolean flag(Map<String, Object> m, String key) {
        // True only for a Boolean true; a missing key or any other value gives false.
        return Boolean.TRUE.equals(m.get(key));
    }

    public static int count(Map<String, Object> m, String key) {
        Object value = m.get(key);
        // A missing key gives 0; any other value must be an Integer.
        return value == null ? 0 : (Integer) value;
    }

    public static List<ForumInfo> forumList(Object answer) {
        List<ForumInfo> list = new ArrayList<ForumInfo>();
        // The answer must be an array of structs. Fields missing from a struct leave the matching
        // string null.
        for (Object item : (Object[]) answer) {
            Map<String, Object> m = struct(item);
            ForumInfo forum = new ForumInfo();
            forum.id = (String) m.get("forum_id");
            forum.parentId = (String) m.get("parent_id");
            forum.name = (String) m.get("forum_name");
            forum.description = (String) m.get("description");
            forum.logoUrl = (String) m.get("logo_url");
            forum.hasNew = flag(m, "new_post");
            forum.subOnly = flag(m, "sub_only");
            list.add(forum);
        }
        return list;
    }

    /** The topics of an answer struct, in the server's order. */
    public static List<TopicInfo> topicList(Object answer) {
        List<TopicInfo> list = new ArrayList<TopicInfo>();
        // Expects the topics array under the "topics" key of the answer struct.
        for (Object item : (Object[]) struct(answer).get("topics")) {
            Map<String, Object> m = struct(item);
            TopicInfo topic = new TopicInfo();
            topic.forumId = (String) m.get("forum_id");
            topic.topicId = (String) m.get("topic_id");
            topic.title = (String) m.get("topic_title");
            topic.authorName = (String) m.get("topic_author_name");
            // Three author names are kept apart: the topic's, the post's and the last replier's.
            // Each is null when absent.
            topic.altAuthorName = (String) m.get("post_author_name");
            topic.fallbackAuthorName = (String) m.get("last_reply_author_name");
            topic.shortContent = (String) m.get("short_content");
            topic.avatarUrl = (String) m.get("icon_url");
            topic.lastReplyDate = (Date) m.get("last_reply_time");
            topic.postDate = (Date) m.get("post_time");
            topic.replyCount = count(m, "reply_number");
            topic.viewCount = count(m, "view_number");
            topic.likeCount = count(m, "like_count");
            topic.hasNew = flag(m, "new_post");
            topic.isClosed = flag(m, "is_closed");
            topic.isDeleted = flag(m, "is_deleted");
            topic.isSubscribed = flag(m, "is_subscribed");
            topic.isApproved = flag(m, "is_approved");
            topic.isBanned = flag(m, "is_ban");
            topic.canClose = flag(m, "can_close");
            topic.canDelete = flag(m, "can_delete");
            topic.canStick = flag(m, "can_stick");
            topic.canMove = flag(m, "can_move");
            topic.canApprove = flag(m, "can_approve");
            topic.canRename = flag(m, "can_rename");
            list.add(topic);
        }
        return list;
    }
}
