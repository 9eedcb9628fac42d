/*
 * Checks the top scorers tab: the list sorted from the served goals, the crest shown in a recycled
 * row, and a refresh from the menu after the goals change.
 */
package ralsalin.generico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;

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

@RunWith(RobolectricTestRunner.class)
public class ArtilheirosFragmentTest {


    @After
    public void fechar() {
        Telas.fechar();
    }

    private static List<String> artilheiros(int id) {
        ListView lista = (ListView) ArtilheirosFragment.artilheirosFragment.getView().findViewById(R.id.listView);
        return Telas.textos(lista, id);
    }

    @Test
    public void artilheirosMostraOsGoleadoresEAtualizaComATabela() throws Exception {
        Path dados = Telas.copiaDosDados();
        // Equador's crest URL is emptied, so that team's scorer rows have no crest.
        Files.writeString(dados, Files.readString(dados).replace("\"http://escudos.example/equ.png\"", "\"\""));
        Telas.servidor(dados);
        MainDrawerActivity activity = Telas.iniciar();
        // Tab position 2 is the top scorers tab.
        activity.getSupportActionBar().setSelectedNavigationItem(2);
        Telas.rodar(1000);
        assertEquals("[Antonio, Martínez, Minda, Páez, Álvarez]", artilheiros(R.id.tvJogador).toString());
        // Martínez's row, recycled for Minda, whose team has no crest, no longer shows Argentina's
        ListView lista = (ListView) ArtilheirosFragment.artilheirosFragment.getView().findViewById(R.id.listView);
        // Row 1 is built fresh and shows Argentina's crest (arg.png). Row 2 is then drawn into
        // that same view, as a list does when it recycles rows.
        View linha = lista.getAdapter().getView(1, null, lista);
        SimpleDraweeView escudo = (SimpleDraweeView) linha.findViewById(R.id.imgBrasao);
        assertTrue(String.valueOf(escudo.getController()).contains("arg.png"));
        lista.getAdapter().getView(2, linha, lista);
        // The previous controller is gone, so an empty crest clears the image instead of keeping
        // the previous row's crest.
        assertFalse(String.valueOf(escudo.getController()).contains("arg.png"));

        // Adds a goal at minute 89 right after the one at minute 88, giving one scorer a second
        // goal.
        Files.writeString(dados, Files.readString(dados).replace("\"Minuto\": 88", "\"Minuto\": 88\n   },\n   {\"Autor\": \"Álvarez\", \"Time\": \"Argentina\", \"Minuto\": 89"));
        Telas.rodar(5500); // the refresh from another page waits 5 s after the last download
        ShadowToast.reset();
        // Toasts were reset just before this, so the awaited toast comes from this refresh.
        shadowOf(activity).clickMenuItem(R.id.action_updateLista);

        String atualizados = activity.getString(R.string.dados_atualizados);
        assertTrue(Telas.esperar(() -> ShadowToast.showedToast(atualizados), 5000));
        // With 2 goals, that scorer moves to the top; the others keep their order with 1 goal
        // each.
        assertEquals("[Álvarez, Antonio, Martínez, Minda, Páez]", artilheiros(R.id.tvJogador).toString());
        assertEquals("[2, 1, 1, 1, 1]", artilheiros(R.id.tvGols).toString());
    }
}
