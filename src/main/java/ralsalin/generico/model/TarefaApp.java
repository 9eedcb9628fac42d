/*
 * Ok defaults to false, and both string lists start empty rather than null.
 */
package ralsalin.generico.model;

import java.util.ArrayList;
import java.util.List;

public class TarefaApp {
	public Boolean Ok = false;
	public List<String> Msg = new ArrayList<>();
	public List<String> Srv = new ArrayList<>();
}
