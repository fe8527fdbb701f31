import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class MensajeInicial implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		formulaHandler.addVariablePresentacion("mensaje", "Rellene la solicitud")
		return true
	}
	String getNombre() { "Mensaje inicial" }
	String getDescripcion() { "Muestra el mensaje de bienvenida" }
}
