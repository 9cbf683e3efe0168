package com.valtavel.dastan.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.valtavel.dastan.utils.Utils;

/**
 * The bold-typeface counterpart of TextViewWithRegularFont, for views inflated from XML.
 */
public class TextViewWithBoldFont extends TextViewWithRegularFont {

    public TextViewWithBoldFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Utils.getPathBoldFont(context));
    }
}
