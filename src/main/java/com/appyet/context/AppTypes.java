package com.appyet.context;

public class AppTypes {

    /** Which topics a topic list shows. */
    public enum TopicListMode {
        Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
    }

    /** Screens reported to analytics. */
    public enum ScreenName {
        FeedArticleView
    }
}
