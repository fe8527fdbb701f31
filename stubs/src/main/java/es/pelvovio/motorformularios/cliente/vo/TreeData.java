/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa.
 */
package es.pelvovio.motorformularios.cliente.vo;

import java.io.Serializable;

/**
 * Datos de arbol que el manejador del formulario guarda y devuelve tal cual.
 */
public class TreeData implements Serializable {

	private static final long serialVersionUID = 1L;

}
