/*
 * Connects a fragment to its layout: the constructor looks up eleven views by id in the given root
 * view and stores each in the matching field of the fragment, and unbind later sets those fields
 * back to null. The binding keeps a reference to the fragment only between the two calls, so
 * unbind can be called just once.
 */
package com.fenlalin.fragments.notification_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;

public class UnPauseFragment_ViewBinding implements Unbinder
{
  /**
   * Holds the bound fragment until unbind runs; null afterwards marks the bindings as cleared.
   */
  private UnPauseFragment target;

  @UiThread
  public UnPauseFragment_ViewBinding(UnPauseFragment target, View source)
  {
    this.target = target;

    // Each lookup fails with an exception if the layout lacks the id or the view has another type,
    // so the fragment never receives a missing view here.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    target.lblUserText = Utils.findRequiredViewAsType(source, R.id.lblUserText, "field 'lblUserText'", TextView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lblDesc, "field 'lblDesc'", TextView.class);
    target.lblAllDevices = Utils.findRequiredViewAsType(source, R.id.lblAllDevices, "field 'lblAllDevices'", TextView.class);
    target.lblThisDevice = Utils.findRequiredViewAsType(source, R.id.lblThisDevice, "field 'lblThisDevice'", TextView.class);
    target.imgNotificationListImage = Utils.findRequiredViewAsType(source, R.id.imgNotificationListImage, "field 'imgNotificationListImage'", ImageView.class);
    target.imgBedtimeAccept = Utils.findRequiredViewAsType(source, R.id.imgBedtimeAccept, "field 'imgBedtimeAccept'", ImageView.class);
    target.imgBedtimeReject = Utils.findRequiredViewAsType(source, R.id.imgBedtimeReject, "field 'imgBedtimeReject'", ImageView.class);
    target.rytDevices = Utils.findRequiredViewAsType(source, R.id.rytDevices, "field 'rytDevices'", RelativeLayout.class);
    target.rytTop = Utils.findRequiredViewAsType(source, R.id.rytTop, "field 'rytTop'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    UnPauseFragment target = this.target;
    // A second call to unbind reaches this check and throws, because the field was nulled on the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The field is cleared before the view fields, so a repeated call is detected even if the code
    // below is reached only once.
    this.target = null;

    target.frmBackArrow = null;
    target.lblUserText = null;
    target.lblTitle = null;
    target.lblDesc = null;
    target.lblAllDevices = null;
    target.lblThisDevice = null;
    target.imgNotificationListImage = null;
    target.imgBedtimeAccept = null;
    target.imgBedtimeReject = null;
    target.rytDevices = null;
    target.rytTop = null;
  }
}
