/*
 * Holds process-wide settings as static fields: file names, preference keys, timing values, and
 * server endpoint templates built by appending paths to URL_BASE or URL_BASE_CONTROLE. Each
 * template has %s placeholders that are filled in order, so String.format(url_placarrodadas, 0)
 * gives URL_BASE plus "/api/temporeal/PlacarRodadas?cp=0". The templates are plain strings
 * computed once. After URL_BASE or URL_BASE_CONTROLE changes, atualizarBaseUrl must run before any
 * template is read again.
 */
package ralsalin.generico.constants;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Constantes {

    // constantes
    public static final String SEP_SRV = "#";
    public static final String ARQUIVO_TUDO = "tudo.json";
    public static final String ARQUIVO_CAMPEONATOS = "camp.json";
    public static final String ARQUIVO_CONTROLE = "controle.txt";
    public static final String ARQUIVO_MEUS_APPS = "meusapps.json";
    public static final String ARQUIVO_TEMPO_RODADAS = "tempo_rodadas";
    public static final String ARQUIVO_TAREFAS = "tarefas.json";
    public static final int CP_NORDESTE = 0;
    public static final String PREF_MEUREGISTRO = "meu_registro";
    public static final int TEMPO_PLACAR_INI = -10;
    public static final int TEMPO_PLACAR_FIM = 130;
    public static final int TEMPO_ATUALIZAR_INI = -30;
    public static final int TEMPO_ATUALIZAR_FIM = 180;
    public static final int TEMPO_ESCALACAO = 20000;
    public static final String SOM_GOL = "gol.mp3";
    public static final String URL_BASE_PADRAO = "http://futebol.example";

    // global vars
    public static int CAMPEONATO_ATUAL = 0;
    /**
     * Must stay declared above the url_ fields. Static initializers run in textual order, so if
     * this line came later, the qualified Constantes.URL_BASE references would read null and build
     * "null/api/...".
     */
    public static String URL_BASE = URL_BASE_PADRAO;

    /**
     * String.format(url_atualizar, 0, 3) gives URL_BASE + "/api/tabela/atualizar?cp=0&vs=3".
     */
    public static String url_atualizar = Constantes.URL_BASE + "/api/tabela/atualizar?cp=%s&vs=%s";
    public static String url_tudo = Constantes.URL_BASE + "/api/tabela/tudo?cp=%s&vs=%s&tz=%s&lang=%s";
    public static String url_temporeal = Constantes.URL_BASE + "/api/temporeal/temporeal?cp=%s&url=%s";
    public static String url_placarrodadas = Constantes.URL_BASE + "/api/temporeal/PlacarRodadas?cp=%s";
    public static String url_escalacao = Constantes.URL_BASE + "/api/escalacao/escalacao?cp=%s&url=%s";
    public static String url_contadoruso = Constantes.URL_BASE + "/api/tabela/ContadorUso?cp=%s";
    public static String url_tarefas = Constantes.URL_BASE + "/api/tabela/tarefas?cp=%s&vs=%s";
    public static String url_tempo_rodadas = Constantes.URL_BASE + "/api/temporeal/TempoRodadas?cp=%s";
    public static String url_registrar = Constantes.URL_BASE + "/api/tabela/Registrar?cp=%s&id=%s";
    public static String url_meuregistro = Constantes.URL_BASE + "/api/tabela/MeuRegistro?cp=%s&id=%s";
    /**
     * Three placeholders, filled in order: cp, timeid, url.
     */
    public static String url_torcida = Constantes.URL_BASE + "/api/tabela/torcida?cp=%s&timeid=%s&url=%s";

    public static String URL_BASE_CONTROLE = "http://controle.example";
    public static String url_meusapps = URL_BASE_CONTROLE + "/api/apps/meusapps";
    /**
     * Not derived from URL_BASE_CONTROLE, so atualizarBaseUrl leaves it unchanged.
     */
    public static String URL_BRASAO_PADRAO = "http://controle.example/img/b_65.png";

    public static int QTD_MAX_ANUNCIO = 5;
    public static int TEMPO_MINIMO_ANUNCIO = 960;
    public static int TEMPO_PLACAR_RODADA = 20000;
    public static int RODADA_LER_BRASAO = 20;

    public static boolean PLACAR_POR_SERVER = true;
    public static String CONTINUAR_LENDO_PLACAR = "N";
    public static int VAGAS_LIBERTADORES = 0;

    public static final String[] GRUPOS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};
    /**
     * Both formatters use the same day-month-year pattern with a 24-hour clock. Neither gets a
     * time zone here, so each starts in the JVM default zone, not TZ.
     */
    public static SimpleDateFormat FMT_DATA_ORIGINAL = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public static SimpleDateFormat FMT_LOCAL = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    public static TimeZone TZ = TimeZone.getTimeZone("UTC");

    /**
     * Rebuilds each endpoint template from the current base URLs. The paths must match the field
     * initializers above, because either copy may be the one in effect.
     */
    public static void atualizarBaseUrl() {
        url_atualizar = Constantes.URL_BASE + "/api/tabela/atualizar?cp=%s&vs=%s";
        url_tudo = Constantes.URL_BASE + "/api/tabela/tudo?cp=%s&vs=%s&tz=%s&lang=%s";
        url_temporeal = Constantes.URL_BASE + "/api/temporeal/temporeal?cp=%s&url=%s";
        url_placarrodadas = Constantes.URL_BASE + "/api/temporeal/PlacarRodadas?cp=%s";
        url_escalacao = Constantes.URL_BASE + "/api/escalacao/escalacao?cp=%s&url=%s";
        url_contadoruso = Constantes.URL_BASE + "/api/tabela/ContadorUso?cp=%s";
        url_tarefas = Constantes.URL_BASE + "/api/tabela/tarefas?cp=%s&vs=%s";
        url_tempo_rodadas = Constantes.URL_BASE + "/api/temporeal/TempoRodadas?cp=%s";
        url_registrar = Constantes.URL_BASE + "/api/tabela/Registrar?cp=%s&id=%s";
        url_meuregistro = Constantes.URL_BASE + "/api/tabela/MeuRegistro?cp=%s&id=%s";
        url_torcida = Constantes.URL_BASE + "/api/tabela/torcida?cp=%s&timeid=%s&url=%s";
        // The only template based on URL_BASE_CONTROLE.
        url_meusapps = URL_BASE_CONTROLE + "/api/apps/meusapps";
    }
}
