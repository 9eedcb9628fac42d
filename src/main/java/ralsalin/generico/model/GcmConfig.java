/*
 * Plain holder of two lists, one MensagemGcm and one TaskPlacarJogo.
 */
package ralsalin.generico.model;

import java.util.List;

public class GcmConfig {
	public List<PlacarGcm> PlacarGcmList;
	public List<ServerGcm> ServerGcmList;
	public MensagemGcm MensagemControle;
	public TaskPlacarJogo TaskPlacarJogo;
}
