/*
 * Shows the top-scorer list from the list held statically by TabelaPageFragment, so this fragment
 * keeps no copy of its own beyond a reference. The view is filled at creation when that shared
 * list already has entries, and otherwise later through atualizarTelaExterna. The options menu
 * lets the user ask every ClassificadosFragment in the same fragment manager to reload, or open
 * the rating prompt owned by TabelaPageFragment.
 */
package ralsalin.generico.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ralsalin.generico.R;
import ralsalin.generico.adapter.ArtilheirosAdapter;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.util.Arquivo;

import java.util.List;

/**
 * Fragment que mostra lista de artilheiros
 */
public class ArtilheirosFragment extends Fragment {
    private static final String TAG = "artilheiros";
    /**
     * Static holder for the instance newInstance hands out, so repeated calls return the same
     * fragment object for the life of the process.
     */
    public static ArtilheirosFragment artilheirosFragment;

    private ListView listView;
    private List<Artilheiros> artilheirosList;

    public static  ArtilheirosFragment newInstance(){

        if(artilheirosFragment==null)
            artilheirosFragment = new ArtilheirosFragment();

      return artilheirosFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_artilheiros, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView);
        // With an empty shared list, no adapter is set and the list stays blank until
        // atualizarTelaExterna is called.
        if(TabelaPageFragment.getArtilheirosList().size()>0){
            artilheirosList = TabelaPageFragment.getArtilheirosList();
            atualizarTela();
        }
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items added by other fragments from piling up with this menu's
        // items.
        menu.clear();
        inflater.inflate(R.menu.menu_classificados, menu);
        MenuItem mItem;
        mItem = menu.findItem(R.id.action_avaliacao);
        int num_usou = (int) Arquivo.obterPreference(getActivity(),"num_usou",0);
        // The rating item is hidden while the stored count is at or below the threshold, e.g.
        // num_usou 3 and a threshold of 5 hides it, while 6 shows it.
        if(mItem!=null && num_usou<=TabelaPageFragment.getContadorUso(getActivity()))
            mItem.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_updateLista) {
            try {
                for (Fragment f : getFragmentManager().getFragments()) {
                    // Matches on simple class name, not instanceof; null entries in the manager's
                    // list are skipped, and any exception is logged and swallowed so the click
                    // still counts as handled.
                    if (f!=null&&f.getClass().getSimpleName().equals(ClassificadosFragment.class.getSimpleName())) {
                        ((ClassificadosFragment)f).atualizarListaExterna();
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG,"onOptionsItemSelected ClassificadosFragment: "+e.getMessage());
            }
            return true;
        }
        else if(id == R.id.action_avaliacao){
            // Finds the fragment by a tag equal to its full class name; if it was not added under
            // that tag, the click does nothing but is still consumed.
            TabelaPageFragment tabelaPageFragment = (TabelaPageFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TabelaPageFragment.class.getName());
            if(tabelaPageFragment!=null){
                tabelaPageFragment.showAvaliacao(getActivity());
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void atualizarTela() {
        Log.d(TAG,"atualizarTela");
        // A new adapter is built on each refresh, replacing the previous one.
        ArtilheirosAdapter adapter = new ArtilheirosAdapter(getActivity(), this.artilheirosList);
        listView.setAdapter(adapter);
    }

    /**
     * Relies on onCreateView having set listView first.
     */
    public void atualizarTelaExterna(){
        this.artilheirosList = TabelaPageFragment.getArtilheirosList();
        atualizarTela();
    }
}
