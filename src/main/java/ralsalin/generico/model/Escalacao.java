/*
 * Plain record of four strings: NomeAtleta, Time, Posicao, Formacao; no behavior.
 */
package ralsalin.generico.model;

public class Escalacao {
    public String NomeAtleta;
    public String Time;
    public String Posicao;
    public String Formacao;
}
