/*
 * Element of the ServerGcm push list; only the first element's UrlBase is applied.
 */
package ralsalin.generico.model;

public class ServerGcm {
	public String UrlBase;
	public String UrlImagem;
}
