/*
 * String-only record: Tipo, CartaoTipo, Jogador, Momento, Periodo, NomeTime; no behavior.
 */
package ralsalin.generico.model;

public class LanceCartao {
    public String Tipo;
    public String CartaoTipo;
    public String Jogador;
    public String Momento;
    public String Periodo;
    public String NomeTime;
}
