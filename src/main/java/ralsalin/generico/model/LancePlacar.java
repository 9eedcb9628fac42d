/*
 * Plain holder pairing a UrlConfronto string with two int score fields.
 */
package ralsalin.generico.model;

public class LancePlacar {
    public String UrlConfronto;
    public int PlacarMandante;
    public int PlacarVisitante;
}
