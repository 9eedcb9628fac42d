package ralsalin.generico;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ralsalin.generico.activity.MainDrawerActivity;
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

    /** Starts the backend stand-in on a free local port with that data file and points the app at it. */
    public static ServidorStub servidor(Path dados) throws IOException {
        ServidorStub servidor = new ServidorStub(0, dados);
        servidor.start();
        apontarServidor("http://127.0.0.1:" + servidor.porta());
        return servidor;
    }

    public static MainDrawerActivity iniciar() {
        MainDrawerActivity activity = Robolectric.buildActivity(MainDrawerActivity.class).setup().get();
        rodar(300);
        return activity;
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
