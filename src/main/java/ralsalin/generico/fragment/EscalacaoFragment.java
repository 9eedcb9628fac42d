/*
 * Shows the starting lineups of one match: both team names and crests, each side's coach and
 * formation, and eleven player rows per side, taken from the argument Bundle and a lineup source.
 * onCreateView fills the header, then takes the lineup from the single copy held by AppGlobal,
 * else from an internal file saved under a per-match name (used only once the match start time has
 * passed), else requests it over HTTP. The HTTP path saves the raw body to that file, parses it
 * with Gson into escalacaoJogo and AppGlobal, and redraws on the UI thread in onFinish. A Timer
 * repeats the request on its own thread while the flags emStop, isJaPegouEscalacao and
 * isJogoRolando allow it; the lifecycle callbacks, the HTTP callbacks and the timer thread all
 * share these flags.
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
import android.widget.TextView;
import android.widget.Toast;

import ralsalin.generico.R;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.controler.HttpControleClient;
import ralsalin.generico.model.Escalacao;
import ralsalin.generico.model.EscalacaoJogo;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link Fragment} subclass.
 */

public class EscalacaoFragment extends Fragment {

    /**
     * Tag used for every Log call in this class.
     */
    private static final String TAG = "Escalacao";
    private View rootView;
    /**
     * Team names from the arguments, with null turned into an empty string; they label the header
     * and are the keys for the crest lookup in AppGlobal.
     */
    private String time_mandante, time_visitante;
    /**
     * Match path from the "url" argument with every "/" replaced by "-", used both in the request
     * URL and in the cache file name.
     */
    private String url_confronto;
    /**
     * Lineup currently shown; atualizarTela reads it, and atualizarListaMainPage replaces it only
     * when parsing succeeds.
     */
    private EscalacaoJogo escalacaoJogo;
    /**
     * Decided once in onCreateView and not re-checked later; one of the ways the timer is allowed
     * to poll.
     */
    private boolean isJogoRolando;
    /**
     * True between onStop and onStart; while true, timer ticks make no request.
     */
    private boolean emStop;
    /**
     * Set false when the view is created and true once a lineup has been taken from memory or file
     * or a request has ended; the timer polls only after that, so it never starts a request before
     * the first load has settled.
     */
    private boolean isJaPegouEscalacao;
    /**
     * One Timer per view: created in onCreateView, cancelled in onDestroyView.
     */
    private Timer timer;


