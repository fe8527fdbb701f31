import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class Refrescar implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		formulaHandler.addVariablePresentacion("mensaje", "Formulario refrescado")
		return true
	}
	String getNombre() { "Refrescar" }
	String getDescripcion() { "Muestra: Formulario refrescado" }
}
