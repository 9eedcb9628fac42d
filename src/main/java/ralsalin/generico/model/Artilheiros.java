/*
 * Plain public-field holder: Nome, Time and UrlEscudo strings, and an int Gols.
 */
package ralsalin.generico.model;

public class Artilheiros {
    public String Nome;
    public String Time;
    public String UrlEscudo;
    public int Gols;
}
