/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa o redefine.
 */
package es.pelvovio.motorformularios.cliente.tag.jsf;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;

import javax.faces.component.UIComponentBase;
import javax.faces.el.ValueBinding;

/**
 * Componente JSF de un formulario, unido a su manejador por el atributo clientHandler.
 */
public abstract class FormularioTagComponent extends UIComponentBase {

	/**
	 * @return el manejador al que apunta clientHandler, o null si no es un
	 *         MotorFormularioClienteHandler.
	 */
	public MotorFormularioClienteHandler getClienteHandler() {
		ValueBinding value = getValueBinding("clientHandler");
		Object handler = value == null ? null : value.getValue(getFacesContext());
		return handler instanceof MotorFormularioClienteHandler ? (MotorFormularioClienteHandler) handler : null;
	}

}
