package es.pelvovio.procesa.cliente.tag.jsf;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.motorformularios.cliente.tag.jsf.FormularioTagComponent;
import es.pelvovio.procesa.cliente.ProcesaClientHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Logger;

import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.ActionListener;

/**
 * <p>
 * Componente JSF que sirve para desencadenar las acciones. Necesita un
 * bean de tipo ProcesaClientHandler en el atributo clientHandler.
 * </p>
 */
public class ProcesaTagComponent extends FormularioTagComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Identificador definido para identificar a este componente. (Identificador
	 * del componente).
	 */
	public static final String VI_AVANSI_PROCESA = "VIAVANSI_CLIENTE_PROCESA";

	/** Identificador de la familia de componentes. */
	private static final String VI_AVANSI = "VIAVANSI";

	/** Objeto que habrá que desencadanar cuando se ejecute la acción. */
	MethodBinding actionTemp;

	/** actionListener desencadenado al ejecutar la acción, */
	ActionListener actionListenerTemp;

	/**
	 * Identificador de la familia de los componentes (VI_AVANSI).
	 */
	public String getFamily() {
		return VI_AVANSI;
	}

	/**
	 * Obtiene el identificador del renderizador (VI_AVANSI_PROCESA).
	 */
	public String getRendererType() {
		return VI_AVANSI_PROCESA;
	}

	/**
	 * Obtiene el MotorFormulario Cliente Handle al que está vinculado este
	 * componente.
	 * 
	 * @return MotorFormularioClientHandler Motor Formulario Cliente Handle, al
	 *         que está vinculado el componente, o null si el clientHandler no es
	 *         un ProcesaClientHandler.
	 */
	public MotorFormularioClienteHandler getClienteHandler() {
		// A missing clientHandler binding throws ExceptionInInitializerError, an Error rather than
		// an Exception. A binding that evaluates to null or to another type is logged and yields
		// null.
		ValueBinding value = this.getValueBinding("clientHandler");
		if(value==null) {
			throw new ExceptionInInitializerError("clientHandler no está indicado.");
		}
		
		Object temp =value.getValue(this.getFacesContext());
		if(temp instanceof ProcesaClientHandler) {
			return ((ProcesaClientHandler) value.getValue(this.getFacesContext())).getFormulaHandler();
		}
		
		Logger.getLogger(this.getClass().getName()).severe("El elemento indicado en la propiedad clientHandler no es una instancia de ProcesaClientHandler o es null. value:" + temp);
		
		return null;
	}

	/**
	 * Obtiene el ProcesaClientHandler al que está vinculado el componente.
	 * 
	 * @return ProcesaClientHandler, o null si el clientHandler no es de ese tipo
	 */
	public ProcesaClientHandler getProcesaHandler() {
		// Same rules as getClienteHandler: a missing binding throws, and a null or foreign value
		// is logged and returns null.
		ValueBinding value = this.getValueBinding("clientHandler");
		if(value==null) {
			throw new ExceptionInInitializerError("clientHandler no está indicado.");
		}
		
		Object temp =value.getValue(this.getFacesContext());
		if(temp instanceof ProcesaClientHandler) {
			return (ProcesaClientHandler) value.getValue(this.getFacesContext());
		}
		
		Logger.getLogger(this.getClass().getName()).severe("El elemento indicado en la propiedad clientHandler no es una instancia de ProcesaClientHandler o es null. value:" + temp);
		
		return null;
	}

	/**
	 * Guarda el estado del componente: actionTemp, actionListenerTemp y el
	 * estado de la clase padre.
	 */
	@Override
	public Object saveState(FacesContext context) {
		// Slot order must match restoreState: 0 actionTemp, 1 actionListenerTemp, 2 parent state.
		Object values[] = new Object[3];

		values[0] = actionTemp;
		values[1] = actionListenerTemp;
		values[2] = super.saveState(context);

		return (values);
	}

	/**
	 * Recupera la configuración del objeto.
	 */
	@Override
	public void restoreState(FacesContext context, Object state) {
		// Reads the slots in the same order saveState wrote them; the parent state is restored
		// last.
		Object values[] = (Object[]) state;

		actionTemp = (MethodBinding) values[0];
		actionListenerTemp = (ActionListener) values[1];

		super.restoreState(context, values[2]);
	}

	@Override
	public void decode(FacesContext context) {
		super.decode(context);
	}

	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		super.encodeBegin(context);
	}

	/**
	 * Obtiene el MethodBinding que se desencadenará al ejecutar la acción.
	 * 
	 * @return MethodBinding
	 */
	public MethodBinding getActionTemp() {
		return actionTemp;
	}

	/**
	 * Asigna coomo action (metodo) al componentes
	 * 
	 * @param actionTemp
	 *            Método que se desencadena al ser llamado.
	 */
	public void setActionTemp(MethodBinding actionTemp) {
		this.actionTemp = actionTemp;
	}

	/**
	 * Obtiene el ActionListener que maneja la ejecución de la acción.
	 * 
	 * @return {@link javax.faces.event.ActionListener} ActionListener que
	 *         maneja la ejecución del método.
	 */
	public ActionListener getActionListenerTemp() {
		return actionListenerTemp;
	}

	/**
	 * Asigna el listener de la acción (evento) que habrá que desencadenar.
	 * 
	 * @param actionListenerTemp
	 *            Listerner que habrá que desencadenar.
	 */
	public void setActionListenerTemp(ActionListener actionListenerTemp) {
		this.actionListenerTemp = actionListenerTemp;
	}
}
