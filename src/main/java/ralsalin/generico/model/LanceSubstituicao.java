/*
 * String-only record: Tipo, Jogador, Por, Momento, Periodo, NomeTime; no behavior.
 */
package ralsalin.generico.model;

public class LanceSubstituicao {
    public String Tipo;
    public String Jogador;
    public String Por;
    public String Momento;
    public String Periodo;
    public String NomeTime;
}
