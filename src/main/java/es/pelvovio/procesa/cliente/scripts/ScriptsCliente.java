/*
 * Compiles Groovy source into AccionScript objects and runs them against a form handler and a
 * workspace. procesarEvento first compiles every action of the process that has no compiled script
 * yet, caching the result on the DTO. It then picks the actions whose event matches, sorts them
 * with AccionDTOComparator and runs them in that order, stopping at the first that returns false
 * or throws. All compilation goes through cargaScript(String), while validarScript compiles a
 * script only to check that it defines a name and a description.
 */
package es.pelvovio.procesa.cliente.scripts;

import es.pelvovio.motorformularios.cliente.MotorFormularioClienteHandler;
import es.pelvovio.procesa.cliente.util.AccionDTOComparator;
import es.pelvovio.procesa.vo.AccionDTO;
import es.pelvovio.procesa.vo.ProcesoDTO;
import es.pelvovio.procesa.vo.ScriptDTO;

import groovy.lang.GroovyClassLoader;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * Soporte de Scripts. Se encarga de compilar el código Groovy de un Script a objeto AccionScript.
 * */

public class ScriptsCliente implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Created on the first getInstance call. The constructor is private, so every instance comes
	 * from here, and procesarEvento can rely on this field being set when it calls through it.
	 */
	private static ScriptsCliente singleton;
	private final Log log = LogFactory.getLog(getClass());

	private ScriptsCliente() {

	}

	public static ScriptsCliente getInstance() {
		if (singleton == null) {
			singleton = new ScriptsCliente();
		}

		return singleton;

	}

	public boolean procesarEvento(String evento, ProcesoDTO proceso, MotorFormularioClienteHandler formulaHandler,
			Object workSpace) {
		int i = 0;
		// Holds the label of the script being compiled, used only in the error log. For example,
		// event "guardar" with execution order 2 gives "GUARDAR-2".
		String nombreScript = "";
		try {
			// Compiles the actions of every event of the process, not only the requested one. A
			// failure on any action aborts the whole call with false, and actions compiled before
			// the failure keep their cached script.
			for (AccionDTO accionDTO : proceso.getAcciones()) {
				if (accionDTO.getAccionScript() == null) {
					nombreScript = evento.toUpperCase() + "-" + accionDTO.getOrdenEjecucion();
					accionDTO.setAccionScript(singleton.cargaScript(accionDTO));
					// Drops the source once it is compiled, so later calls see a non-null
					// AccionScript and skip compilation.
					accionDTO.setScript(null);
				}
			}
		} catch (Exception e) {
			log.error("Error al cargar el script '" + nombreScript + "' del proceso "+ 
					proceso.getNombre());
			return false;
		}

		List<AccionDTO> acciones = new LinkedList<AccionDTO>();

		// Event names are compared ignoring case, so "Guardar" selects actions stored as
		// "GUARDAR".
		for (AccionDTO accionDTO : proceso.getAcciones()) {
			if (evento.equalsIgnoreCase(accionDTO.getEvento())) {
				acciones.add(accionDTO);
			}
		}

		// Se ordenan las acciones del evento antes de ejecutarlas
		Collections.sort(acciones, new AccionDTOComparator());

		// ejecutar also returns false when a script throws, so an exception stops the remaining
		// scripts just as a false result does.
		for (i = 0; i < acciones.size(); i++) {
			AccionDTO acc = acciones.get(i);
			String eventoOrden = evento.toUpperCase() + "-" + acc.getOrdenEjecucion();
			if (!singleton.ejecutar(acc.getAccionScript(), formulaHandler, workSpace, eventoOrden)) {
				// The number in this message is the position in the sorted list, not the execution
				// order. With orders 5 and 10, a failure of the second is logged as "-2", while
				// eventoOrden is "-10".
				log.warn("El Script " + evento.toUpperCase() + "-" + (i + 1) + " ha devuelto false. "
						+ "Se para la ejecucion de Scripts");

				return false;
			}
		}

		return true;
	}

	/**
	 * Ejecuta el script del DTO que se pasa por parametros en el workspace del
	 * motor Groovy.
	 * 
	 * @param scriptDTO
	 *            ScriptDto que contiene el script a ejecutar y el nombre.
	 * @param workspace
	 *            WorkSpace el object que le pasaremos al script.
	 * @return boolean True si el script devuelve true, False si no.
	 * @throws Exception
	 *             si el script no puede compilarse o instanciarse.
	 */
	public boolean ejecutarScript(ScriptDTO scriptDTO, MotorFormularioClienteHandler formulaHandler, Object workspace)
			throws Exception {
		AccionScript accion = this.cargaScript(scriptDTO.getSource());
		return ejecutar(accion, formulaHandler, workspace, scriptDTO.getNombre());
	}

	/**
	 * Any failure while compiling or instantiating, including Errors, is logged and rethrown as a
	 * plain Exception whose message names the event and order. All three catch branches do the
	 * same.
	 */
	private AccionScript cargaScript(AccionDTO accionDTO) throws Exception {
		String script = accionDTO.getScript();
		try {
			return cargaScript(script);
		} catch (InstantiationException e) {
			Logger.getLogger(getClass().getName())
					.severe("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
							+ " no ha podido ser compilado " + e.getMessage() + "\n" + e);
			throw new Exception("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
					+ " no ha podido ser compilado " + e.getMessage(), e);
		} catch (IllegalAccessException e) {
			Logger.getLogger(getClass().getName())
					.severe("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
							+ " no ha podido ser compilado " + e.getMessage() + "\n" + e);
			throw new Exception("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
					+ " no ha podido ser compilado " + e.getMessage(), e);
		} catch (Throwable e) {
			Logger.getLogger(getClass().getName())
					.severe("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
							+ " no ha podido ser compilado " + e.getMessage() + "\n" + e);
			throw new Exception("El script " + accionDTO.getEvento() + "-" + accionDTO.getOrdenEjecucion()
					+ " no ha podido ser compilado " + e.getMessage(), e);
		}
	}

	/**
	 * A new GroovyClassLoader is built on every call, with this class's loader as parent, so the
	 * script can resolve AccionScript and the handler types. newInstance needs a no-argument
	 * constructor. The cast fails if the compiled class does not implement AccionScript.
	 */
	private AccionScript cargaScript(String script) throws Exception {
		CompilerConfiguration config = new CompilerConfiguration();
		
		config.setSourceEncoding("UTF-8");
		
		ClassLoader parent = getClass().getClassLoader();

		GroovyClassLoader loader = new GroovyClassLoader(parent, config);

		Class<?> groovyClass = loader.parseClass(script);

		return (AccionScript) groovyClass.newInstance();

	}

	/**
	 * Returns true only when execute returns true. Any Throwable, Errors included, is logged and
	 * turned into false, so callers never see an exception from a script run.
	 */
	private boolean ejecutar(AccionScript accion, MotorFormularioClienteHandler formulaHandler, Object workSpace,
			String nombreScript) {
		boolean resultado;
		try {
			resultado = accion.execute(formulaHandler, workSpace);
			if (resultado) {
				log.info("La operación se ha ejecutado con exito.");
				return resultado;
			} else {
				log.warn("La ejecucuión del script " + nombreScript + " ha devuelto false.");
				return resultado;
			}
		} catch (Error e) {
			log.warn("Ha ocurrido un error al ejecutar el script " + nombreScript, e);
		} catch (Throwable e) {
			log.warn("Ha ocurrido un error al ejecutar el script " + nombreScript, e);
		}
		return false;
	}

	/**
	 * Metodo que permite validar un GroovyScript comprobando que compila y que
	 * define nombre y descripción.
	 * 
	 * @param script
	 *            String
	 * @return boolean
	 * @throws Throwable
	 */
	public boolean validarScript(String script, MotorFormularioClienteHandler formulaHandler, Object workSpace)
			throws Throwable {
		// Compiles with the default configuration, not the UTF-8 one used by cargaScript. A null
		// name returns false before the description is read. Failures are logged and rethrown
		// unchanged.
		try {
			ClassLoader parent = getClass().getClassLoader();

			GroovyClassLoader loader = new GroovyClassLoader(parent);

			Class<?> groovyClass = loader.parseClass(script);

			AccionScript accion = (AccionScript) groovyClass.newInstance();
			String nombre = accion.getNombre();
			String descripcion = accion.getDescripcion();
			if (nombre == null) {
				log.fatal("El script groovy no tiene definido un nombre");
				return false;
			}
			if (descripcion != null) {
				return true;
			} else {
				log.fatal("El script groovy no tiene definido una descripción");
				return false;
			}

		} catch (InstantiationException e) {
			log.fatal("Error validando el script. " + e.getMessage());
			throw e;
		} catch (IllegalAccessException e) {
			log.fatal("Error validando el script. " + e.getMessage());
			throw e;
		} catch (Throwable e) {
			log.fatal("Error validando el script. " + e.getMessage());
			throw e;
		}

	}

	/**
	 * Metodo que permite validar el GroovyScript de una acción.
	 * 
	 * @param accionDTO
	 *            AccionDTO
	 * @return boolean
	 * @throws Throwable
	 */
	public boolean validarScript(AccionDTO accionDTO, MotorFormularioClienteHandler formulaHandler, Object workSpace)
			throws Throwable {
		return validarScript(accionDTO.getScript(), formulaHandler, workSpace);
	}

	/**
	 * An exception thrown by the script's getNombre is printed and turned into null, so null means
	 * either no name or a failing script.
	 */
	public String getNombre(AccionScript accion) {
		try {
			return accion.getNombre();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String getDescripcion(AccionScript accion) {
		try {
			return accion.getDescripcion();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
