/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa.
 */
package es.pelvovio.motorformularios.cliente.vo;

/**
 * Respuesta del motor de formularios; aqui solo los estados de un formulario.
 */
public class Response {

	public enum ESTADO {
		FORMULARIO_EN_CURSO, FORMULARIO_REFRESH, FORMULARIO_TERMINADO, FORMULARIO_CANCELADO
	}

}
