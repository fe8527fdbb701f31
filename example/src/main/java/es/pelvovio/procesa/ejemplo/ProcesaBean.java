package es.pelvovio.procesa.ejemplo;

import es.pelvovio.procesa.cliente.ProcesaClientFactory;
import es.pelvovio.procesa.cliente.ProcesaClientHandler;
import es.pelvovio.procesa.cliente.ProcesaException;
import es.pelvovio.procesa.cliente.ProcesaRemoteApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

import javax.faces.context.FacesContext;

/**
 * Bean de sesion que da a la pagina el ProcesaClientHandler del proceso pedido.
 */
public class ProcesaBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProcesaClientHandler handler;

	/**
	 * En el primer uso configura Procesa con procesa.properties y abre el cliente del proceso
	 * indicado por el parametro codProceso.
	 */
	public ProcesaClientHandler getHandler() throws IOException, ProcesaException {
		if (handler == null) {
			Properties configuracion = new Properties();
			try (InputStream entrada = getClass().getResourceAsStream("/procesa.properties")) {
				configuracion.load(entrada);
			}
			ProcesaClientFactory.init(configuracion);
			handler = ProcesaClientFactory.getInstance().newInstance();
			handler.setCodProcesa(FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap()
					.get(ProcesaRemoteApi.PARAM_COD_PROCESO));
		}
		return handler;
	}

}
