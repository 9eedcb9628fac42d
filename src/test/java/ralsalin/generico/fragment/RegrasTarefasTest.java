/*
 * Checks how the server's task list becomes app settings, how the saved alert preferences decide
 * which teams a notification may name, when the rating menu item shows, and how the championship
 * dialog opens with no championships. tarefas sends one JSON through buildTarefaApp,
 * tratarMsgAviso and tratarEnderecoServidor in that order, so the notice and the address are read
 * from the tasks just built. The tests set static Constantes fields and preferences directly and
 * read them back, so each check starts from known values. fechar closes the screens after each
 * test.
 */
package ralsalin.generico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.util.Arquivo;

/** The rules the server tasks, the notice, the notifications' team choice and the rating rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTarefasTest {

    @After
    public void fechar() {
        Telas.fechar();
    }

    /**
     * Starts the app against a local address and returns the table fragment's static instance.
     */
    private static ClassificadosFragment iniciar() {
        Telas.apontarServidor("http://127.0.0.1:9");
        Telas.iniciar();
        return ClassificadosFragment.classificadosFragment;
    }

    private static void tarefas(ClassificadosFragment fragment, String json) throws Exception {
        Telas.chamar(fragment, "buildTarefaApp", json);
        Telas.chamar(fragment, "tratarMsgAviso");
        Telas.chamar(fragment, "tratarEnderecoServidor");
        Telas.rodar(100);
    }

    @Test
    public void avisoDasTarefasSoValeComCodigoERespeitaOsLimites() throws Exception {
        ClassificadosFragment fragment = iniciar();
        // Known starting values, so any change made by the tasks shows in the asserts.
        Constantes.TEMPO_PLACAR_RODADA = 20000;
        Constantes.TEMPO_MINIMO_ANUNCIO = 960;
        ShadowToast.reset();

        // A notice with an empty code takes nothing, not even the 5000 polling time.
        tarefas(fragment, "{\"Msg\":[\"\",\"central\",\"5000\"]}");
        assertEquals(20000, Constantes.TEMPO_PLACAR_RODADA);

        // Code 3 with no text keeps the polling time at 20000, yet sets the ad minimum to 30. It
        // shows no toast and saves the code as the notice seen.
        tarefas(fragment, "{\"Msg\":[\"3\",\"\",\"1000\",\"30\",\"N\",\"\",\"x\",\"60\"]}");
        assertEquals(20000, Constantes.TEMPO_PLACAR_RODADA);
        assertEquals(30, Constantes.TEMPO_MINIMO_ANUNCIO);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("3", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "aviso", ""));

        // Code 4 with text after '#' and the values 1001 and 61 sets both, so the 1000 in the
        // previous list was refused while 1001 passes.
        tarefas(fragment, "{\"Msg\":[\"4#Jogo adiado\",\"\",\"1001\",\"30\",\"N\",\"\",\"\",\"61\"]}");
        assertEquals(1001, Constantes.TEMPO_PLACAR_RODADA);
        assertEquals(61, Constantes.TEMPO_MINIMO_ANUNCIO);
        // Only the text after '#' is shown.
        assertEquals("Jogo adiado", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The same code again shows nothing, so each code's notice shows once.
        tarefas(fragment, "{\"Msg\":[\"4#Jogo adiado\"]}");
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void enderecoVazioDasTarefasApagaOSalvoMasNaoOEmUso() throws Exception {
        ClassificadosFragment fragment = iniciar();
        // The address in use before the tasks run.
        String emUso = Constantes.URL_BASE;

        // Srv holds an empty main address, then a control address.
        tarefas(fragment, "{\"Msg\":[],\"Srv\":[\"\",\"http://127.0.0.1:2\"]}");

        // The empty address is saved over the stored one, while the address in use stays as it
        // was.
        assertEquals("", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "url_base", "x"));
        assertEquals(emUso, Constantes.URL_BASE);
        // The control address is both used at once and saved.
        assertEquals("http://127.0.0.1:2", Constantes.URL_BASE_CONTROLE);
        assertEquals("http://127.0.0.1:2", Arquivo.obterPreference(RuntimeEnvironment.getApplication(), "url_base_controle", ""));
    }

    @Test
    public void timeDaNotificacaoPrecisaDaChaveEDeEstarEntreOsMarcados() {
        AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
        // Team ids are stored as one string in list form.
        Arquivo.gravarPreference(app, "prefTimesGol", "[12, 34]");
        Arquivo.gravarPreference(app, "prefTimesPartida", "[12, 34]");
        // The team is listed, but the goal alert switch is off, so it is refused.
        assertFalse(app.permiteAlertaGol("12"));
        Arquivo.gravarPreference(app, "prefAlertaGol", true);
        assertTrue(app.permiteAlertaGol("12"));
        assertTrue(app.permiteAlertaGol("34"));
        // 1 is refused although 12 is listed, so ids are matched whole, not as substrings.
        assertFalse(app.permiteAlertaGol("1"));
        assertFalse(app.permiteAlertaGol("Peru"));
        // The match-start switch was never set, so even a listed team is refused.
        assertFalse(app.permiteInicioPartida("34"));
    }

    @Test
    public void avaliacaoAparecePassadoOContadorEAntesDe15Dias() throws Exception {
        ClassificadosFragment fragment = iniciar();
        MainDrawerActivity activity = (MainDrawerActivity) fragment.getActivity();
        // The use threshold the rating item is compared against.
        Arquivo.gravarPreference(activity, "srv_contador_uso", 5);
        // Each row holds num_usou, then whether the rating item shows in the table menu and in the
        // rounds menu (1 shown, 0 hidden). At 5 it is hidden in both; at 6 and 14 it shows in
        // both; at 15 it is hidden in the table menu only.
        int[][] casos = {{5, 0, 0}, {6, 1, 1}, {14, 1, 1}, {15, 0, 1}};
        for (int[] caso : casos) {
            Arquivo.gravarPreference(activity, "num_usou", caso[0]);
            // Fresh menus each pass, so no item state carries over from the previous case.
            Menu tabela = new RoboMenu(activity);
            fragment.onCreateOptionsMenu(tabela, new MenuInflater(activity));
            Menu rodadas = new RoboMenu(activity);
            RodadasFragment.rodadasFragment.onCreateOptionsMenu(rodadas, new MenuInflater(activity));
            assertEquals("num_usou " + caso[0], caso[1] == 1, tabela.findItem(R.id.action_avaliacao).isVisible());
            assertEquals("num_usou " + caso[0], caso[2] == 1, rodadas.findItem(R.id.action_avaliacao).isVisible());
        }
    }

    @Test
    public void semCampeonatosODialogoAbreVazio() {
        // An empty championship list is saved before the app starts, so the dialog has nothing to
        // list.
        Arquivo.SalvarArquivoInterno(RuntimeEnvironment.getApplication(), "camp.json", "[]");
        MainDrawerActivity activity = (MainDrawerActivity) iniciar().getActivity();
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Row 5 of the drawer opens the championship dialog.
        Telas.clicarLinha(menu, 5);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialogo.isShowing());
        // A dialog with no items may have no list view at all, so a missing one counts as zero
        // rows.
        assertEquals(0, dialogo.getListView() == null ? 0 : dialogo.getListView().getCount());
    }
}
