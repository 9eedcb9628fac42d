/*
 * Plain data holder with a numeric Id and a Nome string; no behavior.
 */
package ralsalin.generico.model;

public class Campeonato
{
	public int Id;
	public String Nome;
}
