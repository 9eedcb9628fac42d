/*
 * Checks the classification tab in three cases: a menu refresh that replaces the table, a start
 * that downloads everything only when the server reports changed data, and a failed download that
 * keeps the table. tabela and pontos read the same list, as team names or as points, with the
 * group headings left in place.
 */
package ralsalin.generico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.activity.MainDrawerActivity;
import ralsalin.generico.util.Arquivo;

@RunWith(RobolectricTestRunner.class)
public class ClassificadosFragmentTest {

    private static List<String> tabela() {
        ListView lista = (ListView) ClassificadosFragment.classificadosFragment.getView().findViewById(R.id.listView);
        return Telas.textos(lista, R.id.tvClube, R.id.tvGrupoView);
    }

    private static List<String> pontos() {
        ListView lista = (ListView) ClassificadosFragment.classificadosFragment.getView().findViewById(R.id.listView);
        return Telas.textos(lista, R.id.tvPG, R.id.tvGrupoView);
    }


    @After
    public void fechar() {
        Telas.fechar();
    }

    /** Peru 3 x 0 Chile instead of the draw the bundled table holds. */
    private static void peruVenceOChile(Path dados) throws Exception {
        // Only the first occurrence is changed, so other matches with a home score of 0 keep it.
        Files.writeString(dados, Files.readString(dados).replaceFirst("\"PlacarMandante\": 0", "\"PlacarMandante\": 3"));
    }

    @Test
    public void atualizarPeloMenuBaixaOTudoDoServidorESubstituiATabela() throws Exception {
        Path dados = Telas.copiaDosDados();
        Telas.servidor(dados);
        MainDrawerActivity activity = Telas.iniciar();
        Telas.rodar(1000);
        // Changed after the start's download, so only the menu refresh can pick it up.
        peruVenceOChile(dados);
        ShadowToast.reset();

        shadowOf(activity).clickMenuItem(R.id.action_updateLista);

        String atualizados = activity.getString(R.string.dados_atualizados);
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast(atualizados), 5000));
        // Peru's win puts it above Chile.
        assertEquals("[A, Argentina, Canadá, Peru, Chile, B, Venezuela, Equador, México, Jamaica]", tabela().toString());
        // Points per row follow the same order, headings included.
        assertEquals("[A, 9, 4, 3, 1, B, 9, 4, 4, 0]", pontos().toString());
    }

    @Test
    public void inicioSoBaixaTudoQuandoOServidorDizQueOsDadosMudaram() throws Exception {
        Path dados = Telas.copiaDosDados();
        Telas.servidor(dados);
        MainDrawerActivity activity = Telas.iniciar();
        // The start's check is done once controle.txt has been written, and the next start
        // compares against it.
        assertTrue(Telas.esperar(() -> !Arquivo.LerArquivoInterno(activity, "controle.txt").isEmpty(), 5000));
        String atualizando = activity.getString(R.string.seus_dados_atualizados);

        ShadowToast.reset();
        Telas.reiniciar();
        Telas.rodar(1000);
        // The data is unchanged, so the restart does not announce an update.
        assertFalse(ShadowToast.showedToast(atualizando));

        peruVenceOChile(dados);
        Telas.reiniciar();
        String atualizados = activity.getString(R.string.dados_atualizados);
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast(atualizados), 5000));
        // Both the changed-data notice and the success toast appear.
        assertTrue(ShadowToast.showedToast(atualizando));
        assertEquals("[A, Argentina, Canadá, Peru, Chile, B, Venezuela, Equador, México, Jamaica]", tabela().toString());
    }

    @Test
    public void falhaDoDownloadAvisaProblemaDeConexaoEMantemATabela() {
        // No server runs in this test, so the menu download fails.
        Telas.apontarServidor("http://127.0.0.1:9");
        MainDrawerActivity activity = Telas.iniciar();
        List<String> antes = tabela();

        shadowOf(activity).clickMenuItem(R.id.action_updateLista);

        String problema = activity.getString(R.string.problema_conexao);
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast(problema), 20000));
        assertEquals(antes, tabela());
        // The 10 rows, two headings and eight teams, come from the bundled data read before the
        // failure.
        assertEquals(10, antes.size());
    }
}
