package es.pelvovio.procesa.cliente.tag;

import es.pelvovio.procesa.cliente.tag.jsf.ProcesaTagComponent;

import java.io.Serializable;

import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentTag;

/**
 * <p>
 * Esta clase hereda de {@link UIComponentTag}. Encapsula los parametros de
 * entrada del tag, y los pasa al componente encargado de renderizarlo.
 * </p>
 */
public class ProcesaTagJsfHandler extends UIComponentTag implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Atributo a través del cual se pasa el ProcesaClientHandler */
	private String clientHandler;

	/** El atributo a través del cual se pasa el action */
	private String action;

	/**
	 * Permite indicar el ProcesaClienteHandler.
	 * 
	 * @param clienteHandler
	 *            Cliente Handler con el que se realizará las operaciones con el
	 *            formulario.
	 */
	public void setClientHandler(String clienteHandler) {
		this.clientHandler = clienteHandler;
	}

	/**
	 * Obtiene el clienteHandler que se le indicó por parametro
	 * 
	 * @return String Expresión que apunta al clientHandler
	 */
	public String getClientHandler() {
		return clientHandler;
	}

	/**
	 * Permite indicar el action que se tiene que desencadenar
	 * 
	 * @param action
	 *            Action a desencadenar.
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Permite obtener el Id del componente que será ejecutado
	 */
	public String getComponentType() {
		// Must be the type under which ProcesaTagComponent is registered.
		return ProcesaTagComponent.VI_AVANSI_PROCESA;
	}

	/**
	 * Permite obtener el Id del renderer
	 */
	public String getRendererType() {
		return ProcesaTagComponent.VI_AVANSI_PROCESA;
	}

	/**
	 * Encapsula los parametros obtenidos del archivo .jsf al componente.
	 * 
	 * @param component
	 *            Componente al que se le asignan las propiedades.
	 */
	@Override
	protected void setProperties(UIComponent component) {
		super.setProperties(component);
		// clientHandler is passed as a ValueBinding, so the expression is evaluated whenever the
		// component reads it. Without it, ProcesaTagComponent throws.
		component.setValueBinding("clientHandler", createValueBinding(clientHandler));
		// The action, a method expression, is fired by ProcesaTagRender when the form ends.
		if (action != null && isValueReference(action)) {
			((ProcesaTagComponent) component).setActionTemp(FacesContext.getCurrentInstance().getApplication()
					.createMethodBinding(action, null));
		}
	}

	/**
	 * Crea las referencias a los ValueBinding de los atributos que se pasan por
	 * parametro
	 */
	protected ValueBinding createValueBinding(String value) {
		// Needs a current FacesContext, so it only works during a JSF request.
		FacesContext context = FacesContext.getCurrentInstance();
		Application app = context.getApplication();

		return app.createValueBinding(value);
	}

}
