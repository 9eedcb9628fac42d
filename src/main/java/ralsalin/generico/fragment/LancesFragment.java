/*
 * Shows the goals, cards and substitutions of one match in a sectioned list, under the team names,
 * crests and score taken from the fragment arguments. When the view is built, the events come from
 * the in-memory global Lances if any list has entries. Otherwise they come from the newest saved
 * file for this match, if both now and that file's timestamp are past kickoff plus four hours.
 * Failing both, they are fetched over HTTP. A Timer then fetches again while the fragment is not
 * stopped and a game is judged live or CONTINUAR_LENDO_PLACAR is "S"; each fetch saves the raw
 * JSON to a timestamped file, parses it into lances and the global, and redraws the list on the UI
 * thread.
 */
package ralsalin.generico.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.adapter.CartaoAdapter;
import ralsalin.generico.adapter.GolAdapter;
import ralsalin.generico.adapter.SecaoAdapter;
import ralsalin.generico.adapter.SubstituicaoAdapter;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.LancePlacar;
import ralsalin.generico.model.Lances;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TimeBrasao;
import ralsalin.generico.util.Arquivo;
import ralsalin.generico.util.JsonParse;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LancesFragment extends Fragment {
    private static final String TAG = "Lances";
    /**
     * Files for this match are named "<timestamp>_temporeal<url_confronto>", and ARQ_LANCE +
     * url_confronto is the key handed to the file helpers to find or delete them.
     */
    private static final String ARQ_LANCE = "_temporeal";
    private View rootView;

    /**
     * Holds the events shown; it is replaced on each successful parse, and repararLance keeps it
     * and its three lists non-null before the adapters read them.
     */
    private Lances lances;
    private SecaoAdapter secaoAdapter;
    private GolAdapter golAdapter;
    private CartaoAdapter cartaoAdapter;
    private SubstituicaoAdapter substituicaoAdapter;
    /**
     * Section captions for goals, cards and substitutions, in the same order the sections are
     * added in atualizarTela.
     */
    private String[] arrGroupElements;
    /**
     * Serves both to parse the kickoff time and to format and parse the timestamp prefix of saved
     * file names, with ':' written as 'h' in the file name.
     */
    private DateFormat formatDATA;

    private ListView listView;
    private String url_confronto;

    private TextView tvPlacar1, tvPlacar2;
    /**
     * Set once in onCreateView; it decides whether the timer keeps fetching and whether a timeout
     * toast is shown.
     */
    private boolean isJogoRolando;
    /**
     * Set true in onStop and false in onStart and onCreateView, so timer runs skip fetching while
     * the fragment is not visible.
     */
    private boolean emStop;
    private Timer timer;
    private int placar_mandante = 0;
    private int placar_visitante = 0;
    /**
     * The last score seen, compared with the new one in atualizarTelaPlacar to decide when to play
     * the goal sound.
     */
    private int placar_mandante_old = 0;
    private int placar_visitante_old = 0;
    /**
     * Round number and list position from the arguments, used to find this match's Rodadas entry.
     */
    private int rodadaOficial;
    private int positionRodada;

    public LancesFragment() {

    }

    public static LancesFragment newInstance() {
        return new LancesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_lances, container, false);

        final SimpleDraweeView imgBrasao1 = (SimpleDraweeView) rootView.findViewById(R.id.imgBrasao1);
        final SimpleDraweeView imgBrasao2 = (SimpleDraweeView) rootView.findViewById(R.id.imgBrasao2);
        final TextView tvTime1 = (TextView) rootView.findViewById(R.id.tvTime1);
        final TextView tvTime2 = (TextView) rootView.findViewById(R.id.tvTime2);
        tvPlacar1 = (TextView) rootView.findViewById(R.id.tvPlacar1);
        tvPlacar2 = (TextView) rootView.findViewById(R.id.tvPlacar2);
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The arguments are read without a null check, so the fragment must be created with them
        // set.
        Bundle bundle = getArguments();
        String time_mandante = bundle.getString("time_mandante");
        String time_visitante = bundle.getString("time_visitante");
        placar_mandante = bundle.getInt("placar_mandante", 0);
        placar_visitante = bundle.getInt("placar_visitante", 0);
        // Starting the old score equal to the current one means the goal sound only plays after a
        // later change.
        placar_mandante_old = placar_mandante;
        placar_visitante_old = placar_visitante;
        url_confronto = bundle.getString("url");
        String hora = bundle.getString("hora");
        String dataOriginal = bundle.getString("dataOriginal");
        rodadaOficial = bundle.getInt("rodadaOficial");
        positionRodada = bundle.getInt("position");
        // Manter o placar da Main
        TabelaPageFragment.setObject("placar_mandante", placar_mandante);
        TabelaPageFragment.setObject("placar_visitante", placar_visitante);

        time_mandante = JsonParse.setEmptyIfNull(time_mandante);
        time_visitante = JsonParse.setEmptyIfNull(time_visitante);
        // Slashes become dashes so the value can be part of a file name, e.g. "a/b" becomes "a-b";
        // the same value goes into the fetch URL.
        url_confronto = JsonParse.setEmptyIfNull(url_confronto).replace("/", "-");
        // Turns "16h00" into "16:00" so it matches the HH:mm part of formatDATA when joined with
        // dataOriginal.
        hora = JsonParse.setEmptyIfNull(hora).replace("h", ":");

        formatDATA = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        tvTime1.setText(time_mandante);
        tvTime2.setText(time_visitante);
        tvPlacar1.setText("" + placar_mandante);
        tvPlacar2.setText("" + placar_visitante);

        // Trata os brasoes
        TimeBrasao timeBrasao = AppGlobal.getInstance().getTimeBrasao(time_mandante);
        // A crest is loaded only when the global has a non-empty URL for that team name; otherwise
        // the image keeps its layout default.
        if (timeBrasao != null && timeBrasao.UrlEscudo != null && !timeBrasao.UrlEscudo.isEmpty()) {
            Uri uri = Uri.parse(timeBrasao.UrlEscudo);
            imgBrasao1.setImageURI(uri);
        }

        timeBrasao = AppGlobal.getInstance().getTimeBrasao(time_visitante);
        if (timeBrasao != null && timeBrasao.UrlEscudo != null && !timeBrasao.UrlEscudo.isEmpty()) {
            Uri uri = Uri.parse(timeBrasao.UrlEscudo);
            imgBrasao2.setImageURI(uri);
        }

        arrGroupElements = new String[]{
                getActivity().getString(R.string.grupo_gols),
                getActivity().getString(R.string.grupo_cartao),
                getActivity().getString(R.string.grupo_subst)
        };

        // Each section header reuses convertView when given and otherwise inflates the group
        // layout, then shows the section caption.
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

        // Tracks whether some source has already filled the list, which decides whether the next
        // fallback runs.
        boolean atualizou = false;
        // Verifica se jogo está rolando
        isJogoRolando = TabelaPageFragment.temJogoAgora(rodadaOficial, Constantes.TEMPO_ATUALIZAR_INI, Constantes.TEMPO_ATUALIZAR_FIM, true);
        if (!isJogoRolando) {
            List<Rodadas> rodadasListTodas = TabelaPageFragment.getRodadasList();
            for (Rodadas rodada : rodadasListTodas) {
                isJogoRolando = TabelaPageFragment.temJogoAgora(rodada.Rodada, Constantes.TEMPO_ATUALIZAR_INI, Constantes.TEMPO_ATUALIZAR_FIM, true);
                if (isJogoRolando) {
                    break;
                }
            }
        }

        // When reading should continue or no game is live, the activity flag is recomputed for the
        // official round with the last argument false; otherwise it is forced true.
        if (Constantes.CONTINUAR_LENDO_PLACAR.equals("S") || !isJogoRolando) {
            EventoViewPage.isJogoRolando = TabelaPageFragment.temJogoAgora(rodadaOficial, Constantes.TEMPO_ATUALIZAR_INI, Constantes.TEMPO_ATUALIZAR_FIM, false);
        } else {
            EventoViewPage.isJogoRolando = true;
        }

        // The global events are used only if at least one of the three lists has entries;
        // all-empty or null lists fall through to the file.
        lances = AppGlobal.getInstance().getLances();
        if (lances != null) {
            if ((lances.LanceCartaoDTO != null && lances.LanceCartaoDTO.size() > 0)
                    || (lances.LanceGolDTO != null && lances.LanceGolDTO.size() > 0)
                    || (lances.LanceSubstituicaoDTO != null && lances.LanceSubstituicaoDTO.size() > 0)) {
                atualizou = true;
                atualizarTela();
            }
        }

        if (!atualizou) {

            String nomeUltimoArquivo = "";
            // With an empty url_confronto no file is looked up, so jsonLances stays empty and the
            // network fetch runs.
            if (!url_confronto.isEmpty()) {
                nomeUltimoArquivo = Arquivo.getNomeUltimoArquivoInterno(getActivity(), ARQ_LANCE + url_confronto);
            }

            String jsonLances = "";
            if (!nomeUltimoArquivo.isEmpty()) {
                jsonLances = Arquivo.LerArquivoInterno(getActivity(), nomeUltimoArquivo);
            }

            if (!jsonLances.isEmpty()) {
                try {
                    // The cached file counts as final only if both now and its save time are after
                    // kickoff plus four hours; e.g. with kickoff at 16:00 the cutoff is 20:00, so
                    // a file saved at 20:15 is used once the clock passes 20:00.
                    Date dtAtual = new Date(), ultimaDataArq, dtOriginalJogo;
                    Calendar calGeral;

                    calGeral = Calendar.getInstance();
                    calGeral.setTime(formatDATA.parse(dataOriginal + " " + hora));
                    calGeral.add(Calendar.HOUR, 4);
                    dtOriginalJogo = calGeral.getTime();

                    // The save time is the part of the file name before the first '_', with 'h'
                    // turned back into ':' for formatDATA.
                    String ultimaDataArqStr = nomeUltimoArquivo.split("_")[0];
                    ultimaDataArqStr = ultimaDataArqStr.replace("h", ":");
                    ultimaDataArq = formatDATA.parse(ultimaDataArqStr);

                    if (dtAtual.after(dtOriginalJogo) && ultimaDataArq.after(dtOriginalJogo)) {
                        atualizou = true;
                        atualizarListaMainPage(jsonLances);
                        atualizarTela();
                    }
                } catch (Exception ex) {
                    Log.d(TAG, "Falha com data CreateView: " + ex.getMessage());
                }
            }
        }

        // Network fetch when neither the global nor a cached file filled the list.
        if (!atualizou) getTempoReal();

        emStop = false;
        timer = new Timer();
        TimerLanceTask timerLanceTask = new TimerLanceTask();
        // The first run is after 2 seconds, then every TEMPO_PLACAR_RODADA milliseconds, until
        // onDestroyView cancels it. Runs happen on the Timer thread, which is why getTempoReal
        // posts its view work to the UI thread.
        timer.schedule(timerLanceTask, 2000, Constantes.TEMPO_PLACAR_RODADA);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items already in the menu before the superclass call, so this screen shows no
        // option items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno;
        switch (item.getItemId()) {
            // Returning true marks this item as handled, so it is not passed on.
            case R.id.action_updateLista:
                retorno = true;
                break;
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    /**
     * Parses a JSON body into lances and publishes it in the global. A parse exception returns
     * early, keeping the previous lances and leaving the global untouched.
     */
    private void atualizarListaMainPage(final String jsonTexto) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        // Runs before parsing so lances is non-null even when jsonTexto is empty or fails to
        // parse.
        repararLance();

        if (jsonTexto != null && !jsonTexto.isEmpty()) {
            Type type = new TypeToken<Lances>() {
            }.getType();

            try {
                lances = gson.fromJson(jsonTexto, type);
            } catch (Exception ex) {
                Log.d(TAG, "atualizarListaMainPage: " + ex.getMessage());
                return;
            }

            // Gson can yield null, e.g. for a blank body; then lances is null and atualizarTela's
            // repararLance rebuilds it.
            if (lances != null) {
                // Atualiza a global
                AppGlobal.getInstance().setLances(lances);
            }
        }
    }

    /**
     * Refreshes the sectioned list from lances; it touches views, so callers run it on the UI
     * thread (onCreateView, onFinish and atualizarTelaPlacar via runOnUiThread).
     */
    private void atualizarTela() {
        Log.d(TAG, "atualizarTela");

        repararLance();

        // Writes the current score back into the arguments, so a rebuilt view starts from the
        // latest score and not the one first passed in.
        Bundle bundle = getArguments();
        bundle.putInt("placar_mandante", placar_mandante);
        bundle.putInt("placar_visitante", placar_visitante);

        // The three adapters are built and attached only while secaoAdapter has a count of zero;
        // later calls reuse them.
        if (secaoAdapter.getCount() == 0) {
            golAdapter = new GolAdapter(getActivity(), lances.LanceGolDTO);
            cartaoAdapter = new CartaoAdapter(getActivity(), lances.LanceCartaoDTO);
            substituicaoAdapter = new SubstituicaoAdapter(getActivity(), lances.LanceSubstituicaoDTO);

            secaoAdapter.addSection(arrGroupElements[0], golAdapter);
            secaoAdapter.addSection(arrGroupElements[1], cartaoAdapter);
            secaoAdapter.addSection(arrGroupElements[2], substituicaoAdapter);
            listView.setAdapter(secaoAdapter);
        }

        // The lists are handed over on every call because lances may be a new object after each
        // parse.
        golAdapter.setLista(lances.LanceGolDTO);
        cartaoAdapter.setLista(lances.LanceCartaoDTO);
        substituicaoAdapter.setLista(lances.LanceSubstituicaoDTO);

        secaoAdapter.notifyDataSetChanged();
    }

    private void repararLance() {
        // Evitar objetos nulos para não "crashar" o sistema
        if (lances == null) lances = new Lances();

        if (lances.LanceCartaoDTO == null) {
            lances.LanceCartaoDTO = new ArrayList<>();
        }

        if (lances.LanceGolDTO == null) {
            lances.LanceGolDTO = new ArrayList<>();
        }

        if (lances.LanceSubstituicaoDTO == null) {
            lances.LanceSubstituicaoDTO = new ArrayList<>();
        }
    }

    /**
     * Builds the save name from the current time, e.g. a save at 14:05 gives "dd-MM-yyyy
     * 14h05_temporeal" plus url_confronto, matching the prefix onCreateView splits on '_'.
     */
    private String getNomeArquivoSalvo() {
        Date dtAtual = new Date();
        String ultData = formatDATA.format(dtAtual);
        ultData = ultData.replace(":", "h");

        return ultData + "_temporeal" + url_confronto;
    }

    /**
     * Fetches this match's events. It is called from onCreateView on the UI thread and from the
     * Timer thread, so view changes go through runOnUiThread; it does nothing once rootView or the
     * activity is gone.
     */
    private void getTempoReal() {
        if (rootView != null) {
            final LinearLayout layProgress = (LinearLayout) rootView.findViewById(R.id.layProgress);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        layProgress.setVisibility(View.VISIBLE);
                        layProgress.bringToFront();
                    }
                });

                // The URL template is filled with the championship id from resources and the
                // dashed url_confronto.
                String url = String.format(Constantes.url_temporeal, getResources().getInteger(R.integer.campeonato), url_confronto);
                Log.d(TAG, "url: " + url);

                HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.d(TAG, "onSuccess getTempoReal");

                        final String json = new String(responseBody);

                        // Salva o arquivo de lances no Android antes de decodificar
                        Arquivo.ApagarArquivoInterno(getActivity(), ARQ_LANCE + url_confronto, false);
                        Arquivo.SalvarArquivoInterno(getActivity(), getNomeArquivoSalvo(), json);

                        // Parsing only updates lances; the list is redrawn later in onFinish.
                        atualizarListaMainPage(json);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        final String response = (responseBody == null || responseBody.length == 0) ? "" : new String(responseBody);
                        Log.e(TAG, "onFailure getTempoReal statusCode: " + statusCode + " Response: " + response, error);

                        // Procura no arquivo interno
                        String nomeUltimoArquivo = "";
                        if (!url_confronto.isEmpty()) {
                            nomeUltimoArquivo = Arquivo.getNomeUltimoArquivoInterno(getActivity(), ARQ_LANCE + url_confronto);
                        }

                        String jsonTexto = "";
                        if (!nomeUltimoArquivo.isEmpty()) {
                            jsonTexto = Arquivo.LerArquivoInterno(getActivity(), nomeUltimoArquivo);
                        }

                        if (!jsonTexto.isEmpty()) {
                            atualizarListaMainPage(jsonTexto);
                        }

                        final String msgErro = error.toString();
                        FragmentActivity contextFrag = getActivity();
                        // The slow-connection toast shows only when no game is live and the error
                        // text contains "timeout", ignoring case.
                        if (contextFrag != null && !isJogoRolando) {
                            contextFrag.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (msgErro.toLowerCase().contains("timeout"))
                                        Toast.makeText(getActivity(), getString(R.string.conexao_lenta), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish getTempoReal");

                        FragmentActivity contextFrag = getActivity();
                        if (contextFrag != null) {
                            contextFrag.runOnUiThread(new Runnable() {
                                public void run() {
                                    layProgress.setVisibility(View.INVISIBLE);
                                    atualizarTela();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the scores of all matches in the championship's rounds as a list of LancePlacar and
     * passes it to atualizarTelaPlacar; a failure is only logged.
     */
    private void getRodadasPlacar() {
        int campeonato = getResources().getInteger(R.integer.campeonato);
        String url = String.format(Constantes.url_placarrodadas, campeonato);

        HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, "onSuccess getRodadasPlacar");

                final String json = new String(responseBody);

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                Type type = new TypeToken<List<LancePlacar>>() {
                }.getType();

                List<LancePlacar> lancePlacarList = gson.fromJson(json, type);

                atualizarTelaPlacar(lancePlacarList);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                final String response = (responseBody == null || responseBody.length == 0) ? "" : new String(responseBody);
                Log.e(TAG, "onFailure getRodadasPlacar statusCode: " + statusCode + " Response: " + response, error);
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "onFinish getRodadasPlacar");
            }
        });
    }

    /**
     * Finds this match's entry at positionRodada in the current round list and matches it by
     * UrlConfronto; if no entry matches, nothing changes.
     */
    private void atualizarTelaPlacar(final List<LancePlacar> lancePlacarList) {
        List<Rodadas> rodadasListAtual = TabelaPageFragment.getRodadaAtual(rodadaOficial);
        boolean achou = false;
        Rodadas rodada = rodadasListAtual.get(positionRodada);

        for (LancePlacar lancePlacar : lancePlacarList) {
            if (rodada.UrlConfronto.equals(lancePlacar.UrlConfronto)) {
                // The new score is copied into the shared Rodadas entry as well as this fragment's
                // fields.
                rodada.PlacarMandante = lancePlacar.PlacarMandante;
                rodada.PlacarVisitante = lancePlacar.PlacarVisitante;
                placar_mandante = lancePlacar.PlacarMandante;
                placar_visitante = lancePlacar.PlacarVisitante;
                achou = true;
                break;
            }
        }

        if (achou) {
            // The sound plays only when a side's score changed and is now above zero; e.g. 1-0 to
            // 1-1 plays it, while a correction from 1-0 to 0-0 does not.
            if ((placar_mandante_old != placar_mandante && placar_mandante > 0) || (placar_visitante_old != placar_visitante && placar_visitante > 0)) {
                Arquivo.tocarSom(getActivity(), "gol.mp3");
                TabelaPageFragment.setObject("placar_mandante", placar_mandante);
                TabelaPageFragment.setObject("placar_visitante", placar_visitante);
            }

            // The old score is updated on every match found, so the same score never triggers the
            // sound twice.
            placar_mandante_old = placar_mandante;
            placar_visitante_old = placar_visitante;
            FragmentActivity contextFrag = getActivity();
            if (contextFrag != null) {
                contextFrag.runOnUiThread(new Runnable() {
                    public void run() {
                        tvPlacar1.setText("" + placar_mandante);
                        tvPlacar2.setText("" + placar_visitante);
                        atualizarTela();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets timer runs fetch again once the fragment is visible.
        emStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Timer runs keep firing while stopped but skip the fetch.
        emStop = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops later timer runs; onCreateView creates a new Timer each time the view is rebuilt.
        timer.cancel();
    }

    /**
     * Runs on the Timer thread; it fetches only while the fragment is not stopped and a game is
     * live or the setting says to keep reading.
     */
    class TimerLanceTask extends TimerTask {
        public void run() {
            if (!emStop && (isJogoRolando || Constantes.CONTINUAR_LENDO_PLACAR.equals("S"))) {
                getTempoReal();
            }
        }
    }
}
