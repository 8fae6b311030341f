/*
 * Shows a mesh-node setup screen where the user picks a location for a node, then passes that
 * location and the node's mac_id to SetUpMeshNodeCompleteFragment. onCreateView inflates and binds
 * the layout, then init reads the arguments (signal icon, mac_id), fills the spinner and a column
 * of row views from the same string array, and wires the click handlers. Tapping a row posts
 * message 1004 to mHandler, which records selectedSelectLocation and fires lblNext's click. The
 * lblNext handler falls back to the spinner position when no row was picked, substitutes the typed
 * text for "Other", and pushes the next fragment onto the back stack.
 */
package com.fenlalin.fragments.signin_section.meshsetup;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenlalin.R;
import com.fenlalin.activities.HomeActivity;
import com.fenlalin.activities.ParentActivity;
import com.fenlalin.datamodels.generic.SelectLocation;
import com.fenlalin.utils.DatabaseConnection;
import com.fenlalin.utils.Utilities;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class SetupFenlalinMeshNodeFragment extends Fragment {

    @BindView(R.id.frmHelp)
    FrameLayout frmHelp;

    @BindView(R.id.frmBackArrow)
    FrameLayout frmBackArrow;

    @BindView(R.id.lblNext)
    TextView lblNext;

    @BindView(R.id.imgSignalStrength)
    ImageView imgSignalStrength;

    @BindView(R.id.lblSelectLocation)
    TextView lblSelectLocation;

    @BindView(R.id.lblSpinnerLocation)
    TextView lblSpinnerLocation;

    @BindView(R.id.spinLocation)
    Spinner spinLocation;

    @BindView(R.id.lblLoading)
    TextView lblLoading;

    @BindView(R.id.rvLocations)
    RecyclerView rvLocations;

    @BindView(R.id.llLocations)
    LinearLayout llLocations;

    @BindView(R.id.ssLocations)
    ScrollView scLocations;

    @BindView(R.id.txtOthers)
    EditText txtOthers;

    /**
     * One entry per string in R.array.location_array, in array order, so a spinner position is
     * also an index into this list.
     */
    ArrayList<SelectLocation> lstSelectLocationBean=new ArrayList<>();
    /**
     * Set by message 1004 when a row is tapped; it stays null until then, and while it is null
     * lblNext uses the spinner position instead.
     */
    SelectLocation selectedSelectLocation;

    Activity thisActivity;
    DatabaseConnection dbConnect;
    Resources res;
    ArrayAdapter arrayAdapter;
    /**
     * Kept across onCreateView calls so that when the fragment's view is recreated the already
     * inflated layout is reused rather than inflated again.
     */
    View v;
    LinearLayoutManager selectLocationLayoutManager;
    Unbinder unbinder;

    /**
     * Raw argument text; getArgs parses it as an int to choose the signal icon.
     */
    String signal_strength="";
    /**
     * Copied unchanged into the next fragment's arguments; stays empty when the argument is
     * absent.
     */
    String mac_id="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Caches the activity, its resources and the host's database connection; the cast requires
        // the host to be a ParentActivity, otherwise it throws ClassCastException.
        thisActivity = getActivity();
        res = thisActivity.getResources();
        dbConnect = ((ParentActivity) thisActivity).dbConnect;

        if (v == null) {
            v = inflater.inflate(R.layout.fragment_setup_fenlalin_mesh_node, container, false);
        }
        // Binding must happen before init, since getArgs and every listener set up there touch the
        // bound fields.
        unbinder = ButterKnife.bind(this,v);
        // Bar colours are set only on API 23 and above; setStatusBarColor takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= 23) {
            Window window = thisActivity.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(thisActivity, R.color.white));
            window.setNavigationBarColor(ContextCompat.getColor(thisActivity, R.color.black_trans1));
        }

        init(v);

        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    void init(View v) {

        // Runs first so the signal icon is set as soon as the views are bound.
        getArgs();

        lblNext.setOnClickListener(new OnClick());
        lblSpinnerLocation.setOnClickListener(new OnClick());
        frmHelp.setOnClickListener(new OnClick());
        frmBackArrow.setOnClickListener(new OnClick());
        lblSelectLocation.setOnClickListener(new OnClick());

        // Invisible rather than gone, so the header keeps its spacing while offering no back
        // action on this step.
        frmBackArrow.setVisibility(View.INVISIBLE);

        spinLocation.setOnItemSelectedListener(new OnItemSelectedListener());
        // The spinner entries and the rows built below both come from R.array.location_array;
        // sharing that one source is what lets a spinner position index lstSelectLocationBean.
        arrayAdapter = new ArrayAdapter(thisActivity, R.layout.spinner_text, res.getStringArray(R.array.location_array));
        spinLocation.setAdapter(arrayAdapter);
        spinLocation.setSelection(0);
        arrayAdapter.setDropDownViewResource(R.layout.single_choice_dialog);

        v.setFocusableInTouchMode(true);
        v.requestFocus();
        // Consumes the back key's down event while the root view holds focus, so together with the
        // hidden back arrow the back key does not leave this step.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }
                return false;
            }
        });

        String[] locations=res.getStringArray(R.array.location_array);
        // init runs again when a cached view is reused, so the list and the row views are cleared
        // first; otherwise every location would appear twice.
        lstSelectLocationBean.clear();
        llLocations.removeAllViews();
        for (int i=0;i<locations.length;i++) {
            final SelectLocation selectLocation=new SelectLocation();
            // Both id and name are the array string itself; "Other" is later matched against this
            // exact, case-sensitive text.
            selectLocation.location_id=locations[i];
            selectLocation.location_name=locations[i];

            lstSelectLocationBean.add(selectLocation);

            LayoutInflater inflater = LayoutInflater.from(thisActivity);
            View view=inflater.inflate(R.layout.inflate_prioritize,llLocations,false);

            FrameLayout frmBg=(FrameLayout)view.findViewById(R.id.frmBg);
            final ImageView imgCheck=(ImageView)view.findViewById(R.id.imgCheck);
            TextView lblDeviceName=(TextView)view.findViewById(R.id.lblDeviceName);
            lblDeviceName.setText(selectLocation.location_name);

            // The row's SelectLocation is stored as the tag so the click listener reads it back
            // from whichever view was clicked.
            frmBg.setTag(selectLocation);
            imgCheck.setImageResource(R.drawable.radio_off);
            frmBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final SelectLocation data=(SelectLocation)v.getTag();
                    // Only the "Other" row switches its radio icon on here; other rows leave their
                    // icon off.
                    if (data.location_name.toString().equals("Other")) {
                        imgCheck.setImageResource(R.drawable.radio_on);
                    }
                    Bundle b=new Bundle();
                    b.putSerializable("data",data);
                    data.isSelected=true;
                    // The selection is delivered through mHandler as what 1004, with the location
                    // under key "data", rather than being handled inline.
                    Message msg=new Message();
                    msg.what=1004;
                    msg.obj=b;
                    mHandler.sendMessage(msg);
                }
            });
            llLocations.addView(view);
        }
    }

    /**
     * Reads "signal_strength" and "mac_id"; a missing key leaves the default. Thresholds: 1–19
     * red, 20–30 yellow, above 30 green, so "25" gives yellow and "31" green, while 0 or a
     * negative value leaves the layout's image. A non-numeric string makes Integer.parseInt throw
     * NumberFormatException.
     */
    void getArgs(){
        if (getArguments()!=null){
            if (getArguments().containsKey("signal_strength")){
                signal_strength=getArguments().getString("signal_strength");
                if(Integer.parseInt(signal_strength) > 0 && Integer.parseInt(signal_strength) < 20) {
                    imgSignalStrength.setImageResource(R.drawable.red_signal);
                } else if (Integer.parseInt(signal_strength) >= 20 && Integer.parseInt(signal_strength) <= 30) {
                    imgSignalStrength.setImageResource(R.drawable.yellow_signal);
                } else if (Integer.parseInt(signal_strength) > 30) {
                    imgSignalStrength.setImageResource(R.drawable.green_signal);
                }
            }
            if (getArguments().containsKey("mac_id")){
                mac_id=getArguments().getString("mac_id");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //hide bottom bar
        if (thisActivity instanceof HomeActivity) {
            ((HomeActivity) thisActivity).frmBottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class OnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frmBackArrow:
                    // Pops the latest back-stack entry.
                    thisActivity.getFragmentManager().popBackStack();
                    break;

                case R.id.lblNext:
                    // Without connectivity only an alert is shown and the user stays on this
                    // screen.
                    if(!Utilities.haveInternet(thisActivity)) {
                        Utilities.showAlert(thisActivity, res.getString(R.string.no_strong_internet));
                    } else {
                        // Send the selected location in the bundle; for "Other" use the text entered by the user

                        Bundle b=new Bundle();
                        // selectedSelectLocation is set by the 1004 message; when no row has been
                        // picked, the row at the spinner's current position is used.
                        if (selectedSelectLocation==null) {
                            selectedSelectLocation=lstSelectLocationBean.get(spinLocation.getSelectedItemPosition());
                        }
                        // Example: picking "Other" and typing " Garage " sends "Garage"; picking
                        // "Other" with an empty or blank field sends "Other" itself.
                        String str_location=selectedSelectLocation.location_name.toString().trim();
                        if (selectedSelectLocation.location_name.toString().equals("Other")
                                && txtOthers.getText().toString().trim().length()>0) {
                            str_location=txtOthers.getText().toString().trim();
                        }
                        b.putString("location",str_location);
                        b.putString("mac_id",mac_id);

                        // Replaces the content of frmRoot with the completion screen and records
                        // it on the back stack under the same name as its tag, so popping returns
                        // to this screen.
                        FragmentTransaction transaction= getFragmentManager().beginTransaction();
                        Fragment frag=new SetUpMeshNodeCompleteFragment();
                        frag.setArguments(b);
                        transaction.setCustomAnimations(R.animator.fragment_enter, R.animator.fragment_exit,
                                R.animator.fragment_reverse_enter, R.animator.fragment_reverse_exit);
                        transaction.replace(R.id.frmRoot,frag,"SetUpMeshNodeCompleteFragment");
                        transaction.addToBackStack("SetUpMeshNodeCompleteFragment");
                        transaction.commit();
                    }
                    break;

                case R.id.lblSelectLocation:
                case R.id.lblSpinnerLocation:
                    // Both labels open the spinner's dropdown, widening its tap target.
                    spinLocation.performClick();
                    break;

                default:
                    break;
            }
        }
    }

    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                Spinner spinner = (Spinner) parent;

                Utilities.logE("Spinner clicked "+spinner.getId()+","+position);
                // When the spinner has a child view, shows the array string at the chosen position
                // both in the spinner and in lblSpinnerLocation; any exception is printed and
                // swallowed.
                if(parent.getChildAt(0) != null && !parent.getChildAt(0).equals("")) {
                    ((TextView)spinLocation.getSelectedView()).setText(res.getStringArray(R.array.location_array)[position]);
                    lblSpinnerLocation.setText(res.getStringArray(R.array.location_array)[position]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            try {
                Spinner spinner = (Spinner) parent;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment; only what 1004 is acted
     * on, and other message codes are ignored.
     */
    Handler mHandler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // location row clicked
                case 1004:
                    try {
                        // Stores the tapped row and then runs the lblNext click path at once, so a
                        // single tap both selects and advances.
                        selectedSelectLocation= (SelectLocation) ((Bundle) msg.obj).getSerializable("data");
                        Utilities.logI("Selected location : "+selectedSelectLocation.location_name);

                        if (selectedSelectLocation.location_name.equals("Other")) {
                            lblNext.performClick();
                        }
                        else {
                            lblNext.performClick();
                            // For every location except "Other", lblNext and txtOthers are hidden
                            // after advancing; the "Other" branch leaves them visible so a typed
                            // name can still be sent.
                            lblNext.setVisibility(View.GONE);
                            txtOthers.setVisibility(View.GONE);
                        }
                    } catch (EmptyStackException e) {
                        Utilities.logI("Selected location error : "+e.getLocalizedMessage());
                    }

                    break;
            }
        }
    };
}
