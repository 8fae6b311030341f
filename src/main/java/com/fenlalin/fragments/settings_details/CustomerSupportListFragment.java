/*
 * Shows a support menu of issue rows grouped under three collapsible headers, and opens the
 * support form for whichever issue the user taps. onCreateView inflates and caches the root view,
 * binds the fields, recolors the system bars and then calls init(), which attaches one shared
 * click handler and stores on each issue label the tag string the form will receive. A tap on an
 * issue row reads that tag and passes it to OpenCustomerForm, which swaps in a
 * CustomerSupportFragment with the tag as its "type" argument, but only when Utilities reports an
 * internet connection. The hardware back key and the on-screen back arrow both pop the back stack.
 */
package com.fenlalin.fragments.settings_details;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.ui.expandablelayout.ExpandableLinearLayout;
import com.fenlalin.utils.Utilities;

public class CustomerSupportListFragment extends Fragment {


    /**
     * Also the target of the hardware back key, which is turned into a click on this view.
     */
    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    /**
     * Each header row toggles the ExpandableLinearLayout bound just below it, and each issue row
     * opens the form with the tag of its paired label.
     */
    @BindView(R.id.rytInternetIsNotWorking)
    RelativeLayout rytInternetIsNotWorking;
    @BindView(R.id.elnInternetIsNotWorking)
    ExpandableLinearLayout elnInternetIsNotWorking;

    @BindView(R.id.rlInternetIsNotWorkingForSomeDevices)
    RelativeLayout rlInternetIsNotWorkingForSomeDevices;
    @BindView(R.id.lblInternetIsNotWorkingForSomeDevices)
    TextView lblInternetIsNotWorkingForSomeDevices;

    @BindView(R.id.rlInternetIsNotWorkingForAllDevices)
    RelativeLayout rlInternetIsNotWorkingForAllDevices;
    @BindView(R.id.lblInternetIsNotWorkingForAllDevices)
    TextView lblInternetIsNotWorkingForAllDevices;

    @BindView(R.id.rytCantConnectDevice)
    RelativeLayout rytCantConnectDevice;
    @BindView(R.id.lblCantConnectDevice)
    TextView lblCantConnectDevice;

    @BindView(R.id.rytMySiteAppIsUnexpectedlyBlocked)
    RelativeLayout rytMySiteAppIsUnexpectedlyBlocked;
    @BindView(R.id.lblMySiteAppIsUnexpectedlyBlocked)
    TextView lblMySiteAppIsUnexpectedlyBlocked;

    @BindView(R.id.rytReportAnInappropriateURL)
    RelativeLayout rytReportAnInappropriateURL;
    @BindView(R.id.lblReportAnInappropriateURL)
    TextView lblReportAnInappropriateURL;

    @BindView(R.id.rytVPNisNotGettingBlocked)
    RelativeLayout rytVPNisNotGettingBlocked;
    @BindView(R.id.lblVPNisNotGettingBlocked)
    TextView lblVPNisNotGettingBlocked;

    @BindView(R.id.rytReportIssuesRelatedtoAdminApp)
    RelativeLayout rytReportIssuesRelatedtoAdminApp;

    @BindView(R.id.elnReportIssuesRelatedtoAdminApp)
    ExpandableLinearLayout elnReportIssuesRelatedtoAdminApp;

    @BindView(R.id.rlAppcrashedduringuse)
    RelativeLayout rlAppcrashedduringuse;
    @BindView(R.id.lblAppcrashedduringuse)
    TextView lblAppcrashedduringuse;

    @BindView(R.id.rlAppDidNotFunctionAsExpected)
    RelativeLayout rlAppDidNotFunctionAsExpected;
    @BindView(R.id.lblAppDidNotFunctionAsExpected)
    TextView lblAppDidNotFunctionAsExpected;

    @BindView(R.id.rytOtherIssues)
    RelativeLayout rytOtherIssues;
    @BindView(R.id.lblOtherIssues)
    TextView lblOtherIssues;

    @BindView(R.id.rytSetupIssues)
    RelativeLayout rytSetupIssues;

    @BindView(R.id.elnSetupIssues)
    ExpandableLinearLayout elnSetupIssues;

    @BindView(R.id.rlNeedHelpToSetupFenlalinMain)
    RelativeLayout rlNeedHelpToSetupFenlalinMain;
    @BindView(R.id.lblNeedHelpToSetupFenlalinMain)
    TextView lblNeedHelpToSetupFenlalinMain;

