/*
 * Fetches one month's commission list from the server, shows it in a RecyclerView, and exports it
 * as a PDF in the public Downloads folder, then posts a notification that opens the file.
 * onCreateView loads the current month, and the month picker in getDate loads any other month
 * through getCommissionReport. The response fills the shared fields commissions and totalAmount,
 * and Months holds the chosen month. The PDF button, or the permission callback after a grant,
 * passes commissions to createPdf, which builds the header tables, calls createTable, adds one
 * fillRow per entry and finally calls sendNotification. onAttach must have stored the host before
 * onCreate runs, because onCreate reads context.
 */
package in.veldelia.ssa;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.html.WebColors;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import es.dmoral.toasty.Toasty;

import in.veldelia.FontClass.CustomTypefaceSpan;
import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.adapter.CommissionReportAdapter;
import in.veldelia.model.Commission;
import in.veldelia.model.OnFragmentInteractionListener;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A fragment that only works inside HomeActivity. It reads that activity's btnPdf and setTripType,
 * and it keeps the last fetched month in fields that the PDF export reuses.
 */
public class CommissionReportFragment extends Fragment {

    private String TAG = "CommissionReportFragment";

    /**
     * Set only in onAttach. It is null until then, so onCreate and every network callback depend
     * on the fragment being attached first.
     */
    private HomeActivity context;
    private OnFragmentInteractionListener mListener;
    private RecyclerView rvStudent, rvStudentretrun;
    private ApplicationPref appPref;

    private TextView tvTotalAmount;
    CommissionReportAdapter adapter;
    private Button btnMoreFilter;
    private TextView tvSelectedmonth, txtGone;
    private LinearLayout llSelectMonth;
    private PdfPCell cell;
    private Image bgImage;

    SpannableStringBuilder spannableSB;
    /**
     * Months is "year-month" with no zero padding, for example "2024-3". It names the PDF file
     * and, after reformatting, fills the month cell. totalAmount is printed after "Rs." in the
     * PDF.
     */
    String totalAmount = "", Months = "";
    /**
     * The last list parsed from a server reply. It stays null until the first successful parse.
     * The PDF button and the permission callback both read it.
     */
    ArrayList<Commission> commissions;
    private String Selectdate;
    private ProgressDialog pDialog;

    /**
     * myColor fills the table header cells, myColor1 colours the header text font, and myColor2 is
     * the page background and the background of the info cells.
     */
    BaseColor myColor = WebColors.getRGBColor("#687C91");
    BaseColor myColor1 = WebColors.getRGBColor("#F0F0F0");
    BaseColor myColor2 = WebColors.getRGBColor("#E2E2E2");
    public String FONT = "helvetica";
    NotificationManager manager;
    TaskStackBuilder stackBuilder;
    PendingIntent pIntent;
    /**
     * Request code that ties requestPermissions in checkExternalPermissions to the matching case
     * in onRequestPermissionsResult.
     */
    public static final int EXTERNAL_STORAGE = 4;

    /**
     * Each entry is checked separately, and only the ones not yet granted are requested.
     */
    String[] ExternalStorage = {

            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};