    /**
     * The caller must attach the argument Bundle before the view is created, because onCreateView
     * reads getArguments() and calls methods on it without a null check.
     */
    public static EscalacaoFragment newInstance() {
        return new EscalacaoFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected below are called for this
        // fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_escalacao, container, false);

        // Empties all 22 player rows before any lineup is known, so no text from the layout shows
        // while loading.
        limparTela();

        // Keys read from the arguments: time_mandante, time_visitante, url, hora, dataOriginal
        // and, further down, rodadaOficial.
        Bundle bundle = getArguments();
        time_mandante = bundle.getString("time_mandante");
        time_visitante = bundle.getString("time_visitante");
        url_confronto = bundle.getString("url");
        String hora = bundle.getString("hora");
        String dataOriginal = bundle.getString("dataOriginal");


        time_mandante = JsonParse.setEmptyIfNull(time_mandante);
        time_visitante = JsonParse.setEmptyIfNull(time_visitante);
        // Example: a url argument of "a/b" becomes "a-b", and the cache file is then named
        // "escalacaoa-b".
        url_confronto = JsonParse.setEmptyIfNull(url_confronto).replace("/","-");
        // An "h" in the time becomes ":", e.g. "16h00" gives "16:00", matching the HH:mm part of
        // the date pattern used further down.
        hora = JsonParse.setEmptyIfNull(hora).replace("h",":");

        TextView tvTime1 = (TextView) rootView.findViewById(R.id.tvTime1);
        TextView tvTime2 = (TextView) rootView.findViewById(R.id.tvTime2);

        tvTime1.setText(time_mandante);
        tvTime2.setText(time_visitante);

        SimpleDraweeView imgTime1 = (SimpleDraweeView) rootView.findViewById(R.id.imgTime1);
        // The crest is looked up by team name; the image is set only when a non-empty crest URL
        // exists, otherwise the view keeps its layout default.
        TimeBrasao timeBrasao = AppGlobal.getInstance().getTimeBrasao(time_mandante);
        if (timeBrasao != null && !(timeBrasao.UrlEscudo == null || timeBrasao.UrlEscudo.isEmpty()) ) {
            Uri uri = Uri.parse( timeBrasao.UrlEscudo ) ;
            imgTime1.setImageURI( uri ) ;
        }
        SimpleDraweeView imgTime2 = (SimpleDraweeView) rootView.findViewById(R.id.imgTime2);
        timeBrasao = AppGlobal.getInstance().getTimeBrasao(time_visitante);
        if (timeBrasao != null && !(timeBrasao.UrlEscudo == null || timeBrasao.UrlEscudo.isEmpty()) ) {
            Uri uri = Uri.parse( timeBrasao.UrlEscudo ) ;
            imgTime2.setImageURI( uri ) ;
        }

        // Records whether a lineup with a non-empty home list was shown; if it stays false, a
        // request is made at the end of this method.
        boolean atualizou = false;

        isJaPegouEscalacao = false;
        //verificar se tem algum jogo rolando
        int rodadaOficial = bundle.getInt("rodadaOficial");
        // Computed from the official round and the two refresh-window constants; the timer
        // condition uses this value for the life of the view.
        isJogoRolando = TabelaPageFragment.temJogoAgora(rodadaOficial, Constantes.TEMPO_ATUALIZAR_INI, Constantes.TEMPO_ATUALIZAR_FIM);
        emStop = false;

        timer = new Timer();
        // The task runs on the Timer's own background thread, which is why getEscalacaoJogo posts
        // its view changes through runOnUiThread.
        TimerEscalacaoTask timerEscalacaoTask = new TimerEscalacaoTask();
        // The timer is cancelled with the view, in onDestroyView. Each tick re-checks emStop and the
        // other flags, so stopping the fragment pauses requests without stopping the ticks.
        timer.schedule(timerEscalacaoTask, 1000, Constantes.TEMPO_ESCALACAO);


        // AppGlobal holds a single EscalacaoJogo, the one last stored by atualizarListaMainPage.
        escalacaoJogo = AppGlobal.getInstance().getEscalacaoJogo();

        // An in-memory copy from AppGlobal with a non-empty Mandante is shown directly, and no
        // request is made at creation time; like a cache load it lets the timer poll.
        if (escalacaoJogo != null
                && escalacaoJogo.Mandante != null
                &&  escalacaoJogo.Mandante.size() > 0) {
            atualizou = true;
            isJaPegouEscalacao = true;
            atualizarTela();
        } else {
            // An empty string from the file read is treated as no cached lineup, leaving atualizou
            // false so a request follows.
            String jsonEscalacao = Arquivo.LerArquivoInterno(getActivity(),getArquivoNomeSalvo());
            if (!jsonEscalacao.isEmpty()) {
                try {
                    // dataOriginal is expected as dd-MM-yyyy and hora as HH:mm; a parse failure
                    // lands in the catch, leaving atualizou false so a request follows.
                    DateFormat formatDATA = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                    Date dtOriginal  = formatDATA.parse(dataOriginal + " " + hora);
                    Date dtAtual = new Date();
                    // The cached file is used only once the current time is after the match start;
                    // before that the file is ignored and a fresh request is made.
                    if (dtAtual.after(dtOriginal)) {
                        // On a parse failure escalacaoJogo keeps the value read from AppGlobal,
                        // which in this branch is null or has an empty home list, so the check
                        // below fails and a request is made.
                        atualizarListaMainPage(jsonEscalacao);
                        // Set even when the parse fails, so the timer may start polling.
                        isJaPegouEscalacao = true;
                        if (escalacaoJogo != null
                                && escalacaoJogo.Mandante != null
                                &&  escalacaoJogo.Mandante.size() > 0) {
                            atualizou = true;
                        } else {
                            atualizou = false;
                        }
                        if (atualizou) {
                            atualizarTela();
                        }
                    }
                } catch (Exception ex){
                    Log.d(TAG,"Falha com data CreateView: "+ex.getMessage());
                }
            }
        }

        // The request runs asynchronously; its callbacks parse the response and redraw, and this
        // method returns the view without waiting.
        if (!atualizou) {
            getEscalacaoJogo();
        }

        return rootView;
    }


