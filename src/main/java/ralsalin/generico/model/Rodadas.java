/*
 * Public-field fixture record with Mandante and Visitante name, UrlEscudo, Brasao and int Placar
 * fields, plus Data, DataOriginal, Hora, LocalJogo, Grupo, UrlConfronto, Rodada, Periodo, Momento
 * and JogoId.
 */
package ralsalin.generico.model;

public class Rodadas {
    public String UrlConfronto;
    public String UrlEscudoMandante;
    public String NomeMandante;
    public String Brasao1;
    public int PlacarMandante;
    public String UrlEscudoVisitante;
    public String NomeVisitante;
    public String Brasao2;
    public int PlacarVisitante;
    public String DataOriginal;
    public String Data;
    public String Hora;
    public String LocalJogo;
    public String Grupo;
    public int Rodada;
    public int Periodo;
    public int Momento;
    public int JogoId;
}
