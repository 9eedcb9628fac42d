/*
 * Hosts the navigation drawer and swaps the main content as drawer items are chosen. onCreate
 * wires the drawer and loads a banner ad. It reads the championship list from a saved file or the
 * bundled asset, and lets saved preferences override the base URLs and score refresh interval held
 * in Constantes. Drawer positions 0 to 2 replace the content fragment, and 3 and 4 open the news
 * and settings screens. Position 5 opens a dialog whose choice is saved as the current
 * championship and reloads data. The instance is published in a static field for other screens,
 * and onDestroy clears static lists held by TabelaPageFragment.
 */
package ralsalin.generico.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.AvisoFragment;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.fragment.GaleriaFragment;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.Campeonato;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MainDrawerActivity extends ActionBarActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {
    private NavigationDrawerFragment mNavigationDrawerFragment;
    /**
     * Holds the most recently created instance; TwitterGson reads it to reach this activity's ad
     * view.
     */
    public static MainDrawerActivity mMainDrawerActivity;
    private CharSequence mTitle;
    public static boolean exibirMsg;

    /**
     * Championship list whose order defines the index saved as "cp_atual" when one is picked in
     * the dialog.
     */
    List<Campeonato> campeonatoList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_main);

        // Assigned before anything else can start another screen that reads this static reference.
        mMainDrawerActivity = this;
        exibirMsg = true;

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // The drawer fragment must be found before setUp, since setUp needs the drawer layout
        // already inflated by setContentView.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));


        /*** ADS ***/
        AdView adView = (AdView)findViewById(R.id.adView);
        // The emulator and the device named in the MY_DEVICE string are registered as test devices
        // for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.MY_DEVICE))
                .build();
        adView.loadAd(adRequest);

        // Starts as an empty list so the dialog still has a list to show if loadCampeonato cannot
        // read or parse any JSON.
        campeonatoList = new ArrayList<>();
        loadCampeonato();

        // The saved internal copy takes priority; the bundled asset is read only when the saved
        // copy comes back empty.
        String json = Arquivo.LerArquivoInterno(this.getApplicationContext(), "tudo.json");
        if (json.isEmpty())
            json = JsonParse.loadAssetTextAsString(this.getApplicationContext(), "tudo.json");

        if (json!=null && !json.isEmpty()){
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            Type tipoTudo = new TypeToken<BrasileiraoTudo>() { }.getType();

            try {
                BrasileiraoTudo tudo = gson.fromJson(json, tipoTudo);
            }
            catch (Exception e){
                Log.d("MainDrawer", "Falha: "+e.getMessage());
            }
        }

        // Set by either override below, so atualizarBaseUrl runs once at most, and only when a
        // stored URL replaced a default.
        boolean alterou = false;
        String url  = (String)Arquivo.obterPreference(getApplicationContext(), "url_base", "");
        if (!url.isEmpty()) {
            Constantes.URL_BASE = url;
            alterou=true;
        }
        String urlCon  = (String)Arquivo.obterPreference(getApplicationContext(), "url_base_controle", "");
        if (!urlCon.isEmpty()) {
            Constantes.URL_BASE_CONTROLE = urlCon;
            alterou=true;
        }

        if (alterou)
            Constantes.atualizarBaseUrl();

        // The stored value is read as an Integer with a 20000 ms default. A stored 0 or negative
        // value keeps whatever Constantes already holds.
        int tempo_ms = ((Integer)Arquivo.obterPreference(getApplicationContext(), "tempo_placar_rodada", 20000)).intValue();
        if (tempo_ms >0)
            Constantes.TEMPO_PLACAR_RODADA = tempo_ms;
    }

    /**
     * The saved copy of camp.json is preferred; the bundled asset is read when there is none.
     */
    private void loadCampeonato() {
        String json = Arquivo.LerArquivoInterno(this.getApplicationContext(), Constantes.ARQUIVO_CAMPEONATOS);
        if (json.isEmpty())
            json = JsonParse.loadAssetTextAsString(this.getApplicationContext(), Constantes.ARQUIVO_CAMPEONATOS);

        if (json != null && !json.isEmpty()) {
            Type tipoCampeonatos = new TypeToken<List<Campeonato>>() { }.getType();
            try {
                // If parsing throws, the exception is logged and campeonatoList keeps its previous
                // value, the empty list set in onCreate.
                campeonatoList = new Gson().fromJson(json, tipoCampeonatos);
            }
            catch (Exception e){
                Log.d("MainDrawer", "Falha: "+e.getMessage());
            }
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        Fragment fragment = null;
        String tagName="";

        // Positions 0 to 2 fall through to the fragment transaction below. Positions 3 to 5 return
        // early, so no fragment replacement happens for them.
        if (position==0) {
            fragment = TabelaPageFragment.newInstance();
            tagName = TabelaPageFragment.class.getName();
            mTitle = getString(R.string.app_name);
        }
        else if (position==1) {
            fragment = new GaleriaFragment();
            tagName = "GaleriaFragment";
            mTitle = getString(R.string.meus_apps);
        } else if (position==2) {
            fragment = new AvisoFragment();
            tagName = "AvisoFragment";
            mTitle = getString(R.string.aviso);
        }
        else if (position==3) {
            Intent it = new Intent(this, TwitterGson.class);
            startActivity(it);
            return;

        }
        else if (position==4) {  // configuração
            Intent it = new Intent(this, ConfiguracaoActivity.class);
            startActivity(it);
            return;
        }
        else if (position==5) { //Escolher campeonato
            // Resets the drawer highlight to the first screen, since the dialog is not a screen of
            // its own.
            mNavigationDrawerFragment.setPositionItem(0); //volta para primeira tela
            openDialogCampeonato(this);
            return;
        }

        // The tag passed to replace lets the fragment be looked up later by that name.
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment, tagName)
                .commit();
    }

    /**
     * Applies mTitle to the action bar. Callers set mTitle first, as the dialog handler does.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);

    }

    private void openDialogCampeonato(Context ctx){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.sel_campeonato);
        // Items are built in list order, so the dialog's which index is also the index into
        // campeonatoList.
        final CharSequence[] itens = new CharSequence[this.campeonatoList.size()];
        for(int i=0; i < this.campeonatoList.size(); i++){
            itens[i] = this.campeonatoList.get(i).Nome;
        }
        builder.setItems(itens, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is saved both as a preference and in the global app state, then the
                // standings data are fetched again. The static classificadosFragment reference is
                // assumed to have been set by then.
                Arquivo.gravarPreference(MainDrawerActivity.this.getApplicationContext(), "cp_atual", which);
                AppGlobal.getInstance().cp_atual = which;
                ClassificadosFragment.classificadosFragment.getTudoExterno();
                MainDrawerActivity.this.mTitle = MainDrawerActivity.this.campeonatoList.get(which).Nome;
                MainDrawerActivity.this.restoreActionBar();
            }
        });
        // Does nothing on tap; the dialog simply closes and the current championship stays the
        // same.
        builder.setNegativeButton("Cancela", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While the drawer is open, the drawer decides the action bar contents, so this screen's
        // menu is not inflated.
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.main_view_page, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Clears static lists held by TabelaPageFragment, so they do not outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TabelaPageFragment.setClassificadosList(null);
        TabelaPageFragment.setRodadasList(null);
        TabelaPageFragment.setArtilheirosList(null);
    }

}
