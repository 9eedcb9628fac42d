/*
 * Holds two Escalacao lists, one for Mandante and one for Visitante.
 */
package ralsalin.generico.model;

import java.util.List;

public class EscalacaoJogo {
    public List<Escalacao> Mandante;
    public List<Escalacao> Visitante;
}
