/*
 * Serializable value holder for one action of a process: its ids, triggering event, execution
 * order and script text, plus an AccionScript object kept alongside it. Fields are filled either
 * through the five-argument constructor or through the no-argument constructor and the setters.
 */
package es.pelvovio.procesa.vo;

import es.pelvovio.procesa.cliente.scripts.AccionScript;

import java.io.Serializable;

public class AccionDTO implements Serializable {
	private static final long serialVersionUID = 5432634580306999148L;
	protected Long idAccion;
	protected Long idProceso;
	protected String evento;
	/**
	 * Sort key used by AccionDTOComparator, so it must be non-null whenever actions are compared.
	 */
	protected Long ordenEjecucion;
	protected String script;
	/**
	 * Transient, so Java serialization does not write it and it reads back as null after
	 * deserialization.
	 */
	protected transient AccionScript accionScript;
	
	public Long getIdAccion() {
		return idAccion;
	}
	
	public void setIdAccion(Long idAccion) {
		this.idAccion = idAccion;
	}
	
	public Long getIdProceso() {
		return idProceso;
	}
	
	public void setIdProceso(Long idProceso) {
		this.idProceso = idProceso;
	}
	
	public String getEvento() {
		return evento;
	}
	
	public void setEvento(String evento) {
		this.evento = evento;
	}
	
	public Long getOrdenEjecucion() {
		return ordenEjecucion;
	}

	public void setOrdenEjecucion(Long ordenEjecucion) {
		this.ordenEjecucion = ordenEjecucion;
	}

	public String getScript() {
		return script;
	}
	
	public AccionScript getAccionScript() {
		return accionScript;
	}

	public void setAccionScript(AccionScript accionScript) {
		this.accionScript = accionScript;
	}

	public void setScript(String script) {
		this.script = script;
	}	

	public AccionDTO(Long idAccion, Long idProceso, String evento, Long ordenEjecucion, String script) {
		super();
		this.idAccion = idAccion;
		this.idProceso = idProceso;
		this.evento = evento;
		this.ordenEjecucion = ordenEjecucion;
		this.script = script;
	}

	public AccionDTO() {
		super();
	}
}
