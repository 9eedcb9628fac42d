package ralsalin.generico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.TabelaPageFragment;
import ralsalin.generico.util.Arquivo;
import ralsalin.stubs.ServidorStub;

/** Test helpers: start the app as the host does, let its looper run, read what a list shows. */
public class Telas {

    /** Points the saved url_base and url_base_controle preferences at base, as the app reads them. */
    public static void apontarServidor(String base) {
        Application app = RuntimeEnvironment.getApplication();
        Arquivo.gravarPreference(app, "url_base", base);
        Arquivo.gravarPreference(app, "url_base_controle", base);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    private static ServidorStub servidorAberto;

    /**
     * Starts the backend stand-in on a free local port with that data file and points the app at it;
     * fechar stops it.
     */
    public static ServidorStub servidor(Path dados) throws IOException {
        ServidorStub servidor = new ServidorStub(0, dados);
        servidor.start();
        servidorAberto = servidor;
        apontarServidor("http://127.0.0.1:" + servidor.porta());
        return servidor;
    }

    private static ActivityController<MainDrawerActivity> aberta;
    private static long ultimoInicio;

    /**
     * Starts MainDrawerActivity as the host does. The app keeps its screens and data in static
     * fields, which outlive a test here (not a process): they start empty, as in a new process.
     * The last start's one-shot tasks (up to 3 s) run first, or one of them would clear the new
     * start's MainDrawerActivity.exibirMsg and its tasks would never be fetched.
     */
    public static MainDrawerActivity iniciar() {
        rodar(ultimoInicio + 3100 - System.currentTimeMillis());
        TabelaPageFragment.limpar();
        TabelaPageFragment.setClassificadosList(null);
        TabelaPageFragment.setRodadasList(null);
        TabelaPageFragment.setArtilheirosList(null);
        TabelaPageFragment.setConfigApp(null);
        Constantes.PLACAR_POR_SERVER = true;
        Constantes.CONTINUAR_LENDO_PLACAR = "N";
        Constantes.VAGAS_LIBERTADORES = 0;
        Constantes.TEMPO_PLACAR_RODADA = 20000;
        Constantes.TEMPO_MINIMO_ANUNCIO = 960;
        Constantes.RODADA_LER_BRASAO = 20;
        aberta = Robolectric.buildActivity(MainDrawerActivity.class).setup();
        ultimoInicio = System.currentTimeMillis();
        rodar(300);
        return aberta.get();
    }

    /** Closes the app started last and starts it again, as a user does on another day. */
    public static MainDrawerActivity reiniciar() {
        fecharApp();
        return iniciar();
    }

    /** At a test's end: closes the app started last, which stops its timers' work, and the stand-in. */
    public static void fechar() {
        fecharApp();
        if (servidorAberto != null) {
            servidorAberto.stop();
            servidorAberto = null;
        }
    }

    private static void fecharApp() {
        if (aberta != null) {
            aberta.pause().stop().destroy();
            aberta = null;
        }
    }

    /** Runs the main looper for about ms milliseconds of real time, so background callbacks land. */
    public static void rodar(long ms) {
        long fim = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < fim);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ms milliseconds; tells whether it held. */
    public static boolean esperar(BooleanSupplier condicao, long ms) {
        long fim = System.currentTimeMillis() + ms;
        while (!condicao.getAsBoolean()) {
            if (System.currentTimeMillis() > fim) {
                return false;
            }
            rodar(50);
        }
        return true;
    }

    /** A copy of stubs/dados.json in a temporary file, for a test to edit. */
    public static Path copiaDosDados() throws IOException {
        Path copia = Files.createTempFile("dados", ".json");
        Files.copy(Paths.get("stubs/dados.json"), copia, StandardCopyOption.REPLACE_EXISTING);
        return copia;
    }

    /**
     * stubs/dados.json with its dates moved around now (server time, UTC): round 1 yesterday, round 2
     * in three hours but for Peru x Canadá, which kicked off 30 minutes ago (1 x 1 so far), round 3
     * tomorrow; México x Jamaica (round 1) and Venezuela x México (round 2) have no link (null).
     */
    public static Path dadosComJogoAoVivo() throws IOException {
        JsonObject dados = JsonParser.parseString(Files.readString(Paths.get("stubs/dados.json"))).getAsJsonObject();
        JsonArray jogos = dados.getAsJsonArray("campeonatos").get(0).getAsJsonObject().getAsJsonArray("jogos");
        LocalDateTime agora = LocalDateTime.now(ZoneOffset.UTC);
        for (JsonElement e : jogos) {
            int rodada = e.getAsJsonObject().get("Rodada").getAsInt();
            marcar(e.getAsJsonObject(), rodada == 1 ? agora.minusDays(1) : rodada == 2 ? agora.plusHours(3) : agora.plusDays(1));
        }
        JsonObject aoVivo = jogos.get(4).getAsJsonObject();
        marcar(aoVivo, agora.minusMinutes(30));
        aoVivo.add("Gols", JsonParser.parseString("[{\"Autor\":\"Lapadula\",\"Time\":\"Peru\",\"Minuto\":10},"
                + "{\"Autor\":\"David\",\"Time\":\"Canadá\",\"Minuto\":20}]"));
        jogos.get(3).getAsJsonObject().add("UrlConfronto", JsonNull.INSTANCE);
        jogos.get(7).getAsJsonObject().add("UrlConfronto", JsonNull.INSTANCE);
        Path arquivo = Files.createTempFile("dados", ".json");
        Files.writeString(arquivo, dados.toString());
        return arquivo;
    }

    private static void marcar(JsonObject jogo, LocalDateTime inicio) {
        jogo.addProperty("DataOriginal", inicio.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
        jogo.addProperty("Hora", inicio.format(DateTimeFormatter.ofPattern("HH:mm")));
    }

    /** Calls the object's own (private) method by name, for the rules that no screen shows alone. */
    public static Object chamar(Object alvo, String metodo, Object... args) throws Exception {
        for (Method m : alvo.getClass().getDeclaredMethods()) {
            if (m.getName().equals(metodo) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(alvo, args);
            }
        }
        throw new NoSuchMethodException(metodo);
    }

    /** Sets the object's own (private) field. */
    public static void campo(Object alvo, String nome, Object valor) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        f.set(alvo, valor);
    }

    /** Reads the object's own (private) field. */
    public static Object campo(Object alvo, String nome) throws Exception {
        Field f = alvo.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(alvo);
    }

    /** Taps the list's row as a user does. */
    public static void clicarLinha(ListView lista, int posicao) {
        lista.performItemClick(lista.getAdapter().getView(posicao, null, lista), posicao, posicao);
        rodar(50);
    }

    /** Each row's text from the first of the ids that it holds. */
    public static List<String> textos(ListView lista, int... ids) {
        List<String> textos = new ArrayList<String>();
        ListAdapter adapter = lista.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View linha = adapter.getView(i, null, lista);
            for (int id : ids) {
                TextView tv = (TextView) linha.findViewById(id);
                if (tv != null) {
                    textos.add(tv.getText().toString());
                    break;
                }
            }
        }
        return textos;
    }
}
