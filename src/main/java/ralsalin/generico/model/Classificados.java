package ralsalin.generico.model;

/**
 * Public-field standings row: Vitoria, Derrota, Empate, PontosGanho, Jogos, goal counts, double
 * Aproveitamento, Grupo, UrlEscudo.
 */
public class Classificados {
    public int Id;
    public String Nome;
    public int Vitoria;
    public int Derrota;
    public int Empate;
    public int Variacao;
    public String UrlEscudo;
    public int PontosGanho;
    public int Jogos;
    public String Grupo;
    public double Aproveitamento;
    public int SaldoGols;
    public int GolsPro;
    public int GolsContra;
}
