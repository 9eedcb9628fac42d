/*
 * Four constants; their declared order fixes each one's ordinal() value.
 */
package ralsalin.generico.model;

public enum TipoGcm {
	OUTROS, AVISO_JOGO, ALERTA_GOL, INICIO_PARTIDA
}
