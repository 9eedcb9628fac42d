/*
 * Exercises the drawer's other screens and the start-up server tasks from the main activity. Each
 * test either serves an edited copy of the data through Telas.servidor or points the app at an
 * address with nothing served, starts MainDrawerActivity, and clicks drawer rows by position
 * through escolherNoMenu. Activities the app starts are only recorded, so the tests build them
 * from the recorded intent or read the intent's URI. Preferences are read and written through
 * Arquivo on the application context; this is how state set before a start, or saved during one,
 * is checked.
 */
package ralsalin.generico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.controler.AppGlobal;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.generico.util.Arquivo;

/** The drawer's screens, the server tasks and the rating, each from MainDrawerActivity. */
@RunWith(RobolectricTestRunner.class)
public class TelasDoMenuTest {

    /**
     * Main screen of the current test; reassigned when a test restarts it.
     */
    private MainDrawerActivity activity;

    @After
    public void fechar() {
        Telas.fechar();
    }

    private void iniciar(Path dados) throws Exception {
        Telas.servidor(dados);
        activity = Telas.iniciar();
    }

    private void escolherNoMenu(int item) {
        // The drawer fragment's root view is the menu list, so its rows are clicked by position.
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        Telas.clicarLinha(menu, item);
        Telas.rodar(300);
    }

    private static Object preferencia(String nome, Object padrao) {
        // Returns whatever Arquivo yields for nome, with padrao passed as the default.
        return Arquivo.obterPreference(RuntimeEnvironment.getApplication(), nome, padrao);
    }

