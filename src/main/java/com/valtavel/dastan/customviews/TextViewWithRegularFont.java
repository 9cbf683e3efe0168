/*
 * A TextView that sets the typeface from Utils.getPathRegularFont in each of its three
 * constructors. It gets that font whether it is inflated from XML or built in code.
 */
package com.valtavel.dastan.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.valtavel.dastan.utils.Utils;

public class TextViewWithRegularFont extends AppCompatTextView {

    public TextViewWithRegularFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initial(context);
    }

    public TextViewWithRegularFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial(context);
    }

    public TextViewWithRegularFont(Context context) {
        super(context);
        initial(context);
    }

    /**
     * Runs after the superclass constructor, so this typeface replaces any typeface applied from
     * XML attributes or styles.
     */
    private void initial(Context context) {
        setTypeface(Utils.getPathRegularFont(context));
    }
}
