/*
 * Application subclass holding process-wide state: the current championship index, the current
 * Lances and EscalacaoJogo, a cached team-to-crest list, and one analytics tracker per target.
 * onCreate restores cp_atual, initializes Fresco and only then publishes the instance, so
 * getInstance returns null until onCreate finishes. The crest cache is built lazily from the
 * rounds held by TabelaPageFragment. The permite methods read preference switches that default to
 * false.
 */
package ralsalin.generico.controler;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ralsalin.generico.R;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.model.EscalacaoJogo;
import ralsalin.generico.model.Lances;
import ralsalin.generico.model.PlacarGcm;
import ralsalin.generico.model.Rodadas;
import ralsalin.generico.model.TimeBrasao;
import ralsalin.generico.util.Arquivo;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGlobal extends Application {

    private static AppGlobal mInstance;
    /**
     * -1 marks "not loaded yet". onCreate replaces it with the stored value, whose default is 0.
     */
    public int cp_atual = -1;
    private Lances lances;
    private EscalacaoJogo escalacaoJogo;
    private List<TimeBrasao> timeBrasaoList;
    /**
     * Public and never assigned in this class, so other code sets and reads it directly.
     */
    public List<PlacarGcm> PlacarGcmList;

    public static synchronized AppGlobal getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (cp_atual == -1) {
            cp_atual = (Integer) Arquivo.obterPreference(getApplicationContext(), "cp_atual", 0);
        }

        Fresco.initialize(this);

        mInstance = this;
    }

    public Lances getLances() {
        return lances;
    }

    public void setLances(Lances lances) {
        this.lances = lances;
    }

    public EscalacaoJogo getEscalacaoJogo() {
        return escalacaoJogo;
    }

    public void setEscalacaoJogo(EscalacaoJogo escalacaoJogo) {
        this.escalacaoJogo = escalacaoJogo;
    }

    public enum Target {
        APP
    }

    private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();

    // necesário para analytics

    public synchronized Tracker get(Target target) {

        // Builds the tracker on first request and caches it. The method is synchronized so two
        // threads cannot each create one for the same target.
        if (!mTrackers.containsKey(target)) {
            switch (target) {
                case APP:
                    Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
                    mTrackers.put(target, tracker);
                    break;
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }
        return mTrackers.get(target);
    }

    public void limparTimeBrasao() {
        if (timeBrasaoList == null || timeBrasaoList.size() == 0) {
            // Clearing in place means any caller still holding the list from getTimeBrasao sees it
            // empty too.
            this.timeBrasaoList = new ArrayList<TimeBrasao>();
        } else {
            timeBrasaoList.clear();
        }
    }

    public List<TimeBrasao> getTimeBrasao() {
        // A non-empty cache is returned as is. An empty one is rebuilt on every call, so rounds
        // with no crest URLs are rescanned each time.
        if (timeBrasaoList == null || this.timeBrasaoList.size() == 0) {
            this.timeBrasaoList = new ArrayList<TimeBrasao>();
        } else {
            return this.timeBrasaoList;
        }

        List<Rodadas> rodadas = TabelaPageFragment.getRodadasList();

        // With no rounds loaded, an empty list comes back and the next call tries again.
        if (rodadas == null) {
            return this.timeBrasaoList;
        }

        ArrayList<String> listaTime = new ArrayList<String>();

        for (Rodadas rodada : rodadas) {

            // Each team is added once, with the first non-empty crest URL found. If a team appears
            // as visitor in one entry and as home side in a later one, the visitor URL is kept.
            if (rodada.UrlEscudoMandante != null && rodada.UrlEscudoMandante.isEmpty() == false && listaTime.indexOf(rodada.NomeMandante) == -1) {
                listaTime.add(rodada.NomeMandante);
                timeBrasaoList.add(new TimeBrasao(rodada.NomeMandante, rodada.UrlEscudoMandante));
            }

            if (rodada.UrlEscudoVisitante != null && rodada.UrlEscudoVisitante.isEmpty() == false && listaTime.indexOf(rodada.NomeVisitante) == -1) {
                listaTime.add(rodada.NomeVisitante);
                timeBrasaoList.add(new TimeBrasao(rodada.NomeVisitante, rodada.UrlEscudoVisitante));
            }
        }

        return this.timeBrasaoList;
    }

    public TimeBrasao getTimeBrasao(String time) {
        // Called only to fill the cache before the search.
        getTimeBrasao();

        if (timeBrasaoList == null || this.timeBrasaoList.size() == 0) {
            return null;
        }

        for (TimeBrasao brasao : this.timeBrasaoList) {
            // Exact, case-sensitive name match. The first entry wins, and null means no crest is
            // known.
            if (brasao.Time.equals(time)) {
                return brasao;
            }
        }

        return null;
    }

    public boolean permiteNotificacao() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("prefRecNotificacao", false);
    }

    public boolean permiteAvisoJogoDia() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getBoolean("prefAvisoJogo", false);
    }

    public boolean permiteAlertaGol(String timeMandante) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean alertaGol = prefs.getBoolean("prefAlertaGol", false);

        // The alert needs both the global goal switch and the home team's presence in the
        // prefTimesGol selection.
        return alertaGol == true && validarTimeNotificacao(timeMandante, "prefTimesGol");
    }

    public boolean permiteInicioPartida(String timeMandante) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean inicioPartida = prefs.getBoolean("prefInicioPartida", false);

        return inicioPartida == true && validarTimeNotificacao(timeMandante, "prefTimesPartida");
    }

    private boolean validarTimeNotificacao(String timeMandante, String preference) {
        boolean exibeAlerta = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // the stored selection is reduced to its digit groups, separated by ';'
        String times = prefs.getString(preference, "").replaceAll("[^\\d]", ";");
        // Every non-digit becomes ';', so a stored "[12, 7]" becomes ";12;;7;" and splits into "",
        // "12", "", "7". A team given as "12" then matches.
        String[] aTimes = times.split(";");

        String mandante = timeMandante.toLowerCase();

        for (String timeSel : aTimes) {
            if (mandante.equals(timeSel.toLowerCase())) {
                exibeAlerta = true;
                break;
            }
        }

        return exibeAlerta;
    }
}
