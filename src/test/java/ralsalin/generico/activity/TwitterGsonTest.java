/*
 * Tests the news screen: its paged timeline list, its behaviour when the token is refused or no
 * network is active, and how links inside a text become tappable spans. abrirNoticias serves the
 * data, saves url_twitter so the news requests go to that same server, and opens the screen from
 * the drawer. Tests that need no main screen build TwitterGson directly. The controller is kept in
 * noticias so fechar can close the screen after each test, including a screen rebuilt partway
 * through a test.
 */
package ralsalin.generico.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;

import ralsalin.generico.R;
import ralsalin.generico.Telas;
import ralsalin.generico.util.Arquivo;
import ralsalin.stubs.ServidorStub;

@RunWith(RobolectricTestRunner.class)
public class TwitterGsonTest {

    private ActivityController<TwitterGson> noticias;

    @After
    public void fechar() {
        // Null when a test failed before any news screen was built.
        if (noticias != null) {
            noticias.pause().stop().destroy();
        }
        Telas.fechar();
    }

    /** Starts the app against the stand-in, with url_twitter pointing at it too, and opens the drawer's news item. */
    private TwitterGson abrirNoticias(Path dados) throws Exception {
        ServidorStub servidor = Telas.servidor(dados);
        // Saved before the main screen starts, so the news screen reads this address.
        Arquivo.gravarPreference(RuntimeEnvironment.getApplication(), "url_twitter", "http://127.0.0.1:" + servidor.porta());
        MainDrawerActivity activity = Telas.iniciar();
        ListView menu = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Drawer row 3 starts the news screen.
        Telas.clicarLinha(menu, 3);
        noticias = Robolectric.buildActivity(TwitterGson.class, shadowOf(activity).getNextStartedActivity()).setup();
        return noticias.get();
    }

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void noticiasMostramATimelineEmPaginasDe20() throws Exception {
        TwitterGson tela = abrirNoticias(Telas.copiaDosDados());
        ListView lista = (ListView) tela.findViewById(R.id.list);
        ListAdapter tweets = lista.getAdapter();
        // The first page holds 20 items.
        assertTrue(Telas.esperar(() -> tweets.getCount() == 20, 10000));

        View primeira = tweets.getView(0, null, lista);
        assertEquals("Copa América", texto(primeira, R.id.handle));
        assertEquals("@CopaAmerica", texto(primeira, R.id.seguindo));
        // Items come newest first, so row 0 is news item 25.
        assertEquals("Notícia 25 da Copa América http://noticias.example/25", texto(primeira, R.id.tweet));
        assertEquals("@Conmebol", texto(tweets.getView(1, null, lista), R.id.seguindo));
        assertEquals(View.GONE, tela.findViewById(R.id.layProgress).getVisibility());

        // Building row 19, the last row of the first page, asks for the next page, which adds the
        // remaining 5 items for a total of 25.
        tweets.getView(19, null, lista);
        assertTrue(Telas.esperar(() -> tweets.getCount() == 25, 10000));
        // listing every row also shows the last ones, which asks for one more page
        List<String> textos = Telas.textos(lista, R.id.tweet);
        assertEquals(25, new HashSet<String>(textos).size());
        // Newest first, row i holds news item 25 - i: row 20 is item 5 and row 24 is item 1.
        assertEquals("Notícia 5 da Copa América http://noticias.example/5", textos.get(20));
        assertEquals("Notícia 1 da Copa América http://noticias.example/1", textos.get(24));
        // Waits for the page request started by reaching the last rows to finish, then checks that
        // it added nothing, since the timeline has only 25 items.
        assertTrue(Telas.esperar(() -> tela.loading.isDone(), 10000));
        Telas.rodar(200);
        assertEquals(25, tweets.getCount());
    }

    @Test
    public void semRedeOuComTokenRecusadoOProgressoSome() throws Exception {
        Path dados = Telas.copiaDosDados();
        // A different token in the served data makes the server refuse the screen's request.
        Files.writeString(dados, Files.readString(dados).replace("segredo-da-api", "outro-segredo"));
        TwitterGson recusado = abrirNoticias(dados);
        assertTrue(Telas.esperar(() -> recusado.findViewById(R.id.layProgress).getVisibility() == View.GONE, 10000));
        // Nothing is listed after the refusal, and the progress bar is hidden rather than left
        // showing.
        assertEquals(0, ((ListView) recusado.findViewById(R.id.list)).getAdapter().getCount());
        // Closed here because noticias is reassigned below, and fechar closes only the last
        // screen.
        noticias.pause().stop().destroy();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen toasts that no connection is available and hides its
        // progress.
        shadowOf(cm).setActiveNetworkInfo(null);
        noticias = Robolectric.buildActivity(TwitterGson.class).setup();
        Telas.rodar(100);
        // the start's welcome notice may be toasted just after, so the toast is looked for among all shown
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.conexao_nao_disponivel)));
        assertEquals(View.GONE, noticias.get().findViewById(R.id.layProgress).getVisibility());
    }

    @Test
    public void linksDoTextoViramToquesQueAbremCadaUmOSeu() throws Exception {
        Telas.servidor(Telas.copiaDosDados());
        // Built without an intent, since setTags is tested on its own against a plain TextView.
        noticias = Robolectric.buildActivity(TwitterGson.class).setup();
        TwitterGson tela = noticias.get();
        TextView texto = new TextView(tela);

        // setTags is called by name through Telas.chamar; it returns the first link in the text.
        Object primeiro = Telas.chamar(tela, "setTags", texto, "Veja http://a.example/1 e https://b.example/2");

        assertEquals("http://a.example/1", primeiro);
        Spanned spans = (Spanned) texto.getText();
        ClickableSpan[] links = spans.getSpans(0, spans.length(), ClickableSpan.class);
        // Each link becomes one ClickableSpan, in text order, covering exactly the URL.
        assertEquals(2, links.length);
        assertEquals("http://a.example/1", spans.subSequence(spans.getSpanStart(links[0]), spans.getSpanEnd(links[0])).toString());
        assertEquals("https://b.example/2", spans.subSequence(spans.getSpanStart(links[1]), spans.getSpanEnd(links[1])).toString());
        // Tapping the second span opens its own URL, not the first one.
        links[1].onClick(texto);
        assertEquals(Uri.parse("https://b.example/2"), shadowOf(tela).getNextStartedActivity().getData());
        // With no link in the text, the return value is the empty string.
        assertEquals("", Telas.chamar(tela, "setTags", texto, "Sem link"));
    }
}
