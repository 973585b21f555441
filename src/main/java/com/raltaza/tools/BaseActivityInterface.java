package com.raltaza.tools;

import android.app.Activity;

/**
 * What a screen offers to the helpers that work on its views (BaseActivityInterfaceController).
 * The phone screens' BaseActivity implements it.
 */
public interface BaseActivityInterface {
    Activity getActivity();
}