    public CommissionReportFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is empty. No arguments are read anywhere in the fragment.
     */
    public static CommissionReportFragment newInstance() {
        CommissionReportFragment fragment = new CommissionReportFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Gujarati font from assets becomes the global Toasty typeface and the font of the
        // loading text span.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(typeface).apply(); // optional
        // getCommissionReport's onStart replaces this dialog with the one from
        // ProgressDialog.show, so later dismiss calls act on that newer dialog.
        pDialog = new ProgressDialog(context);
        appPref = ApplicationPref.getInstance(context);
        // Built once and reused as the message of every loading dialog.
        spannableSB = new SpannableStringBuilder(getString(R.string.loading));
        spannableSB.setSpan(new CustomTypefaceSpan("fonts/Lohit-Gujarati.ttf", typeface), 0, spannableSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        pDialog.setCancelable(false);


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.list_commision_report, container, false);
        rvStudent = v.findViewById(R.id.rv_student_commision_list);
        llSelectMonth = v.findViewById(R.id.llSelectMonth);
        tvSelectedmonth = v.findViewById(R.id.tvSelectedmonth);
        tvTotalAmount = v.findViewById(R.id.total_amount);
        txtGone = v.findViewById(R.id.txtGone);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        rvStudent.setLayoutManager(mLayoutManager);


        // The button belongs to the host activity, so the listener is registered again every time
        // the view is created. When permissions are missing, checkExternalPermissions asks for
        // them and returns false, and the export continues in onRequestPermissionsResult instead.
        context.btnPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final boolean isPermissionsGranted = checkExternalPermissions();
                    if (isPermissionsGranted) {
                        if (commissions != null && !commissions.isEmpty()) {
                            // createPdf returns null when any step fails, so the success toast
                            // appears only after a file was written.
                            if (createPdf(commissions) != null)
                                Toasty.success(getContext(), "File Downloading...", Toast.LENGTH_SHORT).show();
                        } else {
                            Toasty.error(getContext(), "No Data Available...", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        llSelectMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDate();
            }
        });

        // Calendar months start at 0, so March reads as 2 and becomes 3. In 2024 that gives the
        // label "3/2024" and Months "2024-3".
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH) + 1;
        final String monthName = String.valueOf(month);
        final String yearName = String.valueOf(year);

