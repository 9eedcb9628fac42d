/*
 * Holds an Ok string and an int Seq; no behavior.
 */
package ralsalin.generico.model;

public class SituacaoAtualiza {
	public String Ok;
	public int Seq;
}
