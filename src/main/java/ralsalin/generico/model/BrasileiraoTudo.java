/*
 * Groups three lists and one ConfigDto into a single plain holder.
 */
package ralsalin.generico.model;

import java.util.List;

public class BrasileiraoTudo {
    public List<Classificados> ClassificacaoLista;
    public List<Rodadas> RodadaLista;
    public List<Artilheiros> ArtilheiroLista;
    public ConfigDto ConfigApp;
}
