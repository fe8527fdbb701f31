/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa. No necesita servidor: los formularios se dibujan en local.
 */
package es.pelvovio.motorformularios.cliente;

import es.pelvovio.motorformularios.cliente.excepciones.ExceptionErrorConexion;

import java.io.Serializable;
import java.util.Properties;
import java.util.UUID;

public final class MotorFormularioClienteFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PARAM_URL_REGISTRO_RMI = "URL_MOTOR_FORMULARIOS_REGISTRO_RMI";

	private static MotorFormularioClienteFactory singleton;

	private final String url;

	private MotorFormularioClienteFactory(final String url) {
		this.url = url;
	}

	/**
	 * Configura la factoria con la url del registro del motor de formularios.
	 */
	public static synchronized void init(final Properties configuracion) {
		singleton = new MotorFormularioClienteFactory(configuracion.getProperty(PARAM_URL_REGISTRO_RMI));
	}

	/**
	 * @return la factoria del ultimo init, o null si no se ha configurado.
	 */
	public static MotorFormularioClienteFactory getIntance() {
		return singleton;
	}

	public String generarRandomIdentificador() {
		return UUID.randomUUID().toString();
	}

	public MotorFormularioClienteHandler newInstance() throws ExceptionErrorConexion {
		return new MotorFormularioClienteHandler();
	}

}
