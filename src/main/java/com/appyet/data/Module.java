package com.appyet.data;

/**
 * One forum the app shows, as listed in res/raw/modules.
 */
public class Module {
    public long id;
    public String name;
    /** The forum's XML-RPC address, unless settings point it elsewhere. */
    public String forumUrl;
}
