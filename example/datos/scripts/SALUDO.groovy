import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler
import es.pelvovio.procesa.cliente.scripts.AccionScript

class Saludo implements AccionScript {
	boolean execute(MotorFormularioClienteHandler formulaHandler, Object workSpace) {
		println "Hola, " + workSpace
		return true
	}
	String getNombre() { "Saludo" }
	String getDescripcion() { "Saluda al espacio de trabajo" }
}
