/*
 * Shows a grid of apps, where tapping one shows its description and opens its store page. The list
 * is first filled from the internal file meusapps.json, or from the bundled asset of the same name
 * when that file is empty, and is then always refreshed from a download. JsonToGaleria turns JSON
 * into Galeria objects and decodes each item's Base64 image, replacing the shared list only when
 * parsing yields a list. A successful download is written back to the internal file, so the next
 * start shows it before the network answers.
 */
package ralsalin.generico.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.adapter.AppGridAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Galeria;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que mostra a galeria de apps
 */

public class GaleriaFragment extends Fragment {
    public final static String TAG = "GaleriaFragment";
    /**
     * Replaced wholesale by JsonToGaleria; the click handler indexes it by grid position, so it
     * must match the list the current adapter was built from.
     */
    private List<Galeria> listGaleria;
    private GridView grid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.galeria_fragment, container, false);

        grid=(GridView)rootView.findViewById(R.id.grid);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getActivity().getApplicationContext(),listGaleria.get(position).Descricao, Toast.LENGTH_SHORT).show();
                showApp(listGaleria.get(position).Package);
            }
        });

        listGaleria = new ArrayList<Galeria>();
        String json = Arquivo.LerArquivoInterno(getActivity(),"meusapps.json");
        if(json.isEmpty()) {
            json = JsonParse.loadAssetTextAsString(getActivity(), "meusapps.json");
        }
        // The asset result is checked for null as well as empty before parsing.
        if(json!=null&&!json.isEmpty()){
            JsonToGaleria(json);
            atualizarTela();
        }
        //http
        baixarGaleria();

        return rootView;
    }

    private void atualizarTela(){
        // getActivity is null once the fragment is detached, which can happen before a slow
        // download finishes; the grid is then left untouched.
        if(getActivity()!=null) {
            AppGridAdapter adapterApp = new AppGridAdapter(getActivity().getApplicationContext(), listGaleria);
            grid.setAdapter(adapterApp);
        }
    }

    private void baixarGaleria(){
        String url = Constantes.url_meusapps;

        HttpControleClient.get(url, null,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // A null body becomes an empty string, which Gson parses to null, so the
                        // current list is kept.
                        String json = response == null ? "" : new String(response);
                        JsonToGaleria(json);

                        //grava a galeria para ser acessada offline
                        FragmentActivity activity = getActivity();
                        // The file needs a Context, so it is only written while the fragment is
                        // attached.
                        if(activity!=null)
                            Arquivo.SalvarArquivoInterno(activity,"meusapps.json",json);
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        String s = response == null ? "" : new String(response);
                        // Failure is only logged; onFinish still rebuilds the grid from whatever
                        // list is current.
                        Log.d("Galeria", "Falha: " + s);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish follows both success and failure, so this is the single place
                        // where the download result reaches the grid.
                        atualizarTela();
                    }
                });
    }

    private void JsonToGaleria(String json){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        // The anonymous TypeToken subclass keeps the generic type List<Galeria>, which Gson needs
        // to build typed elements.
        Type listType = new TypeToken<List<Galeria>>() {
        }.getType();
        List<Galeria> lista;
        try {
            lista = gson.fromJson(json, listType);
        } catch (Exception ex) {
            Log.d(TAG, "Erro JsonToGaleria: " + ex.getMessage());
            // Malformed JSON leaves the previous list in place.
            return;
        }
        // An empty body parses to null; the current list stays, as it does for a body that is not
        // a list of apps.
        if (lista == null)
            return;
        listGaleria = lista;

        for(Galeria gal:listGaleria){
            try{
                // A failed decode is logged and leaves that item's ImagemByte unchanged, and the
                // loop goes on with the remaining items.
                gal.ImagemByte = Base64.decode(gal.Imagem,Base64.DEFAULT);
            }
            catch (Exception ex){
                Log.d(TAG,"Erro JsonToGaleria Base64: "+ex.getMessage());
            }
        }
    }

    public void showApp(String appName) {
        // Tries the market scheme first; if no activity handles it, the https store page is
        // opened, and if that also fails a toast is shown.
        Uri uri = Uri.parse("market://details?id=" + appName);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+appName)));
            }
            catch (Exception e1) {
                Toast.makeText(getActivity().getApplicationContext(), "Google Play nÃ£o encontrado", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing leaves this screen with no menu items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


}
