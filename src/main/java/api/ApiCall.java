package api;

import android.net.Uri;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import model.ForumData;

/**
 * One XML-RPC call to a module's forum, and the results the screens read from such calls.
 */
public class ApiCall {

    /**
     * A call's outcome with its data or items. On failure success is false and message holds the
     * server's words.
     */
    public static class ApiPage<T> {
        public boolean success;
        public T data;
        public String message;
        public List<?> items;
    }

    public static class ActionResult {
        public boolean success;
        public String message;
    }

    /**
     * Sends the call to the forum's address, with the signed-in user's name and password as HTTP
     * basic authentication, and returns the server's answer. A server fault throws with its
     * message.
     */
    public static Object execute(ForumData forum, String method, Object... params)
            throws XmlRpcException, MalformedURLException {
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(forum.url));
        // Counts past 32 bits come as XML-RPC's i8.
        config.setEnabledForExtensions(true);
        if (forum.isLoggedIn()) {
            config.setBasicUserName(forum.userName);
            config.setBasicPassword(forum.password);
        }
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        return client.execute(method, params);
    }

    /**
     * The topic's web page on the forum's site, for sharing and opening in a browser.
     * Announcements live on their own page.
     */
    public static String getTopicUrl(ForumData forum, String topicId, String title, String forumId,
            boolean isAnnouncement) {
        return Uri.parse(forum.url).buildUpon()
                .path(isAnnouncement ? "announcement.php" : "showthread.php")
                .clearQuery()
                .appendQueryParameter("f", forumId)
                .appendQueryParameter("t", topicId)
                .build().toString();
    }
}
