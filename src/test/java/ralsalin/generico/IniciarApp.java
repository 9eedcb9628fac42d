package ralsalin.generico;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.fragment.ClassificadosFragment;
import ralsalin.stubs.ServidorStub;

/**
 * The start (see README), not a test: it asserts nothing, and its name keeps a plain mvn test from
 * running it. Starts the backend stand-in on a free local port with the data file -Ddados
 * (stubs/dados.json), launches MainDrawerActivity as the host does with url_base and
 * url_base_controle pointing at it, lets it run -Dsegundos (10) and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    private static final int[] COLUNAS = {R.id.tvRank, R.id.tvClube, R.id.tvPG, R.id.tvJ, R.id.tvV, R.id.tvE, R.id.tvD,
            R.id.tvGP, R.id.tvGC, R.id.tvSG, R.id.tvPerc, R.id.tvVariacao};

    @Test
    public void iniciar() throws Exception {
        ServidorStub servidor = Telas.servidor(Paths.get(System.getProperty("dados", "stubs/dados.json")));
        try {
            MainDrawerActivity activity = Telas.iniciar();
            Telas.rodar(Long.getLong("segundos", 10) * 1000);

            ActionBar actionBar = activity.getSupportActionBar();
            StringBuilder tela = new StringBuilder("Título: " + actionBar.getTitle() + "\nAbas:");
            for (int i = 0; i < actionBar.getTabCount(); i++) {
                tela.append(i == actionBar.getSelectedNavigationIndex() ? " [" : "  ").append(actionBar.getTabAt(i).getText())
                        .append(i == actionBar.getSelectedNavigationIndex() ? "]" : "");
            }
            tela.append("\n\n#   Clube        P  J  V  E  D  GP GC SG %     Var\n");
            ListView lista = (ListView) ClassificadosFragment.classificadosFragment.getView().findViewById(R.id.listView);
            ListAdapter adapter = lista.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View linha = adapter.getView(i, null, lista);
                TextView grupo = (TextView) linha.findViewById(R.id.tvGrupoView);
                if (grupo != null) {
                    tela.append("Grupo ").append(grupo.getText()).append('\n');
                    continue;
                }
                for (int c = 0; c < COLUNAS.length; c++) {
                    String texto = ((TextView) linha.findViewById(COLUNAS[c])).getText().toString();
                    tela.append(String.format(c == 1 ? "%-12s " : "%-2s ", texto));
                }
                int seta = shadowOf(((ImageView) linha.findViewById(R.id.imgVariacao)).getDrawable()).getCreatedFromResId();
                tela.append(seta == R.drawable.time_subiu ? "sobe" : seta == R.drawable.time_desceu ? "desce" : "=").append('\n');
            }
            System.out.println("\n" + tela);
        } finally {
            servidor.stop();
        }
    }
}
