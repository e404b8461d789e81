/*
 * Holds one listed line. ForumListActivity shows the label above the value.
 */
package com.wellaren.model;

/**
 * One shown row: a label and its value.
 */
public final class StatisticsRowModel {
    public String label;
    public String value;
}
