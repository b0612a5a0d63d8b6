package model;

/**
 * The board's counts, whole numbers of any size; a count the server does not report stays null.
 */
public class StatisticsPayload {
    public Number totalThreads;
    public Number totalPosts;
    public Number totalMembers;
    public Number activeMembers;
    public Number totalOnline;
    public Number guestOnline;
}
