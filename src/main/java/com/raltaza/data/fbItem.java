package com.raltaza.data;

/**
 * Comment counts of an article.
 */
public class fbItem {
    public int total_count;
    public int commentsbox_count;
}
