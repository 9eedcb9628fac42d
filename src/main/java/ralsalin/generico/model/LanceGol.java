/*
 * Uses boxed Integer and Boolean fields, so PlacarMandante, PlacarVisitante and Contra can be
 * null.
 */
package ralsalin.generico.model;

public class LanceGol {
    public String Tipo;
    public Integer PlacarMandante;
    public Integer PlacarVisitante;
    public String Autor;
    public String NomeTime;
    public String Momento;
    public Boolean Contra;
    public String Periodo;
}
