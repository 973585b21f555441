package com.raltaza.tools;

import android.widget.ImageView;

/**
 * Looks up the views of the screen behind a BaseActivityInterface.
 */
public class BaseActivityInterfaceController {
    BaseActivityInterface base;

    public BaseActivityInterfaceController(BaseActivityInterface _base) {
        base = _base;
    }

    public ImageView getImageView(int id) {
        return (ImageView) base.getActivity().findViewById(id);
    }
}
