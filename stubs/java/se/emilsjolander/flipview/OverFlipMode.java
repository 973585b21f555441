// Stand-in for the FlipView library (se.emilsjolander:android-flipview), which is not served for this build.
package se.emilsjolander.flipview;

/** How a FlipView shows a drag past its first or last page. */
public enum OverFlipMode {
    /** The page follows the finger at a third of its speed and springs back on release. */
    RUBBER_BAND
}
