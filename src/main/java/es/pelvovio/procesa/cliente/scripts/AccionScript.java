package es.pelvovio.procesa.cliente.scripts;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;

import java.io.Serializable;

/*
 * Cada Script Groovy de la aplicación debe implementar esta interfaz, y
 * codificar el código necesario en sus métodos.
 * 
 * */

public interface AccionScript extends Serializable {

	/*
	 * Función de ejecución de la acción sobre el WorkSpace indicado.
	 * Devuelve false si la ejecución de los Scripts debe detenerse.
	 * */

	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace);

	/*
	 * Nombre de la acción
	 * */
	String getNombre();

	/*
	 * Función de descripción de la acción
	 * */
	String getDescripcion();

}
