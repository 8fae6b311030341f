/*
 * An EditText that applies a font named in XML through a shared static typeface cache, and clears
 * the no-enter-action IME flag so the keyboard's enter key can show the editor action.
 */
package com.fenlalin.ui.texts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.fenlalin.R;
import com.fenlalin.utils.Utilities;

public class EditTextCustomNoReturnKey extends EditText {

	
	/**
	 * No attributes are read here, so the default typeface is kept.
	 */
	public EditTextCustomNoReturnKey(Context context) {
		super(context);
	}

    public EditTextCustomNoReturnKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public EditTextCustomNoReturnKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                // font file name attribute, loaded from assets/fonts
                case 0: {
                    try {
                        // A missing or unreadable font asset throws, is logged, and leaves the
                        // current typeface in place.
                        this.setTypeface(this.getTypeFace(context, "fonts/" + typedArray.getString(attr)));
                    }
                    catch (RuntimeException e) {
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
        // Shares Utilities.sTypeFaces with the other text views, so a path loaded by any of them
        // is not created again.
        Typeface tempTypeface = Utilities.sTypeFaces.get(fileName);
        if (tempTypeface == null) {
            Utilities.logEwithoutLogStore("Font path: " + fileName);
            tempTypeface = Typeface.createFromAsset(this.getResources().getAssets(), fileName );
            Utilities.sTypeFaces.put(fileName, tempTypeface);
        }
        return tempTypeface;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
         InputConnection conn = super.onCreateInputConnection(outAttrs);
         // Clears only that bit: imeOptions IME_ACTION_DONE | IME_FLAG_NO_ENTER_ACTION becomes
         // IME_ACTION_DONE, which lets the keyboard show that action on its enter key.
         outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
         return conn;
    }

}
