import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class Validar implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		formulaHandler.addVariablePresentacion("mensaje", "Solicitud validada")
		return true
	}
	String getNombre() { "Validar" }
	String getDescripcion() { "Muestra: Solicitud validada" }
}
