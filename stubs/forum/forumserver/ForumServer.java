package forumserver;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfig;
import org.apache.xmlrpc.server.XmlRpcErrorLogger;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the forum's XML-RPC server, for the tests and the start command: it answers every
 * call the app's ForumManager makes on a loopback port, from the data in forum-data.tsv (what each
 * record holds is written at its top). Each call's user comes from HTTP basic authentication and
 * is checked against the password; without one the caller is a guest. New topics, conversations
 * and subscriptions change the data in memory only. A refused call is an XML-RPC fault with the
 * reason as its message.
 */
public class ForumServer implements XmlRpcHandler {

    public static final String DATA = "stubs/forum/forum-data.tsv";

    public final Map<String, Object> config = new HashMap<>();
    public final Map<String, Object> stats = new HashMap<>();
    public final List<String[]> users = new ArrayList<>();
    public final List<String[]> forums = new ArrayList<>();
    public final List<Topic> topics = new ArrayList<>();
    public final Set<String> subscriptions = new HashSet<>();
    public final List<Conversation> conversations = new ArrayList<>();
    public WebServer webServer;

    public static class Topic {
        public String id, forumId, title, authorId, kind, content;
        public Set<String> flags = new HashSet<>();
        public Set<String> repliers = new HashSet<>();
        public int replies, views, likes;
        public Date time;
    }

    public static class Conversation {
        public String id, subject, authorId;
        public List<String> participants;
        public Date time;
    }

