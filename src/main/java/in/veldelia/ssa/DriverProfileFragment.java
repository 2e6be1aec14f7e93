/*
 * Shows the signed-in driver's profile, read from local NoSQL storage, on a single screen.
 * onAttach keeps the host HomeActivity; onCreate needs it for asset access, so attachment must
 * come first, which the fragment lifecycle guarantees. onCreateView binds the text views and then
 * asks the store for the saved Driver record; the callback fills those views from the record and
 * from a JSON attributes string inside it. onResume sets the screen title and calls back into the
 * host activity each time the screen becomes visible.
 */
package in.veldelia.ssa;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;

import es.dmoral.toasty.Toasty;

import in.veldelia.R;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;

import java.util.List;

import org.json.JSONObject;

public class DriverProfileFragment extends Fragment {
    private String TAG = "DriverProfileFragment";

    /**
     * Host activity stored by onAttach; it is used for assets, the NoSQL store and the setTripType
     * call in onResume.
     */
    private HomeActivity context;

    /**
     * Only read by onButtonPressed, which does nothing while it is null, and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private ProgressDialog pDialog;

    private TextView tvDriverName;

    private TextView tvIdentifire;

    private TextView tvSchoolName;

    private TextView tvContactNumber;

    private TextView tvAlternativeContactNumber;

    private TextView tvPermentAdddress;

    private TextView tvLicenceNumber;

    private TextView tvPanNumber;

    private TextView tvVehicleCategory;

    private TextView tvVehicleModel;

    private TextView tvVehicleCapacity;

    private TextView tvVehicleNumber;

    private TextView tvVehicleType;

    public DriverProfileFragment() {

    }


    public static DriverProfileFragment newInstance() {
        DriverProfileFragment fragment = new DriverProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getResources().getString(R.string.loading));
        pDialog.setCancelable(false);
        // Depends on context set in onAttach; the loaded font becomes the typeface for every
        // Toasty toast shown after this point.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.profile_listing, container, false);
        tvDriverName = view.findViewById(R.id.tvDriverName);
        tvIdentifire = view.findViewById(R.id.tvIdentifire);
        tvSchoolName = view.findViewById(R.id.tvSchoolName);
        tvContactNumber = view.findViewById(R.id.tvContactNumber);
        tvAlternativeContactNumber = view.findViewById(R.id.tvAlternativeContactNumber);
        tvPermentAdddress = view.findViewById(R.id.tvPermentAdddress);
        tvLicenceNumber = view.findViewById(R.id.tvLicenceNumber);
        tvPanNumber = view.findViewById(R.id.tvPanNumber);
        tvVehicleCategory = view.findViewById(R.id.tvVehicleCategory);
        tvVehicleModel = view.findViewById(R.id.tvVehicleModel);
        tvVehicleCapacity = view.findViewById(R.id.tvVehicleCapacity);
        tvVehicleNumber = view.findViewById(R.id.tvVehicleNumber);
        tvVehicleType = view.findViewById(R.id.tvVehicleType);
        // Reads the single record saved under bucket "bucket" and entity "entityId". The views
        // above must be bound before this call because the callback writes into them.
        NoSQL.with(context).using(Driver.class).bucketId("bucket").entityId("entityId").retrieve(new RetrievalCallback<Driver>() {
            @Override
            public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                // A null or empty result only logs, so every view keeps the text given by the
                // layout.
                if (noSQLEntities == null) {
                    Log.d(TAG, "noSQLEntities null");
                } else if (noSQLEntities.isEmpty()) {
                    Log.d(TAG, "noSQLEntities size 0");
                } else {
                    // Only the first entity is used if more than one is returned.
                    Driver driver = noSQLEntities.get(0).getData();
                    // One try covers every assignment, so a failure stops the remaining ones. For
                    // example, if getAttributes() is not valid JSON, school name through category
                    // are already filled, while address, licence, plate, capacity, type and PAN
                    // keep their layout text.
                    try {
                        tvSchoolName.setText(driver.getSchoolName());
                        tvDriverName.setText(driver.getName());
                        tvIdentifire.setText(driver.getUniqueid());
                        tvContactNumber.setText(driver.getPhone());
                        tvAlternativeContactNumber.setText(driver.getContact());
                        tvVehicleModel.setText(driver.getModel());
                        tvVehicleCategory.setText(driver.getCategory());
                        // Attribute keys are looked up by their exact display-style names, spaces
                        // included; a key that is absent gives an empty string rather than an
                        // exception.
                        JSONObject jObjectAttributes = new JSONObject(driver.getAttributes());
                        tvPermentAdddress.setText(jObjectAttributes.has("Driver Address") ? jObjectAttributes.getString("Driver Address") : "");
                        tvLicenceNumber.setText(jObjectAttributes.has("Driving Licence Number") ? jObjectAttributes.getString("Driving Licence Number") : "");
                        tvVehicleNumber.setText(jObjectAttributes.has("Number Plate") ? jObjectAttributes.getString("Number Plate") : "");
                        tvVehicleCapacity.setText(jObjectAttributes.has("Capacity") ? jObjectAttributes.getString("Capacity") : "");
                        if(jObjectAttributes.has("Type")) {
                            tvVehicleType.setText(jObjectAttributes.getString("Type"));
                        } else {
                            tvVehicleType.setText("");
                        }
                        if(jObjectAttributes.has("Pan Card Number")) {
                            tvPanNumber.setText(jObjectAttributes.getString("Pan Card Number"));
                        } else {
                            tvPanNumber.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Passes the URI to the listener, and silently does nothing when no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        getActivity().setTitle(getResources().getString(R.string.profile));
        // Runs on every resume, before super.onResume, so the host activity refreshes its
        // trip-type state whenever this screen returns to the foreground.
        context.setTripType();
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host other than HomeActivity fails at attach time, even though the message names the
        // listener interface.
        if (context instanceof HomeActivity) {
            this.context=(HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

}
