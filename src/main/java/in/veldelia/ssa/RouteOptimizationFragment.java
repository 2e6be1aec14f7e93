/*
 * Shows a driver's students for the current trip and lets the driver reorder them by drag and
 * drop, then posts the new order to the server. onAttach stores the hosting HomeActivity in
 * context, and later lifecycle steps and network callbacks rely on it. onCreateView wires the
 * activity's tvSave button to toggle arrange mode, reads the school name from local NoSQL storage
 * and requests the student list, whose response fills filteredChildrenList for the adapter. While
 * arrange mode is on, the drag callbacks reorder that list in place, and the next button press
 * sends it as numbered parameters. Both requests share pDialog, shown in onStart and dismissed on
 * completion.
 */
package in.veldelia.ssa;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.colintmiller.simplenosql.NoSQL;
import com.colintmiller.simplenosql.NoSQLEntity;
import com.colintmiller.simplenosql.RetrievalCallback;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.Children;
import in.veldelia.model.Driver;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RouteOptimizationFragment extends Fragment implements SlideAndDragListView.OnDragDropListener {

    private String TAG = RouteOptimizationFragment.class.getSimpleName();
    /**
     * Set in onAttach, which rejects any host other than HomeActivity; onCreate and onCreateView
     * read its assets, preferences and tvSave, so they depend on onAttach having run first.
     */
    private HomeActivity context;
    private ProgressDialog pDialog;
    /**
     * Loading text carrying the custom font span, used as the message of the progress dialog that
     * each request shows in onStart.
     */
    SpannableStringBuilder spannableSB;
    private ApplicationPref appPref;
    private TextView tvSchoolName;

    private OnFragmentInteractionListener mListener;
    private SlideAndDragListView mListView;
    private Menu mMenu;
    private Toast mToast;
    /**
     * True while reordering is allowed; it decides whether the drag listener is attached, which
     * label tvSave shows and whether each row's handle button is visible.
     */
    boolean isArrange = false;

    public RouteOptimizationFragment() {
        // Required empty public constructor
    }

    public static RouteOptimizationFragment newInstance() {
        RouteOptimizationFragment fragment = new RouteOptimizationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Brings the UI in line with isArrange and must run after mListView is assigned; notifying the
     * adapter re-runs getView so every visible row shows or hides its handle button.
     */
    public void doChangeUI() {
        if (isArrange) {
            mListView.setOnDragDropListener(this);
            context.tvSave.setText(R.string.done);
        } else {
            mListView.setOnDragDropListener(null);
            context.tvSave.setText(R.string.rearrange);
        }
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same font is applied to Toasty messages and, through the span, to the loading text.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(font).apply();
        pDialog = new ProgressDialog(getActivity());
        appPref = ApplicationPref.getInstance(context);
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        spannableSB.setSpan(new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", font), 0, spannableSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each request's onStart replaces pDialog with a newly shown dialog; this instance exists
        // so that pDialog is not null before the first request starts.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        getActivity().setTitle(getResources().getString(R.string.route_optimization));
        context.setTripType();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_route_optimization, container, false);


        // Pressing while arranging posts the current order and then leaves arrange mode; pressing
        // otherwise enters it and announces it with a toast. Either way, doChangeUI then updates
        // the drag listener and the label.
        context.tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isArrange) {
                    setRearrangeStudentList();
                    isArrange = false;
                } else {
                    isArrange = true;
                    mAdapter.notifyDataSetInvalidated();
                    Toasty.success(context, getString(R.string.now_you_can_arrange_student), Toast.LENGTH_SHORT).show();
                }
                doChangeUI();
            }
        });

        tvSchoolName = view.findViewById(R.id.schoolName);
        // Only the first stored Driver entity is used for the school name; a null or empty result
        // is only logged and the name stays unset.
        NoSQL.with(context).using(Driver.class)
                .bucketId("bucket")
                .entityId("entityId")
                .retrieve(new RetrievalCallback<Driver>() {
                    @Override
                    public void retrievedResults(List<NoSQLEntity<Driver>> noSQLEntities) {
                        if (noSQLEntities == null) {
                            Log.d(TAG, "noSQLEntities null");

                        } else if (noSQLEntities.size() <= 0) {
                            Log.d(TAG, "noSQLEntities size 0");
                        } else {
                            Driver driver = noSQLEntities.get(0).getData();
                            tvSchoolName.setText(driver.getSchoolName());
                        }
                    }
                });

        // The list stays empty until the response arrives, because the adapter is attached to
        // mListView only in the success callback of this request.
        getStudentList();
        mMenu = new Menu(true);
        mListView = view.findViewById(R.id.lv_student_list);

        mListView.setMenu(mMenu);

        // One Toast is kept and reused by toast(), so a new message replaces the text of the
        // current one instead of queueing another.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);


        doChangeUI();

        return view;
    }


    /**
     * The single list that the adapter renders, the drag callbacks reorder and
     * setRearrangeStudentList sends, so its order on screen is the order posted.
     */
    private ArrayList<Children> filteredChildrenList = new ArrayList<>();

    // ==========================================================================
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return filteredChildrenList.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredChildrenList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is taken from the child object rather than its position, so it moves with the
            // child when rows are reordered.
            return filteredChildrenList.get(position).hashCode();
        }

        // Rows store their current position as an Integer tag, and touching any tagged child view
        // starts a drag of that row; returning false leaves the touch unconsumed.
        private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Object obj = v.getTag();
                if (obj != null && (obj instanceof Integer)) {
                    mListView.startDrag((int) obj);
                }
                return false;
            }
        };


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CustomViewHolder holder = null;

            View view = convertView;

            // A new row inflates the layout, caches its child views in a holder and attaches the
            // touch listener once; recycled rows reuse that holder.
            if (view == null) {
                holder = new CustomViewHolder();

                view = LayoutInflater.from(context).inflate(R.layout.single_student, null);

                holder.txtName = view.findViewById(R.id.tvSname);
                holder.imageButton = view.findViewById(R.id.imageButton);
                holder.imageView = view.findViewById(R.id.userImage);


                holder.txtName.setOnTouchListener(mOnTouchListener);
                holder.imageButton.setOnTouchListener(mOnTouchListener);
                holder.imageView.setOnTouchListener(mOnTouchListener);


                view.setTag(holder);
            } else {
                holder = (CustomViewHolder) view.getTag();
            }

            if (isArrange) {
                holder.imageButton.setVisibility(View.VISIBLE);

            } else {
                holder.imageButton.setVisibility(View.GONE);
            }


            Children children = (Children) getItem(position);

            // Names are joined with single spaces, e.g. "Ravi", "K", "Shah" gives "Ravi K Shah";
            // an empty middle name leaves two spaces, and a null part prints as "null".
            String chilrenName = children.getFname() + " " + children.getMname() + " " + children.getSname();

            holder.txtName.setText(chilrenName);

            // Tags are reset on every bind because a recycled view may now show a different
            // position, and the touch listener reads them to choose the row to drag.
            holder.txtName.setTag(position);
            holder.imageButton.setTag(position);
            holder.imageView.setTag(position);

            return view;
        }

        class CustomViewHolder {
            public TextView txtName;
            public ImageButton imageButton;
            public ImageView imageView;
            public View view;
        }
    };


    // ======================================================================
    private Children mDraggedEntity;

    @Override
    public void onDragViewStart(int position) {
        // Remembers the child under the finger so that onDragViewDown can put it back into the
        // list when it is dropped.
        mDraggedEntity = filteredChildrenList.get(position);
    }

    @Override
    public void onDragDropViewMoved(int fromPosition, int toPosition) {
        // Moves are done as a remove followed by an insert, e.g. [A,B,C] moved from 0 to 2 becomes
        // [B,C] and then [B,C,A].
        Children moved = filteredChildrenList.remove(fromPosition);
        filteredChildrenList.add(toPosition, moved);
    }

    @Override
    public void onDragViewDown(int position) {
        // On drop, the slot at the drop position is overwritten with the child captured at drag
        // start.
        filteredChildrenList.set(position, mDraggedEntity);
    }


    /**
     * Sends "count" plus keys "1" to "n" holding child ids in display order, e.g. children with
     * ids 7 and 3 give count=2, 1=7, 2=3; an empty list sends only count=0.
     */
    private void setRearrangeStudentList() {
        RequestParams params = new RequestParams();
        params.put("count", filteredChildrenList.size());

        for (int i = 0; i < filteredChildrenList.size(); i++) {
            params.put("" + (i + 1), filteredChildrenList.get(i).getChildId());
        }

        Log.w(TAG, "setRearrangeStudentList: " + params);

        new RequestHandler().post(Constants.URL_StudentOrder, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The body is decoded with the platform default charset before JSON parsing.
                    String res = new String(responseBody);
                    Log.d(TAG, "res : " + res);
                    JSONObject json = new JSONObject(res);

                    // Only status "1" and "0" give feedback. Any other status shows nothing; a
                    // body that is not JSON or has no status shows the error toast.
                    if (json.getString("status").equals("1")) {

                        Toasty.success(context, getString(R.string.successfully_arranged_student), Toast.LENGTH_SHORT).show();

                    } else if (json.getString("status").equals("0")) {
                        StaticData.showErrorToast(context, context.getString(R.string.error_message));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    StaticData.showErrorToast(context, context.getString(R.string.error_message));
                }
                pDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pDialog.dismiss();
                Log.d(TAG, "onFailure" + error.getLocalizedMessage());
                StaticData.showErrorToast(context, context.getString(R.string.error_message));
            }

            @Override
            public void onStart() {
                // called before request is started
                pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
            }

            @Override
            public void onFinish() {

                // The success and failure callbacks may already have dismissed the dialog, so it
                // is dismissed here only if it is still showing.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        // Interaction events are forwarded only when a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not HomeActivity throws here, because the fragment uses its tvSave and
        // setTripType members.
        if (activity instanceof HomeActivity) {
            context = (HomeActivity) activity;
        } else {
            throw new ClassCastException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Requests the students linked to this device's driver id; status "1" parses the result array,
     * filters it for the current trip and attaches the adapter, status "0" shows the no-student
     * dialog, and a parse failure shows the error dialog.
     */
    private void getStudentList() {

        RequestParams params = new RequestParams();
        params.put("did", MainApplication.getInstance().getDriverDeviceId());
        Log.w(TAG, "getStudentList: " + params);

        new RequestHandler().post(Constants.URL_StudentList, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed before parsing, so an error dialog raised afterwards is
                // not shown beneath it.
                pDialog.dismiss();
                try {
                    Log.d(TAG, "onSuccess");
                    String res = new String(responseBody);
                    Log.d(TAG, "res" + res);
                    JSONObject json = new JSONObject(res);

                    if (json.getString("status").equals("1")) {
                        ArrayList<Children> studentList = MainApplication.getInstance().getParser().getChildren(json.getJSONArray("result").toString());
                        filteredChildrenList.clear();
                        getfilteredChildrenList(studentList, filteredChildrenList);
                        // The adapter is attached each time the request succeeds, which makes the
                        // list render the freshly filtered contents.
                        mListView.setAdapter(mAdapter);
                    } else if (json.getString("status").equals("0")) {
                        StaticData.showErrorDailog(context, getString(R.string.no_student));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StaticData.showErrorDailog(context, getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pDialog.dismiss();
                StaticData.showErrorDailog(context, getString(R.string.error_message));
            }

            @Override
            public void onStart() {
                // called before request is started
                pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
            }

            @Override
            public void onFinish() {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Replaces the text of the shared Toast and shows it again.
     */
    private void toast(String text) {
        mToast.setText(text);
        mToast.show();
    }

    // Keeps only the children that belong to the currently selected trip
    private void getfilteredChildrenList(ArrayList<Children> childrenList, ArrayList<Children> filteredChildrenList) {
        // With preference IS_MAIN_TRIP_2 (default false) set, only trip type "2" is kept;
        // otherwise every other type is kept, compared case-insensitively. E.g. types "1", "2",
        // "3" keep only "2" when it is set, and "1" and "3" when it is not.
        filteredChildrenList.clear();
        for (Children children : childrenList) {
            if (appPref.getValue("IS_MAIN_TRIP_2", false)) {
                if (children.getTripType().equalsIgnoreCase("2")) {
                    filteredChildrenList.add(children);
                }
            } else {
                if (!children.getTripType().equalsIgnoreCase("2")) {
                    filteredChildrenList.add(children);
                }
            }
        }
    }
}