    @BindView(R.id.rlNeedHelpToSetupFenlalinMeshRepeater)
    RelativeLayout rlNeedHelpToSetupFenlalinMeshRepeater;
    @BindView(R.id.lblNeedHelpToSetupFenlalinMeshRepeater)
    TextView lblNeedHelpToSetupFenlalinMeshRepeater;

    @BindView(R.id.rlAddAFenlalinMeshRepeater)
    RelativeLayout rlAddAFenlalinMeshRepeater;
    @BindView(R.id.lblAddAFenlalinMeshRepeater)
    TextView lblAddAFenlalinMeshRepeater;

    @BindView(R.id.rlHowManyFenlalinMeshRepeatersDoNeed)
    RelativeLayout rlHowManyFenlalinMeshRepeatersDoNeed;
    @BindView(R.id.lblHowManyFenlalinMeshRepeatersDoNeed)
    TextView lblHowManyFenlalinMeshRepeatersDoNeed;

    /**
     * The only row with no paired label, because its form type is a fixed string in the click
     * handler.
     */
    @BindView(R.id.rytSendLogs)
    RelativeLayout rytSendLogs;


    /**
     * Set again on every onCreateView, since each call binds the fields afresh.
     */
    Unbinder unbinder;
    Activity thisActivity;
    /**
     * Root view kept across view re-creations, so returning from the back stack reuses the same
     * inflated tree and its state rather than inflating anew.
     */
    View v;
    /**
     * Read in onCreateView and used later for the no-internet alert text.
     */
    Resources res;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // getActivity() only returns the host once the fragment is attached, and the activity and
        // resources stored here serve every later handler.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        // On the first call v is null and the layout is inflated. Later calls return the cached
        // tree, which must already have been removed from its old parent for the container to
        // accept it again.
        if (v == null) {
            v = inflater.inflate(
                    R.layout.fragment_customer_support_list,
                    container,
                    false);
        }
        // Binding runs on every call, even with a cached view, so the fields always point at the
        // views of the tree being returned.
        unbinder = ButterKnife.bind(this, v);
        // Only on Android M and later are the status and navigation bar colors changed; on older
        // versions the window is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = thisActivity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }
        // Must come after bind(), because init() dereferences the bound fields and would throw a
        // NullPointerException on unbound ones.
        init(v);
        return v;
    }

    /**
     * Hides the host's bottom bar while this screen is showing. The cast assumes the host is a
     * HomeActivity and throws otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
    }


    /**
     * Shows the bottom bar again whenever this fragment pauses, including when the support form
     * replaces it.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Called on every onCreateView, so listeners and tags are set again each time; with a cached
     * view this just overwrites them with the same values.
     */
    void init(View v) {
        // Each row gets its own OnClick instance, but all share one implementation that dispatches
        // on the clicked view's id.
        frmBackArrow.setOnClickListener(new OnClick());
        rytSetupIssues.setOnClickListener(new OnClick());
        rlNeedHelpToSetupFenlalinMain.setOnClickListener(new OnClick());
        rlNeedHelpToSetupFenlalinMeshRepeater.setOnClickListener(new OnClick());
        rlAddAFenlalinMeshRepeater.setOnClickListener(new OnClick());
        rlHowManyFenlalinMeshRepeatersDoNeed.setOnClickListener(new OnClick());
        rytInternetIsNotWorking.setOnClickListener(new OnClick());
        rlInternetIsNotWorkingForSomeDevices.setOnClickListener(new OnClick());
        rlInternetIsNotWorkingForAllDevices.setOnClickListener(new OnClick());
        rytCantConnectDevice.setOnClickListener(new OnClick());
        rytMySiteAppIsUnexpectedlyBlocked.setOnClickListener(new OnClick());
        rytReportAnInappropriateURL.setOnClickListener(new OnClick());
        rytVPNisNotGettingBlocked.setOnClickListener(new OnClick());
        rytReportIssuesRelatedtoAdminApp.setOnClickListener(new OnClick());
        rlAppcrashedduringuse.setOnClickListener(new OnClick());
        rlAppDidNotFunctionAsExpected.setOnClickListener(new OnClick());
        rytOtherIssues.setOnClickListener(new OnClick());
        rytSendLogs.setOnClickListener(new OnClick());
        // The root can only receive the back key while it holds focus, so it is made focusable in
        // touch mode and asks for focus here.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // handle back button
                boolean checked = false;
                // Only the ACTION_DOWN of the back key is handled. The matching ACTION_UP returns
                // false, but by then the back stack has already been popped.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Routing through the arrow keeps a single code path for both ways of
                        // going back.
                        frmBackArrow.performClick();
                        checked = true;
                    }

                }
                // Returning true consumes the event so the activity does not also handle the same
                // back press.
                return checked;
            }
        });
        // The tag, not the text, is what the form receives as "type". The two can differ: "Add a
        // Fenlalin mesh repeater" sends "Need Fenlalin mesh repeater". Changing a tag changes what
        // the form is given.
        lblNeedHelpToSetupFenlalinMain.setText("Need help to setup Fenlalin main");
        lblNeedHelpToSetupFenlalinMain.setTag("Fenlalin main setup");
        lblNeedHelpToSetupFenlalinMeshRepeater.setText("Need help to setup Fenlalin mesh repeater");
        lblNeedHelpToSetupFenlalinMeshRepeater.setTag("Fenlalin mesh repeater setup");
        lblAddAFenlalinMeshRepeater.setText("Add a Fenlalin mesh repeater");
        lblAddAFenlalinMeshRepeater.setTag("Need Fenlalin mesh repeater");
        lblHowManyFenlalinMeshRepeatersDoNeed.setText("How many Fenlalin mesh repeaters do I need");
        lblHowManyFenlalinMeshRepeatersDoNeed.setTag("Mesh configuration for home");


        // reports issues

        lblAppcrashedduringuse.setText("App crashed during use");
        lblAppcrashedduringuse.setTag("App crashed");
        lblAppDidNotFunctionAsExpected.setText("App did not function as expected");
        lblAppDidNotFunctionAsExpected.setTag("App not functioning");

        lblInternetIsNotWorkingForSomeDevices.setText("Internet is not working for some devices");
        lblInternetIsNotWorkingForSomeDevices.setTag("Internet not working for some devices");
        lblInternetIsNotWorkingForAllDevices.setText("Internet is not working for all devices");
        lblInternetIsNotWorkingForAllDevices.setTag("Internet not working for all devices");
        // These four labels get only a tag here; their visible text is not set in this method.
        lblCantConnectDevice.setTag("Can’t connect device to Fenlalin");
        lblMySiteAppIsUnexpectedlyBlocked.setTag("My site/app is unexpectedly blocked");
        lblReportAnInappropriateURL.setTag("Report an inappropriate site");
        lblVPNisNotGettingBlocked.setTag("VPN not getting blocked");
    }

    void OpenCustomerForm(String msg) {
        if (Utilities.haveInternet(thisActivity)) {
            Bundle b = new Bundle();

            b.putString("type", msg);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            CustomerSupportFragment dv = new CustomerSupportFragment();
            dv.setArguments(b);
            // The four animators are, in order, for the form entering, this list leaving, this
            // list returning on pop, and the form leaving on pop.
            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
            // Replaces whatever fragment sits in frmRoot, which takes this list out of the
            // container. The tag lets the form be found later by name.
            transaction.replace(R.id.frmRoot, dv, "CustomerSupportFragment");

            // Without this entry, back would not return to this list, because the replaced list
            // would not be restored.
            transaction.addToBackStack("CustomerSupportFragment");
            // The commit is scheduled rather than run at once, so the form appears after this
            // click handler returns.
            transaction.commit();
        } else {
            // The message comes from the resources read in onCreateView, so it follows the
            // device's locale.
            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
        }
    }

    /**
     * Views whose id matches no case are ignored. Every issue case follows one pattern: read the
     * label's tag, trim it and open the form.
     */
    class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // Uses the activity's fragment manager. With an empty back stack the pop does
                    // nothing, so the screen stays.
                    thisActivity.getFragmentManager().popBackStack();

                    break;

                // Toggles on the layout's current state, so repeated taps alternate between
                // expanding and collapsing this group.
                case R.id.rytSetupIssues:
                    if (elnSetupIssues.isExpanded()) {
                        elnSetupIssues.collapse();
                    } else
                        elnSetupIssues.expand();
                    break;

                case R.id.rlNeedHelpToSetupFenlalinMain:
                    try {
                        // getTag() returns null if init() has not set a tag, and toString() on
                        // null would throw. The catch turns that into a log entry and no form is
                        // opened. The trim has no effect on the fixed tags set in init().
                        String str = lblNeedHelpToSetupFenlalinMain.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblNeedHelpToSetupFenlalinMain : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlNeedHelpToSetupFenlalinMeshRepeater:
                    try {
                        String str = lblNeedHelpToSetupFenlalinMeshRepeater.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblNeedHelpToSetupFenlalinMeshRepeater : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlAddAFenlalinMeshRepeater:
                    try {
                        String str = lblAddAFenlalinMeshRepeater.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAddAFenlalinMeshRepeater : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlHowManyFenlalinMeshRepeatersDoNeed:
                    try {
                        String str = lblHowManyFenlalinMeshRepeatersDoNeed.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblHowManyFenlalinMeshRepeatersDoNeed : " + e.getLocalizedMessage());
                    }
                    break;

                // A section header like rytSetupIssues: it only toggles its group and never opens
                // the form.
                case R.id.rytInternetIsNotWorking:
                    if (elnInternetIsNotWorking.isExpanded()) {
                        elnInternetIsNotWorking.collapse();
                    } else
                        elnInternetIsNotWorking.expand();
                    break;

                case R.id.rlInternetIsNotWorkingForSomeDevices:
                    try {
                        String str = lblInternetIsNotWorkingForSomeDevices.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblInternetIsNotWorkingForSomeDevices : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlInternetIsNotWorkingForAllDevices:
                    try {
                        String str = lblInternetIsNotWorkingForAllDevices.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblInternetIsNotWorkingForAllDevices : " + e.getLocalizedMessage());
                    }
                    break;

                // Same tag-to-form path as the rows above. This label's tag is only set in init(),
                // not its text.
                case R.id.rytCantConnectDevice:
                    try {
                        String str = lblCantConnectDevice.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblCantConnectDevice : " + e.getLocalizedMessage());
                    }
                    break;
                case R.id.rytMySiteAppIsUnexpectedlyBlocked:
                    try {
                        String str = lblMySiteAppIsUnexpectedlyBlocked.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblMySiteAppIsUnexpectedlyBlocked : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rytReportAnInappropriateURL:
                    try {
                        String str = lblReportAnInappropriateURL.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblReportAnInappropriateURL : " + e.getLocalizedMessage());
                    }
                    break;
                case R.id.rytVPNisNotGettingBlocked:
                    try {
                        String str = lblVPNisNotGettingBlocked.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblVPNisNotGettingBlocked : " + e.getLocalizedMessage());
                    }
                    break;

                // The third header, toggling the admin-app issue group.
                case R.id.rytReportIssuesRelatedtoAdminApp:
                    if (elnReportIssuesRelatedtoAdminApp.isExpanded()) {
                        elnReportIssuesRelatedtoAdminApp.collapse();
                    } else
                        elnReportIssuesRelatedtoAdminApp.expand();
                    break;

                case R.id.rlAppcrashedduringuse:
                    try {
                        String str = lblAppcrashedduringuse.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAppcrashedduringuse : " + e.getLocalizedMessage());
                    }
                    break;

                case R.id.rlAppDidNotFunctionAsExpected:
                    try {
                        String str = lblAppDidNotFunctionAsExpected.getTag().toString().trim();
                        OpenCustomerForm(str);
                    } catch (Exception e) {
                        Utilities.logErrors("while opening lblAppDidNotFunctionAsExpected : " + e.getLocalizedMessage());
                    }
                    break;

                // Not wrapped in a try block because no tag is read. The form receives an empty
                // string as its "type".
                case R.id.rytOtherIssues:
                    OpenCustomerForm("");
                    break;

                // Repeats the steps of OpenCustomerForm with a fixed type instead of a label's
                // tag, so any change to the transaction must be made in both places.
                case R.id.rytSendLogs:
                    try {
                        if (Utilities.haveInternet(thisActivity)) {
                            Bundle b = new Bundle();
                            String str = "Fenlalin app log";
                            b.putString("type", str);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            CustomerSupportFragment dv = new CustomerSupportFragment();
                            dv.setArguments(b);
                            transaction.setCustomAnimations(R.animator.scalexy_enter, R.animator.fade_out, R.animator.fade_in, R.animator.scalexy_exit);
                            transaction.replace(R.id.frmRoot, dv, "CustomerSupportFragment");

                            transaction.addToBackStack("CustomerSupportFragment");
                            transaction.commit();
                        } else {
                            Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                        }
                    } catch (Exception e) {
                        Utilities.logErrors("while opening rytSendLogs : " + e.getLocalizedMessage());
                    }
                    break;
            }
        }
    }
}
