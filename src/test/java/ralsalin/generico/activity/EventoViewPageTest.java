/*
 * Drives the match screen through the app's own UI. Each test serves a copy of the data, opens the
 * main screen, picks a round and a match row, and builds the match activity from the intent that
 * the row click recorded. Every opened match controller is kept in jogos, so fecharJogos can
 * pause, stop and destroy them after each test or partway through one, before Telas.fechar runs.
 * The page helpers find the plays and lineup fragments among the activity's fragments and read
 * their rows and text views.
 */
package ralsalin.generico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.fragment.EscalacaoFragment;
import ralsalin.generico.fragment.LancesFragment;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.stubs.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class EventoViewPageTest {

    /**
     * Every match controller opened by abrirJogo, in opening order, so jogos.get(0) is the first
     * match opened in a test.
     */
    private final List<ActivityController<EventoViewPage>> jogos = new ArrayList<>();
    private ServidorStub servidor;
    private MainDrawerActivity principal;

    @After
    public void fechar() {
        fecharJogos();
        Telas.fechar();
    }

    private void fecharJogos() {
        for (ActivityController<EventoViewPage> jogo : jogos) {
            // Runs the full pause, stop and destroy sequence, so each page gets its shutdown
            // callbacks; the timer check in the first test depends on this.
            jogo.pause().stop().destroy();
        }
        // Cleared so that a later call, for example from fechar after a test has already closed
        // the screens, does not destroy the same controllers twice.
        jogos.clear();
    }

    /** The live threads of java.util.Timer, which the pages poll on. */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads Timer-0, Timer-1 and so on, so this prefix picks
            // out timer threads from any code in the process, not only from the pages.
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    private void iniciar(Path dados) throws Exception {
        // The server gets the data before the main screen starts, so the start's requests are
        // answered from it. The wait afterwards comes before any round is picked.
        servidor = Telas.servidor(dados);
        principal = Telas.iniciar();
        Telas.rodar(1000);
    }

    /** Picks the round in the rounds grid, taps the match's row and opens the screen it asks for. */
    private EventoViewPage abrirJogo(int rodada, int linha) {
        // Callers number rounds from 1 and the grid numbers positions from 0, so rodada 2 clicks
        // position 1 and also passes 1 as the id.
        View tela = RodadasFragment.rodadasFragment.getView();
        tela.findViewById(R.id.btnRodada).performClick();
        GridView grade = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view);
        grade.performItemClick(grade.getAdapter().getView(rodada - 1, null, grade), rodada - 1, rodada - 1);
        Telas.clicarLinha((ListView) tela.findViewById(R.id.listView), linha);
        // Robolectric only records the intent that the row click started, so the match screen is
        // built and set up here from that intent.
        Intent intent = shadowOf(principal).getNextStartedActivity();
        ActivityController<EventoViewPage> jogo = Robolectric.buildActivity(EventoViewPage.class, intent).setup();
        jogos.add(jogo);
        // Gives the match page time to load its plays and lineup before callers read them.
        Telas.rodar(1500);
        return jogo.get();
    }

    private static <T extends Fragment> T pagina(EventoViewPage jogo, Class<T> classe) {
        for (Fragment f : jogo.getSupportFragmentManager().getFragments()) {
            if (classe.isInstance(f)) {
                return classe.cast(f);
            }
        }
        // Fails the test with the missing fragment's class name when the activity holds no
        // fragment of that type. Because isInstance is used, a subclass also counts.
        throw new AssertionError(classe.getSimpleName());
    }

    private static List<String> lances(EventoViewPage jogo) {
        ListView lista = (ListView) pagina(jogo, LancesFragment.class).getView().findViewById(R.id.listView);
        // The rows mix group headings such as Gols and Cartões with player names, so both text ids
        // are read. The result is one flat list in screen order.
        return Telas.textos(lista, R.id.tvJogador, R.id.tvGrupoView);
    }

    private static String texto(Fragment pagina, int id) {
        return ((TextView) pagina.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void jogoMostraLancesEEscalacaoEOutroJogoNaoMostraOsLancesDoAnterior() throws Exception {
        Path dados = Telas.copiaDosDados();
        // of Peru x Chile only the goalkeepers are known
        Files.writeString(dados, Files.readString(dados).replace("\"UrlConfronto\": \"copa-america/per-x-chi\",", "\"UrlConfronto\": \"copa-america/per-x-chi\", \"Escalacao\": "
                + "{\"Mandante\": {\"Tecnico\": \"Fossati\", \"Formacao\": \"4-4-2\", \"Jogadores\": [[\"GOL\", \"Gallese\"]]}, \"Visitante\": {\"Tecnico\": \"Gareca\", \"Formacao\": \"4-3-3\", \"Jogadores\": [[\"GOL\", \"Bravo\"]]}},"));
        iniciar(dados);
        // Snapshot taken after the start and before any match opens, so timer threads run by the
        // main screen are already in it.
        Set<Thread> timers = timers();

        // Round 1, row 1 is the first match, which has its plays and a full lineup in the data.
        EventoViewPage jogo = abrirJogo(1, 1);
        assertEquals("Argentina x Canadá", jogo.getTitle().toString());
        assertEquals("[Gols, Álvarez, Martínez, Cartões, Laryea, Otamendi, Substituições, Di María, Larin]", lances(jogo).toString());
        LancesFragment lances = pagina(jogo, LancesFragment.class);
        assertEquals("2", texto(lances, R.id.tvPlacar1));
        assertEquals("0", texto(lances, R.id.tvPlacar2));
        EscalacaoFragment escalacao = pagina(jogo, EscalacaoFragment.class);
        assertEquals("Scaloni", texto(escalacao, R.id.tvNomeTecnico1));
        assertEquals("4-3-3", texto(escalacao, R.id.tvNomeFormacao1));
        assertEquals("GOL", texto(escalacao, R.id.tvPos1));
        assertEquals("Messi", texto(escalacao, R.id.tvJog11));
        assertEquals("Marsch", texto(escalacao, R.id.tvNomeTecnico2));
        assertEquals("Larin", texto(escalacao, R.id.tvJogB11));

        // The second match has no plays, so only the three headings show. Nothing carries over
        // from the first screen's list.
        EventoViewPage outro = abrirJogo(1, 2);
        assertEquals("Peru x Chile", outro.getTitle().toString());
        assertEquals("[Gols, Cartões, Substituições]", lances(outro).toString());
        // Its injected lineup has one player per side, so the eleventh slot stays empty.
        assertEquals("", texto(pagina(outro, EscalacaoFragment.class), R.id.tvJog11));

        // closing the match screens ends their pages' timers
        fecharJogos();
        // containsAll passes once the live timer threads are a subset of the snapshot, which means
        // every timer the match pages started has ended. It waits up to 3000 ms.
        assertTrue(Telas.esperar(() -> timers.containsAll(timers()), 3000));
    }

    @Test
    public void semServidorOJogoMostraOsLancesEAEscalacaoSalvos() throws Exception {
        iniciar(Telas.dadosComJogoAoVivo());
        // Opening both matches while the server is up is what stores their plays and lineups for
        // later use.
        abrirJogo(2, 1);
        abrirJogo(1, 1);
        // From here on every download fails, so the screens can only show what was saved.
        servidor.stop();

        EventoViewPage aoVivo = abrirJogo(2, 1);
        // The wait's result is not asserted. The next line fails with the list contents if 5 rows
        // never arrive within 20 s.
        Telas.esperar(() -> lances(aoVivo).size() == 5, 20000);
        assertEquals("[Gols, Lapadula, David, Cartões, Substituições]", lances(aoVivo).toString());

        EscalacaoFragment escalacao = pagina(abrirJogo(1, 1), EscalacaoFragment.class);
        assertEquals("Scaloni", texto(escalacao, R.id.tvNomeTecnico1));
        assertEquals("Larin", texto(escalacao, R.id.tvJogB11));
    }

    @Test
    public void escalacaoDoJogoAoVivoSegueAtualizandoNaTelaRecriada() throws Exception {
        Path dados = Telas.dadosComJogoAoVivo();
        JsonObject json = JsonParser.parseString(Files.readString(dados)).getAsJsonObject();
        JsonArray todos = json.getAsJsonArray("campeonatos").get(0).getAsJsonObject().getAsJsonArray("jogos");
        // The fifth match of the first championship gets the first match's lineup, so the live
        // match has a full lineup to show and update.
        todos.get(4).getAsJsonObject().add("Escalacao", todos.get(0).getAsJsonObject().get("Escalacao"));
        Files.writeString(dados, json.toString());
        iniciar(dados);
        principal = Telas.reiniciar(); // the rounds screen starts on the live round from the second start
        Telas.rodar(1000);
        abrirJogo(2, 1);
        // abrirJogo has been called only once in this test, so this is the live match's
        // controller.
        ActivityController<EventoViewPage> aoVivo = jogos.get(0);
        assertEquals("Messi", texto(pagina(aoVivo.get(), EscalacaoFragment.class), R.id.tvJog11));

        // The data changes only after recreate, so the new name can reach the screen only through
        // polling by the recreated activity.
        aoVivo.recreate();
        Files.writeString(dados, Files.readString(dados).replace("Messi", "Lo Celso"));
        assertTrue(Telas.esperar(() -> texto(pagina(aoVivo.get(), EscalacaoFragment.class), R.id.tvJog11).equals("Lo Celso"), 5000));
    }
}