    @Test
    public void tarefasDoServidorAvisamUmaVezAplicamOsValoresESalvamOsEnderecos() throws Exception {
        Path dados = Telas.copiaDosDados();
        // Fills Srv with two addresses, the second one empty, and replaces a run of configuration
        // values. The assertions below check where each value ends up.
        Files.writeString(dados, Files.readString(dados).replace("\"Srv\": []", "\"Srv\": [\"http://127.0.0.1:1\", \"\"]")
                .replace("\"960\",\n   \"N\",\n   \"2\",\n   \"20\",\n   \"960\"", "\"30\",\n   \"S\",\n   \"3\",\n   \"7\",\n   \"120\""));
        iniciar(dados);

        // The welcome notice comes from the server tasks, so this waits up to 6 s for the first
        // start to show it.
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast("Bem-vindo à Copa América!"), 6000));
        Telas.rodar(200);
        assertEquals(20000, Constantes.TEMPO_PLACAR_RODADA);
        assertEquals(120, Constantes.TEMPO_MINIMO_ANUNCIO);
        assertEquals("S", Constantes.CONTINUAR_LENDO_PLACAR);
        assertEquals(3, Constantes.VAGAS_LIBERTADORES);
        ListView tabela = (ListView) ClassificadosFragment.classificadosFragment.getView().findViewById(R.id.listView);
        TextView terceiro = (TextView) tabela.getAdapter().getView(3, null, tabela).findViewById(R.id.tvClube);
        TextView quarto = (TextView) tabela.getAdapter().getView(4, null, tabela).findViewById(R.id.tvClube);
        // Row 0 is the group heading, so rows 3 and 4 are the third and fourth teams. With 3
        // places, the third team is coloured as qualified and the fourth is not.
        assertEquals(activity.getResources().getColor(R.color.time_classificado), terceiro.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.time_nao_classificado), quarto.getCurrentTextColor());
        assertEquals(7, Constantes.RODADA_LER_BRASAO);
        assertEquals("7", preferencia("aviso", ""));
        // The first server address is saved as url_base and the empty second one as
        // url_base_controle.
        assertEquals("http://127.0.0.1:1", preferencia("url_base", ""));
        assertEquals("", preferencia("url_base_controle", ""));

        // Drawer row 2 opens the notice screen, which shows the notice text the server sent.
        escolherNoMenu(2);
        TextView aviso = (TextView) activity.getSupportFragmentManager().findFragmentByTag("AvisoFragment").getView().findViewById(R.id.tvAviso);
        assertEquals("Acompanhe os jogos ao vivo.", aviso.getText().toString());

        // Toasts are reset so that the check below sees only the second start's toasts.
        ShadowToast.reset();
        MainDrawerActivity outra = Telas.reiniciar();
        // Checked right after the restart with no wait, so the saved address is applied before any
        // server task runs.
        assertEquals("http://127.0.0.1:1", Constantes.URL_BASE);
        Telas.rodar(3000);
        // The notice is shown only once: 3000 ms after the restart it has not been toasted again,
        // and the places value kept from the first start still holds.
        assertFalse(ShadowToast.showedToast("Bem-vindo à Copa América!"));
        assertEquals(3, Constantes.VAGAS_LIBERTADORES);
        assertNotNull(outra);
    }

    @Test
    public void diasDeUsoEContadorDoServidorMostramAAvaliacaoQueAbreALoja() throws Exception {
        // Yesterday's date as dd-MM-yyyy, since 86400000 ms is one day, so this start counts as a
        // new day of use.
        String ontem = new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "dtUsoGravada", ontem);
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "num_usou", 3);
        iniciar(Telas.copiaDosDados());
        // The 3 stored days plus this new day give 4.
        assertEquals(4, preferencia("num_usou", 0));
        // The server's use counter arrives in the background and is stored as srv_contador_uso,
        // hence the wait.
        assertTrue(Telas.esperar(() -> preferencia("srv_contador_uso", 0).equals(3), 10000));

        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by hand from the classification fragment, which holds the rating item.
        // The item shows once the day count and the server counter are set as above.
        ClassificadosFragment.classificadosFragment.onCreateOptionsMenu(menu, new MenuInflater(activity));
        assertTrue(menu.findItem(R.id.action_avaliacao).isVisible());

        // The first tap opens the rating dialog; tapping its layout starts the store's market URI.
        shadowOf(activity).clickMenuItem(R.id.action_avaliacao);
        AlertDialog avaliacao = ShadowAlertDialog.getLatestAlertDialog();
        avaliacao.findViewById(R.id.lay_avaliacao).performClick();
        assertEquals(Uri.parse("market://details?id=ralsalin.copaamerica"), shadowOf(activity).getNextStartedActivity().getData());

        Uri pagina = Uri.parse("https://play.google.com/store/apps/details?id=ralsalin.copaamerica");
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "Navegador";
        // Now only the web page has a registered handler, and checkActivities(true) makes starting
        // an unresolved intent fail. The market intent therefore fails, and the second tap falls
        // back to the page's https URI.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, pagina), navegador);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_avaliacao);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lay_avaliacao).performClick();
        assertEquals(pagina, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void meusAppsMostraOsAppsDoServidorEOToqueAbreALoja() throws Exception {
        Path dados = Telas.copiaDosDados();
        // The new app is inserted at the head of the apps array, so it is item 0 in the grid.
        Files.writeString(dados, Files.readString(dados).replace("\"apps\": [", "\"apps\": [{\"App\": \"Bolão\", \"Descricao\": \"Bolão dos amigos\", \"Package\": \"ralsalin.bolao\", \"Icone\": \"stubs/icones/placar.png\"},"));
        iniciar(dados);

        // Drawer row 1 opens the apps gallery.
        escolherNoMenu(1);
        assertEquals("Meus apps", activity.getSupportActionBar().getTitle().toString());
        GridView grade = (GridView) activity.getSupportFragmentManager().findFragmentByTag("GaleriaFragment").getView().findViewById(R.id.grid);
        // The two apps already listed plus the inserted one give 3 items. The list loads in the
        // background, hence the wait.
        assertTrue(Telas.esperar(() -> grade.getAdapter().getCount() == 3, 5000));
        ListAdapter apps = grade.getAdapter();
        assertEquals("Bolão", ((TextView) apps.getView(0, null, grade).findViewById(R.id.grid_text)).getText().toString());
        // A width of 16 comes from the icon file named in Icone, which shows the image was
        // actually loaded rather than left empty.
        assertEquals(16, ((ImageView) apps.getView(0, null, grade).findViewById(R.id.grid_image)).getDrawable().getIntrinsicWidth());

        // Tapping an app toasts its Descricao and opens the store entry for its Package.
        grade.performItemClick(apps.getView(0, null, grade), 0, 0);
        assertEquals("Bolão dos amigos", ShadowToast.getTextOfLatestToast());
        assertEquals(Uri.parse("market://details?id=ralsalin.bolao"), shadowOf(activity).getNextStartedActivity().getData());

        // a server page that is not a list of apps leaves the saved apps shown
        HttpServer pagina = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pagina.createContext("/", ex -> {
            // Every path gets the same HTML body with status 200, so the app's request succeeds
            // but the body is not a list of apps.
            byte[] corpo = "<html>Em manutenção</html>".getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, because the body has
            // accented letters.
            ex.sendResponseHeaders(200, corpo.length);
            ex.getResponseBody().write(corpo);
            ex.close();
        });
        pagina.start();
        // Port 0 above lets the system choose a free port; getAddress reads it back so the control
        // address points at this server.
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "url_base_controle", "http://127.0.0.1:" + pagina.getAddress().getPort());
        activity = Telas.reiniciar();
        escolherNoMenu(1);
        Telas.rodar(1000);
        // Stopped only after the gallery has had its 1000 ms, so its request has reached this
        // server.
        pagina.stop(0);
        GridView outra = (GridView) activity.getSupportFragmentManager().findFragmentByTag("GaleriaFragment").getView().findViewById(R.id.grid);
        // The three saved apps are still listed.
        assertEquals(3, outra.getAdapter().getCount());
    }

    @Test
    public void configuracoesListamOsTimesEGuardamOsMarcados() throws Exception {
        Telas.apontarServidor("http://127.0.0.1:9");
        activity = Telas.iniciar();
        // Drawer row 4 starts the settings activity, which is built here from the recorded intent.
        escolherNoMenu(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ConfiguracaoActivity> config = Robolectric.buildActivity(ConfiguracaoActivity.class, intent).setup();
        PreferenceActivity tela = config.get();

        MultiSelectListPreferencex timesGol = (MultiSelectListPreferencex) tela.findPreference("prefTimesGol");
        // Team names are sorted alphabetically, not in group order.
        assertEquals("[Argentina, Canadá, Chile, Equador, Jamaica, México, Peru, Venezuela]", Arrays.toString(timesGol.getEntries()));

        ListView lista = tela.getListView();
        // The preference is found by identity among the list's items, and clicking its row opens
        // its multi-choice dialog.
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (lista.getAdapter().getItem(i) == timesGol) {
                Telas.clicarLinha(lista, i);
            }
        }
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Positions 1 and 5 are ticked, then the positive button saves them.
        dialogo.getListView().performItemClick(null, 1, 1);
        dialogo.getListView().performItemClick(null, 5, 5);
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Telas.rodar(100);

        // The positions themselves are saved as the text [1, 5], not the team names.
        assertEquals("[1, 5]", preferencia("prefTimesGol", ""));
        Arquivo.gravarPreference(tela, "prefAlertaGol", true);
        AppGlobal app = (AppGlobal) tela.getApplication();
        // With goal alerts on, a team's position string decides: 5 was ticked and passes, while 2
        // was not ticked and is refused.
        assertTrue(app.permiteAlertaGol("5"));
        assertFalse(app.permiteAlertaGol("2"));
        config.pause().stop().destroy();
    }

    @Test
    public void escolherCampeonatoGuardaAtualizaETrocaOTitulo() throws Exception {
        iniciar(Telas.copiaDosDados());
        Telas.rodar(1000);
        ShadowToast.reset();

        // Drawer row 5 opens the championship chooser dialog.
        escolherNoMenu(5);
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        List<String> nomes = new ArrayList<>();
        for (int i = 0; i < dialogo.getListView().getAdapter().getCount(); i++) {
            nomes.add(dialogo.getListView().getAdapter().getItem(i).toString());
        }
        assertEquals("[Copa América, Eliminatórias]", nomes.toString());
        // Choosing position 1 stores 1 as cp_atual, sets it on the app singleton, and retitles the
        // bar. It also starts a download, whose success toast is awaited below.
        dialogo.getListView().performItemClick(null, 1, 1);

        assertEquals(1, preferencia("cp_atual", 0));
        assertEquals(1, AppGlobal.getInstance().cp_atual);
        assertEquals("Eliminatórias", activity.getSupportActionBar().getTitle().toString());
        String atualizados = activity.getString(R.string.dados_atualizados);
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast(atualizados), 5000));
    }
}
