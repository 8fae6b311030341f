/*
 * Connects the customer-support screen's views to the fields of CustomerSupportListFragment and
 * later clears them, following ButterKnife's Unbinder contract. The constructor looks up each view
 * by resource id in the inflated layout and stores it, cast to the requested class, straight into
 * the fragment's fields. unbind drops the same fields again. The calls must come in that order,
 * and unbind may run only once, because the target reference doubles as the bound-or-cleared flag.
 * A field set in the constructor but missing from unbind keeps its view reference after unbinding.
 */
package com.fenlalin.fragments.settings_details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenlalin.R;
import com.fenlalin.ui.expandablelayout.ExpandableLinearLayout;

/**
 * Holds one fragment's bindings, and ButterKnife.bind creates a new instance on each call, so
 * every bind has its own Unbinder to release.
 */
public class CustomerSupportListFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were filled; non-null from construction until unbind sets it to null to
   * mark the bindings as cleared.
   */
  private CustomerSupportListFragment target;

  /**
   * Must run on the UI thread with source being the fragment's inflated root. Lookups run top to
   * bottom, and the first id that is absent under source, or whose view is not of the requested
   * class, throws IllegalStateException and ends the constructor. Fields above that point stay
   * assigned and those below keep their old values.
   */
  @UiThread
  public CustomerSupportListFragment_ViewBinding(CustomerSupportListFragment target, View source) {
    this.target = target;

    // The string argument only names the field in the exception message. The class argument sets
    // both the runtime check and the return type, so rytSetupIssues must be declared as
    // RelativeLayout or a supertype for the assignment to compile.
    target.rytSetupIssues = Utils.findRequiredViewAsType(source, R.id.rytSetupIssues, "field 'rytSetupIssues'", RelativeLayout.class);
    // rytSetupIssues, rytInternetIsNotWorking and rytReportIssuesRelatedtoAdminApp each get an
    // ExpandableLinearLayout partner with the same suffix, bound right after them.
    target.elnSetupIssues = Utils.findRequiredViewAsType(source, R.id.elnSetupIssues, "field 'elnSetupIssues'", ExpandableLinearLayout.class);
    target.rytInternetIsNotWorking = Utils.findRequiredViewAsType(source, R.id.rytInternetIsNotWorking, "field 'rytInternetIsNotWorking'", RelativeLayout.class);
    target.elnInternetIsNotWorking = Utils.findRequiredViewAsType(source, R.id.elnInternetIsNotWorking, "field 'elnInternetIsNotWorking'", ExpandableLinearLayout.class);
    // rytCantConnectDevice through rytOtherIssues, apart from the admin-app pair, are bound as
    // RelativeLayout only, with no ExpandableLinearLayout partner.
    target.rytCantConnectDevice = Utils.findRequiredViewAsType(source, R.id.rytCantConnectDevice, "field 'rytCantConnectDevice'", RelativeLayout.class);
    target.rytMySiteAppIsUnexpectedlyBlocked = Utils.findRequiredViewAsType(source, R.id.rytMySiteAppIsUnexpectedlyBlocked, "field 'rytMySiteAppIsUnexpectedlyBlocked'", RelativeLayout.class);
    target.rytReportAnInappropriateURL = Utils.findRequiredViewAsType(source, R.id.rytReportAnInappropriateURL, "field 'rytReportAnInappropriateURL'", RelativeLayout.class);
    target.rytVPNisNotGettingBlocked = Utils.findRequiredViewAsType(source, R.id.rytVPNisNotGettingBlocked, "field 'rytVPNisNotGettingBlocked'", RelativeLayout.class);
    target.rytReportIssuesRelatedtoAdminApp = Utils.findRequiredViewAsType(source, R.id.rytReportIssuesRelatedtoAdminApp, "field 'rytReportIssuesRelatedtoAdminApp'", RelativeLayout.class);
    target.elnReportIssuesRelatedtoAdminApp = Utils.findRequiredViewAsType(source, R.id.elnReportIssuesRelatedtoAdminApp, "field 'elnReportIssuesRelatedtoAdminApp'", ExpandableLinearLayout.class);
    target.rytOtherIssues = Utils.findRequiredViewAsType(source, R.id.rytOtherIssues, "field 'rytOtherIssues'", RelativeLayout.class);
    // The lookup returns the first view with this id under source, so a layout that repeated the
    // id would bind whichever one comes first.
    target.frmBackArrow = Utils.findRequiredViewAsType(source, R.id.frmBackArrow, "field 'frmBackArrow'", FrameLayout.class);
    // The lbl fields are bound as TextView. lblCantConnectDevice to lblOtherIssues share suffixes
    // with the ryt rows above, while the later lbl fields share suffixes with rl fields.
    target.lblCantConnectDevice = Utils.findRequiredViewAsType(source, R.id.lblCantConnectDevice, "field 'lblCantConnectDevice'", TextView.class);
    target.lblMySiteAppIsUnexpectedlyBlocked = Utils.findRequiredViewAsType(source, R.id.lblMySiteAppIsUnexpectedlyBlocked, "field 'lblMySiteAppIsUnexpectedlyBlocked'", TextView.class);
    target.lblReportAnInappropriateURL = Utils.findRequiredViewAsType(source, R.id.lblReportAnInappropriateURL, "field 'lblReportAnInappropriateURL'", TextView.class);
    target.lblVPNisNotGettingBlocked = Utils.findRequiredViewAsType(source, R.id.lblVPNisNotGettingBlocked, "field 'lblVPNisNotGettingBlocked'", TextView.class);
    target.lblOtherIssues = Utils.findRequiredViewAsType(source, R.id.lblOtherIssues, "field 'lblOtherIssues'", TextView.class);
    target.lblNeedHelpToSetupFenlalinMain = Utils.findRequiredViewAsType(source, R.id.lblNeedHelpToSetupFenlalinMain, "field 'lblNeedHelpToSetupFenlalinMain'", TextView.class);
    target.lblNeedHelpToSetupFenlalinMeshRepeater = Utils.findRequiredViewAsType(source, R.id.lblNeedHelpToSetupFenlalinMeshRepeater, "field 'lblNeedHelpToSetupFenlalinMeshRepeater'", TextView.class);
    target.lblAddAFenlalinMeshRepeater = Utils.findRequiredViewAsType(source, R.id.lblAddAFenlalinMeshRepeater, "field 'lblAddAFenlalinMeshRepeater'", TextView.class);
    target.lblHowManyFenlalinMeshRepeatersDoNeed = Utils.findRequiredViewAsType(source, R.id.lblHowManyFenlalinMeshRepeatersDoNeed, "field 'lblHowManyFenlalinMeshRepeatersDoNeed'", TextView.class);
    // The rl fields are bound as RelativeLayout, one for each lbl field with the same suffix: four
    // setup items here, then two app-issue items and two internet items below.
    target.rlNeedHelpToSetupFenlalinMain = Utils.findRequiredViewAsType(source, R.id.rlNeedHelpToSetupFenlalinMain, "field 'rlNeedHelpToSetupFenlalinMain'", RelativeLayout.class);
    target.rlNeedHelpToSetupFenlalinMeshRepeater = Utils.findRequiredViewAsType(source, R.id.rlNeedHelpToSetupFenlalinMeshRepeater, "field 'rlNeedHelpToSetupFenlalinMeshRepeater'", RelativeLayout.class);
    target.rlAddAFenlalinMeshRepeater = Utils.findRequiredViewAsType(source, R.id.rlAddAFenlalinMeshRepeater, "field 'rlAddAFenlalinMeshRepeater'", RelativeLayout.class);
    target.rlHowManyFenlalinMeshRepeatersDoNeed = Utils.findRequiredViewAsType(source, R.id.rlHowManyFenlalinMeshRepeatersDoNeed, "field 'rlHowManyFenlalinMeshRepeatersDoNeed'", RelativeLayout.class);
    target.lblAppcrashedduringuse = Utils.findRequiredViewAsType(source, R.id.lblAppcrashedduringuse, "field 'lblAppcrashedduringuse'", TextView.class);
    target.lblAppDidNotFunctionAsExpected = Utils.findRequiredViewAsType(source, R.id.lblAppDidNotFunctionAsExpected, "field 'lblAppDidNotFunctionAsExpected'", TextView.class);
    target.rlAppcrashedduringuse = Utils.findRequiredViewAsType(source, R.id.rlAppcrashedduringuse, "field 'rlAppcrashedduringuse'", RelativeLayout.class);
    target.rlAppDidNotFunctionAsExpected = Utils.findRequiredViewAsType(source, R.id.rlAppDidNotFunctionAsExpected, "field 'rlAppDidNotFunctionAsExpected'", RelativeLayout.class);
    target.lblInternetIsNotWorkingForSomeDevices = Utils.findRequiredViewAsType(source, R.id.lblInternetIsNotWorkingForSomeDevices, "field 'lblInternetIsNotWorkingForSomeDevices'", TextView.class);
    target.lblInternetIsNotWorkingForAllDevices = Utils.findRequiredViewAsType(source, R.id.lblInternetIsNotWorkingForAllDevices, "field 'lblInternetIsNotWorkingForAllDevices'", TextView.class);
    target.rlInternetIsNotWorkingForSomeDevices = Utils.findRequiredViewAsType(source, R.id.rlInternetIsNotWorkingForSomeDevices, "field 'rlInternetIsNotWorkingForSomeDevices'", RelativeLayout.class);
    target.rlInternetIsNotWorkingForAllDevices = Utils.findRequiredViewAsType(source, R.id.rlInternetIsNotWorkingForAllDevices, "field 'rlInternetIsNotWorkingForAllDevices'", RelativeLayout.class);
    // Last lookup, so if any lookup above throws, rytSendLogs is never assigned.
    target.rytSendLogs = Utils.findRequiredViewAsType(source, R.id.rytSendLogs, "field 'rytSendLogs'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local first so the fragment's fields can still be reached after this.target is
    // cleared just below.
    CustomerSupportListFragment target = this.target;
    // A second call throws here instead of silently doing nothing, since this.target is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding no longer holds the fragment and any later unbind
    // reaches the check above.
    this.target = null;

    // Nulls all 34 fields the constructor set, in the same order, so the fragment keeps no
    // references to the views once unbound.
    target.rytSetupIssues = null;
    target.elnSetupIssues = null;
    target.rytInternetIsNotWorking = null;
    target.elnInternetIsNotWorking = null;
    target.rytCantConnectDevice = null;
    target.rytMySiteAppIsUnexpectedlyBlocked = null;
    target.rytReportAnInappropriateURL = null;
    target.rytVPNisNotGettingBlocked = null;
    target.rytReportIssuesRelatedtoAdminApp = null;
    target.elnReportIssuesRelatedtoAdminApp = null;
    target.rytOtherIssues = null;
    target.frmBackArrow = null;
    target.lblCantConnectDevice = null;
    target.lblMySiteAppIsUnexpectedlyBlocked = null;
    target.lblReportAnInappropriateURL = null;
    target.lblVPNisNotGettingBlocked = null;
    target.lblOtherIssues = null;
    target.lblNeedHelpToSetupFenlalinMain = null;
    target.lblNeedHelpToSetupFenlalinMeshRepeater = null;
    target.lblAddAFenlalinMeshRepeater = null;
    target.lblHowManyFenlalinMeshRepeatersDoNeed = null;
    target.rlNeedHelpToSetupFenlalinMain = null;
    target.rlNeedHelpToSetupFenlalinMeshRepeater = null;
    target.rlAddAFenlalinMeshRepeater = null;
    target.rlHowManyFenlalinMeshRepeatersDoNeed = null;
    target.lblAppcrashedduringuse = null;
    target.lblAppDidNotFunctionAsExpected = null;
    target.rlAppcrashedduringuse = null;
    target.rlAppDidNotFunctionAsExpected = null;
    target.lblInternetIsNotWorkingForSomeDevices = null;
    target.lblInternetIsNotWorkingForAllDevices = null;
    target.rlInternetIsNotWorkingForSomeDevices = null;
    target.rlInternetIsNotWorkingForAllDevices = null;
    target.rytSendLogs = null;
  }
}