    /**
     * Empties the name and position text of every row: tvJog/tvPos 1 to 11 for the home side and
     * the B-prefixed ids for the away side.
     */
    private void limparTela() {
        TextView tvJog1 = (TextView) rootView.findViewById(R.id.tvJog1);
        TextView tvPos1 = (TextView) rootView.findViewById(R.id.tvPos1);
        TextView tvJog2 = (TextView) rootView.findViewById(R.id.tvJog2);
        TextView tvPos2 = (TextView) rootView.findViewById(R.id.tvPos2);
        TextView tvJog3 = (TextView) rootView.findViewById(R.id.tvJog3);
        TextView tvPos3 = (TextView) rootView.findViewById(R.id.tvPos3);
        TextView tvJog4 = (TextView) rootView.findViewById(R.id.tvJog4);
        TextView tvPos4 = (TextView) rootView.findViewById(R.id.tvPos4);
        TextView tvJog5 = (TextView) rootView.findViewById(R.id.tvJog5);
        TextView tvPos5 = (TextView) rootView.findViewById(R.id.tvPos5);
        TextView tvJog6 = (TextView) rootView.findViewById(R.id.tvJog6);
        TextView tvPos6 = (TextView) rootView.findViewById(R.id.tvPos6);
        TextView tvJog7 = (TextView) rootView.findViewById(R.id.tvJog7);
        TextView tvPos7 = (TextView) rootView.findViewById(R.id.tvPos7);
        TextView tvJog8 = (TextView) rootView.findViewById(R.id.tvJog8);
        TextView tvPos8 = (TextView) rootView.findViewById(R.id.tvPos8);
        TextView tvJog9 = (TextView) rootView.findViewById(R.id.tvJog9);
        TextView tvPos9 = (TextView) rootView.findViewById(R.id.tvPos9);
        TextView tvJog10 = (TextView) rootView.findViewById(R.id.tvJog10);
        TextView tvPos10 = (TextView) rootView.findViewById(R.id.tvPos10);
        TextView tvJog11 = (TextView) rootView.findViewById(R.id.tvJog11);
        TextView tvPos11 = (TextView) rootView.findViewById(R.id.tvPos11);

        TextView tvJogB1 = (TextView) rootView.findViewById(R.id.tvJogB1);
        TextView tvPosB1 = (TextView) rootView.findViewById(R.id.tvPosB1);
        TextView tvJogB2 = (TextView) rootView.findViewById(R.id.tvJogB2);
        TextView tvPosB2 = (TextView) rootView.findViewById(R.id.tvPosB2);
        TextView tvJogB3 = (TextView) rootView.findViewById(R.id.tvJogB3);
        TextView tvPosB3 = (TextView) rootView.findViewById(R.id.tvPosB3);
        TextView tvJogB4 = (TextView) rootView.findViewById(R.id.tvJogB4);
        TextView tvPosB4 = (TextView) rootView.findViewById(R.id.tvPosB4);
        TextView tvJogB5 = (TextView) rootView.findViewById(R.id.tvJogB5);
        TextView tvPosB5 = (TextView) rootView.findViewById(R.id.tvPosB5);
        TextView tvJogB6 = (TextView) rootView.findViewById(R.id.tvJogB6);
        TextView tvPosB6 = (TextView) rootView.findViewById(R.id.tvPosB6);
        TextView tvJogB7 = (TextView) rootView.findViewById(R.id.tvJogB7);
        TextView tvPosB7 = (TextView) rootView.findViewById(R.id.tvPosB7);
        TextView tvJogB8 = (TextView) rootView.findViewById(R.id.tvJogB8);
        TextView tvPosB8 = (TextView) rootView.findViewById(R.id.tvPosB8);
        TextView tvJogB9 = (TextView) rootView.findViewById(R.id.tvJogB9);
        TextView tvPosB9 = (TextView) rootView.findViewById(R.id.tvPosB9);
        TextView tvJogB10 = (TextView) rootView.findViewById(R.id.tvJogB10);
        TextView tvPosB10 = (TextView) rootView.findViewById(R.id.tvPosB10);
        TextView tvJogB11 = (TextView) rootView.findViewById(R.id.tvJogB11);
        TextView tvPosB11 = (TextView) rootView.findViewById(R.id.tvPosB11);

        setJogadorClear(tvJog1, tvPos1);
        setJogadorClear(tvJog2, tvPos2);
        setJogadorClear(tvJog3, tvPos3);
        setJogadorClear(tvJog4, tvPos4);
        setJogadorClear(tvJog5, tvPos5);
        setJogadorClear(tvJog6, tvPos6);
        setJogadorClear(tvJog7, tvPos7);
        setJogadorClear(tvJog8, tvPos8);
        setJogadorClear(tvJog9, tvPos9);
        setJogadorClear(tvJog10, tvPos10);
        setJogadorClear(tvJog11, tvPos11);

        setJogadorClear(tvJogB1, tvPosB1);
        setJogadorClear(tvJogB2, tvPosB2);
        setJogadorClear(tvJogB3, tvPosB3);
        setJogadorClear(tvJogB4, tvPosB4);
        setJogadorClear(tvJogB5, tvPosB5);
        setJogadorClear(tvJogB6, tvPosB6);
        setJogadorClear(tvJogB7, tvPosB7);
        setJogadorClear(tvJogB8, tvPosB8);
        setJogadorClear(tvJogB9, tvPosB9);
        setJogadorClear(tvJogB10, tvPosB10);
        setJogadorClear(tvJogB11, tvPosB11);

    }

