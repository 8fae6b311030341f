/*
 * A TextView that sets its typeface from a font file named by the CustomTextView attribute,
 * looking it up in the shared static cache before creating it from assets.
 */
package com.fenlalin.ui.texts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenlalin.R;
import com.fenlalin.utils.Utilities;

public class TextViewCustom extends TextView {

    /**
     * Runs attribute parsing with null attrs, so a font can only come from the theme.
     */
    public TextViewCustom(Context context) {
        super(context);
        applyAttributes(context, null, 0, 0);
    }

    public TextViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0, 0);
    }

    public TextViewCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextViewCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Unlike the EditText variants, it passes defStyleAttr and defStyleRes, so the font name
        // may also come from a style, not only from the XML tag.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView, defStyleAttr, defStyleRes);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // font file name attribute, loaded from assets/fonts
                case 0: {
                    try {
                        // Uses the view's own context; getTypeFace ignores its context argument
                        // and reads assets through getResources.
                        this.setTypeface(this.getTypeFace(this.getContext(), "fonts/" + typedArray.getString(attr)));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
        typedArray.recycle();
    }

    public Typeface getTypeFace(Context context, String fileName) {
        // The first request for a path such as "fonts/a.ttf" creates and stores the typeface;
        // later requests return the same instance.
        Typeface tempTypeface = Utilities.sTypeFaces.get(fileName);
        if (tempTypeface == null) {
            Utilities.logEwithoutLogStore("Font path: " + fileName);
            tempTypeface = Typeface.createFromAsset(this.getResources().getAssets(), fileName);
            Utilities.sTypeFaces.put(fileName, tempTypeface);
        }
        return tempTypeface;
    }
}
