/*
 * Serializable holder for a stored script's codigo, nombre and source text;
 * ScriptsCliente.ejecutarScript runs the source, and one with a null codigo is what the client's
 * getScript gives for a code that does not exist.
 */
package es.pelvovio.procesa.vo;

import java.io.Serializable;

public class ScriptDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String codigo;
	protected String nombre;
	protected String source;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ScriptDTO(String codigo, String nombre, String source) {
		super();
		this.codigo = codigo;
		this.nombre = nombre;
		this.source = source;
	}

	/**
	 * Script vacio: todos los campos nulos.
	 */
	public ScriptDTO() {
		super();
	}
}
