/*
 * Runs the Procesa client end to end. Once per class it starts the RMI server on a free port over
 * a temporary data folder, and before each test it points ProcesaClientFactory at that server
 * again. Each test writes process folders or scripts into the folder, gets a handler through
 * nuevoHandler and checks the shared workspace list to see which Groovy actions ran and in what
 * order. The last test drives the JSF tag with Mockito mocks of the faces context, bindings and
 * navigation, installed as the current context through ContextoActual.
 */
package es.pelvovio.procesa.cliente;

import static es.pelvovio.procesa.cliente.scripts.ScriptsClienteTest.accion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.contains;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import es.pelvovio.motorformularios.cliente.vo.TreeData;
import es.pelvovio.procesa.cliente.tag.ProcesaTagJsfHandler;
import es.pelvovio.procesa.cliente.tag.jsf.ProcesaTagComponent;
import es.pelvovio.procesa.cliente.tag.jsf.ProcesaTagRender;
import es.pelvovio.procesa.servidor.ProcesaServidor;
import es.pelvovio.procesa.vo.ProcesoDTO;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.faces.application.Application;
import javax.faces.application.NavigationHandler;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.render.RenderKit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Los trabajos del cliente a traves de la factoria, JNDI y RMI contra el servidor de stubs/.
 */
public class ProcesaClienteTest {

	/**
	 * One folder for the whole class, read by the server as its data; files stay there between
	 * tests, so each test uses its own process code.
	 */
	@ClassRule
	public static TemporaryFolder datos = new TemporaryFolder();

	private static int puerto;

	/**
	 * JUnit makes a new instance per test, so this list starts empty in each; every action script
	 * appends its mark to it, which shows what ran and in which order.
	 */
	private final List<String> workspace = new ArrayList<String>();

	/**
	 * Runs once: the registry is created on this port for the whole class, and configurar reuses
	 * the same port in every test.
	 */
	@BeforeClass
	public static void arrancarServidor() throws Exception {
		puerto = puertoLibre();
		ProcesaServidor.iniciar(puerto, datos.getRoot());
	}

