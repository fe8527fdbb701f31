import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class Terminar implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		formulaHandler.addVariablePresentacion("mensaje", "Solicitud terminada")
		return true
	}
	String getNombre() { "Terminar" }
	String getDescripcion() { "Muestra: Solicitud terminada" }
}
