/*
 * Lets the driver pick the app language from a spinner and applies the choice at once. The saved
 * choice lives in the driver SharedPreferences under "language", defaulting to "gu". When a
 * different language is picked, the code updates the resource locale, saves and commits the
 * choice, tells MainApplication, and restarts HomeActivity so the new locale takes effect. On view
 * creation the spinner is set to the saved language, and the listener's equality check keeps that
 * step from starting a restart.
 */
package in.veldelia.ssa;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import in.veldelia.MainApplication;
import in.veldelia.R;
import in.veldelia.model.OnFragmentInteractionListener;

import java.util.Locale;

public class LanguageFragment extends Fragment {


    /**
     * Host activity, set in onAttach and needed by onCreate for assets, by onCreateView for
     * preferences and by the restart intent.
     */
    private HomeActivity context;

    private OnFragmentInteractionListener mListener;

    Switch guSwitch,enSwitch;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    private Spinner spinner1;
    /**
     * Spinner position maps straight to a language code: position 0 gives "gu" and position 1
     * gives "en".
     */
    String[] languages = { "gu", "en"};

    public LanguageFragment() {

    }

    public static LanguageFragment newInstance() {
        LanguageFragment fragment = new LanguageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on context from onAttach, which runs before onCreate.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Lohit-Gujarati.ttf");
        Toasty.Config.getInstance().setToastTypeface(typeface).apply();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActivity) {
            this.context=(HomeActivity) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.language_layout, container, false);
        preferences = context.getSharedPreferences(getResources().getString(R.string.driver_preference), Context.MODE_PRIVATE);
        editor = preferences.edit();
        spinner1 = view.findViewById(R.id.spinner1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only on a real change. For example, with "en" stored, the setSelection(1)
                // made during view setup delivers position 1, "en" equals "en", and nothing
                // happens.
                if (!preferences.getString("language", "gu").equals(languages[position])) {
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    // API 17 and later use setLocale; older versions assign the public locale
                    // field. Both paths then push the configuration into these Resources.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        conf.setLocale(new Locale(languages[position], ""));
                        res.updateConfiguration(conf, dm);
                    } else {
                        conf.locale = new Locale(languages[position], "");
                        res.updateConfiguration(conf, dm);
                    }
                    editor.putString("language", languages[position]);
                    // commit writes synchronously, so the restarted HomeActivity already sees the
                    // new value.
                    editor.commit();
                    MainApplication.setLang(languages[position]);
                    // Restart the home screen so the new locale is applied
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.putExtra(HomeActivity.PARAM_CREATEVIEW, true);
                    context.startActivity(intent);
                    // Finishing the current activity leaves only the restarted HomeActivity, which
                    // is built with the new locale.
                    getActivity().finish();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the listener is registered, so any resulting selection event passes through
        // the equality guard above.
        String selectedLang = preferences.getString("language", "gu");
        for (int i = 0; i < languages.length; ++i) {
            if (languages[i].equals(selectedLang)) {
                spinner1.setSelection(i);
                break;
            }
        }
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        getActivity().setTitle(getResources().getString(R.string.language));
        // Called on every resume, before super.onResume, so the host refreshes its trip-type state
        // when this screen is shown.
        context.setTripType();
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
