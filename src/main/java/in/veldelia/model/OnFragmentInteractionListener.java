package in.veldelia.model;

import android.net.Uri;

/**
 * Lets a fragment pass interaction events on to its host activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * The meaning of the Uri is left to each implementer and caller.
     */
    public void onFragmentInteraction(Uri uri);
}
