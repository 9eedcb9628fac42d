/*
 * Shows the central notice text and hides every options-menu item. The text comes, in order of
 * preference, from the stored aviso_central preference, then from a message set earlier through
 * setMsgAviso, then from the central_aviso string resource.
 */
package ralsalin.generico.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ralsalin.generico.R;
import ralsalin.generico.util.Arquivo;

/**
 * Fragment que mostra o aviso central
 */

public class AvisoFragment extends Fragment  {
    public static final String TAG = "AvisoFragment";
    /**
     * Static, so a message set before the fragment exists is shared by every instance.
     */
    private static String msgAviso ="";
    public static void setMsgAviso(String msg){msgAviso=msg;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // Switches the activity's action bar to standard navigation mode whenever this view is
        // created.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_aviso, container, false);
        TextView tvAviso = (TextView)rootView.findViewById(R.id.tvAviso);
        String aviso_central = (String) Arquivo.obterPreference(getActivity(), "aviso_central", "");
        // A non-empty stored notice overwrites the static message, so it also wins over later
        // setMsgAviso calls made before the next view creation.
        if (!aviso_central.isEmpty())
            msgAviso = aviso_central;

        if(msgAviso.isEmpty())
            msgAviso = getString(R.string.central_aviso);
        tvAviso.setText(msgAviso);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

}
