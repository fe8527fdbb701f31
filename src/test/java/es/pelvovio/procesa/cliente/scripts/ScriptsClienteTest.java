/*
 * Tests ScriptsCliente, which compiles Groovy action scripts and runs them against a form handler
 * and a workspace object. The tests cover validation, a single script's result and how a process
 * event runs its actions. Its static accion builds the script source that ProcesaClienteTest also
 * writes to the server's data folder.
 */
package es.pelvovio.procesa.cliente.scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.procesa.vo.AccionDTO;
import es.pelvovio.procesa.vo.ProcesoDTO;
import es.pelvovio.procesa.vo.ScriptDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ScriptsClienteTest {

	private final ScriptsCliente scripts = ScriptsCliente.getInstance();

	private final MotorFormularioClienteHandler formulario = new MotorFormularioClienteHandler();

	/**
	 * Una accion que anota su marca en el workspace (una lista) y devuelve el resultado dado.
	 */
	public static String accion(String marca, boolean resultado) {
		// The generated class implements AccionScript and its execute calls w.add, so the
		// workspace passed in must have an add method, such as a List. For accion("x", false) the
		// script appends 'x' and returns false.
		return "class Accion implements es.pelvovio.procesa.cliente.scripts.AccionScript {\n"
				+ " boolean execute(es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler f, Object w) {"
				+ " w.add('" + marca + "'); return " + resultado + " }\n"
				+ " String getNombre() { 'nombre' }\n String getDescripcion() { 'descripcion' }\n}";
	}

	@Test
	public void validarScriptCompruebaQueCompilaYTieneNombreYDescripcion() throws Throwable {
		// validarScript accepts a script that compiles and has a nombre and a descripcion;
		// replacing 'nombre' with null makes it return false, and source that does not compile
		// throws.
		assertTrue(scripts.validarScript(accion("a", true), formulario, null));
		assertFalse(scripts.validarScript(accion("a", true).replace("'nombre'", "null"), formulario, null));
		try {
			scripts.validarScript("class Rota implements {", formulario, null);
			fail("un script que no compila debe lanzar");
		} catch (Throwable esperado) {
			// No compila.
		}
	}

	@Test
	public void ejecutarScriptDevuelveLoQueDevuelveElScript() throws Exception {
		List<String> workspace = new ArrayList<String>();
		assertTrue(scripts.ejecutarScript(new ScriptDTO("S", "S", accion("s", true)), formulario, workspace));
		assertFalse(scripts.ejecutarScript(new ScriptDTO("S", "S", accion("s", false)), formulario, workspace));
		assertEquals(Arrays.asList("s", "s"), workspace);
	}

	@Test
	public void procesarEventoEjecutaEnOrdenYParaEnElPrimerFalse() {
		// Event names match ignoring case (EXECUTE, execute, Execute) and run by order 1, 2, 3;
		// the order-2 action returns false, so the order-3 one never runs and the result is false.
		ProcesoDTO proceso = new ProcesoDTO();
		proceso.getAcciones().add(new AccionDTO(1L, 1L, "EXECUTE", 3L, accion("tercera", true)));
		proceso.getAcciones().add(new AccionDTO(2L, 1L, "execute", 1L, accion("primera", true)));
		proceso.getAcciones().add(new AccionDTO(3L, 1L, "refresh", 1L, accion("otro evento", true)));
		proceso.getAcciones().add(new AccionDTO(4L, 1L, "Execute", 2L, accion("segunda", false)));
		List<String> workspace = new ArrayList<String>();

		assertFalse(scripts.procesarEvento("execute", proceso, formulario, workspace));
		assertEquals(Arrays.asList("primera", "segunda"), workspace);
	}

	@Test
	public void procesarEventoNoEjecutaNadaSiUnScriptNoCompila() {
		// A script of another event that does not compile makes the whole event fail before any
		// action runs, so the workspace stays empty.
		ProcesoDTO proceso = new ProcesoDTO();
		proceso.getAcciones().add(new AccionDTO(1L, 1L, "execute", 1L, accion("primera", true)));
		proceso.getAcciones().add(new AccionDTO(2L, 1L, "validate", 1L, "no compila {"));
		List<String> workspace = new ArrayList<String>();

		assertFalse(scripts.procesarEvento("execute", proceso, formulario, workspace));
		assertTrue(workspace.isEmpty());
	}

}