        tvSelectedmonth.setText(monthName + "/" + yearName);
        Months = yearName + "-" + monthName;
        // Every view creation reloads the current month, even if another month was picked earlier.
        getCommissionReport(monthName, yearName);
        return v;
    }


    /**
     * Opens a Holo-themed picker that starts on today. Picking a date updates the label and Months
     * and then fetches that month, so the list, the total and the next PDF all follow the choice.
     */
    private void getDate() {
        Calendar cal = Calendar.getInstance();
        final int day = cal.get(Calendar.DAY_OF_MONTH);
        final int month = cal.get(Calendar.MONTH);
        final int year = cal.get(Calendar.YEAR);


        DatePickerDialog mDatePicker = new DatePickerDialog(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Dialog), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {

                // selectedMonth is zero-based like Calendar.MONTH. Adding 1 makes a June pick send
                // "6".
                Selectdate = selectedYear + "/" + (selectedMonth + 1) + "/" + selectedDay;
                tvSelectedmonth.setText((selectedMonth + 1) + "/" + selectedYear);
                Months = selectedYear + "-" + (selectedMonth + 1);

                String changeMnth = String.valueOf(selectedMonth + 1);
                String changeyr = String.valueOf(selectedYear);
                getCommissionReport(changeMnth, changeyr);

            }
        }, year, month, day);


        // Looks up the platform's own "day" view id. If the id is 0 or the view is absent, the
        // picker keeps its day column, and only the month and year still matter.
        int mDay = Resources.getSystem().getIdentifier("day", "id", "android");
        if (mDay != 0) {
            View dayPicker = mDatePicker.getDatePicker().findViewById(mDay);
            if (dayPicker != null) {
                //found the day picker, hide it!
                dayPicker.setVisibility(View.GONE);
            }
        }
        // No date after now can be picked, so future months cannot be requested.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
        mDatePicker.show();
    }

    /**
     * Returns true from Android 10 on, where these permissions no longer govern writing to
     * Downloads, or when every permission in ExternalStorage is already granted. Otherwise it
     * requests just the missing ones under EXTERNAL_STORAGE and returns false.
     */
    public boolean checkExternalPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return true;
        List<String> permissionsNeeded = new ArrayList<>();
        for (String p : ExternalStorage) {
            int result = ContextCompat.checkSelfPermission(context, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(p);
            }
        }
        if (!permissionsNeeded.isEmpty()) {
            requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    /**
     * Only the EXTERNAL_STORAGE request is handled. Export restarts only when every returned
     * result is a grant and a non-empty list is loaded. No toast is shown on this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case EXTERNAL_STORAGE: {
                boolean allPermissionsGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }
                try {
                    if (allPermissionsGranted) {
                        if (commissions != null && commissions.size() != 0)
                            createPdf(commissions);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Posts userid, month, year and trip_type as form parameters. Month and year are unpadded
     * strings such as "3" and "2024".
     */
    private void getCommissionReport(String month, String year) {
        RequestParams params = new RequestParams();
        params.put("userid", MainApplication.getInstance().getDriverDeviceId());
        params.put("month", month);
        params.put("year", year);
        // The trip type sent to the server comes only from IS_MAIN_TRIP_1: "1" when it is set or
        // not stored yet (main trip 1, as the title shows), "2" otherwise.
        if (appPref.getValue("IS_MAIN_TRIP_1", true)) {
            params.put("trip_type", "1");
        } else {
            params.put("trip_type", "2");
        }

        Log.w(TAG, "getCommissionReport:" + params);
        new RequestHandler().post(Constants.URL_CommissionReport, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows an indeterminate dialog that cannot be cancelled, with the styled loading
                // text. It is stored in pDialog so that onSuccess, onFailure and onFinish can all
                // close it.
                pDialog = ProgressDialog.show(context, null, spannableSB, true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    ArrayList<Commission> commissionsList = new ArrayList<>();
                    String res = new String(response);
                    Log.d(TAG, "res : " + res);
                    JSONObject object = new JSONObject(res);
                    // Status "1" shows the full parsed list. totalcommission replaces totalAmount
                    // only when present, so without it the previous total stays on screen and in
                    // the PDF.
                    if (object.getString("status").equals("1")) {

                        commissions = MainApplication.getInstance().getParser().getCommission(object.getJSONArray("result").toString());
                        adapter = new CommissionReportAdapter(commissions);
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
                        rvStudent.setLayoutAnimation(controller);
                        rvStudent.setAdapter(adapter);
                        if (object.has("totalcommission")) {
                            totalAmount = object.getString("totalcommission");
                            tvTotalAmount.setText(" " + MainApplication.currency + totalAmount);
                        }
                    } else if (object.getString("status").equals("0")) {
                        commissions = MainApplication.getInstance().getParser().getCommission(object.getJSONArray("result").toString());
                        adapter = new CommissionReportAdapter(getApplyFilter(commissions, commissionsList));
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
                        rvStudent.setLayoutAnimation(controller);
                        rvStudent.setAdapter(adapter);
                        totalAmount = "";
                        tvTotalAmount.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not parsing succeeded. The empty-state text shows for a null or
                // empty list.
                if (commissions == null || commissions.size() == 0) {
                    txtGone.setVisibility(View.VISIBLE);
                } else {
                    txtGone.setVisibility(View.GONE);
                }
                pDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                Log.d(TAG, "onFailure" + e.getLocalizedMessage());
                // The earlier month's list is not printed under the newly picked month.
                commissions = null;
                pDialog.dismiss();
                StaticData.showErrorDailog(context, context.getString(R.string.error_message));
            }

            // onSuccess and onFailure have already dismissed the dialog, so the isShowing check
            // avoids a second dismiss.
            @Override
            public void onFinish() {
                if (pDialog.isShowing())
                    pDialog.dismiss();
            }
        });
    }

    /**
     * Clears the output list, then fills it from commissions. With IS_MAIN_TRIP_2 set (default
     * false), only rows whose trip type is "2", ignoring case, are kept. Otherwise every row is
     * copied. For rows of types 1, 2 and 2 with the flag on, two rows come back. The preference is
     * read again for each row, and the returned list is the one passed in.
     */
    private ArrayList<Commission> getApplyFilter(ArrayList<Commission> commissions, ArrayList<Commission> filteredCommissions) {
        Log.d("commissionsList ", "size :: " + commissions.size());
        filteredCommissions.clear();
        for (Commission commission : commissions) {
            if (appPref.getValue("IS_MAIN_TRIP_2", false)) {
                if (commission.getTripType().equalsIgnoreCase("2")) {
                    filteredCommissions.add(commission);
                }
            } else {
                filteredCommissions.add(commission);
            }
        }
        Log.d("filteredCommissions ", "size :: " + filteredCommissions.size());
        return filteredCommissions;
    }

    /**
     * Does nothing while mListener is null. onDetach sets it to null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Any host other than HomeActivity throws ClassCastException here, which stops the fragment
     * from attaching.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
     * The rupee sign is a literal prefix. "000" rounds half-even to a whole number and pads it to
     * at least three digits, so 7.6 gives "₹ 008" and 1234.5 gives "₹ 1234".
     */
    public static String formatter(Double value) {
        DecimalFormat formatter = new DecimalFormat("\u20b9 000");
        return formatter.format(value);
    }

    /**
     * Runs on every resume, so the title and the host's trip type are refreshed after returning
     * from another screen.
     */
    @Override
    public void onResume() {
        getActivity().setTitle(getResources().getString(R.string.transportationReport));
        context.setTripType();
        super.onResume();
    }

    public void getFontForThisLanguage() {
        if (MainApplication.getLang().equals("gu")) {
            FontFactory.getFont(FONT, "Cp1250", true);

        } else if (MainApplication.getLang().equals("en")) {
            FontFactory.getFont(FONT, "Cp1253", true);

        }
    }

    /**
     * f is the title font, f1 the info-table font, f3 the spacer font, f4 the row font and f5 the
     * header font in myColor1. They are set only for language "gu" or "en". For any other language
     * they keep their earlier values, which are null on the first export.
     */
    Font f;
    Font f1;
    Font f2;
    Font f3;
    Font f4;
    Font f5;
    /**
     * path is reused in the success toast, and file is the value createPdf returns.
     */
    private File dir;
    private File file;
    private String path;

    /**
     * Writes a 600 by 720 point document with a myColor2 background. The page holds a centred
     * title, a driver, school and phone row, a total and month row, then a header row from
     * createTable and one row per entry. It returns the written file, or null after any failure.
     */
    public File createPdf(ArrayList<Commission> commissionarrayList) throws FileNotFoundException {
        path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        Rectangle pagesize = new Rectangle(600, 720);
        pagesize.setBackgroundColor(myColor2);
        Document document = new Document(pagesize);
        try {
            // The first try is "2024-3.pdf". If that exists, the names "2024-3(1).pdf",
            // "2024-3(2).pdf" and so on are tried in turn.
            file = new File(dir, Months + ".pdf");
            // pick the first file name that is not taken yet
            for (int i = 1; file.exists() && i < Integer.MAX_VALUE; i++) {
                file = new File(dir, Months + "(" + i + ")" + ".pdf");
            }
            // Every step from here on sits inside one catch-all. A failure logs, closes the
            // document and returns null.
            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));

            // The path is kept as a string so that sendNotification can build the view URI from it
            // after the document closes.
            final String filename = file.toString();
            document.open();


            // Both branches load the same Helvetica sizes, so the language only decides whether
            // the fonts are set at all.
            if (MainApplication.getLang().equals("gu")) {

                f = FontFactory.getFont("helvetica", 15F, Font.BOLD);
                f1 = FontFactory.getFont("helvetica", 13F, Font.BOLD);
                f2 = FontFactory.getFont("helvetica", 8F, Font.BOLD);
                f3 = FontFactory.getFont("helvetica", 8f);
                f4 = FontFactory.getFont("helvetica", 10f, Font.BOLD);
                f5 = FontFactory.getFont("helvetica", 13f, Font.BOLD, myColor1);


            } else if (MainApplication.getLang().equals("en")) {
                f = FontFactory.getFont("helvetica", 15F, Font.BOLD);
                f1 = FontFactory.getFont("helvetica", 13F, Font.BOLD);
                f2 = FontFactory.getFont("helvetica", 8F, Font.BOLD);
                f3 = FontFactory.getFont("helvetica", 8f);
                f4 = FontFactory.getFont("helvetica", 10f, Font.BOLD);
                f5 = FontFactory.getFont("helvetica", 13f, Font.BOLD, myColor1);
            }

          /*Create Header Style and add title*/
            Paragraph headtitle = new Paragraph(getResources().getString(R.string.driverTransportation_feesForPDF), f);
            headtitle.setAlignment(Element.ALIGN_CENTER);
            document.add(headtitle);
            // A single space in the small font adds one blank line under the title.
            Paragraph heading = new Paragraph(" ", f3);
            headtitle.setAlignment(Element.ALIGN_CENTER);
            document.add(heading);

            // Six columns in the ratio 110:80:70:190:140:115, spread over 110% of the content
            // width. One row holds three pairs: driver, school and phone. Labels are right-aligned
            // and values left-aligned, so each pair meets at the shared column edge.
            PdfPTable proof = new PdfPTable(6);
            proof.setWidthPercentage(110f);
            proof.setWidths(new float[]{110f, 80f, 70f, 190f, 140f, 115f});

            //block1
            PdfPCell drivername = new PdfPCell();
            Paragraph lblname = new Paragraph(getResources().getString(R.string.driver_name), f1);
            lblname.setAlignment(Element.ALIGN_RIGHT);
            drivername.addElement(lblname);
            drivername.setBackgroundColor(myColor2);

            PdfPCell drivernamelbl = new PdfPCell();
            Paragraph labelname = new Paragraph(MainApplication.getInstance().getDriverName(), f1);
            labelname.setAlignment(Element.ALIGN_LEFT);
            drivernamelbl.addElement(labelname);
            drivernamelbl.setBackgroundColor(myColor2);

            //block2
            PdfPCell schoolname = new PdfPCell();
            Paragraph schoollbl = new Paragraph(getResources().getString(R.string.school), f1);
            schoollbl.setAlignment(Element.ALIGN_RIGHT);
            schoolname.addElement(schoollbl);
            schoolname.setBackgroundColor(myColor2);


            PdfPCell schoolnamelbl = new PdfPCell();
            Paragraph schoollblname = new Paragraph(MainApplication.getInstance().getSchoolName(), f1);
            schoollblname.setAlignment(Element.ALIGN_LEFT);
            schoolnamelbl.addElement(schoollblname);
            schoolnamelbl.setBackgroundColor(myColor2);


            //block3
            PdfPCell PhoneNumber = new PdfPCell();
            Paragraph PhoneNumberlbl = new Paragraph(getResources().getString(R.string.phone_number_for_pdf), f1);
            PhoneNumberlbl.setAlignment(Element.ALIGN_RIGHT);
            PhoneNumber.addElement(PhoneNumberlbl);
            PhoneNumber.setBackgroundColor(myColor2);

            PdfPCell PhoneNumberNumber = new PdfPCell();
            Paragraph PhoneNumberNo = new Paragraph(MainApplication.getInstance().getPhoneNumber(), f1);
            PhoneNumberNo.setAlignment(Element.ALIGN_LEFT);
            PhoneNumberNumber.addElement(PhoneNumberNo);
            PhoneNumberNumber.setBackgroundColor(myColor2);


            drivername.setBorder(PdfPCell.NO_BORDER);
            drivernamelbl.setBorder(PdfPCell.NO_BORDER);
            schoolname.setBorder(PdfPCell.NO_BORDER);
            schoolnamelbl.setBorder(PdfPCell.NO_BORDER);
            PhoneNumber.setBorder(PdfPCell.NO_BORDER);
            PhoneNumberNumber.setBorder(PdfPCell.NO_BORDER);

            proof.addCell(drivername);
            proof.addCell(drivernamelbl);
            proof.addCell(schoolname);
            proof.addCell(schoolnamelbl);
            proof.addCell(PhoneNumber);
            proof.addCell(PhoneNumberNumber);

            // Six empty borderless cells make up a complete second row, which acts as a gap below
            // the info row.
            PdfPCell proofSpacer = new PdfPCell();
            proofSpacer.setBorder(Rectangle.NO_BORDER);
            proof.addCell(proofSpacer);
            proof.addCell(proofSpacer);
            proof.addCell(proofSpacer);
            proof.addCell(proofSpacer);
            proof.addCell(proofSpacer);
            proof.addCell(proofSpacer);

            document.add(proof);


            // Columns three and four have zero width, so their empty cells take no space. The row
            // reads: total label, total value, then the month label and month value at the right.
            PdfPTable proof1 = new PdfPTable(6);
            proof1.setWidthPercentage(120f);

            proof1.setWidths(new float[]{140f, 100f, 0f, 0f, 80f, 130f});

            PdfPCell totalfees = new PdfPCell();
            Paragraph totalfeelbl = new Paragraph(getResources().getString(R.string.totalTransportation_fees), f1);
            totalfeelbl.setAlignment(Element.ALIGN_RIGHT);
            totalfees.addElement(totalfeelbl);

            PdfPCell totalfeesno = new PdfPCell();
            // On a status "0" reply totalAmount is empty, so this cell shows just "Rs.".
            String feesnumber = "Rs." + totalAmount;
            Paragraph totalfeelblno = new Paragraph(feesnumber, f1);
            totalfeelblno.setAlignment(Element.ALIGN_LEFT);
            totalfeesno.addElement(totalfeelblno);

            PdfPCell drivernamelbl1 = new PdfPCell();
            Paragraph labelname1 = new Paragraph("");
            labelname1.setAlignment(Element.ALIGN_RIGHT);
            drivernamelbl1.addElement(labelname1);

            // "2024-3" parses with "yyyy-MM" and prints as "Mar 2024" in the default locale.
            // Unparsable input is returned unchanged.
            String newDate = getFormatedDateTime(Months, "yyyy-MM", "MMM yyyy");

            PdfPCell Month = new PdfPCell();
            Paragraph Monthno = new Paragraph("");
            Monthno.setAlignment(Element.ALIGN_LEFT);
            Month.addElement(Monthno);

            PdfPCell Monthlbl = new PdfPCell();
            Paragraph Monthlabel = new Paragraph(getResources().getString(R.string.month), f1);
            Monthlabel.setAlignment(Element.ALIGN_RIGHT);
            Monthlbl.addElement(Monthlabel);

            PdfPCell Monthslbl = new PdfPCell();
            Paragraph Monthsph = new Paragraph(newDate, f1);
            Monthsph.setAlignment(Element.ALIGN_LEFT);
            Monthslbl.addElement(Monthsph);

            totalfees.setBorder(PdfPCell.NO_BORDER);
            totalfeesno.setBorder(PdfPCell.NO_BORDER);
            drivernamelbl1.setBorder(PdfPCell.NO_BORDER);
            Month.setBorder(PdfPCell.NO_BORDER);
            Monthlbl.setBorder(PdfPCell.NO_BORDER);
            Monthslbl.setBorder(PdfPCell.NO_BORDER);

            proof1.addCell(totalfees);
            proof1.addCell(totalfeesno);
            proof1.addCell(drivernamelbl1);
            proof1.addCell(Month);
            proof1.addCell(Monthlbl);
            proof1.addCell(Monthslbl);


            // Fills a whole extra row as spacing before the main table, as in the first table.
            PdfPCell proof1Spacer = new PdfPCell();
            proof1Spacer.setBorder(Rectangle.NO_BORDER);
            proof1.addCell(proof1Spacer);
            proof1.addCell(proof1Spacer);
            proof1.addCell(proof1Spacer);
            proof1.addCell(proof1Spacer);
            proof1.addCell(proof1Spacer);
            proof1.addCell(proof1Spacer);

            document.add(proof1);
            // f5 styles the header labels. The table is created before any rows are added, so the
            // header comes first.
            PdfPTable table = createTable(f5, f2);

            for (int i = 0; i < commissionarrayList.size(); i++) {

                // The three name parts are joined with single spaces. An empty middle name
                // therefore leaves two spaces, as in "Asha  Patel".
                final String StudentName = commissionarrayList.get(i).getFname() + " " + commissionarrayList.get(i).getMname() + " " + commissionarrayList.get(i).getSname();
                final String Attendance = commissionarrayList.get(i).getStudentattendance();
                // fillRow's arguments must follow the column order of createTable: name,
                // attendance, percentage, fees.
                final String Fees = "Rs." + commissionarrayList.get(i).getCommission();

                // A non-numeric percentage throws NumberFormatException, which ends the whole
                // export through the outer catch. "#.##" with US symbols keeps a '.' decimal
                // point, so the text parses back as a float. Then 87.456 becomes "87.46%", and 90
                // becomes "90", then 90.0, and prints "90.0%".
                float varPer = Float.parseFloat(commissionarrayList.get(i).getPer());
                DecimalFormat df1 = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                String Persantage = String.valueOf(Float.parseFloat(df1.format(varPer)));
                final String AttendancePer = Persantage + "%";

                fillRow(table, f4, StudentName, Attendance, AttendancePer, Fees);
            }
            // The table is added only after every row is filled. Closing the document writes the
            // file.
            document.add(table);
            document.close();
            // The toast shows the Downloads folder path, not the file name.
            Toasty.success(context, getResources().getString(R.string.createPdf) + path, Toast.LENGTH_LONG).show();
            sendNotification(filename, Months);

        } catch (Exception e) {
            e.printStackTrace();
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        }
        return file;
    }


    /**
     * Returns dateStr unchanged when it cannot be parsed. Both formats use the device locale, so
     * month names follow the device language. Parsing is lenient by default, so "2024-3" parses
     * with "MM", and "2024-13" rolls over to January 2025.
     */
    public static String getFormatedDateTime(String dateStr, String strReadFormat, String strWriteFormat) {


        String formattedDate = dateStr;

        DateFormat readFormat = new SimpleDateFormat(strReadFormat, Locale.getDefault());
        DateFormat writeFormat = new SimpleDateFormat(strWriteFormat, Locale.getDefault());

        Date date = null;

        try {
            date = readFormat.parse(dateStr);
        } catch (ParseException e) {
        }

        if (date != null) {
            formattedDate = writeFormat.format(date);
        }

        return formattedDate;
    }


    /**
     * Four columns in the ratio 150:80:80:80, so the name column gets 150/390 of the width. The
     * header order matches the order of fillRow's arguments. A row of four empty cells follows the
     * header. Any exception is swallowed, and the table is returned as built so far.
     */
    public PdfPTable createTable(Font f, Font f2) {
        PdfPTable t = new PdfPTable(4);
        try {

            //table style
            t.setSpacingBefore(20);
            t.setWidthPercentage(110f);
            t.setWidths(new float[]{150, 80, 80, 80});

            PdfPCell studentName = new PdfPCell();
            Paragraph ph1 = new Paragraph(getResources().getString(R.string.studentName), f);
            ph1.setAlignment(Element.ALIGN_LEFT);
            studentName.addElement(ph1);
            studentName.setBackgroundColor(myColor);
            // The fixed height on the first cell makes the header row at least 50 points tall, so
            // the two-line labels fit.
            studentName.setFixedHeight(50);


            PdfPCell attendance = new PdfPCell();
            Paragraph ph3 = new Paragraph(getResources().getString(R.string.attendanceForPDF), f);
            ph3.setAlignment(Element.ALIGN_LEFT);
            attendance.addElement(ph3);
            attendance.setBackgroundColor(myColor);


            PdfPCell percentage = new PdfPCell();
            Paragraph ph4 = new Paragraph(getResources().getString(R.string.attendancePer), f);
            ph4.setAlignment(Element.ALIGN_LEFT);
            percentage.addElement(ph4);
            percentage.setBackgroundColor(myColor);

            PdfPCell fees = new PdfPCell();
            Paragraph ph5 = new Paragraph(getResources().getString(R.string.transportationfeesRs), f);
            ph5.setAlignment(Element.ALIGN_LEFT);
            fees.setBackgroundColor(myColor);
            fees.addElement(ph5);

            studentName.setBorderWidthBottom(1f);
            attendance.setBorderWidthBottom(1f);
            percentage.setBorderWidthBottom(1f);
            fees.setBorderWidthBottom(1f);

            studentName.setBorder(0);
            attendance.setBorder(0);
            percentage.setBorder(0);
            fees.setBorder(0);

            t.addCell(studentName);
            t.addCell(attendance);
            t.addCell(percentage);
            t.addCell(fees);

            // The same empty cell object is added four times to complete one row between the
            // header and the data.
            PdfPCell c = new PdfPCell();
            c.setBorderWidthTop(0);
            t.addCell(c);
            t.addCell(c);
            t.addCell(c);
            t.addCell(c);


        } catch (Exception e) {


        }

        return t;
    }

    /**
     * Builds one four-cell row: name, attendance, percentage and fees. The cells must be added in
     * that order to match the header from createTable.
     */
    private void fillRow(PdfPTable table, Font f, String StudentName, String Attendance, String AttendancePer, String Fees) {
        PdfPCell StudentNames = new PdfPCell();
        Paragraph StudentNameph = new Paragraph(StudentName, f);
        StudentNameph.setAlignment(Element.ALIGN_LEFT);
        StudentNames.addElement(StudentNameph);
        // A fixed 50-point height on the name cell keeps every data row the same height as the
        // header.
        StudentNames.setFixedHeight(50);

        PdfPCell Attendances = new PdfPCell();
        Paragraph Attendanceph = new Paragraph(Attendance, f);
        Attendanceph.setAlignment(Element.ALIGN_LEFT);
        Attendances.addElement(Attendanceph);


        PdfPCell AttendancePers = new PdfPCell();
        Paragraph AttendancePerph = new Paragraph(AttendancePer, f);
        AttendancePerph.setAlignment(Element.ALIGN_LEFT);
        AttendancePers.addElement(AttendancePerph);


        PdfPCell FeesCell = new PdfPCell();
        Paragraph Feesph = new Paragraph(Fees, f);
        Feesph.setAlignment(Element.ALIGN_LEFT);
        FeesCell.addElement(Feesph);


        //bottom border
        StudentNames.setBorderWidthBottom(1f);
        Attendances.setBorderWidthBottom(1f);
        AttendancePers.setBorderWidthBottom(1f);
        FeesCell.setBorderWidthBottom(1f);

        StudentNames.setBorderWidthTop(0);
        Attendances.setBorderWidthTop(0);
        AttendancePers.setBorderWidthTop(0);
        FeesCell.setBorderWidthTop(0);

        StudentNames.setBorderWidthLeft(0);
        Attendances.setBorderWidthLeft(0);
        AttendancePers.setBorderWidthLeft(0);
        FeesCell.setBorderWidthLeft(0);

        StudentNames.setBorderWidthRight(0);
        Attendances.setBorderWidthRight(0);
        AttendancePers.setBorderWidthRight(0);
        FeesCell.setBorderWidthRight(0);


        table.addCell(StudentNames);
        table.addCell(Attendances);
        table.addCell(AttendancePers);
        table.addCell(FeesCell);

    }


    Intent resultIntent;

    /**
     * Below Android O the channel id stays empty, and from O on createChannel supplies it. Tapping
     * the notification opens the PDF with any app that handles application/pdf.
     */
    private void sendNotification(String fileName, String monthName) {

        String NOTIFICATION_CHANNEL_ID = "";


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID = createChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle("Transportation fees Report");
        builder.setContentText("Download Complete");
        builder.setTicker("Download....");
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        builder.setSmallIcon(R.drawable.ic_pdf1);
        builder.setAutoCancel(true);

        stackBuilder = TaskStackBuilder.create(getActivity());

        resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);
        File myFile = new File(fileName);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the file is shared as a content URI from the FileProvider
            // registered for the "in.veldelia" authority. Older versions get a plain file URI. The
            // read grant lets the viewer open the URI.
            uri = FileProvider.getUriForFile(context, "in.veldelia", myFile);
        } else {
            uri = Uri.fromFile(myFile);
        }

        resultIntent.setDataAndType(uri, "application/pdf");
        resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        stackBuilder.addNextIntent(resultIntent);

        // Android S and later require a mutability flag, so FLAG_IMMUTABLE is used there. Earlier
        // versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        builder.setContentIntent(pIntent);


        manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        // notification id from the last five digits of the current time
        String timeString = String.valueOf(new Date().getTime());
        // A time of 1710000012345 ms gives id 12345. Two exports exactly a multiple of 100 seconds
        // apart get the same id, and the later one replaces the earlier notification.
        int lastFiveDigits = Integer.parseInt(timeString.substring(timeString.length() - 5));
        manager.notify(lastFiveDigits, builder.build());


    }

    /**
     * Creates a low-importance channel whose id is the name string and whose visible name is the
     * description string. It returns that id for the builder. Calling it again with the same id
     * does not create a second channel.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "snap map channel";
        String description = "snap map fake location ";

        NotificationChannel mChannel;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(name, description, NotificationManager.IMPORTANCE_LOW);
        } else {
            mChannel = null;
        }
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (notificationManager != null) {

            notificationManager.createNotificationChannel(mChannel);
        }
        return name;
    }
}
