/*
 * Plain configuration record; only the round-name lookups below contain logic.
 */
package ralsalin.generico.model;

public class ConfigDto
{
	public String[] NomesRodada = new String[0];
	public String NomeTwitter;
	public int Vagas;
	public boolean Parcial;

	/**
	 * Negative indexes are clamped to 0, and "1" is returned when no name exists; for example, num
	 * 5 with three names gives "1".
	 */
	public String getNomeRodada(int num)
	{
		if (num < 0)
		{
			num = 0;
		}

		if (NomesRodada == null || NomesRodada.length == 0 || num >= NomesRodada.length)
		{
			return "1";
		} else
		{
			return NomesRodada[num];
		}
	}

	public int getNumRodadas()
	{
		if (NomesRodada == null)
		{
			return 0;
		} else
		{
			return NomesRodada.length;
		}
	}


}
