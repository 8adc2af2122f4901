/*
 * Adds nothing to ViewFlipper. Its two constructors let it be built in code or inflated from
 * layout XML with attributes.
 */
package com.prinonex.drmusic3.cmn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * ViewFlipper holding the guide pages.
 */
public class AViewFlipper extends ViewFlipper {

    public AViewFlipper(Context context) {
        super(context);
    }

    public AViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
