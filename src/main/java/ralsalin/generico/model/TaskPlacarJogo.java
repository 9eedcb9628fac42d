/*
 * Plain holder of an on/off flag and an int TempoLeitura.
 */
package ralsalin.generico.model;

public class TaskPlacarJogo {
	public boolean Ativo;
	public int TempoLeitura;
}
