// Stand-in for the Taboola SDK, which is not served for this build: it never has content.
package com.taboola.android;

/** The publisher the app registers as. Nothing reads it back. */
public class TBLPublisherInfo {
    public TBLPublisherInfo(String publisherName) {
    }
}
