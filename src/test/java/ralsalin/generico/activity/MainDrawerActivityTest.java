/*
 * Checks the first start when no server answers. The main screen still builds its three tabs and
 * fills the classification list from the bundled data, and the URL constants are rebuilt on the
 * saved address.
 */
package ralsalin.generico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.fragment.ClassificadosFragment;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    @After
    public void fechar() {
        Telas.fechar();
    }

    @Test
    public void primeiroInicioSemServidorMostraAsAbasEATabelaDoTudoJson() {
        // No test server is started in this test, so requests to this address go unanswered.
        Telas.apontarServidor("http://127.0.0.1:9");
        MainDrawerActivity activity = Telas.iniciar();

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(3, actionBar.getTabCount());
        assertEquals("CLASSIFICAÇÃO", actionBar.getTabAt(0).getText().toString());
        assertEquals("RODADAS", actionBar.getTabAt(1).getText().toString());
        assertEquals("ARTILHEIROS", actionBar.getTabAt(2).getText().toString());

        ListView lista = (ListView) ClassificadosFragment.classificadosFragment.getView().findViewById(R.id.listView);
        List<String> linhas = Telas.textos(lista, R.id.tvClube, R.id.tvGrupoView);
        // Each group heading row is followed by its four teams, so two groups give 10 rows.
        assertEquals("[A, Argentina, Canadá, Chile, Peru, B, Venezuela, Equador, México, Jamaica]", linhas.toString());
        // the saved address rebuilt the URLs; the update check still sends the version
        assertEquals("http://127.0.0.1:9/api/tabela/atualizar?cp=1&vs=2.0", String.format(Constantes.url_atualizar, 1, "2.0"));
    }
}
