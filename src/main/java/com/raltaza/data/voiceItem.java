package com.raltaza.data;

/**
 * The text of an article to read aloud.
 */
public class voiceItem {
    public String voice = "";
}