	/**
	 * Re-initialised before every test because the factory test leaves other settings in the
	 * factory.
	 */
	@Before
	public void configurar() {
		ProcesaClientFactory.init(configuracion(puerto));
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket is closed so the number can go
	 * to the server or, in the factory test, serve as a port nobody listens on.
	 */
	private static int puertoLibre() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Only the Procesa URL depends on the port; the forms engine registry URL is the same in every
	 * test.
	 */
	private static Properties configuracion(int puertoProcesa) {
		Properties configuracion = new Properties();
		configuracion.setProperty(ProcesaClientFactory.PARAM_URL_PROCESA_RMI, "rmi://localhost:" + puertoProcesa);
		configuracion.setProperty("URL_MOTOR_FORMULARIOS_REGISTRO_RMI", "rmi://localhost:1");
		return configuracion;
	}

	/**
	 * Paths are relative to the data folder; missing folders are created and an existing file is
	 * overwritten, which is how a test changes a process between two calls.
	 */
	private static void escribir(String ruta, String contenido) throws IOException {
		File fichero = new File(datos.getRoot(), ruta);
		fichero.getParentFile().mkdirs();
		Files.write(fichero.toPath(), contenido.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Escribe el proceso con una accion por evento-orden, cuya marca es su propio nombre.
	 */
	private static void escribirProceso(String codigo, String... acciones) throws IOException {
		// An action file is named evento-orden, e.g. execute-1 for the execute event with order 1;
		// codFormulario becomes FORM_<codigo>, e.g. FORM_CACHE.
		escribir("procesos/" + codigo + "/proceso.properties", "nombre=" + codigo + "\ncodFormulario=FORM_" + codigo);
		for (String accion : acciones) {
			escribir("procesos/" + codigo + "/" + accion + ".groovy", accion(accion, true));
		}
	}

	/**
	 * Every handler in a test shares the same workspace, so marks from several calls accumulate in
	 * one list.
	 */
	private ProcesaClientHandler nuevoHandler(String codProceso) throws ProcesaException {
		ProcesaClientHandler handler = ProcesaClientFactory.getInstance().newInstance();
		handler.setCodProcesa(codProceso);
		handler.setWorkSpace(workspace);
		return handler;
	}

	/**
	 * Each value is a String[], the shape getRequestParameterValuesMap gives.
	 */
	private static Map<String, String[]> peticion(String parametro, String valor) {
		Map<String, String[]> peticion = new HashMap<String, String[]>();
		peticion.put(parametro, new String[] { valor });
		return peticion;
	}

	@Test
	public void laFactoriaDaClientesSoloConfiguradaYConProcesaAlcanzable() throws Exception {
		// With empty Properties no Procesa URL is set, so getInstance fails with
		// ExceptionInInitializerError.
		ProcesaClientFactory.init(new Properties());
		try {
			ProcesaClientFactory.getInstance();
			fail("sin URL_PROCESA_RMI no hay factoria");
		} catch (ExceptionInInitializerError esperado) {
			// Sin configurar.
		}
		// A port just freed has no registry, so newInstance fails with ProcesaException.
		ProcesaClientFactory.init(configuracion(puertoLibre()));
		try {
			ProcesaClientFactory.getInstance().newInstance();
			fail("sin Procesa escuchando no hay cliente");
		} catch (ProcesaException esperado) {
			// Nadie escucha.
		}
		ProcesaClientFactory.init(configuracion(puerto));
		assertNotNull(ProcesaClientFactory.getInstance().newInstance().getFormulaHandler());
	}

	@Test
	public void getProcesoCacheaYSoloTraeElProcesoCuandoCambia() throws Exception {
		escribirProceso("CACHE", "execute-1");
		ProcesaClientHandler handler = nuevoHandler("CACHE");

		// The first call fetches the process and stores it in ProcesaCache; the second returns
		// that same object because nothing changed.
		ProcesoDTO primero = handler.getProceso();
		assertEquals("FORM_CACHE", primero.getCodFormulario());
		assertSame(primero, ProcesaCache.getProcesoCache("CACHE"));
		assertSame(primero, handler.getProceso());

		// Changing an action's content changes the process hash, so the next call brings a new
		// process and replaces the cached one.
		escribir("procesos/CACHE/execute-1.groovy", accion("cambiada", true));
		ProcesoDTO cambiado = handler.getProceso();
		assertNotSame(primero, cambiado);
		assertEquals("CACHE", cambiado.getCodigo());
		assertSame(cambiado, ProcesaCache.getProcesoCache("CACHE"));

		// A code with no process folder gives an empty ProcesoDTO, not an exception.
		handler.setCodProcesa("NO_EXISTE");
		assertNull(handler.getProceso().getCodigo());
	}

	@Test
	public void executeEjecutaLasAccionesDelEventoQueTocaPorElEstadoDelFormulario() throws Exception {
		// The files are listed out of order, yet the actions still run by their order number:
		// execute-1 before execute-2.
		escribirProceso("PASOS", "execute-2", "execute-1", "refresh-1", "process-1", "validate-1");
		ProcesaClientHandler handler = nuevoHandler("PASOS");

		// An empty request runs only the execute event, which also sets the form code from the
		// process.
		handler.execute(Collections.emptyMap());
		assertEquals("FORM_PASOS", handler.getFormulaHandler().getCodFormulario());
		assertEquals(Arrays.asList("execute-1", "execute-2"), workspace);
		for (Map<String, String[]> peticion : Arrays.asList(peticion("refresh_method", "r"),
				peticion("accion", "terminar"), peticion("accion", "validar"))) {
			// The form handler reads the request first and sets its state; handler.execute then
			// runs the event for that state: refresh_method gives refresh-1, accion=terminar gives
			// process-1 and accion=validar gives validate-1.
			handler.getFormulaHandler().execute(peticion);
			handler.execute(peticion);
		}
		assertEquals(Arrays.asList("execute-1", "execute-2", "refresh-1", "process-1", "validate-1"), workspace);
		assertTrue(handler.getHtml().contains("FORM_PASOS"));

		// Without a process there is no form, so getHtml gives null.
		ProcesaClientHandler sinProceso = nuevoHandler("NO_EXISTE");
		sinProceso.execute(Collections.emptyMap());
		assertNull(sinProceso.getHtml());
	}

	@Test
	public void ejecutarCorreUnScriptGuardadoPorSuCodigo() throws Exception {
		// Stored scripts live under scripts/<codigo>.groovy; the handler needs no process code to
		// run them.
		escribir("scripts/GUARDADO.groovy", accion("guardado", true));
		ProcesaClientHandler handler = nuevoHandler(null);

		// ejecutar returns what the script returns (true here), and false for a code that is not
		// stored, whose getScript is an empty ScriptDTO.
		assertTrue(handler.ejecutar("GUARDADO", workspace));
		assertEquals(Arrays.asList("guardado"), workspace);
		assertFalse(handler.ejecutar("NO_EXISTE", workspace));
		assertNull(handler.getScript("NO_EXISTE").getCodigo());
	}

	@Test
	public void losDatosDadosAlClienteLleganAlFormulario() throws Exception {
		escribirProceso("DATOS");
		ProcesaClientHandler handler = nuevoHandler("DATOS");
		Map<String, String> tipos = new HashMap<String, String>();
		tipos.put("A", "Alta");
		TreeData arbol = new TreeData();

		// Values given before execute reach the form: a variable as an input, a presentation value
		// escaped as text, a list as a select with one option per entry, and the tree data as the
		// same object.
		handler.addVariable("nombre", "Ana");
		handler.addVariablePresentacion("aviso", "<hola>");
		handler.addVariablePresentacionLista("tipo", tipos);
		handler.addTreeDataValues(arbol);
		handler.execute(Collections.emptyMap());

		String html = handler.getHtml();
		assertTrue(html, html.contains("name=\"nombre\" value=\"Ana\""));
		assertTrue(html, html.contains("&lt;hola&gt;"));
		assertTrue(html, html.contains("<option value=\"A\">Alta</option>"));
		assertSame(arbol, handler.getTreeDataValues());
	}

	/**
	 * Hace de contexto JSF actual, el que la etiqueta lee con FacesContext.getCurrentInstance().
	 */
	private abstract static class ContextoActual extends FacesContext {
		/**
		 * setCurrentInstance is protected in FacesContext, so a subclass is needed to call it; the
		 * class is never instantiated.
		 */
		static void fijar(FacesContext contexto) {
			setCurrentInstance(contexto);
		}
	}

	@Test
	public void laEtiquetaMuestraElFormularioYAtiendeSusBotones() throws Exception {
		escribirProceso("ETIQUETA", "execute-1", "refresh-1", "validate-1", "process-1");
		// The tag reads its handler and action through bindings that the mocked Application
		// creates from the expressions; the action returns the outcome fin.
		ValueBinding clientHandler = mock(ValueBinding.class);
		when(clientHandler.getValue(any())).thenReturn(nuevoHandler("ETIQUETA"));
		MethodBinding accion = mock(MethodBinding.class);
		when(accion.invoke(any(), any())).thenReturn("fin");
		when(accion.getExpressionString()).thenReturn("#{bean.terminar}");
		Application aplicacion = mock(Application.class);
		when(aplicacion.createValueBinding("#{bean.handler}")).thenReturn(clientHandler);
		when(aplicacion.createMethodBinding("#{bean.terminar}", null)).thenReturn(accion);
		NavigationHandler navegacion = mock(NavigationHandler.class);
		when(aplicacion.getNavigationHandler()).thenReturn(navegacion);

		FacesContext contexto = mock(FacesContext.class);
		when(contexto.getApplication()).thenReturn(aplicacion);
		// Must come before the tag handler below, because setProperties builds the bindings
		// through the current context.
		ContextoActual.fijar(contexto);
		final ProcesaTagComponent componente = new ProcesaTagComponent();
		// The instance initializer of this anonymous subclass calls the tag handler's setters and
		// copies the attributes onto the component.
		new ProcesaTagJsfHandler() {
			{
				setClientHandler("#{bean.handler}");
				setAction("#{bean.terminar}");
				setProperties(componente);
			}
		};
		ExternalContext externo = mock(ExternalContext.class);
		RenderKit renderKit = mock(RenderKit.class);
		ResponseWriter writer = mock(ResponseWriter.class);
		Map<String, String[]> peticion = new HashMap<String, String[]>();
		when(contexto.getExternalContext()).thenReturn(externo);
		// The mock returns this same map on every call, so filling and clearing it sets what each
		// decode reads.
		when(externo.getRequestParameterValuesMap()).thenReturn(peticion);
		when(contexto.getRenderKit()).thenReturn(renderKit);
		when(renderKit.getRenderer(componente.getFamily(), "VIAVANSI_CLIENTE_PROCESA")).thenReturn(new ProcesaTagRender());
		when(contexto.getResponseWriter()).thenReturn(writer);

		// The form has no code yet, so encodeBegin runs the first execution (execute-1) and writes
		// html that holds the form code.
		componente.encodeBegin(contexto);
		assertEquals(Arrays.asList("execute-1"), workspace);
		verify(writer).write(contains("FORM_ETIQUETA"));

		// refresh_method runs refresh-1 and accion=validar runs validate-1; neither one navigates.
		peticion.putAll(peticion("refresh_method", "r"));
		componente.decode(contexto);
		peticion.clear();
		peticion.putAll(peticion("accion", "validar"));
		componente.decode(contexto);
		assertEquals(Arrays.asList("execute-1", "refresh-1", "validate-1"), workspace);
		verify(navegacion, never()).handleNavigation(any(), any(), any());

		peticion.clear();
		// accion=terminar runs process-1, and navigation then gets the action expression and the
		// outcome fin from the mocked action.
		peticion.putAll(peticion("accion", "terminar"));
		componente.decode(contexto);
		assertEquals(Arrays.asList("execute-1", "refresh-1", "validate-1", "process-1"), workspace);
		verify(navegacion).handleNavigation(contexto, "#{bean.terminar}", "fin");
		// Clears the current context so later tests do not see the mock.
		ContextoActual.fijar(null);
	}

}
