/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa. Dibuja el formulario en local, sin servidor.
 */
package es.pelvovio.motorformularios.cliente;

import es.pelvovio.motorformularios.cliente.vo.Response;
import es.pelvovio.motorformularios.cliente.vo.TreeData;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Manejador de un formulario: su codigo, su estado, sus variables y su html.
 */
public class MotorFormularioClienteHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codFormulario;

	private Response.ESTADO estado = Response.ESTADO.FORMULARIO_EN_CURSO;

	private boolean validar;

	private final Map<String, String> variables = new LinkedHashMap<String, String>();

	private final Map<String, Object> variablesPresentacion = new LinkedHashMap<String, Object>();

	private final Map<String, Map<String, String>> listasPresentacion = new LinkedHashMap<String, Map<String, String>>();

	private TreeData treeData;

	public String getCodFormulario() {
		return codFormulario;
	}

	public void setCodFormulario(String codFormulario) {
		this.codFormulario = codFormulario;
	}

	public Response.ESTADO getEstado() {
		return estado;
	}

	public boolean isValidar() {
		return validar;
	}

	/**
	 * Recoge una peticion enviada: cada valor es un String[], como los da
	 * getRequestParameterValuesMap. Un parametro con el nombre de una variable la actualiza, y
	 * refresh_method o accion fijan el estado.
	 */
	public void execute(Map requestParameter) {
		for (String nombre : variables.keySet()) {
			String valor = primerValor(requestParameter, nombre);
			if (valor != null) {
				variables.put(nombre, valor);
			}
		}
		String accion = primerValor(requestParameter, "accion");
		validar = "validar".equals(accion);
		if (primerValor(requestParameter, "refresh_method") != null) {
			estado = Response.ESTADO.FORMULARIO_REFRESH;
		} else if ("terminar".equals(accion)) {
			estado = Response.ESTADO.FORMULARIO_TERMINADO;
		} else if ("cancelar".equals(accion)) {
			estado = Response.ESTADO.FORMULARIO_CANCELADO;
		} else {
			estado = Response.ESTADO.FORMULARIO_EN_CURSO;
		}
	}

	private static String primerValor(Map requestParameter, String nombre) {
		Object valor = requestParameter.get(nombre);
		if (valor instanceof String[]) {
			String[] valores = (String[]) valor;
			return valores.length > 0 ? valores[0] : null;
		}
		return valor == null ? null : valor.toString();
	}

	public void addVariables(Map<String, String> nuevas) {
		for (Map.Entry<String, String> variable : nuevas.entrySet()) {
			addVariable(variable.getKey(), variable.getValue());
		}
	}

	/**
	 * Un valor null elimina la variable.
	 */
	public void addVariable(String key, String value) {
		if (value == null) {
			variables.remove(key);
		} else {
			variables.put(key, value);
		}
	}

	public void addVariablesPresentacion(Map<String, Object> nuevas) {
		variablesPresentacion.putAll(nuevas);
	}

	public void addVariablePresentacion(String key, Object value) {
		variablesPresentacion.put(key, value);
	}

	public void addVariablePresentacionLista(String key, Map<String, String> value) {
		listasPresentacion.put(key, value);
	}

	public TreeData getTreeDataValues() {
		return treeData;
	}

	public void addTreeDataValues(TreeData treeData) {
		this.treeData = treeData;
	}

	/**
	 * Dibuja el formulario con su estado actual.
	 */
	public String getHtml() {
		StringBuilder html = new StringBuilder("<div class=\"formulario\">\n<h3>").append(escapar(codFormulario))
				.append("</h3>\n");
		for (Map.Entry<String, String> variable : variables.entrySet()) {
			html.append("<label>").append(escapar(variable.getKey())).append(" <input type=\"text\" name=\"")
					.append(escapar(variable.getKey())).append("\" value=\"").append(escapar(variable.getValue()))
					.append("\"/></label><br/>\n");
		}
		for (Map.Entry<String, Object> variable : variablesPresentacion.entrySet()) {
			html.append("<p>").append(escapar(variable.getKey())).append(": ").append(escapar(variable.getValue()))
					.append("</p>\n");
		}
		for (Map.Entry<String, Map<String, String>> lista : listasPresentacion.entrySet()) {
			html.append("<select name=\"").append(escapar(lista.getKey())).append("\">");
			for (Map.Entry<String, String> opcion : lista.getValue().entrySet()) {
				html.append("<option value=\"").append(escapar(opcion.getKey())).append("\">")
						.append(escapar(opcion.getValue())).append("</option>");
			}
			html.append("</select><br/>\n");
		}
		html.append("<input type=\"submit\" name=\"refresh_method\" value=\"refrescar\"/>\n");
		html.append("<button type=\"submit\" name=\"accion\" value=\"validar\">Validar</button>\n");
		html.append("<button type=\"submit\" name=\"accion\" value=\"terminar\">Terminar</button>\n");
		html.append("<button type=\"submit\" name=\"accion\" value=\"cancelar\">Cancelar</button>\n");
		return html.append("</div>").toString();
	}

	private static String escapar(Object valor) {
		if (valor == null) {
			return "";
		}
		return valor.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

}
