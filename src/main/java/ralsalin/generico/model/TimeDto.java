/*
 * Pairs an int id with a nome string, both set by the constructor.
 */
package ralsalin.generico.model;

public class TimeDto {
	public TimeDto(int id, String nome) {
		this.id = id;
		this.nome = nome;
	}

	public int id;
	public String nome;
}
