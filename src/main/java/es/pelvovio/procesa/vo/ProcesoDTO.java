package es.pelvovio.procesa.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProcesoDTO implements Serializable {

	private static final long serialVersionUID = 1L;
	protected String codigo;
	protected String nombre;
	protected String codFormulario;
	/**
	 * Hash del contenido del proceso; el cliente lo envia para saber si su copia sigue vigente.
	 */
	protected String hash;
	protected List<AccionDTO> acciones = new ArrayList<AccionDTO>();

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

	public String getCodFormulario() {
		return codFormulario;
	}

	public void setCodFormulario(String codFormulario) {
		this.codFormulario = codFormulario;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public List<AccionDTO> getAcciones() {
		return acciones;
	}

	public void setAcciones(List<AccionDTO> acciones) {
		this.acciones = acciones;
	}

	/**
	 * Proceso vacio: codigo nulo y sin acciones.
	 */
	public ProcesoDTO() {
		super();
	}
}
