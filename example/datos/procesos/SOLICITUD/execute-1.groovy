import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class CrearVariables implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		formulaHandler.addVariable("solicitante", "")
		formulaHandler.addVariable("importe", "0")
		return true
	}
	String getNombre() { "Crear variables" }
	String getDescripcion() { "Crea las variables del formulario" }
}
