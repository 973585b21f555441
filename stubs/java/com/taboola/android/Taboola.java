// Stand-in for the Taboola SDK, which is not served for this build: it never has content.
package com.taboola.android;

public class Taboola {
    private Taboola() {
    }

    /** There is no service to register the publisher with. */
    public static void init(TBLPublisherInfo publisherInfo) {
    }

    /** A page of recommendations for the article at pageUrl. */
    public static TBLClassicPage getClassicPage(String pageUrl, String pageType) {
        return new TBLClassicPage();
    }
}
