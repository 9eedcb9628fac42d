/*
 * Hosts a ViewPager of three pages, built by ClassificadosFragment, RodadasFragment and
 * ArtilheirosFragment, and keeps it in step with action bar tabs in both directions. It also
 * holds, in static fields, the data lists, config and key-value map that other classes read
 * through the static getters. The static time checks compare a round's games against the current
 * time, using minute offsets around each kickoff. Each time the view is created, it records in
 * preferences how many different days the app was opened on. A rating dialog and a store link
 * round it out.
 */
package ralsalin.generico.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.model.Classificados;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.util.Arquivo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TabelaPageFragment extends Fragment implements ActionBar.TabListener {
    public static final String TAG = "tabelabrasileirao";
    /**
     * Shared key-value store for any caller through setObject and getObject; limpar and onDestroy
     * empty it.
     */
    public static HashMap hashMap = new HashMap();
    /*
    Dados dos times
     */
    private static List<Classificados> classificadosList;
    private static List<Rodadas> rodadasList;
    private static List<Artilheiros> artilheirosList;
    private static List<String> timeList;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager mViewPager;
    /**
     * Cached single instance handed out by newInstance; set back to null in limpar and onDestroy
     * so the next call builds a new one.
     */
    public static TabelaPageFragment tabelaPageFragment;
    /**
     * Read by SectionsPagerAdapter for the page count and titles; onCreateView fills it before the
     * adapter is attached.
     */
    private static String[] tituloPages;
    private static DateFormat formatDATA = new SimpleDateFormat(
            "dd-MM-yyyy HH:mm");
    public static ConfigDto configApp;

    public static void setConfigApp(ConfigDto configApp) {
        TabelaPageFragment.configApp = configApp;
    }

    /**
     * Creates an empty ConfigDto on first use, so callers never get null even before setConfigApp
     * runs.
     */
    public static ConfigDto getConfigApp() {
        if (configApp == null) {
            configApp = new ConfigDto();
        }
        return configApp;
    }

    /**
     * Returns the cached fragment if there is one, so repeated calls share the same instance until
     * it is cleared.
     */
    public static TabelaPageFragment newInstance() {
        if (tabelaPageFragment == null) {
            tabelaPageFragment = new TabelaPageFragment();
        }
        return tabelaPageFragment;
    }

    public static List<Classificados> getClassificadosList() {
        // When nothing has been set, a new empty list comes back, so callers can iterate safely;
        // items added to it are not kept.
        return classificadosList == null ? new ArrayList<Classificados>() : classificadosList;
    }

    public static void setClassificadosList(List<Classificados> classificadosList) {
        TabelaPageFragment.classificadosList = classificadosList;
    }

    public static List<Rodadas> getRodadasList() {
        return rodadasList == null ? new ArrayList<Rodadas>() : rodadasList;
    }

    public static void setRodadasList(List<Rodadas> rodadasList) {
        TabelaPageFragment.rodadasList = rodadasList;
    }

    public static List<Artilheiros> getArtilheirosList() {
        return artilheirosList == null ? new ArrayList<Artilheiros>() : artilheirosList;
    }

    public static void setArtilheirosList(List<Artilheiros> artilheirosList) {
        TabelaPageFragment.artilheirosList = artilheirosList;
    }

    public static void setObject(String key, Object dados) {
        hashMap.put(key, dados);
    }

    public static Object getObject(String key) {
        return hashMap.get(key);
    }

    public static int getContadorUso(Context mContext) {
        // Reads the integer preference "srv_contador_uso", giving 2 when it was never stored.
        return (Integer) Arquivo.obterPreference(mContext, "srv_contador_uso", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_main_view_page, container, false);

        // google analitycs
        Tracker tracker = AppGlobal.getInstance().get(AppGlobal.Target.APP);
        tracker.setScreenName(getString(R.string.app_name));
        // Set up the action bar.
        final ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // Tab navigation mode has to be on before tabs are added or selected below.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(
                getChildFragmentManager());
        // Must run before setAdapter, because the adapter's getCount and getPageTitle read this
        // static array.
        tituloPages = new String[]{getString(R.string.classificacao),
                getString(R.string.rodadas), getString(R.string.artilheiros)};

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {

                        // A swipe selects the matching tab, which calls onTabSelected; that sets
                        // the pager to the page it already shows.
                        actionBar.setSelectedNavigationItem(position);
                    }
                });

        // Tabs belong to the activity's action bar, so they can outlive this fragment. If they
        // already exist, only their listeners are pointed at this new instance, and the selected
        // tab's position is applied to the new pager.
        if (actionBar.getTabCount() == 0) {
            // For each of the sections in the app, add a tab to the action bar.
            for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
                // Create a tab with text corresponding to the page title
                // defined by
                // the adapter. Also specify this fragment, which
                // implements
                // the TabListener interface, as the callback (listener) for
                // when
                // this tab is selected.
                actionBar.addTab(actionBar.newTab()
                                .setText(mSectionsPagerAdapter.getPageTitle(i))
                                .setTabListener(this)
                );
            }
        } else {
            actionBar.getTabAt(0).setTabListener(this);
            actionBar.getTabAt(1).setTabListener(this);
            actionBar.getTabAt(2).setTabListener(this);
            //verifica se alguma esta selecionada
            ActionBar.Tab tabSelecionada = actionBar.getSelectedTab();
            if (tabSelecionada != null) {
                actionBar.setSelectedNavigationItem(tabSelecionada.getPosition());
                mViewPager.setCurrentItem(tabSelecionada.getPosition());
            }
        }
        //conta em quantos dias diferentes o app foi usado

        DateFormat formatDataUso = new SimpleDateFormat("dd-MM-yyyy");
        String dtUsoHoje = formatDataUso.format(new Date());

        String dtUsoGravada = (String) Arquivo.obterPreference(getActivity(), "dtUsoGravada", "");
        if (dtUsoGravada.isEmpty()) {//primeira vez
            Arquivo.gravarPreference(getActivity(), "dtUsoGravada", dtUsoHoje);
            Arquivo.gravarPreference(getActivity(), "num_usou", 1);
        } else {
            int num_usou = (Integer) Arquivo.obterPreference(getActivity(), "num_usou", 0);
            if (!dtUsoHoje.equals(dtUsoGravada)) {
                num_usou++;
                Arquivo.gravarPreference(getActivity(), "num_usou", num_usou);
                Arquivo.gravarPreference(getActivity(), "dtUsoGravada", dtUsoHoje);
            }
        }


        return rootView;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = ClassificadosFragment.newInstance();
                    break;
                case 1:
                    fragment = RodadasFragment.newInstance();
                    break;
                case 2:
                    fragment = ArtilheirosFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return tituloPages.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Titles are upper-cased with the default locale, which is also what the action bar
            // tabs display.
            return (tituloPages[position]).toUpperCase(l);
        }
    }

    public String getTitle() {
        return getActivity().getString(R.string.app_name);
    }


    /**
     * Indica se algum jogo da rodada esta acontecendo agora.
     */
    public static boolean temJogoAgora(int rodadaOficial, int iHoraIni, int iHoraFim) {
        return temJogoAgora(rodadaOficial, iHoraIni, iHoraFim, true);
    }

    /**
     * When considerarContinuarLendo is true and Constantes.CONTINUAR_LENDO_PLACAR equals "S", the
     * check is true without looking at any game. Otherwise each game of the given round is tested
     * with temJogoNaRodada, stopping at the first one inside its window. A round with no loaded
     * games gives false.
     */
    public static boolean temJogoAgora(int rodadaOficial, int iHoraIni, int iHoraFim, boolean considerarContinuarLendo) {
        if (considerarContinuarLendo && Constantes.CONTINUAR_LENDO_PLACAR.equals("S")) {
            return true;
        } else {
            boolean ret = false;
            List<Rodadas> rodadasAgora = TabelaPageFragment.getRodadaAtual(rodadaOficial);
            for (Rodadas rodada : rodadasAgora) {
                ret = temJogoNaRodada(rodada, iHoraIni, iHoraFim);
                if (ret) {
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Indica se o jogo esta entre o inicio e o fim ajustados em minutos.
     */
    public static boolean temJogoNaRodada(Rodadas rodada, int iHoraIni, int iHoraFim) {
        boolean temJogoNaRodada = false;
        Date dtAtual = new Date();
        Calendar dtOriginalJogoIni = Calendar.getInstance();//hora do jogo inicial
        Calendar dtOriginalJogoFim = Calendar.getInstance();//hora do jogo final
        try {
            String hora = "16:00";//padrao
            if (rodada.Hora != null && !rodada.Hora.equals("")) {
                hora = rodada.Hora.replace("h", ":");
            }
            dtOriginalJogoIni.setTime(formatDATA.parse(rodada.DataOriginal + " " + hora));
            dtOriginalJogoFim.setTime(dtOriginalJogoIni.getTime());
            // Offsets are in minutes and may be negative. With a 16:00 kickoff, iHoraIni -10 and
            // iHoraFim 120 give a window from 15:50 to 18:00, with both ends excluded.
            dtOriginalJogoIni.add(Calendar.MINUTE, iHoraIni);
            dtOriginalJogoFim.add(Calendar.MINUTE, iHoraFim);
            if (dtAtual.after(dtOriginalJogoIni.getTime())           //atual eh depois da hora de inicio do jogo e antes do fim do jogo.
                    && dtAtual.before(dtOriginalJogoFim.getTime())) {
                temJogoNaRodada = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Falha com data temJogoNaRodada: " + e.getMessage());
        }

        return temJogoNaRodada;
    }

    /**
     * Indica se o inicio do jogo, ajustado em minutos, ja passou.
     */
    public static boolean jaTeveJogo(Rodadas rodada, int iHoraIni, int iHoraFim) {
        boolean jaTeveJogo = false;
        Date dtAtual = new Date();
        Calendar dtOriginalJogoIni = Calendar.getInstance();//hora do jogo inicial

        try {
            String hora = "16:00";//padrao
            if (rodada.Hora != null && !rodada.Hora.equals("")) {
                hora = rodada.Hora.replace("h", ":");
            }


            /***
             * pegar como formato original
             */
            DateFormat formatDATAOriginal = new SimpleDateFormat(
                    "dd-MM-yyyy HH:mm");
            Date parseJogoIni = formatDATAOriginal.parse(rodada.DataOriginal + " " + hora);

            dtOriginalJogoIni.setTime(parseJogoIni);

            //se a data interpretada nao bate com a DataOriginal, monta a data pelos campos
            if (!dtOriginalJogoIni.getTime().toLocaleString().substring(0,10).equals(rodada.DataOriginal.replace("-","/"))) {
                Log.d(TAG,"Data errada, reajustando");
                try {
                    String[] splitData = rodada.DataOriginal.split("-");
                    if (splitData.length == 3) {
                        int dia = Integer.valueOf(splitData[0]);
                        int mes = Integer.valueOf(splitData[1]);
                        int ano = Integer.valueOf(splitData[2]);
                        String[] splitHora = rodada.Hora.split(":");
                        if (splitHora.length >= 2) {
                            int ihora = Integer.valueOf(splitHora[0]);
                            int imin = Integer.valueOf(splitHora[1]);
                            dtOriginalJogoIni.set(ano, mes - 1, dia, ihora, imin);

                        }
                    }
                } catch (Exception ex) {
                    if (ex != null) {
                        Log.d(TAG, "Falha resolvendo DataOriginal: " + ex.getMessage());
                    }
                }
            }


            // Any instant after the adjusted kickoff counts; there is no end limit here. A failure
            // in the outer block leaves the result false.
            dtOriginalJogoIni.add(Calendar.MINUTE, iHoraIni);
            if (dtAtual.after(dtOriginalJogoIni.getTime()))//atual eh depois da hora de inicio
            {
                jaTeveJogo = true;
            }
        } catch (Exception e) {
            Log.d(TAG, "Falha com data temJogoNaRodada: " + e.getMessage());
        }

        return jaTeveJogo;
    }

    /*
        Retorna os jogos da rodada informada
     */
    public static List<Rodadas> getRodadaAtual(int _rodadaAtual) {
        // Filters the shared round list by the Rodada number. The result is a new list, empty when
        // nothing matches or no data is loaded.
        List<Rodadas> rodadasListAtual = new ArrayList<Rodadas>();
        for (Rodadas rodada : TabelaPageFragment.getRodadasList()) {
            if (rodada.Rodada == _rodadaAtual) {
                rodadasListAtual.add(rodada);
            }
        }
        return rodadasListAtual;
    }

    /**
     * Needs the fragment to be attached, because the layout is inflated through getActivity.
     */
    public void showAvaliacao(Context context) {


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        View convertView = getActivity().getLayoutInflater().inflate(R.layout.dialog_avaliacao, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getString(R.string.avaliacao));
        alertDialog.setIcon(R.mipmap.ic_launcher);
        LinearLayout lay_avaliacao = (LinearLayout) convertView.findViewById(R.id.lay_avaliacao);

        // The dialog is created before the listener is set so the click handler can dismiss this
        // same instance.
        final AlertDialog alertDialogControl = alertDialog.create();

        lay_avaliacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showApp();
                alertDialogControl.dismiss();
            }
        });

        alertDialogControl.show();
    }

    /**
     * Tries the store app's market URI for this package first. If no activity handles it, it falls
     * back to the web store page. If that also fails, a toast is shown.
     */
    public void showApp() {
        final String appName = getActivity().getApplication().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appName);

        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
            } catch (Exception ex) {
                Toast.makeText(getActivity().getApplicationContext(), "Google Play n\u00c3\u00a3o encontrado", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Builds the list of names once, on the first call made after classificadosList is set. Later
     * calls return that same list even if the standings change. Before any data exists it returns
     * null. Sorting applies NFD and drops non-ASCII characters, so "É" compares as "E", and the
     * comparison ignores case.
     */
    public static List<String> getTimesClassificacao() {
        if (timeList == null && classificadosList != null) {
            timeList = new ArrayList<String>();//cria
            int i = 0;
            for (Classificados classificados : classificadosList) {
                i++;
                timeList.add(classificados.Nome);
            }

            // ordena ignorando acentos e maiusculas
            Collections.sort(timeList, new Comparator<String>() {
                @Override
                public int compare(String str1, String str2) {
                    String strNorm_1 = Normalizer.normalize(str1, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    String strNorm_2 = Normalizer.normalize(str2, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");

                    return strNorm_1.compareToIgnoreCase(strNorm_2);
                }
            });

        }
        return timeList;
    }

    /**
     * Same clearing as onDestroy, but callable without a lifecycle event. The three page
     * singletons and this one are set to null, so their next newInstance calls create new
     * fragments.
     */
    public static void limpar() {
        hashMap.clear();
        if (ClassificadosFragment.classificadosFragment != null) {
            ClassificadosFragment.classificadosFragment = null;
        }
        if (ArtilheirosFragment.artilheirosFragment != null) {
            ArtilheirosFragment.artilheirosFragment = null;
        }
        if (RodadasFragment.rodadasFragment != null) {
            RodadasFragment.rodadasFragment = null;
        }
        tabelaPageFragment = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the shared map and drops the cached page and fragment instances, so a later
        // newInstance cannot return a destroyed fragment.
        hashMap.clear();
        if (ClassificadosFragment.classificadosFragment != null) {
            ClassificadosFragment.classificadosFragment = null;
        }
        if (ArtilheirosFragment.artilheirosFragment != null) {
            ArtilheirosFragment.artilheirosFragment = null;
        }
        if (RodadasFragment.rodadasFragment != null) {
            RodadasFragment.rodadasFragment = null;
        }
        tabelaPageFragment = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // google analitycs
        Tracker tracker = AppGlobal.getInstance().get(AppGlobal.Target.APP);
        if (tracker != null) {
            String tela = getString(R.string.app_name) + "." + this.getClass().getSimpleName();
            tracker.setScreenName(tela);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
