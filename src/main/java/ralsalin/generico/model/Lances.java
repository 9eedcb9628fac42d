/*
 * Groups the four Lance record kinds into separate lists. Each list starts empty, so callers can
 * iterate or add without a null check unless something replaces it.
 */
package ralsalin.generico.model;

import java.util.ArrayList;
import java.util.List;

public class Lances {
    public List<LanceGol> LanceGolDTO = new ArrayList<LanceGol>();
    public List<LanceCartao> LanceCartaoDTO = new ArrayList<LanceCartao>();
    public List<LanceSubstituicao> LanceSubstituicaoDTO = new ArrayList<LanceSubstituicao>();
    public List<LanceImportante> LanceImportanteDTO = new ArrayList<LanceImportante>();
}
