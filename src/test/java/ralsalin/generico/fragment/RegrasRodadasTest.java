/*
 * Checks, under Robolectric, the rules behind the rounds, table and live-score screens by calling
 * fragment methods through Telas on hand-built matches. The checks cover which round opens first,
 * when a match counts as live, how sent times turn into device times, how a partial download
 * merges into the stored round list, and which score changes raise a goal toast. jogo, dias and
 * minutos build matches dated relative to the current clock, so the expected answers hold on any
 * day. Tests change the default time zone, the shared Constantes formatters and the static list
 * and config of TabelaPageFragment, and restaurar resets the zones and closes the screens after
 * each test.
 */
package ralsalin.generico.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import ralsalin.generico.Telas;
import ralsalin.generico.constants.Constantes;
import ralsalin.generico.model.BrasileiraoTudo;
import ralsalin.generico.model.ConfigDto;
import ralsalin.generico.model.Rodadas;

/** The rules the rounds, live scores and match screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegrasRodadasTest {

    /**
     * Taken once when the class loads, before any test changes the default zone, so restaurar can
     * put it back.
     */
    private static final TimeZone FUSO = TimeZone.getDefault();

    @After
    public void restaurar() {
        TimeZone.setDefault(FUSO);
        // FMT_LOCAL is a shared static formatter that the conversion test points at another zone,
        // so it follows the default back; without this, later tests would format times in that
        // zone.
        Constantes.FMT_LOCAL.setTimeZone(FUSO);
        Telas.fechar();
    }

    /**
     * Names come from the id. With a start date, DataOriginal is its day as dd-MM-yyyy and Hora is
     * its time in the pattern passed as hora (HH'h'mm gives the 16h30 form), both in the default
     * zone of the moment. With a null date, DataOriginal stays null and hora is copied as the
     * literal time.
     */
    private static Rodadas jogo(int jogoId, int rodada, Date inicio, String hora) {
        Rodadas r = new Rodadas();
        r.JogoId = jogoId;
        r.Rodada = rodada;
        r.UrlConfronto = "jogo-" + jogoId;
        r.NomeMandante = "Casa" + jogoId;
        r.NomeVisitante = "Fora" + jogoId;
        r.DataOriginal = inicio == null ? null : new SimpleDateFormat("dd-MM-yyyy").format(inicio);
        r.Hora = inicio == null ? hora : new SimpleDateFormat(hora).format(inicio);
        return r;
    }

    private static Date dias(int n) {
        // The long constant keeps the product in long arithmetic; in int it would overflow from n
        // = 25, since 25 days is about 2.16 billion ms, above the int maximum of about 2.15
        // billion.
        return new Date(System.currentTimeMillis() + n * 86400000L);
    }

    private static Date minutos(int n) {
        return new Date(System.currentTimeMillis() + n * 60000L);
    }

    /**
     * Gives the fragment only its full match list, without creating its view, and returns what
     * getProximaRodada picks from it.
     */
    private static int proximaRodada(Rodadas... jogos) throws Exception {
        RodadasFragment fragment = new RodadasFragment();
        Telas.campo(fragment, "rodadasListTodas", new ArrayList<Rodadas>(Arrays.asList(jogos)));
        return (Integer) Telas.chamar(fragment, "getProximaRodada");
    }

    @Test
    public void proximaRodadaEscolheAdeHojeAProximaDataOuAUltimaJogada() throws Exception {
        // A match today wins: round 2 is chosen although round 3 lies ahead.
        assertEquals(2, proximaRodada(jogo(1, 1, dias(-7), "HH:mm"), jogo(2, 2, dias(0), "HH:mm"), jogo(3, 3, dias(7), "HH:mm")));
        // With nothing today, the round of the nearest future match, 3, is chosen over the one
        // played yesterday.
        assertEquals(3, proximaRodada(jogo(1, 1, dias(-7), "HH:mm"), jogo(2, 2, dias(-1), "HH:mm"), jogo(3, 3, dias(3), "HH:mm")));
        // With every match in the past, the last round played, 2, is chosen.
        assertEquals(2, proximaRodada(jogo(1, 1, dias(-7), "HH:mm"), jogo(2, 2, dias(-1), "HH:mm")));
        // A match without a date meets a config that names four rounds; the expected answer, 4, is
        // the count of those names, not any match's round.
        TabelaPageFragment.setConfigApp(new ConfigDto());
        TabelaPageFragment.getConfigApp().NomesRodada = new String[]{"1", "2", "3", "4"};
        assertEquals(4, proximaRodada(jogo(1, 1, dias(-7), "HH:mm"), jogo(2, 2, null, "")));
        // With the config cleared and no matches at all, the answer is round 1.
        TabelaPageFragment.setConfigApp(null);
        assertEquals(1, proximaRodada());
    }

    @Test
    public void jogoNaRodadaValeDe10MinutosAntesAteOFimDaJanelaEAceitaHoraComH() {
        // The window runs from 10 minutes before kickoff to 130 after; a kickoff 60 minutes ago,
        // its time written in the 16h30 form, is inside.
        assertTrue(TabelaPageFragment.temJogoNaRodada(jogo(1, 1, minutos(-60), "HH'h'mm"), -10, 130));
        // 8 minutes before kickoff already counts; 15 minutes before does not.
        assertTrue(TabelaPageFragment.temJogoNaRodada(jogo(1, 1, minutos(8), "HH:mm"), -10, 130));
        assertFalse(TabelaPageFragment.temJogoNaRodada(jogo(1, 1, minutos(15), "HH:mm"), -10, 130));
        // 140 minutes after kickoff is past the 130-minute end.
        assertFalse(TabelaPageFragment.temJogoNaRodada(jogo(1, 1, minutos(-140), "HH:mm"), -10, 130));
        // Without a date the match is never live, even with a time.
        assertFalse(TabelaPageFragment.temJogoNaRodada(jogo(1, 1, null, "16:00"), -10, 130));
    }

    @Test
    public void converterDataRodadasPassaDoHorarioDoServidorParaODoAparelho() throws Exception {
        // Under this device zone the expected times are three hours earlier than the ones sent.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Constantes.FMT_LOCAL.setTimeZone(TimeZone.getDefault());
        // FMT_DATA_ORIGINAL reads the sent dates and times in Constantes.TZ.
        Constantes.FMT_DATA_ORIGINAL.setTimeZone(Constantes.TZ);
        Rodadas noite = jogo(1, 1, null, "21:00");
        noite.DataOriginal = "20-06-2024";
        Rodadas madrugada = jogo(2, 1, null, "01:00");
        madrugada.DataOriginal = "23-06-2024";
        madrugada.Data = "Dom 23/06/2024";

        // The method changes the listed matches in place.
        Telas.chamar(new ClassificadosFragment(), "converterDataRodadas", Arrays.asList(noite, madrugada));

        assertEquals("20-06-2024 18:00", noite.DataOriginal + " " + noite.Hora);
        // The 01:00 match crosses midnight and lands at 22:00 of the day before.
        assertEquals("22-06-2024 22:00", madrugada.DataOriginal + " " + madrugada.Hora);
        // The weekday label in Data follows the new day, so only its date part is checked.
        assertTrue(madrugada.Data, madrugada.Data.endsWith(" 22/06/2024"));

        // With a UTC device zone the expected time is unchanged: 21:00 stays 21:00.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Rodadas utc = jogo(3, 1, null, "21:00");
        utc.DataOriginal = "20-06-2024";
        Telas.chamar(new ClassificadosFragment(), "converterDataRodadas", Arrays.asList(utc));
        assertEquals("20-06-2024 21:00", utc.DataOriginal + " " + utc.Hora);
    }

    @Test
    public void juntarRodadasMisturaSoOParcialMenor() throws Exception {
        // Fixes the zone the match dates below are written in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The stored list holds matches 1 and 2 in round 1 and match 3 in round 2.
        List<Rodadas> guardadas = new ArrayList<>(Arrays.asList(jogo(1, 1, dias(-1), "HH:mm"), jogo(2, 1, dias(-1), "HH:mm"), jogo(3, 2, dias(1), "HH:mm")));
        TabelaPageFragment.setRodadasList(guardadas);
        BrasileiraoTudo parcial = new BrasileiraoTudo();
        parcial.ConfigApp = new ConfigDto();
        parcial.ConfigApp.Parcial = true;
        // The partial download brings match 2 again with a home score of 3, plus a new match 4.
        Rodadas placar = jogo(2, 1, dias(-1), "HH:mm");
        placar.PlacarMandante = 3;
        parcial.RodadaLista = new ArrayList<>(Arrays.asList(placar, jogo(4, 2, dias(1), "HH:mm")));

        Telas.chamar(new ClassificadosFragment(), "juntarRodadaLista", parcial);

        List<Rodadas> juntas = TabelaPageFragment.getRodadasList();
        // Match 2 is replaced in its own place with the new score, and match 4 is added at the
        // end: 1, 2, 3, 4.
        assertEquals(4, juntas.size());
        assertEquals(3, juntas.get(1).PlacarMandante);
        assertEquals(4, juntas.get(3).JogoId);

        // A full download with one match replaces the whole stored list rather than merging into
        // it.
        parcial.ConfigApp.Parcial = false;
        parcial.RodadaLista = new ArrayList<>(Arrays.asList(jogo(9, 1, dias(-1), "HH:mm")));
        Telas.chamar(new ClassificadosFragment(), "juntarRodadaLista", parcial);
        assertEquals(1, TabelaPageFragment.getRodadasList().size());
    }

    @Test
    public void golSoContaPlacarQueMudouParaMaisDeZero() throws Exception {
        Telas.apontarServidor("http://127.0.0.1:9");
        Telas.iniciar();
        RodadasFragment rodadas = RodadasFragment.rodadasFragment;
        // One live match at minute 30 of the first half; the two %d take the home and away scores.
        String base = "[{\"UrlConfronto\":\"copa-america/arg-x-per\",\"Momento\":30,\"P\":1,\"PlacarMandante\":%d,\"PlacarVisitante\":%d}]";
        // A first 2-0 sets the scores to compare against, and any toast from it is cleared.
        rodadas.setTempoRodadasFromJson(String.format(base, 2, 0));
        Telas.chamar(rodadas, "atualizarTelaPlacarMomento", true);
        Telas.rodar(100);
        ShadowToast.reset();

        // Away going from 0 to 1 is a goal, and the toast names the away side.
        rodadas.setTempoRodadasFromJson(String.format(base, 2, 1));
        Telas.chamar(rodadas, "atualizarTelaPlacarMomento", true);
        Telas.rodar(100);
        assertEquals("Gooooool do Peru !!!", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Feeding 2-1 again changes nothing; then the home score falls from 2 to 0.
        rodadas.setTempoRodadasFromJson(String.format(base, 2, 1));
        Telas.chamar(rodadas, "atualizarTelaPlacarMomento", true);
        rodadas.setTempoRodadasFromJson(String.format(base, 0, 1));
        Telas.chamar(rodadas, "atualizarTelaPlacarMomento", true);
        Telas.rodar(100);
        // Neither an unchanged score nor a falling one shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        // The lowered score is still written to the stored match.
        assertEquals(0, TabelaPageFragment.getRodadaAtual(3).get(0).PlacarMandante);
    }
}
