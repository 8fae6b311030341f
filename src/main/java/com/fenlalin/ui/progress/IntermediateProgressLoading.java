/*
 * Shows a dialog fragment holding an inflated loading layout, whose title label gets the stored
 * text and is shown or hidden by the stored flag.
 */
package com.fenlalin.ui.progress;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlalin.R;

public class IntermediateProgressLoading extends DialogFragment{

    /**
     * Both fields are read only in onCreateDialog, so setTitle and setTitleOn take effect only if
     * called before the dialog is created.
     */
    boolean loadingTextOn = false;
    String title = "Loading ...";
    TextView lblTitle;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.TransparentTheme)
                ;

        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);


        View v = getActivity().getLayoutInflater().inflate(R.layout.intermediate_loading, null);
        lblTitle = (TextView) v.findViewById(R.id.lblTitle);
        lblTitle.setText(title);
        // The default text is "Loading ..." and the label stays hidden unless setTitleOn(true) was
        // called first.
        if(loadingTextOn)
            lblTitle.setVisibility(View.VISIBLE);
        else
            lblTitle.setVisibility(View.GONE);

        builder.setView(v);

        return builder.create();
    }

    public boolean setTitle(String title)
    {
        this.title = title;
        // Always returns true; nothing updates a label that is already shown.
        return true;
    }

    public boolean setTitleOn(boolean isOn)
    {
        loadingTextOn = isOn;
        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

    }
}
