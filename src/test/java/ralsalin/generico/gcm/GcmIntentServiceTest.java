/*
 * Exercises push registration and push message handling by hand. push builds the broadcast the
 * push service would send, lets the manifest's receiver take it, checks that GcmIntentService was
 * started and then runs that service on the intent. The registration test watches the ids the
 * local server records. The other tests check notifications, toasts, the rounds screen and
 * Constantes fields after each push. notificacoes both reads and cancels the posted notifications,
 * so each check sees only what the latest messages posted, and fechar closes the screens after
 * each test.
 */
package ralsalin.generico.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.RodadasFragment;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.util.Arquivo;
import ralsalin.stubs.ServidorStub;

/** Push registration (GcmFutebol) and push messages (GcmBroadcastReceiver, GcmIntentService). */
@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    /**
     * The Robolectric application, used as context for broadcasts, preferences, notifications and
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void fechar() {
        Telas.fechar();
    }

    /** The push service's broadcast, as the manifest's receiver takes it, then the service it starts. */
    private void push(String... chavesEValores) {
        // The RECEIVE action, with the app's package as category, is what the receiver's filter
        // takes.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        // Arguments come in key, value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < chavesEValores.length; i += 2) {
            intent.putExtra(chavesEValores[i], chavesEValores[i + 1]);
        }
        app.sendBroadcast(intent);
        Telas.rodar(50);
        // The receiver must have started GcmIntentService. Robolectric only records started
        // services, so the service is built and run on that intent here.
        Intent servico = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servico.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, servico).create().handleIntent();
        Telas.rodar(100);
    }

    private List<String> notificacoes() {
        List<String> textos = new ArrayList<>();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the text line of each posted notification.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            textos.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // Cancelling them all lets the next call see only new notifications.
        nm.cancelAll();
        return textos;
    }

    private void mensagem(String tipo, String descricao) {
        // Descricao goes into the JSON as it is, so it must not hold quotes or backslashes.
        push("MensagemGcm", "{\"tipoGcm\":\"" + tipo + "\",\"IsToast\":false,\"Descricao\":\"" + descricao + "\"}");
    }

    @Test
    public void registroObtemOIdEnviaAoServidorEGuardaMeuRegistro() throws Exception {
        // The server runs on a copy of the data; its lists record the ids sent to it.
        ServidorStub servidor = Telas.servidor(Telas.copiaDosDados());
        Telas.iniciar();
        // The flag turns true once registration is done. The first start sends only to Registrar,
        // with an id that begins with the sender id and a colon.
        assertTrue(Telas.esperar(() -> (Boolean) Arquivo.obterPreference(app, "meu_registro", false), 5000));
        assertEquals(1, servidor.registros.size());
        assertTrue(servidor.registros.get(0).startsWith(app.getString(R.string.gcm_sender_id) + ":"));
        assertEquals(0, servidor.meusRegistros.size());

        // With the flag cleared and this device id set, the next start also sends its id to
        // MeuRegistro, the same id as its second Registrar call.
        Arquivo.gravarPreference(app, "meu_registro", false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "emulador-do-desenvolvedor");
        Telas.reiniciar();
        assertTrue(Telas.esperar(() -> servidor.meusRegistros.size() == 1, 5000));
        assertEquals(servidor.registros.get(1), servidor.meusRegistros.get(0));
        assertTrue(Telas.esperar(() -> (Boolean) Arquivo.obterPreference(app, "meu_registro", false), 5000));

        // an id that comes back after the app was closed is left for the next start
        CountDownLatch fechado = new CountDownLatch(1);
        // Holds every Registrar request until the latch opens, and answers every path with 404 and
        // no body.
        HttpServer lento = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lento.setExecutor(Executors.newCachedThreadPool());
        lento.createContext("/", ex -> {
            try {
                if (ex.getRequestURI().getPath().endsWith("/Registrar")) fechado.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        lento.start();
        Arquivo.gravarPreference(app, "meu_registro", false);
        Telas.apontarServidor("http://127.0.0.1:" + lento.getAddress().getPort());
        // The app restarts and is closed while its Registrar request is still held.
        Telas.reiniciar();
        Telas.fechar();
        fechado.countDown();
        Telas.rodar(1000);
        lento.stop(0);
        assertEquals(false, Arquivo.obterPreference(app, "meu_registro", false));
    }

    @Test
    public void placarPorPushChegaARodadaMostrada() throws Exception {
        // Starts twice, as in the rounds tests, so the second start shows the stored table.
        Telas.servidor(Telas.dadosComJogoAoVivo());
        Telas.iniciar();
        Telas.rodar(1500);
        Telas.reiniciar();
        Telas.rodar(1000);

        // A score push for the live match: first half, minute 40, home 1, away 2.
        push("PlacarGcm", "[{\"Url\":\"copa-america/per-x-can\",\"Tempo\":\"40\",\"Periodo\":\"1\",\"Placar1\":\"1\",\"Placar2\":\"2\"}]");

        ListView lista = (ListView) RodadasFragment.rodadasFragment.getView().findViewById(R.id.listView);
        View linha = lista.getAdapter().getView(1, null, lista);
        // The shown row takes its minute and score from the push, and the away score rising to 2
        // gives the toast for Canadá.
        assertEquals("1T - 40", ((TextView) linha.findViewById(R.id.tvHorario)).getText().toString());
        assertEquals("2", ((TextView) linha.findViewById(R.id.tvPlacar2)).getText().toString());
        assertTrue(ShadowToast.showedToast("Gooooool do Canadá !!!"));
        // After a score push, PLACAR_POR_SERVER is false.
        assertEquals(false, Constantes.PLACAR_POR_SERVER);
    }

    @Test
    public void notificacoesSaemSoComoAsPreferenciasPermitem() {
        // Team 3 is chosen for goal and match-start alerts, but no alert switch is on yet.
        Arquivo.gravarPreference(app, "prefTimesGol", "[3]");
        Arquivo.gravarPreference(app, "prefTimesPartida", "[3]");
        // Only the OUTROS message shows; the three alert kinds are held back by their switches.
        mensagem("OUTROS", "Tabela atualizada");
        mensagem("AVISO_JOGO", "2|Argentina|e Brasil");
        mensagem("ALERTA_GOL", "3|Peru 1 x 0 Chile");
        mensagem("INICIO_PARTIDA", "4|3");
        assertEquals("[Tabela atualizada]", notificacoes().toString());

        Arquivo.gravarPreference(app, "prefAvisoJogo", true);
        Arquivo.gravarPreference(app, "prefAlertaGol", true);
        Arquivo.gravarPreference(app, "prefInicioPartida", true);
        // The number before '|' is the match count: 1 gives jogo, 2 gives jogos, and the rest of
        // the text follows it.
        mensagem("AVISO_JOGO", "1|Argentina|hoje");
        assertEquals("[Hoje tem 1 jogo do Argentina hoje]", notificacoes().toString());
        mensagem("AVISO_JOGO", "2|Argentina|e Brasil");
        assertEquals("[Hoje tem 2 jogos do Argentina e Brasil]", notificacoes().toString());
        // Team 3 is chosen, so its goal shows; team 4 is not, so its goal is dropped.
        mensagem("ALERTA_GOL", "3|Peru 1 x 0 Chile");
        assertEquals("[Gooool! Peru 1 x 0 Chile]", notificacoes().toString());
        mensagem("ALERTA_GOL", "4|Chile 1 x 0 Peru");
        assertEquals("[]", notificacoes().toString());
        // The match start shows its two numbers as 4 x 3.
        mensagem("INICIO_PARTIDA", "4|3");
        assertEquals("[Começa o jogo: 4 x 3]", notificacoes().toString());
    }

    @Test
    public void pushesDeConfiguracaoGuardamEnderecoTempoENomeEOsVaziosNadaFazem() {
        Telas.apontarServidor("http://127.0.0.1:9");
        Telas.iniciar();

        // ServerGcm saves the main address, and url_tudo is rebuilt on it.
        push("ServerGcm", "[{\"UrlBase\":\"http://127.0.0.1:3\"}]");
        assertEquals("http://127.0.0.1:3", Arquivo.obterPreference(app, "url_base", ""));
        assertTrue(Constantes.url_tudo.startsWith("http://127.0.0.1:3/"));
        // ServerUrlBase changes the address in use.
        push("ServerUrlBase", "http://127.0.0.1:4");
        assertEquals("http://127.0.0.1:4", Constantes.URL_BASE);
        // TaskPlacarJogo turns server scores off and sets the polling time.
        push("TaskPlacarJogo", "{\"Ativo\":false,\"TempoLeitura\":15000}");
        assertEquals(false, Constantes.PLACAR_POR_SERVER);
        assertEquals(15000, Constantes.TEMPO_PLACAR_RODADA);
        push("TwitterGcm", "Conmebol");
        assertEquals("Conmebol", TabelaPageFragment.getConfigApp().NomeTwitter);
        ShadowToast.reset();
        push("MensagemToast", "Jogo adiado");
        assertEquals("Jogo adiado", ShadowToast.getTextOfLatestToast());

        // A deleted_messages push and an empty one both reach the service, as push checks, but
        // neither adds a toast, and no further service start is left over.
        push("message_type", "deleted_messages", "MensagemToast", "Outro aviso");
        push();
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
