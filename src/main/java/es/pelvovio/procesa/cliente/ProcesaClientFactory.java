package es.pelvovio.procesa.cliente;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteFactory;
import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.motorformularios.cliente.excepciones.ExceptionErrorConexion;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class ProcesaClientFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String PARAM_URL_PROCESA_RMI = "URL_PROCESA_RMI";

	public static final String NOMBRE_PUBLICADO = "motorProcesa";

	private static ProcesaClientFactory singleton;

	private static Log log = LogFactory.getLog(ProcesaClientFactory.class);

	private String url;

	private final MotorFormularioClienteFactory formulaClientFactory;

    /**
     * Metodo estático que devuelve la factoria singleton ya inicializada.
     * 
     * @return la factoria
     */
	public static ProcesaClientFactory getInstance() {
		// Stays null until init runs with a configuration that has URL_PROCESA_RMI.
		if (singleton == null) {
			throw new ExceptionInInitializerError("Procesa no esta correctamente configurado. Factoria no incializada.");
		}
		return singleton;
	}

	private ProcesaClientFactory(final MotorFormularioClienteFactory formulaFactory) {
		this.formulaClientFactory = formulaFactory;
	}

    /**
     * Metodo para configurar la factoria. Se usa el parametro:
     * <ul>
     * <li>URL_PROCESA_RMI: la url del servicio remoto de Procesa.</li>
     * </ul>
     * 
     * Si la configuración contiene la url del registro del motor de formularios, se
     * inicializa tambien MotorFormularioClienteFactory con ella.
     * 
     * @param configuracion
     *            las opciones de configuración que manejara esta factoria.
     */
	public static synchronized void init(final Properties configuracion) {
		synchronized (PARAM_URL_PROCESA_RMI) {
			// Cleared first so that a failed re-initialisation makes getInstance throw instead of
			// handing out the previous factory.
			singleton = null;
			if (configuracion == null) {
				log.fatal("La configuración de ProcesaClient no es correcta.");
				return;
			}

			// The form engine factory is re-initialised only when its registry URL is configured.
			// Otherwise it is not initialised here.
			if (configuracion.containsKey("URL_MOTOR_FORMULARIOS_REGISTRO_RMI")) {
				MotorFormularioClienteFactory.init(configuracion);
			}
			final MotorFormularioClienteFactory formulaClientFactory = MotorFormularioClienteFactory.getIntance();

			final ProcesaClientFactory factoria = new ProcesaClientFactory(formulaClientFactory);
			final String urlRegistroRMI = configuracion.getProperty(PARAM_URL_PROCESA_RMI);
			if (urlRegistroRMI == null) {
				log.fatal("\n\n\nError: No se puede inicializar la factoria de clientes de Procesa, "
						+ "falta el parametro " + PARAM_URL_PROCESA_RMI);
				factoria.url = null;
			} else {
				if (urlRegistroRMI != null && urlRegistroRMI.startsWith("http:")) {
					factoria.url = urlRegistroRMI;
				} else if (urlRegistroRMI.startsWith("rmi:")) {
					factoria.url = urlRegistroRMI + "/" + NOMBRE_PUBLICADO;
					log.info("Activado el cliente RMI de Procesa para la url:" + factoria.url);
				} else {
					// With any other scheme the factory is not published, so getInstance throws.
					log.fatal("No se puede inicializar la factoria de clientes de Procesa, "
							+ "la uri indicada no es correcta. " + urlRegistroRMI);
					return;
				}
				singleton = factoria;
			}
		}
	}

	/**
	 * Crea un nuevo ProcesaClientHandler en el cual se añaden los datos necesarios para la ejecucion del cliente
	 * 
	 */
	public ProcesaClientHandler newInstance() throws ProcesaException {
		// The identifier is generated outside the try, so a failure here is not wrapped in
		// ProcesaException.
		final String clienteIdentificador = formulaClientFactory.generarRandomIdentificador();
		try {
			final MotorFormularioClienteHandler formulahandler = formulaClientFactory.newInstance();
			// The handler constructor performs the remote lookup, so a lookup failure is also
			// wrapped as ProcesaException.
			return new ProcesaClientHandler(clienteIdentificador, formulahandler, this);
		} catch (Exception e) {
			throw new ProcesaException("No se puede inicializar cliente Formula", e);
		}
	}

	/**
	 * Each call performs a fresh JNDI lookup of url. NamingException is reported as
	 * ExceptionErrorConexion.
	 */
	ProcesaRemoteApi getRemoteAPI() throws ExceptionErrorConexion {
		try {
			final Context contexto = new InitialContext();
			try {
				return (ProcesaRemoteApi)contexto.lookup(url);
			} finally {
				contexto.close();
			}
		} catch (NamingException e) {
			throw new ExceptionErrorConexion("No se puede localizar el Procesa remoto " + url, e);
		}
	}

}
