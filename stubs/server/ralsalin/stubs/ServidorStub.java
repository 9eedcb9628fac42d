// Stand-in for the app's own backend (Constantes.URL_BASE "futebol" and URL_BASE_CONTROLE
// "controle") and for the two Twitter API calls of TwitterGson, which can't be had here. A plain
// JDK HTTP server: every answer is computed, at each request, from the JSON data file it was started
// with (see stubs/README section of README.md), so editing the file changes the answers.
//   java -cp <gson jar> stubs/server/ralsalin/stubs/ServidorStub.java PORT DATA_FILE
package ralsalin.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorStub {

    private static final DateTimeFormatter FMT_JOGO = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");
    private static final String[] DIAS = {"Seg", "Ter", "Qua", "Qui", "Sex", "Sáb", "Dom"};
    private static final int FIM_JOGO = 105;       // minutes after kickoff: 45 + 15 interval + 45
    private static final int FIM_PLACAR = 130;     // finished matches are still listed in TempoRodadas until then

    private final Path arquivo;
    private final HttpServer server;
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    /** Registration ids sent to tabela/Registrar and tabela/MeuRegistro, in order. */
    public final List<String> registros = new CopyOnWriteArrayList<>();
    public final List<String> meusRegistros = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    public ServidorStub(int porta, Path arquivo) throws IOException {
        this.arquivo = arquivo;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        server.createContext("/", this::tratar);
    }

    public static void main(String[] args) throws IOException {
        ServidorStub stub = new ServidorStub(Integer.parseInt(args[0]), Paths.get(args[1]));
        stub.start();
        System.out.println("ServidorStub em http://127.0.0.1:" + stub.porta());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int porta() {
        return server.getAddress().getPort();
    }

    private void tratar(HttpExchange ex) throws IOException {
        int status = 200;
        String corpo;
        try {
            Map<String, String> q = query(ex);
            JsonObject dados = JsonParser.parseString(Files.readString(arquivo)).getAsJsonObject();
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/api/apps/meusapps":
                    corpo = gson.toJson(apps(dados));
                    break;
                case "/oauth2/token":
                    corpo = token(ex, dados);
                    break;
                case "/1.1/statuses/user_timeline.json":
                    corpo = timeline(ex, dados, q);
                    break;
                default:
                    corpo = campeonato(path, q, dados);
            }
        } catch (Resposta r) {
            status = r.status;
            corpo = r.getMessage();
        } catch (Exception e) {
            status = 500;
            corpo = String.valueOf(e);
        }
        byte[] bytes = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", corpo.startsWith("{") || corpo.startsWith("[") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String campeonato(String path, Map<String, String> q, JsonObject dados) throws Exception {
        JsonObject cp = null;
        for (JsonElement e : dados.getAsJsonArray("campeonatos")) {
            if (e.getAsJsonObject().get("cp").getAsString().equals(q.get("cp"))) {
                cp = e.getAsJsonObject();
            }
        }
        if (cp == null) {
            throw new Resposta(404, "campeonato desconhecido");
        }
        LocalDateTime agora = LocalDateTime.now(ZoneOffset.UTC);
        switch (path) {
            case "/api/tabela/atualizar":
                return hex(MessageDigest.getInstance("SHA-1").digest(cp.toString().getBytes(StandardCharsets.UTF_8)));
            case "/api/tabela/tudo":
                return gson.toJson(tudo(cp, agora));
            case "/api/tabela/tarefas":
                return gson.toJson(dados.get("tarefas"));
            case "/api/tabela/ContadorUso":
                return dados.get("contadorUso").getAsString();
            case "/api/tabela/Registrar":
                registros.add(q.get("id"));
                return "OK";
            case "/api/tabela/MeuRegistro":
                meusRegistros.add(q.get("id"));
                return "OK";
            case "/api/temporeal/TempoRodadas":
                return gson.toJson(tempoRodadas(cp, agora));
            case "/api/temporeal/temporeal":
                return gson.toJson(lances(jogo(cp, q.get("url")), agora));
            case "/api/escalacao/escalacao":
                return gson.toJson(escalacao(jogo(cp, q.get("url"))));
            default:
                throw new Resposta(404, "desconhecido: " + path);
        }
    }

    // ---- championship -------------------------------------------------------------------------

    /** Minutes since kickoff (server time, UTC); negative before it. */
    static long minutos(JsonObject jogo, LocalDateTime agora) {
        LocalDateTime inicio = LocalDateTime.parse(str(jogo, "DataOriginal") + " " + str(jogo, "Hora").replace('h', ':'), FMT_JOGO);
        return Duration.between(inicio, agora).toMinutes();
    }

    /** The match clock: 1-45 in the first half, 46-90 in the second, 998 at half time, 999 at the end. */
    static int[] momento(long min) {
        if (min < 45) return new int[]{(int) min + 1, 1};
        if (min < 60) return new int[]{998, 1};
        if (min < FIM_JOGO) return new int[]{(int) min - 14, 2};
        return new int[]{999, 2};
    }

    /** The goals scored by the time of the match clock (all of them once it ended). */
    static List<JsonObject> golsAte(JsonObject jogo, long min) {
        List<JsonObject> gols = new ArrayList<>();
        int relogio = momento(min)[0];
        int limite = relogio == 998 ? 45 : relogio == 999 ? Integer.MAX_VALUE : relogio;
        for (JsonElement e : array(jogo, "Gols")) {
            if (min >= 0 && e.getAsJsonObject().get("Minuto").getAsInt() <= limite) gols.add(e.getAsJsonObject());
        }
        return gols;
    }

    /** Home and away score now: from the goal events when the match has them, else its given score. */
    static int[] placar(JsonObject jogo, long min) {
        if (min < 0) return new int[]{0, 0};
        if (!jogo.has("Gols")) {
            return new int[]{jogo.get("PlacarMandante").getAsInt(), jogo.get("PlacarVisitante").getAsInt()};
        }
        int[] p = new int[2];
        for (JsonObject gol : golsAte(jogo, min)) {
            boolean mandante = str(gol, "Time").equals(str(jogo, "NomeMandante"));
            boolean contra = gol.has("Contra") && gol.get("Contra").getAsBoolean();
            p[mandante != contra ? 0 : 1]++;
        }
        return p;
    }

    private Map<String, Object> tudo(JsonObject cp, LocalDateTime agora) {
        List<Map<String, Object>> rodadas = new ArrayList<>();
        int ultimaRodada = 0;
        for (JsonElement e : cp.getAsJsonArray("jogos")) {
            JsonObject jogo = e.getAsJsonObject();
            long min = minutos(jogo, agora);
            int[] p = placar(jogo, min);
            int[] m = min >= 0 ? momento(min) : new int[]{0, 0};
            Map<String, Object> r = new LinkedHashMap<>();
            for (String campo : new String[]{"UrlConfronto", "UrlEscudoMandante", "NomeMandante", "UrlEscudoVisitante", "NomeVisitante", "DataOriginal", "Hora", "LocalJogo", "Grupo"}) {
                r.put(campo, jogo.has(campo) && jogo.get(campo).isJsonNull() ? null : str(jogo, campo));
            }
            r.put("PlacarMandante", p[0]);
            r.put("PlacarVisitante", p[1]);
            LocalDateTime inicio = LocalDateTime.parse(str(jogo, "DataOriginal") + " 00:00", FMT_JOGO);
            r.put("Data", DIAS[inicio.getDayOfWeek().ordinal()] + " " + inicio.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
            r.put("Rodada", jogo.get("Rodada").getAsInt());
            r.put("Periodo", m[1]);
            r.put("Momento", m[0]);
            r.put("JogoId", jogo.get("JogoId").getAsInt());
            rodadas.add(r);
            if (min >= FIM_JOGO) ultimaRodada = Math.max(ultimaRodada, jogo.get("Rodada").getAsInt());
        }

        Map<String, Integer> antes = new HashMap<>();
        for (Map<String, Object> t : classificacao(cp, agora, ultimaRodada - 1)) {
            antes.put((String) t.get("Nome"), (Integer) t.get("rank"));
        }
        List<Map<String, Object>> tabela = classificacao(cp, agora, Integer.MAX_VALUE);
        for (Map<String, Object> t : tabela) {
            Integer anterior = antes.get(t.get("Nome"));
            t.put("Variacao", anterior == null ? 0 : anterior - (Integer) t.get("rank"));
            t.remove("rank");
        }

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("NomesRodada", cp.get("NomesRodada"));
        config.put("NomeTwitter", str(cp, "NomeTwitter"));
        config.put("Vagas", cp.get("Vagas").getAsInt());
        config.put("Parcial", cp.has("Parcial") && cp.get("Parcial").getAsBoolean());

        Map<String, Object> tudo = new LinkedHashMap<>();
        tudo.put("ClassificacaoLista", tabela);
        tudo.put("RodadaLista", rodadas);
        tudo.put("ArtilheiroLista", artilheiros(cp, agora));
        tudo.put("ConfigApp", config);
        return tudo;
    }

    /** Standings by group from the matches of rounds up to ateRodada that have ended; rank is within the group. */
    static List<Map<String, Object>> classificacao(JsonObject cp, LocalDateTime agora, int ateRodada) {
        Map<String, Map<String, Object>> times = new LinkedHashMap<>();
        for (JsonElement e : cp.getAsJsonArray("jogos")) {
            JsonObject jogo = e.getAsJsonObject();
            String grupo = str(jogo, "Grupo");
            Map<String, Object> m = times.computeIfAbsent(str(jogo, "NomeMandante"), n -> time(times.size() + 1, n, grupo, str(jogo, "UrlEscudoMandante")));
            Map<String, Object> v = times.computeIfAbsent(str(jogo, "NomeVisitante"), n -> time(times.size() + 1, n, grupo, str(jogo, "UrlEscudoVisitante")));
            long min = minutos(jogo, agora);
            if (min < FIM_JOGO || jogo.get("Rodada").getAsInt() > ateRodada) continue;
            int[] p = placar(jogo, min);
            somar(m, p[0], p[1]);
            somar(v, p[1], p[0]);
        }
        List<Map<String, Object>> lista = new ArrayList<>(times.values());
        Comparator<Map<String, Object>> ordem = Comparator.comparing((Map<String, Object> t) -> (String) t.get("Grupo"))
                .thenComparing(t -> -(Integer) t.get("PontosGanho"))
                .thenComparing(t -> -(Integer) t.get("Vitoria"))
                .thenComparing(t -> -(Integer) t.get("SaldoGols"))
                .thenComparing(t -> -(Integer) t.get("GolsPro"))
                .thenComparing(t -> (String) t.get("Nome"));
        Collections.sort(lista, ordem);
        String grupo = null;
        int rank = 0;
        for (Map<String, Object> t : lista) {
            rank = t.get("Grupo").equals(grupo) ? rank + 1 : 1;
            grupo = (String) t.get("Grupo");
            t.put("rank", rank);
            int jogos = (Integer) t.get("Jogos");
            t.put("Aproveitamento", jogos == 0 ? 0.0 : Math.round(1000.0 * (Integer) t.get("PontosGanho") / (3 * jogos)) / 10.0);
        }
        return lista;
    }

    private static Map<String, Object> time(int id, String nome, String grupo, String escudo) {
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("Id", id);
        t.put("Nome", nome);
        t.put("Grupo", grupo);
        t.put("UrlEscudo", escudo);
        for (String campo : new String[]{"PontosGanho", "Jogos", "Vitoria", "Empate", "Derrota", "GolsPro", "GolsContra", "SaldoGols"}) {
            t.put(campo, 0);
        }
        return t;
    }

    private static void somar(Map<String, Object> t, int pro, int contra) {
        String resultado = pro > contra ? "Vitoria" : pro == contra ? "Empate" : "Derrota";
        t.merge(resultado, 1, (a, b) -> (Integer) a + (Integer) b);
        t.merge("PontosGanho", pro > contra ? 3 : pro == contra ? 1 : 0, (a, b) -> (Integer) a + (Integer) b);
        t.merge("Jogos", 1, (a, b) -> (Integer) a + (Integer) b);
        t.merge("GolsPro", pro, (a, b) -> (Integer) a + (Integer) b);
        t.merge("GolsContra", contra, (a, b) -> (Integer) a + (Integer) b);
        t.put("SaldoGols", (Integer) t.get("GolsPro") - (Integer) t.get("GolsContra"));
    }

    /** Scorers counted from the goal events scored so far, own goals left out. */
    static List<Map<String, Object>> artilheiros(JsonObject cp, LocalDateTime agora) {
        Map<String, Map<String, Object>> porJogador = new LinkedHashMap<>();
        for (JsonElement e : cp.getAsJsonArray("jogos")) {
            JsonObject jogo = e.getAsJsonObject();
            for (JsonObject gol : golsAte(jogo, minutos(jogo, agora))) {
                if (gol.has("Contra") && gol.get("Contra").getAsBoolean()) continue;
                String time = str(gol, "Time");
                Map<String, Object> a = porJogador.computeIfAbsent(str(gol, "Autor") + "|" + time, k -> {
                    Map<String, Object> n = new LinkedHashMap<>();
                    n.put("Nome", str(gol, "Autor"));
                    n.put("Time", time);
                    n.put("UrlEscudo", str(jogo, time.equals(str(jogo, "NomeMandante")) ? "UrlEscudoMandante" : "UrlEscudoVisitante"));
                    n.put("Gols", 0);
                    return n;
                });
                a.put("Gols", (Integer) a.get("Gols") + 1);
            }
        }
        List<Map<String, Object>> lista = new ArrayList<>(porJogador.values());
        lista.sort(Comparator.comparing((Map<String, Object> a) -> -(Integer) a.get("Gols")).thenComparing(a -> (String) a.get("Nome")));
        return lista;
    }

    private static List<Map<String, Object>> tempoRodadas(JsonObject cp, LocalDateTime agora) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (JsonElement e : cp.getAsJsonArray("jogos")) {
            JsonObject jogo = e.getAsJsonObject();
            long min = minutos(jogo, agora);
            if (min < 0 || min >= FIM_PLACAR) continue;
            int[] m = momento(min);
            int[] p = placar(jogo, min);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("UrlConfronto", str(jogo, "UrlConfronto"));
            r.put("Momento", m[0]);
            r.put("P", m[1]);
            r.put("PlacarMandante", p[0]);
            r.put("PlacarVisitante", p[1]);
            lista.add(r);
        }
        return lista;
    }

    /** The match whose UrlConfronto, with '/' written '-' as the app sends it, is url. */
    private static JsonObject jogo(JsonObject cp, String url) {
        for (JsonElement e : cp.getAsJsonArray("jogos")) {
            if (str(e.getAsJsonObject(), "UrlConfronto").replace('/', '-').equals(url)) return e.getAsJsonObject();
        }
        throw new Resposta(404, "jogo desconhecido");
    }

    private static String periodo(int minuto) {
        return (minuto <= 45 ? 1 : 2) + " tempo";
    }

    /** The match's goals, cards and substitutions that have happened by now. */
    static Map<String, Object> lances(JsonObject jogo, LocalDateTime agora) {
        long min = minutos(jogo, agora);
        int relogio = min < 0 ? 0 : momento(min)[0];
        int limite = relogio == 998 ? 45 : relogio == 999 ? Integer.MAX_VALUE : relogio;
        List<Map<String, Object>> gols = new ArrayList<>();
        int[] p = new int[2];
        for (JsonObject gol : golsAte(jogo, min)) {
            boolean contra = gol.has("Contra") && gol.get("Contra").getAsBoolean();
            p[str(gol, "Time").equals(str(jogo, "NomeMandante")) != contra ? 0 : 1]++;
            int minuto = gol.get("Minuto").getAsInt();
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("Tipo", "GOL");
            g.put("PlacarMandante", p[0]);
            g.put("PlacarVisitante", p[1]);
            g.put("Autor", str(gol, "Autor"));
            g.put("NomeTime", str(gol, "Time"));
            g.put("Momento", String.valueOf(minuto));
            g.put("Contra", contra);
            g.put("Periodo", periodo(minuto));
            gols.add(g);
        }
        List<Map<String, Object>> cartoes = new ArrayList<>();
        for (JsonElement e : array(jogo, "Cartoes")) {
            JsonObject c = e.getAsJsonObject();
            int minuto = c.get("Minuto").getAsInt();
            if (min < 0 || minuto > limite) continue;
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("Tipo", "CARTAO");
            l.put("CartaoTipo", str(c, "Cor"));
            l.put("Jogador", str(c, "Jogador"));
            l.put("Momento", String.valueOf(minuto));
            l.put("Periodo", periodo(minuto));
            l.put("NomeTime", str(c, "Time"));
            cartoes.add(l);
        }
        List<Map<String, Object>> substituicoes = new ArrayList<>();
        for (JsonElement e : array(jogo, "Substituicoes")) {
            JsonObject s = e.getAsJsonObject();
            int minuto = s.get("Minuto").getAsInt();
            if (min < 0 || minuto > limite) continue;
            Map<String, Object> l = new LinkedHashMap<>();
            l.put("Tipo", "SUBSTITUICAO");
            l.put("Jogador", str(s, "Sai"));
            l.put("Por", str(s, "Entra"));
            l.put("Momento", String.valueOf(minuto));
            l.put("Periodo", periodo(minuto));
            l.put("NomeTime", str(s, "Time"));
            substituicoes.add(l);
        }
        Map<String, Object> lances = new LinkedHashMap<>();
        lances.put("LanceGolDTO", gols);
        lances.put("LanceCartaoDTO", cartoes);
        lances.put("LanceSubstituicaoDTO", substituicoes);
        lances.put("LanceImportanteDTO", new ArrayList<>());
        return lances;
    }

    /** Both line-ups: the eleven players in order, then the coach (Posicao "TEC"); each row carries the formation. */
    private static Map<String, Object> escalacao(JsonObject jogo) {
        Map<String, Object> escalacao = new LinkedHashMap<>();
        for (String lado : new String[]{"Mandante", "Visitante"}) {
            List<Map<String, Object>> lista = new ArrayList<>();
            JsonObject e = jogo.has("Escalacao") ? jogo.getAsJsonObject("Escalacao").getAsJsonObject(lado) : null;
            if (e != null) {
                String time = str(jogo, "Nome" + lado);
                for (JsonElement j : e.getAsJsonArray("Jogadores")) {
                    lista.add(atleta(j.getAsJsonArray().get(1).getAsString(), time, j.getAsJsonArray().get(0).getAsString(), str(e, "Formacao")));
                }
                lista.add(atleta(str(e, "Tecnico"), time, "TEC", str(e, "Formacao")));
            }
            escalacao.put(lado, lista);
        }
        return escalacao;
    }

    private static Map<String, Object> atleta(String nome, String time, String posicao, String formacao) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("NomeAtleta", nome);
        a.put("Time", time);
        a.put("Posicao", posicao);
        a.put("Formacao", formacao);
        return a;
    }

    // ---- control address: the apps gallery ---------------------------------------------------

    private List<Map<String, Object>> apps(JsonObject dados) throws IOException {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (JsonElement e : array(dados, "apps")) {
            JsonObject app = e.getAsJsonObject();
            Map<String, Object> g = new LinkedHashMap<>();
            g.put("App", str(app, "App"));
            g.put("Descricao", str(app, "Descricao"));
            g.put("Package", str(app, "Package"));
            g.put("Imagem", Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get(str(app, "Icone")))));
            lista.add(g);
        }
        return lista;
    }

    // ---- Twitter: app-only token and user timeline -------------------------------------------

    /** A new bearer token for the app's key and secret (the data file's "twitter"), sent as Basic credentials. */
    private String token(HttpExchange ex, JsonObject dados) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject app = dados.getAsJsonObject("twitter");
        String credenciais = str(app, "chave") + ":" + str(app, "segredo");
        if (!"POST".equals(ex.getRequestMethod()) || auth == null || !auth.startsWith("Basic ")
                || !new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).equals(credenciais)) {
            throw new Resposta(403, "{\"errors\":[{\"message\":\"credenciais recusadas\"}]}");
        }
        if (!corpo.contains("grant_type=client_credentials")) {
            throw new Resposta(403, "{\"errors\":[{\"message\":\"grant_type recusado\"}]}");
        }
        // A new random token on every request; Twitter instead gives repeated requests from one
        // app the same bearer token until it is invalidated.
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return "{\"token_type\":\"bearer\",\"access_token\":\"" + token + "\"}";
    }

    /** The screen name's tweets, newest first: count of them, only those with id up to max_id when given. */
    private String timeline(HttpExchange ex, JsonObject dados, Map<String, String> q) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            // Twitter answers a missing or unknown bearer token with 401 and a JSON errors body;
            // here the body is empty.
            throw new Resposta(401, "");
        }
        // count is taken as sent, without the cap of 200 that Twitter sets on user_timeline.
        int count = q.containsKey("count") ? Integer.parseInt(q.get("count")) : 20;
        Long maxId = q.containsKey("max_id") ? Long.valueOf(q.get("max_id")) : null;
        List<JsonObject> tweets = new ArrayList<>();
        for (JsonElement e : array(dados, "tweets")) {
            JsonObject t = e.getAsJsonObject();
            if (str(t.getAsJsonObject("user"), "screen_name").equalsIgnoreCase(q.get("screen_name"))
                    && (maxId == null || t.get("id_str").getAsLong() <= maxId)) {
                tweets.add(t);
            }
        }
        tweets.sort(Comparator.comparing((JsonObject t) -> -t.get("id_str").getAsLong()));
        return gson.toJson(tweets.subList(0, Math.min(count, tweets.size())));
    }

    // ---- helpers -----------------------------------------------------------------------------

    private static String str(JsonObject o, String campo) {
        return o.has(campo) && !o.get(campo).isJsonNull() ? o.get(campo).getAsString() : "";
    }

    private static JsonArray array(JsonObject o, String campo) {
        return o.has(campo) ? o.getAsJsonArray(campo) : new JsonArray();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String par : raw.split("&")) {
                int i = par.indexOf('=');
                if (i > 0) q.put(par.substring(0, i), URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static class Resposta extends RuntimeException {
        final int status;

        Resposta(int status, String corpo) {
            super(corpo);
            this.status = status;
        }
    }
}
