/*
 * Shows the championship standings and drives the app's data refresh. It loads a combined JSON
 * bundle of standings, rounds, top scorers and config from internal storage, a bundled asset or
 * the server. It publishes the parsed lists through TabelaPageFragment's static setters so that
 * sibling fragments can redraw. A version hash fetched from the server decides whether a full
 * download is needed, and a partial download is merged into the cached rounds by JogoId and
 * written back to tudo.json. One-shot timers started in onCreate fetch remote settings, a usage
 * counter and an app gallery, and network callbacks check getActivity() because the fragment may
 * be detached when they arrive.
 */
package ralsalin.generico.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.adapter.ClassificadosAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.gcm.GcmFutebol;
import ralsalin.generico.model.Artilheiros;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.Classificados;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TarefaApp;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;
import ralsalin.generico.util.Rotinas;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class ClassificadosFragment extends Fragment {
    private static final String TAG = "Classificados";

    /**
     * Shared instance handed out by newInstance; once set it stays set, so every caller gets the
     * same object and the same field values.
     */
    public static ClassificadosFragment classificadosFragment = null;

    /**
     * Creates the fragment on the first call only; later calls return that same object, even after
     * it has been detached from an activity.
     */
    public static ClassificadosFragment newInstance()
    {
        if (classificadosFragment == null){
            classificadosFragment = new ClassificadosFragment();
        }
        return classificadosFragment;
    }

    /**
     * Standings currently shown; always taken from TabelaPageFragment's shared list rather than
     * built here.
     */
    private List<Classificados> classificadosList;
    private ListView listView;
    /**
     * Per-group adapters, appended while sections are built; atualizarTela walks this list to make
     * each one redraw.
     */
    private List<ClassificadosAdapter> gruposAdapter;
    private SecaoAdapter secaoAdapter;
    /**
     * Progress dialog of the current refresh; showProgress sets it and whichever callback
     * dismisses it sets it to null, so later dismiss attempts skip it.
     */
    private ProgressDialog pDialog;
    /**
     * App version name read in onCreateView; it is sent in the update, bundle and task URLs and
     * stays 1.0 if the package lookup fails.
     */
    private String version = "1.0";
    /**
     * Time a full refresh last started or finished; atualizarListaExterna compares against it to
     * drop requests less than 5 seconds apart.
     */
    private Date ultimaExecAtualizar;
    /**
     * Remote settings parsed by buildTarefaApp; tratarMsgAviso and tratarEnderecoServidor both
     * read it, so it must be built before either runs.
     */
    private TarefaApp tarefaApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TAREFAS POR TEMPO
        Timer timer = new Timer();
        // One Timer thread runs three one-shot tasks: remote settings after 2.5 s, the gallery
        // download after 3 s and the usage counter after 7 s. None repeats, and all run off the
        // main thread.
        TimerContadorTask timerContadorTask = new TimerContadorTask();
        TimerAppTask timerAppTask = new TimerAppTask();
        TimerGaleriaApp timerGaleriaApp = new TimerGaleriaApp();
        // Starting the throttle clock now makes atualizarListaExterna ignore calls during the
        // first 5 seconds, while onCreateView may already be loading data.
        ultimaExecAtualizar = Calendar.getInstance().getTime();
        timer.schedule(timerAppTask, 2500); // tempo de delay para executar a primeira tarefaTask em milisegundos
        timer.schedule(timerGaleriaApp, 3000); // tempo de delay para executar a primeira tarefaTask em milisegundos
        timer.schedule(timerContadorTask, 7000); // tempo de delay para executar a primeira tarefaTask em milisegundos

        // The time zone of the source format must be set before converterDataRodadas parses match
        // times with it; the formatter is a shared constant, so the setting applies app-wide.
        Constantes.FMT_DATA_ORIGINAL.setTimeZone(Constantes.TZ);

        // GCM
        GcmFutebol futebolGCM = new GcmFutebol();
        if (getActivity() != null){
            futebolGCM.registrar(getActivity(), new GcmFutebol.OnEndRegistroId() {
                @Override
                public void registroId(String id) {
                    Log.d(TAG, "O FutebolGCM ID=" + id);

                    boolean gravouMeuRegistro = false;

                    // A failure reading the flag is only logged, leaving gravouMeuRegistro false
                    // so the device check below still runs.
                    try{
                        if (getActivity() != null){
                            gravouMeuRegistro = (boolean) Arquivo.obterPreference(getActivity(), "meu_registro", false);
                        }
                    }catch (Exception e){
                        Log.d(TAG, "Falha registroId: " + e.getMessage());
                    }

                    // Only when the hashed ANDROID_ID equals R.string.MY_DEVICE is the id sent to
                    // the server; there the flag is written only after the request succeeds. On
                    // any other device the flag is set at once, so the check is skipped from then
                    // on. An id that arrives after the screen was closed is left for the next start.
                    if (!gravouMeuRegistro && getActivity() != null){
                        // SE ENCONTROU MEU EMULADOR
                        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // The comparison uses the upper-cased result of Arquivo.md5, so the
                        // MY_DEVICE resource must be written in upper case to match.
                        String deviceId = Arquivo.md5(android_id).toUpperCase();

                        if (deviceId.equals(getString(R.string.MY_DEVICE))){
                            httpIncluirMeuRegistro(id);
                        }else{
                            Arquivo.gravarPreference(getActivity(), "meu_registro", true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the list view. It fills the list from the shared cache when TabelaPageFragment
     * already holds standings; otherwise it loads the stored or bundled bundle and starts a server
     * check.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_classificados, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){
            try {
                // A failure is only logged, leaving version at its previous value.
                version = frag.getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (Exception e) {
                Log.d(TAG, "Falha PackageInfo: " + e.getMessage());
            }
        }

        // The saved vagas preference overrides the constant, with the current constant as its
        // default; tratarMsgAviso may later change both.
        Constantes.VAGAS_LIBERTADORES = (Integer)Arquivo.obterPreference(getActivity(), "vagas", Constantes.VAGAS_LIBERTADORES);

        Log.d(TAG, "vagas_create: " + Constantes.VAGAS_LIBERTADORES);

        gruposAdapter = new ArrayList<>();
        // Section headers reuse convertView when one is given and inflate lances_grupo_view only
        // for a new row; the caption is the group name passed to addSection.
        secaoAdapter = new SecaoAdapter() {
            @Override
            protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.lances_grupo_view, null);
                }

                TextView tvGrupoView = (TextView) convertView.findViewById(R.id.tvGrupoView);

                tvGrupoView.setText(caption);

                return convertView;
            }
        };

        // An empty shared standings list means no data has been loaded in this process yet.
        if (TabelaPageFragment.getClassificadosList().size() == 0){
            // The hash check is asynchronous, so the local data below is shown first and replaced
            // when a download finishes.
            verificaAtualizaTudo();

            Log.d(TAG, "classe " + getActivity().getLocalClassName());

            boolean converte = false;

            String jsonTudo = Arquivo.LerArquivoInterno(getActivity(), "tudo.json");
            // With no stored copy, the bundled asset is used and saved to internal storage so the
            // next start reads the file instead. Only in that case does converte ask
            // atualizarListasTudo to shift round times to local time.
            if (jsonTudo.isEmpty()) {
                converte = true;
                jsonTudo = JsonParse.loadAssetTextAsString(getActivity(), "tudo.json");
                Arquivo.SalvarArquivoInterno(getActivity(), "tudo.json", jsonTudo);
            }

            // juntar is false here, so the loaded rounds replace the shared list instead of being
            // merged into it.
            atualizarListasTudo(jsonTudo, false, converte);
            atualizarTelaTudo();

        }else{
            // Reuses the lists another screen already loaded, skipping a file read and parse.
            classificadosList = TabelaPageFragment.getClassificadosList();
            atualizarTelaTudo();
        }

        return rootView;
    }

    /**
     * Fetches a usage count for this championship and stores it as srv_contador_uso. An empty body
     * stores nothing, and a non-integer body throws inside the try and is only logged.
     */
    private void getBrasileiraoContadorUso(){
        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){
            HttpControleClient.get(String.format(Constantes.url_contadoruso, getActivity().getResources().getInteger(R.integer.campeonato)), null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d(TAG, "onSuccess getBrasileiraoContadorUso");
                    String response = "";

                    if (responseBody != null && responseBody.length != 0) {
                        response = new String(responseBody);
                    }

                    try{
                        if (!response.isEmpty()){
                            // Integer.valueOf does not trim, so a body with surrounding spaces or
                            // a trailing newline fails to parse and nothing is saved.
                            int contador = Integer.valueOf(response);

                            if (getActivity() != null){
                                Arquivo.gravarPreference(getActivity(), "srv_contador_uso", contador);
                            }
                        }
                    }catch (Exception e){
                        Log.d(TAG, "Falha getBrasileiraoContadorUso: " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure getBrasileiraoContadorUso");
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items that another fragment added from stacking with this menu.
        menu.clear();
        inflater.inflate(R.menu.menu_classificados, menu);

        MenuItem mItem = menu.findItem(R.id.action_avaliacao);

        int num_usou = (int)Arquivo.obterPreference(getActivity(), "num_usou", 0);

        // The rating item is hidden once num_usou reaches 15, or while num_usou is not above the
        // count from getContadorUso. For example, num_usou 10 with a count of 12 hides it, and
        // num_usou 14 with a count of 12 shows it.
        if (mItem != null && (num_usou >= 15 || num_usou <= TabelaPageFragment.getContadorUso(getActivity()))){
            mItem.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        switch (item.getItemId()) {
            // Manual refresh: the dialog is shown before the request so that the callbacks of
            // getBrasileiraoTudo can dismiss it.
            case R.id.action_updateLista:
                showProgress();
                getBrasileiraoTudo();
                break;

            case R.id.action_avaliacao:
                if (getActivity() != null){
                    // Looks up the pager fragment by a tag equal to its class name; the rating
                    // dialog shows only if it was added under that tag.
                    TabelaPageFragment tabelaPageFragment = (TabelaPageFragment) getActivity().getSupportFragmentManager()
                            .findFragmentByTag(TabelaPageFragment.class.getName());

                    if (tabelaPageFragment != null){
                        tabelaPageFragment.showAvaliacao(getActivity());
                    }
                    break;
                }
                // sem activity, segue para o tratamento padrão
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Refresh entry point for other screens. getBrasileiraoTudo stamps ultimaExecAtualizar at both
     * start and finish, so a call within 5 s of either is dropped. toSeconds truncates: 5,900 ms
     * gives 5 and is ignored, while 6,200 ms gives 6 and starts a refresh.
     */
    public void atualizarListaExterna(){
        Calendar cal = Calendar.getInstance();

        long diff = cal.getTimeInMillis() - ultimaExecAtualizar.getTime();

        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        if (diffSeconds > 5){
            showProgress();
            getBrasileiraoTudo();
        }
    }

    /**
     * Chooses between one flat list and a sectioned list. Groups are collected only when the first
     * entry has a non-empty Grupo, and a single group still uses the flat adapter. For Grupo
     * values A, A, B the list gets two sections, A and B.
     */
    private void atualizarTela(){
        Log.d(TAG, "atualizarTela Classificados");

        if (getActivity() != null){
            String primeiro_grupo = "";
            String grupos[] = null;

            // An empty list skips the group lookup and gets an empty flat adapter.
            if (classificadosList.size() > 0){
                primeiro_grupo = classificadosList.get(0).Grupo;
            }

            if (primeiro_grupo != null && !primeiro_grupo.isEmpty()){
                grupos = getGrupos(classificadosList);
            }

            if (grupos == null || grupos.length == 1){

                ClassificadosAdapter adapter = new ClassificadosAdapter(getActivity(), classificadosList);
                listView.setAdapter(adapter);

            }else{
                if (grupos == null){
                    grupos = getGrupos(classificadosList);
                }

                // Sections are cleared and rebuilt on every call, so a changed set of groups
                // replaces the old headers.
                secaoAdapter.clear();

                if (secaoAdapter.getCount() == 0){
                    for (String grupo : grupos) {
                        ClassificadosAdapter grupo_adapter = new ClassificadosAdapter(getActivity(), getGrupoClassificacao(grupo, classificadosList));
                        gruposAdapter.add(grupo_adapter);
                        secaoAdapter.addSection(grupo, grupo_adapter);
                    }

                    listView.setAdapter(secaoAdapter);
                }

                // Each group adapter is handed its own list again and told to redraw, followed by
                // the section adapter itself.
                for (ClassificadosAdapter _adapter : gruposAdapter) {
                    _adapter.setLista(_adapter.getClassificados());
                    _adapter.notifyDataSetChanged();
                }

                secaoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Collects the distinct non-empty Grupo values in order of first appearance. indexOf scans the
     * collected names for each entry, so the cost grows with entries times groups.
     */
    private String[] getGrupos(List<Classificados> _classificadosList){
        List<String> grupos = new ArrayList<>();

        for (Classificados cla : _classificadosList) {
            if (cla.Grupo != null && !cla.Grupo.equals("") && grupos.indexOf(cla.Grupo) == -1){
                grupos.add(cla.Grupo);
            }
        }

        return grupos.toArray(new String[grupos.size()]);
    }

    /**
     * Keeps entries in their original order. Calling equals on grupo, which comes from getGrupos
     * and is never null, lets entries with a null Grupo be skipped without error.
     */
    private List<Classificados> getGrupoClassificacao(String grupo, List<Classificados> _classificadosList){
        List<Classificados> retClassificadosList = new ArrayList<>();

        for (Classificados cla : _classificadosList) {
            if (grupo.equals(cla.Grupo) ) {
                retClassificadosList.add(cla);
            }
        }

        return retClassificadosList;
    }

    /**
     * Creates a new dialog on every call and points pDialog at it; this is the dialog the refresh
     * callbacks dismiss. getActivity() is used unchecked, so the fragment must be attached, and
     * the user can cancel the dialog.
     */
    private void showProgress() {
        Log.d(TAG, "showProgress");
        pDialog = new ProgressDialog(getActivity());
        pDialog.setTitle(getActivity().getString(R.string.atualizando));
        pDialog.setMessage(getActivity().getString(R.string.aguarde_sem_ponto));
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(true);
        pDialog.show();
    }

    /**
     * Decides whether the full bundle must be downloaded by comparing the server's version hash
     * with the one saved in controle.txt. With no saved hash, the bundle is fetched at once and
     * the hash is fetched only to be stored. Otherwise the bundle is fetched only when the new
     * hash differs.
     */
    private void verificaAtualizaTudo(){
        Log.d(TAG, "lendo hash");

        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){

            final String hashArq = Arquivo.LerArquivoInterno(getActivity(), "controle.txt");

            String url = String.format(Constantes.url_atualizar, getActivity().getResources().getInteger(R.integer.campeonato), version);

            if (hashArq.equals("")){
                Log.d(TAG, "verificaAtualizaTudo hashArq vazio");
                // Any open progress dialog is closed and the update toast is shown on the UI
                // thread before the download starts.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null){
                            pDialog.dismiss();
                        }
                        pDialog = null;
                        if (getActivity() != null){
                            Toast.makeText(getActivity(), getActivity().getString(R.string.seus_dados_atualizados), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                getBrasileiraoTudo();

                HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                        Log.d(TAG, "onSuccess verificaAtualizaTudo1");
                        String response = "";

                        if (responseBody != null && responseBody.length != 0) {
                            response = new String(responseBody);
                        }

                        Log.d(TAG, "verificaAtualizaTudo1 salvando hash");

                        if (getActivity() != null){
                            Log.d(TAG, "verificaAtualizaTudo1 salvar hash");
                            // The body is stored as received, as an empty string if the server
                            // sent nothing.
                            Arquivo.SalvarArquivoInterno(getActivity(), "controle.txt", response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.d(TAG, "onFailure verificaAtualizaTudo1");
                    }
                });
            }else{
                HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                        Log.d(TAG, "onSuccess verificaAtualizaTudo2");
                        String response = "";

                        if (responseBody != null && responseBody.length != 0) {
                            response = new String(responseBody);
                        }

                        if (getActivity() != null){
                            // The new hash is written before the comparison, so the next check
                            // compares against it even if the download below fails.
                            Arquivo.SalvarArquivoInterno(getActivity(), "controle.txt", response);

                            // hashArq is final so that this callback compares against the value
                            // read before the request was sent.
                            if (!response.equals(hashArq)) {
                                final FragmentActivity contextFrag = getActivity();// - verifica se o fragment está detached
                                if (contextFrag != null){
                                    contextFrag.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (pDialog != null){
                                                pDialog.dismiss();
                                            }
                                            pDialog = null;
                                            Toast.makeText(contextFrag, contextFrag.getString(R.string.seus_dados_atualizados), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    getBrasileiraoTudo();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        String response = "";

                        if (responseBody != null && responseBody.length != 0) {
                            response = new String(responseBody);
                        }

                        Log.e(TAG, "onFailure verificaAtualizaTudo statusCode: " + statusCode + " Response: " + response, error);
                    }

                    @Override
                    public void onFinish(){
                        Log.d(TAG, "onFinish verificaAtualizaTudo");
                    }
                });
            }
        }
    }

    /**
     * Full refresh for other screens. It calls AppGlobal.limparTimeBrasao first and, unlike
     * atualizarListaExterna, applies no 5 s throttle.
     */
    public void getTudoExterno() {
        showProgress();
        AppGlobal.getInstance().limparTimeBrasao();
        getBrasileiraoTudo();
    }

    /**
     * Downloads the full bundle. The URL carries the championship id, the app version, the
     * device's raw UTC offset in milliseconds (without daylight saving) and the language code, for
     * example -10800000 and pt for a Portuguese device three hours behind UTC.
     */
    private void getBrasileiraoTudo(){
        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){
            ultimaExecAtualizar = Calendar.getInstance().getTime();
            TimeZone tz = TimeZone.getDefault();
            String url = String.format(Constantes.url_tudo, getActivity().getResources().getInteger(R.integer.campeonato), version, String.valueOf(tz.getRawOffset()), Locale.getDefault().getLanguage());

            Log.d(TAG, "url: " + url);
            HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
                // Per-request flag so that onFinish, which runs after either outcome, shows the
                // success toast only after a successful download.
                boolean atualizado = false;

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                    Log.d(TAG, "onSuccess getBrasileiraoTudo");
                    atualizado = true;

                    // Decoded with the platform default charset.
                    final String json = new String(responseBody);

                    if (getActivity() != null){
                        // Both flags are true: incoming round times are shifted to local time, and
                        // a partial answer is merged into the cached rounds.
                        atualizarListasTudo(json, true, true);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    atualizado = false;
                    String response = "";

                    if (responseBody != null && responseBody.length != 0){
                        response = new String(responseBody);
                    }

                    Log.e(TAG, "onFailure getBrasileiraoTudo statusCode: " + statusCode + " Response: " + response, error);

                    if (getActivity() != null){
                        // On failure the stored bundle is reloaded without merging or time
                        // conversion, so the screen keeps the last saved data.
                        String jsonTudo = Arquivo.LerArquivoInterno(getActivity(), "tudo.json");
                        if (!jsonTudo.isEmpty()){
                            atualizarListasTudo(jsonTudo, false, false);
                        }
                    }

                    if (pDialog != null){
                        try{
                            pDialog.dismiss();
                        }catch (Exception e1){
                            if (e1 != null){
                                Log.d(TAG, "onFailure getBrasileiraoTudo Erro: " + e1.getMessage());
                            }
                        }
                    }
                    pDialog = null;

                    final String msgErro = error.toString();

                    final FragmentActivity contextFrag = getActivity();// - verifica se o fragment está detached

                    if (contextFrag != null){
                        contextFrag.runOnUiThread(new Runnable() {
                            public void run() {
                                // Any error text containing timeout gets the slow-connection
                                // toast; anything else gets the generic connection toast.
                                if (msgErro.toLowerCase().contains("timeout")){
                                    Toast.makeText(contextFrag, contextFrag.getString(R.string.conexao_lenta), Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(contextFrag, contextFrag.getString(R.string.problema_conexao), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFinish(){
                    Log.d(TAG, "onFinish getBrasileiraoTudo");
                    // Stamping the finish time as well makes the 5 s throttle count from the end
                    // of a slow download.
                    ultimaExecAtualizar = Calendar.getInstance().getTime();

                    try{
                        if (pDialog != null){
                            pDialog.dismiss();
                            pDialog = null;
                        }
                    }catch (Exception e){
                        if (e != null){
                            Log.d(TAG, "onFinish Erro: " + e.getMessage());
                        }
                    }

                    // The screen is redrawn after success and failure alike, using whatever the
                    // shared lists now hold.
                    atualizarTelaTudo();

                    if (atualizado){
                        final FragmentActivity contextFrag = getActivity();// - verifica se o fragment está detached
                        if (contextFrag != null){
                            contextFrag.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(contextFrag, contextFrag.getString(R.string.dados_atualizados), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Parses a bundle and publishes its parts to TabelaPageFragment's shared lists. Null or empty
     * text leaves every list unchanged. A parse error shows a server-problem toast and returns
     * before anything is replaced.
     */
    private void atualizarListasTudo(String jsonTudo, boolean juntar, boolean converter){
        if (jsonTudo != null && !jsonTudo.isEmpty()){
            BrasileiraoTudo brasileiraoTudo;

            try{
                brasileiraoTudo = getGsonBrasileirao(jsonTudo);

                Log.d(TAG, "atualizarListasTudo carregado");
            }
            catch(Exception e){
                if (getActivity() != null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.houve_prob_servidor), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }

            // Shields are filled before the lists are shared, so standings and top scorers without
            // UrlEscudo can show the one their team has in a round.
            atualizarEscudoFromRodada(brasileiraoTudo);

            TabelaPageFragment.setClassificadosList(brasileiraoTudo.ClassificacaoLista);

            // Server answers use juntar: juntarRodadaLista then converts the times itself and
            // rewrites tudo.json. Stored or bundled text only replaces the rounds, converting them
            // when converter is set.
            if (juntar){
                juntarRodadaLista(brasileiraoTudo);
            }else{
                if (converter) {
                    converterDataRodadas(brasileiraoTudo.RodadaLista);
                }
                TabelaPageFragment.setRodadasList(brasileiraoTudo.RodadaLista);
            }

            TabelaPageFragment.setArtilheirosList(brasileiraoTudo.ArtilheiroLista);
            TabelaPageFragment.setConfigApp(brasileiraoTudo.ConfigApp);
        }
    }

    /**
     * Fills a missing UrlEscudo from the first round the team plays in: the home shield when it is
     * NomeMandante, the away shield when it is NomeVisitante. Entries that already have a
     * non-empty URL are left alone, and top scorers match on Time instead of Nome.
     */
    private void atualizarEscudoFromRodada(BrasileiraoTudo brasileiraoTudo){
        if (brasileiraoTudo != null && brasileiraoTudo.ClassificacaoLista != null && brasileiraoTudo.RodadaLista != null){
            for (Classificados cla : brasileiraoTudo.ClassificacaoLista) {

                if (cla.UrlEscudo != null && !cla.UrlEscudo.isEmpty()){
                    continue;
                }

                for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                    if (cla.Nome != null && cla.Nome.equals(rodada.NomeMandante)){
                        cla.UrlEscudo = rodada.UrlEscudoMandante;
                        break;
                    }else
                    if (cla.Nome != null && cla.Nome.equals(rodada.NomeVisitante)){
                        cla.UrlEscudo = rodada.UrlEscudoVisitante;
                        break;
                    }
                }
            }
        }

        if (brasileiraoTudo != null && brasileiraoTudo.ArtilheiroLista != null && brasileiraoTudo.RodadaLista != null){
            for (Artilheiros artilheiro : brasileiraoTudo.ArtilheiroLista) {

                if (artilheiro.UrlEscudo != null && !artilheiro.UrlEscudo.isEmpty()){
                    continue;
                }

                for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                    if (artilheiro.Time != null && artilheiro.Time.equals(rodada.NomeMandante)){
                        artilheiro.UrlEscudo = rodada.UrlEscudoMandante;
                        break;
                    }else
                    if (artilheiro.Time != null && artilheiro.Time.equals(rodada.NomeVisitante)){
                        artilheiro.UrlEscudo = rodada.UrlEscudoVisitante;
                        break;
                    }
                }
            }
        }
    }

    private void atualizarEscudoParaPublicar(BrasileiraoTudo brasileiraoTudo){
        if (brasileiraoTudo != null && brasileiraoTudo.ClassificacaoLista != null && brasileiraoTudo.RodadaLista != null){
            for (Classificados cla : brasileiraoTudo.ClassificacaoLista) {
                cla.UrlEscudo = Constantes.URL_BRASAO_PADRAO;
            }
        }

        if (brasileiraoTudo != null && brasileiraoTudo.ArtilheiroLista != null && brasileiraoTudo.RodadaLista != null){
            for (Artilheiros artilheiro : brasileiraoTudo.ArtilheiroLista) {
                artilheiro.UrlEscudo = Constantes.URL_BRASAO_PADRAO;
            }
        }

        if (brasileiraoTudo != null && brasileiraoTudo.RodadaLista != null){
            for (Rodadas rodada : brasileiraoTudo.RodadaLista) {
                rodada.UrlEscudoMandante = Constantes.URL_BRASAO_PADRAO;
                rodada.UrlEscudoVisitante = Constantes.URL_BRASAO_PADRAO;
            }
        }
    }

    /**
     * Merges an incoming rounds list into the cached one and saves the result. With no cached
     * rounds, the incoming list itself becomes the complete list, so both names refer to one
     * object and their sizes match.
     */
    private void juntarRodadaLista(BrasileiraoTudo brasileiraoTudo){
        List<Rodadas> rodadasListCompleta = TabelaPageFragment.getRodadasList();
        List<Rodadas> rodadasListJuntar = brasileiraoTudo.RodadaLista;

        if (rodadasListCompleta.size() == 0){
            Log.d(TAG, "rodadasListCompleta = 0");

            rodadasListCompleta = brasileiraoTudo.RodadaLista;
        }

        Log.d(TAG, "Juntar 1");

        if (rodadasListJuntar != null && rodadasListCompleta != null){
            // Incoming times are shifted to local time before they are placed in the shared list
            // or written to the file.
            converterDataRodadas(rodadasListJuntar);

            Log.d(TAG, "Juntar 2");

            // A merge happens only for a Parcial answer that is smaller than a non-empty cache.
            // For example, 10 updated games against 380 cached replace those 10 by JogoId and
            // append any with a new id. A full answer, or one at least as large as the cache,
            // replaces the list.
            if (brasileiraoTudo.ConfigApp.Parcial == true && rodadasListJuntar.size() != rodadasListCompleta.size() && rodadasListCompleta.size() != 0 && rodadasListJuntar.size() <= rodadasListCompleta.size()){
                Log.d(TAG, "Juntar 3");

                for (Rodadas rodada : rodadasListJuntar) {
                    int i = getRodadaJogoId(rodadasListCompleta, rodada.JogoId);

                    if (i != -1){
                        rodadasListCompleta.set(i, rodada);
                    }else{
                        rodadasListCompleta.add(rodada);
                    }
                }
                TabelaPageFragment.setRodadasList(rodadasListCompleta);
            }else{
                TabelaPageFragment.setRodadasList(rodadasListJuntar);
            }

            // The bundle is saved with the merged rounds, so tudo.json then holds local times; the
            // reloads of that file in onCreateView and onFailure pass converter false.
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            Type type = new TypeToken<BrasileiraoTudo>() {}.getType();
            brasileiraoTudo.RodadaLista = TabelaPageFragment.getRodadasList();
            String jsonTudo = gson.toJson(brasileiraoTudo, type);
            Arquivo.SalvarArquivoInterno(getActivity(), "tudo.json", jsonTudo);
        }
    }

    /**
     * Linear search for the first round with the given JogoId; returns its index, or -1 when none
     * matches.
     */
    private int getRodadaJogoId(List<Rodadas> _rodadasList, int jogoId){
        int i = -1;
        for (i = 0; i < _rodadasList.size(); i++) {
            if (_rodadasList.get(i).JogoId == jogoId){
                return i;
            }
        }
        return -1;
    }

    /**
     * Gson throws on malformed JSON, which atualizarListasTudo catches; empty input, for which
     * Gson returns null, is kept out by that caller's empty check.
     */
    private BrasileiraoTudo getGsonBrasileirao(String json){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        Type type = new TypeToken<BrasileiraoTudo>() {}.getType();

        return gson.fromJson(json, type);
    }

    /**
     * Redraws this list from the shared standings. It then asks the rounds and top-scorer
     * fragments, found in the fragment manager by simple class name, to redraw from the shared
     * lists too.
     */
    private void atualizarTelaTudo(){
        classificadosList = TabelaPageFragment.getClassificadosList();
        atualizarTela();

        if (getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each sibling refresh has its own try, so an error in one, including a null
                    // fragment manager once detached, is only logged and does not stop the other.
                    try {
                        for(Fragment f : getFragmentManager().getFragments()) {
                            if (f != null && f.getClass().getSimpleName().equals(RodadasFragment.class.getSimpleName())) {
                                ((RodadasFragment)f).atualizarTelaExterna();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "atualizarTelaTudo RodadasFragment: " + e.getMessage());
                    }

                    try {
                        for(Fragment f : getFragmentManager().getFragments()) {
                            if (f != null && f.getClass().getSimpleName().equals(ArtilheirosFragment.class.getSimpleName())) {
                                ((ArtilheirosFragment)f).atualizarTelaExterna();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "atualizarTelaTudo ArtilheirosFragment: " + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Fetches remote settings, keeps a copy in tarefas.json and applies them.
     */
    private void getTarefasApp(){
        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){
            String url = String.format(Constantes.url_tarefas, getActivity().getResources().getInteger(R.integer.campeonato), version, Locale.getDefault().getLanguage());

            HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
                    Log.d(TAG, "onSuccess getTarefasApp");

                    final String json = new String(responseBody);
                    if (getActivity() != null){
                        Arquivo.SalvarArquivoInterno(getActivity(), "tarefas.json", json);

                        // buildTarefaApp must run before the two handlers, because both read the
                        // tarefaApp it sets.
                        buildTarefaApp(json);
                        tratarMsgAviso();
                        tratarEnderecoServidor();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    String response = "";

                    if (responseBody != null && responseBody.length != 0){
                        response = new String(responseBody);
                    }

                    Log.e(TAG, "onFailure getTarefasApp statusCode: " + statusCode + " Response: " + response, error);
                }

                @Override
                public void onFinish(){
                    Log.d(TAG, "onFinish getTarefasApp");
                }
            });
        }
    }

    /**
     * Applies the positional Msg list: item 0 is a notice as code#text, 1 a longer central
     * message, 2 the score refresh time in ms, 3 and 7 values for TEMPO_MINIMO_ANUNCIO, 4
     * CONTINUAR_LENDO_PLACAR, 5 the vagas count and 6 RODADA_LER_BRASAO. Nothing is applied unless
     * Ok is set and item 0 is non-empty.
     */
    private void tratarMsgAviso(){
        if (tarefaApp.Ok){
            if (tarefaApp.Msg != null && tarefaApp.Msg.size() != 0){
                String msgAviso = tarefaApp.Msg.get(0);

                if (msgAviso != null && !msgAviso.isEmpty()){
                    // A notice without # gets one appended so that split still yields a code. For
                    // 12#Hello the code is 12 and the text Hello. For plain Hello the split gives
                    // only [Hello], so Hello is stored as the code and no toast is shown.
                    if (!msgAviso.contains("#")){
                        msgAviso = msgAviso + "#";
                    }

                    // The previous code is read before the UI-thread step below saves the new one,
                    // so the toast appears only when the code has changed.
                    String codigo = (String)Arquivo.obterPreference(getActivity(), "aviso", "");

                    final String[] msgCodAviso = msgAviso.split("#");

                    if (tarefaApp.Msg.size() >= 3){
                        try{
                            int tempo_ms = Integer.parseInt(tarefaApp.Msg.get(2));

                            // Values of 1000 ms or less are ignored, keeping the current interval;
                            // an accepted value is also saved in preferences.
                            if (tempo_ms > 1000){
                                Constantes.TEMPO_PLACAR_RODADA = tempo_ms;
                                Log.d(TAG, "TEMPO_PLACAR_RODADA: " + tempo_ms);

                                if (getActivity() != null){
                                    Arquivo.gravarPreference(getActivity(), "tempo_placar_rodada", tempo_ms);
                                }
                            }
                        }catch (Exception e){
                            Log.d(TAG, "Falha tratarMsgAviso3: " + e.getMessage());
                        }
                    }

                    if (tarefaApp.Msg.size() >= 4){
                        try {
                            int qtd_max = Integer.parseInt(tarefaApp.Msg.get(3));

                            // Negative values are ignored. This value is not saved, and item 7,
                            // when valid, overwrites it.
                            if (qtd_max >= 0){
                                Constantes.TEMPO_MINIMO_ANUNCIO = qtd_max;
                            }

                            Log.d(TAG, "TEMPO_MINIMO_ANUNCIO: " + qtd_max);

                        }catch (Exception e){
                            Log.d(TAG, "Falha tratarMsgAviso4: " + e.getMessage());
                        }
                    }

                    if (tarefaApp.Msg.size() >= 5){
                        Constantes.CONTINUAR_LENDO_PLACAR = tarefaApp.Msg.get(4);
                        Log.d(TAG, "CONTINUAR_LENDO_PLACAR: " + Constantes.CONTINUAR_LENDO_PLACAR);
                    }

                    if (tarefaApp.Msg.size() >= 6){
                        String val_msg = tarefaApp.Msg.get(5);

                        if (val_msg != null && !val_msg.isEmpty()){
                            // The parsed count updates both the constant and the vagas preference
                            // that onCreateView loads on the next start.
                            Constantes.VAGAS_LIBERTADORES = Integer.parseInt(tarefaApp.Msg.get(5));
                            Arquivo.gravarPreference(getActivity(), "vagas", Constantes.VAGAS_LIBERTADORES);
                        }

                        Log.d(TAG, "VAGAS_LIBERTADORES: " + Constantes.VAGAS_LIBERTADORES);
                    }

                    if (tarefaApp.Msg.size() >= 7 && tarefaApp.Msg.get(6) != null && tarefaApp.Msg.get(6) != ""){
                        try {
                            // A value that is not a number is logged, and RODADA_LER_BRASAO keeps
                            // its current value.
                            Constantes.RODADA_LER_BRASAO = Integer.parseInt(tarefaApp.Msg.get(6));

                            Log.d(TAG, "RODADA_LER_BRASAO: " + Constantes.RODADA_LER_BRASAO);

                        }catch (Exception e){
                            Log.d(TAG, "Falha RODADA_LER_BRASAO get6: " + e.getMessage());
                        }
                    }

                    if (tarefaApp.Msg.size() >= 8){
                        try{
                            int tempo_ms = Integer.parseInt(tarefaApp.Msg.get(7));

                            // Only values above 60 are taken: 45 is ignored, while 90 replaces the
                            // value set from item 3 and is saved in preferences.
                            if (tempo_ms > 60){
                                Constantes.TEMPO_MINIMO_ANUNCIO = tempo_ms;

                                Log.d(TAG, "TEMPO_MINIMO_ANUNCIO: " + tempo_ms);

                                if (getActivity() != null){
                                    Arquivo.gravarPreference(getActivity(), "tempo_minimo_anuncio", tempo_ms);
                                }
                            }
                        }catch (Exception e){
                            Log.d(TAG, "Falha TEMPO_MINIMO_ANUNCIO get7: " + e.getMessage());
                        }
                    }

                    final FragmentActivity frag = getActivity();// - verifica se o fragment está detached

                    if (frag != null){
                        // The toast and the preference writes run on the UI thread. The whole step
                        // sits in a try, so a failure is logged rather than thrown.
                        frag.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String msgCentral = "";

                                    if (tarefaApp.Msg.size() > 1){
                                        msgCentral = tarefaApp.Msg.get(1);
                                    }

                                    // The notice text goes to AvisoFragment together with the
                                    // central message even when the toast is suppressed.
                                    if (msgCodAviso.length > 1 && !msgCodAviso[1].isEmpty()){
                                        AvisoFragment.setMsgAviso(msgCodAviso[1] + "\n\n" + msgCentral);
                                        if (codigo.equals("") || !codigo.equals(msgCodAviso[0]))
                                            Toast.makeText(frag, msgCodAviso[1], Toast.LENGTH_LONG).show();
                                    }

                                    if (!msgCodAviso[0].isEmpty()){
                                        Arquivo.gravarPreference(getActivity(), "aviso", msgCodAviso[0]);
                                    }

                                    if (!msgCentral.isEmpty()){
                                        Arquivo.gravarPreference(getActivity(), "aviso_central", msgCentral);
                                    }
                                }catch (Exception e){
                                    if (e!= null && e.getMessage() != null){
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Srv item 0 sets URL_BASE and item 1 sets URL_BASE_CONTROLE, each also saved in preferences.
     * An empty item clears only the saved value and leaves the constant in use for this run.
     */
    private void tratarEnderecoServidor(){
        if (tarefaApp.Ok){
            if (tarefaApp.Srv != null && tarefaApp.Srv.size() != 0){
                if (getActivity() != null) {
                    if (tarefaApp.Srv.size() > 0 && !tarefaApp.Srv.get(0).isEmpty()) {
                        Constantes.URL_BASE = tarefaApp.Srv.get(0);
                        Arquivo.gravarPreference(getActivity(), "url_base", Constantes.URL_BASE);
                    }

                    if (tarefaApp.Srv.size() > 0 && tarefaApp.Srv.get(0).isEmpty()) {
                        Arquivo.gravarPreference(getActivity(), "url_base", "");
                    }

                    if (tarefaApp.Srv.size() > 1 && !tarefaApp.Srv.get(1).isEmpty()) {
                        Constantes.URL_BASE_CONTROLE = tarefaApp.Srv.get(1);
                        Arquivo.gravarPreference(getActivity(), "url_base_controle", Constantes.URL_BASE_CONTROLE);
                    }

                    if (tarefaApp.Srv.size() > 1 && tarefaApp.Srv.get(1).isEmpty()) {
                        Arquivo.gravarPreference(getActivity(), "url_base_controle", "");
                    }
                }
            }
        }
    }

    /**
     * Ok becomes true only after Gson returns an object. Malformed JSON, or empty text for which
     * Gson returns null, lands in the catch, and a fresh TarefaApp replaces the result.
     */
    private void buildTarefaApp(String json){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        tarefaApp = new TarefaApp();

        try{
            tarefaApp = gson.fromJson(json, TarefaApp.class);

            tarefaApp.Ok = true;
        }catch (Exception e){
            Log.d(TAG, "Falha buildTarefaApp: " + e.getMessage());
            tarefaApp = new TarefaApp();
        }
    }

    /**
     * Downloads the gallery list into meusapps.json; on failure the file is left as it was and the
     * body, if any, is logged.
     */
    private void baixarGaleria(){
        String url = Constantes.url_meusapps;

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess baixarGaleria");

                String json = new String(responseBody);

                FragmentActivity activity = getActivity();

                if (activity != null){
                    Arquivo.SalvarArquivoInterno(activity, "meusapps.json", json);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String msg;

                if (responseBody == null){
                    msg = "";
                }else{
                    msg = new String(responseBody);
                }

                Log.d(TAG, "Falha: " + msg);
            }
        });
    }

    /**
     * Rewrites each round's DataOriginal and Hora from the server's format to local time and
     * rebuilds Data as a weekday label. The device offset is taken in whole hours, including
     * daylight saving. At 0 hours nothing is converted, so a device on UTC, or one at +30 minutes
     * (1,800,000 ms truncates to 0 h), keeps the server values.
     */
    private void converterDataRodadas(List<Rodadas> _rodadasList){
        Date d = new Date();

        TimeZone tz = TimeZone.getDefault();

        int offSet = tz.getRawOffset();
        long horas = 0;

        if (tz.inDaylightTime(d)) {
            horas = TimeUnit.HOURS.convert(offSet + tz.getDSTSavings(), TimeUnit.MILLISECONDS);
        }else{
            horas = TimeUnit.HOURS.convert(offSet, TimeUnit.MILLISECONDS);
        }

        if (horas != 0){
            // Uses the default locale, so the weekday abbreviation is in the device's language.
            SimpleDateFormat fmt_data_semana = new SimpleDateFormat("EEE dd/MM/yyyy");
            SimpleDateFormat fmt_data_original_app = new SimpleDateFormat("dd-MM-yyyy");

            for (Rodadas rodadas : _rodadasList) {
                // Rounds missing a date or a time are skipped unchanged.
                if (rodadas.DataOriginal != null && rodadas.Hora != null && !rodadas.DataOriginal.equals("") && !rodadas.Hora.equals("")){
                    String data_str = Rotinas.converteUTC(rodadas.DataOriginal + " " + rodadas.Hora, Constantes.FMT_DATA_ORIGINAL, Constantes.FMT_LOCAL);
                    // The converted text is split on a space into date and time; without a space,
                    // only the date is replaced.
                    String[] data = data_str.split(" ");

                    rodadas.DataOriginal = data[0];

                    if (data.length > 1){
                        rodadas.Hora = data[1];
                    }

                    if (rodadas.Data != null){
                        try{
                            // DataOriginal is read as day, month and year separated by hyphens.
                            // Fewer than three parts leaves Data unchanged, and a non-numeric part
                            // is caught and logged.
                            String[] data_original = rodadas.DataOriginal.split("-");

                            if (data_original.length >= 3){
                                Calendar data_semana = Calendar.getInstance();

                                data_semana.set(Calendar.YEAR, Integer.valueOf(data_original[2]));
                                data_semana.set(Calendar.MONTH, Integer.valueOf(data_original[1]) - 1);
                                data_semana.set(Calendar.DAY_OF_MONTH, Integer.valueOf(data_original[0]));

                                rodadas.Data = fmt_data_semana.format(data_semana.getTime());
                                // Capitalizes only the first character, so a label starting with
                                // seg becomes Seg.
                                rodadas.Data = rodadas.Data.toUpperCase().substring(0, 1) + rodadas.Data.substring(1);
                            }
                        }catch (Exception e){
                            Log.d(TAG, "Falha convertendo data: " + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the registration id for this championship. meu_registro is set only on success, so
     * after a failure the flag stays false and the next registration callback sends the id again.
     */
    private void httpIncluirMeuRegistro(String id){
        FragmentActivity frag = getActivity();// - verifica se o fragment está detached

        if (frag != null){
            String url = String.format(Constantes.url_meuregistro, getActivity().getResources().getInteger(R.integer.campeonato), id);

            HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (getActivity() != null){
                        Arquivo.gravarPreference(getActivity(), "meu_registro", true);
                    }
                    Log.d("GCM", "Grvado");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.d(TAG, "onFailure httpIncluirMeuRegistro");
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the Timer thread. It fetches settings only while MainDrawerActivity.exibirMsg is
     * set, then clears the flag, so later runs skip the fetch until something sets it again.
     */
    class TimerAppTask extends TimerTask {
        public void run() {
            if (MainDrawerActivity.exibirMsg){
                try{
                    getTarefasApp();
                }catch(Exception e){
                    if (e != null && e.getMessage() != null){
                        Log.d(TAG, "Erro TimerAppTask: " + e.getMessage());
                    }
                }

                // The flag is cleared even when the fetch throws, so this task does not retry
                // after a failure.
                MainDrawerActivity.exibirMsg = false;
            }
        }
    }

    /**
     * Fetches the usage counter; scheduled 7 s after onCreate.
     */
    class TimerContadorTask extends TimerTask {
        public void run() {
            getBrasileiraoContadorUso();
        }
    }

    /**
     * Downloads the gallery list; scheduled 3 s after onCreate.
     */
    class TimerGaleriaApp extends TimerTask {
        public void run() {
            baixarGaleria();
        }
    }
}
