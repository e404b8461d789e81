/*
 * Until ForumManager sets them, success is false and message and data are null.
 */
package com.wellaren.remote.forum;

/**
 * A forum server's answer: whether it succeeded, its message and its data.
 */
public final class ForumResponse<T> {
    public boolean success;
    public String message;
    public T data;
}
