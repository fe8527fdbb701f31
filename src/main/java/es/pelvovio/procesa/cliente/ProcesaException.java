/*
 * Checked exception whose only constructor keeps both a message and its cause.
 */
package es.pelvovio.procesa.cliente;

public class ProcesaException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcesaException(final String motivo, final Throwable t) {
		super(motivo, t);
	}

}
