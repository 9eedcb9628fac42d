/*
 * Plain holder of five String fields; even Placar1 and Placar2 are text.
 */
package ralsalin.generico.model;

public class PlacarGcm {
	public String Url;
	public String Tempo;
	public String Periodo;
	public String Placar1;
	public String Placar2;
}
