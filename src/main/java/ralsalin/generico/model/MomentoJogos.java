/*
 * Plain holder of a UrlConfronto string and four int fields.
 */
package ralsalin.generico.model;

public class MomentoJogos {
    public String UrlConfronto;
    public int Momento;
    public int P;
    public int PlacarMandante;
    public int PlacarVisitante;
}
