/*
 * ForumManager.getStatistics fills it. Integer rather than int keeps a count the server left out
 * apart from zero.
 */
package com.wellaren.model.forum;

/**
 * The forum's statistics; each is null when the server sent none.
 */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
