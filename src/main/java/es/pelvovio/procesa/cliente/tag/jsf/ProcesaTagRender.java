package es.pelvovio.procesa.cliente.tag.jsf;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.motorformularios.cliente.tag.jsf.FormularioTagRender;
import es.pelvovio.procesa.cliente.ProcesaClientHandler;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Renderer for ProcesaTagComponent. The process methods cast the component and assume
 * getProcesaHandler returns a non-null handler.
 */
public class ProcesaTagRender extends FormularioTagRender implements Serializable {

	private static final long serialVersionUID = 1L;

	Log log = LogFactory.getLog(ProcesaTagRender.class);

	@Override
	public void decode(FacesContext context, UIComponent component) {

		super.decode(context, component);
	}

	/**
	 * Se convierte un valor UIComponent a su formato generador.
	 * 
	 * @param context
	 *            Contexto de la transacción de las sesión.
	 * 
	 * @param component
	 *            Componente al que se está dando el formato.
	 * 
	 * @throws IOException
	 * 
	 */
	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		super.encodeBegin(context, component);
	}
	

	public void processRefresh(FacesContext context, UIComponent component) {
		ProcesaTagComponent procesaComponent = (ProcesaTagComponent) component;
		ProcesaClientHandler procesaHandler = procesaComponent.getProcesaHandler();
		// Copies the request's parameter values map; each value is a String[].
		Map<Object, Object> requestParameter = new HashMap<Object, Object>(context.getExternalContext()
				.getRequestParameterValuesMap());
		// Only the first value of refresh_method is used, and the parameter must be present for
		// the array access.
		procesaHandler.addVariable("componentRefresh", ((String[])requestParameter.get("refresh_method"))[0]);
	}

	public void processValidate(FacesContext context, UIComponent component) {
		ProcesaTagComponent procesaComponent = (ProcesaTagComponent) component;
		ProcesaClientHandler procesaHandler = procesaComponent.getProcesaHandler();
		// Se pasa todo el RequestParameterValuesMap como entrada del procesaHandler
		Map<Object, Object> requestParameter = new HashMap<Object, Object>(context.getExternalContext()
				.getRequestParameterValuesMap());
		// The handler receives the copied map rather than the request's own map, which JSF exposes
		// as unmodifiable.
		procesaHandler.execute(requestParameter);
	}

	public void processCancel(FacesContext context, UIComponent component) {
		// No realiza ninguna acción.
	}

	public void processEnd(FacesContext context, UIComponent component) {
		ProcesaTagComponent procesaComponent = (ProcesaTagComponent) component;
		ProcesaClientHandler procesaHandler = procesaComponent.getProcesaHandler();
		// Se pasa todo el RequestParameterValuesMap como entrada del procesaHandler
		Map<Object, Object> requestParameter = new HashMap<Object, Object>(context.getExternalContext()
				.getRequestParameterValuesMap());
		// Does the same as processValidate, then fires the tag's action, if any, and navigates to
		// its outcome.
		procesaHandler.execute(requestParameter);
		MethodBinding action = procesaComponent.getActionTemp();
		if (action != null) {
			Object resultado = action.invoke(context, null);
			context.getApplication().getNavigationHandler().handleNavigation(context, action.getExpressionString(),
					resultado == null ? null : resultado.toString());
		}
	}
	
	/**
	 * Ejecuta el procesaHandler y el formulaHandler con los parametros indicados
	 * y limpia la variable componentRefresh.
	 * @param requestParameter parametros de la petición
	 */
	public void initExecute(Map requestParameter, UIComponent component) {
		// Order matters: procesaHandler runs first, then formulaHandler, and componentRefresh is
		// reset to null only after both have run.
		ProcesaClientHandler procesaHandler = ((ProcesaTagComponent) component ).getProcesaHandler();
		MotorFormularioClienteHandler formulaHandler = procesaHandler.getFormulaHandler();
		procesaHandler.execute(requestParameter);
		formulaHandler.execute(requestParameter);
		procesaHandler.addVariable("componentRefresh", null);
		
	}


}