    public ForumServer(String dataFile) throws IOException, ParseException {
        SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t", -1);
            switch (f[0]) {
                case "config":
                    config.put(f[1], Boolean.valueOf(f[2]));
                    break;
                case "stat":
                    stats.put(f[1], Long.valueOf(f[2]));
                    break;
                case "user":
                    users.add(fields(f, 4));
                    break;
                case "forum":
                    forums.add(fields(f, 6));
                    break;
                case "subscribe":
                    subscriptions.add(f[1] + " " + f[2] + " " + f[3]);
                    break;
                case "topic":
                    Topic t = new Topic();
                    t.id = f[1];
                    t.forumId = f[2];
                    t.title = f[3];
                    t.authorId = f[4];
                    t.kind = f[5];
                    t.flags.addAll(Arrays.asList(f[6].split(",")));
                    t.replies = Integer.parseInt(f[7]);
                    t.views = Integer.parseInt(f[8]);
                    t.likes = Integer.parseInt(f[9]);
                    t.time = dates.parse(f[10]);
                    t.repliers.addAll(Arrays.asList(f[11].split(",")));
                    t.content = f[12];
                    topics.add(t);
                    break;
                case "conversation":
                    Conversation c = new Conversation();
                    c.id = f[1];
                    c.subject = f[2];
                    c.authorId = f[3];
                    c.participants = new ArrayList<>(Arrays.asList(f[4].split(",")));
                    c.time = dates.parse(f[5]);
                    conversations.add(c);
                    break;
                default:
                    throw new IOException("Unknown record: " + line);
            }
        }
    }

    /** The record's fields after its kind, count of them, "" for those left off the line's end. */
    public static String[] fields(String[] record, int count) {
        String[] fields = new String[count];
        Arrays.fill(fields, "");
        System.arraycopy(record, 1, fields, 0, Math.min(count, record.length - 1));
        return fields;
    }

    /** Serves the data file on a free loopback port. */
    public static ForumServer start() throws Exception {
        ForumServer server = new ForumServer(DATA);
        server.webServer = new WebServer(0, InetAddress.getLoopbackAddress());
        server.webServer.getXmlRpcServer().setHandlerMapping(name -> server);
        ((XmlRpcServerConfigImpl) server.webServer.getXmlRpcServer().getConfig()).setEnabledForExtensions(true);
        // A refused call is an answer, not a server error to log.
        server.webServer.getXmlRpcServer().setErrorLogger(new XmlRpcErrorLogger() {
            @Override
            public void log(String message, Throwable error) {
            }
        });
        server.webServer.start();
        return server;
    }

    /** The address to point the app's forum setting at. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + webServer.getPort() + "/xmlrpc";
    }

    public void stop() {
        webServer.shutdown();
    }

    public String[] user(String idOrName) {
        for (String[] u : users) {
            if (u[0].equals(idOrName) || u[1].equals(idOrName)) {
                return u;
            }
        }
        return null;
    }

    public String[] signedIn(String name) throws XmlRpcException {
        if (name == null) {
            throw new XmlRpcException("Please sign in first");
        }
        return user(name);
    }

    @Override
    public synchronized Object execute(XmlRpcRequest request) throws XmlRpcException {
        XmlRpcHttpRequestConfig auth = (XmlRpcHttpRequestConfig) request.getConfig();
        String name = auth.getBasicUserName();
        if (name != null && (user(name) == null || !user(name)[2].equals(auth.getBasicPassword()))) {
            throw new XmlRpcException("Wrong user name or password");
        }
        Object[] p = new Object[request.getParameterCount()];
        for (int i = 0; i < p.length; i++) {
            p[i] = request.getParameter(i);
        }
        switch (request.getMethodName()) {
            // The flags are only those read from the data file and no call here changes them,
            // whereas a real forum reports its own current settings.
            case "get_config":
                return config;
            case "login": {
                String[] u = user((String) p[0]);
                if (u == null || !u[2].equals(p[1])) {
                    throw new XmlRpcException("Wrong user name or password");
                }
                return map("user_id", u[0], "username", u[1]);
            }
            case "get_user_info": {
                String[] u = name == null ? null : user(name);
                return u == null ? map("user_id", "0", "username", "Guest")
                        : map("user_id", u[0], "username", u[1], "icon_url", u[3]);
            }
            case "get_forum":
                return forumList(f -> true);
            case "get_topic":
                return page(name, t -> t.forumId.equals(p[0]) && t.kind.equals(p[3].equals("") ? "-" : p[3]), p[1], p[2]);
            case "get_subscribed_topic": {
                String id = signedIn(name)[0];
                return page(name, t -> subscriptions.contains(id + " topic " + t.id), p[0], p[1]);
            }
            case "get_subscribed_forum": {
                String id = signedIn(name)[0];
                return map("forums", forumList(f -> subscriptions.contains(id + " forum " + f[0])));
            }
            case "get_participated_topic": {
                String id = someone(name, p[0], p[3]);
                return page(name, t -> t.authorId.equals(id) || t.repliers.contains(id), p[1], p[2]);
            }
            // Unread here means only the topic's new flag from the data file, which is the same
            // for every user and which no call clears, unlike a real forum's per-user record of
            // what has been read.
            case "get_unread_topic":
                return page(name, t -> t.flags.contains("new"), p[0], p[1]);
            case "get_latest_topic":
                return page(name, t -> true, p[0], p[1]);
            case "search_topic": {
                String query = ((String) p[0]).toLowerCase();
                return page(name, t -> t.title.toLowerCase().contains(query), p[1], p[2]);
            }
            case "get_user_topic": {
                String id = someone(name, p[0], p[1]);
                return page(name, t -> t.authorId.equals(id), 0, topics.size());
            }
            case "get_user_reply_post": {
                String id = someone(name, p[0], p[1]);
                return page(name, t -> t.repliers.contains(id), 0, topics.size());
            }
            case "subscribe_topic":
                subscriptions.add(signedIn(name)[0] + " topic " + p[0]);
                return true;
            case "unsubscribe_topic":
                subscriptions.remove(signedIn(name)[0] + " topic " + p[0]);
                return true;
            case "new_topic": {
                String[] u = signedIn(name);
                if (((String) p[1]).trim().isEmpty() || ((String) p[2]).trim().isEmpty()) {
                    throw new XmlRpcException("Please write a subject and a message");
                }
                Topic t = new Topic();
                t.id = String.valueOf(9000 + topics.size());
                t.forumId = (String) p[0];
                t.title = (String) p[1];
                t.content = (String) p[2];
                t.authorId = u[0];
                t.kind = "-";
                t.time = new Date();
                topics.add(t);
                return map("topic_id", t.id);
            }
            case "get_conversations": {
                String id = signedIn(name)[0];
                List<Conversation> mine = new ArrayList<>();
                for (Conversation c : conversations) {
                    if (c.participants.contains(id)) {
                        mine.add(c);
                    }
                }
                mine.sort(Comparator.comparing((Conversation c) -> c.time).reversed());
                List<Object> list = new ArrayList<>();
                for (Conversation c : slice(mine, p[0], p[1])) {
                    Map<String, Object> participants = new HashMap<>();
                    for (String participant : c.participants) {
                        String[] u = user(participant);
                        participants.put(u[0], map("username", u[1].getBytes(StandardCharsets.UTF_8), "icon_url", u[3]));
                    }
                    list.add(map("conv_id", c.id, "conv_subject", c.subject, "msg_author_id", c.authorId,
                            "last_conv_time", c.time, "participants", participants));
                }
                return map("conversation_count", mine.size(), "conversations", list);
            }
            case "new_conversation": {
                String[] u = signedIn(name);
                String[] to = user((String) p[0]);
                if (to == null) {
                    throw new XmlRpcException("There is no user named " + p[0]);
                }
                if (((String) p[1]).trim().isEmpty()) {
                    throw new XmlRpcException("Please write a subject");
                }
                Conversation c = new Conversation();
                c.id = "c" + (conversations.size() + 1);
                c.subject = (String) p[1];
                c.authorId = u[0];
                c.participants = Arrays.asList(u[0], to[0]);
                c.time = new Date();
                conversations.add(c);
                return map("conv_id", c.id);
            }
            // These counts stay exactly as read from the data file, so unlike a live board's
            // statistics they do not grow when new_topic adds a topic.
            case "get_board_stat":
                return stats;
            default:
                throw new XmlRpcException("Unknown method " + request.getMethodName());
        }
    }

    /** The user a user list is about: by id, else by name, else the caller. */
    public String someone(String caller, Object name, Object id) throws XmlRpcException {
        String[] u = user(!id.equals("") ? (String) id : !name.equals("") ? (String) name : signedIn(caller)[1]);
        if (u == null) {
            throw new XmlRpcException("There is no such user");
        }
        return u[0];
    }

    public List<Object> forumList(Predicate<String[]> filter) {
        List<Object> list = new ArrayList<>();
        for (String[] f : forums) {
            if (filter.test(f)) {
                list.add(map("forum_id", f[0], "parent_id", f[1], "forum_name", f[2], "description", f[3],
                        "sub_only", f[4].equals("1"), "logo_url", f[5], "new_post", hasNew(f[0])));
            }
        }
        return list;
    }

    public boolean hasNew(String forumId) {
        for (Topic t : topics) {
            if (t.forumId.equals(forumId) && t.flags.contains("new")) {
                return true;
            }
        }
        return false;
    }

    /** The matching topics, newest first, from index start to end inclusive. */
    public Map<String, Object> page(String caller, Predicate<Topic> filter, Object start, Object end)
            throws XmlRpcException {
        String id = caller == null ? "" : user(caller)[0];
        List<Topic> matching = new ArrayList<>();
        for (Topic t : topics) {
            if (filter.test(t)) {
                matching.add(t);
            }
        }
        matching.sort(Comparator.comparing((Topic t) -> t.time).reversed());
        List<Object> list = new ArrayList<>();
        for (Topic t : slice(matching, start, end)) {
            String[] author = user(t.authorId);
            list.add(map("forum_id", t.forumId, "topic_id", t.id, "topic_title", t.title,
                    "topic_author_name", author[1], "icon_url", author[3], "short_content", t.content,
                    "reply_number", t.replies, "view_number", t.views, "like_count", t.likes,
                    "last_reply_time", t.time, "new_post", t.flags.contains("new"),
                    "is_closed", t.flags.contains("closed"), "is_deleted", t.flags.contains("deleted"),
                    "is_subscribed", subscriptions.contains(id + " topic " + t.id),
                    "can_delete", id.equals(t.authorId), "can_rename", id.equals(t.authorId)));
        }
        return map("total_topic_num", matching.size(), "topics", list);
    }

    public static <T> List<T> slice(List<T> all, Object start, Object end) {
        int from = Math.min((Integer) start, all.size());
        return all.subList(from, Math.max(from, Math.min((Integer) end + 1, all.size())));
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
