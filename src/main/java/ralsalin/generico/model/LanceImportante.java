/*
 * String-only record: Momento, Titulo, NomeTime, Tipo, Periodo; no behavior.
 */
package ralsalin.generico.model;

public class LanceImportante {
    public String Momento;
    public String Titulo;
    public String NomeTime;
    public String Tipo;
    public String Periodo;
}
