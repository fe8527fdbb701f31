/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa o redefine.
 */
package es.pelvovio.motorformularios.cliente.tag.jsf;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.motorformularios.cliente.vo.Response;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.render.Renderer;

/**
 * Renderer de FormularioTagComponent: recoge la peticion en el manejador, llama al metodo que
 * corresponde a su estado y escribe el html del formulario.
 */
public class FormularioTagRender extends Renderer {

	@Override
	public void decode(FacesContext context, UIComponent component) {
		MotorFormularioClienteHandler handler = ((FormularioTagComponent) component).getClienteHandler();
		Map requestParameter = context.getExternalContext().getRequestParameterValuesMap();
		handler.execute(requestParameter);
		if (Response.ESTADO.FORMULARIO_REFRESH.equals(handler.getEstado())) {
			processRefresh(context, component);
			initExecute(requestParameter, component);
		} else if (Response.ESTADO.FORMULARIO_TERMINADO.equals(handler.getEstado())) {
			processEnd(context, component);
		} else if (Response.ESTADO.FORMULARIO_CANCELADO.equals(handler.getEstado())) {
			processCancel(context, component);
		} else if (handler.isValidar()) {
			processValidate(context, component);
		}
	}

	@Override
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		MotorFormularioClienteHandler handler = ((FormularioTagComponent) component).getClienteHandler();
		if (handler.getCodFormulario() == null) {
			initExecute(context.getExternalContext().getRequestParameterValuesMap(), component);
		}
		context.getResponseWriter().write(handler.getHtml());
	}

	public void processRefresh(FacesContext context, UIComponent component) {
	}

	public void processValidate(FacesContext context, UIComponent component) {
	}

	public void processCancel(FacesContext context, UIComponent component) {
	}

	public void processEnd(FacesContext context, UIComponent component) {
	}

	/**
	 * Primera ejecucion del formulario.
	 */
	public void initExecute(Map requestParameter, UIComponent component) {
		((FormularioTagComponent) component).getClienteHandler().execute(requestParameter);
	}

}
