/*
 * An EditText that may take its typeface from a font file named in XML. On the back key, before
 * the IME sees it, it hides the soft keyboard, sends a broadcast and drops focus. Fonts go through
 * getTypeFace, which shares a static cache with the other custom text views.
 */
package com.fenlalin.ui.texts;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenlalin.R;
import com.fenlalin.utils.Utilities;

public class EditTextCustom extends EditText {

	private Context mContext;
	
	/**
	 * Without attributes no font is applied, so this view keeps the default typeface.
	 */
	public EditTextCustom(Context context) {
		super(context);
	    mContext = context;
	}

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        applyAttributes(context, attrs);
    }

    public EditTextCustom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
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
                    // Index 0 of the CustomTextView styleable; a font that fails to load is logged
                    // and the default typeface stays.
                    try {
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
        // The cache is keyed by asset path, so "fonts/a.ttf" is created from assets once and
        // reused by every later view asking for it.
        Typeface tempTypeface = Utilities.sTypeFaces.get(fileName);
        if (tempTypeface == null) {
            Utilities.logEwithoutLogStore("Font path: " + fileName);
            tempTypeface = Typeface.createFromAsset(this.getResources().getAssets(), fileName);
            Utilities.sTypeFaces.put(fileName, tempTypeface);
        }
        return tempTypeface;
    }
    
    /**
     * Consumes the back key by returning true, so the IME does not handle it itself; any other key
     * returns false and is handled the normal way.
     */
    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {

        // check if the back key was pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindowToken(), 0);

            try
            {
                Intent intentDashboard = new Intent("DeviceDetails.KeyboardCloseEvent");
                // A failed broadcast is ignored, so focus is still cleared.
                mContext.sendBroadcast(intentDashboard);
            }
            catch(Exception e)
            {
            }

            clearFocus();

            return true;
        }

        return false;

    }
}