    /**
     * One file per match, because the name is built from url_confronto, e.g. "a-b" gives
     * "escalacaoa-b".
     */
    private String getArquivoNomeSalvo() {
        return "escalacao" + url_confronto;
    }

    /**
     * Called on the main thread from onCreateView and on the timer thread from TimerEscalacaoTask;
     * does nothing when the fragment has no activity. It shows the progress overlay, starts the
     * GET, and leaves parsing and redrawing to the callbacks.
     */
    private void getEscalacaoJogo() {

        final LinearLayout layProgress = (LinearLayout) rootView.findViewById(R.id.layProgress);
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    layProgress.setVisibility(View.VISIBLE);
                    layProgress.bringToFront();
                }
            });


            // Format arguments in order: the campeonato integer resource, then url_confronto.
            String url = String.format(Constantes.url_escalacao, getResources().getInteger(R.integer.campeonato), url_confronto);

            Log.d(TAG, "url: " + url);

            // With this handler, onFinish runs after either onSuccess or onFailure, so the overlay
            // is hidden and the screen redrawn in both cases.
            HttpControleClient.get(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.d(TAG, "onSuccess getEscalacaoJogo");
                    // The body is decoded with the platform default charset.
                    String json = new String(responseBody);

                    // The raw body is saved before parsing, so the file holds it even if Gson
                    // rejects it; a later failure or onCreateView reads it back.
                    Arquivo.SalvarArquivoInterno(getActivity(),getArquivoNomeSalvo(), json);
                    atualizarListaMainPage(json);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The error body is used only in the log line.
                    String response = "";
                    if (responseBody != null && responseBody.length != 0) {
                        response = new String(responseBody);
                    }

                    Log.e(TAG, "onFailure getEscalacaoJogo statusCode: " + statusCode + " Response: " + response, error);

                    // Falls back to the last saved body; unlike onCreateView, this path does not
                    // check the match start time.
                    String json = Arquivo.LerArquivoInterno(getActivity(), getArquivoNomeSalvo());
                    if (!json.isEmpty()) {
                        atualizarListaMainPage(json);
                    }
                    // Set on failure too, so a failed first request still lets the timer retry on
                    // its next tick.
                    isJaPegouEscalacao = true;

                    // Only errors whose text contains "timeout", in any case, show a toast; other
                    // failures are only logged.
                    final String msgErro = error.toString();
                    FragmentActivity contextFrag = getActivity();
                    if (contextFrag != null) {
                        contextFrag.runOnUiThread(new Runnable() {
                            public void run() {
                                if (msgErro.toLowerCase().contains("timeout")) {
                                    Toast.makeText(getActivity(), getString(R.string.conexao_lenta), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "onFinish getEscalacaoJogo");
                    // Marks the first load as settled for the timer, whichever of onSuccess or
                    // onFailure came before.
                    isJaPegouEscalacao = true;

                    FragmentActivity contextFrag = getActivity();
                    if (contextFrag != null) {
                        contextFrag.runOnUiThread(new Runnable() {
                            public void run() {
                                // Hides the overlay, then redraws from escalacaoJogo, which is the
                                // newly parsed lineup or, if parsing failed, the previous one.
                                layProgress.setVisibility(View.INVISIBLE);
                                atualizarTela();
                            }
                        });
                    }
                }
            });

        }

    }

    /**
     * Parses the JSON into an EscalacaoJogo. On empty input or a Gson exception, escalacaoJogo and
     * AppGlobal keep their previous values. A non-null result also goes to AppGlobal, where the
     * next onCreateView picks it up without a request.
     */
    private void atualizarListaMainPage(String jsonEscalacao) {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        if (jsonEscalacao == null || jsonEscalacao.isEmpty()) {
            return;
        }

        Type type = new TypeToken<EscalacaoJogo>() {
        }.getType();

        try {
            escalacaoJogo = gson.fromJson(jsonEscalacao, type);
        } catch (Exception ex) {
            Log.d(TAG,"atualizarListaMainPage: "+ex.getMessage());
            return;
        }

        if (escalacaoJogo != null) {
            AppGlobal.getInstance().setEscalacaoJogo(escalacaoJogo);
        }
    }


    /**
     * Must run on the UI thread, as both callers do: onCreateView directly and onFinish through
     * runOnUiThread. With no lineup it returns and leaves the views unchanged.
     */
    private void atualizarTela() {

        if (escalacaoJogo == null) {
            return;
        }

        TextView tvNomeTecnico1 = (TextView) rootView.findViewById(R.id.tvNomeTecnico1);
        TextView tvNomeFormacao1 = (TextView) rootView.findViewById(R.id.tvNomeFormacao1);

        TextView tvJog1 = (TextView) rootView.findViewById(R.id.tvJog1);
        TextView tvPos1 = (TextView) rootView.findViewById(R.id.tvPos1);
        TextView tvJog2 = (TextView) rootView.findViewById(R.id.tvJog2);
        TextView tvPos2 = (TextView) rootView.findViewById(R.id.tvPos2);
        TextView tvJog3 = (TextView) rootView.findViewById(R.id.tvJog3);
        TextView tvPos3 = (TextView) rootView.findViewById(R.id.tvPos3);
        TextView tvJog4 = (TextView) rootView.findViewById(R.id.tvJog4);
        TextView tvPos4 = (TextView) rootView.findViewById(R.id.tvPos4);
        TextView tvJog5 = (TextView) rootView.findViewById(R.id.tvJog5);
        TextView tvPos5 = (TextView) rootView.findViewById(R.id.tvPos5);
        TextView tvJog6 = (TextView) rootView.findViewById(R.id.tvJog6);
        TextView tvPos6 = (TextView) rootView.findViewById(R.id.tvPos6);
        TextView tvJog7 = (TextView) rootView.findViewById(R.id.tvJog7);
        TextView tvPos7 = (TextView) rootView.findViewById(R.id.tvPos7);
        TextView tvJog8 = (TextView) rootView.findViewById(R.id.tvJog8);
        TextView tvPos8 = (TextView) rootView.findViewById(R.id.tvPos8);
        TextView tvJog9 = (TextView) rootView.findViewById(R.id.tvJog9);
        TextView tvPos9 = (TextView) rootView.findViewById(R.id.tvPos9);
        TextView tvJog10 = (TextView) rootView.findViewById(R.id.tvJog10);
        TextView tvPos10 = (TextView) rootView.findViewById(R.id.tvPos10);
        TextView tvJog11 = (TextView) rootView.findViewById(R.id.tvJog11);
        TextView tvPos11 = (TextView) rootView.findViewById(R.id.tvPos11);


        TextView tvNomeTecnico2 = (TextView) rootView.findViewById(R.id.tvNomeTecnico2);
        TextView tvNomeFormacao2 = (TextView) rootView.findViewById(R.id.tvNomeFormacao2);

        TextView tvJogB1 = (TextView) rootView.findViewById(R.id.tvJogB1);
        TextView tvPosB1 = (TextView) rootView.findViewById(R.id.tvPosB1);
        TextView tvJogB2 = (TextView) rootView.findViewById(R.id.tvJogB2);
        TextView tvPosB2 = (TextView) rootView.findViewById(R.id.tvPosB2);
        TextView tvJogB3 = (TextView) rootView.findViewById(R.id.tvJogB3);
        TextView tvPosB3 = (TextView) rootView.findViewById(R.id.tvPosB3);
        TextView tvJogB4 = (TextView) rootView.findViewById(R.id.tvJogB4);
        TextView tvPosB4 = (TextView) rootView.findViewById(R.id.tvPosB4);
        TextView tvJogB5 = (TextView) rootView.findViewById(R.id.tvJogB5);
        TextView tvPosB5 = (TextView) rootView.findViewById(R.id.tvPosB5);
        TextView tvJogB6 = (TextView) rootView.findViewById(R.id.tvJogB6);
        TextView tvPosB6 = (TextView) rootView.findViewById(R.id.tvPosB6);
        TextView tvJogB7 = (TextView) rootView.findViewById(R.id.tvJogB7);
        TextView tvPosB7 = (TextView) rootView.findViewById(R.id.tvPosB7);
        TextView tvJogB8 = (TextView) rootView.findViewById(R.id.tvJogB8);
        TextView tvPosB8 = (TextView) rootView.findViewById(R.id.tvPosB8);
        TextView tvJogB9 = (TextView) rootView.findViewById(R.id.tvJogB9);
        TextView tvPosB9 = (TextView) rootView.findViewById(R.id.tvPosB9);
        TextView tvJogB10 = (TextView) rootView.findViewById(R.id.tvJogB10);
        TextView tvPosB10 = (TextView) rootView.findViewById(R.id.tvPosB10);
        TextView tvJogB11 = (TextView) rootView.findViewById(R.id.tvJogB11);
        TextView tvPosB11 = (TextView) rootView.findViewById(R.id.tvPosB11);


        // Each side's list is read at indices 0 to 10, so a side with no list or fewer than 11
        // entries leads to the cleared screen.
        if (escalacaoJogo.Mandante != null && escalacaoJogo.Mandante.size() >= 11 &&
                escalacaoJogo.Visitante != null && escalacaoJogo.Visitante.size() >= 11) {

            //Mandante
            Escalacao escalacaoMandante = escalacaoJogo.Mandante.get(0);
            // The coach is the first entry with position "TEC", and the formation is taken from
            // the first entry, which is also shown as player row 1.
            tvNomeTecnico1.setText(getNomeTecnico(escalacaoJogo.Mandante));
            tvNomeFormacao1.setText(escalacaoMandante.Formacao);

            setJogador(tvJog1, tvPos1, escalacaoJogo.Mandante.get(0));
            setJogador(tvJog2, tvPos2, escalacaoJogo.Mandante.get(1));
            setJogador(tvJog3, tvPos3, escalacaoJogo.Mandante.get(2));
            setJogador(tvJog4, tvPos4, escalacaoJogo.Mandante.get(3));
            setJogador(tvJog5, tvPos5, escalacaoJogo.Mandante.get(4));
            setJogador(tvJog6, tvPos6, escalacaoJogo.Mandante.get(5));
            setJogador(tvJog7, tvPos7, escalacaoJogo.Mandante.get(6));
            setJogador(tvJog8, tvPos8, escalacaoJogo.Mandante.get(7));
            setJogador(tvJog9, tvPos9, escalacaoJogo.Mandante.get(8));
            setJogador(tvJog10, tvPos10, escalacaoJogo.Mandante.get(9));
            setJogador(tvJog11, tvPos11, escalacaoJogo.Mandante.get(10));


            //Visitante
            Escalacao escalacaoVisitante = escalacaoJogo.Visitante.get(0);
            tvNomeTecnico2.setText(getNomeTecnico(escalacaoJogo.Visitante));
            tvNomeFormacao2.setText(escalacaoVisitante.Formacao);

            setJogador(tvJogB1, tvPosB1, escalacaoJogo.Visitante.get(0));
            setJogador(tvJogB2, tvPosB2, escalacaoJogo.Visitante.get(1));
            setJogador(tvJogB3, tvPosB3, escalacaoJogo.Visitante.get(2));
            setJogador(tvJogB4, tvPosB4, escalacaoJogo.Visitante.get(3));
            setJogador(tvJogB5, tvPosB5, escalacaoJogo.Visitante.get(4));
            setJogador(tvJogB6, tvPosB6, escalacaoJogo.Visitante.get(5));
            setJogador(tvJogB7, tvPosB7, escalacaoJogo.Visitante.get(6));
            setJogador(tvJogB8, tvPosB8, escalacaoJogo.Visitante.get(7));
            setJogador(tvJogB9, tvPosB9, escalacaoJogo.Visitante.get(8));
            setJogador(tvJogB10, tvPosB10, escalacaoJogo.Visitante.get(9));
            setJogador(tvJogB11, tvPosB11, escalacaoJogo.Visitante.get(10));

        } else {
            // Only the player rows are cleared here; the coach and formation texts keep whatever
            // they showed before.
            setJogadorClear(tvJog1, tvPos1);
            setJogadorClear(tvJog2, tvPos2);
            setJogadorClear(tvJog3, tvPos3);
            setJogadorClear(tvJog4, tvPos4);
            setJogadorClear(tvJog5, tvPos5);
            setJogadorClear(tvJog6, tvPos6);
            setJogadorClear(tvJog7, tvPos7);
            setJogadorClear(tvJog8, tvPos8);
            setJogadorClear(tvJog9, tvPos9);
            setJogadorClear(tvJog10, tvPos10);
            setJogadorClear(tvJog11, tvPos11);

            setJogadorClear(tvJogB1, tvPosB1);
            setJogadorClear(tvJogB2, tvPosB2);
            setJogadorClear(tvJogB3, tvPosB3);
            setJogadorClear(tvJogB4, tvPosB4);
            setJogadorClear(tvJogB5, tvPosB5);
            setJogadorClear(tvJogB6, tvPosB6);
            setJogadorClear(tvJogB7, tvPosB7);
            setJogadorClear(tvJogB8, tvPosB8);
            setJogadorClear(tvJogB9, tvPosB9);
            setJogadorClear(tvJogB10, tvPosB10);
            setJogadorClear(tvJogB11, tvPosB11);

        }

    }

    /**
     * Returns the name of the first entry whose Posicao equals "TEC", or an empty string if there
     * is none; every entry needs a non-null Posicao, since equals is called on it.
     */
    private String getNomeTecnico(List<Escalacao> escalacaoList) {

        String s = "";
        for (Escalacao escalacao : escalacaoList) {
            if (escalacao.Posicao.equals("TEC")) {
                s = escalacao.NomeAtleta;
                break;
            }
        }

        return s;

    }

    /**
     * Copies the athlete name and position code into one row.
     */
    private void setJogador(TextView tvJogador, TextView tvPosicao, Escalacao escalacao) {
        tvJogador.setText(escalacao.NomeAtleta);
        tvPosicao.setText(escalacao.Posicao);

    }

    /**
     * Shared by limparTela and the fallback branch of atualizarTela.
     */
    private void setJogadorClear(TextView tvJogador, TextView tvPosicao) {
        tvJogador.setText("");
        tvPosicao.setText("");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing removes every item already in the menu, so this screen shows none of the items
        // added before it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        switch (item.getItemId()) {
            // The refresh action is consumed with no further effect; returning true stops it from
            // being handled elsewhere.
            case R.id.action_updateLista:
                b = true;
                break;
            default:
                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets timer ticks make requests again after the fragment becomes visible.
        emStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Timer ticks keep running while stopped but make no request until onStart.
        emStop = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops future ticks; a request already in flight still completes, and its
        // callbacks check getActivity for null before touching the UI.
        timer.cancel();
    }



    /**
     * Inner class, so each tick reads the fragment's current flags; it runs on the Timer's thread,
     * not the UI thread.
     */
    class TimerEscalacaoTask extends TimerTask {

        @Override
        public void run() {

            // Polls only when not stopped, after the first load has settled, and while the match
            // is live or the CONTINUAR_LENDO_PLACAR constant is "S", which keeps polling even when
            // isJogoRolando is false.
            if (!emStop
                    && isJaPegouEscalacao
                    && (isJogoRolando || Constantes.CONTINUAR_LENDO_PLACAR.equals("S"))
                    ) {
                getEscalacaoJogo();
            }
        }
    }

}
