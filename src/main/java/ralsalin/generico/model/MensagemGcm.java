/*
 * Payload of the MensagemGcm push extra; the service checks IsToast before tipoGcm when routing
 * it.
 */
package ralsalin.generico.model;

public class MensagemGcm {
	public TipoGcm tipoGcm;
	public boolean IsToast;
	public String Descricao;
	public String Titulo;
	public boolean Importante;
}
