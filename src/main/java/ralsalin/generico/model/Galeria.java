/*
 * Holds Descricao, Imagem, raw ImagemByte data, Package and App strings.
 */
package ralsalin.generico.model;

public class Galeria
{
	public String Descricao;
	public String Imagem;
	public byte[] ImagemByte;
	public String Package;
	public String App;
}
