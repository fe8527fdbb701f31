/*
 * Stand-in del cliente del motor de formularios: no es el codigo de su fabricante, solo los
 * miembros que procesa-cliente usa.
 */
package es.pelvovio.motorformularios.cliente.excepciones;

/**
 * Error al conectar con un servicio remoto.
 */
public class ExceptionErrorConexion extends Exception {

	private static final long serialVersionUID = 1L;

	public ExceptionErrorConexion(final String motivo, final Throwable t) {
		super(motivo, t);
	}

}
