/*
 * Drives the rounds screen end to end against the local server and a data file with a live match.
 * It covers the current round, moving between rounds, the round picker, opening a match, the
 * favorite team filter and live score polling. dados gets a fresh copy of the file before each
 * test, and iniciar starts the app twice so the screen shows what the first start stored. The
 * helpers read views of RodadasFragment's static instance, so they work only once iniciar has run.
 * With round 2 shown, row 1 is the live Peru match, row 2 one not yet started and row 5 one
 * without events.
 */
package ralsalin.generico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.activity.EventoViewPage;
import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.util.Arquivo;

@RunWith(RobolectricTestRunner.class)
public class RodadasFragmentTest {

    /**
     * The data file the server reads; the polling test edits it to change what the server answers
     * next.
     */
    private Path dados;

    @Before
    public void dados() throws Exception {
        dados = Telas.dadosComJogoAoVivo();
    }

    private MainDrawerActivity iniciar() throws Exception {
        Telas.servidor(dados);
        Telas.iniciar();
        // the first start downloads the table and takes the server's tasks
        Telas.esperar(() -> !"".equals(Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "aviso", "")), 6000);
        // the next start shows the downloaded table
        MainDrawerActivity activity = Telas.reiniciar();
        Telas.rodar(1000);
        return activity;
    }

    @After
    public void parar() {
        Telas.fechar();
    }

    private static View tela() {
        return RodadasFragment.rodadasFragment.getView();
    }

    private static ListView lista() {
        return (ListView) tela().findViewById(R.id.listView);
    }

    /**
     * Reads the fragment's private primeiraVez flag; the checked exception is wrapped so the
     * lambdas passed to Telas.esperar can call it.
     */
    private static boolean primeiraVez() {
        try {
            return (Boolean) Telas.campo(RodadasFragment.rodadasFragment, "primeiraVez");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Text of the round button: the round shown, or RODADAS in team mode.
     */
    private static String rodada() {
        return ((TextView) tela().findViewById(R.id.btnRodada)).getText().toString();
    }

    @Test
    public void rodadasMostraARodadaAtualNavegaEAbreOJogo() throws Exception {
        MainDrawerActivity activity = iniciar();

        assertEquals("2ª Rodada", rodada());
        // Texts of two ids per row. Group headers A and B sit between the matches, so rows 0 and 3
        // are headers and rows 1, 2, 4 and 5 are matches, named by home team.
        assertEquals("[A, Peru, Chile, B, Equador, Venezuela]", Telas.textos(lista(), R.id.tvTime1, R.id.tvGrupoView).toString());
        View aoVivo = lista().getAdapter().getView(1, null, lista());
        // The live match shows half and minute, while the match not yet started has an empty
        // score.
        assertTrue(((TextView) aoVivo.findViewById(R.id.tvHorario)).getText().toString().startsWith("1T - "));
        assertEquals("1", ((TextView) aoVivo.findViewById(R.id.tvPlacar1)).getText().toString());
        assertEquals("", ((TextView) lista().getAdapter().getView(2, null, lista()).findViewById(R.id.tvPlacar1)).getText().toString());

        // Next goes to round 3; previous twice goes back through 2 to 1.
        tela().findViewById(R.id.btnRodadaProx).performClick();
        assertEquals("3ª Rodada", rodada());
        tela().findViewById(R.id.btnRodadaAnt).performClick();
        tela().findViewById(R.id.btnRodadaAnt).performClick();
        assertEquals("1ª Rodada", rodada());
        // Round 1's home scores, with the same header rows.
        assertEquals("[A, 2, 0, B, 1, 1]", Telas.textos(lista(), R.id.tvPlacar1, R.id.tvGrupoView).toString());

        // The round button opens a picker grid with one cell per round, three here; picking the
        // second cell shows round 2.
        tela().findViewById(R.id.btnRodada).performClick();
        GridView grade = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view);
        assertEquals(3, grade.getAdapter().getCount());
        grade.performItemClick(grade.getAdapter().getView(1, null, grade), 1, 1);
        assertEquals("2ª Rodada", rodada());

        // Row 1 opens the match screen with its home team, its url and the live flag set.
        Telas.clicarLinha(lista(), 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoViewPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("Peru", intent.getStringExtra("time_mandante"));
        assertEquals("copa-america/per-x-can", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("jogando", false));

        // Row 5 opens no screen; a dialog with the sem_evento text appears instead.
        Telas.clicarLinha(lista(), 5);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        AlertDialog semEvento = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.sem_evento), shadowOf(semEvento).getMessage().toString());
    }

    @Test
    public void timeFavoritoFiltraAsRodadasDoTimeAbreOJogoEVoltaARodada() throws Exception {
        MainDrawerActivity activity = iniciar();

        // The team button opens a crest grid; picking cell 1 saves Canadá as the favorite team.
        tela().findViewById(R.id.btnMeuTime).performClick();
        GridView escudos = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.grid_view);
        escudos.performItemClick(escudos.getAdapter().getView(1, null, escudos), 1, 1);

        assertEquals("Canadá", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "nome_time", ""));
        List<String> mandantes = Telas.textos(lista(), R.id.tvTime1);
        List<String> visitantes = Telas.textos(lista(), R.id.tvTime2);
        // Team mode lists only Canadá's three matches across all rounds, without group headers,
        // and the round button reads RODADAS.
        assertEquals("[Argentina, Peru, Canadá]", mandantes.toString());
        assertEquals("[Canadá, Canadá, Chile]", visitantes.toString());
        assertEquals("RODADAS", rodada());

        // Row 0 there is the Argentina match, opened with both teams and its url.
        Telas.clicarLinha(lista(), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoViewPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("Argentina", intent.getStringExtra("time_mandante"));
        assertEquals("Canadá", intent.getStringExtra("time_visitante"));
        assertEquals("copa-america/arg-x-can", intent.getStringExtra("url"));

        // Pressing the team button again leaves team mode and returns to round 2 with its headers.
        tela().findViewById(R.id.btnMeuTime).performClick();
        assertEquals("2ª Rodada", rodada());
        assertEquals("[A, Peru, Chile, B, Equador, Venezuela]", Telas.textos(lista(), R.id.tvTime1, R.id.tvGrupoView).toString());
    }

    @Test
    public void placarAoVivoAtualizaMinutoEPlacarAvisaOGolESalvaOTudo() throws Exception {
        // the server's tasks set the polling time, which the next start takes
        Files.writeString(dados, Files.readString(dados).replace("\"20000\"", "\"1001\""));
        // A polling time of 1001 in place of 20000 makes the polls come often enough for the waits
        // below.
        MainDrawerActivity activity = iniciar();
        // the first poll only loads the scores
        assertTrue(Telas.esperar(() -> !primeiraVez(), 10000));
        // Before the edit, the live match's home score is 1.
        assertEquals("1", ((TextView) lista().getAdapter().getView(1, null, lista()).findViewById(R.id.tvPlacar1)).getText().toString());

        // Adds a second home goal at minute 25 to the live match's goal list; as that match is
        // already past minute 25, the server counts it at once.
        Files.writeString(dados, Files.readString(dados).replace("\"Minuto\":20}", "\"Minuto\":20},{\"Autor\":\"Cartagena\",\"Time\":\"Peru\",\"Minuto\":25}"));

        // The next poll sees 2-1, and the home goal toast appears.
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast("Gooooool do Peru !!!"), 5000));
        View aoVivo = lista().getAdapter().getView(1, null, lista());
        assertEquals("2", ((TextView) aoVivo.findViewById(R.id.tvPlacar1)).getText().toString());
        assertEquals("1", ((TextView) aoVivo.findViewById(R.id.tvPlacar2)).getText().toString());
        // The clock shows the first half in its thirties.
        assertTrue(((TextView) aoVivo.findViewById(R.id.tvHorario)).getText().toString().matches("1T - 3[0-9]"));
        // The new score is also written into the saved tudo.json, where entry 4 of the match list
        // is the live match.
        BrasileiraoTudo salvo = new Gson().fromJson(Arquivo.LerArquivoInterno(activity, "tudo.json"), BrasileiraoTudo.class);
        assertEquals("copa-america/per-x-can", salvo.RodadaLista.get(4).UrlConfronto);
        assertEquals(2, salvo.RodadaLista.get(4).PlacarMandante);
    }
}
